/*
 * Collects the fields of a sign or verify request and turns them into the request XML for the
 * server. Subclasses reuse toRequestXML, element and escapeXml to build their own service bodies.
 * toXMLString picks the verify layout when sid is 2 and the sign layout otherwise. Any optional
 * field that is null is left out, because element returns an empty string for it.
 */
package cn.com.talvevo.assp.css.util;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * <p>
 * 文件名称: RequestSet.java
 * </p>
 * <p>
 * 文件描述: 签名(sid 1, doDSign)和验证签名(sid 2, verifyDSign)的请求集合，
 * 由toXMLString()组成请求报文，对象传输方式下直接序列化发送
 * </p>
 */
public class RequestSet implements Serializable {

    /**
     * 服务编号，1为签名，2为验证签名
     */
    private int sid = 0;

    /**
     * Base64编码的原文
     */
    protected String plainData = null;

    /**
     * 原文类型，1表示原文已是摘要
     */
    private int plainDataType = 0;

    /**
     * 签名模式：0不带原文不带证书，1只带证书，2只带原文，3带原文和证书，4附加签名
     */
    private int dsignMode = 0;

    /**
     * 摘要算法
     */
    private String digestAlg = null;

    /**
     * 签名证书标识，DN或证书序列号
     */
    protected String applyID = null;

    /**
     * Base64编码的签名结果
     */
    private String signedData = null;

    /**
     * 验证模式：0未设置，1原文为摘要，2由客户端比较摘要，10附加签名验证
     */
    private int verifyMode = 0;

    /**
     * 要返回的签名基本信息项
     */
    private ArrayList reqDSBaseKeys = null;

    /**
     * 要返回的证书基本信息项
     */
    private ArrayList reqCertBaseKeys = null;

    /**
     * 要返回的证书扩展项
     */
    private ArrayList reqCertExtKeys = null;

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public void setPlainData(String plainData) {
        this.plainData = plainData;
    }

    public void setPlainDataType(int plainDataType) {
        this.plainDataType = plainDataType;
    }

    public void setDSignMode(int dsignMode) {
        this.dsignMode = dsignMode;
    }

    public void setDigestAlg(String digestAlg) {
        this.digestAlg = digestAlg;
    }

    public void setApplyID(String applyID) {
        this.applyID = applyID;
    }

    public void setSignedData(String signedData) {
        this.signedData = signedData;
    }

    public void setVerifyMode(int verifyMode) {
        this.verifyMode = verifyMode;
    }

    public void setReqDSBaseKeys(ArrayList reqDSBaseKeys) {
        this.reqDSBaseKeys = reqDSBaseKeys;
    }

    public void setReqCertBaseKeys(ArrayList reqCertBaseKeys) {
        this.reqCertBaseKeys = reqCertBaseKeys;
    }

    public void setReqCertExtKeys(ArrayList reqCertExtKeys) {
        this.reqCertExtKeys = reqCertExtKeys;
    }

    /**
     * 组成请求报文
     * @return sid 2时为验证签名请求，否则为签名请求
     */
    public String toXMLString() {
        StringBuffer body = new StringBuffer();
        // Sid 2 selects verification; every other value, including the unset 0, falls through to
        // the signing request below.
        if (sid == 2) {
            body.append(element("SignedData", signedData));
            body.append(plainDataElement());
            // 0 means the mode was never set, so the VerifyMode element is omitted entirely.
            if (verifyMode != 0) {
                body.append(element("VerifyMode", String.valueOf(verifyMode)));
            }
            // The RequestRtnContent block appears only if at least one key list was set. Inside
            // it, itemList skips null lists, while a non-null empty list still produces an empty
            // element such as <DSBaseInfo></DSBaseInfo>.
            if (reqDSBaseKeys != null || reqCertBaseKeys != null || reqCertExtKeys != null) {
                body.append("<RequestRtnContent>");
                body.append(itemList("DSBaseInfo", reqDSBaseKeys));
                body.append(itemList("DSCertBaseInfo", reqCertBaseKeys));
                body.append(itemList("DSCertExtInfo", reqCertExtKeys));
                body.append("</RequestRtnContent>");
            }
            return toRequestXML("verifyDSign", body.toString());
        }
        body.append(element("ApplyID", applyID));
        // dsignMode is always written, even at its default 0, whereas a null applyID or digestAlg
        // drops out.
        body.append(element("DSignMode", String.valueOf(dsignMode)));
        body.append(plainDataElement());
        body.append(element("DSDigestALG", digestAlg));
        return toRequestXML("doDSign", body.toString());
    }

    /**
     * A null plainData yields nothing whatever the type. With plainDataType 1 and data QUJD the
     * result is <PlainData type="1">QUJD</PlainData>, while type 0 goes through element.
     */
    private String plainDataElement() {
        if (plainData == null) {
            return "";
        }
        if (plainDataType != 0) {
            return "<PlainData type=\"" + plainDataType + "\">" + plainData + "</PlainData>";
        }
        return element("PlainData", plainData);
    }

    /**
     * Each key becomes an empty Item with an escaped name attribute. List entries are cast to
     * String, so a non-String entry throws ClassCastException.
     */
    private static String itemList(String tag, ArrayList keys) {
        if (keys == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer("<" + tag + ">");
        for (int i = 0; i < keys.size(); i++) {
            sb.append("<Item name=\"").append(escapeXml((String) keys.get(i))).append("\"/>");
        }
        return sb.append("</" + tag + ">").toString();
    }

    /**
     * 把请求内容包装成完整的请求报文
     * @param svcid 服务名称
     * @param body Request节点的内容
     * @return 请求报文
     */
    protected static String toRequestXML(String svcid, String body) {
        // svcid and body are concatenated unchanged, so body must already be well-formed, escaped
        // XML.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
                + "<DSignContext Version=\"2.0\"><Request svcid=\"" + svcid + "\">"
                + body + "</Request></DSignContext>";
    }

    /**
     * @return 值为null时为空串，否则为转义后的节点
     */
    protected static String element(String tag, String value) {
        // Returning an empty string for null is what lets callers append optional fields without
        // checking them first.
        if (value == null) {
            return "";
        }
        return "<" + tag + ">" + escapeXml(value) + "</" + tag + ">";
    }

    /**
     * 转义XML特殊字符
     */
    protected static String escapeXml(String value) {
        // Replaces the five XML special characters with entities; for example a<b&c becomes
        // a&lt;b&amp;c. value must not be null, since its length is read first.
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
