/*
 * Builds the request XML for the five envelope and digest services, chosen by the sid inherited
 * from RequestSet. toXMLString switches on getSid() and wraps a service-specific body with the
 * inherited toRequestXML. It uses the inherited element helper, so null fields simply drop out of
 * the message, and it reads plainData and applyID from the parent's protected fields. The signed
 * envelope (sid 1) and the plain envelope (sid 4) share envelopBody, so both carry the plain data,
 * cipher algorithm and certificate alias list.
 */
package cn.com.talvevo.assp.css.util;

/**
 * <p>
 * 文件名称: EnvelopRequestSet.java
 * </p>
 * <p>
 * 文件描述: 数字信封和摘要的请求集合：sid 1打带签名的信封(doSignEnvelop)，2解带签名的信封
 * (verifyDSignEnvelop)，3摘要(doDigest)，4打信封(doEnvelop)，5解信封(verifyEnvelop)
 * </p>
 */
public class EnvelopRequestSet extends RequestSet {

    /**
     * 加密证书别名
     */
    private String[] certAlias = null;

    /**
     * 对称加密算法，为空时由服务器选择
     */
    private String encAlg = null;

    /**
     * Base64编码的带签名数字信封
     */
    private String signedEnvelopData = null;

    /**
     * Base64编码的数字信封
     */
    private String envelopData = null;

    /**
     * 摘要算法，为空时由服务器选择
     */
    private String digestALG = null;

    public void setCertAlias(String[] certAlias) {
        this.certAlias = certAlias;
    }

    public void setEncAlg(String encAlg) {
        this.encAlg = encAlg;
    }

    public void setSignedEnvelopData(String signedEnvelopData) {
        this.signedEnvelopData = signedEnvelopData;
    }

    public void setEnvelopData(String envelopData) {
        this.envelopData = envelopData;
    }

    public void setDigestALG(String digestALG) {
        this.digestALG = digestALG;
    }

    /**
     * 按sid组成请求报文
     * @return 请求报文，sid不在1到5之间时为null
     */
    public String toXMLString() {
        // Any sid outside 1 to 5 yields null rather than a message, including the default 0 when
        // setSid was never called, so the sid must be set before this is called.
        switch (getSid()) {
        case 1:
            return toRequestXML("doSignEnvelop", element("ApplyID", applyID) + element("DSDigestALG", digestALG)
                    + envelopBody());
        case 2:
            return toRequestXML("verifyDSignEnvelop", element("SignedEnvelopData", signedEnvelopData));
        case 3:
            return toRequestXML("doDigest", "<ParaInfo>" + element("PlainText", plainData)
                    + element("DigestALG", digestALG) + "</ParaInfo>");
        case 4:
            return toRequestXML("doEnvelop", envelopBody());
        case 5:
            return toRequestXML("verifyEnvelop", element("EnvelopData", envelopData));
        default:
            return null;
        }
    }

    /**
     * Shared by sid 1 and sid 4. The CertAliasList wrapper is written even when certAlias is null
     * or empty, giving an empty list element, and each alias is escaped through element.
     */
    private String envelopBody() {
        StringBuffer sb = new StringBuffer();
        sb.append(element("PlainData", plainData));
        sb.append(element("EncAlg", encAlg));
        sb.append("<CertAliasList>");
        for (int i = 0; certAlias != null && i < certAlias.length; i++) {
            sb.append(element("CertAlias", certAlias[i]));
        }
        sb.append("</CertAliasList>");
        return sb.toString();
    }
}
