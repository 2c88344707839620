// Stand-in for the servers the libraries talk to (the SDK's endpoints, the playable-ads server, the
// resource files, net.zalnetix's online params and geocoder): answers each path from a folder's files.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An HTTP server on 127.0.0.1 at a free port. A request for /a/b is answered with the file a/b
 * under the folder it is given (206 with the asked part for a Range request), or 404. What each
 * client sent is kept in {@link #requests}.
 */
public class StandInServer {
    /** One request: its method, path with query, and body. */
    public static class Request {
        public final String method;
        public final String uri;
        public final String body;

        Request(String method, String uri, String body) {
            this.method = method;
            this.uri = uri;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + uri + (body.isEmpty() ? "" : " " + body);
        }
    }

    public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    /** True to send files without a content length (chunked), as many servers do. */
    public volatile boolean chunked;
    private final File root;
    private final HttpServer server;

    public StandInServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /** The server's address, such as http://127.0.0.1:40123, without a slash at the end. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        byte[] sent;
        try (InputStream in = exchange.getRequestBody()) {
            sent = in.readAllBytes();
        }
        String uri = exchange.getRequestURI().toString();
        requests.add(new Request(exchange.getRequestMethod(), uri, new String(sent, "UTF-8")));
        File file = new File(root, exchange.getRequestURI().getPath());
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        int from = 0;
        int to = data.length - 1;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] parts = range.substring(6).split("-", 2);
            from = Integer.parseInt(parts[0].trim());
            if (parts.length > 1 && !parts[1].trim().isEmpty()) {
                to = Math.min(to, Integer.parseInt(parts[1].trim()));
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        int length = Math.max(0, to - from + 1);
        exchange.sendResponseHeaders(status, length == 0 ? -1 : chunked ? 0 : length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data, from, length);
        }
    }
}
