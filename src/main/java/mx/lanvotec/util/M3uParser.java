package mx.lanvotec.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mx.lanvotec.model.Stream;

/**
 * Reads the #EXTINF entries of an M3U list; each one with a URL on a later line becomes a Stream.
 */
public final class M3uParser {
    private final String text;

    public M3uParser(String text) {
        this.text = text;
    }

    public List<Stream> parse() {
        List<Stream> streams = new ArrayList<>();
        String info = null;
        int position = 0;
        for (String line : text.split("\r?\n")) {
            line = line.trim();
            if (line.startsWith("#EXTINF")) {
                info = line;
            } else if (!line.isEmpty() && !line.startsWith("#") && info != null) {
                String id = attribute(info, "tvg-id");
                streams.add(new Stream(id.isEmpty() ? String.valueOf(position) : id,
                        info.substring(info.lastIndexOf(',') + 1).trim(),
                        attribute(info, "group-title"), line, attribute(info, "tvg-logo")));
                position++;
                info = null;
            }
        }
        return streams;
    }

    private static String attribute(String info, String name) {
        Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(info);
        return m.find() ? m.group(1) : "";
    }
}
