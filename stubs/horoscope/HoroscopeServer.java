// Stand-in for the horoscope web service the app fetches from: a small HTTP server on this machine
// (loopback only) that answers GET /horoscopes with the JSON file it is given, read afresh for each
// request. Start: java stubs/horoscope/HoroscopeServer.java <horoscopes.json> [port, default 8080]
package horoscope;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class HoroscopeServer {
    public static final String PATH = "/horoscopes";

    private HoroscopeServer() {
    }

    /** Starts serving the file on the port (0 picks a free one); the caller stops the server. */
    public static HttpServer start(Path file, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, exchange -> serve(exchange, file));
        server.start();
        return server;
    }

    private static void serve(HttpExchange exchange, Path file) throws IOException {
        try {
            byte[] body;
            try {
                body = Files.readAllBytes(file);
            } catch (IOException e) {
                exchange.sendResponseHeaders(500, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("Usage: HoroscopeServer <horoscopes.json> [port]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        HttpServer server = start(Paths.get(args[0]), port);
        System.out.println("Serving " + args[0] + " at http://localhost:" + server.getAddress().getPort() + PATH);
    }
}
