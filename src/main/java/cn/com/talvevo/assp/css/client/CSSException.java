package cn.com.talvevo.assp.css.client;

/**
 * CSS系统接口异常类
 * <p>
 * 为CSS接口调用过程中出现的服务端发送的异常而定义的异常。
 * <br>
 * 异常对象的toString()，getDescription()和getCode()等
 * 方法将返回以下信息：<br>
 * 1、对toString()方法，若接口异常中含有异常码或异常码描述信息，则返回异常码和异常码描述
 * 字符串，若没有以上字符串，则返回类名和异常信息；<br>
 * 2、对getDescription()方法将返回异常码描述，若不存在则返回null；<br>
 * 3、对getCode()方法，将返回异常码，若不存在则返回null。<br>
 * 4、对getPosition()方法，将返回位置信息，若不存在则返回null。<br>
 * 
 * </p>
 * 
 */
public class CSSException extends java.lang.Exception
{
	/**
	 * 服务端返回异常码
	 * 
	 */
	private String code = null;

	/**
	 * 位置
	 * 
	 */
	private String position = null;

	/**
	 * 服务端返回异常码描述
	 * 
	 */
	private String description = null;

	/**
	 * 服务端返回异常栈描述
	 * 
	 */
	private String stack = null;

	/**
	 * 构造函数，最简单的CSSException
	 *
	 */
	public CSSException()
	{
		super();
	}

	/**
	 * 构造函数，创建一个携带信息的CSSException
	 * <p>
	 * 主要用于客户端异常的创建处理
	 * </p>
	 * 
	 * @param message
	 *            异常描述
	 * 
	 */
	public CSSException(String message) 
	{
		super(message);
	}

	/**
	 * 构造一异常,带异常码和位置信息。<br>
	 * 通常这种异常用于服务器端对接收到的XML报文进行解析时出错时。 <br>
	 * 异常码规则由接口实现者（开发者）定义。<br>
	 * 位置信息由接口实现者定义。如果此处实现者不方便携带位置信息，则可定义为""或null。<br>
	 * 例：CSSException codeException = new CSSException("0x00000001",
	 * "CSSManager.java");
	 * 所构造的异常表示在CSSManager.java中由于NPE造成的解析错误。<br>
	 * 错误码描述提取至相对应的常量类中
	 * 
	 * @param code
	 *            异常码
	 * @param position
	 *            位置信息
	 * 
	 */
	public CSSException(String code, String position)
	{
		// super() is not given a message, so the Throwable message stays null. The text then comes
		// only from code and description through toString().
		this.code = code;
		this.position = position;
	}

	/**
	 * 构造一异常,带异常码和位置信息和异常描述<br>
	 * 通常这种异常用于服务器端对接收到的XML报文进行解析时出错时。 <br>
	 * 异常码规则由接口实现者（开发者）定义。<br>
	 * 位置信息由接口实现者定义。如果此处实现者不方便携带位置信息，则可定义为""或null。<br>
	 * 例：CSSException codeException = new CSSException("0x00000001",
	 * "CSSManager.java" , "java.lang.NullPointException");
	 * 所构造的异常表示在CSSManager.java中由于NPE造成的解析错误。<br>
	 * 错误码描述提取至相对应的常量类中
	 * 
	 * @param code
	 *            异常码
	 * @param position
	 *            位置信息
	 * @param desc
	 *            异常描述
	 * 
	 */
	public CSSException(String code, String position, String desc)
	{
		this.code = code;
		this.position = position;
		this.description = desc;
	}

	/**
	 * 构造一异常,带异常码和位置信息和异常描述和异常栈<br>
	 * 通常这种异常用于服务器端对接收到的XML报文进行解析时出错时。 <br>
	 * 异常码规则由接口实现者（开发者）定义。<br>
	 * 位置信息由接口实现者定义。如果此处实现者不方便携带位置信息，则可定义为""或null。<br>
	 * 例：CSSException codeException = new CSSException("0x00000001",
	 * "CSSManager.java" , "java.lang.NullPointException");
	 * 所构造的异常表示在CSSManager.java中由于NPE造成的解析错误。<br>
	 * 
	 * 错误码描述提取至相对应的常量类中
	 * 
	 * @param code
	 *            异常码
	 * @param position
	 *            位置信息
	 * @param desc
	 *            异常描述
	 * @param ste
	 *            异常栈
	 * 
	 */
	public CSSException(String code, String position, String desc, String ste)
	{
		// The stack is kept as a plain string and only appended to toString(). It does not replace
		// the real Throwable stack trace.
		this.code = code;
		this.position = position;
		this.description = desc;
		this.stack = ste;
	}

	/**
	 * 构造函数，创建一个携带内部异常的CSSException
	 * <p>
	 * 主要用于于接口的内部处理， 将接口内部的异常对象作为另一个异常对象的“cause”加入到CSSException中（比如：SQLException）
	 * </p>
	 * 
	 * @param message
	 *            异常描述
	 * @param cause
	 *            内部异常
	 * 
	 */
	public CSSException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * 构造函数，创建一个携带内部异常和异常码的CSSException
	 * <p>
	 * 主要用于于接口的内部处理， 将接口内部的异常对象作为另一个异常对象的“cause”加入到CSSException中（比如：SQLException）
	 * </p>
	 * 
	 * @param code
	 *            异常码
	 * @param description
	 *            异常描述
	 * @param tr
	 *            内部异常
	 * 
	 */
	public CSSException(String code, String description, Throwable tr)
	{
		// The description is used both as the Throwable message and as the description field.
		// toString() will therefore show code followed by description.
		super(description, tr);
		this.code = code;
		this.description = description;
	}

	/**
	 * 获取服务器返回的异常码，若不存在异常码，则返回null。 <br>
	 * 异常码的规则由接口实现者定义。
	 * 
	 * @return 服务器返回的异常码
	 * 
	 */
	public String getCode()
	{
		return code;
	}

	/**
	 * 获取服务器返回的位置信息，或异常发生的位置。若不存在该位置则返回null。<br>
	 * 位置信息由接口实现者定义。如果此处实现者不方便携带位置信息，则可定义为""或null。
	 * 
	 * @return 服务器返回的位置信息 异常发生的位置
	 * 
	 */
	public String getPosition()
	{
		return position;
	}

	/**
	 * 获取服务器返回异常码描述，若不存在则返回null
	 * 
	 * @return 服务器返回异常码描述
	 * 
	 */
	public String getDescription()
	{
		return description;
	}

	/**
	 * 获取服务器返回异常栈描述，若不存在则返回null
	 * 
	 * @return 服务器返回异常栈描述
	 * 
	 */
	public String getStackTraceElement()
	{
		return stack;
	}

	/**
	 * 取得出错描述信息，直接返回toString()的值。
	 * 
	 * @return 出错描述信息
	 * 
	 */
	public String getMessage()
	{
		// getMessage() delegates to toString(). toString() must never call getMessage() on this
		// object, or the two would recurse without end.
		return toString();
	}

	/**
	 * 取得本地化的异常描述。本接口实现直接返回getMessage()的返回值。
	 * 
	 * @see getMessage()
	 * @return 出错描述信息
	 * 
	 */
	public String getLocalizedMessage()
	{
		// Throwable.getLocalizedMessage() calls getMessage(), so this also yields toString().
		return super.getLocalizedMessage();
	}

	/**
	 * 取得出错描述信息。异常码（不存在时为“XXX#”）、异常描述（不存在时为“XXX#”）
	 * 和异常栈描述依次拼装成这里所返回的错误描述信息。
	 * 
	 * @return 出错描述信息
	 * 
	 */
	public String toString()
	{
		// When code, position and description are all null or blank, the class name plus the
		// Throwable message is returned instead. If position alone is set, this branch is skipped,
		// but position is never shown in the result.
		if ((code == null || code.trim().length() == 0)
				&& (position == null || position.trim().length() == 0)
				&& (description == null || description.trim().length() == 0))
		{
			// built here because Throwable.toString() would call back into getMessage()
			String message = super.getMessage();
			String name = getClass().getName();
			return (message != null) ? (name + ": " + message) : name;
		}
		// Parts are joined with no separator. For example, code "-10700001" with description
		// "IO流错误" and no stack gives "-10700001IO流错误".
		StringBuffer buffer = new StringBuffer();
		if (code != null && code.trim().length() != 0)
		{
			buffer.append(code);
		}
		else
		{
			// "XXX#" stands in for a missing code so the description still sits in second place.
			buffer.append("XXX#");
		}
		if (description != null && description.trim().length() != 0)
		{
			buffer.append(description);
		}
		else
		{
			// A missing description is also shown as "XXX#". A code with no description gives, for
			// example, "-10700001XXX#".
			buffer.append("XXX#");
		}
		// A null or blank stack adds nothing. Position is never part of this string.
		if (stack != null && stack.trim().length() > 0)
		{
			buffer.append(stack);
		}
		return buffer.toString();
	}
}
