// Stand-in for the game's score server (the Global Scorecard), for running and testing here.
// Start it with: java stubs/ScoreServer.java [port]   (port 8088 unless given)
// POST adds an entry from a plain text body: name, score and country, one a line.
// GET answers every entry, best first, one a line: name, score and country split by tabs.
// Entries are kept in memory only.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class ScoreServer {
    static final List<String[]> ENTRIES = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", ScoreServer::handle);
        server.start();
        System.out.println("score server on http://localhost:" + port + "/scores");
    }

    static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        StringBuilder answer = new StringBuilder();
        synchronized (ScoreServer.ENTRIES) {
            if ("POST".equals(exchange.getRequestMethod())) {
                String[] fields = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("\n");
                if (fields.length == 3 && fields[1].trim().matches("-?\\d+")) {
                    ScoreServer.ENTRIES.add(new String[]{fields[0].trim(), fields[1].trim(), fields[2].trim()});
                    ScoreServer.ENTRIES.sort((a, b) -> Integer.compare(Integer.parseInt(b[1]), Integer.parseInt(a[1])));
                    answer.append("OK\n");
                } else {
                    status = 400;
                    answer.append("expected name, score and country, one a line\n");
                }
            } else {
                for (String[] entry : ScoreServer.ENTRIES) {
                    answer.append(entry[0]).append('\t').append(entry[1]).append('\t').append(entry[2]).append('\n');
                }
            }
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
