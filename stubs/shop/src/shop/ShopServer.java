// Stand-in for the shop's web site and API (they can't be had here): serves the sample data
// folder, and answers the post detail call GET /dynamic/detail?id=ID with data/dynamic/ID.json.
// Run: java stubs/shop/src/shop/ShopServer.java PORT [DATA_DIR]
package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class ShopServer {

    private final HttpServer server;
    private final Path dataDir;
    /** The Cookie header of the latest post detail call, or null. */
    public volatile String lastCookie;

    public ShopServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        if (path.equals("/dynamic/detail") && query != null && query.startsWith("id=")) {
            path = "/dynamic/" + query.substring(3) + ".json";
            lastCookie = exchange.getRequestHeaders().getFirst("Cookie");
        }
        Path file = dataDir.resolve(path.substring(1)).normalize();
        if (!file.startsWith(dataDir) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file);
        String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
        if (type == null) {
            type = "application/json";
        }
        exchange.getResponseHeaders().set("Content-Type", type.startsWith("image/") ? type : type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        ShopServer shop = new ShopServer(Integer.parseInt(args[0]), Paths.get(args.length > 1 ? args[1] : "stubs/shop/data"));
        System.out.println("Shop stand-in at " + shop.url());
    }
}
