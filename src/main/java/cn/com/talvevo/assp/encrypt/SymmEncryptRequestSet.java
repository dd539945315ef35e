/*
 * Builds a symmEncrypt request holding the key number and the inherited plainData; sid and the
 * other RequestSet fields are not used.
 */
package cn.com.talvevo.assp.encrypt;

import cn.com.talvevo.assp.css.util.RequestSet;

/**
 * 
 * @desc 描述：对称加密请求集合，原文为Base64编码
 * 
 */
public class SymmEncryptRequestSet extends RequestSet {

    // 服务器端对称密钥号
    private String symmKeyNo;

    public void setSymmKeyNo(String symmKeyNo) {
        this.symmKeyNo = symmKeyNo;
    }

    public String toXMLString() {
        return toRequestXML("symmEncrypt", element("SymmKeyNo", symmKeyNo) + element("PlainData", plainData));
    }
}
