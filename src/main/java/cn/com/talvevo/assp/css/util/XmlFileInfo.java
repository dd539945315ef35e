/*
 * Holds a file name together with its content bytes. It does no parsing or copying, so
 * getFileContent returns the same array that was passed to setFileContent.
 */
package cn.com.talvevo.assp.css.util;

/**
 * <p>
 * 文件名称: XmlFileInfo.java
 * </p>
 * <p>
 * 文件描述: 从DSign/File报文中解析出的文件名和文件内容
 * </p>
 */
public class XmlFileInfo {

    private String fileName = null;

    private byte[] fileContent = null;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public byte[] getFileContent() {
        return fileContent;
    }

    public void setFileContent(byte[] fileContent) {
        this.fileContent = fileContent;
    }
}
