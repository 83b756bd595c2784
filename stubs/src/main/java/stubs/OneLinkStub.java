// Stand-in for the OneLink platform: answers GET /gprsrealsingle, /onandoffrealsingle and
// /balancerealsingle for the card named by the iccid parameter from a card table read at start
// from a CSV file (iccid,gprsStatus,gprsStatusName,statusCode,statusName,balance): 200 with that
// card's fields as JSON, or 404 for a card it doesn't hold or whose asked field is empty.
package stubs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OneLinkStub {

    /**
     * Serves on the port (0 takes a free one, see getAddress()); stop(0) on the server stops it.
     */
    public static HttpServer start(int port, Path cardsFile) throws IOException {
        List<String> lines = Files.readAllLines(cardsFile, StandardCharsets.UTF_8);
        List<String> header = Arrays.asList(lines.get(0).split(","));
        Map<String, String[]> cards = new HashMap<>();
        for (String line : lines.subList(1, lines.size())) {
            String[] card = line.split(",", -1);
            cards.put(card[0], card);
        }

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        Map<String, List<String>> fieldsByPath = Map.of(
                "/gprsrealsingle", List.of("gprsStatus", "gprsStatusName"),
                "/onandoffrealsingle", List.of("statusCode", "statusName"),
                "/balancerealsingle", List.of("balance"));
        fieldsByPath.forEach((path, fields) -> server.createContext(path, exchange -> {
            String iccid = null;
            for (String param : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
                if (param.startsWith("iccid=")) {
                    iccid = URLDecoder.decode(param.substring(6), StandardCharsets.UTF_8);
                }
            }
            String[] card = cards.get(iccid);
            Map<String, String> body = new LinkedHashMap<>();
            for (String field : fields) {
                body.put(field, card == null ? "" : card[header.indexOf(field)]);
            }
            boolean found = !body.containsValue("");
            byte[] answer = found ? new ObjectMapper().writeValueAsBytes(body)
                    : ("no " + fields + " for card " + iccid).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", found ? "application/json" : "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(found ? 200 : 404, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        }));
        server.start();
        return server;
    }
}
