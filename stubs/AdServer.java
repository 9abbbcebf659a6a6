/*
 * A plain stand-in for the GartaTo ad service, which can't be had here; it is not a rebuild of that service.
 * It answers getad?appid=ID with the ad in stubs/inventory/ID.ad (in the line format that GartaToAd reads, with
 * ${server} standing for this stand-in's own address), and any app id with no ad with the line NO AD. It serves
 * the placeholder images beside the ads, and records each click?appid=ID: it prints it and keeps it in clicks.
 * Start it from the project root with: java stubs/AdServer.java [port]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves the ads of stubs/inventory on loopback.
 */
public class AdServer {

    /** The folder that holds the ads (APPID.ad) and their images. */
    private static final File INVENTORY = new File("stubs/inventory");
    /** The answer for an app id with no ad: a line that is no ad code. */
    private static final String NO_AD = "NO AD\n";

    /** The ad ids of the clicks reported so far, in the order they came. */
    public final List<String> clicks = new CopyOnWriteArrayList<String>();
    /** The HTTP server. */
    private final HttpServer server;

    /**
     * Start serving on loopback.
     * @param port The port, or 0 for any free one.
     * @throws IOException If the port can't be bound.
     */
    public AdServer(final int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Method to get the address that gartato.server should name.
     * @return The address, ending in a slash.
     */
    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Answer one request.
     * @param exchange The request and its response.
     * @throws IOException If the answer can't be sent.
     */
    private void handle(final HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath();
        final String query = exchange.getRequestURI().getQuery();
        final String appId = query != null && query.startsWith("appid=") ? query.substring(6) : "";
        final List<String> files = Arrays.asList(INVENTORY.list());
        byte[] body = null;
        if (path.equals("/getad")) {
            String ad = NO_AD;
            if (files.contains(appId + ".ad")) {
                final String self = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
                ad = Files.readString(new File(INVENTORY, appId + ".ad").toPath()).replace("${server}", self);
            }
            body = ad.getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/click")) {
            System.out.println("click " + appId);
            clicks.add(appId);
            body = "OK\n".getBytes(StandardCharsets.UTF_8);
        } else if (path.endsWith(".png") && files.contains(path.substring(1))) {
            body = Files.readAllBytes(new File(INVENTORY, path.substring(1)).toPath());
        }
        exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    /**
     * Serve until stopped.
     * @param args The port (default 8080).
     * @throws IOException If the port can't be bound.
     */
    public static void main(final String[] args) throws IOException {
        final AdServer adServer = new AdServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Ad server stand-in at " + adServer.getAddress() + " (set gartato.server to it)");
    }
}
