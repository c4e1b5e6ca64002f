package mx.lanvotec.model;

/**
 * A saved M3U list: its database id ("0" for the built-in list), name, URL and default flag.
 */
public final class ListM3U {
    public String id;
    public String name;
    public String url;
    public boolean isDefault;

    public ListM3U(String id, String name, String url, boolean isDefault) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.isDefault = isDefault;
    }
}
