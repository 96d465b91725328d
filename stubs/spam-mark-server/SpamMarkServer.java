// Stand-in for the spam-mark lookup service that SpamCheckUtil asks, which can't be had here.
// A single-file program on the JDK's own HTTP server: GET /spam?phone=N answers, as plain text,
// how many lines of the marks file name N (digits compared alone, an 86 country code before a
// mobile number dropped). It listens on 127.0.0.1:8765, where the app's default spam_api_url
// points. Run it from the project root:
//     java stubs/spam-mark-server/SpamMarkServer.java [port] [marks file]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class SpamMarkServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path marks = Path.of(args.length > 1 ? args[1] : "stubs/spam-mark-server/marks.txt");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/spam", exchange -> {
            String phone = null;
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("phone=")) {
                    phone = URLDecoder.decode(pair.substring("phone=".length()), StandardCharsets.UTF_8);
                }
            }
            if (phone == null) {
                answer(exchange, 400, "phone is missing");
            } else {
                answer(exchange, 200, Long.toString(countMarks(marks, digits(phone))));
            }
        });
        server.start();
        System.out.println("SpamMarkServer on http://127.0.0.1:" + port + "/spam, marks from " + marks);
    }

    // The file is read on each request, so edits to it apply at once. Blank lines and lines
    // starting with # are skipped; the first word of a line is the number.
    private static long countMarks(Path marks, String number) throws IOException {
        return Files.readAllLines(marks, StandardCharsets.UTF_8).stream()
                .map(String::trim)
                .filter(line -> !line.isEmpty() && !line.startsWith("#"))
                .filter(line -> digits(line.split("\\s+")[0]).equals(number))
                .count();
    }

    private static String digits(String phone) {
        return phone.replaceAll("\\D", "").replaceFirst("^86(1\\d{10})$", "$1");
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
