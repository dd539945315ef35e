/*
 * Signs and verifies data given as input streams with detached signatures. main loads the settings
 * and runs only testDetachSignStream. That method signs a file's stream, then verifies the
 * signature against a fresh stream over the same file. testVerifyDetachSignStream is a separate
 * path. It reads a large file fully into memory, builds the verification input from the file name
 * and content with generateSignDataXmlSB, and checks it against a detached signature stored on
 * disk. It also prints the elapsed time. Both catch I/O errors and only print their stack traces.
 */
package test.commonmodel.sign.detach;

import cn.com.talvevo.assp.dsign.DSign;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Date;

public class DetachSignStreamTest
{
    public static void main(String[] args) throws MalformedURLException
    {
        DSign ds = new DSign();

        // 加载设置文件
        DSign.init("c:\\cssconfig.properties");

        testDetachSignStream(ds);

    }


    /**
     * Signs c:/src.txt as a stream, then verifies that signature against a second stream over the
     * same file. A null or empty signature returns early after printing the error.
     */
    public static void testDetachSignStream(DSign ds)
    {
        InputStream inSrc = null;
        InputStream inSrc2 = null;
        String signReturn = "";

        byte[] srccode = null;

        try
        {
            // select one interface to test, also can test more interface
            inSrc = new FileInputStream("c:/src.txt");

            // 参数1 用于签名的证书subjectdn，参数2 为待签数据的输入流
            signReturn = ds.detachSign("", inSrc);
            // The stream is closed right after signing, before the result is checked.
            inSrc.close();
            // An empty or null result means signing failed, and the test ends there.
            if (signReturn != null && !signReturn.equals(""))
            {
                System.out.println("*************Detach签名成功！*******************");
            }
            else
            {
                System.out.println("错误号为：" + ds.getErrorCode());
                System.out.println("错误描述为: " + ds.getErrorMessage());
                return;
            }

            // A new stream is opened because the first one was read to its end and closed during
            // signing.
            inSrc2 = new FileInputStream("c:/src.txt");
            long verifyResult = ds.verifyDetachedSign(signReturn.getBytes(),
                                                      inSrc2);
            inSrc2.close();
            if (verifyResult == 0)
            {
                System.out.println("*********************Detach验证成功,返回证书信息********************");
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
      } catch (FileNotFoundException e)
        {
            // A missing file or failed read ends the method here, with only the stack trace
            // printed.
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Verifies a stored detached signature against the bytes produced by generateSignDataXmlSB
     * from a file's name and content, then prints the wall-clock time the whole run took.
     */
    public static void testVerifyDetachSignStream(DSign ds)
    {
        InputStream inSrc = null;
        InputStream inSrc2 = null;

        byte[] srccode = null;

        //---------test verify detach file stream  start-----------//
        try
        {
            // select one interface to test, also can test more interface
            Date bd = new Date();
            inSrc = new FileInputStream("D:\\Cinas-s\\Test\\41.2M Test.rar");
            // The buffer is sized from available() and filled by one read call before the stream
            // is closed.
            srccode = new byte[inSrc.available()];
            inSrc.read(srccode);
            inSrc.close();
            // The generated bytes, not the raw file content, are what the signature is checked
            // against.
            inSrc2 = new ByteArrayInputStream(ds.generateSignDataXmlSB("41.2M Test.rar", srccode));

            // The detached signature is read into memory the same way as the source file.
            InputStream inSigned = new FileInputStream("D:\\Cinas-s\\Test\\dsrc.txt");
            byte[] signedbyte = new byte[inSigned.available()];
            inSigned.read(signedbyte);
            inSigned.close();

            long verifyResult = ds.verifyDetachedSign(signedbyte,
                                                      inSrc2);
            if (verifyResult == 0)
            {
                System.out.println("*********************Detach验证成功,返回证书信息********************");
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
            Date ed = new Date();
            // Integer division truncates to whole seconds, so 2500 ms prints as 2.
            System.out.println("Total time: " + (ed.getTime() - bd.getTime()) / 1000 +" Second");
      } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
