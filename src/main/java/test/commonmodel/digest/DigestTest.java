/*
 * Configures the shared client settings, asks DSign for a SHA-1 digest of a fixed string, and
 * prints either the result or the error code and message.
 */
package test.commonmodel.digest;

import cn.com.talvevo.assp.css.client.Config;
import cn.com.talvevo.assp.dsign.DSign;

public class DigestTest {
	public static void main(String args[]){
DSign ds=new DSign();
			String signReturn = "";
		Config config = Config.getInstance();
		config.setServerURL("http://172.16.7.128:8000/signserver/service/xml"); // 接入地址
		config.setDigestAlg("SHA-1");//默认摘要算法
		config.setPrintLog(true);//是否打印日志
		String plainText ="plainTextTest";
		// A null return marks failure, and the failure details are then read back from the same
		// DSign instance.
		signReturn = ds.digest(plainText,"SHA-1");
			if (signReturn != null) {
			System.out.println("摘要结果：" + signReturn);
			} else {
				System.out.println(ds.getErrorCode());
				System.out.println(ds.getErrorMessage());
			}
	}
}
