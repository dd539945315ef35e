package cn.com.talvevo.assp.encrypt;

import cn.com.talvevo.assp.css.client.CSSAPIErrorCode;
import cn.com.talvevo.assp.css.client.CSSException;
import cn.com.talvevo.assp.css.client.Config;
import cn.com.talvevo.assp.css.client.SymmDecryptClient;
import cn.com.talvevo.assp.css.client.util.Base64;
import cn.com.talvevo.assp.css.util.ResponseSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * @desc 描述：包装类，对对称解密后台服务接口进行包装，用于对称解密
 * 
 */
public class SymmDecrypt {
    /**
     * The configuration is static, so the first constructor call that loads it successfully does so
     * once and every later instance reuses it, whatever configPath those later calls pass.
     */
    private static Log log = LogFactory.getLog(SymmDecrypt.class);

    // 对SymmDecryptClient的引用
    private SymmDecryptClient client;

    private static Config config;

    private String errorCode;

    private String errorMessage;

    /**
     * 
     * 描述：构造方法
     * @param configPath
     */
    public SymmDecrypt(String configPath) {
        // 加载配置文件
        try {
            // config is kept only once loading succeeds, so after a failure the next instance loads
            // the file again; the client below then works with the settings made in code.
            if (config == null) {
                Config.getInstance().loadConfig(configPath, false);
                config = Config.getInstance();
            }
        } catch (CSSException e) {
            // 加载配置文件时，出错
            log.error("Initinize Config occure error", e);
        }

        // 对初始化SymmDecryptClient
        client = new SymmDecryptClient(Config.getInstance());
    }

    /**
     * 
     * 描述：对称解密
     * @param symmKeyNo
     * @param encryptData 加密数据(该数据未经过base64进行转化)
     * @return byte[] plainData 原文数据(该数据未经过base64进行转化)
     */
    public byte[] symmDecrypt(String symmKeyNo, byte[] encryptData) {
        // 清除上次调用的错误信息
        errorCode = null;
        // Both error fields are cleared on every call, so getErrorCode only reflects the most
        // recent symmDecrypt call.
        errorMessage = null;

        //参数合法性校验
        if (symmKeyNo == null || symmKeyNo.trim().length() == 0) {
            errorCode = CSSAPIErrorCode._10703202;
            errorMessage = "\u89e3\u5bc6\u64cd\u4f5c\uff1a\u5bf9\u79f0\u5bc6\u94a5\u53f7\u4e0d\u80fd\u4e3a\u7a7a";
        }

        // Both checks run, so when the key number and the data are both empty, this second error
        // code overwrites the first.
        if (encryptData == null || encryptData.length <= 0) {
            errorCode = CSSAPIErrorCode._10703203;
            errorMessage = "\u89e3\u5bc6\u64cd\u4f5c\uff1a\u52a0\u5bc6\u6570\u636e\u4e0d\u80fd\u4e3a\u7a7a";
        }

        if (errorCode != null && errorCode.trim().length() > 0) {
            return null;
        }

        //将输入的请求封装到SymmDecryptRequestSet对象中
        SymmDecryptRequestSet request = new SymmDecryptRequestSet();
        request.setSymmKeyNo(symmKeyNo);
        // The service takes the ciphertext as Base64 text, and the plaintext it returns is decoded
        // from Base64 below.
        request.setEncryptData(Base64.encodeBytes( encryptData));

        //调用后台服务接口， 对称解密, 得到ResponseSet对象
        ResponseSet response = client.requestSymmDecrypt(request);

        //得到SymmDecryptResponseSet对象
        if (response instanceof SymmDecryptResponseSet) {
            SymmDecryptResponseSet symmResponse = (SymmDecryptResponseSet) response;
            // 取解密结果
            String plainData = symmResponse.getPlainData();
            // An empty or missing plaintext counts as failure, so the error fields are taken from
            // the typed response instead.
            if (plainData != null && plainData.length() > 0) {
                return Base64.decode(plainData);
            } else {
                //保存错误码、错误描述
                this.errorCode = symmResponse.getErrorCode(); 
                this.errorMessage = symmResponse.getErrorMessage(); 
            }
        } else {
            // Any other response type is treated as a generic failure, and its error code and
            // description are read from the base ResponseSet.
            this.errorCode = response.getErrCode();
            this.errorMessage = response.getErrDesc();
        }

        return null;
    }

    /**
     * 
     * 描述：获取错误代码
     * @return String 错误代码
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * 
     * 描述：设置错误代码
     * @param errorCode
     */
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * 
     * 描述：获取错误消息
     * @return String 错误消息
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * 
     * 描述：设置错误消息
     * @param errorMessage
     */
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

}
