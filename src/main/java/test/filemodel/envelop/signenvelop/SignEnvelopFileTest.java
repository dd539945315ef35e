/*
 * Builds a signed digital envelope from c:/src.txt, signed under strDNSignCert and encrypted for
 * the certificates in alias, and writes it to c:/dsrc.txt. It then decrypts and verifies that file
 * through the same DSign instance. On success it prints the data and certificate fields; on
 * failure it prints the returned code and the error message.
 */
package test.filemodel.envelop.signenvelop;

import cn.com.talvevo.assp.dsign.DSign;

import java.net.MalformedURLException;

public class SignEnvelopFileTest {
	public static void main(String args[]) throws MalformedURLException {		
		DSign ds = new DSign();
		
		String signReturn = "";
		//初始化css地址
		DSign.init("c:\\cssconfig.properties");
//		打数字信封过程
//		打数字信封要加密的文件
		String strFileNameIn = "c:/src.txt";
//		为原文签名的证书主题
		String strDNSignCert = "";
//		为信封加密的证书主题
		String strDNEncCert = "134";
//		数字信封加密后存储文件的路径
		String strFileNameOut = "c:/dsrc.txt";
//		打数字信封对应证书主题的多个证书数组
		String[] alias = {"normal"};

//		调用EncryptSignedEnvelop接口打带签名数字信封
		signReturn = ds.encryptSignedEnvelop(strDNSignCert,alias, strFileNameIn, strFileNameOut); 
		// An empty return means the result was written to the output file, null means failure, and
		// any other text is the envelope itself.
		if("".equals(signReturn)){
			System.out.println("打带签名的数字信封成功,信封结果存储在："+strFileNameOut);
		}else if(null==signReturn){
			System.out.println("打带签名信封时出现错误，错误号为:"+ds.getErrorCode());
			System.out.println("错误描述"+ds.getErrorMessage());
		}else{
			System.out.println("打带签名的数字信封成功,信封结果为："+signReturn);
		}

//		验带签名的数字信封过程
//		存储带签名信封的路径
		String strSignedEnvelopedFileName = "c:/dsrc.txt";
		
		
//		调用DecryptSignedEnvelop接口验带签名的数字信封的结果进行处理。 
		long longSignReturn = ds.decryptSignedEnvelop(strSignedEnvelopedFileName);
		// Zero means the envelope was opened and its signature checked. Any other value is printed
		// below as the error number.
		if(longSignReturn==0){
			System.out.println("获取的原文为:"+ds.getData());
			System.out.println("版本号:"+ds.getCertInfo("VS",3,""));
			System.out.println("证书sn:"+ds.getCertInfo("VS",2,""));				
			System.out.println("证书subjectdn:"+ds.getCertInfo("VS",0,""));	
			System.out.println("证书issure："+ds.getCertInfo("VS",1,""));
//			获取验带签名数字信封后存储原文的文件名
			ds.getFile("e:/aaa/");
		}else{		
			System.out.println("验带签名的数字信封时出错，其错误号为: "+longSignReturn);
			System.out.println("错误描述："+ds.getErrorMessage());			
		}
	}
}
