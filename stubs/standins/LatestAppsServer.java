/*
 * Stand-in for the latest-apps server (http://apps.example/...), which can't be had here: a small
 * HTTP server on this machine that serves the files under a folder at their paths (the folder
 * stubs/apps.example holds the app list and its icons). The app reaches it through the JVM's
 * http.proxyHost / http.proxyPort settings (useAsProxy), so the code's base URL stays as written.
 */
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class LatestAppsServer {

    final HttpServer server;

    public LatestAppsServer(final File root) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(root, exchange.getRequestURI().getPath());
                boolean inRoot = file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator);
                if (inRoot && file.isFile()) {
                    byte[] body = Files.readAllBytes(file.toPath());
                    exchange.getResponseHeaders().set("Content-Type", file.getName().endsWith(".xml") ? "text/xml; charset=UTF-8" : "image/png");
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
                exchange.close();
            }
        });
        server.start();
    }

    /** Points the JVM's HTTP proxy settings at this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", server.getAddress().getAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }
}
