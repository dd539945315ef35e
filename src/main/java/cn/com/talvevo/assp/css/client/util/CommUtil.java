/*
 * Null-or-empty checks for strings and byte arrays; only length is tested, so a whitespace-only
 * string such as " " counts as not null.
 */
package cn.com.talvevo.assp.css.client.util;

public class CommUtil {
    public static boolean isNotNull(String paramName) {
        return null != paramName && paramName.length() > 0;
    }

    public static boolean isNull(String paramName) {
        return !isNotNull(paramName);
    }

    public static boolean isNotNull(byte[] paramName) {
        return null != paramName && paramName.length > 0;
    }

    public static boolean isNull(byte[] paramName) {
        return !isNotNull(paramName);
    }

}
