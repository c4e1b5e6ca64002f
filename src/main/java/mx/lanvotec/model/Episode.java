package mx.lanvotec.model;

/**
 * An episode: its link, the name shown, and the image and Referer set before it plays.
 */
public final class Episode {
    public String url;
    public String title;
    public String image;
    public String referer;

    public Episode(String url, String title, String image) {
        this.url = url;
        this.title = title;
        this.image = image;
    }
}
