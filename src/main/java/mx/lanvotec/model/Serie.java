package mx.lanvotec.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A series of the VOD catalogue.
 */
public final class Serie implements Parcelable {
    public String id;
    public String title;
    public String subtitle;
    public String imageUrl;
    public String backdrop;
    public String plot;

    public Serie(String id, String title, String subtitle, String imageUrl, String backdrop, String plot) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.imageUrl = imageUrl;
        this.backdrop = backdrop;
        this.plot = plot;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(imageUrl);
        dest.writeString(backdrop);
        dest.writeString(plot);
    }

    public static final Creator<Serie> CREATOR = new Creator<Serie>() {
        @Override
        public Serie createFromParcel(Parcel in) {
            return new Serie(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public Serie[] newArray(int size) {
            return new Serie[size];
        }
    };
}
