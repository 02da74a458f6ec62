/*
 * Collects name=value pairs into a form-encoded body as they are added, and sends that body in one
 * POST when submit is called. addParam returns this so calls can be chained, and submit only reads
 * the body, so the same form can be posted again.
 */
package ca.weblite.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * A form posted to a web address.
 */
public class HTTPForm {

    private final String url;
    private final StringBuilder body = new StringBuilder();

    public HTTPForm(String url) {
        this.url = url;
    }

    public HTTPForm addParam(String name, String value) {
        try {
            if (body.length() > 0) {
                body.append('&');
            }
            // Name and value are each UTF-8 percent-encoded, and pairs after the first are joined
            // with &, e.g. ("a","x y") then ("b","é") gives a=x+y&b=%C3%A9.
            body.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
        return this;
    }

    /**
     * Posts the form and returns the text of the reply; an error status throws.
     */
    public String submit() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        // Connecting and reading each give up after 20 seconds, so a silent server cannot hold the
        // calling thread indefinitely.
        conn.setConnectTimeout(20000);
        conn.setReadTimeout(20000);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = conn.getOutputStream();
        try {
            out.write(body.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
        int code = conn.getResponseCode();
        // Codes 400 and above become an IOException naming the code and address; lower codes go on
        // to read the body.
        if (code >= 400) {
            throw new IOException("Server returned " + code + " for " + url);
        }
        InputStream in = conn.getInputStream();
        try {
            return FileUtil.readFully(in);
        } finally {
            in.close();
        }
    }
}
