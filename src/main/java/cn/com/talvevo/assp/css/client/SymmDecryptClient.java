/*
 * Sends a decryption request to the server and returns its parsed reply: requestSymmDecrypt turns
 * the RequestSet into XML, posts it to the URL held in the Config given to the constructor, and
 * parses the answer into a ResponseSet. A CSSException from sending or parsing is not thrown on;
 * its code and description come back in the returned object.
 */
package cn.com.talvevo.assp.css.client;

import cn.com.talvevo.assp.css.client.communication.RequestClient;
import cn.com.talvevo.assp.css.util.RequestSet;
import cn.com.talvevo.assp.css.util.ResponseSet;
import cn.com.talvevo.assp.css.util.parser.ResponseParser;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 文件名称:SymmDecryptClient.java
 * 文件描述:用于服务器端解密数据
 */

public class SymmDecryptClient {
    
    /**
     * 全局配置文件
     */
    private Config config;
    
    /**
     * 日志输出
     */
    public static Log log = LogFactory.getLog(SymmDecryptClient.class);
    
    /**
     * 有参构造函数，生成该类实例
     * @param config 全局配置文件
     */
    public SymmDecryptClient(Config config) {
        this.config = config;
    }
    
    /**
     * 请求服务器解密数据
     * @param rs 请求集结果类
     * @return 接收的结果类
     */
    public ResponseSet requestSymmDecrypt(RequestSet rs){
        String reqXML = rs.toXMLString();
        String resStr = null;
        // Created before the try so the catch block has an object to carry the error; a successful
        // parse replaces it.
        ResponseSet response = new ResponseSet();
        try {
            resStr = RequestClient.send(config.getServerURL(), reqXML);
            ResponseParser parser = new ResponseParser();
            response = parser.parserXML(resStr);
        } catch (CSSException e) {
            response.setErrCode(e.getCode());
            response.setErrDesc(e.getDescription());
            log.error("Send request to server or parse response occure error", e);
        }
        
        return response;
    }
}
