/*
 * Holds a parsed server response: status, error code, signed data or timestamp, plain data, and
 * the two item maps read from ReturnContent. Several getters fall back on dsBaseInfoMap and look
 * items up by keys such as plaindata, digestdata and dscert, so filling the map is enough for them
 * to return values. toXMLString does the reverse of parsing: it writes the set back out as a
 * response message, escaping values through the RequestSet helpers.
 */
package cn.com.talvevo.assp.css.util;

import cn.com.talvevo.assp.css.client.log.ErrorProcess;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/**
 * <p>
 * 文件名称: ResponseSet.java
 * </p>
 * <p>
 * 文件描述: 服务器应答集合。ReturnContent中DSInfo的各项存于dsBaseInfoMap，DSCertInfo的各项存于
 * dsCertInfo，项名为小写；原文、文件名、摘要和签名证书未单独设置时取自DSInfo
 * </p>
 */
public class ResponseSet implements Serializable {

    /**
     * 服务名称，即应答报文的svcid
     */
    private String svcName = null;

    private boolean succeed = false;

    private String errCode = null;

    private String errDesc = null;

    /**
     * Base64编码的签名结果或时间戳
     */
    private String signedData = null;

    /**
     * 时间戳流水号
     */
    private String tsaSid = null;

    private String plainData = null;

    private String fileName = null;

    private HashMap dsBaseInfoMap = null;

    private HashMap dsCertInfo = null;

    public String getSvcName() {
        return svcName;
    }

    public void setSvcName(String svcName) {
        this.svcName = svcName;
    }

    public boolean isSucceed() {
        return succeed;
    }

    public void setSucceed(boolean succeed) {
        this.succeed = succeed;
    }

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getErrDesc() {
        return errDesc;
    }

    public void setErrDesc(String errDesc) {
        this.errDesc = errDesc;
    }

    /**
     * @return 错误码对应的错误描述，没有错误码时为空串
     */
    public String getErrDisc() {
        // A null or empty code short-circuits to an empty string. Otherwise the description comes
        // from the ErrorProcess singleton, using its default server info.
        if (errCode == null || errCode.length() <= 0) {
            return "";
        }
        return ErrorProcess.getInstance().getErrDesc(errCode, ErrorProcess.vDefServerInfo);
    }

    public String getSignedData() {
        return signedData;
    }

    public void setSignedData(String signedData) {
        this.signedData = signedData;
    }

    public String getTsaSid() {
        return tsaSid;
    }

    public void setTsaSid(String tsaSid) {
        this.tsaSid = tsaSid;
    }

    /**
     * @return Base64编码的原文，未设置时取DSInfo的plaindata项
     */
    public String getPlainData() {
        // A value set directly takes precedence over the map entry; even an empty string set here
        // is returned rather than falling back.
        return plainData != null ? plainData : getBaseInfoItem("plaindata");
    }

    public void setPlainData(String plainData) {
        this.plainData = plainData;
    }

    /**
     * @return 原文文件名，未设置时取DSInfo中Item的fileName属性，都没有时为空串
     */
    public String getFileName() {
        // Unlike the lowercase item names, this map key is the mixed-case fileName. The
        // empty-string default means callers never receive null.
        String name = fileName != null ? fileName : getBaseInfoItem("fileName");
        return name == null ? "" : name;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public HashMap getDsBaseInfoMap() {
        return dsBaseInfoMap;
    }

    public void setDsBaseInfoMap(HashMap dsBaseInfoMap) {
        this.dsBaseInfoMap = dsBaseInfoMap;
    }

    public HashMap getDsCertInfo() {
        return dsCertInfo;
    }

    public void setDsCertInfo(HashMap dsCertInfo) {
        this.dsCertInfo = dsCertInfo;
    }

    public String getDigestAlg() {
        return getBaseInfoItem("digestalg");
    }

    /**
     * @return Base64编码的原文摘要
     */
    public String getDigestData() {
        return getBaseInfoItem("digestdata");
    }

    /**
     * Returns the same value as getDigestData, read from the digestdata item.
     */
    public String getDigestDataFromMap() {
        return getDigestData();
    }

    /**
     * @return Base64编码的签名证书
     */
    public String getDSCertFromMap() {
        return getBaseInfoItem("dscert");
    }

    /**
     * Returns null when the map is missing and also when the key is missing. Values are cast to
     * String.
     */
    private String getBaseInfoItem(String name) {
        return dsBaseInfoMap == null ? null : (String) dsBaseInfoMap.get(name);
    }

    /**
     * 按应答报文的格式输出本集合
     * @return 应答报文
     */
    public String toXMLString() {
        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
        // The result element's tag is svcName plus Result; for example doDSign gives
        // <doDSignResult status="true" errcode=""/>, which is the tag ResponseParser looks for.
        sb.append("<DSignContext Version=\"2.0\"><Response svcid=\"").append(svcName).append("\">");
        sb.append("<").append(svcName).append("Result status=\"").append(succeed);
        sb.append("\" errcode=\"").append(errCode == null ? "" : RequestSet.escapeXml(errCode)).append("\"/>");
        sb.append(RequestSet.element("SignedData", signedData));
        sb.append(RequestSet.element("Sid", tsaSid));
        sb.append(RequestSet.element("PlainData", plainData));
        // ReturnContent is written only when at least one map exists, and a null map inside it
        // contributes nothing.
        if (dsBaseInfoMap != null || dsCertInfo != null) {
            sb.append("<ReturnContent>");
            sb.append(itemsToXML("DSInfo", dsBaseInfoMap));
            sb.append(itemsToXML("DSCertInfo", dsCertInfo));
            sb.append("</ReturnContent>");
        }
        sb.append("</Response></DSignContext>");
        return sb.toString();
    }

    /**
     * HashMap iteration order is unspecified, so Item order in the output can differ from the
     * input. The fileName key is not written as its own Item; it becomes the fileName attribute of
     * the plaindata Item instead. Null values become empty Items.
     */
    private static String itemsToXML(String tag, HashMap items) {
        if (items == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer("<" + tag + ">");
        Iterator it = items.keySet().iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            if (name.equals("fileName")) {
                continue;
            }
            sb.append("<Item name=\"").append(RequestSet.escapeXml(name)).append("\"");
            if (name.equals("plaindata") && items.get("fileName") != null) {
                sb.append(" fileName=\"").append(RequestSet.escapeXml((String) items.get("fileName"))).append("\"");
            }
            String value = (String) items.get(name);
            sb.append(">").append(value == null ? "" : RequestSet.escapeXml(value)).append("</Item>");
        }
        return sb.append("</" + tag + ">").toString();
    }
}
