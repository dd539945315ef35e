package cn.com.talvevo.tsa.client;

/**
 * 
 * 描述<br>
 * <br> TSAClient的抽象类
 * 
 */
public abstract class TSAClient {
  /**
   * 服务器URL地址
   */
  public static final String PROPERTY_SERVER_URL = "TSA.CLIENT.HTTP.URL";
  
  /**
   * 
   * 描述：构造方法
   */
  protected TSAClient(){
    
  }
  
  /**
   * 打开会话
   * @throws TSAException
   */
  public abstract void openSession() throws TSAException;

  /**
   * 关闭会话
   * @throws TSAException
   */
  public abstract void closeSession() throws TSAException;
  
  /**
   * 获取服务器版本
   * @throws TSAException
   */
  public abstract String getServerVersion() throws TSAException;

  /**
   * 
   * 描述： 原文的摘要值，交由服务器签名,返回其签名后的结果
   * 
   * @param digestAlgorithm 摘要算法
   * @param source 用户的原文
   * @return byte[] 返回返回用户原文的签名后结果
   * @throws TSAException 
   */
   public abstract byte[] requestTimeStamp(String digestAlgorithm, byte[] source)
      throws TSAException;

  /**
   * 对用户的原文进行数字签名
   * @param digestAlgorithm 摘要算法
   * @param source 用户原文数据
   * @return 数字签名信息
   * @throws TSAException TSA操作异常
   */
   public abstract TSASignedResult sign(String digestAlgorithm, byte[] source)
      throws TSAException;
  /**
   * <p>
   * 对时间戳进行验证
   * </p>
   * 
   * @param serverTSA 时间戳数据
   * @return TSAVerifyResult 验证的结果
   * @throws TSAException 
   */
  public abstract TSAVerifyResult verifyTimeStamp(byte[] serverTSA) throws TSAException;


 /**
   * 
   * 描述：根据后台传过来的DSID(TSAID)查找用户之前的时间戳
   * 
   * @param tsaDsid  后台传过来的DSID(TSAID)
   * @return byte[] 返回该DSID(TSAID)生成的时间戳签名信息
  * @throws TSAException 
   */
  public abstract byte[] findTimeStampByID(String tsaDsid) throws TSAException;


}
