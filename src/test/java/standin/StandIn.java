package standin;

import cn.com.talvevo.assp.css.client.Config;

import java.io.File;

/**
 * The stand-in signing server, started once in the test JVM on free ports, and Config pointed at
 * it with the settings of the project's cssconfig.properties.
 */
public class StandIn {

    private static SignServer server;

    private static File trustStore;

    public static synchronized SignServer server() throws Exception {
        if (server == null) {
            trustStore = File.createTempFile("standin-truststore", ".jks");
            trustStore.deleteOnExit();
            server = SignServer.start(0, 0, trustStore);
        }
        return server;
    }

    public static File trustStore() throws Exception {
        server();
        return trustStore;
    }

    public static String url() throws Exception {
        return "http://127.0.0.1:" + server().getPort() + "/signserver/service/xml";
    }

    /** Loads ./cssconfig.properties as DSign.init does, with ServerURL on the stand-in. */
    public static Config configure() throws Exception {
        Config config = Config.getInstance();
        config.loadConfig("cssconfig.properties", true);
        config.setServerURL(url());
        return config;
    }
}
