package standin;

import cn.com.talvevo.assp.css.client.Config;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The stand-in signing server, started once in the test JVM on free ports, and Config pointed at
 * it with the settings of the project's cssconfig.properties.
 */
public class StandIn {

    private static SignServer server;

    private static File trustStore;

    /**
     * Synchronized so that concurrent first calls start only one server. Port 0 lets the system
     * pick free http and https ports, and the trust store file is removed when the JVM exits.
     */
    public static synchronized SignServer server() throws Exception {
        if (server == null) {
            trustStore = File.createTempFile("standin-truststore", ".jks");
            trustStore.deleteOnExit();
            server = SignServer.start(0, 0, trustStore);
        }
        return server;
    }

    public static File trustStore() throws Exception {
        // Starts the server first, so the trust store file exists and is filled.
        server();
        return trustStore;
    }

    public static String url() throws Exception {
        return "http://127.0.0.1:" + server().getPort() + "/signserver/service/xml";
    }

    /** Loads ./cssconfig.properties as DSign.init does, with ServerURL on the stand-in. */
    public static Config configure() throws Exception {
        Config config = Config.getInstance();
        // Reloading on every call resets setters from earlier tests, and then ServerURL replaces
        // the file's value.
        config.loadConfig("cssconfig.properties", true);
        config.setServerURL(url());
        return config;
    }

    /** A server on 127.0.0.1 that answers every request with body; the caller stops it. */
    public static HttpServer answering(final byte[] body) throws Exception {
        // Port 0 picks a free port; callers read it back through getAddress.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // A positive length sends a fixed-length body, while an empty body (length 0) goes
                // out chunked.
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        other.start();
        return other;
    }
}
