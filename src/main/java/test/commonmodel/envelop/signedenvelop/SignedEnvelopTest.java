/*
 * Wraps a byte array in a list, builds a signed envelope from it for one alias, and on success
 * decrypts the returned string and prints the recovered data and certificate fields.
 */
package test.commonmodel.envelop.signedenvelop;

import cn.com.talvevo.assp.dsign.DSign;

import java.net.MalformedURLException;
import java.util.ArrayList;

public class SignedEnvelopTest {
	public static void main(String args[]) throws MalformedURLException{
		DSign ds=new DSign();
		String signReturn="";
		
    	DSign.init("c:\\cssconfig.properties");

		byte[] srccode="lyc".getBytes();
		// A raw ArrayList holds the byte array as its single element.
		ArrayList list = new ArrayList();
		list.add(srccode);
		String strDNSignCert="";
		String[] alias = {"signer_1"};
		signReturn = ds.encryptSignedEnvelop(strDNSignCert, alias, list);
		// 正确性判断
		if (signReturn == null || signReturn.equals(""))
		{
			System.out.println("打信封时出现错误，其错误号为:"+ ds.getErrorCode());
			return;
		}
		else
		{
			System.out.println("打带签名的数字信封成功");
		}
		long longSignReturn=ds.decryptSignedEnvelop(signReturn.getBytes());
		if (longSignReturn==0) {
			System.out.println("获取的原文为:" + ds.getData() );
			System.out.println("版本号:" + ds.getCertInfo("VS", 3, ""));
			System.out.println("证书sn:" + ds.getCertInfo("VS", 2, ""));
			System.out.println("证书subjectdn:" +ds.getCertInfo("VS", 0, ""));
			System.out.println("证书issure："+ ds.getCertInfo("VS", 1, ""));
		} else {
			System.out.println("验带签名的数字信封时出错，其错误号为: " + longSignReturn);
			System.out.println("错误描述：" + ds.getErrorMessage());
		}
	}
	
}
