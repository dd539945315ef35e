/*
 * Wraps a DSignClient so callers can digest, sign, verify, and build or open digital envelopes
 * from byte arrays, streams or files, with digest algorithm and hash placement read from a static
 * Config that init loads once. Most operations reset the instance's error code and message, call
 * the client, Base64-encode any signature returned, and record a code and description on failure
 * for getErrorCode and getErrorMessage. Successful verifications and decryptions leave the
 * recovered text, file bytes, file name and digest algorithm in fields that later getters, getFile
 * and getCertInfo read. File variants wrap input as XML via DSignTools and delegate to byte-array
 * methods.
 */
package cn.com.talvevo.assp.dsign;

import cn.com.talvevo.assp.css.client.CSSAPIErrorCode;
import cn.com.talvevo.assp.css.client.CSSException;
import cn.com.talvevo.assp.css.client.Config;
import cn.com.talvevo.assp.css.client.DSignClient;
import cn.com.talvevo.assp.css.client.ResultSet;
import cn.com.talvevo.assp.css.client.util.Base64;
import cn.com.talvevo.assp.css.client.util.CommUtil;
import cn.com.talvevo.assp.css.client.util.UtilTool;
import cn.com.talvevo.assp.css.util.EnvelopResponseSet;
import cn.com.talvevo.assp.css.util.parser.EnvelopSimpResponseParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;

/** 签名验签类 负责与Client提供的功能接口交互
 */
public class DSign {
	
	/**
	 * Shared by every instance: the constructor and init both fetch it from Config.getInstance,
	 * and only init loads a configuration file into it.
	 */
	private static Config config = null ;	//系统配置
	
	/**
	 * Written only inside init's lock on DSign.class; once true, later init calls return true
	 * without reloading anything.
	 */
	private static boolean IS_INITED = false ; //是否初始化标志

	/**
	 * Status of the last operation, 0 meaning success; most public methods reset it on entry, so
	 * it must be read before the next call on the same instance.
	 */
	private long longErrCode = 0L ;
	
	private String strErrMsg = null ;		//错误描述
	
	/**
	 * Cleared at the start of each verification or decryption and then replaced by the ResultSet
	 * the client returns; getCertInfo reads certificate items from whatever it holds.
	 */
	private ResultSet rs = null ;			//验证 解密 等结果
	
	private DSignClient dsclient = null ;

	
	/**
	 * Refreshed from config.getDigestAlg at the start of each signing method and passed straight
	 * to the client's sign calls.
	 */
	private String digestAlgID = null; //原文摘要算法，签名接口中需要使用到
	
	/**
	 * Receives the recovered content as text when a verification or decryption result has an empty
	 * file name; decryptSignedEnvelop reads it back as the signature to verify.
	 */
	private String plainData = "";       //明文，验签接口使用到
	
	
	/**
	 * Set on success by the byte-array verifyDetachedSign, verifyAttachedSign and
	 * verifySubsequent; the stream verification and decryption leave it untouched.
	 */
	private String rndigestAlgID = "";			//验签接口返回的原文摘要算法的标识。
	
	/**
	 * Filled instead of plainData when a result carries a non-empty file name; getFile writes
	 * these bytes to disk.
	 */
	private byte[] filePlainData = null; //一个类型为byte[]的属性，存储从服务器取回的原文内容
	
	/**
	 * Empty means the last result was plain text; decryptEnvelop Base64-decodes the name before
	 * storing it, while the verification methods store it as returned.
	 */
	private String fileName      = ""; //保存取回的原文文件的文件名
	
	/**
	 * <p>
	 * 设置原文文件内容
	 * </p>
	 * @param filePlainData 原文文件内容
	 */
	public void setFilePlainData(byte[] filePlainData){
		this.filePlainData = filePlainData ;
	}
	public byte[] getFilePlainData(){
		return this.filePlainData;
	}
	public void setFileName(String fileName){
		this.fileName = fileName ;
	}
	public String getFileName(){
		return this.fileName;
	}
	
	
	
	public String getPlainData() {
		return plainData;
	}
	public void setPlainData(String plainData) {
		this.plainData = plainData;
	}

	/**
	 * Each instance gets its own client and result set, but the config assignment overwrites the
	 * shared static field; the file itself is loaded only by init.
	 */
	public DSign() {
		dsclient = new DSignClient();
		config = Config.getInstance() ;
		rs = new ResultSet();
	}
	
	/**
	 * <p>
	 * 完成初始化工作
	 * </p>
	 * @param filePath  配置文件路径
	 * @return true 成功 false 失败
	 */
	public static boolean init(String filePath) {
		// Locking on the class keeps two threads from loading the configuration at the same time.
		synchronized (DSign.class) {
			if (IS_INITED == false) {
				try {

					if (null == config) {
						config = Config.getInstance() ;
					}
					// On CSSException the method returns false with IS_INITED still unset, so a
					// later call can retry, for example with a corrected path.
					config.loadConfig(filePath, false);
					
				} catch (CSSException e) {
					return false;
				}
				IS_INITED = true;
			}
		}

		return IS_INITED;
	}
	
	/**
	 * <p>
	 * 返回错误码
	 * </p>
	 * @return long 错误码
	 */
	public long getErrorCode() {
		return this.longErrCode;
	}

	/**
	 * <p>
	 * 返回错误描述
	 * </p>
	 * @return String 错误描述
	 */
	public String getErrorMessage() {
		return this.strErrMsg;
	}
	
	public long setAlgorithm(String strSignType, String strEncType) {
		
		return 0;
	}

	
    public String getData()
    {
        return plainData;
    }

    public String getRndigestAlgID()
    {
    	return rndigestAlgID;
	}
	



	/**
	 * Posts a fixed doDigest request to the configured server URL and returns the
	 * SS-Server-Version header of the reply, or null with the exception text in strErrMsg when the
	 * response cannot be read.
	 */
	public String getServerVersion() {		
		
		HttpURLConnection conn = null;
		OutputStream out_stream = null;

		try {
	    	
			URL serverURL = config.getServerURL();

	 
			conn = (HttpURLConnection) serverURL.openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
	    	
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml;charset=UTF-8");	    	

			// Content-Length is taken from the UTF-8 byte count rather than the character count,
			// so it matches the bytes written below.
			byte[] outData = VERSION_REQ_XML.getBytes("UTF-8");
			int XMLDateLength = outData.length;

			conn.setRequestProperty("Content-Length", Integer.toString(XMLDateLength));
			out_stream = conn.getOutputStream();
			out_stream.write(VERSION_REQ_XML.getBytes("UTF-8"));
			out_stream.flush();

		} catch (Exception ex) {
		
			try {
				if (null != out_stream) {
					out_stream.close();
				}
			}catch (Exception exx){
				
			}
	    	
			try {
				if (null != conn) {
					conn.disconnect();
				}		
			} catch (Exception exxx){
				
			}
			strErrMsg = "发送请求失败！";
		}

		// 获取HTTP响应信息，服务器版本在响应头中返回
		try {
			
			InputStream inputStream = conn.getInputStream();
	    	
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int i = -1;
			while ((i=inputStream.read(b)) > 0) {
			}

			// The version is read from a response header, not the body; getHeaderField gives null
			// when the server omits that header.
			String serverVersion = conn.getHeaderField("SS-Server-Version");
	    	
			return serverVersion;

		} catch (Exception e) {
			strErrMsg = e.getMessage();
			return null;
		}finally {

			// Runs on both success and failure so the stream is closed and the connection released
			// once the header has been read.
			if (null != out_stream) {
				
				try{
					out_stream.close();
					
				}catch(IOException ex){
					
					strErrMsg = ex.getMessage();
					
				}
				
				
			}

			if (null != conn) {
				conn.disconnect();
			}		
		}
	}

	/**
	 * Fixed request body used only to obtain a server reply; its plain text is a Base64 value and
	 * MD5 the requested algorithm.
	 */
	private static final String VERSION_REQ_XML = 
			"<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>" +
			"<DSignContext Version =\"2.0\">" +
			"<Request svcid=\"doDigest\">" +
			"<ParaInfo>" +
			"<PlainText>cGxhaW5UZXh0VGVzdA==</PlainText>" +
			"<DigestALG>MD5</DigestALG>" +
			"</ParaInfo>" +
			"</Request>" +
			"</DSignContext>" ;

	/**
	  * <p>
	  *摘要
	  * </p>
     *@param strDigest :被摘要的原文
     *@param alg :使用的算法
	  * @return 摘要结果
     */
    public String digest(String strDigest, String alg) {
    	
    	// Sends the text and algorithm to the client's digest call and parses the XML reply; the
    	// result is the reply's plain data on success, otherwise null.
    	String lreturnValue = null;

		this.longErrCode = 0 ;
		this.strErrMsg = null;

		EnvelopResponseSet eResSet = new EnvelopResponseSet();
    	String serverResponseXml = null;
    	
        try {
			
        	serverResponseXml = dsclient.digest( strDigest, alg );


        	// A null or empty reply leaves the result null while longErrCode stays 0, so callers
        	// should test the return value as well as the code.
        	if (null !=serverResponseXml && serverResponseXml.length()>0) {
        		
        		EnvelopSimpResponseParser esrp = new EnvelopSimpResponseParser() ;
        		eResSet = esrp.parserXML( serverResponseXml ) ;

        		if (eResSet.isSucceed()) {
					lreturnValue = eResSet.getPlainData() ;
				}else {
					// A missing or non-numeric code is recorded as -10700000.
					this.longErrCode = UtilTool.convertStr2Long(eResSet.getErrCode(), -10700000L);
					lreturnValue = null;
				}
        	}

		} catch (CSSException e) {
			
			// A thrown CSSException is turned into the same code and description fields that a
			// failed reply uses, so callers check one place for both.
			this.longErrCode = UtilTool.convertStr2Long( e.getCode(), -10700000L );
			this.strErrMsg = e.getDescription() ;
			
		}
		

		return lreturnValue;
	
	}
	
	
	
	
	
	/**
	  * <p>
	  *简单的签名 不带原文
	  * </p>
	  *@param applyID : dn或证书序列号
	  *@param plainData : 待签名的byte数据
	  *@return String BASE64 编码的签名结果
	  */
	public String simpleSign(String applyID, byte[] plainData) {		
		// Error state is reset first; a null return with code 0 means the client gave back no
		// signature bytes.
		this.longErrCode = 0;
		this.strErrMsg = null;

		String strRtnValue = null;
		
        byte[] signedData = null;
		
        try {
			
        	// Read fresh on every call, so a reloaded configuration takes effect on the next
        	// signature.
        	digestAlgID 	= config.getDigestAlg();
        	
    		if (digestAlgID!=null && 0 == digestAlgID.trim().length()) {
    		}
			
			// Hash position 0 sends the whole data to doSign for server-side hashing; any other
			// value calls doQuickSign, which the branch comment says hashes on the client.
			if (config.getHashActionPosition() == 0) { 
			
				// 服务端做hash
				
				signedData = dsclient.doSign(plainData, false, false, false, this.digestAlgID, applyID);
				
			}else  {
				
				// 客户端做hash
				signedData = dsclient.doQuickSign( plainData, true, false, digestAlgID, applyID);
				
			}
			
			

	    	//非空的判断
			if (null!=signedData && signedData.length > 0) {
				// The raw signature is Base64-encoded and passed through processBase64Code, the
				// same post-processing every signing method here applies.
				strRtnValue = UtilTool.processBase64Code(new String(Base64.encode(signedData)) );
			}
			

		} catch (CSSException e) {
			
			this.longErrCode = UtilTool.convertStr2Long( e.getCode(), -10700000L );
			this.strErrMsg = e.getDescription();
			
		}
		
		return strRtnValue ;
	}

	/**
	 * <p>
	 * 分离式签名
	 * </p>
	 *@param applayID : dn或证书序列号
	 *@param plainData : 待签名的byte数据
	 * @return String BASE64 编码的签名结果
	 */
	

	public String detachSign(String applayID, byte[] plainData) {

		// Same flow as simpleSign; the difference lies only in the flags passed to doSign below.
		this.longErrCode = 0;
		this.strErrMsg = null;

		String strRtnValue = null;
		
        byte[] signedData = null;
		
        try {
			
        	digestAlgID 	= config.getDigestAlg();
        	
    		if (digestAlgID!=null && 0 == digestAlgID.trim().length()) {
    		}
			
			if (config.getHashActionPosition() == 0) { // 服务端做hash
				
				// Unlike simpleSign's doSign(false, false, false), the second flag is true here;
				// the client-side branch is identical to simpleSign's.
				signedData = dsclient.doSign(plainData, false, true, false, this.digestAlgID, applayID);
				
				
			}else  {
				// 客户端做hash		
				signedData = dsclient.doQuickSign( plainData, true, false, digestAlgID, applayID);
				
			}

	    	//非空的判断
			if (null!=signedData && signedData.length > 0) {
			
				strRtnValue = UtilTool.processBase64Code(new String(Base64.encode(signedData)) );
			}
			
		} catch (CSSException e) {
			this.longErrCode = UtilTool.convertStr2Long( e.getCode(), -10700000L );
			this.strErrMsg = e.getDescription();
		}
		
		return strRtnValue ;

	}
	
	

	public String detachSign( String applyID, InputStream is) {
		
        // Unlike the byte-array form, this overload ignores the hash position and always sends the
        // stream to doSign.
        this.longErrCode = 0;
		this.strErrMsg = null;

		String strRtnValue = null;
		
        byte[] signedData = null;
		
        try {
			
        	digestAlgID 	= config.getDigestAlg();
        	
    		// Only this overload substitutes SHA-1 when the configured algorithm is null or blank;
    		// the byte-array variants pass it on unchanged.
    		if (digestAlgID==null || 0 == digestAlgID.trim().length()) {
    			digestAlgID = "SHA-1"; // 默认算法 SHA-1
    		}
			
			
			signedData = dsclient.doSign(is,  true, false, digestAlgID, applyID);
			
	    	//非空的判断
			if (null!=signedData && signedData.length > 0) {
			
				strRtnValue = UtilTool.processBase64Code(new String(Base64.encode(signedData)) );
			}
			
		} catch (CSSException e) {
			this.longErrCode = UtilTool.convertStr2Long( e.getCode(), -10700000L );
			this.strErrMsg = e.getDescription();
		}
		
		return strRtnValue ;

	}
	
	
	
	
	
	/**
	  * <p>
	  * 验证分离式签名结果
	  * </p>
	  *@param byteEncData : 已签名数据（BASE64编码）
	  *@param byteEncPlainData : 源明文数据（未进行BASE64 编码）
	  *@return 0 验证通过，非0 验证失败
	  */
	

	public long verifyDetachedSign(byte[] byteEncData, byte[] byteEncPlainData) {
		// The signature argument is Base64 text while the plain data is raw bytes; convertBase64
		// and Base64.decode turn the former into raw signature bytes.
		this.longErrCode = 0;
		this.strErrMsg = null;
		// Clearing first means a thrown exception leaves an empty result rather than the previous
		// call's certificate data for getCertInfo.
		rs.clear();
		
		long lRtnValue = 0;
	 
	try{
		// Hash position 0 uses verifySign, any other value verifyQuickSign, mirroring the choice
		// made when signing.
		if (config.getHashActionPosition() == 0) { 
			
			//验签服务器做hash
			rs = dsclient.verifySign( byteEncPlainData, Base64.decode(UtilTool.convertBase64(byteEncData)),
					config.getBaseInfo(), config.getCertBaseInfo(), config.getCertExtendInfo());
		} else{
			
			//验签客户端软件做hash
			rs = dsclient.verifyQuickSign(byteEncPlainData, Base64.decode(UtilTool.convertBase64(byteEncData)),
	    	        config.getBaseInfo(), config.getCertBaseInfo(), config.getCertExtendInfo());
		}
		if (!rs.isSucceed()) {
			// The fallback passed here is positive, whereas the exception branch passes a negative
			// one, so a default code shows which path produced it.
			lRtnValue = UtilTool.convertStr2Long(rs.getErrcode(),10700000L);
			this.longErrCode = lRtnValue;
			this.strErrMsg= rs.getErrDisc();			
		} else{
			this.rndigestAlgID =   rs.getDigestAlgID();       //原文签名前采用的摘要算法标识
			byte[] plaindata   =   rs.getPlainData();         //原文,(byte[]类型)
			this.fileName      =   rs.getFileName();          //保存原文文件的文件名
			if (fileName.equals("")) {                        //假如返回的fileName属性为空字符串，则说明返回的是纯文本格式原文，重新赋给plainData属性
				     // new String(byte[]) decodes with the platform default charset, so non-ASCII
				     // text depends on the running JVM.
				     this.setPlainData(new String(plaindata));
			}else{                                            //假如返回的fileName属性不为空字符串，则说明返回的是文件格式原文，重新赋给byte[] filePlainData属性
				     this.setFilePlainData(plaindata);
			}
		}
	}catch(CSSException e){
		lRtnValue = UtilTool.convertStr2Long (e.getCode(),-10700000L);
		this.longErrCode = lRtnValue;
		this.strErrMsg = e.getDescription();
	}
	return lRtnValue;
}
	
	/**
	  * <p>
	  * 验证分离式签名结果
	  * </p>
	  *@param byteEncData : 已签名数据（BASE64编码）
	  *@param is 明文数据输入流
	  *@return 0 验证通过，非0 验证失败
	  */
	public long verifyDetachedSign(byte[] byteEncData, InputStream is) {
		
		// Always uses verifySign on the stream and, unlike the byte-array form, stores no plain
		// data, file name or digest algorithm on success.
		this.longErrCode = 0;
		this.strErrMsg = null;

		
		rs.clear();
		
		long lRtnValue = 0;
		
		try {
			
			rs = dsclient.verifySign( is, Base64.decode(UtilTool.convertBase64(byteEncData)),
					config.getBaseInfo(), config.getCertBaseInfo(), config.getCertExtendInfo());
			
			if (!rs.isSucceed()) {
				
				lRtnValue = UtilTool.convertStr2Long(rs.getErrcode(), 10700000L) ;
				this.strErrMsg= rs.getErrDisc();
				this.longErrCode = lRtnValue;
				
			} 
			
		}catch (CSSException e){
			
			lRtnValue = UtilTool.convertStr2Long(e.getCode(), -10700000L) ;
			this.strErrMsg = e.getDescription();
			this.longErrCode = lRtnValue;
		}
			
			
		return lRtnValue;
		
	}


	
	/**
	 * <p>
	 * 简单式签名结果通用验证。
	 * </p>
	 *@param byteEncData 已签名数据（BASE64编码）
	 *@param byteEncPlainData 源明文数据（未进行BASE64 编码）
	 *@return 0 验证通过，非0 验证失败，错误信息通过getErrorMessage()获取
	 */
	public long simpleVerifySign(byte[] byteEncData, byte[] byteEncPlainData) {
		// Simple signatures are verified exactly as detached ones, with the same side effects on
		// rs, plainData and the error fields.
		return verifyDetachedSign(byteEncData, byteEncPlainData) ;
	}
	
	
	/**
	  * <p>
	  * 获取证书项的值
	  * </p>
	  * @param strCertType String 证书类型 "VS" 验证签名返回的证书信息
	  * @param intInfoType Int 根据证书类型要获取的证书信息类型
	  * @param strOid String 证书项的OID，不为空时按OID获取
	  * @return String szRet 对应的证书信息
	  */
	public String getCertInfo(String strCertType, int intInfoType, String strOid) {
		
		// Only type "VS" reads the last verification result; any other type returns an empty
		// string, and a null type throws from equalsIgnoreCase.
		if (strCertType.equalsIgnoreCase("VS")) {
			
			if (null == rs) {

				return "";
			}
			
			// A non-blank OID takes precedence, so intInfoType is ignored whenever strOid has
			// content.
			if (null!=strOid && strOid.trim().length()!=0){
				
				return rs.getCertItemValue(strOid);
			}


			// Types 0 to 6 map to fixed item keys, type 4 passing the subject DN through
			// getMailFormDN; any other value yields an empty string.
			switch (intInfoType) {
			case 0:
				return rs.getCertItemValue("subjectdn");

			case 1:
				return rs.getCertItemValue("issuerdn");

			case 2:
				return rs.getCertItemValue("sn");

			case 3:
				return rs.getCertItemValue("version");

			case 4:
				return (UtilTool.getMailFormDN(rs.getCertItemValue("subjectdn")));

			case 5:
				return rs.getCertItemValue("notbefore");

			case 6:                          
				return rs.getCertItemValue("notafter");

			default:
				return "";
			}
			
		}

		return "";
	}
	
	
	/**
	  * <p>
	  * 带原文（Attached）签名
	  * </p>
	  *@param applayID : dn或证书序列号String
	  *@param plainData : 待签名byte[]
	  *@return BASE64 编码的签名结果String
	  */
	public String attachSign(String applayID, byte[] plainData){
		// The signature includes the original data, so verifyAttachedSign later needs only this
		// output.
		this.longErrCode = 0;
		this.strErrMsg = null;	

		String strRtnValue = null;
		
        byte[] signedData = null;
		
        try {
			
        	digestAlgID 	= config.getDigestAlg();
        	
    		if (digestAlgID!=null && 0 == digestAlgID.trim().length()) {
    		}
			
			// Flags are (true, true, false), against (true, true, true) in subsequentVerifySign
			// and (false, true, false) in detachSign.
			signedData = dsclient.doSign(plainData, true, true, false, this.digestAlgID, applayID);
			
	    	//非空的判断
			if (null == signedData || signedData.length <= 0) {
				strRtnValue = null ;
			} else
			
				strRtnValue =UtilTool.processBase64Code( new String(Base64.encode(signedData)) );
			
		} catch (CSSException e) {
			this.longErrCode = UtilTool.convertStr2Long( e.getCode(), -10700000L );
			this.strErrMsg = e.getDescription();
		}
		
		return strRtnValue ;
	}

	
	 /**
	 * <p>
	 * 验证Attached结构签名结果
	 * </p>
	 * @param signedData byte[] 已签名结果（BASE64编码）
	 * @return 0 验证通过，非0 验证失败
	 */
	public long verifyAttachedSign(byte[] signedData){
		// On success the embedded original is unpacked into plainData or filePlainData depending
		// on whether the result names a file.
		this.longErrCode = 0;
		this.strErrMsg = null;
		rs.clear();
		long lRtnValue = 0;
		
		// Null is passed on purpose because the data to check travels inside the attached
		// signature.
		byte[] plainData = null; //验签不需要传入原文内容

		try{
			rs = dsclient.verifySign(plainData, Base64.decode(UtilTool.convertBase64(signedData)),
				        config.getBaseInfo(), config.getCertBaseInfo(), config.getCertExtendInfo());
			
			if (!rs.isSucceed()) {
				lRtnValue = UtilTool.convertStr2Long(rs.getErrcode(),10700000L);
				this.longErrCode = lRtnValue;
				this.strErrMsg= rs.getErrDisc();			
			} else{
				this.rndigestAlgID =   rs.getDigestAlgID();       //原文签名前采用的摘要算法标识
				byte[] plaindata   =   rs.getPlainData();         //原文,(byte[]类型)
				this.fileName      =   rs.getFileName();          //保存原文文件的文件名
				if (fileName.equals("")) {                        //假如返回的fileName属性为空字符串，则说明返回的是纯文本格式原文，重新赋给plainData属性
					     this.setPlainData(new String(plaindata));
				}else{                                            //假如返回的fileName属性不为空字符串，则说明返回的是文件格式原文，重新赋给byte[] filePlainData属性
					     this.setFilePlainData(plaindata);
				}
			}
		}catch(CSSException e){
			lRtnValue = UtilTool.convertStr2Long (e.getCode(),-10700000L);
			this.longErrCode = lRtnValue;
			this.strErrMsg = e.getDescription();
		}
		return lRtnValue;
	}
	
	
	/**
	 * <p>
	 * 附加签名
	 * </p>
	 *@param applayID : dn或证书序列号String
	 *@param plainData : 待签名byte[]
	 * @return 	String BASE64 编码的签名结果
	 */

	public String subsequentVerifySign(String applayID, byte[] plainData) {
		
		this.longErrCode = 0;
		this.strErrMsg = null;	

		// Starting from an empty string makes this method return "" rather than null both when no
		// signature comes back and after an exception.
		String strRtnValue = "";
		
        byte[] signedData = null;
		
        try {
			
        	digestAlgID = config.getDigestAlg();
        	
    		if (digestAlgID!=null && 0 == digestAlgID.trim().length()) {
    		}
			
			// All three doSign flags are true, the only signing call here that sets the last one.
			signedData = dsclient.doSign(plainData, true, true, true, this.digestAlgID, applayID);
			
	    	//非空的判断
			if (null!=signedData && signedData.length > 0) {
			
				strRtnValue =UtilTool.processBase64Code(new String(Base64.encode(signedData)));
			}
			
		} catch (CSSException e) {
			this.longErrCode = UtilTool.convertStr2Long( e.getCode(), -10700000L );
			this.strErrMsg = e.getDescription();
		}
		
		return strRtnValue ;		

	}
	/**
	 * <p>
	 * 验证附加签名
	 * </p>
	 *@param  signedData 已签名数据（BASE64编码）
	 *@return 0 验证通过，非0 验证失败，错误信息通过getErrorMessage()获取
	 */
	public long verifySubsequent(byte[] signedData) {
		
		this.longErrCode = 0;
		this.strErrMsg = null;
		
		rs.clear();
		
		long lRtnValue = 0;

		byte[] plainData = null ;
		
		try {
			
			// Uses verify4Subsequent rather than verifySign; the success handling that follows
			// matches verifyAttachedSign.
			rs = dsclient.verify4Subsequent(plainData, Base64.decode(UtilTool.convertBase64(signedData)),
			        config.getBaseInfo(), config.getCertBaseInfo(), config.getCertExtendInfo());
			
			
			if (!rs.isSucceed()) {
				
				lRtnValue = UtilTool.convertStr2Long(rs.getErrcode(), 10700000L) ;
				this.strErrMsg= rs.getErrDisc();
				this.longErrCode = lRtnValue;
				
			} else {
				
				this.rndigestAlgID =   rs.getDigestAlgID();       //原文签名前采用的摘要算法标识
				byte[] plaindata   =   rs.getPlainData();         //原文,(byte[]类型)
				this.fileName      =   rs.getFileName();          //保存原文文件的文件名
				
				if (fileName.equals("")) {                        //假如返回的fileName属性为空字符串，则说明返回的是纯文本格式原文，重新赋给plainData属性
					     this.setPlainData(new String(plaindata));
				}else{                                            //假如返回的fileName属性不为空字符串，则说明返回的是文件格式原文，重新赋给byte[] filePlainData属性
					     this.setFilePlainData(plaindata);
				}
			}
			
		} catch (CSSException e) {
			
			lRtnValue = UtilTool.convertStr2Long(e.getCode(), -10700000L) ;
			this.strErrMsg = e.getDescription();
			this.longErrCode = lRtnValue;
		}
		
		
		
		return lRtnValue;
	}
	
	
	
	
		
	/**
	 * <p>
	 * 数字信封加密
	 * </p>
	 *@param strCertAlias 表示服务端证书的DN字符串数组
	 *@param bOrgData 表示需要加密的目标数据
	 *@return Base64编码后的数字信封结果String
	 */
	public String encryptEnvelop(String[] strCertAlias, byte[] bOrgData) {
		
		// Every failure path returns an empty string; only success returns the parsed envelope
		// data.
		this.longErrCode = 0;
		this.strErrMsg = null;
		
		String envelopData = null;
		
		EnvelopResponseSet eResSet = new EnvelopResponseSet();
    	String serverResponseXml = null;

        try {
        	// The third argument is always an empty string from this wrapper; the reply is XML
        	// parsed by EnvelopSimpResponseParser.
        	serverResponseXml = dsclient.makeEnvelop(strCertAlias, bOrgData, "");
        	
        	if (null!=serverResponseXml && serverResponseXml.length()>0){
				EnvelopSimpResponseParser esrp = new EnvelopSimpResponseParser() ;
				
	    		eResSet = esrp.parserXML( serverResponseXml ) ;
	    		
				if ( eResSet.isSucceed() ) {
					envelopData = eResSet.getEnvelopData() ;
					return envelopData; 
				} else {
					
			        this.longErrCode = UtilTool.convertStr2Long( eResSet.getErrCode(), -10700000L );
			        this.strErrMsg = eResSet.getErrDisc();
			        return "";
				}
				
				
			}else {
				
			    // An empty reply carries no error code of its own, so a fixed API code and message
			    // are recorded instead.
			    this.longErrCode = CSSAPIErrorCode._10703108;
			    this.strErrMsg = "服务器返回报文为空" ;
			    return "";
			}


		} catch (CSSException e) {
			
			this.longErrCode = UtilTool.convertStr2Long( e.getCode(), -10700000L );
			this.strErrMsg = e.getDescription();
			return "";

		} 
		

	}
	
	
/**
 * 数字信封解密接口
 * @param bEnvelop  Base64编码后的加密信封字节数据
 * @return ErrorCode 
 */
	public long decryptEnvelop(byte[] bEnvelop) {
		
		// The envelope bytes go to unEnvelop unchanged; the code is also left in longErrCode for
		// the file wrappers to read.
		this.longErrCode = 0;
		this.strErrMsg = null;
		long lRtnValue = 0 ;
		rs.clear ();
		
		try {
			rs = dsclient.unEnvelop(bEnvelop);
			
			if ( !rs.isSucceed() ) {	
				
				lRtnValue = UtilTool.convertStr2Long(rs.getErrcode(),10700000L);
				this.longErrCode = lRtnValue;
				this.strErrMsg = rs.getErrDisc();
				
			} else{
				byte[] plaindata	=	rs.getPlainData();
								
				this.fileName		=   rs.getFileName();
				
				if (fileName.equals("")){
					this.setPlainData(new String(plaindata));
				}else{
					// Only here is the file name Base64-decoded before being stored, so getFile
					// can use it directly as a path component.
					fileName     	=   new String(Base64.decode(fileName));
					this.setFilePlainData(plaindata);
				}
			}
			
		} catch (CSSException e){
			
			// This exception branch passes a positive fallback, unlike the other methods, and
			// returns the stored code directly.
			this.longErrCode = UtilTool.convertStr2Long(e.getCode(), 10700000L ) ;
			this.strErrMsg = e.getDescription();
			return this.longErrCode ;
		}
		return lRtnValue;
	}
	
	/**
	 * <p>
	 * 签名并利用数字信封加密
	 * </p>
	 * @param strSignCertAlias	String	签名证书
	 * @param strEncCertAlias	String[]	加密证书
	 * @param alOrgData			要签名并加密的数据
	 * @return String 签名并加密完成的数字信封
	 */
	public String encryptSignedEnvelop(String strSignCertAlias, String[] strEncCertAlias, ArrayList alOrgData) {
	
		// Signs the single element with attachSign, then encrypts the Base64 signature text; the
		// result is null if signing failed and an empty string if encryption failed.
		String signedEnvelopData = null ;
		String signReturn = null ;
		
		// 判断原文内容有几个
		if (alOrgData.size() == 1) {
			
			// The element must be a byte[]; any other type throws ClassCastException here.
			signReturn = attachSign(strSignCertAlias, (byte[]) alOrgData.get(0) );
			
		} else{
			
			this.longErrCode = CSSAPIErrorCode._10703105;
			this.strErrMsg = "用于应用扩展，目前未支持，请不要在ArrayList中添加一个以上的原文！";
		}
		
		// getErrorCode and getErrorMessage return these same fields, so the assignments keep
		// whatever the failing call recorded.
		if ("".equals(signReturn) || null == signReturn) {
			
			this.longErrCode = getErrorCode() ;
			this.strErrMsg = getErrorMessage() ;
			
		} else
        	signedEnvelopData = encryptEnvelop(strEncCertAlias, signReturn.getBytes()) ;
        	
      //非空的判断
        if ( "".equals(signedEnvelopData) || null == signedEnvelopData) {
        	this.longErrCode = getErrorCode() ;
			this.strErrMsg = getErrorMessage() ;
        	
        }
        return signedEnvelopData ;
       
	}
	
	/**
	 * 解开数字信封并验证签名
	 * @return 0成功，错误代码失败
	 */
	public long decryptSignedEnvelop(byte[] bEnvelopInDataResultData) {
		// Decrypts first, then verifies the decrypted text as an attached signature; -1 stays the
		// result unless a step reports a code or both steps succeed.
		this.longErrCode = 0;
		this.strErrMsg = null;
		
		long envelopRtnValue = -1 ;
		long signedRtnValue = -1 ;
		long lRtnValue = -1 ;
		
		String signedData = null ;
		
		envelopRtnValue = decryptEnvelop(bEnvelopInDataResultData);
		
		if ( envelopRtnValue != 0 ) {
			
			this.longErrCode = getErrorCode() ;
			this.strErrMsg = getErrorMessage() ;
			lRtnValue = envelopRtnValue ;
			
		} else{
			
			// The decrypted content is the Base64 attached signature produced by
			// encryptSignedEnvelop; verifying it replaces plainData or filePlainData with the
			// original content.
			signedData = getData();
			
		
			signedRtnValue = verifyAttachedSign( signedData.getBytes() ) ;
			if ( signedRtnValue != 0 ) {
				this.longErrCode = getErrorCode() ;
				this.strErrMsg = getErrorMessage() ;
				lRtnValue = signedRtnValue ;
				
			}
		
			// Success needs both codes at 0; a failed verification has already copied its code
			// into lRtnValue above.
			if ( envelopRtnValue == 0 && signedRtnValue == 0 )
				lRtnValue = 0 ;
		
		}
		
		return lRtnValue ;
	}
	/**
	 * <p>
	 * 对文件做带原文的数字签名，签名结果可写入文件
	 * </p>
	 * @param   applyID  String 签名证书的DN或证书序列号
	 * @param   strFileNameIn  String 原文文件名（全路径）
	 * @param   strFileNameOut String 签名结果写入的文件名，为空时直接返回签名结果
	 * @return  String 签名结果，写入文件时返回""，失败返回null
	 */
	
	public String attachSign(String applyID, String strFileNameIn, String strFileNameOut) {
		// The signed data is an XML description of the file rather than its raw bytes; the
		// verification methods rebuild the same XML to check it.
		String strSignedResult = null ;
		String strXmlPlainFileInfo = "";
		
		if (CommUtil.isNull(strFileNameIn)) {
			this.longErrCode = CSSAPIErrorCode._10703110;
			this.strErrMsg = "参数不合法，原文文件的全路径不能为空！";
			return null;
		}
		
		
		try{
			//1  整理要签名的原文文件（目前接口仅支持对一个原文文件签名）
		    ArrayList alData = new ArrayList();
		    alData.add(strFileNameIn);
		     
		    // DSignTools builds the XML for a one-entry list with type "F"; its bytes, not the
		    // file's, are passed to attachSign.
		    strXmlPlainFileInfo = DSignTools.generateSignDataXmlSB(alData, "F").toString();
		      
			
			//2  利用带原文签名接口签名
			strSignedResult = attachSign(applyID, strXmlPlainFileInfo.getBytes());
            // An empty result means attachSign already recorded the error, so null is returned
            // without touching the error fields.
            if (null == strSignedResult || 0 == strSignedResult.length()) {
            	return null;
            }
            //3  签名结果保存到文件
			if (null == strFileNameOut || 0 == strFileNameOut.length()) {
				return strSignedResult;
			}
		    
			// The file receives the Base64 signature text, which is what
			// verifyAttachedSign(String) reads back.
			DSignTools.writeByteToFile(strFileNameOut, strSignedResult.getBytes());
		}catch(CSSException e){
			this.longErrCode = UtilTool.convertStr2Long(e.getCode(), -10700000L);
			this.strErrMsg = e.getDescription();
			return null;
		} 
		
		return "";
	}
/**
 * 验证本地文件的签名结果  
 * @param strFileNameAttached    String 写入签名结果的文件名
 * @return 0 验证成功，非0 验证失败
 */
	public long verifyAttachedSign(String strFileNameAttached) {
		//验证接口用到的签名结果（表达方式为byte[]）
		byte[] byteSignedFileInfoData = null ;
		//验证接口返回的错误码
		long longReturn = 0;
		
		// The file must contain Base64 signature text, such as that written by the file form of
		// attachSign.
		try {
			//1  读文件
			byteSignedFileInfoData = DSignTools.readFile(strFileNameAttached);
			
			//2  验证签名
			longReturn = verifyAttachedSign(byteSignedFileInfoData) ;
		} catch (CSSException e) {                 // 验签本身已处理错误，这里只处理读文件的异常
			longReturn = UtilTool.convertStr2Long(e.getCode(), -10700000L);
			this.longErrCode = longReturn;
			this.strErrMsg = e.getDescription();
		}
		return longReturn;
	}

	/**
	 * <p>
	 * 对文件做附加签名，签名结果可写入文件
	 * </p>
	 * @param   applyID String  签名证书的DN或证书序列号.
	 * @param   strFileNameIn String  文件名.
	 * @param   strFileNameOut String  签名结果写入的文件名.
	 * @return  String  Base64编码的签名结果，写入文件时返回""，失败返回null
	 */
public String subsequentVerifySign(String applyID, String strFileNameIn, String strFileNameOut) {

	// Same steps as the file form of attachSign, but signing with subsequentVerifySign.
	String strSignedResult = null ;
	String strXmlPlainFileInfo = "";
	
	if (CommUtil.isNull(strFileNameIn)) {
		this.longErrCode = CSSAPIErrorCode._10703110;
		this.strErrMsg = "参数不合法，原文文件的全路径不能为空！";
		return null;
	}
	
	
	try {
		//1  整理要签名的原文文件（目前接口仅支持对一个原文文件签名）
	    ArrayList alData = new ArrayList();
	    alData.add(strFileNameIn);
	     
	    strXmlPlainFileInfo = DSignTools.generateSignDataXmlSB(alData, "F").toString();
	      
		
		//2  利用附加签名接口签名
		strSignedResult = subsequentVerifySign(applyID, strXmlPlainFileInfo.getBytes());
        // The byte-array form returns "" on failure, so the length test, not the null test,
        // usually catches errors here.
        if (null == strSignedResult || 0 == strSignedResult.length()) {
        	return null;
        }
        //3  签名结果保存到文件
		if (null == strFileNameOut || 0 == strFileNameOut.length()) {
			return strSignedResult;
		}
	    
		DSignTools.writeByteToFile(strFileNameOut, strSignedResult.getBytes());
	} catch (CSSException e) {
		this.longErrCode = UtilTool.convertStr2Long(e.getCode(), -10700000L);
		this.strErrMsg = e.getDescription();
		return null;
	}
	
	return "";
}
/**
 *  验证本地文件的附加签名结果  
 * @param strFileNameAttached    String 写入签名结果的文件名
 * @return 0 验证成功，非0 验证失败
 */
	public long verifySubsequent(String strFileNameAttached) {
		//验证接口用到的签名结果（表达方式为byte[]）
		byte[] byteSignedFileInfoData = null ;
		//验证接口返回的错误码
		long longReturn = 0;
		
		// Reads the whole file and hands its bytes to verifySubsequent, which expects Base64 text.
		try {
			//1  读文件
			byteSignedFileInfoData = DSignTools.readFile(strFileNameAttached);
			
			//2  验证签名
			longReturn = verifySubsequent(byteSignedFileInfoData) ;
		} catch (CSSException e) {                 // 验签本身已处理错误，这里只处理读文件的异常
			longReturn = UtilTool.convertStr2Long(e.getCode(), -10700000L);
			this.longErrCode = longReturn;
			this.strErrMsg = e.getDescription();
		}
		return longReturn;
	}
/**
 * <p>
 * 签名并利用数字信封加密，将加密结果保存到文件。
 * </p>
 * @param strDNSignCert String 签名证书,DN或证书序列号.
 * @param strDNEncCert String []加密证书,DN或证书序列号.
 * @param strFileNameIn 文件名.
 * @param strFileNameOut 写入加密结果的文件名.
 * @return 签名并加密的结果
 */
public String encryptSignedEnvelop(String strDNSignCert, String[] strDNEncCert, String strFileNameIn, String strFileNameOut) {
	try{
		// attachSign below always overwrites this, either resetting it to 0 or recording its own
		// failure code.
		this.longErrCode = -1L ;
		this.strErrMsg = null;
		String signReturn = null ;
		String signedEnvelopData = null ;
		
		//1    签名（带原文）
		 signReturn = attachSign(strDNSignCert, strFileNameIn, null) ;

		
		if ( "".equals(signReturn) || null == signReturn) {
			
			this.longErrCode = getErrorCode() ;
			this.strErrMsg = getErrorMessage() ;
			
		} else
        	//2   加密
        	signedEnvelopData = encryptEnvelop(strDNEncCert, signReturn.getBytes()) ;
        	
      //非空的判断
        if ( "".equals(signedEnvelopData) || null == signedEnvelopData) {
        	
        	this.longErrCode = getErrorCode() ;
			this.strErrMsg = getErrorMessage() ;
			// Returns null when signing failed and an empty string when encryption failed.
			return signedEnvelopData ;
        }
        //3  保存到文件
        if (null == strFileNameOut || 0 == strFileNameOut.length()) {
			return signedEnvelopData ;
		}
        // The Base64 envelope is written and still returned, unlike the other file methods, which
        // return "" after writing.
        DSignTools.writeByteToFile(strFileNameOut, signedEnvelopData.getBytes());
        
        return signedEnvelopData ;       
	}catch (CSSException e) {
		this.longErrCode = UtilTool.convertStr2Long(e.getCode(), -10700000L);
		this.strErrMsg = e.getDescription();
		return null;
	}
       
}

/**
 * 从本地读入加密的签名结果并解密及验证签名
 * @param strFileNameIn 文件名.
 * @return 0 成功，非0失败
 */
public long decryptSignedEnvelop(String strFileNameIn) {
	//返回的错误码
	long longReturn = -1;
	//解密接口的返回错误码
	long longDecryptReturn = -1;
	//验签接口的返回错误码
	long longVerifySignedReturn = -1;
	byte[] decryptEnvelopData = null;
	//解密后返回的签名数据
	String decryptEnvelopRes = "";
	//从文件读出的加密的签名结果（表达方式为byte[]）
	byte[] byteEnvelopedFileInfoData = null ;
	
	// Reads the envelope, decrypts it, then verifies the decrypted text as an attached signature;
	// only a readFile exception is caught.
	try{
		//1 读文件
		byteEnvelopedFileInfoData = DSignTools.readFile(strFileNameIn);
		
		//2  解密
		longDecryptReturn = decryptEnvelop(byteEnvelopedFileInfoData);
		
		if ( longDecryptReturn != 0 ) {
			//解密接口异常
			this.longErrCode = getErrorCode() ;
			this.strErrMsg = getErrorMessage() ;
			longReturn = longDecryptReturn ;
			
		} else{
			
			//3 解密后的值作为参数，验证签名
			decryptEnvelopRes = getPlainData() ;
			if (null == decryptEnvelopRes) {
				//没有取到解密后的内容，算失败
				this.longErrCode = getErrorCode() ;
				this.strErrMsg = getErrorMessage() ;
				longReturn = longDecryptReturn ;
			}else
				longVerifySignedReturn = verifyAttachedSign( decryptEnvelopRes.getBytes() ) ;
		
			// Both codes must be 0; if verification fails, longReturn stays -1 while longErrCode
			// holds the verifier's code.
			if ( longDecryptReturn == 0 && longVerifySignedReturn == 0 )
				longReturn = 0 ;
		
		}	
       
	}catch (CSSException e) {                 // 解密和验签本身已处理错误，这里只处理读文件的异常
		longReturn = UtilTool.convertStr2Long(e.getCode(), -10700000L);
		this.longErrCode = longReturn;
		this.strErrMsg = e.getDescription();
	}
	
	return longReturn ;
	
}


/**
 * <p>
 * 加密文件至文件
 * </p>
 * @param strDN 证书链,DN或证书序列号.
 * @param strFileNameIn 源文件名.
 * @param strFileNameOut 写入加密结果的文件名.
 * @return 数字信封结果，写入文件时返回""，失败返回null
 */
public String encryptEnvelop(String[] strDN, String strFileNameIn, String strFileNameOut) {
	
	String strEnvelopedResult = null ;
	String strXmlPlainFileInfo = "";
	
	if (CommUtil.isNull(strFileNameIn)) {
		this.longErrCode = CSSAPIErrorCode._10703109;
		this.strErrMsg = "参数不合法，接收方签名证书的ID或DN，原文文件的全路径不能为空！";
		return null;
	}
	
	
	try {
		//1   加密
		 strXmlPlainFileInfo = DSignTools.constructXmlPlainFileInfo(strFileNameIn);
		 
		 strEnvelopedResult = encryptEnvelop(strDN, strXmlPlainFileInfo.getBytes()) ;
        	
      //非空的判断
        if ( null == strEnvelopedResult || 0 == strEnvelopedResult.length()) {
        	return null ;
        }
        //2  保存到文件
        if (null == strFileNameOut || 0 == strFileNameOut.length()) {
			return strEnvelopedResult ;
		}
        DSignTools.writeByteToFile(strFileNameOut, strEnvelopedResult.getBytes());
        
	}catch (CSSException e) {
		this.longErrCode = UtilTool.convertStr2Long(e.getCode(), -10700000L);
		this.strErrMsg = e.getDescription();
		return null;
	}
	
	return "" ;   
}



/**
 * 从本地读入数字信封并解密
 * @param strFileNameIn 文件名.
 * @return 0 成功，非0失败
 */
public long decryptEnvelop(String strFileNameIn) {
	//解密接口用到的数字信封（表达方式为byte[]）
	byte[] byteEnvelopedFileInfoData = null ;
	//解密接口的返回错误码
	
	long longReturn = 0;
	
	// decryptEnvelop stores the result on this instance, so getFile can be called next to write
	// out a decrypted file.
	try{
		//1  读文件
		byteEnvelopedFileInfoData = DSignTools.readFile(strFileNameIn);
		
		//2  解密
		longReturn = decryptEnvelop(byteEnvelopedFileInfoData) ;
		
	}catch (CSSException e) {                 // 解密本身已处理错误，这里只处理读文件的异常
		longReturn = UtilTool.convertStr2Long(e.getCode(), -10700000L);
		this.longErrCode = longReturn;
		this.strErrMsg = e.getDescription();
	}
	return longReturn;
	
}



/**
 * <p>
 * 从内存中获取生成的文件(解密后的文件)并存入本地硬盘
 * </p>
 * @param strSaveFilePath 存放文件的路径
 * @return String 新产生的文件的文件名
 */
public String getFile(String strSaveFilePath) {
	
	//新产生的文件的文件名
	String strSaveFileName = null ;
	//保存到文件的文件内容（表达方式为byte[]）
	byte[] byteSaveFileContent = null ;
	//新产生的文件的文件全路径
	String strSaveFileTotalPath = null ;	
	
	//假如保存路径为空，则返回空
	if (CommUtil.isNull(strSaveFilePath)) {
		// The path must be non-empty, since the separator check below takes its last character.
		this.longErrCode = CSSAPIErrorCode._10703111;
		this.strErrMsg = "参数不合法，还原文件的存储路径不能为空！";
		return null;
	}
	
	try{
		//1  获取文件名
		strSaveFileName = getFileName() ;
		//2  获取文件内容
		byteSaveFileContent = getFilePlainData() ;

		//3  存入本地硬盘
		if (null==strSaveFileName || 0 == strSaveFileName.trim().length()){
			
			strSaveFileName = ""; 
			
		} else{
			
			//拼成文件全路径
			if ( strSaveFilePath.substring(strSaveFilePath.length()-1).equals(File.separator))
				strSaveFileTotalPath = strSaveFilePath + strSaveFileName;
			else
				strSaveFileTotalPath = strSaveFilePath + File.separator + strSaveFileName;
		
			//文件全路径必须位于存储路径之下
			if (!isInsideFolder(strSaveFilePath, strSaveFileTotalPath)) {
				this.longErrCode = CSSAPIErrorCode._10703111;
				this.strErrMsg = "参数不合法，还原文件的文件名超出了存储路径！";
				return null;
			}
		
			DSignTools.writeByteToFile( strSaveFileTotalPath, byteSaveFileContent);
		}
	}catch (CSSException e) {
		this.longErrCode = UtilTool.convertStr2Long(e.getCode(), -10700000L);
		this.strErrMsg = e.getDescription();
		return null;
	}catch (IOException e) {
		this.longErrCode = CSSAPIErrorCode._10703111;
		this.strErrMsg = e.getMessage();
		return null;
	}
	
	return strSaveFileName ;
}

/**
 * Resolves both paths with getCanonicalPath and tests the prefix against the base plus a trailing
 * separator, so "/data/out2/x" is not treated as inside "/data/out".
 */
private static boolean isInsideFolder(String folder, String path) throws IOException {
	String base = new File(folder).getCanonicalPath();
	String target = new File(path).getCanonicalPath();
	// Without the separator, a sibling folder sharing the base as a name prefix would pass
	// startsWith.
	if (!base.endsWith(File.separator)) {
		base = base + File.separator;
	}
	return target.startsWith(base);
}




/**
 * <p>
 * 生成分离式数字签名结果
 * </p>
 * @param strDN 签名证书的DN或证书序列号
 * @param strFileNameIn 被签名原文文件的文件名（全路径）.
 * @param strFileNameOut 签名结果写入的文件名.
 * @return String  Base64编码的签名结果，写入文件时返回""，失败返回null
 */
public String detachSign(String strDN, String strFileNameIn, String strFileNameOut) {
	
	String strSignedResult = null ;
	String strXmlPlainFileInfo = "";
	
	if (CommUtil.isNull(strFileNameIn)) {
		this.longErrCode = CSSAPIErrorCode._10703110;
		this.strErrMsg = "参数不合法，原文文件的全路径不能为空！";
		return null;
	}
	
	
	try {
		//1  整理要签名的原文文件（目前接口仅支持对一个原文文件签名）
	    ArrayList alData = new ArrayList();
	    alData.add(strFileNameIn);
	     
	    // The signature covers this XML, so verifyDetachedSign must rebuild it from the same
	    // original file.
	    strXmlPlainFileInfo = DSignTools.generateSignDataXmlSB(alData, "F").toString();
	      
		//2  利用分离式签名接口签名
		strSignedResult = detachSign(strDN, strXmlPlainFileInfo.getBytes());
        // An empty result means detachSign already recorded the error, so null is returned
        // unchanged.
        if (null == strSignedResult || 0 == strSignedResult.length()) {
        	return null;
        }
        //3  签名结果保存到文件
		if (null == strFileNameOut || 0 == strFileNameOut.length()) {
			return strSignedResult;
		}
	    
		DSignTools.writeByteToFile(strFileNameOut, strSignedResult.getBytes());
	} catch (CSSException e) {
		this.longErrCode = UtilTool.convertStr2Long(e.getCode(), -10700000L);
		this.strErrMsg = e.getDescription();
		return null;
	}
	
	return "";
}


/**
 * <p>
 * 验证分离式数字签名，签名结果可以byte[]或文件的形式输入（只能输入一项）
 * </p>
 * @param strFileNameIn 		原文文件名（全路径）
 * @param bDetachedData 		分离式签名结果
 * @param strFileNameDetached 	分离式签名结果写入的文件名（全路径）
 * @return 0 验证成功，非0 验证失败
 */
public long verifyDetachedSign(String strFileNameIn, byte[] bDetachedData, String strFileNameDetached ) {
	//验证接口的返回错误码
	long longReturn = 0;
	// Exactly one of the signature bytes and the signature file name must be given; both empty and
	// both present are each rejected with their own code.
	if (CommUtil.isNull(bDetachedData)&&CommUtil.isNull(strFileNameDetached)){
		this.longErrCode = CSSAPIErrorCode._10703112 ;
		this.strErrMsg = "参数不合法，byte型签名结果和存放detached签名结果的文件名（全路径）不能同时为空！";
		return this.longErrCode ;
	} else if (CommUtil.isNotNull(bDetachedData)&&CommUtil.isNotNull(strFileNameDetached)){
		this.longErrCode = CSSAPIErrorCode._10703113 ;
		this.strErrMsg = "参数不合法，byte型签名结果和存放detached签名结果的文件名（全路径）只能输入一项，另外一个置“”或null";
		return this.longErrCode ;
	} else{
		if (CommUtil.isNotNull(bDetachedData)){
			
			//1  整理要验签的原文文件
			String strXmlPlainFileInfo = "";
			// The original file is rebuilt as the same XML that detachSign signed, since the
			// signature covers that XML, not the raw file.
			try{
				ArrayList alData = new ArrayList();
			    alData.add(strFileNameIn);
			     
			    strXmlPlainFileInfo = DSignTools.generateSignDataXmlSB(alData, "F").toString();
			}catch (CSSException e){
				this.longErrCode = UtilTool.convertStr2Long(e.getCode(), -10700000L);
				this.strErrMsg = e.getDescription();
				return this.longErrCode ;
			}
			
			 //2  验证分离式签名
             longReturn =  verifyDetachedSign(bDetachedData, strXmlPlainFileInfo.getBytes());
             
			
		} else{
			byte[] byteSignedData = null ;
			String  strXmlPlainFileInfo   =    "";
			try{
				// The signature file is read before the XML is built, so either failure leaves
				// through the same catch.
				byteSignedData = DSignTools.readFile(strFileNameDetached) ;
				//1  整理要验签的原文文件
  		        ArrayList alData = new ArrayList();
  		        alData.add(strFileNameIn);
  		     
  		        strXmlPlainFileInfo = DSignTools.generateSignDataXmlSB(alData, "F").toString();
  		
			}catch (CSSException e){
				
				this.longErrCode = UtilTool.convertStr2Long(e.getCode(), -10700000L);
				this.strErrMsg = e.getDescription();
				return this.longErrCode ;
			}
			
			// The file's bytes go through the same Base64 decoding as the byte-array case.
			longReturn = verifyDetachedSign(byteSignedData, strXmlPlainFileInfo.getBytes()) ;

		}	
	}
	
	return longReturn;
}

	
	/**
	 * 获取系统安全随机数
	 * @param length 随机数的字节长度
	 * @return 随机数
	 */
	
	public byte[] generateRandom( int length ) {
	       
		
		// A length of 0 yields an empty array; a negative length throws
		// NegativeArraySizeException.
		SecureRandom sRandom = new SecureRandom();
		byte[] data = new byte[length];
		
		sRandom.nextBytes( data );
		
		return data;
		
	}
	
	/**
	 * 生成签名用的XML原文，文件名和文件内容均以Base64编码
	 * @param fileName 文件名
	 * @param fileContent 文件内容
	 * @return XML原文的字节数组，文件名或文件内容为空时返回null
	 */
	public byte [] generateSignDataXmlSB(String fileName, byte[] fileContent) {
		
		// Returns null for a null or empty name or content; otherwise builds a File entry whose
		// name and content are both Base64-encoded.
		StringBuffer bufSignData = new StringBuffer();
    	if (null==fileName || 0==fileName.length()) {
    		return null;
    	} else if (null==fileContent || fileContent.length<=0) {
    		return null;
    	}
    	
    	bufSignData.append("<?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"no\"?>\r\n");
    	bufSignData.append("<DSign>");
    	
    	
    	bufSignData.append("\r\n").append("\t").append("<File>");
    	byte[] fileNameBase64 = Base64.encode(fileName.getBytes());
    	// The parameter is reused to hold the encoded name, so the original name is no longer
    	// available below.
    	fileName = UtilTool.processBase64Code( new String(fileNameBase64));
    	bufSignData.append("\r\n").append("\t\t").append("<name>");
    	bufSignData.append(fileName);
    	bufSignData.append("</name>");
    	
    	byte[] encodedContent = Base64.encode(fileContent);
    	
    	bufSignData.append("\r\n").append("\t\t").append("<content>");
    	// The content is encoded and cleaned the same way as the name, so the XML carries no raw
    	// file bytes.
    	bufSignData.append(UtilTool.processBase64Code( new String(encodedContent)));
    	bufSignData.append("</content>");
    	
    	
    	bufSignData.append("\r\n").append("\t").append("</File>");
    	bufSignData.append("\r\n").append("</DSign>");
		
		return bufSignData.toString().getBytes();
	}

}
