package mx.lanvotec.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A movie link: its URL, quality and language.
 */
public final class Enlace implements Parcelable {
    public String url;
    public String quality;
    public String language;

    public Enlace(String url, String quality, String language) {
        this.url = url;
        this.quality = quality;
        this.language = language;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(quality);
        dest.writeString(language);
    }

    public static final Creator<Enlace> CREATOR = new Creator<Enlace>() {
        @Override
        public Enlace createFromParcel(Parcel in) {
            return new Enlace(in.readString(), in.readString(), in.readString());
        }

        @Override
        public Enlace[] newArray(int size) {
            return new Enlace[size];
        }
    };
}
