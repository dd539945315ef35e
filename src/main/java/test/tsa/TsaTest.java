/*
 * Gets a timestamp token for a short string from a remote service over HTTP, prints it as Base64
 * with its serial number, then verifies that token and prints its signing time. The session is
 * opened before signing and verifying and closed after.
 */
package test.tsa;

import cn.com.talvevo.assp.css.client.util.Base64;
import cn.com.talvevo.tsa.client.TSAClient;
import cn.com.talvevo.tsa.client.TSAClientFactory;
import cn.com.talvevo.tsa.client.TSAException;
import cn.com.talvevo.tsa.client.TSASignedResult;
import cn.com.talvevo.tsa.client.TSAVerifyResult;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Properties;

public class TsaTest {
    public static void main(String[] args) {
        try {
            //待签名数据
            String signData = "abcdefghijklmn";
            //TSA签名客户端属性
            Properties prop = new Properties();
            // HTTP endpoint that the factory is configured with.
            prop.setProperty("TSA.CLIENT.HTTP.URL", "http://203.0.113.10:8000/signserver/service/xml");
            //创建工厂类
            TSAClientFactory factory = TSAClientFactory.newInstance(prop);
            //获得 TSA 对象客户端
            TSAClient tsaClient = factory.getTSAClient();
            //打开会话
            tsaClient.openSession();
            // ISO-8859-1 maps each of these 14 characters to one byte, so 14 bytes are sent with
            // the SHA1 algorithm name.
            TSASignedResult signedResult = tsaClient.sign("SHA1", signData.getBytes("iso8859-1"));
            byte[] tsaData = signedResult.getSignedData();
            System.out.println("打时间戳结果：" + new String(Base64.encode(tsaData)));
            String sid = signedResult.getSid();
            System.out.println("获得的流水号为:" + sid);
            // Verification takes the returned token bytes, not the original data.
            TSAVerifyResult verifyResult = tsaClient.verifyTimeStamp(tsaData);
            Date signedTime = verifyResult.getSignedTime();
            System.out.println("时间戳签名时间:" + signedTime);
            tsaClient.closeSession();
        } catch (UnsupportedEncodingException e) {
            // Raised by getBytes if the charset name is unsupported.
            e.printStackTrace();
        } catch (TSAException e) {
            e.printStackTrace();
        }
    }
}
