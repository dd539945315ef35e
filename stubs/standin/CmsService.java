/*
 * STAND-IN, not part of the client library: the signing, digest and envelope services of the
 * stand-in signing server (SignServer), done with BouncyCastle's CMS.
 */
package standin;

import cn.com.talvevo.assp.css.client.CSSException;
import cn.com.talvevo.assp.css.util.XmlFileInfo;
import cn.com.talvevo.assp.dsign.DSignTools;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSAbsentContent;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

class CmsService {

    static final String SIGN_FAILED = "10701002";
    static final String VERIFY_FAILED = "10702005";
    static final String BAD_SIGNED_DATA = "10702006";
    static final String NO_CONTENT = "10702007";
    static final String NO_ENVELOPE_KEY = "10703005";
    static final String BAD_ENVELOPE = "10703006";
    static final String ENVELOPE_FAILED = "10703007";
    static final String BAD_DIGEST_ALG = "10706001";

    /** The digest algorithms the server knows, by the names the client's MessageDigest takes. */
    private static final String[] DIGESTS = {"MD5", "SHA-1", "SHA-224", "SHA-256", "SHA-384", "SHA-512"};

    private static final String DEFAULT_DIGEST = "SHA-256";

    private final StandInCA ca;

    CmsService(StandInCA ca) {
        this.ca = ca;
    }

    /** The canonical name of a digest algorithm given as "SHA1", "sha-256" and the like. */
    static String digestName(String name) throws SignServer.Failure {
        if (name.length() == 0) {
            return DEFAULT_DIGEST;
        }
        AlgorithmIdentifier id = new DefaultDigestAlgorithmIdentifierFinder().find(name.toUpperCase());
        String known = id == null ? null : digestName(id.getAlgorithm());
        if (known == null) {
            throw new SignServer.Failure(BAD_DIGEST_ALG);
        }
        return known;
    }

    static String digestName(ASN1ObjectIdentifier oid) {
        DefaultDigestAlgorithmIdentifierFinder finder = new DefaultDigestAlgorithmIdentifierFinder();
        for (int i = 0; i < DIGESTS.length; i++) {
            if (finder.find(DIGESTS[i]).getAlgorithm().equals(oid)) {
                return DIGESTS[i];
            }
        }
        return null;
    }

    /** doDSign: DSignMode 0 to 4; PlainData of type 1 is a digest made by the client. */
    String sign(org.jdom.Element request) throws Exception {
        String dsignMode = SignServer.text(request, "DSignMode");
        int mode = dsignMode.length() == 0 ? 0 : Integer.parseInt(dsignMode);
        byte[] plain = SignServer.base64(request, "PlainData", SIGN_FAILED);
        boolean isDigest = "1".equals(request.getChild("PlainData").getAttributeValue("type"));
        String digest = digestName(SignServer.text(request, "DSDigestALG"));
        if (isDigest && plain.length != MessageDigest.getInstance(digest).getDigestLength()) {
            throw new SignServer.Failure(SIGN_FAILED);
        }
        StandInCA.Holder signer = ca.get(SignServer.text(request, "ApplyID"));
        byte[] signed = sign(signer, digest, plain, isDigest, mode >= 2 && !isDigest, mode == 1 || mode >= 3);
        return SignServer.element("SignedData", SignServer.base64(signed));
    }

    private static byte[] sign(StandInCA.Holder signer, String digest, final byte[] data, boolean isDigest,
            boolean withContent, boolean withCert) throws Exception {
        DigestCalculatorProvider digests = new JcaDigestCalculatorProviderBuilder().build();
        if (isDigest) {
            // the client's digest becomes the messageDigest attribute as it is
            digests = new DigestCalculatorProvider() {
                public DigestCalculator get(final AlgorithmIdentifier id) {
                    return new DigestCalculator() {
                        public AlgorithmIdentifier getAlgorithmIdentifier() {
                            return id;
                        }

                        public OutputStream getOutputStream() {
                            return new ByteArrayOutputStream();
                        }

                        public byte[] getDigest() {
                            return data;
                        }
                    };
                }
            };
        }
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(digests).build(
                new JcaContentSignerBuilder(digest.replace("-", "") + "withRSA").build(signer.key), signer.cert));
        if (withCert) {
            generator.addCertificate(new JcaX509CertificateHolder(signer.cert));
        }
        return generator.generate(isDigest ? new CMSAbsentContent() : new CMSProcessableByteArray(data), withContent).getEncoded();
    }

    /** The only signer of signed data. */
    private SignerInformation signer(CMSSignedData signedData) throws SignServer.Failure {
        Collection signers = signedData.getSignerInfos().getSigners();
        if (signers.size() != 1) {
            throw new SignServer.Failure(BAD_SIGNED_DATA);
        }
        return (SignerInformation) signers.iterator().next();
    }

    /** The signer's certificate, from the signed data or else from the CA. */
    X509Certificate signerCert(CMSSignedData signedData, SignerInformation signer) throws Exception {
        Collection certs = signedData.getCertificates().getMatches(signer.getSID());
        if (!certs.isEmpty()) {
            return new JcaX509CertificateConverter().getCertificate((X509CertificateHolder) certs.iterator().next());
        }
        StandInCA.Holder holder = ca.find(signer.getSID());
        if (holder == null) {
            throw new SignServer.Failure(VERIFY_FAILED);
        }
        return holder.cert;
    }

    static CMSSignedData signedData(byte[] data) throws SignServer.Failure {
        try {
            return new CMSSignedData(data);
        } catch (Exception e) {
            throw new SignServer.Failure(BAD_SIGNED_DATA);
        }
    }

    /** Checks the signature of the one signer; signedData carries the content or its digest. */
    private void check(CMSSignedData signedData, X509Certificate cert) throws SignServer.Failure {
        try {
            if (!signer(signedData).verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert))) {
                throw new SignServer.Failure(VERIFY_FAILED);
            }
        } catch (SignServer.Failure f) {
            throw f;
        } catch (Exception e) {
            throw new SignServer.Failure(VERIFY_FAILED);
        }
    }

    private static byte[] messageDigest(SignerInformation signer) throws SignServer.Failure {
        Attribute attribute = signer.getSignedAttributes() == null ? null
                : signer.getSignedAttributes().get(CMSAttributes.messageDigest);
        if (attribute == null) {
            throw new SignServer.Failure(BAD_SIGNED_DATA);
        }
        return ASN1OctetString.getInstance(attribute.getAttrValues().getObjectAt(0)).getOctets();
    }

    /**
     * verifyDSign. The content is the enclosed one, else the plain data sent; with VerifyMode 1 or
     * PlainData type 1 the plain data is a digest, and with VerifyMode 2 and no plain data only
     * the signature over the signed attributes is checked and the client compares digestdata.
     */
    String verify(org.jdom.Element request) throws Exception {
        byte[] signedBytes = SignServer.base64(request, "SignedData", BAD_SIGNED_DATA);
        CMSSignedData signedData = signedData(signedBytes);
        SignerInformation signer = signer(signedData);
        X509Certificate cert = signerCert(signedData, signer);
        byte[] digest = messageDigest(signer);
        String verifyMode = SignServer.text(request, "VerifyMode");
        org.jdom.Element plain = request.getChild("PlainData");
        byte[] content = null;
        CMSSignedData checked;
        if (signedData.getSignedContent() != null) {
            content = (byte[]) signedData.getSignedContent().getContent();
            checked = signedData;
        } else if (plain != null && (verifyMode.equals("1") || "1".equals(plain.getAttributeValue("type")))) {
            checked = withDigest(signer, SignServer.base64(request, "PlainData", BAD_SIGNED_DATA), signedBytes);
        } else if (plain != null) {
            content = SignServer.base64(request, "PlainData", BAD_SIGNED_DATA);
            checked = new CMSSignedData(new CMSProcessableByteArray(content), signedBytes);
        } else if (verifyMode.equals("2")) {
            checked = withDigest(signer, digest, signedBytes);
        } else {
            throw new SignServer.Failure(NO_CONTENT);
        }
        check(checked, cert);

        Map<String, String> dsInfo = new LinkedHashMap<String, String>();
        List<String> asked = SignServer.requested(request, "DSBaseInfo");
        for (int i = 0; asked != null && i < asked.size(); i++) {
            String name = asked.get(i);
            if (name.equals("digestalg")) {
                dsInfo.put(name, digestName(signer.getDigestAlgorithmID().getAlgorithm()));
            } else if (name.equals("digestdata")) {
                dsInfo.put(name, SignServer.base64(digest));
            } else if (name.equals("dscert")) {
                dsInfo.put(name, SignServer.base64(cert.getEncoded()));
            }
        }
        XmlFileInfo file = content == null ? null : fileInfo(content);
        dsInfo.put("plaindata", SignServer.base64(file != null ? file.getFileContent() : content == null ? new byte[0] : content));
        return SignServer.returnContent(dsInfo, file == null ? null : file.getFileName(), SignServer.certItems(cert,
                SignServer.requested(request, "DSCertBaseInfo"), SignServer.requested(request, "DSCertExtInfo")));
    }

    private static CMSSignedData withDigest(SignerInformation signer, byte[] digest, byte[] signedBytes) throws Exception {
        Map hashes = new HashMap();
        hashes.put(signer.getDigestAlgorithmID().getAlgorithm(), digest);
        return new CMSSignedData(hashes, signedBytes);
    }

    /** The file of a DSign/File wrapper (DSignTools), or null when the content is not one. */
    static XmlFileInfo fileInfo(byte[] content) {
        if (!new String(content, 0, Math.min(content.length, 100)).trim().startsWith("<?xml")) {
            return null;
        }
        try {
            return DSignTools.parseXmlPlainFileInfo(content);
        } catch (CSSException e) {
            return null;
        }
    }

    /** doDigest: the digest of ParaInfo/PlainText. */
    String digest(org.jdom.Element request) throws Exception {
        org.jdom.Element para = request.getChild("ParaInfo");
        if (para == null) {
            throw new SignServer.Failure(SignServer.UNREADABLE);
        }
        byte[] data = SignServer.base64(para, "PlainText", SignServer.UNREADABLE);
        MessageDigest digest = MessageDigest.getInstance(digestName(SignServer.text(para, "DigestALG")));
        return SignServer.element("DigestData", SignServer.base64(digest.digest(data)));
    }

    private byte[] envelop(org.jdom.Element request, byte[] data) throws Exception {
        String encAlg = SignServer.text(request, "EncAlg").toUpperCase();
        ASN1ObjectIdentifier cipher = encAlg.length() == 0 || encAlg.equals("AES128") ? CMSAlgorithm.AES128_CBC
                : encAlg.equals("AES256") ? CMSAlgorithm.AES256_CBC
                : encAlg.equals("3DES") || encAlg.equals("DESEDE") ? CMSAlgorithm.DES_EDE3_CBC : null;
        org.jdom.Element list = request.getChild("CertAliasList");
        List aliases = list == null ? java.util.Collections.EMPTY_LIST : list.getChildren("CertAlias");
        if (cipher == null || aliases.isEmpty()) {
            throw new SignServer.Failure(ENVELOPE_FAILED);
        }
        CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
        for (Iterator it = aliases.iterator(); it.hasNext();) {
            generator.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(
                    ca.get(((org.jdom.Element) it.next()).getTextTrim()).cert));
        }
        return generator.generate(new CMSProcessableByteArray(data), new JceCMSContentEncryptorBuilder(cipher).build()).getEncoded();
    }

    /** Opens an envelope with the key of the first recipient the CA holds; [0] the holder, [1] the content. */
    private Object[] open(byte[] envelope) throws Exception {
        CMSEnvelopedData enveloped;
        try {
            enveloped = new CMSEnvelopedData(envelope);
        } catch (Exception e) {
            throw new SignServer.Failure(BAD_ENVELOPE);
        }
        for (Iterator it = enveloped.getRecipientInfos().getRecipients().iterator(); it.hasNext();) {
            RecipientInformation recipient = (RecipientInformation) it.next();
            StandInCA.Holder holder = ca.find(recipient.getRID());
            if (holder != null) {
                try {
                    return new Object[] {holder, recipient.getContent(new JceKeyTransEnvelopedRecipient(holder.key))};
                } catch (Exception e) {
                    throw new SignServer.Failure(BAD_ENVELOPE);
                }
            }
        }
        throw new SignServer.Failure(NO_ENVELOPE_KEY);
    }

    /** The opened content as DSInfo plaindata, a wrapped file's name in Base64. */
    private static String envelopeContent(byte[] content, X509Certificate cert) {
        XmlFileInfo file = fileInfo(content);
        Map<String, String> dsInfo = new LinkedHashMap<String, String>();
        dsInfo.put("plaindata", SignServer.base64(file == null ? content : file.getFileContent()));
        String name = null;
        if (file != null) {
            name = SignServer.base64(file.getFileName().getBytes());
        }
        return SignServer.returnContent(dsInfo, name, SignServer.certItems(cert, null, null));
    }

    /** doEnvelop */
    String envelop(org.jdom.Element request) throws Exception {
        byte[] data = SignServer.base64(request, "PlainData", ENVELOPE_FAILED);
        return SignServer.element("EnvelopData", SignServer.base64(envelop(request, data)));
    }

    /** verifyEnvelop: the content and the recipient certificate's items. */
    String openEnvelop(org.jdom.Element request) throws Exception {
        Object[] opened = open(SignServer.base64(request, "EnvelopData", BAD_ENVELOPE));
        return envelopeContent((byte[]) opened[1], ((StandInCA.Holder) opened[0]).cert);
    }

    /** doSignEnvelop: an attached signature with the certificate (digest DSDigestALG), then enveloped. */
    String signEnvelop(org.jdom.Element request) throws Exception {
        byte[] data = SignServer.base64(request, "PlainData", SIGN_FAILED);
        String digest = digestName(SignServer.text(request, "DSDigestALG"));
        byte[] signed = sign(ca.get(SignServer.text(request, "ApplyID")), digest, data, false, true, true);
        return SignServer.element("DSignData", SignServer.base64(envelop(request, signed)));
    }

    /** verifyDSignEnvelop: opened, then verified; the content and the signer certificate's items. */
    String openSignedEnvelop(org.jdom.Element request) throws Exception {
        Object[] opened = open(SignServer.base64(request, "SignedEnvelopData", BAD_ENVELOPE));
        CMSSignedData signedData = signedData((byte[]) opened[1]);
        X509Certificate cert = signerCert(signedData, signer(signedData));
        check(signedData, cert);
        if (signedData.getSignedContent() == null) {
            throw new SignServer.Failure(NO_CONTENT);
        }
        return envelopeContent((byte[]) signedData.getSignedContent().getContent(), cert);
    }
}
