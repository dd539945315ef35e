/*
 * Runs the time-stamp client against the StandIn server: stamps a SHA1 digest, verifies the token,
 * fetches it again by its server id, and checks that an unknown id raises TSAException with the
 * server's code. setUp builds the client through the factory from a single server URL property and
 * opens a session, which stampVerifyAndFind closes at the end.
 */
package cn.com.talvevo.tsa.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.tsp.TimeStampToken;
import org.junit.Before;
import org.junit.Test;

import standin.SignServer;
import standin.StandIn;

/**
 * The time-stamp client against the stand-in server, as tsa/TsaTest calls it.
 */
public class TSAClientTest {

    private TSAClient client;

    @Before
    public void setUp() throws Exception {
        Properties prop = new Properties();
        prop.setProperty(TSAClient.PROPERTY_SERVER_URL, StandIn.url());
        client = TSAClientFactory.newInstance(prop).getTSAClient();
        client.openSession();
    }

    @Test
    public void stampVerifyAndFind() throws Exception {
        // Rounded down to the second, so a signed time with no milliseconds taken in the same
        // second still counts as not earlier than the call.
        long before = System.currentTimeMillis() / 1000 * 1000;
        TSASignedResult signed = client.sign("SHA1", "abcdefghijklmn".getBytes("iso8859-1"));
        TSAVerifyResult verified = client.verifyTimeStamp(signed.getSignedData());
        long signedTime = verified.getSignedTime().getTime();
        assertTrue(signedTime >= before && signedTime <= System.currentTimeMillis());
        // The request names SHA1, but the verify result reports the name SHA-1.
        assertEquals("SHA-1", verified.getDigestAlg());
        assertEquals("C=CN,O=Stand-in,CN=Stand-in TSA", verified.getSignerSubject());
        assertEquals("C=CN,O=Stand-in,CN=Stand-in CA", verified.getIssuer());
        // The serial number is read from the token separately with Bouncy Castle and compared with
        // what the client reports.
        TimeStampToken token = new TimeStampToken(new CMSSignedData(signed.getSignedData()));
        assertEquals(token.getSID().getSerialNumber(), verified.getSignerCertSerialNumber());

        // Fetching by the returned sid must give back the exact bytes of the original stamp.
        assertArrayEquals(signed.getSignedData(), client.findTimeStampByID(signed.getSid()));
        assertEquals(SignServer.VERSION, client.getServerVersion());
        client.closeSession();
    }

    @Test
    public void unknownSidRaisesTheServersCode() throws Exception {
        try {
            client.findTimeStampByID("no such sid");
            throw new AssertionError("found a time stamp for an unknown sid");
        } catch (TSAException e) {
            assertEquals("10708003", e.getCode());
        }
    }
}
