/*
 * Gathers shared constants for the API: service tag names with integer IDs 1 to 5 declared in the
 * same order (doSign is 1, doGetServerInfo is 5), digest algorithm names, the field keys of basic
 * certificate information, and a class-method separator. The one mutable member is the static
 * printLog flag, which is read and written through the two static accessors. Because the flag is
 * static, every caller in the same class loader sees the same value.
 */
package cn.com.talvevo.assp.css.client;

/**
 * CSS API接口常量类
 * <p>
 * 本类定义了一系列的常量，这些常量广泛地运用于CSS
 * API接口中，用于标识请求服务类型，客户端证书属性等
 * ，本类可供客户端使用
 * </p>
 *
 */
public class CSSConstant 
{
	/**
	 * 签名服务
	 */
	public final static String SVC_TAG_DSIGN = "doSign";

	/**
	 * 验证签名服务
	 */
	public final static String SVC_TAG_VSIGN = "verifySign";

	/**
	 * 摘要服务
	 */
	public final static String SVC_TAG_DIGEST = "doDigest";

	/**
	 * 证书解析服务
	 */
	public final static String SVC_TAG_PARSERCERT = "doCertParser";

	/**
	 * 获取服务器信息服务
	 */
	public final static String SVC_TAG_GETSERVERINFO = "doGetServerInfo";

	/**
	 * 签名服务ID
	 */
	public final static int SVC_ID_DSIGN = 1;

	/**
	 * 验证签名服务ID
	 */
	public final static int SVC_ID_VSIGN = 2;

	/**
	 * 摘要服务ID
	 */
	public final static int SVC_ID_DIGEST = 3;

	/**
	 * 证书解析服务ID
	 */
	public final static int SVC_ID_PARSERCERT = 4;

	/**
	 * 获取服务器信息服务ID
	 */
	public final static int SVC_ID_GETSERVERINFO = 5;

	/**
	 * 摘要算法
	 */
	public final static String HASH_ALG_MD2 = "MD2";

	/**
	 * 摘要算法
	 */
	public final static String HASH_ALG_MD5 = "MD5";

	/**
	 * 摘要算法
	 */
	public final static String HASH_ALG_SHA1 = "SHA-1";

	/**
	 * 摘要算法
	 */
	public final static String HASH_ALG_SHA192 = "SHA-192";

	/**
	 * 摘要算法
	 */
	public final static String HASH_ALG_SHA224 = "SHA-224";

	/**
	 * 摘要算法
	 */
	public final static String HASH_ALG_SHA256 = "SHA-256";

	/**
	 * 摘要算法
	 */
	public final static String HASH_ALG_SHA384 = "SHA-384";

	/**
	 * 摘要算法
	 */
	public final static String HASH_ALG_SHA512 = "SHA-512";

	/**
	 * 基本证书信息的证书序列号字段
	 */
	public final static String BAS_CERT_SN = "sn";

	/**
	 * 基本证书信息的证书DN字段
	 */
	public final static String BAS_CERT_DN = "subjectdn";

	/**
	 * 基本证书信息的证书版本字段
	 */
	public final static String BAS_CERT_VER = "version";

	/**
	 * 基本证书信息的证书颁发者DN字段
	 */
	public final static String BAS_CERT_ISSUER = "issuerdn";

	/**
	 * 基本证书信息的证书有效起始时间字段
	 */
	public final static String BAS_CERT_NOTBEFORE = "notbefore";

	/**
	 * 基本证书信息的证书有效截止时间字段
	 */
	public final static String BAS_CERT_NOTAFTER = "notafter";

	/**
	 * 基本证书信息的邮件字段
	 */
	public final static String BAS_CERT_EMAIL = "email";

	/**
	 * 基本证书信息的证书签名字段
	 */
	public final static String BAS_CERT_SIGNATURE = "signature";

	/**
	 * 基本证书信息的证书签名算法名称字段
	 */
	public final static String BAS_CERT_SIGALGNAME = "sigalgname";

	/**
	 * 基本证书信息的证书签名算法标识OID字段
	 */
	public final static String BAS_CERT_SIGALGOID = "sigalgoid";

	/**
	 * 基本证书信息的证书签名参数字段
	 */
	public final static String BAS_CERT_SIGALGPARAMS = "sigalgparams";

	/**
	 * 基本证书信息的证书密钥使用字段
	 */
	public final static String BAS_CERT_KEYUSAGE = "keyusage";

	/**
	 * 类名方法名的分割符字符串
	 */
	public final static String CLASS_METHOD_SEPARATOR = ".";

	/**
	 * Defaults to false. It is public and not final, so assigning it directly has the same effect
	 * as calling setPrintLog.
	 */
	public static boolean printLog = false;

	/**
	 * Changes the flag for all code that reads it, not only the caller, since there is no
	 * per-instance setting.
	 */
	public static void setPrintLog(boolean printLog){
		CSSConstant.printLog = printLog;
    }

	/**
	 * Returns whatever was last written, whether through setPrintLog or by assigning the field
	 * directly.
	 */
	public static boolean isPrintLog(){
		return CSSConstant.printLog;
    }
}
