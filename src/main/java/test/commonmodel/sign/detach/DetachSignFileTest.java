/*
 * Makes a detached signature over a file, with the signature stored in a separate output file. It
 * then verifies by passing both the original file and the signature file. On success it prints the
 * certificate fields, the digest algorithm and the file name returned by getFile. Only a null
 * signing result counts as failure, and verification runs either way.
 */
package test.commonmodel.sign.detach;

import cn.com.talvevo.assp.dsign.DSign;

public class DetachSignFileTest
{
    public static void main(String[] args)
    {
        DSign ds = new DSign();
        // 加载设置文件
        DSign.init("c:\\cssconfig.properties");

        // 第一步：打带签名的数字信封
        // 打带签名的数字信封接口调用，第一个参数为用于签名的证书subjectdn，第二个参数为待签名文件名，
        // 第三个参数为文件的签名结果存放文件名，
        // 异常情况返回null，正常返回带签名的数字信封
        String strFileNameIn = "c:/src.txt";
        String strFileNameOut = "c:/dsrc.txt";

        String signReturn = null;

        // 第一个参数为用户的X509串或证书subjectdn
        signReturn = ds.detachSign("aaa", strFileNameIn, strFileNameOut);
        if (null == signReturn)
        {
            System.out.println("错误号为:" + ds.getErrorCode());
            System.out.println("错误描述:" + ds.getErrorMessage());
        }
        else
        {
            System.out.println("签名结果：" + signReturn);
            System.out.println("文件签名成功！");

        }

        // 第二步：验证带签名的数字信封
        // 不需要的参数填null
        long longReturn = 0;
        String strFileNameDttached = "c:/dsrc.txt";

        // Argument order is original file, an unused argument given as null, then the signature
        // file, which is the same path as strFileNameOut.
        longReturn = ds.verifyDetachedSign(strFileNameIn, null,
                                           strFileNameDttached);
        if (longReturn == 0)
        {
            System.out.println("版本号:" + ds.getCertInfo("VS", 3, ""));
            System.out.println("颁发者:" + ds.getCertInfo("VS", 1, ""));
            System.out.println("证书主题:" + ds.getCertInfo("VS", 0, ""));
            System.out.println("返回签名时的摘要算法：" + ds.getRndigestAlgID());
            // getFile's return value is printed as the name of the recovered original file.
            System.out.println("返回原文文件名：" + ds.getFile("e:/aaa/"));
        }
        else
        {
            System.out.println("错误号为:" + ds.getErrorCode());
            System.out.println("错误描述:" + ds.getErrorMessage());
        }
    }
}
