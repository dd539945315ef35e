/*
 * Talks to a timestamp service over HTTP by building DSignContext XML requests by hand and posting
 * them to the URL given at construction. sign, verifyTimeStamp and findTimeStampByID share one
 * path: build the request, send it through RequestClient.sendMessage, parse the reply with
 * ResponseParser, check isSucceed, and turn each CSSException or bad URL into a TSAException;
 * requestTimeStamp reuses sign. getServerVersion instead opens its own HttpURLConnection, posts a
 * fixed request and reads the version from a response header. openSession and closeSession do
 * nothing, so calls need no set order, and errprocess is fetched again from ErrorProcess at the
 * start of each XML request.
 */
package cn.com.talvevo.tsa.client;

import cn.com.talvevo.assp.css.client.CSSAPIErrorCode;
import cn.com.talvevo.assp.css.client.CSSException;
import cn.com.talvevo.assp.css.client.communication.RequestClient;
import cn.com.talvevo.assp.css.client.log.ErrorProcess;
import cn.com.talvevo.assp.css.client.util.Base64;
import cn.com.talvevo.assp.css.client.util.UtilTool;
import cn.com.talvevo.assp.css.util.ResponseSet;
import cn.com.talvevo.assp.css.util.parser.ResponseParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 描　　述：基于HTTP的时间戳客户端实现
 */
public class HttpTSAClientImpl extends TSAClient {

    /**
     * Request and response XML are written here at debug level, and the isDebugEnabled guards mean
     * the concatenated messages are built only when debug is on.
     */
    private static Log log = LogFactory.getLog(HttpTSAClientImpl.class);

    /**
     * 验证版本请求XML
     */
    private static final String VERSION_REQ_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><DSignContext Version =\"2.0\"><Request svcid=\"doDigest\"><ParaInfo><PlainText>cGxhaW5UZXh0VGVzdA==</PlainText><DigestALG>MD5</DigestALG></ParaInfo></Request></DSignContext>";

    /**
     * 保存服务器的url地址
     */
    private String serverURL = null;

    /**
     * 错误描述管理类。
     * 
     */
    private ErrorProcess errprocess = null;

    /**
     * 
     * 描述：构造方法
     * @param serverURL 服务器url
     */
    public HttpTSAClientImpl(String serverURL) {
        // The URL is stored unchecked; a null or malformed value only surfaces later, when a
        // request calls new URL(serverURL).
        this.serverURL = serverURL;
    }

    /**
     * 
     * 描述：关闭会话
     * @throws TSAException 
     */
    public void closeSession() throws TSAException {
    }

    /**
     * 
     * 描述：打开会话
     * @throws TSAException
     */
    public void openSession() throws TSAException {
    }

    /**
     * 
     * 描述：获取服务器版本号
     * @throws TSAException
     * @return String
     */
    public String getServerVersion() throws TSAException {

        // Replaced by the header value after a successful read; getHeaderField returns null when
        // the SS-Server-Version header is absent, so the method can return null rather than this
        // empty string.
        String strReturn = "";

        // Declared outside the try blocks so that both the error path of the send and the finally
        // block of the read can close and disconnect them.
        HttpURLConnection conn = null;

        OutputStream out = null;
        try {
            // A null or malformed serverURL fails here and, like any other failure while sending,
            // is reported as _10702003 by the catch below.
            URL url = new URL(this.serverURL);
            conn = (HttpURLConnection) url.openConnection();
            // 允许输出请求内容
            conn.setDoOutput(true);
            // 设置是否使用缓存
            conn.setUseCaches(false);
            // 设定请求方法为POST
            conn.setRequestMethod("POST");
            // 设定传送的内容类型为XML
            conn.setRequestProperty("Content-Type", "text/xml;charset=UTF-8");
            // 设定传送的内容长度
            int contentLength = VERSION_REQ_XML.getBytes("UTF-8").length;

            // Content-Length is the UTF-8 byte count of the same bytes written below; the request
            // text is plain ASCII, so it also equals the string length.
            conn.setRequestProperty("Content-Length", Integer
                    .toString(contentLength));
            // 得到输出流
            out = conn.getOutputStream();
            // 写入请求字节串

            out.write(VERSION_REQ_XML.getBytes("UTF-8"));

            // 刷新请求缓冲区
            out.flush();

        } catch (Exception e) {
            // On a send failure the stream and connection are released here before throwing,
            // because the second try and its finally are never reached in that case.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception ee) {
            }

            try {
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception ee) {
            }
            throw new TSAException(CSSAPIErrorCode._10702003, "\u53d1\u9001\u8bf7\u6c42\u5931\u8d25\uff01", e);

        }

        // 得到返回数据

        try {

            // getInputStream waits for the reply; an HTTP error status makes HttpURLConnection
            // throw IOException here, which is reported as _10702003.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream dataBao = new ByteArrayOutputStream();
            byte[] inArr = new byte[1024];
            int temp = -1;
            // Reads the body until read returns -1 at end of stream and discards every byte;
            // nothing from the body is used.
            while ((temp = in.read(inArr)) > 0) {
            }

            // 版本信息放在返回的Header中，名字为SS-Server-Version
            strReturn = conn.getHeaderField("SS-Server-Version");

        } catch (Exception e) {
            throw new TSAException(CSSAPIErrorCode._10702003, "\u53d1\u9001\u8bf7\u6c42\u5931\u8d25\uff01", e);
        } finally {
            // Runs after a successful read and after a failed one alike; a failure to close the
            // request stream is itself raised as _10702003.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {

                    throw new TSAException(CSSAPIErrorCode._10702003, "\u53d1\u9001\u8bf7\u6c42\u5931\u8d25\uff01", e);
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return strReturn;
    }

    /**
     * Returns just the signed bytes from sign, dropping the TSA id carried in TSASignedResult;
     * sign either returns a result or throws, so result is never null here.
     */
    public byte[] requestTimeStamp(String digestAlgorithm, byte[] source)
            throws TSAException {
        TSASignedResult result = sign(digestAlgorithm, source);
        return result.getSignedData();
    }

    /**
     * No digest is computed locally: the whole source goes to the server Base64-encoded inside
     * PlainData together with the algorithm name, and the reply supplies the signed data and a TSA
     * id.
     */
    public TSASignedResult sign(String digestAlgorithm, byte[] source)
            throws TSAException {
        // 获取错误编码事例。
        errprocess = ErrorProcess.getInstance();

        // 封装的请求报文
        StringBuffer buf = new StringBuffer();
        buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>");
        buf.append("<DSignContext Version =\"1.0\">");
        buf.append("<Request svcid=\"doTsa\">");
        // Base64 text holds only letters, digits, '+', '/' and '=', none of them special in XML,
        // so source needs no escaping, unlike the algorithm name below.
        buf
                .append("<PlainData type=\"1\">" + Base64.encodeBytes(source) + "</PlainData>");
        // escapeXml leaves a name such as SHA-1 unchanged but turns '<' or '&' into entities; a
        // null name comes back as null and string concatenation then writes the text null into the
        // element.
        buf.append("<DSDigestALG>" + escapeXml(digestAlgorithm) + "</DSDigestALG>");
        buf.append("</Request>");
        buf.append("</DSignContext>");

        if (log.isDebugEnabled()) {
            log.debug("Send request XML: " + buf.toString());
        }

        // 发送报文并获取返回报文
        try {
            // A null or malformed serverURL makes new URL throw MalformedURLException, which the
            // last catch reports as _10702201.
            String responseXML = RequestClient.sendMessage(new URL(serverURL),
                    buf.toString(), "");

            if (log.isDebugEnabled()) {
                log.debug("Received response XML: " + responseXML);
            }

            // 解析返回
            ResponseParser respParser = new ResponseParser();

            // 将返回XML转化成ResponseSet对象
            ResponseSet response = respParser.parserXML(responseXML);

            // 检查响应是否正确
            String errcode = response.getErrCode();
            // A failed reply becomes a CSSException carrying the server's code and a description
            // looked up in ErrorProcess, which the catch below rethrows as TSAException with that
            // same code.
            boolean result = response.isSucceed();
            if (!result) {
                String errdic = errprocess.getErrDesc(errcode,
                        ErrorProcess.vDefServerInfo);
                throw new CSSException(errcode, this.getClass().getName() + "."
                        + "requestTimeStamp", errdic);
            } else {
                String dsdata = response.getSignedData();
                try {
                    // A reply without SignedData is treated as empty text, so the conversion below
                    // does not start from null.
                    if (dsdata == null)
                        dsdata = "";
                    // The text passes through UtilTool.convertBase64 and is then decoded; an
                    // exception from either step becomes CSSException _10701007, which the outer
                    // catch turns into TSAException.
                    byte[] signedData = Base64.decode(UtilTool
                            .convertBase64(dsdata.getBytes()));
                    // Pairs the TSA id from the reply with the decoded signed bytes.
                    return new TSASignedResult(response.getTsaSid(), signedData);
                } catch (Exception e) {
                    throw new CSSException(CSSAPIErrorCode._10701007, this.getClass().getName()
                            + "." + "requestTimeStamp", "Base64\u89e3\u7801\u65f6\u51fa\u73b0\u9519\u8bef", e.toString());
                }
            }
        } catch (CSSException e) {
            // Every CSSException from this block, whether built above or thrown by the helpers,
            // leaves the method as a TSAException with the same code and description and the
            // original as its cause.
            throw new TSAException(e.getCode(), e.getDescription(), e);
        } catch (MalformedURLException e) {
            throw new TSAException(CSSAPIErrorCode._10702201, "\u53c2\u6570\u4e0d\u5408\u6cd5\uff0curl\u8f93\u5165\u4e3a\u7a7a\uff0c\u8bf7\u8f93\u5165url", e);
        }

    }

    /**
     * The timestamp bytes go Base64-encoded in TsaData, RequestRtnContent names the items the
     * reply should include, and on success the whole parsed ResponseSet is handed to
     * TSAVerifyResult, whose getters read the fields from it on each call.
     */
    public TSAVerifyResult verifyTimeStamp(byte[] tsaData) throws TSAException {
        // 获取错误编码事例。
        errprocess = ErrorProcess.getInstance();

        // 封装的请求报文
        StringBuffer buf = new StringBuffer();
        buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>");
        buf.append("<DSignContext Version =\"1.0\">");
        buf.append("<Request svcid=\"verifyTsa\">");
        buf.append("<TsaData>" + Base64.encodeBytes(tsaData) + "</TsaData>");
        buf.append("<RequestRtnContent>");
        buf.append("<DSBaseInfo>");
        // These names match the keys TSAVerifyResult reads: digestalg from the base info map, and
        // subjectdn, issuerdn and serialnumber from the certificate info map.
        buf.append("<Item name=\"digestalg\"/>");
        buf.append("</DSBaseInfo>");
        buf.append("<DSCertBaseInfo>");
        buf.append("<Item name=\"version\"/>");
        buf.append("<Item name=\"issuerdn\"/>");
        buf.append("<Item name=\"subjectdn\"/>");
        buf.append("<Item name=\"serialnumber\"/>");
        buf.append("</DSCertBaseInfo>");
        buf.append("</RequestRtnContent>");
        buf.append("</Request>");
        buf.append("</DSignContext>");

        if (log.isDebugEnabled()) {
            log.debug("Send request XML: " + buf.toString());
        }

        // 发送报文并获取返回报文
        try {
            String responseXML = RequestClient.sendMessage(new URL(serverURL),
                    buf.toString(), "");

            if (log.isDebugEnabled()) {
                log.debug("Received response XML: " + responseXML);
            }

            // 解析返回
            ResponseParser respParser = new ResponseParser();

            // 将返回XML转化成ResponseSet对象
            ResponseSet response = respParser.parserXML(responseXML);

            // 检查响应是否正确
            String errcode = response.getErrCode();
            boolean result = response.isSucceed();
            if (!result) {
                String errdic = errprocess.getErrDesc(errcode,
                        ErrorProcess.vDefServerInfo);
                throw new CSSException(errcode, this.getClass().getName() + "."
                        + "requestTimeStamp", errdic);
            } else {
                return new TSAVerifyResult(response);
            }
        } catch (CSSException e) {
            throw new TSAException(e.getCode(), e.getDescription(), e);
        } catch (MalformedURLException e) {
            throw new TSAException(CSSAPIErrorCode._10702201, "\u53c2\u6570\u4e0d\u5408\u6cd5\uff0curl\u8f93\u5165\u4e3a\u7a7a\uff0c\u8bf7\u8f93\u5165url", e);
        }

    }

    /**
     * Looks a timestamp up by its id: the id goes out as a sid-typed Data element, and the reply's
     * SignedData is decoded the same way sign does it, with only the bytes returned.
     */
    public byte[] findTimeStampByID(String tsaID) throws TSAException {
        // 获取错误编码事例。
        errprocess = ErrorProcess.getInstance();

        // 封装的请求报文
        StringBuffer buf = new StringBuffer();
        buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>");
        buf.append("<DSignContext Version =\"1.0\">");
        buf.append("<Request svcid=\"getTsa\">");
        // The id is free text and so goes through escapeXml; a null id is sent as the text null.
        buf.append("<Data type=\"sid\">" + escapeXml(tsaID) + "</Data>");
        buf.append("</Request>");
        buf.append("</DSignContext>");

        if (log.isDebugEnabled()) {
            log.debug("Send request XML: " + buf.toString());
        }

        // 发送报文并获取返回报文
        try {
            String responseXML = RequestClient.sendMessage(new URL(serverURL),
                    buf.toString(), "");

            if (log.isDebugEnabled()) {
                log.debug("Received response XML: " + responseXML);
            }

            // 解析返回
            ResponseParser respParser = new ResponseParser();

            // 将返回XML转化成ResponseSet对象
            ResponseSet response = respParser.parserXML(responseXML);

            // 检查响应是否正确
            String errcode = response.getErrCode();
            boolean result = response.isSucceed();
            if (!result) {
                String errdic = errprocess.getErrDesc(errcode,
                        ErrorProcess.vDefServerInfo);
                throw new CSSException(errcode, this.getClass().getName() + "."
                        + "requestTimeStamp", errdic);
            } else {

                String dsdata = response.getSignedData();

                try {
                    if (dsdata == null)
                        dsdata = "";
                    // Same conversion and decode as in sign; any failure is reported as _10701007
                    // under the name findTimeStampByID.
                    return Base64.decode(UtilTool.convertBase64(dsdata.getBytes()));
                } catch (Exception e) {
                    throw new CSSException(CSSAPIErrorCode._10701007, this.getClass().getName()
                            + "." + "findTimeStampByID", "Base64\u89e3\u7801\u65f6\u51fa\u73b0\u9519\u8bef", e.toString());
                }
            }
        } catch (CSSException e) {
            throw new TSAException(e.getCode(), e.getDescription(), e);
        } catch (MalformedURLException e) {
            throw new TSAException(CSSAPIErrorCode._10702201, "\u53c2\u6570\u4e0d\u5408\u6cd5\uff0curl\u8f93\u5165\u4e3a\u7a7a\uff0c\u8bf7\u8f93\u5165url", e);
        }
    }

    /**
     * 转义XML特殊字符，防止参数破坏请求报文结构
     */
    private static String escapeXml(String value) {
        // Null is passed back as null rather than turned into an empty string.
        if (value == null) {
            return null;
        }
        // Each of the five markup characters is replaced by its predefined entity and all others
        // are copied, so "a<b&c" becomes "a&lt;b&amp;c"; the buffer starts at the input length and
        // grows when entities make the result longer.
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
