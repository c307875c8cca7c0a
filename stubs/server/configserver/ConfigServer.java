/*
 * Stand-in for the remote config server at ConfigManager.CONFIG_URL, which can't be had here:
 * serves one config file over HTTP on this machine, at /config.json. Not part of the app.
 *
 *   java stubs/server/configserver/ConfigServer.java [port] [file]   (defaults: 8089, stubs/server/configserver/config.json)
 */
package configserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ConfigServer {
    private final HttpServer server;

    public ConfigServer(int port, Path configFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/config.json", exchange -> {
            byte[] body;
            try {
                body = Files.readAllBytes(configFile);
            } catch (IOException e) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path file = Paths.get(args.length > 1 ? args[1] : "stubs/server/configserver/config.json");
        ConfigServer server = new ConfigServer(port, file);
        System.out.println("serving " + file + " at http://127.0.0.1:" + server.getPort() + "/config.json");
    }
}
