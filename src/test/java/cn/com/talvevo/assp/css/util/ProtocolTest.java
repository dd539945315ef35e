package cn.com.talvevo.assp.css.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.talvevo.assp.css.client.CSSException;
import cn.com.talvevo.assp.css.util.parser.EnvelopSimpResponseParser;
import cn.com.talvevo.assp.css.util.parser.ResponseParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

/**
 * The request XML of each sid, and both response parsers on success, failure and errBussiness.
 */
public class ProtocolTest {

    /**
     * Parses a request, checks the DSignContext root, version 2.0 and the svcid on Request, and
     * returns Request so each caller checks only the fields of its own sid.
     */
    private static Element request(String xml, String svcid) throws Exception {
        Element root = new SAXBuilder().build(new StringReader(xml)).getRootElement();
        assertEquals("DSignContext", root.getName());
        assertEquals("2.0", root.getAttributeValue("Version"));
        Element request = root.getChild("Request");
        assertEquals(svcid, request.getAttributeValue("svcid"));
        return request;
    }

    /**
     * Wraps a body in the response envelope the parsers expect; svcid picks the result element,
     * and an empty svcid is used to test the missing-svcid error.
     */
    private static String response(String svcid, String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><DSignContext Version=\"2.0\"><Response svcid=\""
                + svcid + "\">" + body + "</Response></DSignContext>";
    }

    @Test
    public void signAndVerifyRequests() throws Exception {
        RequestSet sign = new RequestSet();
        // sid 1 gives doDSign; the & in ApplyID checks that the text is escaped in the XML and
        // reads back unchanged.
        sign.setSid(1);
        sign.setApplyID("CN=a&b");
        sign.setDSignMode(1);
        sign.setPlainData("AAEC");
        sign.setPlainDataType(1);
        sign.setDigestAlg("SHA-1");
        Element req = request(sign.toXMLString(), "doDSign");
        assertEquals("CN=a&b", req.getChildText("ApplyID"));
        assertEquals("1", req.getChildText("DSignMode"));
        assertEquals("1", req.getChild("PlainData").getAttributeValue("type"));
        assertEquals("AAEC", req.getChildText("PlainData"));
        assertEquals("SHA-1", req.getChildText("DSDigestALG"));

        RequestSet verify = new RequestSet();
        verify.setSid(2);
        verify.setSignedData("c2ln");
        verify.setVerifyMode(2);
        // Each list becomes one Item per entry, with the entry as its name attribute and in list
        // order, so index 1 is digestdata.
        verify.setReqDSBaseKeys(new ArrayList(Arrays.asList(new String[] {"digestalg", "digestdata"})));
        verify.setReqCertExtKeys(new ArrayList(Arrays.asList(new String[] {"2.5.29.15"})));
        req = request(verify.toXMLString(), "verifyDSign");
        assertEquals("c2ln", req.getChildText("SignedData"));
        assertNull(req.getChild("PlainData"));
        assertEquals("2", req.getChildText("VerifyMode"));
        Element rtn = req.getChild("RequestRtnContent");
        assertEquals("digestdata", ((Element) rtn.getChild("DSBaseInfo").getChildren("Item").get(1)).getAttributeValue("name"));
        // No cert base keys were set, so DSCertBaseInfo is left out while the other two lists are
        // written.
        assertNull(rtn.getChild("DSCertBaseInfo"));
        assertEquals("2.5.29.15", rtn.getChild("DSCertExtInfo").getChild("Item").getAttributeValue("name"));

        // no verify mode and no item lists: neither is written
        verify = new RequestSet();
        verify.setSid(2);
        verify.setSignedData("c2ln");
        verify.setPlainData("cGxhaW4=");
        req = request(verify.toXMLString(), "verifyDSign");
        assertNull(req.getChild("VerifyMode"));
        assertNull(req.getChild("RequestRtnContent"));
        // Without setPlainDataType, PlainData carries no type attribute.
        assertNull(req.getChild("PlainData").getAttribute("type"));
    }

    @Test
    public void envelopRequests() throws Exception {
        // One set is reused for several sids; the sid alone picks the svcid and which fields are
        // written, as the asserts for each sid show.
        EnvelopRequestSet set = new EnvelopRequestSet();
        set.setPlainData("cGxhaW4=");
        set.setCertAlias(new String[] {"a", "b"});
        set.setEncAlg("");
        set.setApplyID("signer");
        set.setSid(1);
        Element req = request(set.toXMLString(), "doSignEnvelop");
        assertEquals("signer", req.getChildText("ApplyID"));
        assertEquals("cGxhaW4=", req.getChildText("PlainData"));
        assertEquals(2, req.getChild("CertAliasList").getChildren("CertAlias").size());
        // sid 4 gives doEnvelop and keeps the alias list in order.
        set.setSid(4);
        req = request(set.toXMLString(), "doEnvelop");
        assertEquals("b", ((Element) req.getChild("CertAliasList").getChildren("CertAlias").get(1)).getText());

        set.setSid(2);
        set.setSignedEnvelopData("c2Vudg==");
        assertEquals("c2Vudg==", request(set.toXMLString(), "verifyDSignEnvelop").getChildText("SignedEnvelopData"));
        set.setSid(5);
        set.setEnvelopData("ZW52");
        assertEquals("ZW52", request(set.toXMLString(), "verifyEnvelop").getChildText("EnvelopData"));
        // sid 3 puts the plain text, as PlainText, and the digest algorithm inside ParaInfo.
        set.setSid(3);
        set.setDigestALG("MD5");
        Element para = request(set.toXMLString(), "doDigest").getChild("ParaInfo");
        assertEquals("cGxhaW4=", para.getChildText("PlainText"));
        assertEquals("MD5", para.getChildText("DigestALG"));
    }

    @Test
    public void responseParserReadsResultsItemsAndErrors() throws Exception {
        ResponseParser parser = new ResponseParser();
        // The plaindata item both gives getPlainData and, through its fileName attribute,
        // getFileName; the &amp; entity in the subject comes back as a plain &.
        ResponseSet set = parser.parserXML(response("verifyDSign",
                "<verifyDSignResult status=\"true\" errcode=\"\"/><ReturnContent><DSInfo>"
                + "<Item name=\"DigestAlg\">SHA-1</Item><Item name=\"plaindata\" fileName=\"a.txt\">cA==</Item>"
                + "</DSInfo><DSCertInfo><Item name=\"subjectdn\">CN=x &amp; y</Item></DSCertInfo></ReturnContent>"));
        assertTrue(set.isSucceed());
        assertEquals("SHA-1", set.getDigestAlg());
        assertEquals("cA==", set.getPlainData());
        assertEquals("a.txt", set.getFileName());
        assertEquals("CN=x & y", set.getDsCertInfo().get("subjectdn"));

        // The CR LF around the signed data is stripped, and with no plaindata item the file name
        // is empty rather than null.
        set = parser.parserXML(response("doTsa",
                "<doTsaResult status=\"true\"/><SignedData>\r\nAAEC\r\n</SignedData><Sid>7</Sid>"));
        assertEquals("AAEC", set.getSignedData());
        assertEquals("7", set.getTsaSid());
        assertEquals("", set.getFileName());

        // A false status keeps the errcode, and the parser supplies the fixed message for that
        // code.
        set = parser.parserXML(response("doDSign", "<doDSignResult status=\"false\" errcode=\"10701002\"/>"));
        assertFalse(set.isSucceed());
        assertEquals("10701002", set.getErrCode());
        assertEquals("\u7b7e\u540d\u5931\u8d25\uff01", set.getErrDisc());

        // errBussiness carries only an Exception element; its errcode is read and the set counts
        // as failed.
        set = parser.parserXML(response("errBussiness", "<Exception errcode=\"10706043\"/>"));
        assertFalse(set.isSucceed());
        assertEquals("10706043", set.getErrCode());

        // what a ResponseSet writes, the parser reads back
        set = parser.parserXML(parser.parserXML(response("verifyDSign",
                "<verifyDSignResult status=\"true\"/><ReturnContent><DSInfo><Item name=\"plaindata\" fileName=\"b\">cQ==</Item>"
                + "</DSInfo></ReturnContent>")).toXMLString());
        assertTrue(set.isSucceed());
        assertEquals("b", set.getFileName());
        assertEquals("cQ==", set.getPlainData());
    }

    @Test
    public void responseParserRejectsMissingSvcidAndBadXml() {
        // An empty svcid, an unclosed document and an empty string each raise their own code.
        assertCode("-10706009", response("", "<doDSignResult status=\"true\"/>"));
        assertCode("-10700003", "<DSignContext><Response svcid=\"doDSign\">");
        assertCode("-10701006", "");
    }

    /**
     * Passes only when parserXML throws CSSException with exactly this code; a normal return fails
     * through the AssertionError, which the catch does not catch.
     */
    private static void assertCode(String code, String xml) {
        try {
            new ResponseParser().parserXML(xml);
            throw new AssertionError("no exception for " + xml);
        } catch (CSSException e) {
            assertEquals(code, e.getCode());
        }
    }

    @Test
    public void envelopParserReadsResultsItemsAndErrors() throws Exception {
        EnvelopSimpResponseParser parser = new EnvelopSimpResponseParser();
        // This parser lower-cases certificate item names, so SN is read as sn, and it keeps the
        // fileName attribute as it arrived, without decoding it; getSid is 5, the same number the
        // request side uses for verifyEnvelop.
        EnvelopResponseSet set = parser.parserXML(response("verifyEnvelop",
                "<verifyEnvelopResult status=\"true\" errcode=\"\"/><ReturnContent><DSInfo>"
                + "<Item name=\"plaindata\" fileName=\"YS50eHQ=\">cA==</Item></DSInfo>"
                + "<DSCertInfo><Item name=\"SN\">0A</Item></DSCertInfo></ReturnContent>"));
        assertTrue(set.isSucceed());
        assertEquals(5, set.getSid());
        assertEquals("cA==", set.getPlainData());
        assertEquals("YS50eHQ=", set.getFileName());
        assertEquals("0A", set.getCertInfo().get("sn"));

        // For doDigest, the DigestData text is returned through getPlainData.
        set = parser.parserXML(response("doDigest", "<doDigestResult status=\"true\"/><DigestData>ZGln</DigestData>"));
        assertEquals("ZGln", set.getPlainData());
        assertEquals("", set.getFileName());

        // As with ResponseParser, a false status keeps the errcode and gets the fixed message for
        // it.
        set = parser.parserXML(response("doEnvelop", "<doEnvelopResult status=\"false\" errcode=\"10703007\"/>"));
        assertFalse(set.isSucceed());
        assertEquals("10703007", set.getErrCode());
        assertEquals("\u6253\u6570\u5b57\u4fe1\u5c01\u5931\u8d25\uff01", set.getErrDisc());

        set = parser.parserXML(response("errBussiness", "<Exception errcode=\"10706043\"/>"));
        assertFalse(set.isSucceed());
        assertEquals("10706043", set.getErrCode());
    }
}
