/*
 * Serves one HTTPS context on a loopback port the OS picks, and url() reads that port back. answer
 * checks Reset before anything else, so a Reset request gets 403 even without the required
 * headers; every reply has an empty body, since sendResponseHeaders gets length -1.
 */
package stubs;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the carrier's City ID licence server, over HTTPS on 127.0.0.1 with its own
 * certificate (target/stubs/licence-server.p12, made by the build). It always refuses and keeps
 * no state: a status request that carries the protocol's headers and the device-info body gets
 * 200 with HS-State 6 ("not subscribed"), echoing the request's SKU and License-ID, with no
 * offers and no redirect; a request it cannot read gets 400; a Reset request gets 403.
 */
public final class LicenseServer {

    private static final String[] REQUIRED = {"Operation", "SKU", "IMSI", "IMEI", "License-ID",
            "Item-ID", "Protocol-Version", "DB-Version", "Action-Source"};

    private final HttpsServer server;

    public LicenseServer(String keyStore, String password) throws Exception {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls(keyStore, password)));
        server.createContext("/CityIdLicenseServer/CityIDServlet", this::answer);
        server.start();
    }

    /** TLS with the server's own key and certificate */
    public static SSLContext tls(String keyStore, String password) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        return tls;
    }

    /** The servlet's URL, for the app's LICENSE_URL setting */
    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/CityIdLicenseServer/CityIDServlet";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Headers request = exchange.getRequestHeaders();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        if (request.getFirst("Reset") != null) {
            status = 403;
        } else {
            for (String name : REQUIRED) {
                if (request.getFirst(name) == null) {
                    status = 400;
                }
            }
            if (!body.startsWith("android.os.Build.*::")) {
                status = 400;
            }
        }
        System.out.println("LicenseServer: Operation " + request.getFirst("Operation") + ", SKU "
                + request.getFirst("SKU") + ", License-ID " + request.getFirst("License-ID") + " -> " + status);
        if (status == 200) {
            Headers response = exchange.getResponseHeaders();
            response.add("SKU", request.getFirst("SKU"));
            response.add("License-ID", request.getFirst("License-ID"));
            response.add("HS-State", "6");
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }
}
