/*
 * Adds only aliases: getErrorCode returns the inherited error code, and getErrorMessage returns
 * the description looked up by getErrDisc.
 */
package cn.com.talvevo.assp.encrypt;

import cn.com.talvevo.assp.css.util.ResponseSet;

/**
 * 
 * @desc 描述：对称解密应答集合，解密结果为Base64编码的原文
 * 
 */
public class SymmDecryptResponseSet extends ResponseSet {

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
