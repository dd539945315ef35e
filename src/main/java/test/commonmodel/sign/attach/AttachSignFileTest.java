/*
 * Makes an attached signature over a file and writes it to a second file, then verifies that
 * second file. On success it prints the certificate fields, the digest algorithm and the signed
 * data, and calls getFile with an output directory. Only a null signing result counts as failure,
 * and verification runs either way.
 */
package test.commonmodel.sign.attach;

import cn.com.talvevo.assp.dsign.DSign;

public class AttachSignFileTest
{
    public static void main(String[] args)
    {
        DSign ds = new DSign();
        // 加载设置文件
        DSign.init("c:\\cssconfig.properties");

        // 第一步：打带签名的数字信封
        // 打带签名的数字信封接口调用，第一个参数为用于签名的证书subjectdn，第二个参数为待签名文件，
        // 异常情况返回null，正常返回带签名的数字信封
        String strFileNameIn = "c:/src.txt";
        String strFileNameOut = "c:/dsrc.txt";

        String signReturn = null;

        // 第一个参数为用户的X509串或证书subjectdn
        signReturn = ds.attachSign("", strFileNameIn, strFileNameOut);
        // Unlike the in-memory variant, an empty string is not treated as failure here.
        if (null == signReturn)
        {
            System.out.println("错误号为:" + ds.getErrorCode());
            System.out.println("错误描述:" + ds.getErrorMessage());
        }
        else
        {
            System.out.println("文件签名成功！");

        }

        // 第二步：验证带签名的数字信封
        long longReturn = 0;
        // This is the same path as strFileNameOut, so verification reads exactly what signing just
        // wrote.
        String strFileNameAttached = "c:/dsrc.txt";
        longReturn = ds.verifyAttachedSign(strFileNameAttached);
        if (longReturn == 0)
        {
            System.out.println("版本号:" + ds.getCertInfo("VS", 3, ""));
            System.out.println("颁发者:" + ds.getCertInfo("VS", 1, ""));
            System.out.println("证书主题:" + ds.getCertInfo("VS", 0, ""));
            System.out.println("返回签名时的摘要算法：" + ds.getRndigestAlgID());
            System.out.println("返回签名原文: " + ds.getData());

            ds.getFile("e:/aaa/");
        }
        else
        {
            System.out.println("错误号为:" + ds.getErrorCode());
            System.out.println("错误描述:" + ds.getErrorMessage());
        }
    }
}
