/*
 * Both calls open a connection through open, which sets ten-second connect and read timeouts, and
 * drain the body with readReply. Any exception is logged with the method and URL. POST sends the
 * JSON body as UTF-8 before the reply is read.
 */
package in.zenrovo.quizit;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP calls to the backend. Each returns the reply text, or null when the call fails.
 */
public class HttpHandler {

    public static String getStream(String url) {
        try {
            // No request method is set, so HttpURLConnection uses its default, GET.
            return readReply(open(url));
        } catch (Exception e) {
            Log.e("HttpHandler", "GET " + url + " failed", e);
            return null;
        }
    }

    public static String postStream(String url, String json) {
        try {
            HttpURLConnection connection = open(url);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            // The body is written and closed before readReply, whose getResponseCode call
            // completes the request.
            out.close();
            return readReply(connection);
        } catch (Exception e) {
            Log.e("HttpHandler", "POST " + url + " failed", e);
            return null;
        }
    }

    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        return connection;
    }

    private static String readReply(HttpURLConnection connection) throws Exception {
        // Statuses of 400 and above read the error stream, so a server's error body comes back as
        // text instead of failing.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            reply.write(buffer, 0, n);
        }
        in.close();
        connection.disconnect();
        // The bytes are decoded as UTF-8 whatever charset the reply declares.
        return reply.toString("UTF-8");
    }
}
