/*
 * Reads the whole stream into a string and parses it by recursive descent, using a single cursor,
 * pos, shared by all the private methods. parse sets up that state and parseElement consumes one
 * element with its subtree. parseName, expect and the skip helpers each advance pos past what they
 * accept, or throw IOException naming the position. unescape restores entities in attribute values
 * and text, while CDATA content is kept as is. Because the state lives in fields, each parse call
 * overwrites the previous call's string and position.
 */
package cn.com.talvevo.assp.css.util.parser;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * <p>
 * 文件名称: SimpleDOMParser.java
 * </p>
 * <p>
 * 文件描述: 简单XML解析器，把应答报文解析成SimpleElement树。跳过XML声明、注释和DOCTYPE，
 * 支持属性、文本、CDATA和预定义实体，报文格式错误时抛出IOException
 * </p>
 */
public class SimpleDOMParser {

    /**
     * 待解析的报文
     */
    private String xml = null;

    /**
     * 当前解析位置
     */
    private int pos = 0;

    /**
     * 解析报文
     * @param reader 报文字符流
     * @return 根节点
     * @throws IOException 读取失败或报文格式错误
     */
    public SimpleElement parse(BufferedReader reader) throws IOException {
        // Reads in 1024-character chunks until end of stream; the reader is not closed here.
        StringBuffer sb = new StringBuffer();
        char[] buffer = new char[1024];
        int len = 0;
        while ((len = reader.read(buffer)) != -1) {
            sb.append(buffer, 0, len);
        }
        xml = sb.toString();
        pos = 0;
        // Declarations, comments and whitespace are allowed before the root and after it. Anything
        // else after the root, such as a second element, throws.
        skipMisc();
        SimpleElement root = parseElement();
        skipMisc();
        if (pos < xml.length()) {
            throw new IOException("根节点之后存在多余内容，位置：" + pos);
        }
        return root;
    }

    /**
     * 释放解析时占用的报文
     */
    public void destroy() {
        xml = null;
        pos = 0;
    }

    /**
     * 跳过空白、XML声明、注释和DOCTYPE
     */
    private void skipMisc() throws IOException {
        while (true) {
            while (pos < xml.length() && Character.isWhitespace(xml.charAt(pos))) {
                pos++;
            }
            // "<?" and "<!--" are checked before the generic "<!". As a result, comments end at
            // "-->", and only other declarations such as DOCTYPE end at the first ">".
            if (xml.startsWith("<?", pos)) {
                pos = indexAfter("?>");
            } else if (xml.startsWith("<!--", pos)) {
                pos = indexAfter("-->");
            } else if (xml.startsWith("<!", pos)) {
                pos = indexAfter(">");
            } else {
                return;
            }
        }
    }

    /**
     * Returns the position just past end; for example, "-->" found at index 10 gives 13.
     */
    private int indexAfter(String end) throws IOException {
        int index = xml.indexOf(end, pos);
        if (index < 0) {
            throw new IOException("报文不完整，缺少" + end);
        }
        return index + end.length();
    }

    /**
     * Expects pos on '<'. The first loop reads attributes until "/>", which returns an empty
     * element at once, or until ">". The second loop reads content up to the matching end tag.
     */
    private SimpleElement parseElement() throws IOException {
        expect('<');
        SimpleElement element = new SimpleElement(parseName());
        while (true) {
            skipWhitespace();
            if (xml.startsWith("/>", pos)) {
                pos += 2;
                return element;
            }
            if (xml.startsWith(">", pos)) {
                pos++;
                break;
            }
            String name = parseName();
            skipWhitespace();
            expect('=');
            skipWhitespace();
            if (pos >= xml.length()) {
                throw new IOException("属性" + name + "没有值");
            }
            // Either quote character is accepted. The value runs to the next matching quote, so
            // "a'b" yields a'b.
            char quote = xml.charAt(pos);
            if (quote != '"' && quote != '\'') {
                throw new IOException("属性" + name + "的值没有引号，位置：" + pos);
            }
            pos++;
            int end = xml.indexOf(quote, pos);
            if (end < 0) {
                throw new IOException("属性" + name + "的值没有结束");
            }
            element.setAttribute(name, unescape(xml.substring(pos, end)));
            pos = end + 1;
        }
        // 节点内容：文本、CDATA、注释和子节点，直到结束标签
        while (true) {
            if (pos >= xml.length()) {
                throw new IOException("节点" + element.getTagName() + "没有结束标签");
            }
            // The closing tag name must match exactly, and whitespace is allowed before '>'.
            if (xml.startsWith("</", pos)) {
                pos += 2;
                String name = parseName();
                if (!name.equals(element.getTagName())) {
                    throw new IOException("结束标签" + name + "与节点" + element.getTagName() + "不匹配");
                }
                skipWhitespace();
                expect('>');
                return element;
            } else if (xml.startsWith("<![CDATA[", pos)) {
                int end = xml.indexOf("]]>", pos);
                if (end < 0) {
                    throw new IOException("CDATA没有结束");
                }
                // 9 is the length of "<![CDATA[" and 3 the length of "]]>". The content is
                // appended without entity decoding.
                element.appendText(xml.substring(pos + 9, end));
                pos = end + 3;
            } else if (xml.startsWith("<!--", pos)) {
                pos = indexAfter("-->");
            } else if (xml.charAt(pos) == '<') {
                element.addChildElement(parseElement());
            } else {
                // Text runs to the next '<' or to the end of input. Reaching the end makes the
                // next pass throw for the missing end tag.
                int end = xml.indexOf('<', pos);
                if (end < 0) {
                    end = xml.length();
                }
                element.appendText(unescape(xml.substring(pos, end)));
                pos = end;
            }
        }
    }

    /**
     * Stops at whitespace, '=', '>', '/' or '<' and requires at least one character; no other
     * naming rules are checked.
     */
    private String parseName() throws IOException {
        int start = pos;
        while (pos < xml.length()) {
            char c = xml.charAt(pos);
            if (Character.isWhitespace(c) || c == '=' || c == '>' || c == '/' || c == '<') {
                break;
            }
            pos++;
        }
        if (start == pos) {
            throw new IOException("缺少名称，位置：" + pos);
        }
        return xml.substring(start, pos);
    }

    private void skipWhitespace() {
        while (pos < xml.length() && Character.isWhitespace(xml.charAt(pos))) {
            pos++;
        }
    }

    private void expect(char c) throws IOException {
        if (pos >= xml.length() || xml.charAt(pos) != c) {
            throw new IOException("应为字符" + c + "，位置：" + pos);
        }
        pos++;
    }

    /**
     * 还原预定义实体和字符引用
     */
    private static String unescape(String value) throws IOException {
        // Fast path: a value without '&' is returned unchanged.
        if (value.indexOf('&') < 0) {
            return value;
        }
        StringBuffer sb = new StringBuffer(value.length());
        int i = 0;
        while (i < value.length()) {
            char c = value.charAt(i);
            if (c != '&') {
                sb.append(c);
                i++;
                continue;
            }
            int end = value.indexOf(';', i);
            if (end < 0) {
                throw new IOException("实体没有结束：" + value.substring(i));
            }
            String entity = value.substring(i + 1, end);
            if (entity.equals("lt")) {
                sb.append('<');
            } else if (entity.equals("gt")) {
                sb.append('>');
            } else if (entity.equals("amp")) {
                sb.append('&');
            } else if (entity.equals("quot")) {
                sb.append('"');
            } else if (entity.equals("apos")) {
                sb.append('\'');
            } else if (entity.startsWith("#x")) {
                sb.appendCodePoint(parseCodePoint(entity.substring(2), 16));
            } else if (entity.startsWith("#")) {
                sb.appendCodePoint(parseCodePoint(entity.substring(1), 10));
            } else {
                throw new IOException("未知实体：&" + entity + ";");
            }
            i = end + 1;
        }
        return sb.toString();
    }

    /**
     * Turns NumberFormatException into IOException, so callers see the same exception type as for
     * other format errors.
     */
    private static int parseCodePoint(String digits, int radix) throws IOException {
        try {
            return Integer.parseInt(digits, radix);
        } catch (NumberFormatException e) {
            throw new IOException("字符引用不合法：" + digits);
        }
    }
}
