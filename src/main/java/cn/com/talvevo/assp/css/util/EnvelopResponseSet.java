/*
 * Holds the result of the envelope and digest services. It adds the service number and the two
 * envelope payloads to ResponseSet, and it forwards base info and certificate info to the parent's
 * dsBaseInfoMap and dsCertInfo. Because of that forwarding, inherited getters such as getPlainData
 * and getFileName read what setBaseInfo stored.
 */
package cn.com.talvevo.assp.css.util;

import java.util.HashMap;

/**
 * <p>
 * 文件名称: EnvelopResponseSet.java
 * </p>
 * <p>
 * 文件描述: 数字信封和摘要的应答集合，由EnvelopSimpResponseParser填充。解开信封所得的原文和
 * 文件名取自DSInfo，摘要结果存于原文
 * </p>
 */
public class EnvelopResponseSet extends ResponseSet {

    /**
     * 服务编号，与EnvelopRequestSet的sid相同
     */
    private int sid = 0;

    /**
     * Base64编码的带签名数字信封
     */
    private String signedEnvelopData = null;

    /**
     * Base64编码的数字信封
     */
    private String envelopData = null;

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getSignedEnvelopData() {
        return signedEnvelopData;
    }

    public void setSignedEnvelopData(String signedEnvelopData) {
        this.signedEnvelopData = signedEnvelopData;
    }

    public String getEnvelopData() {
        return envelopData;
    }

    public void setEnvelopData(String envelopData) {
        this.envelopData = envelopData;
    }

    public void setBaseInfo(HashMap baseInfo) {
        setDsBaseInfoMap(baseInfo);
    }

    public HashMap getCertInfo() {
        return getDsCertInfo();
    }

    public void setCertInfo(HashMap certInfo) {
        setDsCertInfo(certInfo);
    }
}
