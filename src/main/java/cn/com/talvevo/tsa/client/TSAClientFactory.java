/*
 * Creates timestamp clients from a Properties object; each getTSAClient call builds a new
 * HttpTSAClientImpl for the configured server URL.
 */
package cn.com.talvevo.tsa.client;

import java.util.Properties;

/**
 * 描述：TSAClient的工厂类
 */
public class TSAClientFactory {
  private Properties props = new Properties();

  /**
   * 
   * 描述：构造方法
   * @param props
   */
  protected TSAClientFactory(Properties props) {
    this.props = props;
  }

  /**
   * 
   * 描述：静态引用方法
   * @param props
   * @return TSAClientFactory
   */
  public static TSAClientFactory newInstance(Properties props) {
    return new TSAClientFactory(props);
  }

   /**
    * 
    * 描述：从配置中读取服务器URL，未配置时取系统参数中的值,
    * 通过该URL创建连接实例
    * @return <code>TSAClient</code>
    */
  public TSAClient getTSAClient() {
    // The TSA.CLIENT.HTTP.URL entry in props wins, then the system property of the same name; with
    // neither set, the client gets a null URL.
    String serverURL = props.getProperty(
        TSAClient.PROPERTY_SERVER_URL,
        System.getProperty(TSAClient.PROPERTY_SERVER_URL));
    return new HttpTSAClientImpl(serverURL);
  }

}
