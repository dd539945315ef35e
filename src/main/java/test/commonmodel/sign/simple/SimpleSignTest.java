/*
 * Signs a short byte string with DSign and then checks that signature against the same bytes. The
 * static init loads the settings file first. Error codes, error messages and certificate fields
 * are all read back from the one instance after each call.
 */
package test.commonmodel.sign.simple;

import cn.com.talvevo.assp.dsign.DSign;

import java.net.MalformedURLException;

public class SimpleSignTest {
	
	public static void main(String args[]) throws MalformedURLException {

		DSign ds = new DSign();
	

		//初始化css地址
		DSign.init("c:\\cssconfig.properties");
		
		//要签名的源码
		byte[] srccode = "101366".getBytes();
		//签名后返回的结果
		String signReturn = "";
		
		//调用SimpleSign接口进行签名。
		signReturn = ds.simpleSign("", srccode);
//		判断返回结果是否正确
		if (signReturn != null && !(signReturn.equals(""))) {
			// A null or empty signature counts as failure, and only then are the error code and
			// message read.
			System.out.println("签名结果：" + signReturn);
		} else {
			System.out.println("错误号为：" + ds.getErrorCode());
			System.out.println("错误描述为: " + ds.getErrorMessage());
			// Returning here skips verification, which needs a non-empty signature.
			return;
		}
		//验证上面的签名结果
		long verifyResult = ds.simpleVerifySign(signReturn.getBytes(), srccode);
		//返回验证结果，验证成功就输出几种常用证书信息，如失败就打印出错误号和错误描述
		if (verifyResult == 0) {
			System.out
					.println("*********************Simple验证成功,返回证书信息********************");
			// The number picks the certificate field: 3 for version, 1 for issuer and 0 for
			// subject, as the printed labels show.
			System.out.println("版本号:" + ds.getCertInfo("VS", 3, "")); // 版本号
			System.out.println("颁发者:" + ds.getCertInfo("VS", 1, "")); // 颁发者
			System.out.println("证书主题:" + ds.getCertInfo("VS", 0, ""));// 证书主题
		} else {
			System.out.println("错误号为:" + ds.getErrorCode());
			System.out.println("错误描述:" + ds.getErrorMessage());
		}

	}

}
