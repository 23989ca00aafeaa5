/*
 * Performs one HTTP request with HttpURLConnection and returns the whole reply body as UTF-8 text.
 * The parameters are URL-encoded into one query string first. For a GET they are appended to the
 * URL; for a POST they are written as the request body. The connection is disconnected in every
 * case, including when a read fails.
 */
package com.garrotro.dynamoslive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Makes one blocking HTTP request. "get" sends the pairs as the query string, "post" as an
 * application/x-www-form-urlencoded body. Any failure, a non-2xx reply included, is thrown.
 */
public class HTTPServiceHandler {

    public String makeServiceCall(String url, String method, List<NameValuePair> params) throws IOException {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (NameValuePair pair : params) {
                if (query.length() > 0) query.append('&');
                // A null value becomes an empty string, and URLEncoder turns spaces into '+'. For
                // example, pairs (id, "5 a") and (type, null) give "id=5+a&type=".
                query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
        }
        // The comparison is exact and case-sensitive. Any other method string, "POST" included, is
        // sent as a GET.
        boolean post = method.equals("post");
        if (!post && query.length() > 0)
            url += (url.contains("?") ? "&" : "?") + query;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // A connection or read that stalls past 15 seconds fails with a
            // SocketTimeoutException, which is an IOException, so callers see it as a normal
            // failure.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (post) {
                connection.setRequestMethod("POST");
                // setDoOutput must come before getOutputStream, or the connection will not accept
                // a body.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(query.toString().getBytes("UTF-8"));
                out.close();
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; )
                body.write(buffer, 0, n);
            in.close();
            // The bytes are gathered in full and decoded once, so a multi-byte character split
            // across two buffer reads is not corrupted.
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
