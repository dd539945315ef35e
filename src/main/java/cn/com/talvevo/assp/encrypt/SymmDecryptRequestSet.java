/*
 * Builds a symmDecrypt request from the key number and the encrypted data alone, without using sid
 * or the signing fields of RequestSet. A null field drops out of the body.
 */
package cn.com.talvevo.assp.encrypt;

import cn.com.talvevo.assp.css.util.RequestSet;

/**
 * 
 * @desc 描述：对称解密请求集合，加密数据为Base64编码
 * 
 */
public class SymmDecryptRequestSet extends RequestSet {

    // 服务器端对称密钥号
    private String symmKeyNo;

    // Base64编码的加密数据
    private String encryptData;

    public void setSymmKeyNo(String symmKeyNo) {
        this.symmKeyNo = symmKeyNo;
    }

    public void setEncryptData(String encryptData) {
        this.encryptData = encryptData;
    }

    public String toXMLString() {
        return toRequestXML("symmDecrypt", element("SymmKeyNo", symmKeyNo) + element("EncryptData", encryptData));
    }
}
