/*
 * Maps numeric error codes to Chinese message texts, so a caller can compare the code carried by a
 * failure with a constant and find the matching message. Each code constant pairs with a message
 * constant that shares its numeric suffix. The 1070000x group names its messages with a _DESC
 * suffix, and the rest use an ERRMSG_ prefix. Most codes are negative-number strings, but the
 * seven codes between 10703105 and 10703113 are ints, so a comparison has to match the type. The
 * class holds only constants, and several message texts repeat across codes, so a message alone
 * cannot identify its code.
 */
package cn.com.talvevo.assp.css.client;

/**
 * CSS API接口错误码
 * <p>
 * 本类定义了一系列的字符串常量，该常量值就是接口日志中的错误码。开发者在接口调用遇到异常时，
 * 可以根据本类的错误码常量值与日志中的代码进行比较，找到对应的异常原因及解决方法。由于接口封装
 * 的需要，本类的错误码常量与接口实现日志的错误码在描述上并非完全一致。本类也有一个常量与其相比可
 * 能还会多出一个，即常量_10700000，此常量的定义是为了处理一些不明原因的异常或未知异常。由于API接
 * 口的限制，有些错误码可能无法通过接口返回的异常信息中获取到，接口只能获取在服务器端以字符串描述
 * 形式的错误码，例如，服务器端返回的错误描述信息为#code=10701100#，那么接口上通过调用异常对象的
 * getMessage()方法只能获得10701100这一串字符，而不能获取具体的错误解释。因此，就需要程序员根据
 * 本对照表，将10701100这个错误码与本错误对照表中的错误描述进行一一的比对，从而得到本次错误的原因
 * 及解决方法。
 * </p>
 * 
 */
public class CSSAPIErrorCode
{
	/**
	 * 没有找到相应的文件
	 */
	public static final String _10700001 = "-10700001";

	/**
	 * Only the seven codes 10700001 to 10700007 use this _DESC naming, so code that builds a
	 * message name from a code must handle both this suffix and the ERRMSG_ prefix.
	 */
	public static final String _10700001_DESC = "没有找到相应的文件";

	/**
	 * IO流错误
	 */
	public static final String _10700002 = "-10700002";

	public static final String _10700002_DESC = "IO流错误";

	/**
	 * XMLParser解析XML字节流失败
	 */
	public static final String _10700003 = "-10700003";

	public static final String _10700003_DESC = "解析xml文件信息时，由字节流构造成doc对象失败";

	/**
	 * XMLParser时没有找到指定节点
	 */
	public static final String _10700004 = "-10700004";

	public static final String _10700004_DESC = "解析xml文件信息时，没有找到指定节点";

	/**
	 * 构建XML数据，未输入原始数据
	 */
	public static final String _10700005 = "-10700005";

	public static final String _10700005_DESC = "构建XML数据，未输入原始数据";

	/**
	 * 未找到指定配置文件！
	 */
	public static final String _10700006 = "-10700006";

	public static final String _10700006_DESC = "未找到指定配置文件！";

	/**
	 * 读取指定配置文件出现IO错误！
	 */
	public static final String _10700007 = "-10700007";

	/**
	 * Differs from 10700006 by stage: 10700006 means the configuration file is missing, while this
	 * code means an IO failure while reading a file that was found.
	 */
	public static final String _10700007_DESC = "读取指定配置文件出现IO错误！";

	/**
	 * 服务器错误
	 * <p>
	 * 出现接口日志中未描述到的错误时，均由此错误码表示。
	 */
	public static final String _10700000 = "-10700000";

	/**
	 * 错误描述
	 */
	public static final String ERRMSG_10700000 = "服务器错误";

	/**
	 * credit license过期
	 */
	public static final String _10700009 = "-10706009";

	public static final String ERRMSG_10700009 = "您的服务器软件已过期，无法执行相关业务，请更换license文件！";

	/**
	 * 接口中未取到服务请求ID
	 */
	public static final String _10700104 = "-10700104";

	public static final String ERRMSG_10700104 = "报文中未取到服务请求ID！";

	/**
	 * 要签名的原文输入为空
	 */
	public static final String _10701001 = "-10701001";

	/**
	 * Covers an empty text to sign, while 10701101 and 10701102 cover an empty text or an empty
	 * signature when verifying.
	 */
	public static final String ERRMSG_10701001 = "参数不合法，要签名的原文输入为空！";

	/**
	 * 返回报文为空
	 */
	public static final String _10701006 = "-10701006";

	public static final String ERRMSG_10701006 = "返回报文为空";

	/**
	 * Base64解码时出现错误
	 */
	public static final String _10701007 = "-10701007";

	public static final String ERRMSG_10701007 = "Base64解码时出现错误";

	/**
	 * 解析打不带签名信封应答报文具体内容时出错
	 */
	public static final String _10701105 = "-10701105";

	public static final String ERRMSG_10701105 = "解析打不带签名信封应答报文具体内容时出错";

	/**
	 * 应答报文中不存在Response节点
	 */
	public static final String _107005100 = "-107005110";

	public static final String ERRMSG_107005100 = "应答报文中不存在Response节点！";

	/**
	 * 解析摘要应答报文具体内容时出错
	 */
	public static final String _10706101 = "-10706101";

	public static final String ERRMSG_10706101 = "解析摘要应答报文具体内容时出错";

	/**
	 * 摘要原文为空
	 */
	public static final String _10706102 = "-10706102";

	/**
	 * Digest checks sit in two ranges: 10706101 and 10706102 here, and 10703001 to 10703004
	 * further down.
	 */
	public static final String ERRMSG_10706102 = "摘要原文为空";

	/**
	 * 信封结果的Base64编码为空
	 */
	public static final String _10704202 = "-10704202";

	/**
	 * 10704201 and 10704202 cover empty Base64 input for a signature and for an envelope, while
	 * 10704203 and 10704204 cover failures parsing the reply.
	 */
	public static final String ERRMSG_10704202 = "参数不合法，信封结果的Base64编码为空！";

	/**
	 * 解析打信封应答报文具体内容时出错
	 */
	public static final String _10704203 = "-10704203";

	public static final String ERRMSG_10704203 = "解析打信封应答报文具体内容时出错";

	/**
	 * 验不带签名的信封时，解析应答报文具体内容时出错
	 */
	public static final String _10704204 = "-10704204";

	public static final String ERRMSG_10704204 = "验不带签名的信封时，解析应答报文具体内容时出错";

	/**
	 * 签名结果的Base64编码为空
	 */
	public static final String _10704201 = "-10704201";

	public static final String ERRMSG_10704201 = "参数不合法，签名结果的Base64编码为空！";

	/**
	 * 原文输入为空
	 */
	public static final String _10703101 = "-10703101";

	public static final String ERRMSG_10703101 = "参数不合法，原文输入为空！";

	/**
	 * 证书别名输入为空
	 */
	public static final String _10703102 = "-10703102";

	public static final String ERRMSG_10703102 = "参数不合法，证书别名输入为空！";

	/**
	 * 验证签名时签名原文输入为空
	 */
	public static final String _10701101 = "-10701101";

	public static final String ERRMSG_10701101 = "参数不合法，验证签名时签名原文输入为空！";

	/**
	 * 验证签名时签名结果输入为空
	 */
	public static final String _10701102 = "-10701102";

	public static final String ERRMSG_10701102 = "参数不合法，验证签名时签名结果输入为空！";

	/**
	 * 客户端输入的参数不合法，url输入为空
	 */
	public static final String _10702001 = "-10702001";

	/**
	 * This text is shared word for word by 10702006 and 10702010, and 10702201 differs only in its
	 * ending, so a caller must branch on the code, not on this message.
	 */
	public static final String ERRMSG_10702001 = "参数不合法，url输入为空！";

	/**
	 * 客户端输入的参数不合法，xml报文输入为空
	 */
	public static final String _10702002 = "-10702002";

	public static final String ERRMSG_10702002 = "参数不合法，xml报文输入为空！";

	/**
	 * 发送http请求失败
	 */
	public static final String _10702003 = "-10702003";

	/**
	 * Has the same text as 10702007 and 10702011. Likewise, 10702004, 10702008 and 10702012 share
	 * one message, so the code is the only way to tell these three request groups apart.
	 */
	public static final String ERRMSG_10702003 = "发送请求失败！";

	/**
	 * 获取http响应结果失败
	 */
	public static final String _10702004 = "-10702004";

	public static final String ERRMSG_10702004 = "获取返回报文失败！";

	/**
	 * 客户端输入的参数不合法，object输入为空
	 */
	public static final String _10702005 = "-10702005";

	public static final String ERRMSG_10702005 = "参数不合法，object报文输入为空！";

	/**
	 * 客户端输入的参数不合法，url输入为空
	 */
	public static final String _10702006 = "-10702006";

	public static final String ERRMSG_10702006 = "参数不合法，url输入为空！";

	/**
	 * 发送http请求失败
	 */
	public static final String _10702007 = "-10702007";

	public static final String ERRMSG_10702007 = "发送请求失败！";

	/**
	 * 获取http响应结果失败
	 */
	public static final String _10702008 = "-10702008";

	public static final String ERRMSG_10702008 = "获取返回报文失败！";

	/**
	 * 客户端输入的参数不合法，xml报文输入为空
	 */
	public static final String _10702009 = "-10702009";

	/**
	 * Worded as 参数输入不合法, while 10702002 says 参数不合法 for the same empty-XML case, so exact text
	 * matching between the two does not succeed.
	 */
	public static final String ERRMSG_10702009 = "参数输入不合法，xml报文输入为空！";

	/**
	 * 客户端输入的参数不合法，url输入为空
	 */
	public static final String _10702010 = "-10702010";

	public static final String ERRMSG_10702010 = "参数不合法，url输入为空！";

	/**
	 * 发送http请求失败
	 */
	public static final String _10702011 = "-10702011";

	public static final String ERRMSG_10702011 = "发送请求失败！";

	/**
	 * 获取http响应结果失败
	 */
	public static final String _10702012 = "-10702012";

	public static final String ERRMSG_10702012 = "获取返回报文失败！";

	/**
	 * 客户端输入的参数不合法，url输入为空
	 */
	public static final String _10702201 = "-10702201";

	public static final String ERRMSG_10702201 = "参数不合法，url输入为空，请输入url";

	/**
	 * 参数输入不合法，发送报文输入为空
	 */
	public static final String _10702202 = "-10702202";

	public static final String ERRMSG_10702202 = "参数不合法，发送报文输入为空！";

	/**
	 * 发送报文接口出现未知异常
	 */
	public static final String _10702203 = "-10702203";

	public static final String ERRMSG_10702203 = "发送报文出现未知错误！";

	/**
	 * 参数不合法，要做摘要的原文数据为空
	 */
	public static final String _10703001 = "-10703001";

	public static final String ERRMSG_10703001 = "参数不合法，要做摘要的原文数据为空！";

	/**
	 * 做摘要时出现IO异常
	 */
	public static final String _10703002 = "-10703002";

	public static final String ERRMSG_10703002 = "做摘要时，I0异常！";

	/**
	 * 不支持此种摘要算法
	 */
	public static final String _10703003 = "-10703003";

	public static final String ERRMSG_10703003 = "参数不合法，不支持此种摘要算法";

	/**
	 * 原文不合法，未获得摘要信息
	 */
	public static final String _10703004 = "-10703004";

	public static final String ERRMSG_10703004 = "原文不合法，未获得摘要信息！";

	/**
	 * 解析打信封应答报文具体内容时出错
	 */
	public static final String _10703104 = "-10703104";

	/**
	 * Has the same text as ERRMSG_10704203, so this parse failure has two codes whose messages
	 * cannot be told apart.
	 */
	public static final String ERRMSG_10703104 = "解析打信封应答报文具体内容时出错";

	/**
	 * 用于应用扩展，目前未支持，请不要在ArrayList中添加一个以上的原文
	 */
	public static final int _10703105 = -10703105;

	/**
	 * The message limits the ArrayList of source texts to one element, so a list of two or more
	 * maps to this code.
	 */
	public static final String ERRMSG_10703105 = "用于应用扩展，目前未支持，请不要在ArrayList中添加一个以上的原文！";

	/**
	 * Declared as an int, unlike the String codes above. String.valueOf(_10703108) yields
	 * "-10703108", the form needed to compare it with a String code. It has no doc comment of its
	 * own, and the message below describes it.
	 */
	public static final int _10703108 = -10703108;

	public static final String ERRMSG_10703108 = "服务器返回报文为空";

	/**
	 * 接收方签名证书的ID或DN，原文文件的全路径不能为空
	 */
	public static final String ERRMSG_10703109 = "参数不合法，接收方签名证书的ID或DN，原文文件的全路径不能为空！";

	public static final int _10703109 = -10703109;


	/**
	 * detached Byte签名结果与存入文件格式不能同时使用
	 */
	public static final String ERRMSG_10703113 = "参数不合法，byte型签名结果和存放detached签名结果的文件名（全路径）只能输入一项，另外一个置“”或null";

	public static final int _10703113 = -10703113;

	/**
	 * 还原文件的存储路径不能为空
	 */
	public static final String ERRMSG_10703111 = "参数不合法，还原文件的存储路径不能为空！";

	public static final int _10703111 = -10703111;

	/**
	 * 参数不合法，detached Byte签名结果和存放detached签名结果的文件名（全路径）不能同时为空
	 */
	public static final String ERRMSG_10703112 = "参数不合法，byte型签名结果和存放detached签名结果的文件名（全路径）不能同时为空！";

	/**
	 * 10703113 (both outputs given) and 10703112 (neither given) together require exactly one
	 * output for a detached signature, where "" counts as absent. For example, a byte array plus
	 * the path "a.sig" matches 10703113, and null plus "" matches 10703112.
	 */
	public static final int _10703112 = -10703112;

	/**
	 * 原文文件的 全路径为null
	 */
	public static final String ERRMSG_10703110 = "参数不合法，原文文件的全路径不能为空！";

	/**
	 * Covers only the file path, while 10703109 joins the path with the receiver certificate ID or
	 * DN in one message.
	 */
	public static final int _10703110 = -10703110;

	/**
	 * 加密操作：对称密钥号不能为空
	 */
	public static final String _10703200 = "-10703200";

	/**
	 * Mirrors 10703202: both flag a missing symmetric key number, one for encryption and one for
	 * decryption.
	 */
	public static final String ERRMSG_10703200 = "加密操作：对称密钥号不能为空";

	/**
	 * 加密操作：加密原文数据不能为空
	 */
	public static final String _10703201 = "-10703201";

	public static final String ERRMSG_10703201 = "加密操作：加密原文数据不能为空";

	/**
	 * 解密操作：对称密钥号不能为空
	 */
	public static final String _10703202 = "-10703202";

	public static final String ERRMSG_10703202 = "解密操作：对称密钥号不能为空";

	/**
	 * 解密操作：加密数据不能为空
	 */
	public static final String _10703203 = "-10703203";

	/**
	 * Mirrors 10703201, which flags missing plaintext on the encryption side.
	 */
	public static final String ERRMSG_10703203 = "解密操作：加密数据不能为空";

}
