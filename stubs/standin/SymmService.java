/*
 * STAND-IN, not part of the client library: the symmetric encryption services of the stand-in
 * signing server (SignServer). It holds an AES key for each key number, made on first use, and
 * encrypts with AES/GCM; the IV leads the encrypted data.
 */
package standin;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.jdom.Element;

class SymmService {

    static final String ENCRYPT_FAILED = "10709001";
    static final String DECRYPT_FAILED = "10709002";

    private static final int IV_LENGTH = 12;

    private final Map<String, SecretKey> keys = new HashMap<String, SecretKey>();
    private final SecureRandom random = new SecureRandom();

    private synchronized SecretKey key(String keyNo, String code) throws Exception {
        if (keyNo.length() == 0) {
            throw new SignServer.Failure(code);
        }
        SecretKey key = keys.get(keyNo);
        if (key == null) {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(128);
            key = generator.generateKey();
            keys.put(keyNo, key);
        }
        return key;
    }

    /** symmEncrypt */
    String encrypt(Element request) throws Exception {
        SecretKey key = key(SignServer.text(request, "SymmKeyNo"), ENCRYPT_FAILED);
        byte[] data = SignServer.base64(request, "PlainData", ENCRYPT_FAILED);
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(data);
        byte[] out = new byte[IV_LENGTH + sealed.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
        return SignServer.element("EncryptData", SignServer.base64(out));
    }

    /** symmDecrypt: fails on another key number or damaged data. */
    String decrypt(Element request) throws Exception {
        SecretKey key = key(SignServer.text(request, "SymmKeyNo"), DECRYPT_FAILED);
        byte[] data = SignServer.base64(request, "EncryptData", DECRYPT_FAILED);
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, 0, IV_LENGTH));
            return SignServer.element("PlainData", SignServer.base64(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH)));
        } catch (Exception e) {
            throw new SignServer.Failure(DECRYPT_FAILED);
        }
    }
}
