package test;

import org.junit.Test;

import standin.StandIn;
import test.commonmodel.sign.attach.AttachSignTest;
import test.commonmodel.sign.detach.DetachSignTest;

import com.sun.net.httpserver.HttpServer;

/**
 * The samples that name a fixed server address, reached through the proxy settings as the README
 * runs them, when the server's answer can't be read: each prints the error and ends.
 */
public class SamplesTest {

    @Test
    public void samplesEndWithTheErrorWhenSigningFails() throws Exception {
        HttpServer broken = StandIn.answering("no response".getBytes());
        // The samples' requests to their fixed address go through this proxy, so they reach the
        // local server and get an answer they can't read.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(broken.getAddress().getPort()));
        try {
            AttachSignTest.main(new String[0]);
            DetachSignTest.main(new String[0]);
        } finally {
            // Cleared so later tests in this JVM connect directly, not through the stopped server.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            broken.stop(0);
        }
    }
}
