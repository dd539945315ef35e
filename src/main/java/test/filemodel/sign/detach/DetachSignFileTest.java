/*
 * Writes a detached signature for c:/src.txt into c:/dsrc.txt, passing an empty string as the
 * signer subject. It then verifies by handing verifyDetachedSign the original file, an empty byte
 * array and the signature file. A null sign result marks failure, but verification runs
 * regardless. On success it prints the certificate fields, digest algorithm, data and the result
 * of getFile.
 */
package test.filemodel.sign.detach;

import cn.com.talvevo.assp.dsign.DSign;

public class DetachSignFileTest {
	public static void main(String args[]) {
		DSign ds = new DSign();
		
		//初始化用户配置文件信息
		DSign.init("c:\\cssconfig.properties");

				
//		原文要签名的文件的路径
		String strFileNameIn = "c:/src.txt";
//		分离签名结果存储的路径
		String strFileNameOut = "c:/dsrc.txt";
		String signReturn = null;
		
		
//		调用DetachSign接口对数据进行签名
		signReturn = ds.detachSign("", strFileNameIn, strFileNameOut);
		// Only null counts as failure here, so an empty string would still print success.
		if(null==signReturn){
			System.out.println("错误号为:"+ds.getErrorCode());
			System.out.println("错误描述:"+ds.getErrorMessage());
		}else{
			System.out.println("文件签名成功！");
		}

//		存储分离签名结果文件的路径
		long longReturn = 0;
		// This points at the file written by detachSign, which holds only the signature, so the
		// original file is passed to verification as well.
		String strFileNameDttached = "c:/dsrc.txt";
		String strNameDttached = "MIIC5gYJKoZIhvcNAQcCoIIC1zCCAtMCAQMxCTAHBgUrDgMCGjALBgkqhkiG9w0BBwGgggHZMIIB1TCCAT6gAwIBAgIIQ5djWP9ZEA0wDQYJKoZIhvcNAQEFBQAwKzELMAkGA1UEBhMCQ04xDDAKBgNVBAoTA0pJVDEOMAwGA1UEAxMFdGVzdDEwHhcNMDgwODE0MDYwNTEyWhcNMDkwODE0MDYwNTEyWjAvMQswCQYDVQQGEwJDTjEMMAoGA1UEChMDSklUMRIwEAYDVQQDEwlzcHkwODE0MDIwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAL+D9KR0iuUBwSaZsacTqdvfjDVj/ZeOryyPEGf80MgvEB76rjbNBBAQr3nOJpAjPPy3SOj+QWtmZLLERL1DKmLBJEsaw/VPQdj3bqfc4/lelkcXdpOgoi81cKAKle3vj9v1pxMuyXlFmway8XdZHEvR4nfM9j7rhl5k6qC5fubtAgMBAAEwDQYJKoZIhvcNAQEFBQADgYEACjkl+4BCWO+dh7gDDSdxTuvyHruuXB4QVkXOIH3qNb5T3gl1VGXZHe90hhKvQlK4QTYVn4G1yqh/hHt7CHcS1N1j4oXUnH369PEj+l10AMMVUJOnX8CyfiiPdrxOZ8clNjK2wKHLP+oyiPUMprviuiBKASVyFZK/Lwzcj2E/M0sxgdgwgdUCAQMwNzArMQswCQYDVQQGEwJDTjEMMAoGA1UEChMDSklUMQ4wDAYDVQQDEwV0ZXN0MQIIQ5djWP9ZEA0wBwYFKw4DAhowCwYJKoZIhvcNAQEBBIGACgUu7Cva7Rv+sfZwdEFiREHvB26/gRaeS6mNldSVhKCN2XtWszpj1dUN1iQrZLJbPgIZ/uBTyGd3YASAlbQapO5lLyMsKWGZPCgFKDv1rOqEmUDio8cQ9vUfjGhD09CJfx09N7rwGDQBaF/LXZ2YDjvHkRjvwyvmuJc7ADi0FBc=";
		byte[] spname = strNameDttached.getBytes();
//		调用VerifyDetachedSign接口进行验签，并对验签的结果进行处理。 	
		longReturn = ds.verifyDetachedSign(strFileNameIn, "".getBytes(), strFileNameDttached);
		// A zero return means the signature matched the data in strFileNameIn.
		if(longReturn ==0){
			System.out.println("版本号:"+ds.getCertInfo("VS",3,""));			
			System.out.println("颁发者:"+ds.getCertInfo("VS",1,""));// 颁发者
			System.out.println("证书主题:"+ds.getCertInfo("VS",0,""));// 证书主题
			System.out.println("返回签名时的摘要算法："+ds.getRndigestAlgID());
			System.out.println("返回签名原文: "+ds.getData());
			// Unlike the other calls to getFile in these tests, its return value is printed here.
			System.out.println("返回原文文件名："+ds.getFile("e:/aaa/"));
		}else{
			System.out.println("错误号为:"+ds.getErrorCode());
			System.out.println("错误描述:"+ds.getErrorMessage());
		}

	}
}
