/*
 * String and collection helpers: splitting on delimiter characters, stripping CR and LF from
 * Base64 text, wrapping Base64 into 64-character lines, number parsing with a fallback, extracting
 * the E= value from a comma-separated DN, and converting between List and String[]. Several
 * helpers return null rather than an empty result for null or empty input, so callers must check
 * for it.
 */
package cn.com.talvevo.assp.css.client.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class UtilTool {
    /**
     * 把字符串根据指定的分割符分割成数组
     *
     * @param srcstr String 待处理的字符串
     * @param sepstr String 分割的分割符
     * @return String[] 分割后得到的数组对象
     */
    public static String[] splitStr(String srcstr, String sepstr) {
        String[] tokens = null;
        if (srcstr == null || srcstr.length() == 0)
            return tokens;

        if (sepstr == null || sepstr.length() == 0 || srcstr.length() == 0) {
            tokens = new String[1];
            tokens[0] = srcstr;
        }

        // StringTokenizer treats sepstr as a set of single delimiter characters and skips empty
        // tokens, so "a,,b;c" split on ",;" gives [a, b, c].
        StringTokenizer stringToken = new StringTokenizer(srcstr, sepstr);

        int iCount = stringToken.countTokens();
        // A source made only of delimiters yields zero tokens and leaves tokens null.
        if (iCount > 0) {
            tokens = new String[iCount];
            int i = 0;

            while (stringToken.hasMoreTokens()) {
                tokens[i] = stringToken.nextToken();
                i++;
            }
        }
        return tokens;
    }

    public static void main(String[] args) {
        String abc = "abcdefghidefghdkidfslfiai\r\nabcdefghidefghdkidfslfiai\r\nabcdefghidefghdkidfslfiai\r\nabcdefghidefghdkidfslfiai";
        System.out.println(UtilTool.convertBase64(abc));
        System.out.println(new String(UtilTool.convertBase64(abc.getBytes())));

        String bcd = "-12384949";
        System.out.println(UtilTool.convertStr2Long(bcd,0));
    }
    /**
     * 去掉base64数据中的换行符。
     * @param data byte[]
     * @return byte[]
     */
    public static byte[] convertBase64(byte[] data) {
      ByteArrayInputStream bis = new ByteArrayInputStream(data);
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      byte tmp = -1;
      byte[] rtnbytes = null;

      while ((tmp = (byte) bis.read()) != -1) {
        // Every byte except CR and LF is copied in order, so "QU\r\nJD" becomes "QUJD".
        if (tmp != '\n' && tmp != '\r')
          bos.write(tmp);
      }

      rtnbytes = bos.toByteArray();

      // Closing a byte-array stream has no effect, so the ignored exceptions cannot lose data.
      try {
        bos.close();
      }
      catch (IOException nobody) {
      }

      try {
        bis.close();
      }
      catch (IOException nobody) {
      }

      return rtnbytes;
    }

    /**
     *
     * @param data String
     * @return String
     */
    public static String convertBase64(String data) {
        if (data == null || data.trim().length() == 0) {
            return null;
        }

        String rtnStr = null;

        // CRLF pairs are removed first, then lone CR and lone LF, so every line break is gone;
        // "ab\r\ncd\n" becomes "abcd".
        rtnStr = UtilTool.delStrFromStr(data, "\r\n");
        rtnStr = UtilTool.delStrFromStr(rtnStr, "\r");
        rtnStr = UtilTool.delStrFromStr(rtnStr, "\n");

        return rtnStr;
    }

    /**
     * 从源字符串中去掉指定的字符串
     * @param srcStr String
     * @param delStr String
     * @return String
     */
    public static String delStrFromStr(String srcStr, String delStr) {
        // A whitespace-only source returns null rather than itself, and delStr must be non-null
        // and non-empty.
        if (srcStr == null || srcStr.trim().length() == 0) {
            return null;
        }

        StringBuffer sb = new StringBuffer(srcStr);

        int iStartPos = 0;
        int iEndPos = 0;

        // If delStr does not occur, the string is returned unchanged; otherwise every match is
        // deleted, one at index 0 included.
        if ( (iStartPos = sb.indexOf(delStr)) < 0) {
            return srcStr;
        }
        else {
            // Searching resumes where the last match was deleted, so text joined by a deletion is
            // checked again: "abab" minus "ab" deletes at index 0 twice and gives "".
            while ( (iStartPos = sb.indexOf(delStr, iEndPos)) >= 0) {
                sb.delete(iStartPos, iStartPos + delStr.length());
                iEndPos = iStartPos;
            }
        }

        return sb.toString();
    }

    /**
     * 把于base64字符串进行格式化，每64位添加一个 "\r\n"字符串
     *
     * @param strBase64Data String
     * @return String
     */
    public static String processBase64Code(String strBase64Data) {
        StringBuffer sb = new StringBuffer();
        String strSub = "";

        if (strBase64Data == null) {
            return "";
        }

        // A 150-character input becomes 64 characters, CRLF, 64 characters, CRLF, then 22
        // characters; there is no CRLF after the last line, and exactly 64 characters get none.
        while (strBase64Data.length() > 64) {
            strSub = strBase64Data.substring(0, 64);
            strBase64Data = strBase64Data.substring(64, strBase64Data.length());
            sb.append(strSub).append("\r\n");
        }
        if (strBase64Data.length() > 0) {
            sb.append(strBase64Data);
        }

        return sb.toString();
    }

    /**
     * 把字符串转换成long型数字
     *
     * @param str String
     * @param defaultnum long
     * @return long
     */
    public static long convertStr2Long(String str,long defaultnum) {
      long lRtnValue = 0;
      try {
        // Any parse failure, whether from null, blank text, spaces or a value outside the long
        // range, returns defaultnum; "-12384949" parses to -12384949.
        lRtnValue = Long.parseLong(str);
      }

      catch (Exception e) {
        lRtnValue = defaultnum;
      }

      return lRtnValue;
    }

    /**
     * 把字符串转换成int型数字
     *
     * @param str String
     * @param defaultnum int
     * @return int
     */
    public static int convertStr2Int(String str, int defaultnum) {
        int iRtnValue = 0;
        try {
            // Same rule with the int range, so "3000000000" falls back to defaultnum.
            iRtnValue = Integer.parseInt(str);
        }
        catch (Exception e) {
            iRtnValue = defaultnum;
        }
        return iRtnValue;
    }

    /**
     * 截取邮箱地址
     *
     * @param strDN String
     * @return String
     */
    public static String getMailFormDN(String strDN) {
        if ( (strDN == null) || (strDN.trim().length() == 0)) {
            return "";
        }
        StringTokenizer commaToker = new StringTokenizer(strDN, ",");
        String[] result = new String[commaToker.countTokens()];
        int k = 0;
        while (commaToker.hasMoreTokens()) {
            result[k] = commaToker.nextToken();
            k++;
        }
        for (int i = 0; i < result.length; i++) {
            if (result[i].indexOf("E=") >= 0) {
                if (result[i].indexOf("@") >= 0) {
                    return result[i].trim().substring(2);
                }

            }
        }

        // No matching component gives null, unlike the empty string returned for blank input.
        return null;
    }

    /**
     *
     * @param _list List
     * @return String[]
     */
    public static String[] convertListToStrArray(List _list) {
        String[] strArray = null;
        if (_list != null && _list.size() > 0) {
            // A null or empty list gives null; an element that is not a String makes toArray throw
            // ArrayStoreException.
            strArray = (String[]) _list.toArray(new String[_list.size()]);
        }

        return strArray;
    }

    /**
     *
     * @param strArray String[]
     * @return ArrayList
     */
    public static ArrayList convertStrArrayToList(String[] strArray) {
        ArrayList al = null;
        // A null or empty array gives null, not an empty list; elements, null ones included, keep
        // their order.
        if (strArray != null && strArray.length > 0) {
            al = new ArrayList();
            for (int i = 0; i < strArray.length; i++) {
                al.add(strArray[i]);
            }

        }
        return al;
    }
    
    /**
     * 去除base64编码里的换行
     * @param strBase64Data 编码
     * @return 处理后的base64编码
     */
    public static String removeODOA (String strBase64Data){
        // Every "\r" and "\n" is removed, whatever the platform line separator.
        return strBase64Data.replaceAll("[\r\n]","");
    }
}
