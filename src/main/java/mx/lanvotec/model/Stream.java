package mx.lanvotec.model;

/**
 * One channel of an M3U list.
 */
public final class Stream {
    public String id;
    public String name;
    public String subtitle;
    public String url;
    public String logoUrl;
    public boolean favorite;

    public Stream(String id, String name, String subtitle, String url, String logoUrl) {
        this.id = id;
        this.name = name;
        this.subtitle = subtitle;
        this.url = url;
        this.logoUrl = logoUrl;
    }
}
