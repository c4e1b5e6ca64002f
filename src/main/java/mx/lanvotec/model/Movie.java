package mx.lanvotec.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A movie of the VOD catalogue. plot arrives with the details and streamUrl is the chosen link.
 */
public final class Movie implements Parcelable {
    public String id;
    public String key;
    public String title;
    public String year;
    public String genre;
    public String rating;
    public String poster;
    public String thumb;
    public String backdrop;
    public String plot;
    public String streamUrl;

    public Movie(String id, String title, String year, String genre, String rating, String poster, String backdrop) {
        this.id = id;
        this.title = title;
        this.year = year;
        this.genre = genre;
        this.rating = rating;
        this.poster = poster;
        this.backdrop = backdrop;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(year);
        dest.writeString(genre);
        dest.writeString(rating);
        dest.writeString(poster);
        dest.writeString(backdrop);
        dest.writeString(plot);
        dest.writeString(streamUrl);
    }

    public static final Creator<Movie> CREATOR = new Creator<Movie>() {
        @Override
        public Movie createFromParcel(Parcel in) {
            Movie movie = new Movie(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
            movie.plot = in.readString();
            movie.streamUrl = in.readString();
            return movie;
        }

        @Override
        public Movie[] newArray(int size) {
            return new Movie[size];
        }
    };
}
