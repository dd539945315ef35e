/*
 * Checks that a settings file naming an https ServerURL and a trust store in CommCertPath lets
 * DSign sign and verify over TLS against the StandIn server. loadConfig replaces the settings in
 * the shared Config, so tearDown reloads the default settings for later tests.
 */
package cn.com.talvevo.assp.css.client;

import static org.junit.Assert.assertEquals;

import cn.com.talvevo.assp.css.client.communication.RequestClient;
import cn.com.talvevo.assp.dsign.DSign;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandIn;

/**
 * An https ServerURL with the trust store named by CommCertPath in the settings file.
 */
public class HttpsTransportTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() throws Exception {
        // Config is shared across tests; without this reload, later tests would still send to the
        // https URL with this trust store.
        StandIn.configure();
    }

    @Test
    public void detachedSignOverHttpsWithTheSettingsFileTrustStore() throws Exception {
        Properties settings = new Properties();
        // The https port is separate from the plain one that StandIn.url uses; SignServer.start is
        // given 0 for both, so each is a free port.
        settings.setProperty("ServerURL", "https://127.0.0.1:" + StandIn.server().getHttpsPort() + "/signserver/service/xml");
        settings.setProperty("DigestAlg", "SHA-1");
        // The trust store file is created by StandIn when the server first starts and is deleted
        // when the JVM exits.
        settings.setProperty("CommCertPath", StandIn.trustStore().getPath());
        File file = folder.newFile("cssconfig.properties");
        FileOutputStream out = new FileOutputStream(file);
        settings.store(out, null);
        out.close();
        Config.getInstance().loadConfig(file.getPath(), true);

        DSign ds = new DSign();
        byte[] data = "over https".getBytes();
        String signed = ds.detachSign("", data);
        // Error code 0 after the sign means no failure was recorded.
        assertEquals(0, ds.getErrorCode());
        assertEquals(0, ds.verifyDetachedSign(signed.getBytes(), data));

        // an https URL without a port goes to 443, where nothing listens here
        try {
            RequestClient.sendMessage(new URL("https://127.0.0.1/signserver/service/xml"), "<a/>", "");
            throw new AssertionError("sent to no server");
        } catch (CSSException e) {
            assertEquals("-10702011", e.getCode());
        }
    }
}
