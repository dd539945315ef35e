/*
 * Runs a signed digital envelope round trip on files. It loads the DSign settings, seals an input
 * file into an envelope file for the recipients named in the alias array, then opens that envelope
 * file and prints the recovered data and the signer certificate fields. Error details come from
 * the same DSign instance after each failed call. The opening step runs whether or not sealing
 * succeeded.
 */
package test.commonmodel.envelop.signenvelop;

import cn.com.talvevo.assp.dsign.DSign;

import java.net.MalformedURLException;

public class SignEnvelopFileTest
{
    public static void main(String[] args) throws MalformedURLException
    {
        DSign ds = new DSign();
        String signReturn = "";

        DSign.init("c:\\cssconfig.properties");

        // 打带签名数字信封的接口调用,第一个参数为证书subjectdn，第三个参数为待签名信封的明文文件名，第四个参数为要产生的数字信封文件名
        String strFileNameIn = "c:/src.txt";
        String strFileNameOut = "c:/dsrc.txt";
        // 签名证书subjectdn
        String strDNSignCert = "";
        String alias[] = {
            "signer_1"};
        // The envelope is written to strFileNameOut; the return value tells how the call ended,
        // checked in the three branches below.
        signReturn = ds.encryptSignedEnvelop(strDNSignCert, alias,
                                             strFileNameIn, strFileNameOut);
        // An empty string counts as success, with the envelope stored only in the output file.
        if ("".equals(signReturn))
        {
            System.out.println("打带签名的数字信封成功,信封结果存储在：" + strFileNameOut);
        }
        // null表示出错
        else if (null == signReturn)
        {
            System.out.println("打带签名信封时出现错误，错误号为:" + ds.getErrorCode());
            System.out.println("错误描述:" + ds.getErrorMessage());
        }
        else
        {
            // Any other non-null string is printed as the envelope itself.
            System.out.println("打带签名的数字信封成功,信封结果为：" + signReturn);
        }

        // 验带签名的数字信封接口调用
        // 参数为带签名的数字信封的本地存放文件名
        String strSignedEnvelopedFileName = "c:/dsrc.txt";

        // 接口有一返回值，0表验带签名数字信封成功，其它的值表验带签名数字信封失败
        long longSignReturn = ds.decryptSignedEnvelop(
            strSignedEnvelopedFileName);
        if (longSignReturn == 0)
        {
            System.out.println("获取的原文为:" + ds.getData());
            // The second argument picks the field, as the labels show: 3 version, 2 serial number,
            // 0 subject DN, 1 issuer.
            System.out.println("版本号:" + ds.getCertInfo("VS", 3, ""));
            System.out.println("证书sn:" + ds.getCertInfo("VS", 2, ""));
            System.out.println("证书subjectdn:" + ds.getCertInfo("VS", 0, ""));
            System.out.println("证书issure：" + ds.getCertInfo("VS", 1, ""));

            // This runs only after a successful open, and its return value is not used.
            ds.getFile("e:/aaa/");
        }
        else
        {
            System.out.println("验带签名的数字信封时出错，其错误号为: " + longSignReturn);
            System.out.println("错误描述：" + ds.getErrorMessage());
        }
    }
}
