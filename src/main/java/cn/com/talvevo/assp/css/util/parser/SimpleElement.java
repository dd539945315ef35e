/*
 * Mutable node built by SimpleDOMParser. The package-private setters let only classes in this
 * package fill it, while the public getters expose the result. Attributes are kept in a map, so a
 * repeated attribute name keeps its last value. Text from several text and CDATA pieces is
 * concatenated in document order.
 */
package cn.com.talvevo.assp.css.util.parser;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>
 * 文件名称: SimpleElement.java
 * </p>
 * <p>
 * 文件描述: SimpleDOMParser解析出的XML节点，含标签名、属性、文本和子节点
 * </p>
 */
public class SimpleElement {

    private String tagName = null;

    private HashMap attributes = new HashMap();

    private StringBuffer text = new StringBuffer();

    private ArrayList childElements = new ArrayList();

    public SimpleElement(String tagName) {
        this.tagName = tagName;
    }

    public String getTagName() {
        return tagName;
    }

    /**
     * @param name 属性名
     * @return 属性值，不存在时为null
     */
    public String getAttribute(String name) {
        return (String) attributes.get(name);
    }

    void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    /**
     * @return 节点的文本内容，去掉首尾空白
     */
    public String getText() {
        // Trimming applies only to the ends of the whole concatenation, so whitespace between
        // child elements remains inside.
        return text.toString().trim();
    }

    void appendText(String value) {
        text.append(value);
    }

    /**
     * @return 子节点数组，元素为SimpleElement，没有子节点时为空数组
     */
    public Object[] getChildElements() {
        // Builds a new array on each call, in the order the children were added.
        return childElements.toArray();
    }

    void addChildElement(SimpleElement element) {
        childElements.add(element);
    }
}
