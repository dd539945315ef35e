/*
 * STAND-IN, not part of the client library: a stand-in for the remote signing server that the
 * client talks to, for the samples and tests on this machine. It listens on 127.0.0.1 only,
 * answers POSTs on any path in the protocol of the project's RequestSet, EnvelopRequestSet,
 * ResponseParser and EnvelopSimpResponseParser, and does the real work with BouncyCastle
 * (CmsService, TsaService, SymmService) with keys from StandInCA, held in memory.
 *
 *   mvn -B -q test-compile exec:java -Dexec.mainClass=standin.SignServer -Dexec.classpathScope=test
 *
 * System properties: standin.port (8000), standin.httpsPort (8443, 0 for none) and
 * standin.trustStore (target/standin-truststore.jks, the JKS trust store for CommCertPath).
 */
package standin;

import cn.com.talvevo.assp.css.util.RequestSet;
import cn.com.talvevo.assp.css.util.parser.ResponseParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x500.X500Name;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class SignServer implements HttpHandler {

    public static final String VERSION = "Stand-in signing server 2.0";

    /** Answered as errBussiness: a request the server can't read. */
    static final String UNREADABLE = "10706043";

    /** A failed service call, answered as status="false" with a server error code. */
    static class Failure extends Exception {
        final String code;

        Failure(String code) {
            super(code);
            this.code = code;
        }
    }

    private final StandInCA ca;
    private final CmsService cms;
    private final TsaService tsa;
    private final SymmService symm;
    private final List<HttpServer> servers = new ArrayList<HttpServer>();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private SignServer() throws Exception {
        ca = new StandInCA();
        cms = new CmsService(ca);
        tsa = new TsaService(ca, cms);
        symm = new SymmService();
    }

    /**
     * Starts the stand-in on 127.0.0.1. Port 0 takes a free port; an httpsPort below 0 starts no
     * TLS listener. The trust store for the TLS certificate is written to trustStore.
     */
    public static SignServer start(int port, int httpsPort, File trustStore) throws Exception {
        SignServer server = new SignServer();
        server.listen(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50));
        if (httpsPort >= 0) {
            char[] password = "changeit".toCharArray();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(server.ca.tlsKeyStore(password), password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(context));
            server.listen(https);
            server.ca.writeTrustStore(trustStore);
        }
        return server;
    }

    private void listen(HttpServer server) {
        server.createContext("/", this);
        server.setExecutor(executor);
        server.start();
        servers.add(server);
    }

    public int getPort() {
        return servers.get(0).getAddress().getPort();
    }

    public int getHttpsPort() {
        return servers.get(1).getAddress().getPort();
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        executor.shutdown();
    }

    public static void main(String[] args) throws Exception {
        File trustStore = new File(System.getProperty("standin.trustStore", "target/standin-truststore.jks"));
        SignServer server = start(Integer.getInteger("standin.port", 8000).intValue(),
                Integer.getInteger("standin.httpsPort", 8443).intValue(), trustStore);
        System.out.println(VERSION + " on http://127.0.0.1:" + server.getPort() + "/");
        if (server.servers.size() > 1) {
            System.out.println("https://127.0.0.1:" + server.getHttpsPort() + "/, trust store for CommCertPath: "
                    + trustStore.getAbsolutePath());
        }
    }

    public void handle(HttpExchange exchange) {
        try {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0;) {
                body.write(buffer, 0, n);
            }
            byte[] request = body.toByteArray();
            byte[] answer;
            String type;
            if (request.length > 1 && (request[0] & 0xff) == 0xac && (request[1] & 0xff) == 0xed) {
                // SendMsgFormat=1: a serialized RequestSet in, a serialized ResponseSet out
                RequestSet set = (RequestSet) new ObjectInputStream(new java.io.ByteArrayInputStream(request)).readObject();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ObjectOutputStream objects = new ObjectOutputStream(out);
                objects.writeObject(new ResponseParser().parserXML(handle(set.toXMLString())));
                objects.close();
                answer = out.toByteArray();
                type = "application/octet-stream";
            } else {
                answer = handle(new String(request, "UTF-8")).getBytes("UTF-8");
                type = "text/xml;charset=UTF-8";
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.getResponseHeaders().set("SS-Server-Version", VERSION);
            exchange.sendResponseHeaders(200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }

    /** Answers one request document. */
    String handle(String xml) {
        String svcid = null;
        Element request = null;
        try {
            request = new SAXBuilder().build(new StringReader(xml)).getRootElement().getChild("Request");
            svcid = request == null ? null : request.getAttributeValue("svcid");
        } catch (Exception e) {
            // answered below as errBussiness
        }
        if (svcid == null) {
            return document("errBussiness", "<Exception errcode=\"" + UNREADABLE + "\"/>");
        }
        try {
            String body;
            if (svcid.equals("doDSign")) {
                body = cms.sign(request);
            } else if (svcid.equals("verifyDSign")) {
                body = cms.verify(request);
            } else if (svcid.equals("doDigest")) {
                body = cms.digest(request);
            } else if (svcid.equals("doEnvelop")) {
                body = cms.envelop(request);
            } else if (svcid.equals("verifyEnvelop")) {
                body = cms.openEnvelop(request);
            } else if (svcid.equals("doSignEnvelop")) {
                body = cms.signEnvelop(request);
            } else if (svcid.equals("verifyDSignEnvelop")) {
                body = cms.openSignedEnvelop(request);
            } else if (svcid.equals("doTsa")) {
                body = tsa.stamp(request);
            } else if (svcid.equals("verifyTsa")) {
                body = tsa.verify(request);
            } else if (svcid.equals("getTsa")) {
                body = tsa.find(request);
            } else if (svcid.equals("symmEncrypt")) {
                body = symm.encrypt(request);
            } else if (svcid.equals("symmDecrypt")) {
                body = symm.decrypt(request);
            } else {
                return document("errBussiness", "<Exception errcode=\"" + UNREADABLE + "\"/>");
            }
            return document(svcid, "<" + result(svcid) + " status=\"true\" errcode=\"\"/>" + body);
        } catch (Failure f) {
            return document(svcid, "<" + result(svcid) + " status=\"false\" errcode=\"" + f.code + "\"/>");
        } catch (Exception e) {
            e.printStackTrace();
            return document("errBussiness", "<Exception errcode=\"" + UNREADABLE + "\"/>");
        }
    }

    /** The result element of a service: svcid and "Result", doDSignEnvelopResult for doSignEnvelop. */
    private static String result(String svcid) {
        return (svcid.equals("doSignEnvelop") ? "doDSignEnvelop" : svcid) + "Result";
    }

    private static String document(String svcid, String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><DSignContext Version=\"2.0\">"
                + "<Response svcid=\"" + escape(svcid) + "\">" + body + "</Response></DSignContext>";
    }

    // ---- helpers shared by the services ----

    static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String element(String tag, String value) {
        return "<" + tag + ">" + escape(value) + "</" + tag + ">";
    }

    static String text(Element request, String child) {
        String value = request.getChildTextTrim(child);
        return value == null ? "" : value;
    }

    /** The Base64 content of a child element; a missing or unreadable one fails with code. */
    static byte[] base64(Element request, String child, String code) throws Failure {
        String value = request.getChildText(child);
        try {
            return java.util.Base64.getMimeDecoder().decode(value);
        } catch (RuntimeException e) {
            throw new Failure(code);
        }
    }

    static String base64(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    /** The item names of RequestRtnContent/list in lower case, or null when not asked. */
    static List<String> requested(Element request, String list) {
        Element content = request.getChild("RequestRtnContent");
        Element items = content == null ? null : content.getChild(list);
        if (items == null) {
            return null;
        }
        List<String> names = new ArrayList<String>();
        for (Iterator it = items.getChildren("Item").iterator(); it.hasNext();) {
            names.add(((Element) it.next()).getAttributeValue("name").toLowerCase());
        }
        return names;
    }

    /** yyyyMMddHHmmss followed by the zone name, in GMT. */
    static String time(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssz", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }

    /**
     * The certificate items asked for in base (its default set when null) and the extensions
     * whose OIDs are asked for in extensions, each as Base64 of the extension value.
     */
    static Map<String, String> certItems(X509Certificate cert, List<String> base, List<String> extensions) {
        if (base == null) {
            base = java.util.Arrays.asList(new String[] {"version", "subjectdn", "issuerdn", "sn", "notbefore", "notafter"});
        }
        Map<String, String> items = new LinkedHashMap<String, String>();
        for (String name : base) {
            String value = null;
            if (name.equals("version")) {
                value = String.valueOf(cert.getVersion());
            } else if (name.equals("subjectdn")) {
                value = X500Name.getInstance(cert.getSubjectX500Principal().getEncoded()).toString();
            } else if (name.equals("issuerdn")) {
                value = X500Name.getInstance(cert.getIssuerX500Principal().getEncoded()).toString();
            } else if (name.equals("sn")) {
                value = cert.getSerialNumber().toString(16).toUpperCase();
            } else if (name.equals("serialnumber")) {
                value = cert.getSerialNumber().toString();
            } else if (name.equals("notbefore")) {
                value = time(cert.getNotBefore());
            } else if (name.equals("notafter")) {
                value = time(cert.getNotAfter());
            } else if (name.equals("sigalgname")) {
                value = cert.getSigAlgName();
            } else if (name.equals("sigalgoid")) {
                value = cert.getSigAlgOID();
            }
            if (value != null) {
                items.put(name, value);
            }
        }
        for (int i = 0; extensions != null && i < extensions.size(); i++) {
            byte[] value = cert.getExtensionValue(extensions.get(i));
            if (value != null) {
                items.put(extensions.get(i), base64(ASN1OctetString.getInstance(value).getOctets()));
            }
        }
        return items;
    }

    /**
     * ReturnContent with DSInfo and DSCertInfo; the plaindata item carries fileName when it is
     * not null.
     */
    static String returnContent(Map<String, String> dsInfo, String fileName, Map<String, String> certInfo) {
        StringBuffer sb = new StringBuffer("<ReturnContent><DSInfo>");
        for (Map.Entry<String, String> item : dsInfo.entrySet()) {
            sb.append("<Item name=\"").append(escape(item.getKey())).append("\"");
            if (item.getKey().equals("plaindata") && fileName != null) {
                sb.append(" fileName=\"").append(escape(fileName)).append("\"");
            }
            sb.append(">").append(escape(item.getValue())).append("</Item>");
        }
        sb.append("</DSInfo><DSCertInfo>");
        for (Map.Entry<String, String> item : certInfo.entrySet()) {
            sb.append("<Item name=\"").append(escape(item.getKey())).append("\">");
            sb.append(escape(item.getValue())).append("</Item>");
        }
        return sb.append("</DSCertInfo></ReturnContent>").toString();
    }
}
