/*
 * Stand-in for the app's own HTTPS server (the backend behind App.webServices): not the real
 * service. It serves every path that service/Service.java and service/Web.java call, doing the
 * work in memory from stubs/backend/data.json, on https://localhost:<port> with the keystore that
 * the build makes with keytool (target/backend.p12).
 *
 * Settings (system properties): backend.port (or the first argument, default 8443),
 * backend.data (default stubs/backend/data.json), backend.keystore (default target/backend.p12),
 * backend.keystore.password (default ralsatia).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {

    private static BackendServer running;

    private final HttpsServer server;
    private final Store store;

    /**
     * Starts the backend once per JVM; later calls do nothing. With daemon set, its threads do not
     * keep the JVM alive (tests); the plain process (main) keeps running until it is killed.
     */
    public static synchronized void start(int port, boolean daemon) throws Exception {
        if (running != null) return;
        if (!daemon) {
            running = new BackendServer(port);
            return;
        }
        // The HTTP dispatcher thread takes its daemon flag from the thread that starts it.
        Exception[] failure = new Exception[1];
        Thread starter = new Thread(() -> {
            try {
                running = new BackendServer(port);
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        starter.setDaemon(true);
        starter.setContextClassLoader(BackendServer.class.getClassLoader());
        starter.start();
        starter.join();
        if (failure[0] != null) throw failure[0];
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 8443);
        start(port, false);
        System.out.println("[backend] escuchando en https://localhost:" + port);
    }

    private BackendServer(int port) throws Exception {
        System.setProperty("java.awt.headless", "true");
        String data = new String(Files.readAllBytes(Paths.get(System.getProperty("backend.data", "stubs/backend/data.json"))),
                StandardCharsets.UTF_8);
        store = new Store(data, "https://localhost:" + port);

        char[] password = System.getProperty("backend.keystore.password", "ralsatia").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/backend.p12"))) {
            keyStore.load(in, password);
        }
        // The first TLS provider: the JDK's, or Conscrypt where Robolectric put it first (the
        // JDK's own TLS engine then fails to initialise).
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4, task -> {
            Thread thread = new Thread(task, "backend");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Store.Reply reply;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            reply = store.handle(exchange.getRequestMethod(), exchange.getRequestURI().getRawPath(),
                    exchange.getRequestHeaders().getFirst("Authorization"),
                    exchange.getRequestHeaders().getFirst("Content-Type"), body);
        } catch (Store.Fail fail) {
            reply = Store.Reply.text(fail.status, fail.getMessage());
        } catch (com.google.gson.JsonParseException | IllegalStateException | NumberFormatException e) {
            reply = Store.Reply.text(400, "Solicitud no válida: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            reply = Store.Reply.text(500, "Error en el servidor: " + e.getMessage());
        }
        if (reply.location != null) exchange.getResponseHeaders().set("Location", reply.location);
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }
}
