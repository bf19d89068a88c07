// Stand-in for the app's two servers, on 127.0.0.1 and a free port, for the tests and the start
// command. It sets the system properties that ServerClient reads its addresses from.
// - /data/: the data server. It checks the Basic credentials of the key (401 otherwise) and answers
//   the Base64 of the Blowfish encryption of the JSON array of sightings it was handed.
// - /elevation/: the elevation service. It answers ?location=lat,lng&units=m with an HTML page
//   naming an elevation worked out from the coordinates alone (there is no terrain data).
package de.evrania.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StandInServer {

    /** The key the server checks and encrypts with: "<blowfish key>,<user:password>". */
    public volatile String key;
    /** The JSON array of sightings {id, lat, lng, iv, lvl, cp, time} that /data/ answers. */
    public volatile String sightings = "[]";
    /** When set, the page that /elevation/ answers instead of the worked-out one, such as an error page. */
    public volatile String elevationPage;

    private final HttpServer server;

    public StandInServer(String key) throws IOException {
        this.key = key;
        // Port 0 makes the system pick a free port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/data/", this::data);
        server.createContext("/elevation/", this::elevation);
        server.start();
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        // These are set after start so the actual port is known, and they must be set before the
        // app reads them.
        System.setProperty("pokex.data.url", address + "/data/");
        System.setProperty("pokex.elevation.url", address + "/elevation/");
    }

    public void stop() {
        server.stop(0);
    }

    private void data(HttpExchange exchange) throws IOException {
        // The key must be "<blowfish key>,<user:password>"; without a comma, parts[1] throws
        // before any answer is sent.
        String[] parts = key.split(",");
        String credentials = Base64.getEncoder().encodeToString(parts[1].getBytes(StandardCharsets.UTF_8));
        // The header must match exactly; for "x,pokex:other" that is "Basic " plus the Base64 of
        // "pokex:other".
        if (!("Basic " + credentials).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            send(exchange, 401, "unauthorized");
            return;
        }
        try {
            // "Blowfish" alone leaves mode and padding to the provider's defaults, and the app
            // must decrypt with the same ones.
            Cipher cipher = Cipher.getInstance("Blowfish");
            // Blowfish accepts keys of 4 to 56 bytes; other lengths make init throw, which gives
            // the 500 below.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(parts[0].getBytes(StandardCharsets.UTF_8), "Blowfish"));
            send(exchange, 200, Base64.getEncoder().encodeToString(cipher.doFinal(sightings.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            send(exchange, 500, e.toString());
        }
    }

    private void elevation(HttpExchange exchange) throws IOException {
        if (elevationPage != null) {
            send(exchange, 200, elevationPage);
            return;
        }
        // the query is location=lat,lng&units=m
        String location = exchange.getRequestURI().getQuery().split("&")[0].substring("location=".length());
        String[] coordinates = location.split(",");
        double latitude = Double.parseDouble(coordinates[0]);
        double longitude = Double.parseDouble(coordinates[1]);
        // Absolute values keep southern and western points positive: -3.0,4.0 gives 21 + 12 = 33
        // meters.
        long meters = Math.round(Math.abs(latitude) * 7 + Math.abs(longitude) * 3);
        send(exchange, 200, "<html><body><p>Elevation for " + location + " is <b>" + meters + "</b> meters.</p></body></html>");
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The length is in bytes, not characters, and must be sent before the body.
        exchange.sendResponseHeaders(status, bytes.length);
        // Closing the stream ends the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
