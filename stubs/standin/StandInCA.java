/*
 * STAND-IN, not part of the client library: the key store of the stand-in signing server
 * (SignServer). A stand-in CA issues an RSA key pair and certificate to each applyID or
 * certificate alias on its first use (a DN is taken as the subject, any other name as its CN),
 * plus one time-stamp certificate and one TLS server certificate, all held in memory while the
 * server runs.
 */
package standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.Selector;

public class StandInCA {

    /** A key pair with the certificate the stand-in CA issued for it. */
    public static class Holder {
        public final PrivateKey key;
        public final X509Certificate cert;

        Holder(PrivateKey key, X509Certificate cert) {
            this.key = key;
            this.cert = cert;
        }
    }

    private final KeyPairGenerator generator;
    private final KeyPair caKeys;
    private final X509Certificate caCert;
    private final Map<String, Holder> holders = new LinkedHashMap<String, Holder>();
    private Holder tsa;
    private Holder tls;
    private long serial = System.currentTimeMillis();

    public StandInCA() throws Exception {
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        caKeys = generator.generateKeyPair();
        X500Name caName = name("Stand-in CA", null);
        JcaX509v3CertificateBuilder builder = builder(caName, caKeys);
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
        caCert = sign(builder);
    }

    /** The holder for an applyID or alias, issued on first use; "" is the default signer. */
    public synchronized Holder get(String id) throws Exception {
        Holder holder = holders.get(id);
        if (holder == null) {
            String cn = id.length() == 0 ? "Stand-in default signer" : id;
            X500Name subject = name(cn, cn.replaceAll("[^A-Za-z0-9._-]", "_") + "@stand-in.local");
            try {
                // an applyID or alias given as a DN is the subject as it stands
                subject = id.indexOf('=') > 0 ? new X500Name(BCStyle.INSTANCE, id) : subject;
            } catch (IllegalArgumentException notADN) {
                // issued under a common name
            }
            KeyPair keys = generator.generateKeyPair();
            JcaX509v3CertificateBuilder builder = builder(subject, keys);
            builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
            builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature
                    | KeyUsage.nonRepudiation | KeyUsage.keyEncipherment | KeyUsage.dataEncipherment));
            holder = new Holder(keys.getPrivate(), sign(builder));
            holders.put(id, holder);
        }
        return holder;
    }

    /** The holder whose certificate the selector (a SignerId or RecipientId) names, or null. */
    public synchronized Holder find(Selector selector) throws Exception {
        List<Holder> all = new ArrayList<Holder>(holders.values());
        all.add(timeStampHolder());
        for (Holder holder : all) {
            if (selector.match(new X509CertificateHolder(holder.cert.getEncoded()))) {
                return holder;
            }
        }
        return null;
    }

    public synchronized Holder timeStampHolder() throws Exception {
        if (tsa == null) {
            KeyPair keys = generator.generateKeyPair();
            JcaX509v3CertificateBuilder builder = builder(name("Stand-in TSA", null), keys);
            builder.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
            tsa = new Holder(keys.getPrivate(), sign(builder));
        }
        return tsa;
    }

    /** The TLS server certificate for 127.0.0.1 and localhost. */
    public synchronized Holder tlsHolder() throws Exception {
        if (tls == null) {
            KeyPair keys = generator.generateKeyPair();
            JcaX509v3CertificateBuilder builder = builder(name("127.0.0.1", null), keys);
            builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {
                new GeneralName(GeneralName.iPAddress, "127.0.0.1"), new GeneralName(GeneralName.dNSName, "localhost")}));
            builder.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_serverAuth));
            tls = new Holder(keys.getPrivate(), sign(builder));
        }
        return tls;
    }

    /** A key store holding the TLS key and its chain, for the HTTPS listener. */
    public KeyStore tlsKeyStore(char[] password) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("tls", tlsHolder().key, password, new X509Certificate[] {tlsHolder().cert, caCert});
        return store;
    }

    /** Writes a JKS trust store that holds the CA certificate, for CommCertPath. */
    public void writeTrustStore(File file) throws Exception {
        KeyStore store = KeyStore.getInstance("JKS");
        store.load(null, null);
        store.setCertificateEntry("stand-in-ca", caCert);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            store.store(out, "changeit".toCharArray());
        } finally {
            out.close();
        }
    }

    private static X500Name name(String cn, String email) {
        X500NameBuilder builder = new X500NameBuilder(BCStyle.INSTANCE);
        builder.addRDN(BCStyle.C, "CN").addRDN(BCStyle.O, "Stand-in").addRDN(BCStyle.CN, cn);
        if (email != null) {
            builder.addRDN(BCStyle.E, email);
        }
        return builder.build();
    }

    private synchronized JcaX509v3CertificateBuilder builder(X500Name subject, KeyPair keys) {
        long now = System.currentTimeMillis();
        X500Name issuer = caCert == null ? subject : X500Name.getInstance(caCert.getSubjectX500Principal().getEncoded());
        return new JcaX509v3CertificateBuilder(issuer, BigInteger.valueOf(++serial),
                new Date(now - 3600000L), new Date(now + 365L * 86400000L), subject, keys.getPublic());
    }

    private X509Certificate sign(JcaX509v3CertificateBuilder builder) throws Exception {
        return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate())));
    }
}
