/*
 * Posts requests over HTTP or HTTPS and returns the replies. sendMessage checks its inputs and
 * dispatches by URL scheme to send, which uses HttpURLConnection, or to secureSend, which uses
 * Commons HttpClient with an SSL socket factory. sendByObj posts a Java-serialized object and
 * reads the reply through the nested ResponseInputStream, a deserialization filter that
 * EnvelopRequestClient also uses. Every failure becomes a CSSException with a CSSAPIErrorCode
 * constant and a location made of "." plus a fixed signature string.
 */
package cn.com.talvevo.assp.css.client.communication;

import cn.com.talvevo.assp.css.client.CSSAPIErrorCode;
import cn.com.talvevo.assp.css.client.CSSException;
import cn.com.talvevo.assp.css.util.ResponseSet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * 报文请求类
 */
public class RequestClient {

    /**
     * 发送报文，根据URL协议选择HTTP或HTTPS方式发送。
     * @param url 请求URL。
     * @param xmlStr 请求报文。
     * @param certpath 信任证书库路径，仅用于HTTPS。
     * @return 返回响应报文 。
     * @throws CSSException 
     */
    public static String sendMessage(URL url, String xmlStr, String certpath) throws CSSException{
    	// Prefixed with ".", this becomes the location of each exception, e.g. ".sendMessage(URL
    	// url, String xmlStr, String certpath)".
    	String METHOD_NAME = "sendMessage(URL url, String xmlStr, String certpath)";
    	if (url == null) {
			throw new CSSException(CSSAPIErrorCode._10702201, ".".concat(METHOD_NAME), "参数不合法，url输入为空，请输入url");
		}
		if (xmlStr == null || xmlStr.trim().length() == 0) {
			throw new CSSException(CSSAPIErrorCode._10702202, ".".concat(METHOD_NAME), "参数不合法，发送报文输入为空！");
		}
		String protocol = url.getProtocol();
		// Only "http" and "https" are accepted, ignoring case; any other scheme gives _10702203.
		if(protocol.equalsIgnoreCase("http")){
			return send(url,xmlStr);
		}else if(protocol.equalsIgnoreCase("https"))
			return secureSend(url,xmlStr,certpath);
		else{
			throw new CSSException(CSSAPIErrorCode._10702203,".".concat(METHOD_NAME), "发送报文出现未知错误！");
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
    	String METHOD_NAME = "send(URL url, String xmlStr)";
    	// Checks xmlStr first, so a call with both arguments null reports _10702001, while
    	// sendMessage would report _10702201.
    	if (xmlStr == null || xmlStr.trim().length() == 0) {
			throw new CSSException(CSSAPIErrorCode._10702001, ".".concat(METHOD_NAME), "参数不合法，xml报文输入为空！");
		}
		if (url == null) {
			throw new CSSException(CSSAPIErrorCode._10702002, ".".concat(METHOD_NAME), "参数不合法，url输入为空！");
		}
		HttpURLConnection connection = null;
		OutputStream output = null;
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
			//获取输出流
			output = connection.getOutputStream();
			output.write(xmlStr.getBytes("UTF-8"));
			//发送			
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
			throw new CSSException(CSSAPIErrorCode._10702003, ".".concat(METHOD_NAME), "发送请求失败！", ex.toString());
		}
		try {
			// Waits for the reply; HttpURLConnection throws here for error statuses such as 500,
			// which becomes _10702004 without reading the body.
			InputStream input = connection.getInputStream();
			// 使用ByteArrayOutputStream对数据进行输出
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			// 定义做可读的内容字节数组
			byte[] bytes = new byte[1024];
			int length = -1;
			// 循环读取输入流字节到字节缓存中
			while ((length = input.read(bytes)) > 0) {
				byteOut.write(bytes, 0, length);
			}
			// 输出最终的字节数组结果
			bytes = byteOut.toByteArray();

			m_RtnString = new String(bytes, "UTF-8");

		} catch (Exception ex) {
			throw new CSSException(CSSAPIErrorCode._10702004, ".".concat(METHOD_NAME), "获取返回报文失败！");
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
    	String METHOD_NAME = "sendByObj(URL url, Object object)";
    	if (object == null) {
			throw new CSSException(CSSAPIErrorCode._10702005, ".".concat(METHOD_NAME), "参数不合法，object报文输入为空！");
		}
		if (url == null) {
			throw new CSSException(CSSAPIErrorCode._10702006, ".".concat(METHOD_NAME), "参数不合法，url输入为空！");
		}
		HttpURLConnection connection = null;
		OutputStream output = null;
		ObjectOutputStream out = null;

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
			// writeObject serializes the whole object graph; a member that is not Serializable
			// makes it throw, ending in _10702007.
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
			// Unlike send, this exception does not carry the cause's text.
			throw new CSSException(CSSAPIErrorCode._10702007, ".".concat(METHOD_NAME), "发送请求失败！");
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
			// Covers both a failed getInputStream and a reply the filter rejects or cannot read;
			// in either case the cause is not kept.
			ois = new ResponseInputStream(connection.getInputStream());

			return ois.readObject();
			
		} catch (Exception ex) {
			throw new CSSException(CSSAPIErrorCode._10702008, ".".concat(METHOD_NAME), "获取返回报文失败！");
		} finally {
			// Releases the input stream, then the output stream, then the connection, whether
			// readObject returned or failed.
			if(ois!= null){
				try {
					ois.close();
				} catch (IOException e) {
//					 do nothing
				}
				ois=null;
			}
			
			if (output != null)
				try {
					output.close();
					output=null;
				} catch (IOException ex) {
					throw new CSSException(ex.toString());
				}
			if (connection != null) {
				connection.disconnect();
				connection=null;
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
    	String METHOD_NAME = "secureSend(URL url, String xmlStr, String certPathStr)";
    	if (xmlStr == null || xmlStr.trim().length() == 0) {
			throw new CSSException(CSSAPIErrorCode._10702009, ".".concat(METHOD_NAME), "参数输入不合法，xml报文输入为空！");
		}
		if (url == null) {
			throw new CSSException(CSSAPIErrorCode._10702010, ".".concat(METHOD_NAME), "参数不合法，url输入为空！");
		}
		SecureProtocolSocketFactory socketFactory = new SSLProtocolSocketFactory();
		// The Protocol's default port is the URL's own port, or 443 for an https URL without one.
		Protocol httpsProtocol = new Protocol("https", socketFactory, url.getPort() == -1 ? url.getDefaultPort() : url.getPort());
		// Sets the JVM-wide javax.net.ssl.trustStore property read by the default SSL setup; a
		// null or blank path leaves it as it is.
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
			} catch (IOException ex1) {
				throw new CSSException(CSSAPIErrorCode._10702011, ".".concat(METHOD_NAME), "发送请求失败！");
			}
			// 对响应做读取
			byte[] responseBody = postMethod.getResponseBody();

			// The body is returned whatever the status code, so an error reply from the server
			// reads as an ordinary string.
			return new String(responseBody,"UTF-8");
			
		} catch (IOException ie) {
			// Catches IOExceptions from reading the response body; a failed executeMethod has
			// already become _10702011.
			throw new CSSException(CSSAPIErrorCode._10702012, ".".concat(METHOD_NAME), "获取返回报文失败！");
		}
	}
    
    /**
     * 响应对象输入流，只接受响应集合及其所含的HashMap和String，其它类型不予反序列化
     */
    static class ResponseInputStream extends ObjectInputStream {

        /**
         * super(in) reads and checks the serialization stream header at once, so a reply that is
         * not a Java object stream fails here, before readObject.
         */
        ResponseInputStream(InputStream in) throws IOException {
            super(in);
        }

        /**
         * Called for each non-primitive class met while reading, including nested ones such as map
         * keys and values. It allows ResponseSet and its subclasses, plus HashMap and String
         * exactly. A LinkedHashMap, a String[], or a HashMap holding Integer values is rejected
         * with InvalidClassException, which aborts readObject. super.resolveClass runs first, so a
         * class that cannot be loaded raises ClassNotFoundException instead.
         */
        protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            Class c = super.resolveClass(desc);
            if (!ResponseSet.class.isAssignableFrom(c) && c != HashMap.class && c != String.class) {
                throw new InvalidClassException(desc.getName(), "不接受的响应类型");
            }
            return c;
        }
    }

    /**
     * Sends a small XML document through sendMessage over HTTPS with an empty certificate path,
     * leaving the trust store property untouched, and prints the reply.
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
    	System.out.println(RequestClient.sendMessage(url,xmlStr,""));
    }
}
