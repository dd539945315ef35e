/*
 * Turns a response string into a ResponseSet. parserXML checks the input, builds a tree with
 * SimpleDOMParser and validates the first child of the root, then parserRespMsg fills the set from
 * that Response node's children. Item lists under ReturnContent are handed to
 * EnvelopSimpResponseParser. Parse failures surface as CSSException rather than IOException.
 */
package cn.com.talvevo.assp.css.util.parser;

import cn.com.talvevo.assp.css.client.CSSAPIErrorCode;
import cn.com.talvevo.assp.css.client.CSSException;
import cn.com.talvevo.assp.css.util.ResponseSet;
import cn.com.talvevo.assp.encrypt.SymmDecryptResponseSet;
import cn.com.talvevo.assp.encrypt.SymmEncryptResponseSet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

/**
 * 解析签名端的应答报文：doDSign、verifyDSign、doTsa、verifyTsa、getTsa、errBussiness，以及对称
 * 加密(symmEncrypt)和对称解密(symmDecrypt)。与EnvelopSimpResponseParser一样只处理根节点下的第一个
 * 子节点，由其svcid决定应答集合的类型。
 */
public class ResponseParser {

    /**
     * 解析XML报文
     * 
     * @param _xmlStr
     *            待解析的XML报文
     * @return XML报文解析的结果，对称加密和解密时为SymmEncryptResponseSet和SymmDecryptResponseSet
     * @exception CSSException
     */
    public ResponseSet parserXML(String _xmlStr) throws CSSException {
        // Null, empty or whitespace-only input fails before any parsing starts.
        if ((_xmlStr == null) || (_xmlStr.trim().length() == 0)) {
            throw new CSSException(CSSAPIErrorCode._10701006, ".parserXML(String _xmlStr)", "返回报文为空");
        }

        // A plain ResponseSet is the default and is replaced only for the two symmetric services.
        // If the root has no children, this set is returned with no service name.
        ResponseSet vRespSet = new ResponseSet();
        SimpleDOMParser vDOMParser = new SimpleDOMParser();
        try {
            SimpleElement tRootse = vDOMParser.parse(new BufferedReader(new StringReader(_xmlStr)));
            Object tObjse[] = tRootse.getChildElements();
            // 只处理根节点下的第一个子节点
            if (tObjse.length > 0) {
                SimpleElement tSe = (SimpleElement) tObjse[0];
                if (!tSe.getTagName().equals("Response")) {
                    throw new CSSException("-107005110",
                            ".parserXML(String _xmlStr)", "应答报文中不存在Response节点！");
                }
                String tStr = tSe.getAttribute("svcid");
                // A missing or empty svcid is reported with a license error code and message, not
                // as a format error.
                if (tStr == null || tStr.length() == 0) {
                    throw new CSSException(
                            "-10706009",
                            ".parserXML(String _xmlStr)",
                            "您的服务器软件已过期，无法执行相关业务，请更换license文件！");
                }
                if (tStr.equals("symmEncrypt")) {
                    vRespSet = new SymmEncryptResponseSet();
                } else if (tStr.equals("symmDecrypt")) {
                    vRespSet = new SymmDecryptResponseSet();
                }
                // The service name must be set before parserRespMsg runs, because parserRespMsg
                // builds the expected result tag from it.
                vRespSet.setSvcName(tStr);
                parserRespMsg(tSe, vRespSet);
            }
            // destroy is reached only when parsing succeeds; on an exception the parser is simply
            // dropped.
            vDOMParser.destroy();
        } catch (IOException ex1) {
            throw new CSSException(CSSAPIErrorCode._10700003, ".parserXML(String _xmlStr)",
                    "解析应答报文失败", ex1.getMessage());
        }
        return vRespSet;
    }

    /**
     * 解析Response节点的内容：结果节点(svcid加Result)、errBussiness的Exception节点、SignedData、
     * Sid、PlainData、EncryptData和ReturnContent，其他节点忽略
     * 
     * @param _selement
     *            Response节点
     * @param _response
     *            解析的报文信息
     */
    private void parserRespMsg(SimpleElement _selement, ResponseSet _response) {
        EnvelopSimpResponseParser itemParser = new EnvelopSimpResponseParser();
        Object vObjse[] = _selement.getChildElements();
        for (int j = 0; j < vObjse.length; j++) {
            SimpleElement vSimElement = (SimpleElement) vObjse[j];
            String tag = vSimElement.getTagName();
            // For example, svcid doDSign matches a doDSignResult child. Boolean parsing treats any
            // status other than "true" (case-insensitive) as failure. On failure the error code is
            // kept and the loop stops, so later children are ignored.
            if (tag.equals(_response.getSvcName() + "Result")) {
                boolean tBoolResult = (new Boolean(vSimElement.getAttribute("status"))).booleanValue();
                _response.setSucceed(tBoolResult);
                if (!tBoolResult) {
                    _response.setErrCode(vSimElement.getAttribute("errcode"));
                    break;
                }
            } else if (tag.equals("Exception")) {
                // An Exception node sets only the error code. succeed keeps its current value,
                // which is false unless a result node came first.
                _response.setErrCode(vSimElement.getAttribute("errcode"));
            } else if (tag.equals("SignedData")) {
                _response.setSignedData(vSimElement.getText());
            } else if (tag.equals("Sid")) {
                _response.setTsaSid(vSimElement.getText());
            } else if (tag.equals("PlainData")) {
                _response.setPlainData(vSimElement.getText());
            } else if (tag.equals("EncryptData") && _response instanceof SymmEncryptResponseSet) {
                ((SymmEncryptResponseSet) _response).setEncryptData(vSimElement.getText());
            } else if (tag.equals("ReturnContent")) {
                // The helper parses the certificate info first. Then each DSInfo child replaces
                // dsBaseInfoMap, so with several DSInfo nodes the last one wins.
                itemParser.parserRtnCertInfo(vSimElement, _response);
                Object tobjse[] = vSimElement.getChildElements();
                for (int k = 0; k < tobjse.length; k++) {
                    SimpleElement ttse = (SimpleElement) tobjse[k];
                    if (ttse.getTagName().equals("DSInfo")) {
                        _response.setDsBaseInfoMap(itemParser.getItemMap(ttse));
                    }
                }
            }
        }
    }
}
