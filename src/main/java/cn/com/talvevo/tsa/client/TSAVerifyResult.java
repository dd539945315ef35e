/*
 * Exposes the fields of a timestamp verification reply by reading them, on each call, from the
 * parsed ResponseSet it wraps: signed time and digest algorithm come from the base info map,
 * signer subject, issuer and serial number from the certificate info map.
 */
package cn.com.talvevo.tsa.client;

import cn.com.talvevo.assp.css.util.ResponseSet;

import java.math.BigInteger;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * 描述：时间戳验证结果
 */
public class TSAVerifyResult {
  /**
   * 从XML 获取信息的数据结果
   */
  private ResponseSet response=null;

  /**
   * 
   * 描述：构造方法
   * @param response 响应数据
   */
  protected TSAVerifyResult(ResponseSet response) {
    this.response=response;
  }

  /**
     * 
     * 描述： 操作成功，则返回签名时间值，否则返回null
     * 
     * @return Date 获得签名试中的时间信息
  */
  public Date getSignedTime() {
    Map infoMap=response.getDsBaseInfoMap();
    String t=null;
    try{
        // The key is looked up in lower case, and its text must be fourteen digits from year to
        // second followed by a zone name, parsed with English symbols; text that does not fit
        // raises RuntimeException quoting it, and a missing map or key returns null.
        if ( infoMap!=null && infoMap.get("signedTime".toLowerCase())!=null) {

          t=(String)infoMap.get("signedTime".toLowerCase());

          DateFormat dateParser = new SimpleDateFormat("yyyyMMddHHmmssz",
            new DateFormatSymbols(Locale.ENGLISH));
          Date signedTime = dateParser.parse(t);
          return signedTime;
        }

    }catch(ParseException e){
        throw new RuntimeException("Failure to parser signTime from: ["
            + infoMap.get("signedTime".toLowerCase())+"]");
    }
    return null;
  }

  /**
     * 
     * 描述：返回签名证书的主题
     * 
     * @return String    签名证书的主题 
  */
  public String getSignerSubject() {
    Map map = response.getDsCertInfo();
    return (String) map.get("subjectdn");

  }

  /**
     * 
     * 描述：返回签署者的颁发者
     * 
     * @return String 签署者的颁发者 
  */
   public String getIssuer(){
    Map map = response.getDsCertInfo();
    return (String) map.get("issuerdn");
   }

    /**
     * 
     * 描述：获取摘要算法
     * 
     * @return String 摘要算法 
     */
   public String getDigestAlg() {
    Map infoMap = response.getDsBaseInfoMap();
    return (String) infoMap.get("digestalg");
  }

  /**
     * 
     * 描述：获取证书序列号
     * 
     * @return BigInteger 证书系列号
     */
  public BigInteger getSignerCertSerialNumber() {
    Map infoMap = response.getDsCertInfo();
    // The serial number text is parsed as a decimal BigInteger.
    return new BigInteger((String) infoMap.get("serialnumber"));
  }

}
