/*
 * Encrypts and decrypts with a key the server holds under a number, covering a round trip, a blank
 * key number refused on the client, and a wrong number on decrypt failing with the server's code.
 * Both objects are built from the settings file before StandIn.configure repoints ServerURL.
 */
package cn.com.talvevo.assp.encrypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.com.talvevo.assp.css.client.Config;

import org.junit.Before;
import org.junit.Test;

import standin.StandIn;

/**
 * Symmetric encryption with keys the stand-in server holds by key number.
 */
public class SymmEncryptTest {

    private static final byte[] DATA = "symmetric \u52a0\u5bc6".getBytes();

    private SymmEncrypt encrypt;

    private SymmDecrypt decrypt;

    @Before
    public void setUp() throws Exception {
        encrypt = new SymmEncrypt("cssconfig.properties");
        decrypt = new SymmDecrypt("cssconfig.properties");
        // Called after the constructors so that its ServerURL is the one in place when the tests
        // run.
        StandIn.configure();
    }

    @Test
    public void encryptThenDecrypt() {
        byte[] encrypted = encrypt.symmEncrypt("1", DATA);
        // A null error code means the call succeeded.
        assertEquals(null, encrypt.getErrorCode());
        assertArrayEquals(DATA, decrypt.symmDecrypt("1", encrypted));
    }

    @Test
    public void emptyKeyNumberIsRefusedBeforeTheServer() {
        // Nothing listens at this URL, so getting the expected code shows that the blank number is
        // rejected without reaching a server.
        Config.getInstance().setServerURL("http://127.0.0.1:1/unreachable");
        assertNull(encrypt.symmEncrypt(" ", DATA));
        assertEquals("-10703200", encrypt.getErrorCode());
    }

    @Test
    public void anotherKeyNumberFailsWithTheServersCode() {
        byte[] encrypted = encrypt.symmEncrypt("1", DATA);
        assertNull(decrypt.symmDecrypt("2", encrypted));
        assertEquals("10709002", decrypt.getErrorCode());
        assertEquals("\u5bf9\u79f0\u89e3\u5bc6\u5931\u8d25\uff0c\u5bc6\u94a5\u53f7\u4e0d\u5339\u914d\u6216\u52a0\u5bc6\u6570\u636e\u5df2\u635f\u574f\uff01",
                decrypt.getErrorMessage());
    }
}
