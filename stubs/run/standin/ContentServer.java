// Stand-in for the servers the app talks to and that can't be had here: the content API
// (api.primary.example, api.backup.example), the M3U list hosts, the app's own stream host, the
// video hosts and the image hosts. stubs/hosts points their names at this machine, where this
// server answers on port 80, and the API on HTTPS, port 443, with the certificate in
// stubs/standin.p12 (the build's trust store). The API's answers are computed from
// stubs/catalogue.json; every other host gets the files stored under stubs/www/<host>/.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ContentServer {
    private static final String DIGITS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static boolean started;

    /**
     * Starts the server once per JVM. A host named in the system property "standin.down" answers
     * 503, as a host that is down.
     */
    public static synchronized void start() throws IOException, GeneralSecurityException {
        if (started) {
            return;
        }
        HttpServer server;
        HttpsServer secure;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException alreadyRunning) {
            // A port that is already bound is taken as this server running elsewhere, so start
            // marks itself started and returns without serving.
            started = true;
            return;
        }
        char[] password = "standin".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/standin.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        secure.setHttpsConfigurator(new HttpsConfigurator(tls));
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "content-server");
            thread.setDaemon(true);
            return thread;
        });
        for (HttpServer each : new HttpServer[] {server, secure}) {
            each.createContext("/", ContentServer::handle);
            each.setExecutor(executor);
            each.start();
        }
        started = true;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        try {
            // The property is searched for the host as a substring, so one value can list several
            // hosts.
            if (System.getProperty("standin.down", "").contains(host)) {
                send(exchange, 503, "");
            } else if (host.startsWith("api.") && path.startsWith("/api/") && exchange instanceof HttpsExchange) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String answer = api(path.substring(5), body);
                send(exchange, answer == null ? 404 : 200, answer == null ? "" : answer);
            } else {
                File file = new File("stubs/www/" + host + path);
                File redirect = new File(file.getPath() + ".location");
                // The redirect file is checked first, so it wins over a stored file at the same
                // path.
                if (redirect.isFile()) {
                    exchange.getResponseHeaders().set("Location", read(redirect).trim());
                    send(exchange, 302, "");
                } else if (file.isFile()) {
                    send(exchange, 200, Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, "");
                }
            }
        } catch (JSONException e) {
            send(exchange, 500, e.toString());
        }
    }

    /** The API's answer to a path, or null for an unknown path or id. */
    private static String api(String path, String body) throws IOException, JSONException {
        JSONObject catalogue = new JSONObject(read(new File("stubs/catalogue.json")));
        JSONArray series = catalogue.getJSONArray("series");
        JSONArray categories = catalogue.getJSONArray("movies");
        String[] parts = path.split("/");
        switch (parts[0]) {
            case "series": {
                JSONArray answer = new JSONArray();
                for (int i = 0; i < series.length(); i++) {
                    JSONObject s = series.getJSONObject(i);
                    answer.put(new JSONArray().put(s.getString("id")).put(s.getString("title"))
                            .put(s.getString("subtitle")).put(s.getString("logo")).put(s.getString("poster")));
                }
                return answer.toString();
            }
            case "episodios": {
                JSONObject s = find(series, parts[parts.length - 1]);
                return s == null ? null : s.getJSONObject("seasons").toString();
            }
            case "peliculas": {
                JSONArray answer = new JSONArray();
                for (int i = 0; i < categories.length(); i++) {
                    JSONObject category = categories.getJSONObject(i);
                    JSONArray movies = category.getJSONArray("movies");
                    JSONArray rows = new JSONArray();
                    for (int j = 0; j < movies.length(); j++) {
                        JSONObject m = movies.getJSONObject(j);
                        rows.put(new JSONArray().put(m.getString("id")).put(m.getString("title")).put(m.getString("year"))
                                .put(m.getString("genre")).put(m.getString("rating")).put(m.getString("poster"))
                                .put(m.getString("backdrop")));
                    }
                    answer.put(new JSONArray().put(category.getString("category")).put(rows));
                }
                return answer.toString();
            }
            case "movie":
                for (int i = 0; i < categories.length(); i++) {
                    JSONObject m = find(categories.getJSONObject(i).getJSONArray("movies"), parts[parts.length - 1]);
                    if (m != null) {
                        return new JSONObject()
                                .put("info", new JSONArray().put(m.getString("backdrop")).put(m.getString("plot")))
                                .put("urls", m.getJSONArray("urls")).toString();
                    }
                }
                return null;
            case "unpack":
                return unpack(URLDecoder.decode(body.substring(body.indexOf('=') + 1), "UTF-8"));
            default:
                return null;
        }
    }

    private static JSONObject find(JSONArray items, String id) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("id").equals(id)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Unpacks eval(function(p,a,c,k,e,d){...}('payload',radix,count,'w0|w1|...'.split('|'),...)):
     * each word of the payload is a number in base radix that indexes the list of words.
     */
    static String unpack(String script) {
        Matcher m = Pattern.compile("\\}\\('((?:[^'\\\\]|\\\\.)*)',\\s*(\\d+),\\s*(\\d+),\\s*'([^']*)'\\.split\\('\\|'\\)").matcher(script);
        if (!m.find()) {
            return null;
        }
        String payload = m.group(1).replace("\\'", "'").replace("\\\\", "\\");
        int radix = Integer.parseInt(m.group(2));
        String[] words = m.group(4).split("\\|", -1);
        Matcher word = Pattern.compile("\\b\\w+\\b").matcher(payload);
        StringBuilder out = new StringBuilder();
        while (word.find()) {
            int index = decode(word.group(), radix);
            // With radix 36 the token 1a decodes to 1*36+10 = 46 and is replaced by words[46]; a
            // token with a digit outside the radix, an index past the list or an empty word stays
            // as written.
            String replacement = index >= 0 && index < words.length && !words[index].isEmpty() ? words[index] : word.group();
            word.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        return word.appendTail(out).toString();
    }

    private static int decode(String token, int radix) {
        int value = 0;
        for (char c : token.toCharArray()) {
            int digit = DIGITS.indexOf(c);
            if (digit < 0 || digit >= radix) {
                return -1;
            }
            value = value * radix + digit;
        }
        return value;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        send(exchange, code, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        // Length -1 makes HttpServer send no body, as empty answers need; 0 would mean a chunked
        // body.
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
