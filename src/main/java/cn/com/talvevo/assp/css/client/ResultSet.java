package cn.com.talvevo.assp.css.client;

import cn.com.talvevo.assp.css.client.log.ErrorProcess;
import cn.com.talvevo.assp.css.client.util.Base64;
import cn.com.talvevo.assp.css.client.util.UtilTool;
import cn.com.talvevo.assp.css.util.ResponseSet;

import java.io.Serializable;
import java.util.HashMap;

/**
 * <p>
 * 文件名称:ResultSet.java
 * </p>
 * <p>
 * 文件描述:服务响应对象
 * </p>
 */
public class ResultSet implements Serializable {

    /**
     * 默认签名算法标识
     */
    public static final String SIGN_ALG = "alg";

    /**
     * 操作成功标识<br>
     * 默认false成功为true
     */
    private boolean succeed = false;

    /**
     * 服务编号<br>
     * 用于区分服務類型<br>
     * 默认-1<br>
     * 其中,1为数字签名服务<br>
     * 2为数字签名验证服务<br>
     * 3为摘要服务
     */
    private int svcId = -1;

    /**
     * 服务名称<br>
     */
    private String svcName = "";

    /**
     * 错误发生时错误码
     */
    private String errcode = "";

    /**
     * 错误描述
     */
    private String errdesc = "";

    /**
     * 响应数据:签名数据
     */
    private byte[] signedData = null;
    
    /**
     * 响应数据:Base64签名数据
     */
    private String base64SignedData = null;

    /**
     * 签名算法标识
     */
    private String signAlgID = null;
    
    /**
     * 签名证书
     */
    private String base64DsCert = null;

    /**
     * 数据摘要
     */
    private byte[] digestedData = null;
    
    /**
     * 摘要算法标识
     */
    private String digestAlgID = null;
    
    /**
     * 原文
     */
    private byte[] plainData = null;
    
    /**
     * 原文Base64编码串
     */
    private String base64PlainData = null;
    
    /**
     * 证书解析信息项集合
     */
    private HashMap certInfo = null;
    
    /**
     * 签名文件名
     */
    private String fileName = "";

    /**
     * 构造函数
     */
    public ResultSet() {
        certInfo = new HashMap(1);
    }
    
    /**
     * 以响应集合对象进行初始化本对象
     * @param respSet css server 返回的响应集合对象
     */
    public ResultSet(ResponseSet respSet) {
        String tmpStr = null;
        if (respSet != null) {
            
            setSvcName(respSet.getSvcName());
            
            certInfo = respSet.getDsCertInfo();
            succeed = respSet.isSucceed();
            // The Base64 string is kept and decoded lazily in getSignedData.
            base64SignedData = respSet.getSignedData();
			base64PlainData = respSet.getPlainData();
            digestAlgID = respSet.getDigestAlg();
            
            tmpStr = respSet.getDigestDataFromMap();
            // Blank digest strings leave digestedData null instead of decoding to an empty array.
            if(tmpStr != null && tmpStr.trim().length() > 0) {
                digestedData = Base64.decode(tmpStr.trim());
            }
            
            base64DsCert = respSet.getDSCertFromMap();
            errcode = respSet.getErrCode();
            errdesc = respSet.getErrDesc();
            fileName = respSet.getFileName();
        }
    }
    
    /**
     * 
     * get Property substance of CertInfo collective object
     * @return this object property
     */
    public HashMap getCertInfo() {
        return certInfo;
    }

    /**
     * set Property substance of CertInfo collective object
     * @param certInfo property certInfo
     */
    public void setCertInfo(HashMap certInfo) {
        this.certInfo = certInfo;
    }
    
    /**
     * 
     * get Digest Alg ID
     * @return digestAlgID
     */
    public String getDigestAlgID() {
        return digestAlgID;
    }

    /**
     * 
     * set Digest Alg ID
     * @param digestAlgID digestAlgID
     */
    public void setDigestAlgID(String digestAlgID) {
        this.digestAlgID = digestAlgID;
    }
    

	/**
     * get digested data
     * @return the digestedData
     */
    public byte[] getDigestedData() {
        return digestedData;
    }

    /**
     * set digest data
     */
    public void setDigestedData(String digestedData) {
        this.digestedData = base64toByteArray(digestedData);
    }


    /**
     * 
     * 获得签名和解密的签名算法标识
     * @return Returns the signAlgID
     */
    public String getSignAlgID() {
        return signAlgID;
    }

    /**
     * @param signAlgID the signAlgID to set
     */
    public void setSignAlgID(String signAlgID) {
        this.signAlgID = signAlgID;
    }

    /**
     * get signed data
     * @return  the signedData
     */
    public byte[] getSignedData() {
        // Decodes afresh on every call from base64SignedData, which setSignedData also sets.
        signedData = Base64.decode(base64SignedData);
        return signedData;
    }

    /**
     * set signed data
     * @param signedData the signedData to set
     */
    public void setSignedData(String signedData) {
        this.signedData = base64toByteArray(signedData);
        this.base64SignedData = signedData;
    }

	/**
     * 
     * @return Returns the base64DsCert
     */
    public String getBase64DsCert() {
        return this.base64DsCert;
    }

    /**
     * 
     * setSignPubCert
     * @param signPubCertBase64Str
     */
    public void setBase64DsCert(String signPubCertBase64Str) {
        this.base64DsCert = signPubCertBase64Str;
    }

    /**
     * 
     * get plaindata
     * @return Returns the plainData
     */
    public byte[] getPlainData() {
        // Reads the global Config on each call, so changing the compatible flag changes how
        // already-built results decode.
        Config config = Config.getInstance();
        if (config.isCompatible()) {
            // In compatible mode line breaks are stripped before decoding.
            return base64PlainData == null?null:
                Base64.decode(UtilTool.removeODOA(base64PlainData));
        }
        return base64PlainData == null?null:Base64.decode(base64PlainData);
    }

    /**
     * 
     * set plain data
     * @param srcData The plainData to set. <br>
     */
    public void setPlainData(String srcData) {
        // getPlainData decodes base64PlainData, so the Base64 text is kept there too.
        this.plainData = base64toByteArray(srcData);
        this.base64PlainData = srcData;
    }
    
    /**
     * get isSucceed property
     * @return succeed
     */
    public boolean isSucceed() {
        return succeed;
    }
    
    /**
     * @param succeed the succeed to set
     */
    public void setSucceed(boolean succeed) {
        this.succeed = succeed;
    }
    
    /**
     * @return svcId
     */
    public int getSvcId() {
        return svcId;
    }
    
    /**
     * @param svcName the svcName to set
     */
    public void setSvcName(String svcName) {
        // Unknown names update svcName but leave svcId at its previous value; null is ignored
        // entirely.
        if(svcName != null) {
            this.svcName = svcName;
            if(svcName.equals("doDSign")) {
                svcId = CSSConstant.SVC_ID_DSIGN;
            } else if(svcName.equals("verifyDSign")) {
                svcId = CSSConstant.SVC_ID_VSIGN;
            } else if(svcName.equals("doDigest")) {
                svcId = CSSConstant.SVC_ID_DIGEST;
            } 
        }
    }
    
    /**
     * 
     * get server side name
     * @return request server side name
     */
    public String getSvcName() {
        return this.svcName;
    }
    
    /**
     * @param itemName 证书项名称
     * @return 证书项的值，不存在时为空串
     */
    public String getCertItemValue(String itemName) {
        // Returns the empty string when the map is null or lacks the key; a key mapped to null
        // returns null.
        if (certInfo != null && certInfo.containsKey(itemName)) {
            return (String) certInfo.get(itemName);
        }
        return "";
    }
    
    /**
     * 
     * @param base64str
     * @return byte[]
     */
    private byte[] base64toByteArray(String base64str) {
        byte[] tbyte = null;
        // Null or empty input gives null; any decoding exception is swallowed and also gives null.
        if(base64str != null && base64str.length() > 0 ){
            try{
                tbyte = Base64.decode(UtilTool.convertBase64(base64str.getBytes()));
            }catch (Exception ex) {
            }
        }
        return tbyte;
    }

    /**
     * return the error code
     * @return the errcode
     */
    public String getErrcode() {
        return errcode;
    }

    /**
     * @param errcode the errcode to set
     */
    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    /**
     * get Error Error Descriptor
     * @return the errdesc
     */
    public String getErrDesc() {
        return errdesc;
    }

    /**
     * set Error Descriptor
     * @param errdesc the errdesc to set
     */
    public void setErrDesc(String errdesc) {
        this.errdesc = errdesc;
    }
    
    /**
     * get recordid description
     * @return recordid description
     */
    public String getErrDisc(){
        String desc = "";
        // No lookup happens without an error code; the description comes from ErrorProcess, not
        // from errdesc.
        if(errcode == null || errcode.length() <=0 ){
            return desc;
        }
        ErrorProcess ep =ErrorProcess.getInstance();
        desc = ep.getErrDesc(errcode,ErrorProcess.vDefServerInfo);
        return desc;
    }
    
    /**
     * To clear remember property
     */
    public void clear() {
        succeed = false;
        svcId = -1;
        svcName = "";
        
        errcode = "";
        errdesc = "";
        signedData = null;
        base64SignedData = null;
        signAlgID = null;
        base64DsCert = null;
        digestedData = null;
        digestAlgID = null;
        plainData = null;
        base64PlainData = null;
        
        // Clears the map in place, which also empties a map shared with the ResponseSet it came
        // from.
        if (certInfo != null) {
            certInfo.clear();
        }
        fileName = "";
    }

	/**
     * @return the base64SignedData
     */
    public String getBase64SignedData() {
        return base64SignedData;
    }
    
    /**
     * set signed file name
     * @param fileName the fileName to set
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    
    /**
     * return signed file name
     * @return the fileName
     */
    public String getFileName() {
        return fileName;
    }
}
