/*
 * Signs c:/src.txt with the certificate whose subject is strDNSignCert and stores the data and
 * signature together in c:/dsrc.txt, then verifies that combined file. A null return from
 * attachSign marks failure, but verification runs either way. On success the certificate fields,
 * digest algorithm and embedded data are printed, all read from the same DSign instance.
 */
package test.filemodel.sign.attach;

import cn.com.talvevo.assp.dsign.DSign;

public class AttachSignFileTest {


	public static void main(String[] args) {

		DSign ds = new DSign();
		

	
		//初始化css地址
		DSign.init("C:\\cssconfig.properties");

			
//		原文要签名的文件的路径
		String strFileNameIn = "c:/src.txt";
//		签名后存储原文和签名结果文件的路径
		String strFileNameOut = "c:/dsrc.txt";
//		为原文签名的证书主题
		String strDNSignCert = "C=cn,O=jit,E=user@mail.example,CN=normal";
		
		String signReturn = null;

//		调用AttachSign接口进行数字签名，
		signReturn = ds.attachSign(strDNSignCert, strFileNameIn, strFileNameOut);
		if(null==signReturn){
			System.out.println("错误号为:"+ds.getErrorCode());
			System.out.println("错误描述:"+ds.getErrorMessage());
		}else{
			System.out.println("文件签名成功！");
		}

//		存储附加签名结果文件的路径
		String strFileNameAttached = "c:/dsrc.txt";
		long longReturn = 0;
		
//		调用VerifyAttachedSign接口进行验签，并对验签的结果进行处理。 	
		longReturn = ds.verifyAttachedSign(strFileNameAttached);
		if(longReturn ==0){
			System.out.println("版本号:"+ds.getCertInfo("VS",3,""));
			System.out.println("颁发者:"+ds.getCertInfo("VS",1,""));
			System.out.println("证书主题:"+ds.getCertInfo("VS",0,""));
			System.out.println("返回签名时的摘要算法："+ds.getRndigestAlgID());
			System.out.println("返回签名原文: "+ds.getData());
			//获取验签后文件存储的路径+文件名称
			ds.getFile("e:/bbb");
			
		}else{
			System.out.println("错误号为:"+ds.getErrorCode());
			System.out.println("错误描述:"+ds.getErrorMessage());
		}
	}
}
