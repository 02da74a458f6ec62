/*
 * Stand-in for the vendor's web server (ocr-vendor.example), which can't be had here. It listens
 * on 127.0.0.1 only. GET .../index.txt lists the language codes of the .traineddata files in a
 * folder, one a line; GET .../<code>.traineddata serves that file. Every POST (registration,
 * rating) is recorded as one line "<path> <form body>" in a log file, and the reply is that line.
 * Runs point the program at it by settings only: -DLanguageRepositoryBaseURL=http://127.0.0.1:PORT/
 * for languages, and -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT for the bundle's addresses.
 *
 * Usage: java vendor.VendorServer PORT LANGUAGE_FOLDER FORM_LOG   (PORT 0 picks a free port)
 */
package vendor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

public class VendorServer {

    private final HttpServer server;
    private final File languageFolder;
    private final File formLog;

    public VendorServer(int port, File languageFolder, File formLog) throws IOException {
        this.languageFolder = languageFolder;
        this.formLog = formLog;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    serve(ex);
                } finally {
                    ex.close();
                }
            }
        });
    }

    public VendorServer start() {
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        if ("POST".equals(ex.getRequestMethod())) {
            String line = path + " " + new String(readAll(ex.getRequestBody()), "UTF-8");
            synchronized (this) {
                OutputStream log = new FileOutputStream(formLog, true);
                try {
                    log.write((line + "\n").getBytes("UTF-8"));
                } finally {
                    log.close();
                }
            }
            reply(ex, 200, line.getBytes("UTF-8"));
        } else if ("index.txt".equals(name)) {
            StringBuilder index = new StringBuilder();
            String[] files = languageFolder.list();
            Arrays.sort(files);
            for (String f : files) {
                if (f.endsWith(".traineddata")) {
                    index.append(f.substring(0, f.length() - ".traineddata".length())).append('\n');
                }
            }
            reply(ex, 200, index.toString().getBytes("UTF-8"));
        } else if (name.endsWith(".traineddata") && new File(languageFolder, name).isFile()) {
            reply(ex, 200, Files.readAllBytes(new File(languageFolder, name).toPath()));
        } else {
            reply(ex, 404, ("Not found: " + path).getBytes("UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        VendorServer s = new VendorServer(Integer.parseInt(args[0]), new File(args[1]), new File(args[2])).start();
        System.out.println("Vendor server stand-in listening on http://127.0.0.1:" + s.getPort() + "/");
    }
}
