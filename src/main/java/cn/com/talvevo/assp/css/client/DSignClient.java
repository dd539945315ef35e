/*
 * Client-side front end for a remote signing service. Each public operation checks its arguments,
 * Base64-encodes the payload into a RequestSet or EnvelopRequestSet, and passes it to one of three
 * transport helpers, all of which read the server URL and log switch from the Config object.
 * requestSign and requestVerifySign send either XML text or the request object, depending on
 * Config.getSendMsgFormat; requestEnvelop always sends XML text and returns the raw reply.
 * Digest-based verification asks the server for the digest algorithm and value it recovered from
 * the signature, recomputes the digest locally and compares the two byte arrays. Server error
 * codes become messages through ErrorProcess, and failures surface either as CSSException or as a
 * ResultSet marked unsuccessful.
 */
package cn.com.talvevo.assp.css.client;

import cn.com.talvevo.assp.css.client.communication.RequestClient;
import cn.com.talvevo.assp.css.client.log.ErrorProcess;
import cn.com.talvevo.assp.css.client.util.Base64;
import cn.com.talvevo.assp.css.client.util.CommUtil;
import cn.com.talvevo.assp.css.client.util.SecurityUtil;
import cn.com.talvevo.assp.css.client.util.UtilTool;
import cn.com.talvevo.assp.css.util.EnvelopRequestSet;
import cn.com.talvevo.assp.css.util.EnvelopResponseSet;
import cn.com.talvevo.assp.css.util.RequestSet;
import cn.com.talvevo.assp.css.util.ResponseSet;
import cn.com.talvevo.assp.css.util.parser.EnvelopSimpResponseParser;
import cn.com.talvevo.assp.css.util.parser.ResponseParser;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * The only instance state is the two collaborators taken in the constructor. Every request and
 * response object is built fresh inside the method that uses it, so nothing from one call carries
 * over to the next.
 */
public class DSignClient
{
    /**
     * Prefix of the location string that most methods here build from CLASS_NAME, a dot and their
     * METHOD_NAME label before passing it to CSSException.
     */
    public static final String CLASS_NAME = DSignClient.class.getName();

    /**
     * Source of the server URL, message format, log switch, default certificate aliases and
     * default digest algorithm. The getters are called on each request rather than copied, so
     * later changes to this object still take effect.
     */
    private Config config = null;

    /**
     * Supplies getErrDesc, which turns an error code into a description. Also supplies
     * vDefServerInfo, which every description lookup here passes, and vVerifyFailErrNo, the code
     * used when a local digest comparison fails.
     */
    private ErrorProcess errprocess = null;

    private static final Logger log = Logger.getLogger(DSignClient.class);

    /**
     * Only fetches the two collaborators. No request is sent and no setting is read until a method
     * runs, so the configuration can still be changed after construction.
     */
    public DSignClient()
    {
        config = Config.getInstance();
        this.errprocess = ErrorProcess.getInstance();
    }

    /**
     * Signs the raw source on the server and returns the decoded signature bytes from requestSign.
     * If CommUtil.isNull reports the source as absent, it throws _10701001 before any request is
     * built. The two containment flags choose the sign mode. A null or blank hash algorithm leaves
     * the request's digest algorithm unset, and _applyID is passed through unchanged.
     */
    public byte[] doSign(byte[] _srcData, boolean _isContainSrc,
            boolean _isContainCert, boolean isSubsequentVerify, String _hashAlg,
            String _applyID) throws CSSException
    {
        String METHOD_NAME = "doSign(byte[] _srcData, boolean _isContainSrc,"
                + "boolean _isContainCert, String _hashAlg, String _applyID)";

        if (CommUtil.isNull(_srcData))
        {
            throw new CSSException(CSSAPIErrorCode._10701001, new StringBuffer().append(
                    CLASS_NAME).append(".").append(METHOD_NAME).toString(),
                    "参数不合法，要签名的原文输入为空！");
        }
        String vStrSrcData = null;
        RequestSet vReqset = null;
        int vDSignMode = 0;
        byte[] vDsData = null;

        // sign mode: 3 = source and certificate, 2 = source only,
        // 1 = certificate only, 0 = neither, 4 = subsequent verification
        if (_isContainSrc && _isContainCert)
        {
            vDSignMode = 3;
        }
        else if (_isContainSrc && !_isContainCert)
        {
            vDSignMode = 2;
        }
        else if (!_isContainSrc && _isContainCert)
        {
            vDSignMode = 1;
        }
        else if (!_isContainSrc && !_isContainCert)
        {
            vDSignMode = 0;
        }
        // This runs after the flag cascade, so it overrides whatever the two containment flags
        // chose. For example, both flags true with isSubsequentVerify true still gives mode 4.
        if( isSubsequentVerify ) {
            vDSignMode = 4;
        }
        // The whole source goes out as Base64 plain data. No local hashing happens on this path,
        // unlike the stream and quick variants.
        vStrSrcData = new String(Base64.encode(_srcData));
        vReqset = new RequestSet();
        vReqset.setSid(CSSConstant.SVC_ID_DSIGN);
        vReqset.setPlainData(vStrSrcData);
        vReqset.setDSignMode(vDSignMode);
        // The trim check means a value of only spaces counts as absent, just like null or an empty
        // string.
        if (_hashAlg != null && _hashAlg.trim().length() > 0)
        {
            vReqset.setDigestAlg(_hashAlg);
        }
        vReqset.setApplyID(_applyID);

        // Transport, parse, decode and server errors all arrive here as CSSException from
        // requestSign. A successful result is returned as is.
        vDsData = requestSign(vReqset);
        vReqset = null;
        return vDsData;
    }

    /**
     * Sends one signing request and returns the signature bytes. Format 0 serialises the request
     * to XML, posts it with RequestClient.sendMessage and parses the reply with ResponseParser.
     * Format 1 posts the request object with RequestClient.sendByObj and casts the reply to
     * ResponseSet. On success, the signed-data field goes through UtilTool.convertBase64 and is
     * then Base64-decoded. On failure, the server's code is paired with an ErrorProcess
     * description and thrown.
     */
    private byte[] requestSign(RequestSet reqSet) throws CSSException
    {
        String METHOD_NAME = "requestSign(RequestSet reqSet)";

        URL vUrl = null;
        String reqXmlStr = null;
        String vResponseXml = null;
        ResponseParser vRespParser = null;
        ResponseSet vRespSet = null;
        byte[] vDsData = null;

        vUrl = this.config.getServerURL();
        // Selects the transport. Case 0 exchanges XML text and case 1 exchanges request and
        // response objects; both end with vRespSet holding the parsed answer.
        switch (this.config.getSendMsgFormat())
        {
        case 0:
        {
            reqXmlStr = reqSet.toXMLString();
            log.debug("客户端发送签名请求");
            // With the log switch on, the request and reply are also printed to standard output,
            // in addition to the log4j debug messages.
            if (this.config.isPrintLog())
            {
                System.out.print("签名请求报文：");
                System.out.println(reqXmlStr);
            }

            try
            {
                vResponseXml = RequestClient.sendMessage(vUrl, reqXmlStr, "");
                log.debug("客户端接收到服务器端返回的应答");
                if (this.config.isPrintLog())
                {
                    System.out.print("签名应答报文：");
                    System.out.println(vResponseXml);
                }
            }
            catch (CSSException e1)
            {
                throw e1;
            }

            // A null or zero-length reply is rejected with _10701006 before ResponseParser runs,
            // so the parser always receives some text.
            if (vResponseXml == null || vResponseXml.length() == 0)
            {
                throw new CSSException(CSSAPIErrorCode._10701006, new StringBuffer().append(
                        CLASS_NAME).append(".").append(METHOD_NAME).toString(),
                        "返回报文为空");
            }

            // A new parser per call, so no parser state is shared between requests.
            vRespParser = new ResponseParser();
            try
            {
                vRespSet = vRespParser.parserXML(vResponseXml);
                vResponseXml = null;
            }
            catch (CSSException e2)
            {
                throw e2;
            }
        }
            break;
        case 1:
        {
            if (this.config.isPrintLog())
            {
                System.out.print("签名请求报文：");
                System.out.println(reqSet.toXMLString());
            }
            try
            {
                // The cast sits inside the try block, so a reply of another type fails with a
                // ClassCastException. The generic catch below then wraps it as _10700000 with that
                // exception's message.
                vRespSet = (ResponseSet) RequestClient.sendByObj(vUrl, reqSet);
                if (this.config.isPrintLog())
                {
                    System.out.print("签名应答报文：");
                    System.out.println(vRespSet.toXMLString());
                }
            }
            catch (CSSException csse)
            {
                throw csse;
            }
            catch (Exception e)
            {
                throw new CSSException(CSSAPIErrorCode._10700000, new StringBuffer().append(
                        CLASS_NAME).append(".").append(METHOD_NAME).toString(),
                        e.getMessage());
            }
        }
            break;
        }

        // Read before the branch because the failure path needs it both for the description lookup
        // and as the thrown exception's code.
        String errcode = vRespSet.getErrCode();

        boolean result = vRespSet.isSucceed();
        if (result)
        {
            // The signed data comes back as Base64 text inside the response and must be decoded to
            // give the caller raw bytes.
            String dsdata = vRespSet.getSignedData();
            try
            {
                // A missing field is replaced with an empty string so that getBytes can run. What
                // an empty value decodes to is up to Base64.decode.
                if (dsdata == null)
                {
                    dsdata = "";
                }
                // UtilTool.convertBase64 is applied to the text bytes before Base64.decode. The
                // same two-step decoding appears in the private stream verifySign and in
                // testDSignVerify.
                vDsData = Base64.decode(UtilTool.convertBase64(dsdata.getBytes()));
            }
            catch (Exception ex1)
            {
                // Any exception during conversion or decoding is reported as _10701007, with the
                // original exception's toString as detail.
                throw new CSSException(CSSAPIErrorCode._10701007, new StringBuffer().append(
                        CLASS_NAME).append(".").append(METHOD_NAME).toString(),
                        "Base64解码时出现错误", ex1.toString());
            }
            finally
            {
                vRespSet = null;
            }
        }
        else
        {
            // The description comes from ErrorProcess using its default server-info set, not from
            // any text in the response.
            String errdic = this.errprocess.getErrDesc(errcode,
                    this.errprocess.vDefServerInfo);
            vRespSet = null;
            if (!errdic.equals(""))
            {
                throw new CSSException(errcode, new StringBuffer().append(
                        CLASS_NAME).append(".").append(METHOD_NAME).toString(),
                        errdic);
            }
        }
        return vDsData;
    }

    /**
     * Uses the same transport switch as requestSign, but returns the parsed ResponseSet without
     * checking isSucceed. Each verify method decides what a failure means. In the object branch
     * only CSSException is caught, so a runtime exception such as a failed cast propagates
     * unwrapped.
     */
    private ResponseSet requestVerifySign(RequestSet reqSet)
            throws CSSException
    {
        String METHOD_NAME = "requestVerifySign(RequestSet reqSet)";

        URL vUrl = null;
        String reqXmlStr = null;
        String vResponseXml = null;
        ResponseParser vRespParser = null;
        ResponseSet vRespSet = null;

        vUrl = this.config.getServerURL();
        switch (this.config.getSendMsgFormat())
        {
        case 0:
        {
            reqXmlStr = reqSet.toXMLString();
            log.debug("客户端发送验签请求");
            if (this.config.isPrintLog())
            {
                System.out.print("签名验证请求报文：");
                System.out.println(reqXmlStr);
            }
            try
            {
                vResponseXml = RequestClient.sendMessage(vUrl, reqXmlStr, "");
                log.debug("客户端接收到服务器返回验签应答");
                if (this.config.isPrintLog())
                {
                    System.out.print("签名验证应答报文：");
                    System.out.println(vResponseXml);
                }
            }
            catch (CSSException e1)
            {
                throw e1;
            }

            // An empty reply gets the same _10701006 code as in signing, so callers cannot tell
            // from the code alone which operation got no answer.
            if (vResponseXml == null || vResponseXml.length() == 0)
            {
                throw new CSSException(CSSAPIErrorCode._10701006, new StringBuffer().append(
                        CLASS_NAME).append(".").append(METHOD_NAME).toString(),
                        "返回报文为空");
            }
            vRespParser = new ResponseParser();
            try
            {
                vRespSet = vRespParser.parserXML(vResponseXml);
            }
            catch (CSSException e2)
            {
                throw e2;
            }
        }
            break;
        case 1:
        {
            if (this.config.isPrintLog())
            {
                System.out.print("签名验证请求报文：");
                System.out.println(reqSet.toXMLString());
            }
            try
            {
                // The reply is cast directly to ResponseSet, and when logging is on it is printed
                // via toXMLString, whichever transport was used.
                vRespSet = (ResponseSet) RequestClient.sendByObj(vUrl, reqSet);
                if (this.config.isPrintLog())
                {
                    System.out.print("签名验证应答报文：");
                    System.out.println(vRespSet.toXMLString());
                }
            }
            catch (CSSException e1)
            {
                throw e1;
            }
        }
            break;
        }
        reqXmlStr = null;
        vRespParser = null;
        vResponseXml = null;

        return vRespSet;
    }

    /**
     * Signs a stream by digesting it locally and sending only the digest, so the server never
     * receives the source itself. The stream is not closed here; the caller keeps ownership of it.
     * inputTest opens a new stream on the same file when it needs to verify afterwards.
     */
    public byte[] doSign(InputStream _in, boolean _isContainCert,
            boolean isSubsequentVerify, String _hashAlg, String _applyID)
            throws CSSException
    {
        String METHOD_NAME = "doSign(InputStream _in, boolean _isContainCert,"
                + "String _hashAlg,String _applyID)";

        if (_in == null)
        {
            throw new CSSException(CSSAPIErrorCode._10701001, new StringBuffer().append(
                    CLASS_NAME).append(".").append(METHOD_NAME).toString(),
                    "参数不合法，要签名的原文输入为空！");
        }

        byte[] vDigestData = null;
        String vStrSrcData = null;
        RequestSet vReqset = null;
        int vDSignMode = 0;
        byte[] vDsData = null;

        vDigestData = this.doLocalDigest(_in, _hashAlg);
        // Because the source is never sent, only the certificate flag matters here: 1 with the
        // certificate, 0 without. isSubsequentVerify can still force 4.
        if (_isContainCert)
        {
            vDSignMode = 1;
        }
        else
        {
            vDSignMode = 0;
        }
        if( isSubsequentVerify ) {
            vDSignMode = 4;
        }
        
        // A null or empty digest from doLocalDigest is rejected with _10703004 before any request
        // is built.
        if (vDigestData == null || vDigestData.length == 0)
        {
            throw new CSSException(CSSAPIErrorCode._10703004, new StringBuffer().append(
                    CLASS_NAME).append(".").append(METHOD_NAME).toString(),
                    "原文不合法，未获得摘要信息！");
        }
        // The plain data carries the Base64 digest, not the source. For example, a 20-byte SHA-1
        // digest becomes 28 Base64 characters.
        vStrSrcData = new String(Base64.encode(vDigestData));
        vReqset = new RequestSet();
        vReqset.setSid(CSSConstant.SVC_ID_DSIGN);
        vReqset.setPlainData(vStrSrcData);
        // The signing paths that send a locally computed digest, here and in doQuickSign, set
        // plain data type 1. The raw-byte doSign leaves the type unset.
        vReqset.setPlainDataType(1);
        vReqset.setDigestAlg(_hashAlg);
        vReqset.setDSignMode(vDSignMode);
        if (_hashAlg != null && _hashAlg.trim().length() > 0)
        {
            vReqset.setDigestAlg(_hashAlg);
        }
        vReqset.setApplyID(_applyID);

        vDsData = requestSign(vReqset);

        return vDsData;
    }

    /**
     * Wraps SecurityUtil.doDigest for a stream. A null stream gives _10703001, an IOException
     * gives _10703002 with its message, and an unknown algorithm name gives _10703003. The
     * algorithm name is passed through as given, so the verify methods can use whatever name the
     * server returned.
     */
    public byte[] doLocalDigest(InputStream _in, String _hashAlgID)
            throws CSSException
    {
        String METHOD_NAME = "doLocalDigest(InputStream _in, String _hashAlgID)";
        if (_in == null)
        {
            throw new CSSException(CSSAPIErrorCode._10703001, new StringBuffer().append(
                    CLASS_NAME).append(".").append(METHOD_NAME).toString(),
                    "参数不合法，要做摘要的原文数据为空！");
        }

        byte[] vDigestData = null;

        try
        {
            vDigestData = SecurityUtil.doDigest(_in, _hashAlgID);
        }
        catch (IOException ex)
        {
            throw new CSSException(CSSAPIErrorCode._10703002, new StringBuffer().append(
                    CLASS_NAME).append(".").append(METHOD_NAME).toString(), ex
                    .getMessage());
        }
        catch (NoSuchAlgorithmException ex)
        {
            throw new CSSException(CSSAPIErrorCode._10703003, new StringBuffer().append(
                    CLASS_NAME).append(".").append(METHOD_NAME).toString(),
                    "参数不合法，不支持此种摘要算法");
        }
        return vDigestData;
    }

    /**
     * Byte-array counterpart. Only an unknown algorithm can fail inside the try, reported as
     * _10703003. An empty but non-null array passes the null check and is digested.
     */
    public byte[] doLocalDigest(byte[] _srcData, String _hashAlgID)
            throws CSSException
    {
        String METHOD_NAME = "doLocalDigest(byte[] _srcData, String _hashAlgID)";
        if (_srcData == null)
        {
            throw new CSSException(CSSAPIErrorCode._10703001, new StringBuffer().append(
                    CLASS_NAME).append(".").append(METHOD_NAME).toString(),
                    "参数不合法，要做摘要的原文数据为空！");
        }

        byte[] vDigestData = null;

        try
        {
            vDigestData = SecurityUtil.doDigest(_srcData, _hashAlgID);
        }
        catch (NoSuchAlgorithmException ex)
        {
            throw new CSSException(CSSAPIErrorCode._10703003, new StringBuffer().append(
                    CLASS_NAME).append(".").append(METHOD_NAME).toString(),
                    "参数不合法，不支持此种摘要算法");
        }
        return vDigestData;
    }

    /**
     * Byte-array counterpart of the stream doSign: it hashes _srcData locally with _hashAlg and
     * sends only the digest, as plain data type 1. If CommUtil.isNull reports the source as
     * absent, it throws _10701001 first.
     */
    public byte[] doQuickSign(byte[] _srcData, boolean _isContainCert,
            boolean isSubsequentVerify, String _hashAlg, String _applyID)
            throws CSSException
    {
        String METHOD_NAME = "doQuickSign(byte[] _srcData, boolean _isContainCert,"
                + "String _hashAlg, String _applyID)";
        if (CommUtil.isNull(_srcData))
        {
            throw new CSSException(CSSAPIErrorCode._10701001, new StringBuffer().append(
                    CLASS_NAME).append(".").append(METHOD_NAME).toString(),
                    "参数不合法，要签名的原文输入为空！");
        }
        byte[] vDigestData = null;
        String vStrSrcData = null;
        RequestSet vReqSet = null;
        int vDSignMode = 0;

        byte[] vDsData = null;

        vDigestData = this.doLocalDigest(_srcData, _hashAlg);

        // Mode keeps its initial 0 unless the certificate flag sets 1. isSubsequentVerify then
        // forces 4 regardless of the flag.
        if (_isContainCert)
        {
            vDSignMode = 1;
        }
        if( isSubsequentVerify ) {
            vDSignMode = 4;
        }


        vStrSrcData = new String(Base64.encode(vDigestData));
        vReqSet = new RequestSet();
        vReqSet.setSid(CSSConstant.SVC_ID_DSIGN);
        vReqSet.setPlainData(vStrSrcData);
        vReqSet.setPlainDataType(1);
        vReqSet.setDSignMode(vDSignMode);
        if (_hashAlg != null && _hashAlg.trim().length() > 0)
        {
            vReqSet.setDigestAlg(_hashAlg);
        }
        vReqSet.setApplyID(_applyID);
        vDsData = requestSign(vReqSet);

        return vDsData;
    }

    /**
     * Full verification on the server. The signed data is always sent, and the source is sent only
     * when non-null. The three semicolon-separated lists name which signature fields and which
     * certificate base and extension items the server should return. The response is wrapped in a
     * ResultSet without checking isSucceed, so a rejected signature comes back as a result while
     * transport and parse errors still throw.
     */
    public ResultSet verifySign(byte[] _srcData, byte[] _signedData,
            String _baseDsRtnKeyList, String _certBaseItemList,
            String _certExtItemList) throws CSSException
    {
        String METHOD_NAME = "verifySign(byte[] _srcData, byte[] _signedData,"
                + "String _baseDsRtnKeyList, String _certBaseItemList,"
                + "String _certExtItemList)";

        RequestSet vReqSet = null;
        String vStrSrcData = null;
        String vStrSignedData = null;
        String vXmlStr = null;
        ResponseSet vRespSet = null;

        if (_signedData == null)
        {
            throw new CSSException(CSSAPIErrorCode._10701102, new StringBuffer().append(
                    CLASS_NAME).append(".").append(METHOD_NAME).toString(),
                    "参数不合法，验证签名时签名结果输入为空！");
        }
        
        vReqSet = new RequestSet();
        // An empty but non-null array passes this check and is sent as empty Base64 text. The
        // boolean overload, by contrast, leaves an empty source out.
        if (_srcData != null)
        {
            vStrSrcData = new String(Base64.encode(_srcData));
            vReqSet.setPlainData(vStrSrcData);
        }

        // The key lists are split and set without any case change. Compare verifyQuickSign, which
        // lower-cases its base-key list.
        vReqSet.setReqDSBaseKeys(UtilTool.convertStrArrayToList(UtilTool
                .splitStr(_baseDsRtnKeyList, ";")));
        vReqSet.setReqCertBaseKeys(UtilTool.convertStrArrayToList(UtilTool
                .splitStr(_certBaseItemList, ";")));
        vReqSet.setReqCertExtKeys(UtilTool.convertStrArrayToList(UtilTool
                .splitStr(_certExtItemList, ";")));

        // Base64-encoding the signature is required because it travels as text in the request.
        vStrSignedData = new String(Base64.encode(_signedData));
        vReqSet.setSid(CSSConstant.SVC_ID_VSIGN);
        vReqSet.setSignedData(vStrSignedData);

        vRespSet = requestVerifySign(vReqSet);
        return new ResultSet(vRespSet);
    }

    /**
     * Builds the same request as the five-argument byte-array verifySign but sets verify mode 10.
     * As there, the response is wrapped in a ResultSet without checking isSucceed.
     */
    public ResultSet verify4Subsequent(byte[] _srcData, byte[] _signedData,
            String _baseDsRtnKeyList, String _certBaseItemList,
            String _certExtItemList) throws CSSException
    {
        String METHOD_NAME = "verifySign(byte[] _srcData, byte[] _signedData,"
                + "String _baseDsRtnKeyList, String _certBaseItemList,"
                + "String _certExtItemList)";

        RequestSet vReqSet = null;
        String vStrSrcData = null;
        String vStrSignedData = null;
        String vXmlStr = null;
        ResponseSet vRespSet = null;

        if (_signedData == null)
        {
            throw new CSSException(CSSAPIErrorCode._10701102, new StringBuffer().append(
                    CLASS_NAME).append(".").append(METHOD_NAME).toString(),
                    "参数不合法，验证签名时签名结果输入为空！");
        }

        vReqSet = new RequestSet();
        if (_srcData != null)
        {
            vStrSrcData = new String(Base64.encode(_srcData));
            vReqSet.setPlainData(vStrSrcData);
        }

        vReqSet.setReqDSBaseKeys(UtilTool.convertStrArrayToList(UtilTool
                .splitStr(_baseDsRtnKeyList, ";")));
        vReqSet.setReqCertBaseKeys(UtilTool.convertStrArrayToList(UtilTool
                .splitStr(_certBaseItemList, ";")));
        vReqSet.setReqCertExtKeys(UtilTool.convertStrArrayToList(UtilTool
                .splitStr(_certExtItemList, ";")));

        vStrSignedData = new String(Base64.encode(_signedData));
        vReqSet.setSid(CSSConstant.SVC_ID_VSIGN);
        vReqSet.setVerifyMode(10);
        vReqSet.setSignedData(vStrSignedData);

        vRespSet = requestVerifySign(vReqSet);
        return new ResultSet(vRespSet);
    }

    /**
     * Verifies a signature made over a digest. The source is never sent. Verify mode 2 with the
     * digestalg and digestdata keys asks the server to return the algorithm and digest it
     * recovered, and a local digest of _srcData under that algorithm is compared with them. A
     * server failure is returned as the server reported it. A server success is turned into a
     * failure with vVerifyFailErrNo when the digests differ or either value is missing.
     */
    public ResultSet verifyQuickSign(byte[] _srcData, byte[] _signedData,
            String _baseDsRtnKeyList, String _certBaseItemList,
            String _certExtItemList) throws CSSException
    {
        String METHOD_NAME = "verifySign(byte[] _srcData, byte[] _signedData,"
                + "String _baseDsRtnKeyList, String _certBaseItemList,"
                + "String _certExtItemList)";

        RequestSet vReqSet = null;

        String vStrSignedData = null;
        byte[] vLocalDigestData = null;
        byte[] vServerDigestData = null;
        String vXmlStr = null;
        boolean vCompHashResult = false;
        boolean vServerRtnResult = false;

        ResponseSet vRespSet = null;

        ResultSet vResultSet = null;

        String vHashAlg = null;
        
        // Both null and zero-length signatures are rejected here. For the source, only null is
        // rejected, so an empty source is still digested locally.
        if ((_signedData == null) || (_signedData.length == 0))
        {
            throw new CSSException(CSSAPIErrorCode._10701102, new StringBuffer().append(
                    CLASS_NAME).append(".").append(METHOD_NAME).toString(),
                    "参数不合法，验证签名时签名结果输入为空！");
        }


        if ((_srcData == null))
        {
            throw new CSSException(CSSAPIErrorCode._10701101, new StringBuffer().append(
                    CLASS_NAME).append(".").append(METHOD_NAME).toString(),
                    "参数不合法，验证签名时签名原文输入为空！");
        }
        vReqSet = new RequestSet();
        // With no list supplied, only digestalg is seeded. digestdata is added below, so the
        // request asks for exactly those two keys.
        if ((_baseDsRtnKeyList == null) || (_baseDsRtnKeyList.length() == 0))
        {
           _baseDsRtnKeyList = "digestalg";
        }
        // Lower-casing lets an entry given as DigestAlg or DIGESTDATA match the contains checks,
        // so neither key is added twice. The certificate lists are not lower-cased.
        _baseDsRtnKeyList = _baseDsRtnKeyList.toLowerCase();

        ArrayList al = null ;
        al = UtilTool.convertStrArrayToList(UtilTool
                .splitStr(_baseDsRtnKeyList, ";"));
        // Both keys are forced into the list because the comparison below needs the server's
        // algorithm and digest. Without them, the result would always be marked failed.
        if (!al.contains("digestalg"))
        {
            al.add("digestalg");
        }
        if (!al.contains("digestdata"))
        {
            al.add("digestdata");
        }
        vReqSet.setReqDSBaseKeys(al);
        vReqSet.setReqCertBaseKeys(UtilTool.convertStrArrayToList(UtilTool
                .splitStr(_certBaseItemList, ";")));
        vReqSet.setReqCertExtKeys(UtilTool.convertStrArrayToList(UtilTool
                .splitStr(_certExtItemList, ";")));


        vStrSignedData = new String(Base64.encode(_signedData));
        vReqSet.setSid(CSSConstant.SVC_ID_VSIGN);
        vReqSet.setSignedData(vStrSignedData);
        // Mode 2 is used by every method here that compares a server-returned digest with a local
        // one.
        vReqSet.setVerifyMode(2);

        vRespSet = requestVerifySign(vReqSet);
        
        vHashAlg = vRespSet.getDigestAlg();

        vResultSet = new ResultSet(vRespSet);
        // On a server failure the ResultSet keeps the server's own error code. vVerifyFailErrNo is
        // applied only after a server success.
        vServerRtnResult = vRespSet.isSucceed();
        if (!vServerRtnResult)
        {
            return vResultSet;
        }
        
        // Both values must be present and non-empty. Otherwise vCompHashResult keeps its initial
        // false and the result is marked failed below.
        if ((vHashAlg != null && vHashAlg.length() > 0)
            && (vRespSet.getDigestData() != null && vRespSet.getDigestData().length() > 0))
        {
            vLocalDigestData = doLocalDigest(_srcData, vHashAlg);
            
            // Printed to standard output on every call, whether or not the log switch is set.
            System.out.println("localHash:" + new String(Base64.encode(vLocalDigestData)));

            try
            {
                // Decoded directly without UtilTool.convertBase64, unlike the private stream
                // verifySign. An exception here leaves vServerDigestData null.
                vServerDigestData = Base64.decode(vRespSet
                        .getDigestData());
            }
            catch (Exception ex)
            {

            }
            // Arrays.equals also requires equal lengths, so a 20-byte local digest never matches a
            // 32-byte server digest.
            vCompHashResult = java.util.Arrays.equals(vLocalDigestData,
                    vServerDigestData);
        }

        if (!vCompHashResult)
        {
            // Both the flag and the code are overwritten on the ResultSet built from the response,
            // so the caller sees a failed verification code instead of the server's success.
            vResultSet.setSucceed(false);
            vResultSet.setErrcode(this.errprocess.vVerifyFailErrNo);
        }

        return vResultSet;
    }


    /**
     * Stream counterpart of verifyQuickSign that returns a ResultSet. It sends the same mode-2
     * request, but its default key list already holds both digest keys. The stream is digested
     * only after the server reports success, so after a server failure it has not been read.
     */
    public ResultSet verifySign(InputStream _in, byte[] _signedData,
            String _baseDsRtnKeyList, String _certBaseItemList,
            String _certExtItemList) throws CSSException
    {
        String METHOD_NAME = "verifySign(InputStream _in, byte[] _signedData,"
                + "String _baseDsRtnKeyList, String _certBaseItemList,"
                + "String _certExtItemList)";

        RequestSet vReqSet = null;

        String vStrSignedData = null;
        byte[] vLocalDigestData = null;
        byte[] vServerDigestData = null;
        String vXmlStr = null;
        boolean vCompHashResult = false;

        ResponseSet vRespSet = null;

        ResultSet vResultSet = null;

        String vHashAlg = null;
        

        if ((_signedData == null) || (_signedData.length == 0))
        {
            throw new CSSException(CSSAPIErrorCode._10701102, new StringBuffer().append(
                    CLASS_NAME).append(".").append(METHOD_NAME).toString(),
                    "参数不合法，验证签名时签名结果输入为空！");
        }

        if ((_in == null))
        {
            throw new CSSException(CSSAPIErrorCode._10701101, new StringBuffer().append(
                    CLASS_NAME).append(".").append(METHOD_NAME).toString(),
                    "参数不合法，验证签名时签名原文输入为空！");
        }
        vReqSet = new RequestSet();
        if ((_baseDsRtnKeyList == null) || (_baseDsRtnKeyList.length() == 0))
        {
            // Unlike the byte-array variant, both keys are seeded here. The contains checks below
            // then add nothing.
            _baseDsRtnKeyList = "digestalg;digestdata";
        }
        _baseDsRtnKeyList = _baseDsRtnKeyList.toLowerCase();

        ArrayList al = null ;
        al = UtilTool.convertStrArrayToList(UtilTool
                .splitStr(_baseDsRtnKeyList, ";"));
        if (!al.contains("digestalg"))
        {
            al.add("digestalg");
        }
        if (!al.contains("digestdata"))
        {
            al.add("digestdata");
        }
        vReqSet.setReqDSBaseKeys(al);
        vReqSet.setReqCertBaseKeys(UtilTool.convertStrArrayToList(UtilTool
                .splitStr(_certBaseItemList, ";")));
        vReqSet.setReqCertExtKeys(UtilTool.convertStrArrayToList(UtilTool
                .splitStr(_certExtItemList, ";")));
        vStrSignedData = new String(Base64.encode(_signedData));

        vReqSet.setSid(CSSConstant.SVC_ID_VSIGN);
        vReqSet.setSignedData(vStrSignedData);
        vReqSet.setVerifyMode(2);


        vRespSet = requestVerifySign(vReqSet);

        vResultSet = new ResultSet(vRespSet);
        // Returning early keeps the server's error code. It also means doLocalDigest never reads
        // the stream for a rejected signature.
        if (!vRespSet.isSucceed())
        {
            return vResultSet;
        }
        
        vHashAlg = vRespSet.getDigestAlg();
        if ((vHashAlg != null && vHashAlg.length() > 0)
            && (vRespSet.getDigestData() != null && vRespSet.getDigestData().length() > 0))
        {
            // The stream is hashed with the algorithm name taken from the response, so the local
            // and server digests use the same algorithm.
            vLocalDigestData = doLocalDigest(_in, vHashAlg);
            
            try
            {
                vServerDigestData = Base64.decode(vRespSet
                        .getDigestData());
            }
            catch (Exception ex)
            {

            }
            vCompHashResult = java.util.Arrays.equals(vLocalDigestData,
                    vServerDigestData);
        }

        // Any outcome other than matching digests, including missing fields or a decode failure,
        // falls to the else branch and is marked failed with vVerifyFailErrNo.
        if (vCompHashResult)
        {
            return vResultSet;
        }
        else
        {
            vResultSet.setSucceed(false);
            vResultSet.setErrcode(this.errprocess.vVerifyFailErrNo);
        }
        return vResultSet;
    }

    /**
     * Boolean form of full server verification. It returns true on success and otherwise throws a
     * CSSException carrying the server's error code and its ErrorProcess description, so it never
     * returns false. An empty source array is treated like a null one and not sent.
     */
    public boolean verifySign(byte[] _srcData, byte[] _signedData)
            throws CSSException
    {
        String METHOD_NAME = "verifySign(byte[] _srcData, byte[] _signedData)";

        RequestSet vReqSet = null;
        String vStrSrcData = null;
        String vStrSignedData = null;
        String vXmlStr = null;
        ResponseSet vRespSet = null;

        if (_signedData == null || _signedData.length == 0)
        {
            throw new CSSException(CSSAPIErrorCode._10701102, new StringBuffer().append(
                    CLASS_NAME).append(".").append(METHOD_NAME).toString(),
                    "参数不合法，验证签名时签名结果输入为空！");
        }

        vReqSet = new RequestSet();
        if (_srcData != null && _srcData.length > 0)
        {
            vStrSrcData = new String(Base64.encode(_srcData));
            vReqSet.setPlainData(vStrSrcData);
        }

        vStrSignedData = new String(Base64.encode(_signedData));
        vReqSet.setSid(CSSConstant.SVC_ID_VSIGN);
        vReqSet.setSignedData(vStrSignedData);

        vRespSet = requestVerifySign(vReqSet);
        // isSucceed alone decides the outcome. No local digest is computed on this path.
        boolean result = vRespSet.isSucceed();
        if (result)
        {
            return result;
        }
        else
        {
            throw new CSSException(vRespSet.getErrCode(), new StringBuffer()
                    .append(CLASS_NAME).append(".").append(METHOD_NAME)
                    .toString(), this.errprocess.getErrDesc(vRespSet
                    .getErrCode(), this.errprocess.vDefServerInfo));
        }
    }

    /**
     * Verifies a stream by hashing it locally and sending the Base64 digest as plain data under
     * verify mode 1. Success returns true and any server failure throws with the server's code.
     * With a null or blank algorithm it delegates to the two-argument stream overload, which
     * learns the algorithm from the server.
     */
    private boolean verifySign(InputStream _in, byte[] _signedData, String _hashAlg) throws CSSException
    {
        String METHOD_NAME = "(InputStream _in, byte[] _signedData,String _hashAlg)";

        RequestSet vReqSet = null;
        String vStrSrcData = null;
        String vStrSignedData = null;
        byte[] vDigestData = null;
        String vXmlStr = null;
        ResponseSet vRespSet = null;

        if (_signedData == null || _signedData.length == 0)
        {
            throw new CSSException(CSSAPIErrorCode._10701102, new StringBuffer().append(
                    CLASS_NAME).append(".").append(METHOD_NAME).toString(),
                    "参数不合法，验证签名时签名结果输入为空！");
        }

        vReqSet = new RequestSet();
        if (_in == null )
        {
            throw new CSSException(CSSAPIErrorCode._10701101, new StringBuffer().append(
                    CLASS_NAME).append(".").append(METHOD_NAME).toString(),
                    "参数不合法，验证签名时签名原文输入为空！");
        }
        
        // The delegation happens before anything reads the stream, so the other overload receives
        // it unread.
        if( _hashAlg == null || _hashAlg.trim().length() == 0) {
            return this.verifySign( _in, _signedData );
        }
        // The stream is read here. The digest then stands in for the source in the request's plain
        // data.
        vDigestData = doLocalDigest( _in, _hashAlg );
        vStrSrcData = new String(Base64.encode(vDigestData));
        vReqSet.setPlainData(vStrSrcData);

        vStrSignedData = new String(Base64.encode(_signedData));
        vReqSet.setSid(CSSConstant.SVC_ID_VSIGN);
        vReqSet.setVerifyMode(1);
                                                                                
        vReqSet.setSignedData(vStrSignedData);

        vRespSet = requestVerifySign(vReqSet);
        boolean result = vRespSet.isSucceed();
        if (result)
        {
            return result;
        }
        else
        {
            throw new CSSException(vRespSet.getErrCode(), new StringBuffer()
                    .append(CLASS_NAME).append(".").append(METHOD_NAME)
                    .toString(), this.errprocess.getErrDesc(vRespSet
                    .getErrCode(), this.errprocess.vDefServerInfo));
        }
    }
    /**
     * Verifies a signature over one file wrapped in a fixed XML text. The Base64 name and content
     * go into DSign and File elements, and the text becomes bytes with the platform default
     * charset before going to the private verifyQuickSign. Because the check compares digests of
     * exactly these bytes, any change to the declaration, tags, tabs or CRLF line breaks stops
     * existing signatures from verifying. Empty content throws _10700001.
     */
    public boolean verifySign(byte[] filecontent,String filename,byte[] signedData) throws CSSException {
        if(filecontent==null||filecontent.length==0){
            throw new CSSException(CSSAPIErrorCode._10700001,CLASS_NAME+".doFileSign","参数不合法！");
        }
       
        StringBuffer srcbuffer=new StringBuffer();
        srcbuffer
                .append("<?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"no\"?>\r\n");
        srcbuffer.append("<DSign>");
        srcbuffer.append("\r\n").append("\t").append("<File>");
        srcbuffer.append("\r\n").append("\t\t").append("<name>");
        // The name is Base64-encoded from its default-charset bytes. The content below
        // additionally passes through UtilTool.processBase64Code.
        srcbuffer.append(new String(Base64.encode(filename.getBytes())));
        srcbuffer.append("</name>");
        srcbuffer.append("\r\n").append("\t\t").append("<content>");
        srcbuffer.append(UtilTool.processBase64Code(new String(Base64.encode(filecontent))));
        
        
        srcbuffer.append("</content>");
        srcbuffer.append("\r\n").append("\t").append("</File>");
        srcbuffer.append("\r\n").append("</DSign>");
        if (config.isPrintLog()) {
            System.out.print("多文件签名原文组织格式:");
            System.out.println(srcbuffer.toString());
        }
        // These bytes, not filecontent, are what gets hashed locally and compared with the
        // server's digest.
        byte[] srcbyte = srcbuffer.toString().getBytes();
        return verifyQuickSign(srcbyte, signedData);
    }

    /**
     * Boolean digest comparison for a stream. It asks the server, in verify mode 2, for digestalg
     * and digestdata, and throws the server's error if the server fails. It then hashes the stream
     * with the returned algorithm and compares the digests. Any result other than a match,
     * including missing digest fields, throws vVerifyFailErrNo with its ErrorProcess description.
     */
    private boolean verifySign(InputStream _in, byte[] _signedData)
            throws CSSException
    {
        String METHOD_NAME = "verifySign(InputStream _in, byte[] _signedData)";

        RequestSet vReqSet = null;

        String vStrSignedData = null;
        byte[] vLocalDigestData = null;
        byte[] vServerDigestData = null;
        String vXmlStr = null;
        boolean vCompHashResult = false;
        boolean vServerRtnResult = false;

        ResponseSet vRespSet = null;

        String vHashAlg = null;
        

        if ((_signedData == null) || (_signedData.length == 0))
        {
            throw new CSSException(CSSAPIErrorCode._10701102, new StringBuffer().append(
                    CLASS_NAME).append(".").append(METHOD_NAME).toString(),
                    "参数不合法，验证签名时签名结果输入为空！");
        }

        if ((_in == null))
        {
            throw new CSSException(CSSAPIErrorCode._10701101, new StringBuffer().append(
                    CLASS_NAME).append(".").append(METHOD_NAME).toString(),
                    "参数不合法，验证签名时签名原文输入为空！");
        }
        vReqSet = new RequestSet();
        // A fixed key list is requested because this overload takes no caller-supplied lists. Only
        // the two digest fields are needed.
        vReqSet.setReqDSBaseKeys(UtilTool.convertStrArrayToList(UtilTool
                .splitStr("digestalg;digestdata", ";")));
        vStrSignedData = new String(Base64.encode(_signedData));

        vReqSet.setSid(CSSConstant.SVC_ID_VSIGN);
        vReqSet.setSignedData(vStrSignedData);
        vReqSet.setVerifyMode(2);

        vRespSet = requestVerifySign(vReqSet);

        // A server failure is thrown as an exception, so the stream is read only after a success.
        if (!vRespSet.isSucceed())
        {
            throw new CSSException(vRespSet.getErrCode(),
                    "cn.com.talvevo.assp.client.DSignClient.verifySign()",
                    this.errprocess.getErrDesc(vRespSet.getErrCode(),
                            this.errprocess.vDefServerInfo));
        }
        
        vHashAlg = vRespSet.getDigestAlg();
        
        
        if ((vHashAlg != null && vHashAlg.length() > 0)
            && (vRespSet.getDigestData() != null && vRespSet.getDigestData().length() > 0))
        {
            vLocalDigestData = doLocalDigest(_in, vHashAlg);
            try
            {
                // Here the server digest goes through UtilTool.convertBase64 before decoding,
                // unlike the byte-array comparisons.
                vServerDigestData = Base64.decode(UtilTool
                        .convertBase64(vRespSet.getDigestData().getBytes()));
            }
            catch (Exception ex)
            {

            } 
            vCompHashResult = java.util.Arrays.equals(vLocalDigestData,
                    vServerDigestData);
        }

        if (vCompHashResult)
        {
            return true;
        }
        // Reached for both a mismatch and a response without digest fields, so callers cannot tell
        // the two apart by code.
        throw new CSSException(this.errprocess.vVerifyFailErrNo, new StringBuffer()
                .append(CLASS_NAME).append(".").append(METHOD_NAME).toString(),
                this.errprocess.getErrDesc(this.errprocess.vVerifyFailErrNo,
                        this.errprocess.vDefServerInfo));
    }


    /**
     * Byte-array twin of the private stream verifySign, used by the file-wrapping verifySign. It
     * also rejects an empty source with _10701101 and decodes the server digest without
     * UtilTool.convertBase64.
     */
    private boolean verifyQuickSign(byte[] _srcData, byte[] _signedData)
            throws CSSException
    {
        String METHOD_NAME = "verifySign(InputStream _in, byte[] _signedData)";

        RequestSet vReqSet = null;

        String vStrSignedData = null;
        byte[] vLocalDigestData = null;
        byte[] vServerDigestData = null;
        String vXmlStr = null;
        boolean vCompHashResult = false;
        boolean vServerRtnResult = false;

        ResponseSet vRespSet = null;

        String vHashAlg = null;
        

        if ((_signedData == null) || (_signedData.length == 0))
        {
            throw new CSSException(CSSAPIErrorCode._10701102, new StringBuffer().append(
                    CLASS_NAME).append(".").append(METHOD_NAME).toString(),
                    "参数不合法，验证签名时签名结果输入为空！");
        }

        if (_srcData == null || _srcData.length == 0 )
        {
            throw new CSSException(CSSAPIErrorCode._10701101, new StringBuffer().append(
                    CLASS_NAME).append(".").append(METHOD_NAME).toString(),
                    "参数不合法，验证签名时签名原文输入为空！");
        }
        vReqSet = new RequestSet();
        vReqSet.setReqDSBaseKeys(UtilTool.convertStrArrayToList(UtilTool
                .splitStr("digestalg;digestdata", ";")));
        vStrSignedData = new String(Base64.encode(_signedData));

        vReqSet.setSid(CSSConstant.SVC_ID_VSIGN);
        vReqSet.setSignedData(vStrSignedData);
        vReqSet.setVerifyMode(2);

        vRespSet = requestVerifySign(vReqSet);

        if (!vRespSet.isSucceed())
        {
            throw new CSSException(vRespSet.getErrCode(),
                    new StringBuffer().append(
                    CLASS_NAME).append(".").append(METHOD_NAME).toString(),
                            this.errprocess.getErrDesc(vRespSet.getErrCode(),
                                    this.errprocess.vDefServerInfo));
        }
        
        vHashAlg = vRespSet.getDigestAlg();
        
        
        if ((vHashAlg != null && vHashAlg.length() > 0)
            && (vRespSet.getDigestData() != null && vRespSet.getDigestData().length() > 0))
        {
            // The source bytes are hashed with the algorithm the server reported, which keeps the
            // two digests comparable.
            vLocalDigestData = doLocalDigest(_srcData, vHashAlg);

            try
            {
                vServerDigestData = Base64.decode(vRespSet
                        .getDigestData());
            }
            catch (Exception ex)
            {

            }
            vCompHashResult = java.util.Arrays.equals(vLocalDigestData,
                    vServerDigestData);
        }
        if (vCompHashResult)
        {
            return true;
        }

        throw new CSSException(this.errprocess.vVerifyFailErrNo, new StringBuffer()
                .append(CLASS_NAME).append(".").append(METHOD_NAME).toString(),
                this.errprocess.getErrDesc(this.errprocess.vVerifyFailErrNo,
                        this.errprocess.vDefServerInfo));
    }

    /**
     * Requests a signed envelope (service id 1) over plainData for the given certificate aliases.
     * When none are passed, it falls back to the comma-separated alias list in Config. The reply
     * from requestEnvelop is returned as raw text and is not parsed or checked for success here.
     */
    public String makeSignedEnvelop(String applyID,String[] certAlias,byte[] plainData,String encAlg,String digestALG) throws CSSException {

        String METHOD_NAME = "verifySign(InputStream _in, byte[] _signedData)";
        String[] t_certAlias = certAlias; 
        if (CommUtil.isNull(plainData)) {
            throw new CSSException(CSSAPIErrorCode._10703101, new StringBuffer().append(CLASS_NAME)
                    .append(".").append(METHOD_NAME).toString(), "参数不合法，原文输入为空！");
        }
        if (t_certAlias == null || t_certAlias.length <= 0) {
            String cas = this.config.getCertAlias();
            if (cas == null || cas.length() <= 0) {
                throw new CSSException(CSSAPIErrorCode._10703102, new StringBuffer().append(CLASS_NAME)
                        .append(".").append(METHOD_NAME).toString(), "参数不合法，证书别名输入为空！");
            }
            // String.split on a bare comma keeps surrounding spaces. For example, "a, b" yields
            // "a" and " b".
            t_certAlias = cas.split(",");
        }
        String vplainData = null;
        EnvelopRequestSet vReqset = null;
        String vDsData = null;

        vplainData = new String(Base64.encode(plainData));
        vReqset = new EnvelopRequestSet();
        vReqset.setSid(1);
        vReqset.setPlainData(vplainData);
        vReqset.setCertAlias(t_certAlias);
        vReqset.setEncAlg(encAlg);
        vReqset.setApplyID(applyID);
        vReqset.setDigestALG(digestALG);
        
        vDsData = requestEnvelop(vReqset);
        vReqset = null;
        return vDsData;
    }
    /**
     * Opens a signed envelope (service id 2). The input bytes become a String with the platform
     * default charset and are sent as they are. A non-empty reply is parsed with
     * EnvelopSimpResponseParser, and its success flag, error code, certificate info, plain data
     * and file name are copied into a ResponseSet. The caller thus gets the same ResultSet type as
     * verification; a null or empty reply yields null.
     */
    public ResultSet unSignedEnvelop(byte[] signedEnvelopData) throws CSSException {
        String METHOD_NAME = "verifySign(InputStream _in, byte[] _signedData)";

        if (signedEnvelopData == null || signedEnvelopData.length == 0) {
            throw new CSSException(CSSAPIErrorCode._10704201, new StringBuffer().append(CLASS_NAME)
                    .append(".").append(METHOD_NAME).toString(), "参数不合法，签名结果的Base64编码为空！");
        }
        EnvelopRequestSet envelopRequestSet = null;
        envelopRequestSet = new EnvelopRequestSet();
        envelopRequestSet.setSid(2);
        envelopRequestSet.setSignedEnvelopData(new String(signedEnvelopData));

        EnvelopResponseSet envelopResponseSet = null;
        ResultSet rs = null;
        ResponseSet responseSet = null;
        String serverResposeXml = null;
        try {
            serverResposeXml = requestEnvelop(envelopRequestSet);
            if (serverResposeXml != null && serverResposeXml.length() > 0) {
                if (this.config.isPrintLog()) {
                    System.out.println("********************************************************");
                    System.out.println(serverResposeXml);
                }
                EnvelopSimpResponseParser esrp = new EnvelopSimpResponseParser();
                envelopResponseSet = esrp.parserXML(serverResposeXml);
                responseSet = new ResponseSet();
                // Only these five fields are copied across. Anything else in the envelope response
                // is not visible through the returned ResultSet.
                responseSet.setSucceed(envelopResponseSet.isSucceed());
                responseSet.setErrCode(envelopResponseSet.getErrCode());
                responseSet.setDsCertInfo(envelopResponseSet.getCertInfo());
                responseSet.setPlainData(envelopResponseSet.getPlainData());
                responseSet.setFileName(envelopResponseSet.getFileName());
                rs = new ResultSet(responseSet);
            }
        } catch (CSSException ex1) {
            throw ex1;
        }
        return rs;
    }

    /**
     * Plain envelope (service id 4) without signing. It uses the same alias fallback as
     * makeSignedEnvelop but tests the configured value with CommUtil.isNull. No apply ID or digest
     * algorithm is set. Returns the raw reply text.
     */
    public String makeEnvelop(String[] certAlias,byte[] plainData,String encAlg) throws CSSException {
        String METHOD_NAME = "verifySign(InputStream _in, byte[] _signedData)";
        String[] t_certAlias = certAlias; 
        if (CommUtil.isNull(plainData)) {
            throw new CSSException(CSSAPIErrorCode._10703101, new StringBuffer().append(CLASS_NAME)
                    .append(".").append(METHOD_NAME).toString(), "参数不合法，原文输入为空！");
        }
        if (t_certAlias == null || t_certAlias.length <= 0) {
            String cas = this.config.getCertAlias();
            if (CommUtil.isNull(cas)) {
                throw new CSSException(CSSAPIErrorCode._10703102, new StringBuffer().append(CLASS_NAME)
                        .append(".").append(METHOD_NAME).toString(), "参数不合法，证书别名输入为空！");
            }
            t_certAlias = cas.split(",");
        }
        String vplainData = null;
        EnvelopRequestSet vReqset = null;
        String vDsData = null;

        vplainData = new String(Base64.encode(plainData));
        vReqset = new EnvelopRequestSet();
        vReqset.setSid(4);
        vReqset.setPlainData(vplainData);
        vReqset.setCertAlias(t_certAlias);
        vReqset.setEncAlg(encAlg);
        vDsData = requestEnvelop(vReqset);
        vReqset = null;
        return vDsData;
    }
    /**
     * Service-id-5 counterpart of unSignedEnvelop, with the same response mapping and a null
     * result on an empty reply. The envelope bytes become a String with the platform default
     * charset.
     */
    public ResultSet unEnvelop(byte[] envelopData) throws CSSException {
        String METHOD_NAME = "unEnvelop(byte[] envelopData)";
        if (envelopData == null || envelopData.length == 0) {
            throw new CSSException(CSSAPIErrorCode._10704202, new StringBuffer().append(CLASS_NAME)
                    .append(".").append(METHOD_NAME).toString(), "参数不合法，信封结果的Base64编码为空！");
        }
        EnvelopRequestSet envelopRequestSet = null;
        envelopRequestSet = new EnvelopRequestSet();
        envelopRequestSet.setSid(5);
        envelopRequestSet.setEnvelopData(new String(envelopData));
        
        EnvelopResponseSet envelopResponseSet = null;
        ResultSet rs = null;
        ResponseSet responseSet = null;
        String serverResposeXml = null;
        serverResposeXml = requestEnvelop(envelopRequestSet);
        if (serverResposeXml != null && serverResposeXml.length() > 0) {
            
            EnvelopSimpResponseParser esrp = new EnvelopSimpResponseParser();
            envelopResponseSet = esrp.parserXML(serverResposeXml);
            responseSet = new ResponseSet();
            responseSet.setSucceed(envelopResponseSet.isSucceed());
            responseSet.setErrCode(envelopResponseSet.getErrCode());
            responseSet.setDsCertInfo(envelopResponseSet.getCertInfo());
            responseSet.setPlainData(envelopResponseSet.getPlainData());
            responseSet.setFileName(envelopResponseSet.getFileName());
            rs = new ResultSet(responseSet);
        }
        return rs;
    }
    
    /**
     * Server-side digest (service id 3). plainText is converted to bytes with the platform default
     * charset and then Base64-encoded. A null or empty digestALG falls back to
     * Config.getDigestAlg. Returns the raw reply text from requestEnvelop, not digest bytes.
     */
    public String digest(String plainText,String digestALG) throws CSSException {
        String METHOD_NAME = "digest(String plainText, String digestALG)";
        String vResponseData = "";
        // validate returns true for a missing value, so this throws _10706102 when plainText is
        // null or empty.
        if(validate(plainText)){
            throw new CSSException(CSSAPIErrorCode._10706102, new StringBuffer().append(CLASS_NAME)
                    .append(".").append(METHOD_NAME).toString(), "摘要原文为空");
        }
        if(validate(digestALG)){
            digestALG = config.getDigestAlg();
            if(validate(digestALG)){
            }
        }
        plainText = new String(Base64.encode(plainText.getBytes()));
        EnvelopRequestSet vReqset = null;
        vReqset = new EnvelopRequestSet();
        vReqset.setSid(3);
        vReqset.setPlainData(plainText);
        vReqset.setDigestALG(digestALG);
        try{
            vResponseData = requestEnvelop(vReqset);
            vReqset = null;
        }catch(CSSException ce){
            throw ce;
        }
        return vResponseData;
    }
    
    /**
     * Posts an envelope request as XML through RequestClient.sendMessage, whatever
     * Config.getSendMsgFormat says. The reply string is returned without an emptiness check or
     * parsing, and each caller decides how to handle null or empty text.
     */
    private String requestEnvelop(EnvelopRequestSet reqSet) throws CSSException { 
        URL vUrl = null;
        String reqXmlStr = null;
        String vResponseXml = null;
        vUrl = this.config.getServerURL();
        reqXmlStr = reqSet.toXMLString();
        if (this.config.isPrintLog()) {
            System.out.print("请求报文：");
            System.out.println(reqXmlStr);
        }
        try {
            vResponseXml = RequestClient.sendMessage(vUrl, reqXmlStr, "");
            if (this.config.isPrintLog()) {
                System.out.print("返回报文：");
                System.out.println(vResponseXml);
            }

            return vResponseXml;
        } catch (CSSException e1) {
            throw e1;
        }
    }
    
    // true when the value is missing or empty
    private boolean validate(String data){
        if (data == null || data.length() < 1 || data.equals("")){
            return true;
        }
        return false;
    }
    /**
     * Runs only dsignModeTest. inputTest, printlog and testDSignVerify are not called from here.
     */
    public static void main(String[] args)
    {
        dsignModeTest();
    }

    /**
     * Sample run of the stream sign-and-verify pair. It sets the URL and object format 1 on
     * Config, then signs a local file by SHA-1 digest without the certificate. It verifies with
     * the private three-argument verifySign on a fresh stream of the same file. Exceptions from
     * the configuration setters are ignored.
     */
    public static void inputTest()
    {
        OutputStream out = null;
        Config config = Config.getInstance();
        String key = "1e1519cfb41dbddb";
        String filename = "c:\\a.txt";
        try
        {
            config.setServerURL("http://localhost:8000/csshandler");
            config.setSendMsgFormat(1);
        }
        catch (Exception ex)
        {

        }
        DSignClient dsignclient = new DSignClient();
        InputStream in = null;
        byte[] dsdata = null;
        byte[] srcdata = null;
        try
        {
            in = new FileInputStream(filename);
            // Arguments select no certificate and no subsequent verification, so sign mode 0 with
            // a SHA-1 digest as plain data.
            dsdata = dsignclient.doSign(in, false, false, "SHA-1","");
            System.out.println(dsdata.length);
        }
        catch (FileNotFoundException ex1)
        {
            ex1.printStackTrace();
        }
        catch (CSSException ex2)
        {
            ex2.printStackTrace();
        }
        catch (Throwable tr)
        {
            tr.printStackTrace();
        }
        finally
        {
            if (in != null)
                try
                {
                    in.close();
                    in = null;
                }
                catch (IOException ex3)
                {

                }
        }

        // A new stream is opened because the first one was passed to the digest during signing and
        // then closed in the finally block.
        try
        {
            in = new FileInputStream(filename);
            // Passing SHA-1 takes the mode-1 path that sends a local digest, rather than
            // delegating to the server-digest comparison.
            boolean result = dsignclient.verifySign(in, dsdata, "SHA-1");
            System.out.println("result:"+result);
        }
        catch (FileNotFoundException ex1)
        {
        }
        catch (CSSException ex2)
        {
        }
        finally
        {
            if (in != null)
                try
                {
                    in.close();
                    in = null;
                }
                catch (IOException ex3)
                {

                }

        }
    }

    /**
     * Sample run over the XML transport. It reads a text file and signs it with doSign in mode 1,
     * including the certificate but not the source. It prints the Base64 result, then runs full
     * server verification requesting the certificate item subject. The verify result is not
     * inspected; only exceptions are printed.
     */
    public static void dsignModeTest()
    {
        Config config = Config.getInstance();
        String key = "dksfksdfkjkjafkjdsff";
        try
        {
            config.setServerURL("http://192.168.9.222:8000/cssxmlhandler");
            config.setSendMsgFormat(0);
        }
        catch (Exception ex)
        {

        }
        DSignClient dsignclient = new DSignClient();

        InputStream in = null;
        byte[] srcdata = null;

        try
        {
            // The text passed to doSign is the file's lines joined without line breaks, as
            // produced by getTextFileContext, not the file's raw bytes.
            srcdata = getTextFileContext("C:\\test2\\test2\\srctext1k.txt").getBytes();
            byte[] dsdata1 = dsignclient.doSign(srcdata, false,true,false, "SHA-1","");
            System.out.println(dsdata1.length);
            System.out.println("签名结果::"+new String(Base64.encode(dsdata1)));
            dsignclient.verifySign(srcdata, dsdata1, "", "subject", "");
        }
        catch (CSSException ex2)
        {
            ex2.printStackTrace();
        }
    }

    /**
     * Creates or truncates the target file, wraps it in a PrintWriter, flushes and closes both.
     * Nothing is written, so the file ends up empty.
     */
    public static void printlog()
    {
        OutputStream os = null;
        PrintWriter pw = null;
        try
        {
            os = new FileOutputStream("c:\\test.txt");
            pw = new PrintWriter(os);
            pw.flush();
        }
        catch (FileNotFoundException ex)
        {

        }
        finally
        {
            if (pw != null)
            {
                pw.close();
            }
            if (os != null)
            {
                try
                {
                    os.close();
                }
                catch (IOException ex1)
                {

                }
            }
        }
    }

    /**
     * Sample run of the file-wrapping verifySign. It reads a source file and a file of Base64
     * signature text, decodes the latter after UtilTool.convertBase64, and verifies with the file
     * name srcData.txt_50 placed in the XML wrapper.
     */
    public static void testDSignVerify()
    {
        Config config = Config.getInstance();
        try
        {
            config.setServerURL("http://192.168.9.107:8000/csshandler");
        }
        catch (Exception ex)
        {

        }

        byte[] srcbyte = null;
        byte[] signedbyte = null;

        InputStream in = null;
        try
        {
            in = new FileInputStream("c:\\srcdata.txt");
            srcbyte = new byte[in.available()];
            in.read(srcbyte);

        }
        catch (FileNotFoundException ex)
        {

        }
        catch (Exception ioe)
        {

        }
        finally
        {
            try
            {
                if (in != null)
                    in.close();
                in = null;
            }
            catch (IOException ex1)
            {

            }
        }

        byte[] realSignedByte = null;
        try
        {
            in = new FileInputStream("c:\\tstrdata.txt");
            signedbyte = new byte[in.available()];
            in.read(signedbyte);
            // The signature file holds text, so it is normalised by UtilTool.convertBase64 and
            // decoded to raw bytes before being passed as the signature.
            realSignedByte = Base64.decode(UtilTool.convertBase64(signedbyte));
        }
        catch (FileNotFoundException ex)
        {

        }
        catch (Exception ioe)
        {

        }
        finally
        {
            try
            {
                if (in != null)
                    in.close();
                in = null;
            }
            catch (IOException ex1)
            {

            }
        }
        DSignClient dc = new DSignClient();
        try
        {
            // The name given here must equal the one used at signing time, because it is part of
            // the wrapped bytes that are hashed.
            boolean result = dc.verifySign(srcbyte, "srcData.txt_50",
                    realSignedByte);
            System.out.println(result);
        }
        catch (CSSException ex2)
        {
            ex2.printStackTrace();
        }
    }

    /**
     * Returns the file's lines joined with no separators, since readLine strips line terminators.
     * For example, a file containing a, a line break, then b yields "ab". A null or blank name
     * gives an empty string; a missing file or read error prints a message and gives null.
     */
    private static String getTextFileContext(String filename)
    {
        String message = "";
        if (filename == null || filename.trim().length() == 0)
        {
            return "";
        }

        BufferedReader br = null;
        try
        {
            br = new BufferedReader(new FileReader(filename));
        }
        catch (FileNotFoundException ex1)
        {
            System.out.println("未找到文件：" + filename);
            return null;
        }

        StringBuffer sb = new StringBuffer();
        try
        {
            // ready() stops the loop once the reader reports no more input that can be read
            // without blocking.
            while (br.ready())
            {
                sb.append(br.readLine());
            }
        }
        catch (IOException ex)
        {
            System.out.println("读取文件" + filename + "异常");
            return null;
        }
        finally
        {
            try
            {
                if (br != null)
                {
                    br.close();
                }
            }
            catch (IOException ex2)
            {

            }
        }

        // Reached only when every line was read without an IOException.
        message = sb.toString();
        return message;
    }

}
