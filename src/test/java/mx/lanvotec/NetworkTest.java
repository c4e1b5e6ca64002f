/*
 * Checks the network helpers against the servers that ContentServer runs. VideoResolver must turn
 * embed-page URLs into direct video URLs, and HttpClient.RequestTask must reach the API, fall back
 * when the primary host is marked down, follow a playlist redirect and post to the unpack
 * endpoint. The resolve and request helpers turn these callback-based calls into blocking calls.
 * They drive the main looper through waitFor until an answer has been recorded.
 */
package mx.lanvotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mx.lanvotec.util.HttpClient;
import mx.lanvotec.util.VideoResolver;

import org.junit.Test;

public class NetworkTest extends ScreenTest {

    /**
     * Records each callback in a list, with "error" standing for onError, so one URL yields one
     * string. After the first answer, settle keeps the looper running, so a second callback would
     * be caught by the size check of 1.
     */
    private static String resolve(String url) throws InterruptedException {
        final List<String> outcome = new ArrayList<>();
        new VideoResolver(Uri.parse(url), new VideoResolver.ResolverListener() {
            @Override
            public void onSuccess(Uri uri) {
                outcome.add(uri.toString());
            }

            @Override
            public void onError() {
                outcome.add("error");
            }
        });
        waitFor(() -> !outcome.isEmpty());
        settle();
        assertEquals(1, outcome.size());
        return outcome.get(0);
    }

    /**
     * Joins status code and body as "code body", for example "200 [[...". Unlike resolve it does
     * not settle, so only the first answer is checked.
     */
    private static String request(String url, String body) throws InterruptedException {
        final List<String> answer = new ArrayList<>();
        new HttpClient.RequestTask(url, (code, response) -> answer.add(code + " " + response), body).execute();
        waitFor(() -> !answer.isEmpty());
        return answer.get(0);
    }

    @Test
    public void eachVideoHostResolvesToItsVideo() throws Exception {
        // The calls run in order and each blocks until answered. Unknown ids on known hosts give
        // "error", and a direct m3u8 URL or a local file path comes back unchanged.
        assertEquals(Arrays.asList("http://rapidvideo.com/v/vig101.mp4", "https://streamango.com/v/d/vig102.mp4",
                        "http://streamin.to/v/vig201.mp4", "http://gamovideo.com/v/vig202.mp4", "http://www.raptu.com/v/vig103.mp4",
                        "http://iptv.lists.example/live/clima.m3u8", "error", "error", "/sdcard/peli.mp4"),
                Arrays.asList(resolve("http://rapidvideo.com/e/vig101"), resolve("http://streamango.com/embed/vig102"),
                        resolve("http://streamin.to/embed-vig201.html"), resolve("http://gamovideo.com/embed-vig202.html"),
                        resolve("http://www.raptu.com/e/vig103"), resolve("http://iptv.lists.example/live/clima.m3u8"),
                        resolve("http://rapidvideo.com/e/roto"), resolve("http://gamovideo.com/embed-roto.html"),
                        resolve("/sdcard/peli.mp4")));
    }

    @Test
    public void requestsReachTheApiItsBackupRedirectsAndPosts() throws Exception {
        // A bare path such as "series" is answered with the API's series JSON, whose first row
        // starts with id 101.
        assertTrue(request("series", "").startsWith("200 [[\"101\",\"Los Vigilantes del Puerto\""));

        // Naming the primary host in standin.down makes the same request succeed only by way of a
        // backup. The property is cleared at once, and startServers clears it again before every
        // test.
        System.setProperty("standin.down", "api.primary.example");
        assertTrue(request("series", "").startsWith("200 [[\"101\""));
        System.clearProperty("standin.down");

        assertEquals("200 " + new String(Files.readAllBytes(Paths.get("stubs/www/iptv.lists.example/deportes.m3u")), StandardCharsets.UTF_8).trim(),
                request("http://iptv.lists.example/todo.m3u", ""));

        // Posts an eval(function(p,a,c,k,e,d)...) script URL-encoded as the js form field. The
        // expected answer has each numbered token replaced by the matching word of the '|' list.
        String packed = "eval(function(p,a,c,k,e,d){return p}('0({1:\"2\"})',3,3,'play|file|http://a.b/c.mp4'.split('|'),0,{}))";
        assertEquals("200 play({file:\"http://a.b/c.mp4\"})", request("unpack", "js=" + URLEncoder.encode(packed, "UTF-8")));
    }
}
