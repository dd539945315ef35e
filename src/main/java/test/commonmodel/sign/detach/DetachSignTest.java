/*
 * Signs a short byte array with a detached signature and verifies it in memory. Before signing,
 * only the server URL is set on Config; DSign.init is not called here. Verification needs both the
 * signature, converted back to bytes, and the same original bytes. A null or empty signature
 * prints the error and ends the run.
 */
package test.commonmodel.sign.detach;

import cn.com.talvevo.assp.css.client.Config;
import cn.com.talvevo.assp.dsign.DSign;

import java.net.MalformedURLException;

public class DetachSignTest
{
    public static void main(String[] args) throws MalformedURLException
    {
        DSign ds = new DSign();

        // No properties file is loaded, so the server URL set here is the only configuration this
        // sample applies.
        Config config = Config.getInstance();
        config.setServerURL("http://172.16.7.128:8000/signserver/service/xml");


        // 做对导出的字节流进行封装处理

        byte[] srccode = "101366".getBytes();


         // The initial empty value is replaced by detachSign's result before any check.
         String signReturn = "";

    // 打带签名数字信封的接口调用，第一个参数为用于签名的证书subjectdn，
    // 第二个参数为待签数据，异常情况返回null，正常返回带签名的数字信封

        // 第一个参数为用户的X509串
        signReturn = ds.detachSign("", srccode);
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

    // 验证摘要数字信封的接口调用
    // 第一个参数为打带签名数字信封接口返回的签名结果，第二个参数为待验签的原文
    // 接口返回0表验签成功，其它值表验签失败

        long verifyResult = ds.verifyDetachedSign(signReturn.getBytes(),
                                                  srccode);
        if (verifyResult == 0)
        {
            System.out.println(
                "*********************Detach验证成功,返回证书信息********************");
            // Field selectors as elsewhere: 3 version, 1 issuer, 0 subject.
            System.out.println("版本号:" + ds.getCertInfo("VS", 3, ""));
            System.out.println("颁发者:" + ds.getCertInfo("VS", 1, ""));
            System.out.println("证书主题:" + ds.getCertInfo("VS", 0, ""));
            System.out.println("验签返回的摘要算法为：" + ds.getRndigestAlgID());
        }
        else
        {
            System.out.println("错误号为:" + ds.getErrorCode());
            System.out.println("错误描述:" + ds.getErrorMessage());
        }
    }
}
