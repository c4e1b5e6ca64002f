/*
 * Runs one HTTP GET or POST on an AsyncTask worker thread and passes the status code and body text
 * to a callback on the main thread. The constructor turns relative paths into URLs on the primary
 * API host. doRequest then sleeps for delaySeconds, applies the headers, posts the body if there
 * is one, follows 301/302/303 redirects itself and reads the body line by line. If anything
 * throws, a request aimed at the primary host is rewritten to the backup host and retried once;
 * otherwise the callback gets the last status code with an empty body. Callers in the package set
 * headers and delaySeconds directly, before execute().
 */
package mx.lanvotec.util;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public final class HttpClient {

    public static final class RequestTask extends AsyncTask<Void, Void, RequestTask.Response> {
        /**
         * Optional request headers, copied onto the first connection only; null or empty means
         * none are added.
         */
        Map<String, String> headers;
        private boolean cancelled = false;
        /**
         * Holds the last status code seen; it stays 0 when the request fails before any response,
         * and the error path reports whatever value it has.
         */
        private int responseCode = 0;
        private String url;
        /**
         * Connect timeout in seconds; 0 keeps the connection's default.
         */
        private int timeoutSeconds = 0;
        private Callback callback;
        /**
         * A non-empty value turns the request into a POST, while the empty string keeps it a GET.
         */
        private String postBody;
        /**
         * Seconds to sleep on the worker thread before connecting, so 70 becomes a 70000 ms sleep.
         */
        int delaySeconds = 0;

        public RequestTask(String url, Callback callback) {
            // The empty body makes every task built this way a GET.
            this(url, callback, "");
        }

        public RequestTask(String url, Callback callback, String postBody) {
            this.url = url;
            this.callback = callback;
            this.postBody = postBody;
            timeoutSeconds = 0;
            // Relative paths go to the API host with a short connect timeout
            if (!url.startsWith("http")) {
                // The catch block in doRequest looks for exactly this prefix when it switches to
                // the backup host, so relative paths get the one retry.
                this.url = "https://api.primary.example/api/" + url;
                timeoutSeconds = 6;
            }

        }

        @Override
        protected final void onPostExecute(Response response) {
            // Runs on the main thread; doRequest returns a Response on the success path and the
            // failure path alike.
            callback.onResponse(response.code, response.body);

        }

        @Override
        protected final Response doInBackground(Void... params) {
            return doRequest();
        }

        private Response doRequest() {
            String responseString;
            String str;

            try {
                if (delaySeconds > 0) {
                    Thread.sleep(delaySeconds * 1000);
                }

                URL obj = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
                if (timeoutSeconds > 0) {
                    conn.setConnectTimeout(timeoutSeconds * 1000);
                }

                if (headers != null && !headers.isEmpty()) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        conn.setRequestProperty(header.getKey(), header.getValue());
                    }
                }

                if (!postBody.isEmpty()) {
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    // writeBytes writes only the low byte of each char, so the body is expected to
                    // be ASCII, such as URL-encoded form data.
                    DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                    wr.writeBytes(postBody);
                    wr.flush();
                }

                // getResponseCode sends the request and blocks until the status line arrives.
                responseCode = conn.getResponseCode();
                // breaked stays true unless the code is 301, 302 or 303, so any other status skips
                // the redirect loop.
                boolean breaked = true;
                boolean trying = false;
                if (responseCode != 200) {
                    if (responseCode == 302 || responseCode == 301 || responseCode == 303) {
                        trying = true;
                        breaked = false;
                    }
                }

                // Follow redirects by hand
                while (!breaked) {
                    if (trying) {
                        // Each hop opens a new connection to the Location target with automatic
                        // following turned off, so this loop sees every 301/302/303 itself and
                        // stops at the first other code.
                        String url = conn.getHeaderField("Location");
                        conn = (HttpURLConnection) new URL(url).openConnection();
                        conn.setInstanceFollowRedirects(false);
                        responseCode = conn.getResponseCode();
                        if (responseCode != 200) {
                            if (responseCode == 302 || responseCode == 301 || responseCode == 303) {
                                trying = true;
                                breaked = false;
                            } else {
                                breaked = true;
                            }
                        } else {
                            breaked = true;
                        }
                    } else {
                        breaked = true;
                    }
                }

                //Reading body stream
                InputStream is = conn.getInputStream();
                BufferedReader input = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                StringBuilder buffer = new StringBuilder();

                while (true) {
                    str = input.readLine();
                    if (str == null) {
                        break;
                    }

                    // readLine drops line terminators and each line gets "\n" back, so "a\r\nb"
                    // ends up as "a\nb" once the trailing newline is removed below.
                    buffer.append(str).append("\n");
                }

                if (buffer.length() > 0) {
                    buffer.deleteCharAt(buffer.length() - 1); //Deleted the last \n
                }

                is.close();
                responseString = buffer.toString();
            } catch (Exception e) {
                // Retry once against the backup API host
                if (url.contains("https://api.primary.example/api/")) {
                    // Recursion stops here: the rewritten URL no longer holds the primary prefix,
                    // so a second failure returns an empty response with the code from that
                    // attempt.
                    url = url.replace("https://api.primary.example/api/", "https://api.backup.example/api/");
                    return doRequest();
                }
                return new Response(responseCode, "");
            }

            return new Response(responseCode, responseString);
        }

        public interface Callback {
            void onResponse(int code, String body);
        }

        /**
         * An inner, non-static class, so each Response is tied to the task that created it.
         */
        public final class Response {
            public String body;
            public int code;

            public Response(int code, String body) {
                this.code = code;
                this.body = body;
            }
        }
    }
}
