/*
 * Encrypts a file into a signed digital envelope for one recipient alias, then decrypts and
 * verifies it from the same output path and prints the recovered data and certificate fields.
 * DSign.init must run first to load the properties file.
 */
package test.commonmodel.envelop.signedenvelop;

import cn.com.talvevo.assp.dsign.DSign;

import java.net.MalformedURLException;

public class SignedEnvelopFileTest {
	public static void main(String args[]) throws MalformedURLException{
		DSign ds=new DSign();
		String signReturn="";

    	DSign.init("c:\\cssconfig.properties");
     	
    	String strFileNameIn="c:/src.txt";
    	String strFileNameOut="c:/dsrc.txt";
    	
    	// An empty DN string is passed for the signing certificate.
    	String strDNSignCert="";
    	String[] alias = {"signer_1"};
    	signReturn = ds.encryptSignedEnvelop(strDNSignCert, alias, strFileNameIn, strFileNameOut);
    
    	// As with the unsigned file envelope, an empty string means the result went to the output
    	// file, and null means failure. Any other text is the envelope itself.
    	if ("".equals(signReturn) ){
    		System.out.println("打带签名的数字信封成功,信封结果存储在："+strFileNameOut);
		}
	    else if(signReturn==null){
		    System.out.println("打带签名信封时出现错误，错误号为:"+ ds.getErrorCode());
		    System.out.println("错误描述:"+ ds.getErrorMessage());
	    }
	    else{
	    	System.out.println("打带签名的数字信封成功,信封结果为："+signReturn);
	    }
		
		String strSignedEnvelopedFileName="c:/dsrc.txt";
		long longSignReturn=ds.decryptSignedEnvelop(strSignedEnvelopedFileName);
		if (longSignReturn==0) {
			System.out.println("获取的原文为:" + ds.getData() );
			System.out.println("版本号:" + ds.getCertInfo("VS", 3, ""));
			System.out.println("证书sn:" + ds.getCertInfo("VS", 2, ""));
			System.out.println("证书subjectdn:" +ds.getCertInfo("VS", 0, ""));
			System.out.println("证书issure："+ ds.getCertInfo("VS", 1, ""));
			ds.getFile("e:/aaa/");
		} else {
			System.out.println("验带签名的数字信封时出错，其错误号为: " + longSignReturn);
			System.out.println("错误描述：" + ds.getErrorMessage());
		}
	}	
}
