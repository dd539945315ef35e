/*
 * Encrypts a file into a digital envelope for the certificates listed in alias and writes it to an
 * output path. It then opens that same file with decryptEnvelop and prints the recovered data and
 * certificate details. Both steps share one DSign instance, whose getters report on the most
 * recent call.
 */
package test.filemodel.envelop.commonenvelop;

import cn.com.talvevo.assp.dsign.DSign;

import java.net.MalformedURLException;

public class EnvelopFileTest {
	public static void main(String args[]) throws MalformedURLException {
		DSign ds = new DSign();
		
		String signReturn = "";
		//初始化css地址
		DSign.init("c:\\cssconfig.properties");

//		打数字信封过程
//		打数字信封要加密的文件
		String strFileNameIn = "c:/cmd.txt";
//		加密后(信封)存储文件的路径
		String strFileNameOut = "c:/dsrc.txt";
//		打数字信封对应证书主题的多个证书数组
		String[] alias = {"1","2"};
		
//		调用EncryptEnvelop接口打数字信封
		signReturn = ds.encryptEnvelop(alias, strFileNameIn, strFileNameOut);
		// encryptEnvelop has three outcomes: an empty string means the envelope was written to
		// strFileNameOut, null means failure, and any other text is printed as the envelope
		// itself.
		if("".equals(signReturn)){
			System.out.println("打不带签名的数字信封成功,信封结果存储在："+strFileNameOut);
		}else if(null==signReturn){
			System.out.println("打信封时出现错误，错误号为:"+ds.getErrorCode());
			System.out.println("错误描述"+ds.getErrorMessage());
		}else{
			System.out.println("打不带签名的数字信封成功,信封结果为："+signReturn);
		}

		
//		验数字信封过程
//		信封的存储路径
		String strEnvelopedFileName = "c:/dsrc.txt";        
		// The path matches strFileNameOut, so decryption reads the envelope written above. It runs
		// even if encryption failed.
		long longsignReturn = ds.decryptEnvelop(strEnvelopedFileName);


		
		if(longsignReturn==0){		
			System.out.println("***********************************************************");
			System.out.println("获取的原文为:"+ds.getData());
			System.out.println("版本号:"+ds.getCertInfo("VS",3,""));		
//			获取证书信息
			System.out.println("证书sn:"+ds.getCertInfo("VS",2,""));	//证书sn				
			System.out.println("证书subjectdn:"+ds.getCertInfo("VS",0,"")); //证书subjectdn	
			System.out.println("证书issure："+ds.getCertInfo("VS",1,""));			
			System.out.println("错误号："+ds.getErrorCode());			
			System.out.println("错误描述："+ds.getErrorMessage());		
			System.out.println("返回的摘要算法表识："+ds.getRndigestAlgID());
//			获取验信封后存储原文的文件名
			ds.getFile("e:/aaa/");
		}else{
			
			// On failure the returned value itself is printed as the error number, not
			// getErrorCode().
			System.out.println("验信封时出错，错误号为: "+longsignReturn);
			System.out.println("错误描述:"+ds.getErrorMessage());
		}
	}
}
