package cn.com.talvevo.assp.css.client;

import cn.com.talvevo.assp.css.client.util.UtilTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

/**
 * <p>
 * 文件名称: Config.java
 * </p>
 * <p>
 * 文件描述: 读入配置参数
 * </p>
 */
public class Config {
    
    /**
     * 用于加载配置文件
     */
    private Properties configFileProp = null;
    
    /**
     * CSS Server URL(String类型）
     */
    private String serverURLStr = "";
    
    /**
     * 缺省摘要算法
     */
    private String digestAlg = "";
    /**
     * 应用系统标识
     */
    private String appID = "";
    
    /**
     * 是否返回证书解析项集合
     */
    private boolean isRtnCertBaseInfo = false;
    
    /**
     * 用户指定的要返回的证书项类别
     */
    private String certBaseInfo = "";
    
    /**
     * 用户指定的要返回的证书扩展项信息名
     */
    private String certExtendInfo = "";

	/**
     * 用户指定的要返回的业务扩展信息名
     */
    private String baseInfo = "";
    
    
    /**
     * 本地摘要压缩阈
     */
    private long localeDigestSize = 0;
    
    /**
     * 报文压缩传输阈值
     */
    private long msgCompTranseSize = 0;
    
    /**
     * 组包阈值
     */
    private long overSizeForCompose = 3L;
    
    /**
     * 原文压缩传输限定值
     */
    private long plainLimiteSize = 0;
    
    /**
     * CssServer端的SSL证书所放置的位置
     */
    private String commCertPath = null;
    
    /**
     * 由配置的URL生成URL实例,为了区分于serverURL String
     */
    private URL serverUrl = null;
    
    /**
     * 发送原文的封装格式
     */
    private int sendMsgFormat = 0;
    
    /**
     * 摘要运算处在POST和CSS的那一方操作
     */
    private int hashActionPosition = 0;
    
    /**
     * 配置文件全路径
     */
    private String configFile = "";
    
    /**
     * 缺省配置文件
     */
    private String defaultConfigFile = "./cssconfig.properties";
    
    
    /**
     * 标志是否加载了配置文件
     */
    private boolean isLoadedConfig = false;
    
    /**
     * 判断是否已经加载了配置文件，并且加载成功
     */
    private boolean isSuccessLoadConfig = false;
    
    /**
     * 是否打印日志
     */
    private boolean printLog  = false;
    
    /**
     * 证书别名
     */
    private String certAlias = "";

    /**
     * 兼容模式，为true时原文Base64串先去除回车换行再解码
     */
    private boolean compatible = false;
    
    /**
     * 唯一实例
     */
    private static Config config = null;
    
    /**
     * 私有构造函数，单例化该类
     */
    private Config() {
    	configFileProp = new Properties();
    }

    /**
     * 取得配置实例的方法
     * @return config 返回配置类的单例
     */
    public static Config getInstance() {
        // All callers lock on the Config Class object, so at most one instance is ever created
        // even under concurrent first calls.
        synchronized (Config.class) {
            if (Config.config == null) {
                Config.config = new Config();
            }

            return Config.config;
        }
    }

    /**
     * 加载配置文件，指定文件不存在时使用缺省配置文件
     * @param filePath 配置文件绝对路径
     * @param isReload 是否重新加载配置文件
     */
    public void loadConfig(String filePath, boolean isReload) throws CSSException {
        final String METHOD_NAME = "loadConfig(String filePath,boolean isReload)";
    	InputStream is = null;
        File configfile = null;
        
        configfile = new File(filePath);
        // Falls back to ./cssconfig.properties, resolved against the working directory, when the
        // given path is missing or is a directory; fails only if both are unusable.
        if(!configfile.exists() || configfile.isDirectory()){
            configfile = new File(defaultConfigFile);
			if (!configfile.exists() || configfile.isDirectory()) {
                throw new CSSException(CSSAPIErrorCode._10700006, 
                        "."+METHOD_NAME, "未找到指定配置文件！");//不存在，则抛出异常
            }
        }
        // Records the requested path even when the default file was actually read.
        configFile = filePath;
        try {
        	is = new FileInputStream(configfile);
            // The same Properties object is reused across calls, so keys from an earlier load
            // remain unless the new file overrides them.
            configFileProp.load(is);
            //加载基本配置项
            serverURLStr = configFileProp.getProperty("ServerURL");
            digestAlg = configFileProp.getProperty("DigestAlg");
            appID = configFileProp.getProperty("AppID");
            certBaseInfo = configFileProp.getProperty("CertBaseInfo");
            certExtendInfo = configFileProp.getProperty("CertExtendInfo");
			certAlias = configFileProp.getProperty("CertAlias");
			baseInfo = configFileProp.getProperty("BaseInfo");
            
            // A missing or non-numeric value falls back to 0 through convertStr2Int's default
            // argument.
            sendMsgFormat = UtilTool.convertStr2Int(configFileProp.getProperty(
                    "SendMsgFormat"), 0);
            hashActionPosition = UtilTool.convertStr2Int(configFileProp.getProperty(
                    "HashActionPosition"), 0);
            // Boolean parsing yields true only for "true" in any case; missing or other text gives
            // false.
            printLog = new Boolean(configFileProp.getProperty(
                    "PrintLog")).booleanValue();
            
            //加载压缩传输相关配置项
            localeDigestSize = UtilTool.convertStr2Long(configFileProp.getProperty(
                    "LocaleDigestSize"), 0L);
            msgCompTranseSize =  UtilTool.convertStr2Long(configFileProp.getProperty(
                    "MessageCompTranseSize"), 0L);
            // A missing key sets this to 0, not to the field's initial value of 3.
            overSizeForCompose = UtilTool.convertStr2Long(configFileProp.getProperty(
                    "OverSizeForCompose"), 0L);
            plainLimiteSize =  UtilTool.convertStr2Long(configFileProp.getProperty(
                    "PlainLimiteSize"), 0L);
            
            //配置SSL证书
            setCommCertPath(configFileProp.getProperty("CommCertPath"));
            
            //是否返回签名证书和验证签名证书时候的证书解析项集合
            isRtnCertBaseInfo = new Boolean(configFileProp.getProperty(
                    "IsRtnCertBaseInfo")).booleanValue();
            
			compatible=new Boolean(configFileProp.getProperty(
                    "Compatible")).booleanValue();
		
            // A malformed or null ServerURL leaves serverUrl null, so no request goes to the URL of
            // an earlier load.
            setServerURL(serverURLStr);
        } catch (FileNotFoundException ffe) {
            throw new CSSException(CSSAPIErrorCode._10700006, 
                    "."+METHOD_NAME, "未找到指定配置文件！");
        } catch (IOException ioe) {
            throw new CSSException(CSSAPIErrorCode._10700007, 
                    "."+METHOD_NAME, "读取指定配置文件出现IO错误！");
        } finally {
            // Close failures are ignored so they cannot mask the result or exception of the load.
            try{
				if (is != null) {
					is.close();
				}
            } catch (IOException ioe1) {
            }
        }
    }
    
    /**
     * set CSS Server的URL Str
     * @param urlstr CSS Server URL str
     */
    public void setServerURL(String urlstr) {
        this.serverURLStr = urlstr;
        // On a malformed URL the string is still stored and serverUrl becomes null, so no request
        // goes to the previous server.
        try {
            serverUrl = new URL(serverURLStr);
        } catch (MalformedURLException me) {
            serverUrl = null;
        }
    }
    
    /**
     * 
     * get cssserver的URL Str
     * @return css server URL str
     */
    public String getServerURLStr() {
        return serverURLStr;
    }

    /**
     * get cssserver的URL
     * @return css server URL
     */
    public URL getServerURL() {
        return serverUrl;
    }

    /**
     * set CSSServer HTTPS的证书路径
     * @param certPathStr css server的https安全证书位置
     */
    public void setCommCertPath(String certPathStr) {
        // Blank or null paths leave the JVM-wide trustStore property untouched; a non-blank one
        // affects every SSL connection in the process.
        if(certPathStr !=null && certPathStr.trim().length() > 0){
        	System.setProperty("javax.net.ssl.trustStore", certPathStr);
        }
        this.commCertPath = certPathStr;
    }

    /**
     * 
     * get CSSServer HTTPS的证书路径
     * @return css server的https安全证书位置
     */
    public String getCertPath() {
        return commCertPath;
    }
    
    /**
     * 
     * get AppID config item of config file
     * @return get config file config item
     */
    public String getAppID() {
        return appID;
    }

    /**
     * 
     * set APPID config item of config file
     * @param appID APPID config item into the file
     */
    public void setAppID(String appID) {
        this.appID = appID;
    }

	/**
     * 
     * get CertAlias config item of config file
     * @return get config file config item
     */
    public String getCertAlias() {
        return certAlias;
    }

    /**
     * 
     * set CertAlias config item of config file
     * @param certAlias CertAlias config item into the file
     */
    public void setCertAlias(String certAlias) {
        this.certAlias = certAlias;
    }



	  /**
     * 
     * get baseinfo config item of config file
     * @return baseinfo config file config item
     */
    public String getBaseInfo() {
        return baseInfo;
    }

    /**
     * 
     * set baseinfo config item of config file
     * @param baseInfo baseinfo config item into the file
     */
    public void setBaseInfo(String baseInfo) {
        this.baseInfo = baseInfo;
    }


    /**
     * 
     * @return 返回CertBaseInfo配置项的值
     */
    public String getCertBaseInfo() {
        return certBaseInfo;
    }

    public void setCertBaseInfo(String certBaseInfo) {
        this.certBaseInfo = certBaseInfo;
    }

	   /**
     * 
     * @return 返回CertExtendInfo配置项的值
     */
    public String getCertExtendInfo() {
        return certExtendInfo;
    }

	 /**
     * 设置CertExtendInfo配置项的值
     * @param certExtendInfo CertExtendInfo配置项的值
     */
    public void setCertExtendInfo(String certExtendInfo) {
        this.certExtendInfo = certExtendInfo;
    }


    /**
     * 
     * @return 返回DigestAlg配置项的值
     */
    public String getDigestAlg() {
        return digestAlg;
    }

    public void setDigestAlg(String digestAlg) {
        this.digestAlg = digestAlg;
    }
    
    /**
     * 
     * @return the localeDigestSize
     */
    public long getLocaleDigest() {
        return this.localeDigestSize;
    }
    
    /**
     * get overSizeForCompose
     * @return overSizeForCompose
     */
    public long getOverSizeForCompose() {
        return overSizeForCompose;
    }

    
    /**
     * get send message format
     * @return send message format
     */
    public int getSendMsgFormat() {
        return sendMsgFormat;
    }
    
    /**
     * set send message format
     * @param sendMsgFormat send message format
     */
    public void setSendMsgFormat(int sendMsgFormat) {
        this.sendMsgFormat = sendMsgFormat;
    }
    
    /**
     * get hash action position
     * @return hash action position
     */
    public int getHashActionPosition() {
        return hashActionPosition;
    }
    
    /**
     * set hash action position
     * @param hashActionPosition hash action position
     */
    public void setHashActionPosition(int hashActionPosition) {
        this.hashActionPosition = hashActionPosition;
    }
    
    /**
     * get the message compress transfer size
     * @return
     *          the message compress transfer size
     */
    public long getMsgCompTranseSize() {
        return msgCompTranseSize;
    }
    
    /**
     * set the message compress transfer size
     * @param msgCompTranseSize
     *          the message compress transfer size
     */
    public void setMsgCompTranseSize(long msgCompTranseSize) {
        this.msgCompTranseSize = msgCompTranseSize;
    }
    
    /**
     * set overSizeForCompose
     * @param overSizeForCompose overSizeForCompose
     */
    public void setOverSizeForCompose(long overSizeForCompose) {
        this.overSizeForCompose = overSizeForCompose;
    }

    /**
     * @return printLog
     */
    public boolean isPrintLog() {
        return printLog;
    }

    /**
     * @param printLog printLog
     */
    public void setPrintLog(boolean printLog) {
        this.printLog = printLog;
    }

    /**
     * get compatible status
     * @return compatible
     */
    public boolean isCompatible() {
        return compatible;
    }

    /**
     * set compatible
     * @param compatible compatible
     */
    public void setCompatible(boolean compatible) {
        this.compatible = compatible;
    }
}
