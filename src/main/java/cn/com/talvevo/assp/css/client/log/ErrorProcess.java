/*
 * Maps error codes to description text that is read once from the csserrorinfo.properties resource
 * beside this class, behind one lazily built instance. getInstance creates that instance with
 * double-checked locking, and the private constructor fills the map through load. After that,
 * getErrDesc only reads the map. A code with no non-blank text falls back to a default the caller
 * supplies.
 */
package cn.com.talvevo.assp.css.client.log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

public class ErrorProcess {
  private HashMap maprop = null;
  /**
   * Volatile, so a thread that sees a non-null value also sees the map its constructor filled.
   */
  private static volatile ErrorProcess vErrorPro = null;
  public static String vDefServerInfo = "服务器未知错误！";
    //签名验证失败的错误码
  public static String vVerifyFailErrNo="10702005";
  private ErrorProcess() {
    maprop = load();
  }

  public static ErrorProcess getInstance() {
    if (vErrorPro == null) {
      // The lock is the Class object; the second null check keeps two threads that both saw null
      // from building two instances.
      synchronized (ErrorProcess.class) {
        if (vErrorPro == null)
          vErrorPro = new ErrorProcess();
      }
    }
    return vErrorPro;
  }

  private HashMap load() {
    Properties properties = new Properties();
    // Looked up relative to this class's package; when the resource is absent, input is null and
    // load returns an empty map.
    InputStream input = ErrorProcess.class.getResourceAsStream("csserrorinfo.properties");
    String errdisc = null;
    String tempKey = null;
    String tempValue = null;
    HashMap propMap = new HashMap();
    if (input != null) {
        try {
        properties.load(input);
        Enumeration e = properties.keys();
        while (e.hasMoreElements()) {
          tempKey = e.nextElement().toString().trim();
          tempValue = properties.getProperty(tempKey);
          if (tempValue == null) {
            tempValue = vDefServerInfo;
            continue;
          }
          // Keys are stored trimmed and upper-cased, so ' ab1 ' becomes 'AB1', while getErrDesc
          // looks codes up exactly as passed.
          propMap.put(tempKey.toUpperCase().trim(), tempValue);
        }
      }
      catch (Exception e) {
        errdisc = new StringBuffer().append("读取配置文件得到错误描述失败!").append(e.
            getMessage()).toString();
      }
          finally {
              if (input != null) {
                  try {
                      input.close();
                  }
                  catch (IOException ex) {
                  }
                  input = null;
              }
          }

    }
    return propMap;
  }

  /**
   *  读取配置文件得到错误描述
   * @param errcode 错误码
   * @param defvalue 找不到错误描述时的默认值
   * @return String 该错误码对应的错误描述
   */
  public String getErrDesc(String errcode, String defvalue) {
    String discription = "";
    // A null or blank code returns an empty string, not defvalue.
    if (errcode == null || errcode.trim().length() == 0) {
      return discription;
    }

    if (defvalue == null)
      defvalue = "";

    // An empty map means the resource was missing, unreadable or empty, so every code gets
    // defvalue.
    if (maprop == null || maprop.size() == 0) {
      return defvalue;
    }
    else {
      discription = (String) maprop.get(errcode);
      if (discription == null || discription.trim().length() == 0)
        discription = defvalue;
    }
    return discription;
  }

  public static void main(String[] args) {
    ErrorProcess ep = ErrorProcess.getInstance();
    System.out.println(ep.getErrDesc("10706043", "Default"));
  }

}
