/*
 * Builds an unsigned envelope from a small byte array for one alias, then decrypts the returned
 * envelope string and prints the recovered data and certificate fields. The properties file loaded
 * by DSign.init supplies the configuration for both calls.
 */
package test.commonmodel.envelop.commonenvelop;

import cn.com.talvevo.assp.dsign.DSign;

import java.net.MalformedURLException;

public class EnvelopTest {
	public static void main(String args[]) throws MalformedURLException {
		DSign ds = new DSign();
		String signReturn = "";
		
    	DSign.init("c:\\cssconfig.properties");

		byte[] srccode="lyc".getBytes();
		String[] alias = { "signer_1"};
		signReturn = ds.encryptEnvelop(alias,srccode);
		// 返回""表示打信封失败
		if ("".equals(signReturn) )
		{
    		System.out.println("打信封时出现错误，错误号为:"+ ds.getErrorCode());
    		System.out.println("错误描述:"+ ds.getErrorMessage());
		}
		else
		{
			System.out.println("打不带签名的数字信封成功");
		}
		
		// The envelope string is turned into bytes with the platform default charset. Zero means
		// success, and any other value is the error number.
		long longsignReturn=ds.decryptEnvelop(signReturn.getBytes());
		if (longsignReturn==0) {
			System.out.println("***********************************************************");
			System.out.println("获取的原文为:" + ds.getData() );
			System.out.println("版本号:" + ds.getCertInfo("VS", 3, ""));
			System.out.println("证书sn:" + ds.getCertInfo("VS", 2, ""));
			System.out.println("证书subjectdn:" +ds.getCertInfo("VS", 0, ""));
			System.out.println("证书issure："+ ds.getCertInfo("VS", 1, ""));
			System.out.println("错误号："+ ds.getErrorCode());
            System.out.println("错误描述："+ ds.getErrorMessage());
			System.out.println("返回的摘要算法标识："+ ds.getRndigestAlgID());
		} else {
			System.out.println("验信封时出错，错误号为: " + longsignReturn);
			System.out.println("错误描述" + ds.getErrorMessage());
		}
	}
}
