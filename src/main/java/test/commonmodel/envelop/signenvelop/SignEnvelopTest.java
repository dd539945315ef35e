/*
 * Runs the in-memory form of the signed envelope round trip. One byte array goes into a list as
 * the plaintext and is sealed for the certificate alias "normal". The returned envelope string is
 * then converted back to bytes and opened, and the recovered data and certificate fields are
 * printed. A null or empty envelope ends the run before opening is tried.
 */
package test.commonmodel.envelop.signenvelop;

import cn.com.talvevo.assp.dsign.DSign;

import java.net.MalformedURLException;
import java.util.ArrayList;

public class SignEnvelopTest
{
    public static void main(String[] args) throws MalformedURLException
    {
        DSign ds = new DSign();
        String signReturn = "";

        DSign.init("c:\\cssconfig.properties");

        // 打带签名数字信封的接口调用
        // 第一个参数为证书subjectdn
        // 第三个参数是原文数组,数组的每个元素为字节数组形式的待签数据
        byte[] srccode = {
            'l', 'y', 'c'};
        // The list is raw, and each element must be a byte array holding one piece of plaintext.
        ArrayList list = new ArrayList();
        list.add(srccode);
        //将数字信封的个人证书列表中的证书序列号放在字符数组中作为第2个参数传入
        //当需要使用多个证书信封时，在字符数组中放入多个序列号
        String alias[] = {
            "normal"};
        // An empty first argument is passed where the signer subject DN would go.
        signReturn = ds.encryptSignedEnvelop("", alias, list);
        // An empty or null result marks failure, and the sample ends there.
        if (signReturn == null || signReturn.equals(""))
        {
            System.out.println("打信封时出现错误，其错误号为:" + ds.getErrorCode());
            return;
        }
        else
        {
          System.out.println("打带签名的数字信封成功");
        }

        // 验带签名的数字信封接口调用
        long longSignReturn = ds.decryptSignedEnvelop(signReturn.getBytes());
        if (longSignReturn == 0)
        {
            System.out.println("获取的原文为:" + ds.getData());
            // The same field selectors as the file variant: 3 version, 2 serial, 0 subject, 1
            // issuer.
            System.out.println("版本号:" + ds.getCertInfo("VS", 3, ""));
            System.out.println("证书sn:" + ds.getCertInfo("VS", 2, ""));
            System.out.println("证书subjectdn:" + ds.getCertInfo("VS", 0, ""));
            System.out.println("证书issure：" + ds.getCertInfo("VS", 1, ""));

        }
        else
        {
            System.out.println("验带签名的数字信封时出错，其错误号为: " + longSignReturn);
            System.out.println("错误描述：" + ds.getErrorMessage());
        }

    }
}
