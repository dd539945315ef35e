/*
 * Does the same for encryption: requestSymmEncrypt serializes the RequestSet to XML, sends it to
 * the Config's server URL and parses the reply into a ResponseSet.
 */
package cn.com.talvevo.assp.css.client;

import cn.com.talvevo.assp.css.client.communication.RequestClient;
import cn.com.talvevo.assp.css.util.RequestSet;
import cn.com.talvevo.assp.css.util.ResponseSet;
import cn.com.talvevo.assp.css.util.parser.ResponseParser;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SymmEncryptClient {
    
	/**
     * 全局配置文件
     */
    public Config config;
    
    /**
     * 日志输出
     */
    public static Log log = LogFactory.getLog(SymmEncryptClient.class);
    
    /**
     * 有参构造函数，生成该类实例
     * @param config 全局配置文件
     */
    public SymmEncryptClient(Config config) {
        this.config = config;
    }
    
    /**
     * 请求服务器加密数据
     * @param rs 请求集结果类
     * @return 接收的结果类
     */
    public ResponseSet requestSymmEncrypt(RequestSet rs){
        String reqXML = rs.toXMLString();
        String resStr = null;
        ResponseSet response = new ResponseSet();
        try {
            // getServerURL is read on each call, so a later loadConfig or setServerURL on the same
            // Config changes where requests go.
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
