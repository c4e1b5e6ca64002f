package mx.lanvotec.util;

import android.net.Uri;
import android.os.AsyncTask;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VideoResolver {

    private Uri uri;
    /**
     * Gets exactly one onSuccess or onError per resolver. On the network paths it arrives on the
     * main thread through onPostExecute.
     */
    ResolverListener listener;

    /**
     * The caller's headers. Page requests use a copy, but the delayed follow-up requests use this
     * map itself, and one path adds entries to it.
     */
    Map<String, String> headers;

    public VideoResolver(Uri uri, ResolverListener listener) {
        this(uri, listener, new HashMap<String, String>());
    }

    public VideoResolver(Uri uri, ResolverListener listener, Map<String, String> headers) {
        this.uri = uri;
        this.listener = listener;
        this.headers = headers;

        // A Uri without a host, such as a local file, is passed through as it is
        String host = this.uri.getHost() == null ? "" : this.uri.getHost();
        if (host.startsWith("www.")) {
            host = host.substring(4);
        }

        Map<String, String> newHeaders;
        switch (host) {
            case "rapidvideo.com":
                // Copying leaves the caller's map untouched by the Accept headers added next.
                newHeaders = new HashMap<>();
                newHeaders.putAll(this.headers);
                newHeaders.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8");
                newHeaders.put("Accept-Language", "es-ES,es;q=0.8,pl;q=0.6");

                HttpClient.RequestTask rapidvideoTask = new HttpClient.RequestTask(this.uri.toString(), new HttpClient.RequestTask.Callback() {
                    @Override
                    public void onResponse(int code, String body) {
                        // Group 1 captures the quoted value of each "source src=" attribute.
                        // Matches are checked in page order and the first ending in "mp4" wins.
                        Matcher m = Pattern.compile("source src=[\"|']([^\"']*)[\"|']").matcher(body);
                        while (m.find()) {
                            for (int i = 1; i < m.groupCount() + 1; i++) {
                                if (m.group(i).endsWith("mp4") || m.group(i).endsWith(".flv")) {
                                    listener.onSuccess(Uri.parse(m.group(i).replace("\\", "")));
                                    return;
                                }
                            }
                        }

                        listener.onError();
                    }
                });
                rapidvideoTask.headers = newHeaders;
                rapidvideoTask.execute();

                break;

            case "streamango.com":
                newHeaders = new HashMap<>();
                newHeaders.putAll(this.headers);
                newHeaders.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8");
                newHeaders.put("Accept-Language", "es-ES,es;q=0.8,pl;q=0.6");

                HttpClient.RequestTask streamangoTask = new HttpClient.RequestTask(this.uri.toString(), new HttpClient.RequestTask.Callback() {
                    @Override
                    public void onResponse(int code, String body) {
                        Matcher m = Pattern.compile("type:\"video/mp4\",src:[\"|']([^\"']*)[\"|']").matcher(body);
                        while (m.find()) {
                            for (int i = 1; i < m.groupCount() + 1; i++) {
                                if (m.group(i).contains("v/d/") || m.group(i).endsWith(".flv")) {
                                    listener.onSuccess(Uri.parse("https:" + m.group(i).replace("\\", "")));
                                    return;
                                }
                            }
                        }

                        listener.onError();
                    }
                });
                streamangoTask.headers = newHeaders;
                streamangoTask.execute();

                break;

            case "streamin.to":
            case "gamovideo.com":
                newHeaders = new HashMap<>();
                newHeaders.putAll(this.headers);
                newHeaders.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8");
                newHeaders.put("Accept-Language", "es-ES,es;q=0.8,pl;q=0.6");

                HttpClient.RequestTask embedTask = new HttpClient.RequestTask(this.uri.toString(), new HttpClient.RequestTask.Callback() {
                    @Override
                    public void onResponse(int code, String body) {
                        // The optional space lets both "file:" and "file: " match.
                        Matcher m = Pattern.compile("file: ?[\"|']([^\"']*)[\"|']").matcher(body);
                        while (m.find()) {
                            for (int i = 1; i < m.groupCount() + 1; i++) {
                                if (m.group(i).endsWith(".mp4") || m.group(i).endsWith(".flv")) {
                                    listener.onSuccess(Uri.parse(m.group(i)));

                                    // Request the download link after a delay, ignoring its response
                                    int index = body.indexOf("http://streamin.to/cgi-bin/index_dl.cgi");
                                    if (index > 0) {
                                        // The link ends at the first quote of either kind
                                        String dlUrl, singleQuote = "'";
                                        int endindex = body.indexOf(singleQuote, index);
                                        int doubleQuote = body.indexOf("\"", index);
                                        // The nearer quote wins. For example, a single quote at
                                        // 120 and a double quote at 95 give endindex 95; if only
                                        // one kind appears, that one is used.
                                        if (endindex < 0 || (doubleQuote >= 0 && doubleQuote < endindex)) {
                                            endindex = doubleQuote;
                                        }
                                        if (endindex < 0) {
                                            // onSuccess has already been called, so returning here
                                            // only skips the follow-up request.
                                            return;
                                        }
                                        dlUrl = body.substring(index, endindex);
                                        HttpClient.RequestTask downloadTask = new HttpClient.RequestTask(dlUrl, new HttpClient.RequestTask.Callback() {
                                            @Override
                                            public void onResponse(int code, String body) {
                                            }
                                        });
                                        downloadTask.delaySeconds = 70;
                                        // This uses the resolver's own header map, not the copy
                                        // that carries the Accept headers.
                                        downloadTask.headers = headers;
                                        // Off the serial executor, so the delay holds back no other request
                                        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }

                                    return;
                                }
                            }
                        }

                        // Packed scripts are sent to the API to be unpacked
                        Matcher packed = Pattern.compile("eval\\(function(.*)\\)").matcher(body);
                        if (packed.find()) {
                            try {
                                // The relative path "unpack" resolves to the API host, and the
                                // non-empty body makes this a POST.
                                HttpClient.RequestTask unpackTask = new HttpClient.RequestTask("unpack", new HttpClient.RequestTask.Callback() {
                                    @Override
                                    public void onResponse(int code, String body) {
                                        Matcher unpacked = Pattern.compile("file: ?[\"|']([^\"']*)[\"|']").matcher(body);
                                        // Unlike the page scans, only the first match is examined
                                        // here.
                                        if (unpacked.find()) {
                                            for (int i = 1; i < unpacked.groupCount() + 1; i++) {
                                                if (unpacked.group(i).endsWith(".flv") || unpacked.group(i).endsWith(".mp4")) {
                                                    listener.onSuccess(Uri.parse(unpacked.group(i)));
                                                    return;
                                                }
                                            }
                                        }
                                        listener.onError();
                                    }
                                }, "js=" + URLEncoder.encode(packed.group(0), "UTF-8"));
                                unpackTask.execute();
                            } catch (Exception e) {
                                listener.onError();
                            }
                        } else {
                            listener.onError();
                        }
                    }
                });
                embedTask.headers = newHeaders;
                embedTask.execute();

                break;

            case "raptu.com":
                newHeaders = new HashMap<>();
                newHeaders.putAll(this.headers);
                // Only this host has Referer removed, and it gets no Accept headers added.
                newHeaders.remove("Referer");

                HttpClient.RequestTask raptuTask = new HttpClient.RequestTask(this.uri.toString(), new HttpClient.RequestTask.Callback() {
                    @Override
                    public void onResponse(int code, String body) {
                        // Matches JSON-style "file":"…" pairs; group 1 excludes the quotes.
                        Matcher m = Pattern.compile("file\":\"([^\"]*)\"").matcher(body);
                        while (m.find()) {
                            for (int i = 1; i < m.groupCount() + 1; i++) {
                                if (m.group(i).endsWith(".mp4") || m.group(i).endsWith(".flv")) {
                                    listener.onSuccess(Uri.parse(m.group(i).replace("\\", "")));

                                    int index = body.indexOf("getJSON");
                                    if (index > 0) {
                                        String jsonUrl, doubleQuote = "\"";
                                        // The query text starts 11 characters after the start of
                                        // "getJSON" and ends at the next double quote, or at the
                                        // next single quote if there is no double quote.
                                        index = index + 11;
                                        int endIndex = body.indexOf(doubleQuote, index);
                                        if (endIndex < 0) {
                                            endIndex = body.indexOf("'", index);
                                        }
                                        if (endIndex < 0) {
                                            return;
                                        }

                                        jsonUrl = "https://www.raptu.com/?" + body.substring(index, endIndex) + 0;
                                        // These entries go into the caller's map itself, so they
                                        // stay there after this callback.
                                        headers.put("X-Requested-With", "XMLHttpRequest");
                                        headers.put("Accept", "application/json, text/javascript, */*; q=0.01");

                                        HttpClient.RequestTask jsonTask = new HttpClient.RequestTask(jsonUrl, new HttpClient.RequestTask.Callback() {
                                            @Override
                                            public void onResponse(int code, String body) {

                                            }
                                        });
                                        jsonTask.delaySeconds = 10;
                                        jsonTask.headers = headers;
                                        // The 10 s delay runs on the thread pool rather than the
                                        // serial executor, so other tasks are not held back; the
                                        // response is ignored.
                                        jsonTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }
                                    return;
                                }
                            }
                        }

                        listener.onError();
                    }
                });

                raptuTask.headers = newHeaders;
                raptuTask.execute();

                break;

            default:
                // Called synchronously, so the listener must be ready to handle it while the
                // resolver is still being constructed.
                listener.onSuccess(this.uri);
                break;
        }
    }

    public interface ResolverListener {
        void onSuccess(Uri url);

        void onError();
    }
}
