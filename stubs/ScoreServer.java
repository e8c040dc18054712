/*
 * Stand-in for the game's scoreboard server, which can't be had here: a plain HTTP server on
 * localhost that answers the three URLs of the JAD. Scores are kept in memory only.
 * Start: java stubs/ScoreServer.java [port]   (port 18090 by default, as the JAD names)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
    private static final List<Object[]> scores = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18090;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/usage", e -> {
            System.out.println("usage " + e.getRequestURI().getRawQuery());
            answer(e, "");
        });
        server.createContext("/submit", e -> {
            Map<String, String> q = query(e);
            synchronized (scores) {
                scores.add(new Object[] {q.get("userid"), Integer.valueOf(q.get("score"))});
            }
            System.out.println("submit " + q.get("userid") + " " + q.get("score"));
            answer(e, "");
        });
        server.createContext("/view", e -> {
            StringBuilder body = new StringBuilder();
            synchronized (scores) {
                scores.sort((a, b) -> (Integer) b[1] - (Integer) a[1]);
                for (Object[] s : scores)
                    body.append(body.length() > 0 ? "," : "").append(s[0]).append(',').append(s[1]);
            }
            answer(e, body.toString());
        });
        server.start();
        System.out.println("scoreboard stand-in on http://localhost:" + port);
    }

    private static Map<String, String> query(HttpExchange e) {
        Map<String, String> q = new HashMap<>();
        String raw = e.getRequestURI().getRawQuery();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), java.nio.charset.StandardCharsets.UTF_8));
            }
        return q;
    }

    private static void answer(HttpExchange e, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        e.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0)
            try (OutputStream out = e.getResponseBody()) {
                out.write(bytes);
            }
        e.close();
    }
}
