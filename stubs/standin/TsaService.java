/*
 * STAND-IN, not part of the client library: the time-stamp services of the stand-in signing
 * server (SignServer): RFC 3161 tokens from BouncyCastle's TSP, signed by the stand-in TSA
 * certificate and kept in memory under their sid.
 */
package standin;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.jdom.Element;

class TsaService {

    static final String STAMP_FAILED = "10708001";
    static final String VERIFY_FAILED = "10708002";
    static final String NOT_FOUND = "10708003";

    private static final ASN1ObjectIdentifier POLICY = new ASN1ObjectIdentifier("1.2.3.4.1");

    private final StandInCA ca;
    private final CmsService cms;
    private final Map<String, byte[]> tokens = new ConcurrentHashMap<String, byte[]>();
    private final AtomicLong lastSid = new AtomicLong();

    TsaService(StandInCA ca, CmsService cms) {
        this.ca = ca;
        this.cms = cms;
    }

    /** doTsa: digests PlainData with DSDigestALG and stamps the digest. */
    String stamp(Element request) throws Exception {
        byte[] data = SignServer.base64(request, "PlainData", STAMP_FAILED);
        String digestName = CmsService.digestName(SignServer.text(request, "DSDigestALG"));
        byte[] digest = MessageDigest.getInstance(digestName).digest(data);
        DefaultDigestAlgorithmIdentifierFinder finder = new DefaultDigestAlgorithmIdentifierFinder();
        StandInCA.Holder tsa = ca.timeStampHolder();
        TimeStampTokenGenerator generator = new TimeStampTokenGenerator(
                new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", tsa.key, tsa.cert),
                new JcaDigestCalculatorProviderBuilder().build().get(finder.find("SHA-256")), POLICY);
        generator.addCertificates(new JcaCertStore(Collections.singletonList(tsa.cert)));
        long sid = lastSid.incrementAndGet();
        byte[] token = generator.generate(new TimeStampRequestGenerator().generate(
                finder.find(digestName).getAlgorithm(), digest), BigInteger.valueOf(sid), new java.util.Date()).getEncoded();
        tokens.put(String.valueOf(sid), token);
        return SignServer.element("SignedData", SignServer.base64(token)) + SignServer.element("Sid", String.valueOf(sid));
    }

    /** verifyTsa: digestalg, signedtime and the TSA certificate's items asked for. */
    String verify(Element request) throws Exception {
        byte[] data = SignServer.base64(request, "TsaData", VERIFY_FAILED);
        TimeStampToken token;
        X509Certificate cert;
        try {
            CMSSignedData signedData = new CMSSignedData(data);
            token = new TimeStampToken(signedData);
            cert = cms.signerCert(signedData, (SignerInformation) signedData.getSignerInfos().getSigners().iterator().next());
            token.validate(new JcaSimpleSignerInfoVerifierBuilder().build(cert));
        } catch (Exception e) {
            throw new SignServer.Failure(VERIFY_FAILED);
        }
        Map<String, String> dsInfo = new LinkedHashMap<String, String>();
        dsInfo.put("digestalg", CmsService.digestName(token.getTimeStampInfo().getMessageImprintAlgOID()));
        dsInfo.put("signedtime", SignServer.time(token.getTimeStampInfo().getGenTime()));
        return SignServer.returnContent(dsInfo, null, SignServer.certItems(cert,
                SignServer.requested(request, "DSCertBaseInfo"), SignServer.requested(request, "DSCertExtInfo")));
    }

    /** getTsa: the token kept under a sid. */
    String find(Element request) throws Exception {
        byte[] token = tokens.get(SignServer.text(request, "Data"));
        if (token == null) {
            throw new SignServer.Failure(NOT_FOUND);
        }
        return SignServer.element("SignedData", SignServer.base64(token));
    }
}
