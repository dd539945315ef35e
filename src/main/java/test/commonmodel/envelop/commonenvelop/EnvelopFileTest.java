/*
 * Encrypts a file into an unsigned digital envelope for one alias, then decrypts that envelope
 * file and prints the recovered data, certificate fields and digest algorithm ID, timing each
 * phase in whole seconds. DSign.init loads the properties file before any envelope call. The
 * decrypt step reads the output path the encrypt step wrote, so both steps must name the same
 * file. Results and errors are read from the same DSign instance after each call.
 */
package test.commonmodel.envelop.commonenvelop;

import cn.com.talvevo.assp.dsign.DSign;

import java.net.MalformedURLException;
import java.util.Date;

public class EnvelopFileTest {
	public static void main(String args[]) throws MalformedURLException{
		// -----------------开始计时--------------------------
		Date onetime = new Date();
		// --------------------------------------------------
		DSign ds=new DSign();
		String signReturn="";
		
    	DSign.init("c:\\cssconfig.properties");
    	
    	// Taken again once encryptEnvelop has run (below), so the envelope time covers init and
    	// encryption and the decrypt time starts after them.
    	Date twotime = new Date();
    	String strFileNameIn="c:/src.txt";
    	String strFileNameOut="c:/dsrc.txt";
    	String[] alias = {"signer_1"};
    	// An empty string means the envelope was written to the output file, and null means
    	// failure. Any other value is treated as envelope data returned directly.
    	signReturn = ds.encryptEnvelop(alias, strFileNameIn, strFileNameOut);
    	if ("".equals(signReturn) )
    	{
    		System.out.println("打不带签名的数字信封成功,信封结果存储在："+strFileNameOut);
    	}
	    else if(signReturn==null)
	    {
	        System.out.println("打信封时出现错误，错误号为:"+ ds.getErrorCode());
		    System.out.println("错误描述:"+ ds.getErrorMessage());	      
	    }
	    else{
	    	System.out.println("打不带签名的数字信封成功,信封结果为："+signReturn);
	    }
	    twotime = new Date();
		// Integer division drops the fraction, so 2500 ms prints as 2 seconds.
		System.out.println("打信封耗时:"+(twotime.getTime()-onetime.getTime())/1000+"秒"); 
		
		//-------------------------------------------------------------------
			
		String strEnvelopedFileName="c:/dsrc.txt";
		// Zero means success, and any other value is the error number.
		long longsignReturn=ds.decryptEnvelop(strEnvelopedFileName);	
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
			ds.getFile("e:/aaa/");
		} else {
			System.out.println("验信封时出错，错误号为: " + longsignReturn);
			System.out.println("错误描述" + ds.getErrorMessage());
		}
		// ------------------结束计时--------------------------
		Date threetime = new Date();
		System.out.println("验信封耗时:" + (threetime.getTime()-twotime.getTime())/1000+"秒");
		// ----------------------------------------------------------------
	}
}
