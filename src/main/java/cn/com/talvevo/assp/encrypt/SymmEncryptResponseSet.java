/*
 * Adds the encrypted result, which ResponseParser fills from an EncryptData node. It also adds
 * aliases over the inherited error code and description lookup.
 */
package cn.com.talvevo.assp.encrypt;

import cn.com.talvevo.assp.css.util.ResponseSet;

/**
 * 
 * @desc 描述：对称加密应答集合
 * 
 */
public class SymmEncryptResponseSet extends ResponseSet {

    // Base64编码的加密结果
    private String encryptData;

    public String getEncryptData() {
        return encryptData;
    }

    public void setEncryptData(String encryptData) {
        this.encryptData = encryptData;
    }

    public String getErrorCode() {
        return getErrCode();
    }

    /**
     * @return 服务器错误码对应的错误描述
     */
    public String getErrorMessage() {
        return getErrDisc();
    }
}
