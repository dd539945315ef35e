/*
 * Signs a byte array with an attached signature and verifies the result in memory. After
 * DSign.init, it sets the server address, application id, logging fields and message options on
 * the Config instance, then signs. A null or empty signing result prints the error and ends the
 * run. Otherwise the signature string is converted back to bytes and verified, and on success the
 * certificate fields, digest algorithm and signed data are printed.
 */
package test.commonmodel.sign.attach;

import cn.com.talvevo.assp.css.client.Config;
import cn.com.talvevo.assp.dsign.DSign;

import java.net.MalformedURLException;

public class AttachSignTest
{
    public static void main(String[] args) throws MalformedURLException
    {
        DSign ds = new DSign();
        // 第一步：打带签名的数字信封
        // 打带签名的数字信封接口调用，第一个参数为用于签名的证书subjectdn，第二个参数为待签名数据，异常情况返回null，正常返回带签名的数字信封
        //加载配置文件
        DSign.init("c:\\cssconfig.properties");

        // These settings are applied after DSign.init has loaded the properties file.
        Config config = Config.getInstance();
        config.setServerURL("http://172.16.7.128:8000/signserver/service/xml");
        config.setAppID("aaa");
        //需要打印日志的证书信息
        config.setCertBaseInfo("version;issuerdn;subjectdn");
        //发送给CSS的消息格式
        config.setSendMsgFormat(0);
        config.setBaseInfo("digestalg;plaindata");
        config.setPrintLog(true);
        config.setCompatible(true);
        // 做对导出的字节流进行封装处理

        byte[] srccode = "dksfksdfkjkjafkjdsff12232132323".getBytes();

        String signReturn = "";
        // 第一个参数为用户的X509串或证书subjectdn
        signReturn = ds.attachSign("", srccode);
        // Either empty or null is treated as failure, and the sample ends there.
        if ("".equals(signReturn) || signReturn == null)
        {
            System.out.println("错误号为:" + ds.getErrorCode());
            System.out.println("错误描述:" + ds.getErrorMessage());
            return;
        }
        else
        {
            System.out.println("签名结果为：" + signReturn);
        }


        // 第二步：验证带签名的数字信封，参数为带签名的数字信封
        long verifyResult = ds.verifyAttachedSign(signReturn.getBytes());
        if (verifyResult == 0)
        {
            System.out.println("版本号:" + ds.getCertInfo("VS", 3, ""));
            System.out.println("颁发者:" + ds.getCertInfo("VS", 1, ""));
            System.out.println("证书主题:" + ds.getCertInfo("VS", 0, ""));
            System.out.println("返回签名时的摘要算法：" + ds.getRndigestAlgID());
            System.out.println("返回签名原文: " + ds.getData());
        }
        else
        {
            System.out.println("错误号为:" + ds.getErrorCode());
            System.out.println("错误描述:" + ds.getErrorMessage());
        }
    }
}
