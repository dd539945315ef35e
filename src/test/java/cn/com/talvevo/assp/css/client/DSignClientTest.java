/*
 * Exercises DSignClient calls directly against the server StandIn starts: a verify that returns
 * the signer certificate and chosen items, a signed envelope built on the server and opened by the
 * client, a file signature checked from a client-side hash, and the serialized-object transport.
 * setUp reloads the settings and repoints ServerURL before each test because Config is one shared
 * instance that tests change. Failure cases check the exact error code carried by CSSException or
 * left on DSign.
 */
package cn.com.talvevo.assp.css.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.talvevo.assp.css.client.util.Base64;
import cn.com.talvevo.assp.css.client.util.SecurityUtil;
import cn.com.talvevo.assp.css.util.parser.EnvelopSimpResponseParser;
import cn.com.talvevo.assp.dsign.DSign;
import cn.com.talvevo.assp.dsign.DSignTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandIn;

import com.sun.net.httpserver.HttpServer;

/**
 * The DSignClient calls that DSign does not wrap, against the stand-in server.
 */
public class DSignClientTest {

    /**
     * ASCII only, so the bytes are the same under any platform charset.
     */
    private static final byte[] DATA = "dksfksdfkjkjafkjdsff".getBytes();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Config config;

    private DSignClient client;

    @Before
    public void setUp() throws Exception {
        // Config.getInstance is shared, so each test starts again from the file settings even if
        // an earlier test changed ServerURL or the message format.
        config = StandIn.configure();
        client = new DSignClient();
    }

    @Test
    public void signerCertificateFromVerify() throws Exception {
        byte[] signed = client.doSign(DATA, false, false, false, "SHA-256", "signer_1");
        // The two semicolon lists name the items the result should carry; the asserts below read
        // each of them back.
        ResultSet rs = client.verifySign(DATA, signed, "dscert;digestalg", "subjectdn;serialnumber", "");
        assertTrue(rs.isSucceed());
        assertEquals("SHA-256", rs.getDigestAlgID());
        // The certificate comes back as base64 and is parsed here so its serial number can be
        // matched against the serialnumber item.
        X509Certificate cert = SecurityUtil.getX509Cert(rs.getBase64DsCert());
        assertEquals(rs.getCertItemValue("serialnumber"), cert.getSerialNumber().toString());
        assertTrue(cert.getSubjectX500Principal().getName().indexOf("CN=signer_1") >= 0);
        // 2 is the verify sid, the same number that ProtocolTest maps to verifyDSign.
        assertEquals(2, rs.getSvcId());

        // what is set is what the getters return
        rs.setSignedData(Base64.encodeBytes(DATA));
        // The setters take base64 text and the getters decode it, so any bytes set this way come
        // back unchanged.
        assertArrayEquals(DATA, rs.getSignedData());
        rs.setPlainData(Base64.encodeBytes(signed));
        assertArrayEquals(signed, rs.getPlainData());
    }

    @Test
    public void serverMadeSignedEnvelop() throws Exception {
        // The server builds the signed envelope; the raw response XML is parsed here to pull out
        // the envelope text.
        String response = client.makeSignedEnvelop("", new String[] {"signer_1"}, DATA, "", "SHA-1");
        String envelope = new EnvelopSimpResponseParser().parserXML(response).getSignedEnvelopData();
        // System.out is captured to check that nothing is printed, and the finally restores the
        // console even if the call throws.
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        ResultSet rs;
        try {
            rs = client.unSignedEnvelop(envelope.getBytes());
        } finally {
            System.setOut(console);
        }
        assertTrue(rs.isSucceed());
        assertArrayEquals(DATA, rs.getPlainData());
        // The subject is the server's default signer, not the signer_1 alias passed above.
        assertTrue(rs.getCertItemValue("subjectdn").indexOf("CN=Stand-in default signer") >= 0);
        // with PrintLog=false the opened content is not printed
        assertEquals("", printed.toString());

        // the digest algorithm reaches the server
        response = client.makeSignedEnvelop("", new String[] {"signer_1"}, DATA, "", "NO-SUCH-DIGEST");
        // The server rejects the unknown digest name with an error code in the response rather
        // than an exception.
        assertEquals("10706001", new EnvelopSimpResponseParser().parserXML(response).getErrCode());

        // a server that can't be reached is an error, not a missing result
        config.setServerURL("http://127.0.0.1:1/");
        // Nothing listens on port 1, so the send fails; the AssertionError marks the case where no
        // CSSException came.
        try {
            client.unSignedEnvelop(envelope.getBytes());
            throw new AssertionError("opened with no server");
        } catch (CSSException e) {
            assertEquals("-10702003", e.getCode());
        }
    }

    @Test
    public void verifySignedFileByClientHash() throws Exception {
        // The client verify below gets the content and the bare file name rather than the path,
        // plus the signature decoded from base64.
        File source = folder.newFile("srcData.txt_50");
        DSignTools.writeByteToFile(source.getPath(), DATA);
        String signed = new DSign().detachSign("", source.getPath(), null);
        assertTrue(client.verifySign(DATA, "srcData.txt_50", Base64.decode(signed)));
        try {
            // Different content under the same name fails through a CSSException, not through a
            // false return.
            client.verifySign("other".getBytes(), "srcData.txt_50", Base64.decode(signed));
            throw new AssertionError("a changed file verified");
        } catch (CSSException e) {
            assertEquals("10702005", e.getCode());
        }
    }

    @Test
    public void objectTransport() throws Exception {
        // Format 1 selects the object transport this test covers; it stays set in the shared
        // Config until the next setUp reloads it.
        config.setSendMsgFormat(1);
        DSign ds = new DSign();
        String signed = ds.detachSign("", DATA);
        assertEquals(0, ds.verifyDetachedSign(signed.getBytes(), DATA));
        assertEquals(new String(DATA), ds.getData());

        // an answer that is no ResponseSet is not deserialized
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        ObjectOutputStream objects = new ObjectOutputStream(answer);
        objects.writeObject(new Date());
        objects.close();
        HttpServer other = StandIn.answering(answer.toByteArray());
        try {
            config.setServerURL("http://127.0.0.1:" + other.getAddress().getPort() + "/");
            // DSign reports the refusal through a null result and its error code instead of
            // throwing.
            assertNull(ds.detachSign("", DATA));
            assertEquals(-10702008L, ds.getErrorCode());
        } finally {
            // Stopping with no delay frees the port, and the finally runs even when an assert
            // fails.
            other.stop(0);
        }
    }
}
