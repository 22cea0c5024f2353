/*
 * Sends GET requests to the manifest's GAME_SERVER base and returns the response body as text;
 * init must run before request. request concatenates server, path and the encoded appId, then
 * reads the whole body. Statuses of 400 and above are read from the error stream.
 */
package com.velvabex.netutils;

import android.content.Context;

import com.velvabex.kutils.KConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

// 网络层，服务器地址来自meta-data GAME_SERVER
public class NetUtils {
    private static String appId;
    private static String server;

    public static void init(Context context, String appId) {
        NetUtils.appId = appId;
        server = KConfig.getMetaData(context, "GAME_SERVER");
    }

    // GET path，带上appId和成对的参数；服务器报错时抛出其内容
    public static String request(String path, String... params) throws IOException {
        StringBuilder url = new StringBuilder(server + path + "?appId=" + URLEncoder.encode(appId, "UTF-8"));
        // Parameters come in name/value pairs, and only the values are URL-encoded. An odd
        // trailing name is dropped: ("a", "1", "b") adds just &a=1.
        for (int i = 0; i + 1 < params.length; i += 2) {
            url.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        try {
            int code = connection.getResponseCode();
            // getInputStream throws for 4xx and 5xx statuses, so the error stream is the only way
            // to read the server's message.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Stops at end of stream, where read gives -1; with a 4096-byte buffer, read never
            // returns 0 before that.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            if (code >= 400) {
                throw new IOException(body.toString("UTF-8"));
            }
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
