/*
 * Runs each DSign operation through a full round trip against the StandIn server: detached,
 * attached and subsequent signatures, plain and signed envelopes, digests, certificate items and
 * the server version, in byte, stream and file forms. setUp reloads the shared Config and writes
 * DATA to src.txt, which the file tests sign and getFile must recreate under the same name.
 * Failure tests check that DSign reports errors through a null, empty or code result and
 * getErrorCode rather than by throwing.
 */
package cn.com.talvevo.assp.dsign;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.talvevo.assp.css.client.Config;
import cn.com.talvevo.assp.css.client.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.SignServer;
import standin.StandIn;

/**
 * DSign against the stand-in server, called as the samples call them.
 */
public class DSignTest {

    /**
     * Mixes ASCII and non-ASCII text so the round trips cover multi-byte characters; getBytes and
     * new String both use the platform charset, so the comparisons match.
     */
    private static final byte[] DATA = "101366 \u7b7e\u540d".getBytes();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Config config;

    private DSign ds;

    private File source;

    @Before
    public void setUp() throws Exception {
        config = StandIn.configure();
        ds = new DSign();
        source = folder.newFile("src.txt");
        DSignTools.writeByteToFile(source.getPath(), DATA);
    }

    /** getFile writes the recovered file under its own name. */
    private void assertFileRecovered() throws Exception {
        File out = folder.newFolder();
        assertEquals("src.txt", ds.getFile(out.getPath()));
        assertArrayEquals(DATA, DSignTools.readFile(new File(out, "src.txt").getPath()));
    }

    /**
     * Path inside the temporary folder where the file forms write their signature or envelope.
     */
    private String out() {
        return new File(folder.getRoot(), "out.txt").getPath();
    }

    @Test
    public void settingsFallBackToTheWorkingFolder() throws Exception {
        // After init with this path, the working folder settings still hold, so ServerURL reads as
        // the file's value rather than the URL configure set.
        assertTrue(DSign.init("c:\\cssconfig.properties"));
        assertEquals("http://127.0.0.1:8000/signserver/service/xml", config.getServerURLStr());
        assertEquals(8000, config.getServerURL().getPort());
        assertEquals("digestalg;plaindata", config.getBaseInfo());
    }

    @Test
    public void digest() throws Exception {
        // The server's digest must equal a local SHA-1 of the same bytes, base64 encoded.
        assertEquals(Base64.encodeBytes(MessageDigest.getInstance("SHA-1").digest("plainTextTest".getBytes())),
                ds.digest("plainTextTest", "SHA-1"));

        // With the port unreachable, digest returns null and records the error code instead of
        // throwing.
        config.setServerURL("http://127.0.0.1:1/");
        assertNull(ds.digest("plainTextTest", "SHA-1"));
        assertEquals(-10702003L, ds.getErrorCode());
    }

    @Test
    public void simpleSignServerHashes() {
        // With the default settings the server hashes the data, and the verify reports SHA-1.
        String signed = ds.simpleSign("", DATA);
        assertEquals(0, ds.simpleVerifySign(signed.getBytes(), DATA));
        assertEquals(new String(DATA), ds.getData());
        assertEquals("SHA-1", ds.getRndigestAlgID());
    }

    @Test
    public void simpleSignClientHashes() {
        // Position 1 moves hashing to the client, so a digest name the client cannot use fails on
        // the client side.
        config.setHashActionPosition(1);
        String signed = ds.simpleSign("", DATA);
        assertEquals(0, ds.simpleVerifySign(signed.getBytes(), DATA));
        assertTrue(ds.getCertInfo("VS", 0, "").indexOf("CN=Stand-in default signer") >= 0);

        // an algorithm the client can't digest with has its own code
        config.setDigestAlg("NO-SUCH-DIGEST");
        assertNull(ds.simpleSign("", DATA));
        assertEquals(-10703003L, ds.getErrorCode());
    }

    @Test
    public void detachedBytes() {
        // Naming signer_1 makes the server sign with that alias, as the subject check below shows.
        String signed = ds.detachSign("signer_1", DATA);
        assertEquals(0, ds.verifyDetachedSign(signed.getBytes(), DATA));
        assertTrue(ds.getCertInfo("VS", 0, "").indexOf("CN=signer_1") >= 0);
    }

    @Test
    public void detachedStreams() {
        String signed = ds.detachSign("", new ByteArrayInputStream(DATA));
        assertEquals(0, ds.verifyDetachedSign(signed.getBytes(), new ByteArrayInputStream(DATA)));
        assertEquals("3", ds.getCertInfo("VS", 3, ""));
    }

    @Test
    public void detachedFiles() throws Exception {
        // File forms write the signature to out and return an empty string on success; the verify
        // then reads the signature from that path.
        assertEquals("", ds.detachSign("", source.getPath(), out()));
        assertEquals(0, ds.verifyDetachedSign(source.getPath(), null, out()));
        assertFileRecovered();
        // the signature as bytes instead of a file
        String signed = ds.detachSign("", source.getPath(), null);
        // With the signature given as bytes, the output path is null, the reverse of the file form
        // above.
        assertEquals(0, ds.verifyDetachedSign(source.getPath(), signed.getBytes(), null));
    }

    @Test
    public void attachedBytes() {
        String signed = ds.attachSign("", DATA);
        // An attached signature carries the data, so the verify needs no plain input and getData
        // returns it.
        assertEquals(0, ds.verifyAttachedSign(signed.getBytes()));
        assertEquals(new String(DATA), ds.getData());
    }

    @Test
    public void attachedFiles() throws Exception {
        assertEquals("", ds.attachSign("", source.getPath(), out()));
        assertEquals(0, ds.verifyAttachedSign(out()));
        assertFileRecovered();
    }

    @Test
    public void subsequent() throws Exception {
        // The subsequent signature is opened by verifySubsequent alone, which hands back the data
        // as an attached verify does.
        String signed = ds.subsequentVerifySign("", DATA);
        assertEquals(0, ds.verifySubsequent(signed.getBytes()));
        assertEquals(new String(DATA), ds.getData());

        assertEquals("", ds.subsequentVerifySign("", source.getPath(), out()));
        assertEquals(0, ds.verifySubsequent(out()));
        assertFileRecovered();
    }

    @Test
    public void envelopBytes() {
        String envelope = ds.encryptEnvelop(new String[] {"signer_1", "normal"}, DATA);
        assertEquals(0, ds.decryptEnvelop(envelope.getBytes()));
        assertEquals(new String(DATA), ds.getData());
        assertTrue(ds.getCertInfo("VS", 0, "").indexOf("CN=signer_1") >= 0);
    }

    @Test
    public void envelopFiles() throws Exception {
        assertEquals("", ds.encryptEnvelop(new String[] {"signer_1"}, source.getPath(), out()));
        assertEquals(0, ds.decryptEnvelop(out()));
        assertFileRecovered();
    }

    @Test
    public void signedEnvelopBytes() {
        ArrayList list = new ArrayList();
        list.add(DATA);
        // The list holds one data item; the reported certificate is the server's default signer,
        // not the recipient alias.
        String envelope = ds.encryptSignedEnvelop("", new String[] {"signer_1"}, list);
        assertEquals(0, ds.decryptSignedEnvelop(envelope.getBytes()));
        assertEquals(new String(DATA), ds.getData());
        assertTrue(ds.getCertInfo("VS", 0, "").indexOf("CN=Stand-in default signer") >= 0);
    }

    @Test
    public void signedEnvelopFiles() throws Exception {
        // This file form is checked only for a non-null result, where the other file forms must
        // return an empty string.
        assertNotNull(ds.encryptSignedEnvelop("", new String[] {"normal"}, source.getPath(), out()));
        assertEquals(0, ds.decryptSignedEnvelop(out()));
        assertFileRecovered();
    }

    @Test
    public void certificateItems() {
        config.setCertBaseInfo("version;subjectdn;issuerdn;sn;notbefore;notafter");
        config.setCertExtendInfo("2.5.29.15");
        String signed = ds.detachSign("CN=Li Lei,O=Example,E=lilei@example.com", DATA);
        assertEquals(0, ds.verifyDetachedSign(signed.getBytes(), DATA));
        // The indices do not follow the configured list: 0 is the subject, 1 the issuer, 2 the
        // serial in hex, 3 the version, 4 the e-mail and 5 and 6 the validity bounds.
        assertEquals("CN=Li Lei,O=Example,E=lilei@example.com", ds.getCertInfo("VS", 0, ""));
        assertEquals("C=CN,O=Stand-in,CN=Stand-in CA", ds.getCertInfo("VS", 1, ""));
        assertTrue(ds.getCertInfo("VS", 2, "").matches("[0-9A-F]+"));
        assertEquals("3", ds.getCertInfo("VS", 3, ""));
        assertEquals("lilei@example.com", ds.getCertInfo("VS", 4, ""));
        assertTrue(ds.getCertInfo("VS", 5, "").compareTo(ds.getCertInfo("VS", 6, "")) < 0);
        // key usage digitalSignature, nonRepudiation, keyEncipherment, dataEncipherment
        assertArrayEquals(new byte[] {3, 2, 4, (byte) 0xf0}, Base64.decode(ds.getCertInfo("VS", 0, "2.5.29.15")));
    }

    @Test
    public void serverVersion() throws Exception {
        assertEquals(SignServer.VERSION, ds.getServerVersion());
    }

    @Test
    public void changedDataFailsWithTheServersCode() {
        String signed = ds.detachSign("", DATA);
        // The clone keeps DATA intact for the other tests; changing the first byte is enough to
        // break the signature.
        byte[] changed = (byte[]) DATA.clone();
        changed[0]++;
        // On failure, verifyDetachedSign returns the error code itself, and getErrorMessage gives
        // the text for it.
        assertEquals(10702005L, ds.verifyDetachedSign(signed.getBytes(), changed));
        assertEquals("\u7b7e\u540d\u9a8c\u8bc1\u5931\u8d25\uff01", ds.getErrorMessage());
    }

    @Test
    public void envelopWithoutAliasIsRefused() {
        // With no aliases passed and no default alias in Config, the client refuses and returns an
        // empty string.
        config.setCertAlias("");
        assertEquals("", ds.encryptEnvelop(new String[0], DATA));
        assertEquals(-10703102L, ds.getErrorCode());
    }

    @Test
    public void damagedEnvelopFailsWithTheServersCode() {
        String envelope = ds.encryptEnvelop(new String[] {"signer_1"}, DATA);
        // Cutting the envelope text in half damages it, and the same code is both returned and
        // kept for getErrorCode.
        String damaged = envelope.substring(0, envelope.length() / 2);
        assertEquals(10703006L, ds.decryptEnvelop(damaged.getBytes()));
        assertEquals(10703006L, ds.getErrorCode());
    }
}
