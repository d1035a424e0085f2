package com.ralsatia.app;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * The stub backend (stubs/backend) for tests: started once per JVM, in this JVM, unless something
 * already answers on the port of the app's web_services setting (the start command's backend).
 */
public final class Backend {

    private Backend() {
    }

    /** Starts the backend if its port does not answer yet. */
    public static void start() throws Exception {
        // Only the port of this URL is used; the check always dials localhost.
        URL url = new URL(base());
        // Anything listening on that port is taken as the backend; nothing checks that it is this
        // stub.
        if (answers(url.getPort())) return;
        // Loaded by the system class loader, not by a Robolectric sandbox: one backend and one
        // state for every sandbox of the JVM.
        Class<?> server = ClassLoader.getSystemClassLoader().loadClass("backend.BackendServer");
        try {
            // Reflection wraps the backend's own exception, so its cause is rethrown instead.
            server.getMethod("start", int.class, boolean.class).invoke(null, url.getPort(), true);
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }

    /** Pays a card or QR order as its payer does: POST on the order's payment page. */
    public static void markPaid(long orderId) throws IOException {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(base() + "/pay/" + orderId).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // Closing the empty output stream sends the POST with no body before the response code is
        // read.
        connection.getOutputStream().close();
        int code = connection.getResponseCode();
        connection.disconnect();
        if (code != 200) throw new IOException("El pago del pedido " + orderId + " fue rechazado: " + code);
    }

    private static String base() {
        // App.webServices, when set, takes priority over the resource value, so tests follow a
        // changed server address.
        return App.webServices != null ? App.webServices
                : RuntimeEnvironment.getApplication().getString(R.string.web_services);
    }

    private static boolean answers(int port) {
        try (Socket socket = new Socket()) {
            // A 500 ms connect timeout keeps the check short when nothing listens.
            socket.connect(new InetSocketAddress("localhost", port), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
