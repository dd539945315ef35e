/*
 * Hashes byte arrays or streams with a named MessageDigest algorithm, and parses a Base64
 * certificate string into an X509Certificate. Both digest methods return null for empty input or a
 * blank algorithm name, while an unknown name throws NoSuchAlgorithmException. The stream variant
 * reads in 1024-byte chunks and closes the stream itself, even on failure. getX509Cert turns any
 * exception into a null result.
 */
package cn.com.talvevo.assp.css.client.util;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SecurityUtil {
    /**
     *
     * @param _srcData byte[]
     * @param _hashAlgId String
     * @return byte[]
     * @throws NoSuchAlgorithmException
     */
    public static byte[] doDigest(byte[] _srcData, String _hashAlgId) throws
            NoSuchAlgorithmException {
        if (_srcData == null || _srcData.length == 0) {
            return null;
        }
        if (_hashAlgId == null || _hashAlgId.trim().length() == 0) {
            return null;
        }

        MessageDigest mdigest = null;
        // A name the runtime does not support throws here; SHA-1 and MD5, for example, are always
        // available.
        mdigest = MessageDigest.getInstance(_hashAlgId);

        return mdigest.digest(_srcData);

    }

    /**
     *
     * @param _srcData InputStream
     * @param _hashAlgId String
     * @return byte[]
     * @throws NoSuchAlgorithmException
     * @throws IOException
     */
    public static byte[] doDigest(InputStream _srcData, String _hashAlgId) throws
            NoSuchAlgorithmException, IOException {
        if (_hashAlgId == null || _hashAlgId.trim().length() == 0) {
            return null;
        }

        byte[] buffer = null;
        byte[] tmpbuffer = null;
        byte[] rtnbuffer = null;
        MessageDigest mdigest = null;
        int reallen = 0;
        int readedlen = 0;

        try {
            // available() only estimates how many bytes can be read without blocking, so a stream
            // reporting 0 returns null here; finally still closes it.
            if (_srcData == null || _srcData.available() <= 0) {
                return null;
            }

            mdigest = MessageDigest.getInstance(_hashAlgId);

            buffer = new byte[1024];
            // readedlen stays 0, so each read fills the buffer from its start with up to 1024
            // bytes until the stream ends.
            while ( (reallen = _srcData.read(buffer, readedlen, buffer.length))
                   != -1) {
                // A short read of, say, 300 bytes is copied into a 300-byte array so that only
                // those bytes are hashed; a full read hashes the whole buffer.
                if (reallen < buffer.length) {
                    if (tmpbuffer != null) {
                        tmpbuffer = null;
                    }
                    tmpbuffer = new byte[reallen];
                    System.arraycopy(buffer, 0, tmpbuffer, 0, reallen);
                    mdigest.update(tmpbuffer);
                }
                else {
                    mdigest.update(buffer);
                }
            }
        }

        catch (IOException ioe) {
            throw ioe;
        } finally {
            // The caller's stream is closed here whether hashing succeeded or not, and errors from
            // close are ignored.
            if (_srcData != null) {
                try {
                    _srcData.close();
                } catch (IOException ioe) {
                }
                _srcData = null;
            }
        }
        // The digest is completed after the stream is closed, and calling digest() resets the
        // MessageDigest.
        rtnbuffer = mdigest.digest();

        if (tmpbuffer != null) {
            tmpbuffer = null;
        }
        if (buffer != null) {
            buffer = null;
        }

        return rtnbuffer;
    }

    /**
     *
     * @param args String[]
     * @throws FileNotFoundException
     * @throws IOException
     * @throws NoSuchAlgorithmException
     */
    public static void main(String[] args) throws FileNotFoundException,
            IOException, NoSuchAlgorithmException {
        byte[] buffer = null;
        InputStream in = new FileInputStream("c:\\j2sdk-1_4_2_08-windows-i586-p.exe");
        // The two timestamps bracket the hashing, so their difference is the time taken in
        // milliseconds.
        System.out.println(System.currentTimeMillis());
        buffer = SecurityUtil.doDigest(in, "SHA-1");
        System.out.println(System.currentTimeMillis());
        // A SHA-1 digest is 20 bytes, so this prints 20.
        System.out.println(buffer.length);
    }

    /**
     *把基本编码的证书字符串编程X509证书
     * @param base64CertStr 证书字符串
     * @return X509证书
     */
    public static X509Certificate getX509Cert(String base64CertStr) {
        CertificateFactory certfactory = null;
        byte[] tbyte = null;
        InputStream in = null;

        if (base64CertStr == null || base64CertStr.length() == 0) {
            return null;
        }

        try {
            // The Base64 text is decoded and the DER bytes are handed to the certificate factory.
            tbyte = Base64.decode(base64CertStr);
            in = new ByteArrayInputStream(tbyte);
            certfactory = CertificateFactory.getInstance("X.509");

            return (X509Certificate) certfactory.generateCertificate(in);

        }
        catch (CertificateException ex) {
            // A malformed certificate and any other exception from decoding or the factory both
            // come back as null, so callers cannot tell them apart.
            return null;
        }
        catch (Exception ex1) {
            return null;
        }
    }

}
