/*
 * Feeds M3uParser a list that mixes CRLF and LF line endings, a blank line, an option line, an
 * entry without a URL and a URL without an entry. It checks which streams come out and their
 * fields.
 */
package mx.lanvotec.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mx.lanvotec.model.Stream;

import org.junit.Test;

public class M3uParserTest {

    /**
     * Order: id, name, subtitle, logo URL, stream URL.
     */
    private static List<String> fields(Stream s) {
        return Arrays.asList(s.id, s.name, s.subtitle, s.logoUrl, s.url);
    }

    @Test
    public void eachEntryWithAUrlBecomesAStream() {
        String list = "#EXTM3U\r\n"
                + "#EXTINF:-1 tvg-id=\"uno\" tvg-logo=\"http://logos/1.png\" group-title=\"Noticias\",Canal, el Uno\r\n"
                + "\r\n"
                + "#EXTVLCOPT:http-user-agent=x\r\n"
                + "http://tv/1.m3u8\r\n"
                + "#EXTINF:-1 group-title=\"Cine\",Sin URL\n"
                + "#EXTINF:-1,Dos\n"
                + "http://tv/2.m3u8\n"
                + "http://tv/huerfano.m3u8\n";
        List<List<String>> streams = new ArrayList<>();
        for (Stream stream : new M3uParser(list).parse()) {
            streams.add(fields(stream));
        }
        // The name is the text after the last comma, so "Canal, el Uno" becomes "el Uno", and
        // group-title becomes the subtitle. Without a tvg-id the second stream gets id "1" and
        // empty subtitle and logo. The entry without a URL and the orphan URL yield nothing.
        assertEquals(Arrays.asList(
                Arrays.asList("uno", "el Uno", "Noticias", "http://logos/1.png", "http://tv/1.m3u8"),
                Arrays.asList("1", "Dos", "", "", "http://tv/2.m3u8")), streams);
    }
}
