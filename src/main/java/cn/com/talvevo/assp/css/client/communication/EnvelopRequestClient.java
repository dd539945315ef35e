/*
 * Posts a request to a URL and returns the reply, choosing the transport by scheme. sendMessage
 * checks its inputs and hands plain http to send, which writes the text as UTF-8 through
 * HttpURLConnection, and https to secureSend, which posts through Commons HttpClient with an SSL
 * socket factory. sendByObj writes a Java-serialized object instead and reads the reply through
 * RequestClient.ResponseInputStream, so only the types that filter admits can come back. All
 * methods are static, and the only state that outlives a call is the trustStore system property
 * that secureSend may set.
 */
package cn.com.talvevo.assp.css.client.communication;

import cn.com.talvevo.assp.css.client.CSSAPIErrorCode;
import cn.com.talvevo.assp.css.client.CSSException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * 包装报文请求类
 */
public class EnvelopRequestClient  {

    /**
     * 发送报文，根据URL协议选择HTTP或HTTPS方式发送。
     * @param url 请求URL。
     * @param xmlStr 请求报文。
     * @param certpath 信任证书库路径，仅用于HTTPS。
     * @return 返回响应报文 。
     * @throws CSSException 
     */
    public static String sendMessage(URL url, String xmlStr, String certpath) throws CSSException{
    	// Checks url before xmlStr, while send checks them the other way round, so a call with
    	// both null reports -10705103 here but -10705104 from send.
    	if (url == null) {
			throw new CSSException("-10705103", "EnvelopRequestClient.sendMessage()", "参数不合法，url输入为空，请输入url");
		}
		if (xmlStr == null || xmlStr.trim().length() == 0) {
			throw new CSSException("-10705104", "EnvelopRequestClient.sendMessage()", "参数不合法，发送报文输入为空！");
		}
		String protocol = url.getProtocol();
		if(protocol.equalsIgnoreCase("http")){
			return send(url,xmlStr);
		}else if(protocol.equalsIgnoreCase("https"))
			return secureSend(url,xmlStr,certpath);
		else{
			throw new CSSException("-10705105","EnvelopRequestClient.sendMessage()", "发送报文出现未知错误！");
		}
	}
    
    /**
     * 发送域报文
     * @param url 请求URL
     * @param xmlStr 请求报文
     * @return 返回报文 
     * @throws CSSException
     */
    public static String send(URL url, String xmlStr) throws CSSException{
    	// A string made only of spaces counts as empty; send is public, so it checks its inputs
    	// again.
    	if (xmlStr == null || xmlStr.trim().length() == 0) {
			throw new CSSException("-10705104", "EnvelopRequestClient.send()", "参数不合法，发送报文输入为空！");
		}
		if (url == null) {
			throw new CSSException("-10705103", "EnvelopRequestClient.send()", "参数不合法，url输入为空，请输入url");
		}
		HttpURLConnection connection = null;
		OutputStream output = null;
		BufferedReader br = null;
		String m_RtnString = "";
		try {
			//打开连接
			connection = (HttpURLConnection) url.openConnection();
			//发送POST请求
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			//设置发送报文的类型为字符类型
			connection.setRequestProperty("Content-Type", "text/xml;charset=UTF-8");
			//数据长度
			int datalen = xmlStr.getBytes("UTF-8").length;
			//添加长度
			connection.setRequestProperty("Content-Length", Integer.toString(datalen));
			//获取输出流，并写入数据
			output = connection.getOutputStream();
			output.write(xmlStr.getBytes("UTF-8"));
			output.flush();
		} catch (Exception ex) {
			try {
				if (output != null)
					output.close();
			} catch (Exception e) {
				//do nothing
			}
			try {
				if (connection != null) {
					connection.disconnect();
				}
			} catch (Exception e) {
				//do nothing
			}
			throw new CSSException("-10705106", "EnvelopRequestClient.send()", "发送请求失败！", ex.toString());
		}
		// getInputStream waits for the reply; HttpURLConnection throws for error statuses such as
		// 404 or 500, which becomes -10705107 without the reply body.
		try {
			//获取返回报文
			br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuffer readedCharacters = new StringBuffer();
			// The reader decodes UTF-8 across chunk boundaries itself, so reading 1024 characters
			// at a time cannot split a multi-byte character.
			char[] readCharBuffer = new char[1024];
			int actuallyReadCharNum = 0;
			while ((actuallyReadCharNum = br.read(readCharBuffer, 0, readCharBuffer.length)) != -1) {
				readedCharacters.append(readCharBuffer, 0, actuallyReadCharNum);
			}
			m_RtnString = readedCharacters.toString();
		} catch (Exception ex) {
			throw new CSSException("-10705107", "EnvelopRequestClient.send()", "获取返回报文失败！");
		} finally {
			if (output != null)
				try {
					output.close();
				} catch (IOException ex) {
					throw new CSSException(ex.toString());
				}
			if (connection != null)
				connection.disconnect();
			}	
			return m_RtnString;		
	}
    
    /**
     * 序列化发送对象
     * @param url 请求URL
     * @param object 要发送的对象
     * @return 反序列化后的响应对象
     * @throws CSSException
     */
    public static Object sendByObj(URL url, Object object) throws CSSException {
		if (object == null) {
			throw new CSSException(CSSAPIErrorCode._10702001, "EnvelopRequestClient.sendByCompose()", "参数不合法，报文输入为空！");
		}
		if (url == null) {
			throw new CSSException(CSSAPIErrorCode._10702002, "EnvelopRequestClient.send()", "参数不合法，url输入为空！");
		}
		HttpURLConnection connection = null;
		OutputStream output = null;
		ObjectOutputStream out = null;
		String m_RtnString = "";
		try {
			//打开连接
			connection = (HttpURLConnection) url.openConnection();
			//发送POST请求
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			//设置请求内容类型
			connection.setRequestProperty("Content-Type", "text/xml;charset=UTF-8");
			//获取输出流
			output = connection.getOutputStream();
			// ObjectOutputStream writes its stream header when built, then writeObject serializes
			// the whole object graph; a non-Serializable member makes it throw, which becomes
			// -10702003.
			out = new ObjectOutputStream(output);
			out.writeObject(object);
			out.flush();
		} catch (Exception ex) {
			try {
				if (output != null)
					output.close();
			} catch (IOException ex1) {
//				do nothing 
			}
			try {
				if (connection != null) {
					connection.disconnect();
				}
			} catch (Exception ex1) {
//				 do nothing
			}
			throw new CSSException(CSSAPIErrorCode._10702003, "EnvelopRequestClient.sendByObj()", "发送请求失败！", ex.toString());
		} finally {
			try {
				if (out != null) {
					out.close();
					out = null;
				}
			} catch (IOException e) {
//					 do nothing
			}
		}
		ObjectInputStream ois = null;
		try {
			// The reply passes through RequestClient.ResponseInputStream, so any class that filter
			// rejects fails with InvalidClassException and is reported as -10702004.
			ois = new RequestClient.ResponseInputStream(connection.getInputStream());
			return ois.readObject();
		} catch (Exception ex) {
			throw new CSSException(CSSAPIErrorCode._10702004, "EnvelopRequestClient.send()", "获取返回报文失败！");
		} finally {
			if(ois!= null){
				try {
					ois.close();
				} catch (IOException e) {
//					 do nothing
				}
				ois = null;
			}
			
			// Runs after readObject returns or fails, releasing the input stream, then the output
			// stream, then the connection.
			if (output != null)
				try {
					output.close();
					output = null;
				} catch (IOException ex) {
					throw new CSSException(ex.toString());
				}
				if (connection != null) {
					connection.disconnect();
					connection = null;
				}
			}	
	}
    
    /**
     * 发送安全域报文
     * @param url 请求URL
     * @param xmlStr 请求报文
     * @param certPathStr 信任证书库路径
     * @return 域报文返回报文 
     * @throws CSSException
     */
    public static String secureSend(URL url,String xmlStr,String certPathStr) throws CSSException{
    	if (xmlStr == null || xmlStr.trim().length() == 0) {
			throw new CSSException(CSSAPIErrorCode._10702001, "EnvelopRequestClient.secureSend()", "参数输入不合法，xml报文输入为空！");
		}
		if (url == null) {
			throw new CSSException(CSSAPIErrorCode._10702002, "EnvelopRequestClient.secureSend()", "参数不合法，url没有初始化");
		}
		SecureProtocolSocketFactory socketFactory = new SSLProtocolSocketFactory();
		// The Protocol's default port is the URL's own port, or 443 for an https URL that gives
		// none.
		Protocol httpsProtocol = new Protocol("https", socketFactory, url.getPort() == -1 ? url.getDefaultPort() : url.getPort());
		// Sets the JVM-wide javax.net.ssl.trustStore property that the default SSL setup reads; a
		// null or blank path leaves it untouched.
		if (certPathStr != null && certPathStr.trim().length() > 0) {
			System.setProperty("javax.net.ssl.trustStore", certPathStr);
		}
		HttpClient client = new HttpClient();
		try {
			client.getHostConfiguration().setHost(url.getHost(), url.getPort(), httpsProtocol);
			String path = url.getPath();
			if (url.getQuery() == null || url.getQuery().length() <= 0) {
				;
			} else {
				path = path + "?" + url.getQuery();
			}
			PostMethod postMethod= new PostMethod(path);
			postMethod.setRequestContentLength(xmlStr.getBytes("UTF-8").length);
			postMethod.addRequestHeader("Content-Type", "text/html; charset=UTF-8");
			postMethod.setRequestBody(new ByteArrayInputStream(xmlStr.getBytes("UTF-8")));
			int statusCode = 0;
			try {
				statusCode = client.executeMethod(postMethod);
				statusCode = postMethod.getStatusCode();
			} catch (IOException ex1) {
				throw new CSSException(CSSAPIErrorCode._10702003, "EnvelopRequestClient.securesend()", "发送请求失败！");
			}
			// 对响应做读取
			byte[] responseBody = postMethod.getResponseBody();

			// The body is returned whatever status the server sent, so an error page comes back as
			// an ordinary string.
			return new String(responseBody,"UTF-8");
			
		} catch (IOException ie) {
			throw new CSSException(CSSAPIErrorCode._10702004, "EnvelopRequestClient.secureSend()", "获取返回报文失败！", ie.toString());
		}
	}
    
    /**
     * Builds a small XML document and sends it through sendMessage over HTTPS with an empty
     * certificate path, so the trust store property is left as it is, then prints the reply.
     */
    public static void main(String[] args) throws Exception{
    	URL url = new URL("https://203.0.113.60:8443/csshandler");
    	String xmlStr = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    	xmlStr += "<book hot=\"true\">";
    	xmlStr += "<name></name>";
    	xmlStr += "<author>50.0</author>";
    	xmlStr += "<publishDate>2002-6-6</publishDate>";
    	xmlStr += "<price>35.0</price>";
    	xmlStr += "</book>";
    	System.out.println(EnvelopRequestClient.sendMessage(url,xmlStr,""));
    }
}
