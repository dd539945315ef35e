/*
 * Turns an XML response for envelope, signed-envelope and digest services into an
 * EnvelopResponseSet. The public parserXML entry points decode the text, read the first child of
 * the root, which must be a Response element, and pick a handler from its svcid attribute. Each
 * handler walks that element's children and writes the status, error code and payload into the
 * shared result object. The getItemMap helper flattens Item children into a map for the
 * return-information handlers.
 */
package cn.com.talvevo.assp.css.util.parser;

import cn.com.talvevo.assp.css.client.CSSAPIErrorCode;
import cn.com.talvevo.assp.css.client.CSSException;
import cn.com.talvevo.assp.css.util.EnvelopResponseSet;
import cn.com.talvevo.assp.css.util.ResponseSet;
import cn.com.talvevo.assp.dsign.DSignTools;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;

public class EnvelopSimpResponseParser {

    /**
     * DSignTools 类的名称.
     */
    public static final String CLASS_NAME = DSignTools.class.getName();

    /**
     * 解析XML报文
     * 
     * @param _xmlStr
     *            待解析的XML报文
     * @return XML报文解析的结果
     * @exception CSSException
     */
    public EnvelopResponseSet parserXML(String _xmlStr) throws CSSException {
        // Null or whitespace-only input returns null, not an empty result set, so callers of this
        // overload must check for null; the stream overload never returns null.
        if ((_xmlStr == null) || (_xmlStr.trim().length() == 0)) {
            return null;
        }

        ByteArrayInputStream vByteArrayInputStream = null;
        // getBytes uses the platform default charset, and the InputStreamReader in the stream
        // overload decodes with that same default, so the text round-trips. The parser receives an
        // already decoded Reader, so an encoding named in the XML declaration does not change how
        // the bytes are read.
        vByteArrayInputStream = new ByteArrayInputStream(_xmlStr.getBytes());
        return this.parserXML(vByteArrayInputStream);
    }

    /**
     * 解析XML报文
     * 
     * @param _in
     *            XML字符输入流
     * @return XML报文解析的结果
     * @exception CSSException
     */
    public EnvelopResponseSet parserXML(InputStream _in) throws CSSException {
        String METHOD_NAME = "parserXML(InputStream _in)";

        BufferedReader vBufferedReader = null;
        InputStreamReader vInStreamReader = null;
        // The result is created before parsing, so an unrecognised svcid or an empty root still
        // returns this object with its fields left at their initial values.
        EnvelopResponseSet vRespSet = new EnvelopResponseSet();
        SimpleDOMParser vDOMParser = null;
        try {
            vInStreamReader = new InputStreamReader(_in);
            vBufferedReader = new BufferedReader(vInStreamReader);

            vDOMParser = new SimpleDOMParser();
            SimpleElement tRootse = vDOMParser.parse(vBufferedReader);

            SimpleElement tSe = null;
            String tStr = null;
            // When the root has no child elements, the block below is skipped and the empty result
            // set is returned without error.
            Object tObjse[] = tRootse.getChildElements();
            int index = 0;
            // 只处理根节点下的第一个子节点
            if (index < tObjse.length) {
                tSe = (SimpleElement) tObjse[index];
                // The tag match is case-sensitive, so a first child named "response" is rejected
                // here with error -107005110.
                if (tSe == null || !tSe.getTagName().equals("Response")) {
                    throw new CSSException("-107005110",
                            "." + METHOD_NAME, "应答报文中不存在Response节点！");
                }
                tStr = tSe.getAttribute("svcid");
                // An absent or empty svcid is reported as error -10706009 with a licence-expiry
                // message, before any handler runs.
                if (tStr == null || tStr.length() == 0) {
                    throw new CSSException(
                            "-10706009",
                            "." + METHOD_NAME,
                            "您的服务器软件已过期，无法执行相关业务，请更换license文件！");
                }
                // Sets the service id and picks a handler: doSignEnvelop gives 1 and
                // verifyDSignEnvelop gives 2, both matched case-sensitively. doDigest gives 3,
                // doEnvelop gives 4 and verifyEnvelop gives 5, matched ignoring case, so
                // "DODIGEST" still selects 3. errBussiness sets no id and only records the error
                // code. Any other value is ignored.
                if (tStr.equals("doSignEnvelop")) {
                    vRespSet.setSid(1);
                    parserDSignRespMsg(tSe, vRespSet);
                } else if (tStr.equals("verifyDSignEnvelop")) {
                    vRespSet.setSid(2);
                    parserVerifySignRespMsg(tSe, vRespSet);
                } else if (tStr.equalsIgnoreCase("doDigest")) {
                    vRespSet.setSid(3);
                    parserDigestMsg(tSe, vRespSet);
                } else if (tStr.equalsIgnoreCase("doEnvelop")) {
                    vRespSet.setSid(4);
                    parserDoEnvelopRespMsg(tSe, vRespSet);
                } else if (tStr.equalsIgnoreCase("verifyEnvelop")) {
                    vRespSet.setSid(5);
                    parserUnEnvelopRespMsg(tSe, vRespSet);
                } else if (tStr.equalsIgnoreCase("errBussiness"))
                    parserErrorRespMsg(tSe, vRespSet);
            }
            tSe = null;
            tObjse = null;
            tRootse = null;
            // The parser is released only on the normal path; an exception thrown above skips this
            // call.
            vDOMParser.destroy();
            vDOMParser = null;
        } catch (IOException ex1) {
            // Read failures become a CSSException built from an empty string, so the original
            // exception's details are not carried to the caller.
            throw new CSSException("");
        } finally {
            if (vBufferedReader != null) {
                try {
                    vBufferedReader.close();
                    vBufferedReader = null;
                } catch (IOException ex) {
                }
            }
            if (vInStreamReader != null) {
                try {
                    vInStreamReader.close();
                    vInStreamReader = null;
                } catch (IOException ex) {
                }
            }
            // The caller's stream is closed here as well, so it cannot be reused after this method
            // returns, even when parsing fails.
            if (_in != null) {
                try {
                    _in.close();
                    _in = null;
                } catch (IOException ex) {

                }
            }
        }
        return vRespSet;
    }

    /**
     * 解析信封返回信息
     * 
     * @param _selement
     *            应答报文中的客户信息节点
     * @param _response
     *            解析的报文信息
     */
    public void parserRtnInfo(SimpleElement _selement,
            EnvelopResponseSet _response) {
        // Reads the return-content children and stores DSInfo as the base info and DSCertInfo as
        // the certificate info, each flattened by getItemMap. Other tags are skipped, and if a tag
        // repeats, the later element replaces the earlier map. A group with no children stores
        // null, because getItemMap returns null in that case.
        _selement.getTagName();
        Object tobjse[] = _selement.getChildElements();
        SimpleElement ttse = null;
        for (int j = 0; j < tobjse.length; j++) {
            ttse = (SimpleElement) tobjse[j];
            if (ttse == null) {
                continue;
            }

            if (ttse.getTagName().equals("DSInfo")) {
                _response.setBaseInfo(getItemMap(ttse));
            } else if (ttse.getTagName().equals("DSCertInfo")) {
                _response.setCertInfo(getItemMap(ttse));
            }
        }
        ttse = null;
        tobjse = null;
    }

    /**
     * 解析信封返回信息
     * 
     * @param _selement
     *            应答报文中的客户信息节点
     * @param _response
     *            解析的报文信息
     */
    public void parserRtnCertInfo(SimpleElement _selement,
            ResponseSet _response) {
        // Keeps only DSCertInfo children and stores each flattened map on the ResponseSet. When
        // several are present, the last one wins. Every other tag is skipped silently.
        Object tobjse[] = _selement.getChildElements();
        SimpleElement ttse = null;
        for (int j = 0; j < tobjse.length; j++) {
            ttse = (SimpleElement) tobjse[j];
            if (ttse == null || !ttse.getTagName().equals("DSCertInfo")) {
                continue;
            } else {
                _response.setDsCertInfo(getItemMap(ttse));
            }

        }
        ttse = null;
        tobjse = null;
    }

    /**
     * 获取节点下各 Item 子节点的名称与值
     * 
     * @param _selement
     *            含 Item 子节点的节点
     * @return 名称（小写）到值的映射，没有子节点时为 null
     */
    HashMap getItemMap(SimpleElement _selement) {
        // Stays null when there are no children, so callers get null rather than an empty map.
        HashMap tmap = null;
        Object tobjse[] = _selement.getChildElements();
        SimpleElement ttse = null;
        String tname = null;
        String tvalue = null;
        if (tobjse == null || tobjse.length <= 0) {
            return tmap;
        }
        // The initial capacity equals the number of child elements, counting those that are not
        // Item.
        tmap = new HashMap(tobjse.length);

        for (int j = 0; j < tobjse.length; j++) {
            ttse = (SimpleElement) tobjse[j];
            if (ttse == null) {
                continue;
            }
            if (ttse.getTagName().equals("Item")) {
                tname = ttse.getAttribute("name");
                if (tname != null && tname.length() > 0) {
                    tvalue = ttse.getText();
                    // Keys are lower-cased, so <Item name="CertSN">01</Item> is stored as "certsn"
                    // -> "01". Two Items whose names differ only in case share one key, and the
                    // later value wins.
                    tmap.put(tname.toLowerCase(), tvalue);
                }

                // Checked on every Item, even one without a name. It is stored under the fixed key
                // "fileName", which keeps its capital N unlike the lower-cased keys, and a later
                // fileName overwrites an earlier one.
                tname = ttse.getAttribute("fileName");
                if (tname != null && tname.length() > 0) {
                    tmap.put("fileName", tname);
                }
            }
        }
        return tmap;
    }

    /**
     * 解析打信封应答报文具体内容
     * 
     * @param _selement
     *            打信封应答报文
     * @param _response
     *            打信内容解析结果
     * @exception CSSException
     */
    public void parserDSignRespMsg(SimpleElement _selement,
            EnvelopResponseSet _response) throws CSSException {
        String METHOD_NAME = "parserDSignRespMsg(SimpleElement _selement,EnvelopResponseSet _response)";

        Object vObjse[] = _selement.getChildElements();
        SimpleElement vSimElement = null;
        for (int j = 0; j < vObjse.length; j++) {
            String tStr = null;
            vSimElement = (SimpleElement) vObjse[j];
            if (vSimElement == null) {
                continue;
            }
            // Children are handled in document order. A data element that appears before a failing
            // result element is already stored when the failure is recorded.
            if (vSimElement.getTagName().equals("doDSignEnvelopResult")) {
                tStr = vSimElement.getAttribute("status");

                // Boolean(String) yields true only for "true" in any letter case, so a missing or
                // malformed status counts as a failure.
                boolean tBoolResult = (new Boolean(tStr)).booleanValue();
                _response.setSucceed(tBoolResult);

                if (!tBoolResult) {
                    tStr = vSimElement.getAttribute("errcode");
                    _response.setErrCode(tStr);
                    // Stops at the first failure, so siblings after it are never examined,
                    // including tags that would otherwise raise the error below.
                    break;
                }

            } else if (vSimElement.getTagName().equals("DSignData")) {
                _response.setSignedEnvelopData(vSimElement.getText());
            } else {
                // Any tag other than the result or DSignData raises error _10703104, unless the
                // loop already stopped on a failed status.
                throw new CSSException(CSSAPIErrorCode._10703104,
                        "." + METHOD_NAME,
                        "解析打信封应答报文具体内容时出错");
            }
        }
        vSimElement = null;
        vObjse = null;
    }

    /**
     * 解析验证带签名信封应答报文具体内容
     * 
     * @param _selement
     *            验证带签名信封应答报文
     * @param _response
     *            验证带签名信封应答结果
     * @exception CSSException
     */
    public void parserVerifySignRespMsg(SimpleElement _selement,
            EnvelopResponseSet _response) throws CSSException {
        String METHOD_NAME = "parserVerifySignRespMsg(SimpleElement _selement,EnvelopResponseSet _response)";

        Object vObjse[] = _selement.getChildElements();
        SimpleElement vSimElement = null;
        for (int j = 0; j < vObjse.length; j++) {
            vSimElement = (SimpleElement) vObjse[j];
            String tStr = null;

            if (vSimElement == null) {
                continue;
            }
            // Same status and errcode handling as the sign handler. ReturnContent children are
            // passed to parserRtnInfo, which fills the base and certificate info maps.
            if (vSimElement.getTagName().equals("verifyDSignEnvelopResult")) {
                tStr = vSimElement.getAttribute("status");

                boolean tBoolResult = (new Boolean(tStr)).booleanValue();
                _response.setSucceed(tBoolResult);

                if (!tBoolResult) {
                    tStr = vSimElement.getAttribute("errcode");
                    _response.setErrCode(tStr);
                    break;
                }

            } else if (vSimElement.getTagName().equals("ReturnContent")) {
                parserRtnInfo(vSimElement, _response);
            } else {
                // An unexpected tag raises _10704203, but only if it comes before a failed status,
                // because the loop stops at the failure.
                throw new CSSException(CSSAPIErrorCode._10704203,
                        "." + METHOD_NAME,
                        "解析打信封应答报文具体内容时出错");
            }
        }
        vSimElement = null;
        vObjse = null;
    }

    /**
     * 解析验证摘要应答报文具体内容
     * 
     * @param _selement
     *            验证摘要应答报文
     * @param _response
     *            验证摘要应答报文具体内容解析结果
     * @exception CSSException
     */
    public void parserDigestMsg(SimpleElement _selement,
            EnvelopResponseSet _response) throws CSSException {
        String METHOD_NAME = "parserDigestMsg(SimpleElement _selement,EnvelopResponseSet _response)";

        Object vObjse[] = _selement.getChildElements();
        SimpleElement vSimElement = null;
        for (int j = 0; j < vObjse.length; j++) {
            vSimElement = (SimpleElement) vObjse[j];
            String tStr = null;

            if (vSimElement == null) {
                continue;
            }
            if (vSimElement.getTagName().equals("doDigestResult")) {
                tStr = vSimElement.getAttribute("status");
                // Only the exact text "true" in any case succeeds. On failure, errcode is recorded
                // and later siblings are skipped.
                boolean tBoolResult = (new Boolean(tStr)).booleanValue();
                _response.setSucceed(tBoolResult);
                if (!tBoolResult) {
                    tStr = vSimElement.getAttribute("errcode");
                    _response.setErrCode(tStr);
                    break;
                }
            } else if (vSimElement.getTagName().equals("DigestData")) {
                // The DigestData text is stored through setPlainData as given; nothing here
                // transforms or checks it.
                String plaintext = vSimElement.getText();
                _response.setPlainData(plaintext);
            } else {
                // A tag other than doDigestResult or DigestData, met before any failure, raises
                // _10706101.
                throw new CSSException(CSSAPIErrorCode._10706101,
                        "." + METHOD_NAME,
                        "解析摘要应答报文具体内容时出错");
            }
        }
        vSimElement = null;
        vObjse = null;
    }

    /**
     * 解析打信封应答报文具体内容
     * 
     * @param _selement
     *            打信封应答报文
     * @param _response
     *            打信内容解析结果
     * @exception CSSException
     */
    public void parserDoEnvelopRespMsg(SimpleElement _selement,
            EnvelopResponseSet _response) throws CSSException {
        String METHOD_NAME = "parserDoEnvelopRespMsg(SimpleElement _selement,EnvelopResponseSet _response)";

        Object vObjse[] = _selement.getChildElements();
        SimpleElement vSimElement = null;
        for (int j = 0; j < vObjse.length; j++) {
            String tStr = null;
            vSimElement = (SimpleElement) vObjse[j];
            if (vSimElement == null) {
                continue;
            }
            if (vSimElement.getTagName().equals("doEnvelopResult")) {
                tStr = vSimElement.getAttribute("status");

                // A missing status attribute becomes false here, so the errcode attribute is read
                // and stored even when it is absent too.
                boolean tBoolResult = (new Boolean(tStr)).booleanValue();
                _response.setSucceed(tBoolResult);

                if (!tBoolResult) {
                    tStr = vSimElement.getAttribute("errcode");
                    _response.setErrCode(tStr);
                    break;
                }

            } else if (vSimElement.getTagName().equals("EnvelopData")) {
                // The EnvelopData element text is stored unchanged as the envelope data.
                _response.setEnvelopData(vSimElement.getText());
            } else {
                // A tag other than doEnvelopResult or EnvelopData raises _10701105.
                throw new CSSException(CSSAPIErrorCode._10701105,
                        "." + METHOD_NAME,
                        "解析打不带签名信封应答报文具体内容时出错");
            }
        }
        vSimElement = null;
        vObjse = null;
    }

    /**
     * 解析验信封应答报文具体内容
     * 
     * @param _selement
     *            验信封应答报文
     * @param _response
     *            验信内容解析结果
     * @exception CSSException
     */
    public void parserUnEnvelopRespMsg(SimpleElement _selement,
            EnvelopResponseSet _response) throws CSSException {
        String METHOD_NAME = "parserUnEnvelopRespMsg(SimpleElement _selement,EnvelopResponseSet _response)";

        Object vObjse[] = _selement.getChildElements();
        SimpleElement vSimElement = null;
        for (int j = 0; j < vObjse.length; j++) {
            vSimElement = (SimpleElement) vObjse[j];
            String tStr = null;
            if (vSimElement == null) {
                continue;
            }
            // The verifyEnvelopResult status is handled as in the other handlers. ReturnContent is
            // delegated to parserRtnInfo.
            if (vSimElement.getTagName().equals("verifyEnvelopResult")) {
                tStr = vSimElement.getAttribute("status");

                boolean tBoolResult = (new Boolean(tStr)).booleanValue();
                _response.setSucceed(tBoolResult);

                if (!tBoolResult) {
                    tStr = vSimElement.getAttribute("errcode");
                    _response.setErrCode(tStr);
                    break;
                }

            } else if (vSimElement.getTagName().equals("ReturnContent")) {
                parserRtnInfo(vSimElement, _response);
            } else {
                // A tag other than verifyEnvelopResult or ReturnContent, met before a failed
                // status, raises _10704204.
                throw new CSSException(
                        CSSAPIErrorCode._10704204,
                        "." + METHOD_NAME,
                        "验不带签名的信封时，解析应答报文具体内容时出错");
            }
        }
        vSimElement = null;
        vObjse = null;
    }

    /**
     * Handles errBussiness responses by collecting the errcode of Exception children; other tags
     * are ignored. The succeed flag is never set here, so it keeps whatever initial value
     * EnvelopResponseSet gives it. With several Exception elements, the last errcode wins.
     */
    public void parserErrorRespMsg(SimpleElement _selement,
            EnvelopResponseSet _response) {
        Object vObjse[] = _selement.getChildElements();
        SimpleElement vSimElement = null;
        for (int j = 0; j < vObjse.length; j++) {
            vSimElement = (SimpleElement) vObjse[j];
            String tStr = null;
            if (vSimElement == null) {
                continue;
            }

            if (vSimElement.getTagName().equals("Exception")) {
                tStr = vSimElement.getAttribute("errcode");
                _response.setErrCode(tStr);
            }
        }
        vSimElement = null;
        vObjse = null;
    }

    public static void main(String[] _args) throws Exception {
        ResponseParser parser = new ResponseParser();
        // A sample doDSign response whose result has status "true", parsed by a ResponseParser
        // instance, with its success flag printed.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><DSignContext Version=\"2.0\"><Response svcid=\"doDSign\"><doDSignResult status=\"true\" errcode=\"10701002\"/></Response></DSignContext>";
        System.out.println("---" + parser.parserXML(xml).isSucceed());

        // Compares two byte arrays with equal contents element by element through Arrays.equals,
        // which prints true.
        byte array1[] = { 1, 2, 4, 5 };
        byte array2[] = { 1, 2, 4, 5 };
        System.out.print(Arrays.equals(array1, array2));

    }
}
