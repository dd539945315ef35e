/*
 * Builds and parses a small XML envelope rooted at DSign that carries whole files or raw byte
 * blocks as Base64 text, and also reads and writes files as raw bytes. constructXmlPlainFileInfo
 * and the file branch of generateSignDataXmlSB emit File elements with name and content children,
 * which is the shape parseXmlPlainFileInfo reads back into an XmlFileInfo. File and stream
 * failures are rethrown as CSSException carrying an error code, a position string and the
 * underlying message. Every method is static and shares no state beyond the CLASS_NAME constant.
 */
package cn.com.talvevo.assp.dsign;

import cn.com.talvevo.assp.css.client.CSSAPIErrorCode;
import cn.com.talvevo.assp.css.client.CSSException;
import cn.com.talvevo.assp.css.client.util.Base64;
import cn.com.talvevo.assp.css.client.util.UtilTool;
import cn.com.talvevo.assp.css.util.XmlFileInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

public class DSignTools
{
  /**
   * Used as the prefix of the position string in most CSSException calls; the IOException handlers
   * build their position from "." and the method name only.
   */
  public static final String CLASS_NAME = DSignTools.class.getName();
  
  /**
   * Reads the whole file and returns one File element inside DSign. For "dir/a.txt", name holds
   * Base64.encode of the bytes of "a.txt" and content holds the encoded file bytes passed through
   * UtilTool.processBase64Code.
   */
  public static String constructXmlPlainFileInfo(String strFileNameIn)
    throws CSSException
  {
    String METHOD_NAME = "constructXmlPlainFileInfo(String strFileNameIn)";
    
    File file = new File(strFileNameIn);
    
    // Only the last path component is stored, so the directory part is lost and cannot be restored
    // on parsing.
    String fileName = file.getName();
    
    StringBuffer bufSignData = new StringBuffer();
    // getBytes() uses the platform default charset, so the decoded name depends on the charset of
    // the machine that built the XML.
    byte[] fileNameBase64 = Base64.encode(fileName.getBytes());
    FileInputStream fin = null;
    byte[] fileData = null;
    byte[] fileDataBase64 = null;
    try
    {
      fin = new FileInputStream(strFileNameIn);
      
      // The buffer is sized from available() and filled with a single read call.
      fileData = new byte[fin.available()];
      fin.read(fileData);
      fileDataBase64 = Base64.encode(fileData);
      
      // The GB2312 declaration only labels the text; the returned String has no encoding until the
      // caller converts it to bytes.
      bufSignData.append("<?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"no\"?>\r\n");
      
      bufSignData.append("<DSign>");
      
      bufSignData.append("\r\n\t");
      bufSignData.append("<File>");
      bufSignData.append("\r\n\t\t");
      
      bufSignData.append("<name>");
      bufSignData.append(new String(fileNameBase64));
      bufSignData.append("</name>");
      
      bufSignData.append("\r\n\t\t");
      bufSignData.append("<content>");
      // Here only the content goes through processBase64Code; in generateSignDataXmlSB both name
      // and content do.
      bufSignData.append(UtilTool.processBase64Code(new String(fileDataBase64)));
      bufSignData.append("</content>");
      bufSignData.append("\r\n\t");
      bufSignData.append("</File>");
      bufSignData.append("\r\n");
      
      bufSignData.append("</DSign>");
    }
    catch (FileNotFoundException e)
    {
      throw new CSSException(CSSAPIErrorCode._10700001, 
        CLASS_NAME + "." + METHOD_NAME, "没有找到相应的文件", 
        e.getMessage());
    }
    catch (IOException e)
    {
      throw new CSSException(CSSAPIErrorCode._10700002, 
        "." + METHOD_NAME, "IO流错误", e.getMessage());
    }
    finally
    {
      // A failure while closing is swallowed so that an already built result is still returned.
      try
      {
        if (null != fin) {
          fin.close();
        }
      }
      catch (IOException e)
      {
        fin = null;
      }
    }
    return bufSignData.toString();
  }
  
  /**
   * Parses the bytes with JDOM, locates the File element under the DSign root and Base64-decodes
   * its name and content into a new XmlFileInfo.
   */
  public static XmlFileInfo parseXmlPlainFileInfo(byte[] xmlFileInfoMessage)
    throws CSSException
  {
    String METHOD_NAME = "parseXmlPlainFileInfo(byte[] xmlFileInfoMessage)";
    
    XmlFileInfo xmlFileInfo = null;
    SAXBuilder builder = new SAXBuilder();
    // do not resolve external entities from untrusted input
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    
    InputStream is = new ByteArrayInputStream(xmlFileInfoMessage);
    Document doc = null;
    String strBase64FileName = null;
    String strBase64FileContent = null;
    String strFileName = null;
    
    byte[] strFileContent = null;
    try
    {
      doc = builder.build(is);
      // The absolute path requires the root to be DSign; with several File elements, as
      // generateSignDataXmlSB can emit, only the first one is returned.
      Element fileNode = (Element)XPath.selectSingleNode(doc.getRootElement(), "/DSign/File");
      if (null == fileNode) {
        throw new CSSException(CSSAPIErrorCode._10700004, 
          CLASS_NAME + "." + METHOD_NAME, "解析xml文件信息时，没有找到指定节点", null);
      }
      strBase64FileName = fileNode.getChildTextTrim("name");
      strBase64FileContent = fileNode.getChildTextTrim("content");
      // getChildTextTrim yields null only when the child element is missing; an empty element
      // gives "" and passes this check.
      if ((null == strBase64FileName) || (null == strBase64FileContent)) {
        throw new CSSException(CSSAPIErrorCode._10700004, 
          CLASS_NAME + "." + METHOD_NAME, "解析xml文件信息时，没有找到指定节点", null);
      }
      // The trimmed text goes through UtilTool.convertBase64 before decoding, and the name bytes
      // become a String in the platform default charset.
      strFileName = new String(Base64.decode(UtilTool.convertBase64(strBase64FileName)));
      
      strFileContent = Base64.decode(UtilTool.convertBase64(strBase64FileContent));
      
      xmlFileInfo = new XmlFileInfo();
      xmlFileInfo.setFileName(strFileName);
      xmlFileInfo.setFileContent(strFileContent);
      return xmlFileInfo;
    }
    catch (JDOMException e)
    {
      // Malformed XML surfaces here as a JDOMException and is reported with its own code, distinct
      // from stream errors.
      throw new CSSException(CSSAPIErrorCode._10700003, 
        CLASS_NAME + "." + METHOD_NAME, "解析xml文件信息时，由字节流构造成doc对象失败", e.getMessage());
    }
    catch (IOException e)
    {
      throw new CSSException(CSSAPIErrorCode._10700002, 
        "." + METHOD_NAME, "IO流错误", e.getMessage());
    }
  }
  
  /**
   * Writes bData to the path, replacing any existing content because append is false, and creates
   * missing parent directories first.
   */
  public static void writeByteToFile(String strFileNameOut, byte[] bData)
    throws CSSException
  {
    String METHOD_NAME = "writeByteToFile(String strFileNameOut, byte[] bData)";
    
    String parent = new File(strFileNameOut).getParent();
    // A bare file name has no parent, so the file is written relative to the working directory
    // without creating anything.
    if (parent != null)
    {
      File file = new File(parent);
      // exists() is checked first because mkdirs() returns false for a directory that already
      // exists, which would otherwise be reported as an error.
      if ((!file.exists()) && (!file.mkdirs())) {
        throw new CSSException(CSSAPIErrorCode._10700001, 
          CLASS_NAME + "." + METHOD_NAME, "没有找到相应的文件", null);
      }
    }
    FileOutputStream fos = null;
    try
    {
      fos = new FileOutputStream(strFileNameOut, false);
      fos.write(bData);
    }
    catch (FileNotFoundException e)
    {
      throw new CSSException(CSSAPIErrorCode._10700001, 
        CLASS_NAME + "." + METHOD_NAME, "没有找到相应的文件", e.getMessage());
    }
    catch (IOException e)
    {
      throw new CSSException(CSSAPIErrorCode._10700002, 
        "." + METHOD_NAME, "IO流错误", e.getMessage());
    }
    finally
    {
      try
      {
        if (null != fos) {
          fos.close();
        }
      }
      catch (IOException e)
      {
        fos = null;
      }
    }
  }
  
  /**
   * Returns the file's bytes in an array sized by available() and filled by one read; an empty
   * file gives a zero-length array.
   */
  public static byte[] readFile(String strFileNameIn)
    throws CSSException
  {
    String METHOD_NAME = "readFile(String strFileNameIn)";
    byte[] bOrgData = null;
    FileInputStream fis = null;
    try
    {
      fis = new FileInputStream(strFileNameIn);
      bOrgData = new byte[fis.available()];
      fis.read(bOrgData);
    }
    catch (FileNotFoundException e)
    {
      throw new CSSException(CSSAPIErrorCode._10700001, 
        CLASS_NAME + "." + METHOD_NAME, "没有找到相应的文件", e.getMessage());
    }
    catch (IOException e)
    {
      throw new CSSException(CSSAPIErrorCode._10700002, 
        "." + METHOD_NAME, "IO流错误", e.getMessage());
    }
    finally
    {
      try
      {
        if (null != fis) {
          fis.close();
        }
      }
      catch (IOException e)
      {
        fis = null;
      }
    }
    return bOrgData;
  }
  
  /**
   * With strDataType "D" each list element must be a byte[] and becomes a Data element; any other
   * value treats each element as a file path String and emits a File element like
   * constructXmlPlainFileInfo.
   */
  public static StringBuffer generateSignDataXmlSB(ArrayList alData, String strDataType)
    throws CSSException
  {
    String METHOD_NAME = "generateSignDataXmlSB(ArrayList alData,String strDataType)";
    if (strDataType.equals("D"))
    {
      // The data branch returns null for a null list, and an empty list still yields an envelope
      // with no Data elements, whereas the file branch rejects an empty list.
      if (alData == null) {
        return null;
      }
      StringBuffer bufSignData = new StringBuffer();
      bufSignData.append("<?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"no\"?>\r\n");
      bufSignData.append("<DSign>");
      for (int i = 0; i < alData.size(); i++)
      {
        // Each element is cast to byte[], so any other element type fails with ClassCastException.
        // For two arrays the result is the declaration, DSign, two Data lines and the closing tag.
        byte[] data = (byte[])alData.get(i);
        

        data = Base64.encode(data);
        
        bufSignData.append("\r\n").append("\t").append("<Data>");
        String strData = new String(data);
        

        strData = UtilTool.processBase64Code(strData);
        bufSignData.append(strData);
        bufSignData.append("</Data>");
      }
      bufSignData.append("\r\n").append("</DSign>");
      return bufSignData;
    }
    else
    {
      StringBuffer bufSignData = new StringBuffer();
      // An empty path list is rejected with code _10700005 before any XML is written.
      if (alData.size() <= 0) {
        throw new CSSException(CSSAPIErrorCode._10700005, 
          CLASS_NAME + "." + METHOD_NAME, "构建XML数据，未输入原始数据", null);
      }
      bufSignData.append("<?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"no\"?>\r\n");
      bufSignData.append("<DSign>");
      int i = 0;
      try
      {
        for (i = 0; i < alData.size(); i++)
        {
          bufSignData.append("\r\n").append("\t").append("<File>");
          
          File f = new File((String)alData.get(i));
          
          // As in constructXmlPlainFileInfo, only the last path component is encoded as the name.
          String strFileName = f.getName();
          
          byte[] fileNameBase64 = Base64.encode(strFileName.getBytes());
          

          strFileName = new String(fileNameBase64);
          strFileName = UtilTool.processBase64Code(strFileName);
          bufSignData.append("\r\n").append("\t\t").append("<name>");
          bufSignData.append(strFileName);
          bufSignData.append("</name>");
          
          // The file is opened after its name has been appended, but a failure here discards the
          // whole buffer because the exception escapes the method.
          FileInputStream fin = new FileInputStream((String)alData.get(i));
          byte[] data = new byte[fin.available()];
          fin.read(data);
          fin.close();
          
          byte[] b = Base64.encode(data);
          bufSignData.append("\r\n").append("\t\t").append("<content>");
          String strData = UtilTool.processBase64Code(new String(b));
          
          bufSignData.append(strData);
          bufSignData.append("</content>");
          bufSignData.append("\r\n").append("\t").append("</File>");
        }
        bufSignData.append("\r\n").append("</DSign>");
        return bufSignData;
      }
      catch (FileNotFoundException e)
      {
        throw new CSSException(CSSAPIErrorCode._10700001, 
          CLASS_NAME + "." + METHOD_NAME, "没有找到相应的文件", e.getMessage());
      }
      catch (IOException e)
      {
        throw new CSSException(CSSAPIErrorCode._10700002, 
          "." + METHOD_NAME, "IO流错误", e.getMessage());
      }
    }
  }
  
  /**
   * Builds the envelope for a fixed path and prints it, or prints the error code and position if a
   * CSSException is thrown.
   */
  public static void main(String[] args)
  {
    String filepath = "c:/src.txt";
    try
    {
      String str = constructXmlPlainFileInfo(filepath);
      System.out.println(str);
    }
    catch (CSSException e)
    {

      System.out.println("code:" + e.getCode() + "position:" + e.getPosition());
    }
  }
}
