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
    ResolverListener listener;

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
                newHeaders = new HashMap<>();
                newHeaders.putAll(this.headers);
                newHeaders.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8");
                newHeaders.put("Accept-Language", "es-ES,es;q=0.8,pl;q=0.6");

                HttpClient.RequestTask task = new HttpClient.RequestTask(this.uri.toString(), new HttpClient.RequestTask.Callback() {
                    @Override
                    public void onResponse(int code, String body) {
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
                task.headers = newHeaders;
                task.execute();

                break;

            case "streamango.com":
                newHeaders = new HashMap<>();
                newHeaders.putAll(this.headers);
                newHeaders.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8");
                newHeaders.put("Accept-Language", "es-ES,es;q=0.8,pl;q=0.6");

                HttpClient.RequestTask task4 = new HttpClient.RequestTask(this.uri.toString(), new HttpClient.RequestTask.Callback() {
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
                task4.headers = newHeaders;
                task4.execute();

                break;

            case "streamin.to":
            case "gamovideo.com":
                newHeaders = new HashMap<>();
                newHeaders.putAll(this.headers);
                newHeaders.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8");
                newHeaders.put("Accept-Language", "es-ES,es;q=0.8,pl;q=0.6");

                HttpClient.RequestTask task2 = new HttpClient.RequestTask(this.uri.toString(), new HttpClient.RequestTask.Callback() {
                    @Override
                    public void onResponse(int code, String body) {
                        Matcher m = Pattern.compile("file: ?[\"|']([^\"']*)[\"|']").matcher(body);
                        while (m.find()) {
                            for (int i = 1; i < m.groupCount() + 1; i++) {
                                if (m.group(i).endsWith(".mp4") || m.group(i).endsWith(".flv")) {
                                    listener.onSuccess(Uri.parse(m.group(i)));

                                    // Request the download link after a delay, ignoring its response
                                    int index = body.indexOf("http://streamin.to/cgi-bin/index_dl.cgi");
                                    if (index > 0) {
                                        // The link ends at the first quote of either kind
                                        String dlUrl, errorChar = "'";
                                        int endindex = body.indexOf(errorChar, index);
                                        int doubleQuote = body.indexOf("\"", index);
                                        if (endindex < 0 || (doubleQuote >= 0 && doubleQuote < endindex)) {
                                            endindex = doubleQuote;
                                        }
                                        if (endindex < 0) {
                                            return;
                                        }
                                        dlUrl = body.substring(index, endindex);
                                        HttpClient.RequestTask task = new HttpClient.RequestTask(dlUrl, new HttpClient.RequestTask.Callback() {
                                            @Override
                                            public void onResponse(int code, String body) {
                                            }
                                        });
                                        task.delaySeconds = 70;
                                        task.headers = headers;
                                        // Off the serial executor, so the delay holds back no other request
                                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }

                                    return;
                                }
                            }
                        }

                        // Packed scripts are sent to the API to be unpacked
                        Matcher m2 = Pattern.compile("eval\\(function(.*)\\)").matcher(body);
                        if (m2.find()) {
                            try {
                                HttpClient.RequestTask task3 = new HttpClient.RequestTask("unpack", new HttpClient.RequestTask.Callback() {
                                    @Override
                                    public void onResponse(int code, String body) {
                                        Matcher m3 = Pattern.compile("file: ?[\"|']([^\"']*)[\"|']").matcher(body);
                                        if (m3.find()) {
                                            for (int i = 1; i < m3.groupCount() + 1; i++) {
                                                if (m3.group(i).endsWith(".flv") || m3.group(i).endsWith(".mp4")) {
                                                    listener.onSuccess(Uri.parse(m3.group(i)));
                                                    return;
                                                }
                                            }
                                        }
                                        listener.onError();
                                    }
                                }, "js=" + URLEncoder.encode(m2.group(0), "UTF-8"));
                                task3.execute();
                            } catch (Exception e) {
                                listener.onError();
                            }
                        } else {
                            listener.onError();
                        }
                    }
                });
                task2.headers = newHeaders;
                task2.execute();

                break;

            case "raptu.com":
                newHeaders = new HashMap<>();
                newHeaders.putAll(this.headers);
                newHeaders.remove("Referer");

                HttpClient.RequestTask task3 = new HttpClient.RequestTask(this.uri.toString(), new HttpClient.RequestTask.Callback() {
                    @Override
                    public void onResponse(int code, String body) {
                        Matcher m = Pattern.compile("file\":\"([^\"]*)\"").matcher(body);
                        while (m.find()) {
                            for (int i = 1; i < m.groupCount() + 1; i++) {
                                if (m.group(i).endsWith(".mp4") || m.group(i).endsWith(".flv")) {
                                    listener.onSuccess(Uri.parse(m.group(i).replace("\\", "")));

                                    int index = body.indexOf("getJSON");
                                    if (index > 0) {
                                        String rquUrl, errorChar = "\"";
                                        index = index + 11;
                                        int endIndex = body.indexOf(errorChar, index);
                                        if (endIndex < 0) {
                                            endIndex = body.indexOf("'", index);
                                        }
                                        if (endIndex < 0) {
                                            return;
                                        }

                                        rquUrl = "https://www.raptu.com/?" + body.substring(index, endIndex) + 0;
                                        headers.put("X-Requested-With", "XMLHttpRequest");
                                        headers.put("Accept", "application/json, text/javascript, */*; q=0.01");

                                        HttpClient.RequestTask task = new HttpClient.RequestTask(rquUrl, new HttpClient.RequestTask.Callback() {
                                            @Override
                                            public void onResponse(int code, String body) {

                                            }
                                        });
                                        task.delaySeconds = 10;
                                        task.headers = headers;
                                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }
                                    return;
                                }
                            }
                        }

                        listener.onError();
                    }
                });

                task3.headers = newHeaders;
                task3.execute();

                break;

            default:
                listener.onSuccess(this.uri);
                break;
        }
    }

    public interface ResolverListener {
        void onSuccess(Uri url);

        void onError();
    }
}
