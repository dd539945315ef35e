package cn.com.talvevo.assp.encrypt;

import cn.com.talvevo.assp.css.client.CSSAPIErrorCode;
import cn.com.talvevo.assp.css.client.CSSException;
import cn.com.talvevo.assp.css.client.Config;
import cn.com.talvevo.assp.css.client.SymmEncryptClient;
import cn.com.talvevo.assp.css.client.util.Base64;
import cn.com.talvevo.assp.css.util.ResponseSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * @desc 描述：包装类，对对称加密后台服务接口进行包装，用于对称加密
 * 
 */
public class SymmEncrypt {
    private static Log log = LogFactory.getLog(SymmEncrypt.class);

    // 对SymmEncryptClient的引用
    private SymmEncryptClient client;

    /**
     * The configuration is static, so the first constructor call that loads it successfully does so
     * once and every later instance reuses it, whatever configPath those later calls pass.
     */
    private static Config config;

    private String errorCode;

    private String errorMessage;

    /**
     * 
     * 描述：构造方法
     * @param configPath
     */
    public SymmEncrypt(String configPath) {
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

        // 对初始化SymmEncryptClient
        client = new SymmEncryptClient(Config.getInstance());
    }

    /**
     * 
     * 描述：对称加密
     * @param symmKeyNo
     * @param plainData 加密原文数据(该数据未经过base64进行转化)
     * @return byte[] encryptData 加密数据
     */
    public byte[] symmEncrypt(String symmKeyNo, byte[] plainData) {
        // 清除上次调用的错误信息
        errorCode = null;
        // Both error fields are cleared on every call, so getErrorCode only reflects the most
        // recent symmEncrypt call.
        errorMessage = null;

        //参数合法性校验
        if (symmKeyNo == null || symmKeyNo.trim().length() == 0) {
            errorCode = CSSAPIErrorCode._10703200;
            errorMessage = "\u52a0\u5bc6\u64cd\u4f5c\uff1a\u5bf9\u79f0\u5bc6\u94a5\u53f7\u4e0d\u80fd\u4e3a\u7a7a";
        }

        // Both checks run, so when the key number and the data are both empty, this second error
        // code overwrites the first.
        if (plainData == null || plainData.length <= 0) {
            errorCode = CSSAPIErrorCode._10703201;
            errorMessage = "\u52a0\u5bc6\u64cd\u4f5c\uff1a\u52a0\u5bc6\u539f\u6587\u6570\u636e\u4e0d\u80fd\u4e3a\u7a7a";
        }

        if (errorCode != null && errorCode.trim().length() > 0) {
            return null;
        }

        //将输入的请求封装到SymmEncryptRequestSet对象中
        SymmEncryptRequestSet request = new SymmEncryptRequestSet();
        request.setSymmKeyNo(symmKeyNo);
        request.setPlainData(Base64.encodeBytes( plainData));

        //调用后台服务接口， 对称加密, 得到ResponseSet对象
        ResponseSet response = client.requestSymmEncrypt(request);

        //得到SymmEncryptResponseSet对象
        if (response instanceof SymmEncryptResponseSet) {
            SymmEncryptResponseSet symmResponse = (SymmEncryptResponseSet) response;
            // 取加密结果
            String encryptData = symmResponse.getEncryptData();
            // Unlike decryption, a result made only of whitespace also counts as failure here,
            // because of the trim.
            if (encryptData != null && encryptData.trim().length() > 0) {
                return Base64.decode(encryptData);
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
