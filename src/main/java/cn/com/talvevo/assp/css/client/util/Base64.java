package cn.com.talvevo.assp.css.client.util;

/**
 * <p>
 * 文件名称: Base64.java
 * </p>
 * <p>
 * 文件描述: Base64编码与解码，由JDK的java.util.Base64完成
 * </p>
 */
public class Base64 {

    /**
     * 编码
     * @param data 原始数据
     * @return Base64编码后的字节，不含换行
     */
    public static byte[] encode(byte[] data) {
        // The basic encoder is used, so the output never contains line breaks.
        return java.util.Base64.getEncoder().encode(data);
    }

    /**
     * 编码
     * @param data 原始数据
     * @return Base64编码串，不含换行
     */
    public static String encodeBytes(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    /**
     * 解码，忽略其中的回车换行
     * @param data Base64编码串
     * @return 解码后的数据，输入为null时返回null
     */
    public static byte[] decode(String data) {
        // Null passes through as null here, while the encode methods get no null check.
        if (data == null) {
            return null;
        }
        // The MIME decoder skips line breaks and other characters outside the Base64 alphabet, so
        // wrapped input still decodes.
        return java.util.Base64.getMimeDecoder().decode(data);
    }

    /**
     * 解码，忽略其中的回车换行
     * @param data Base64编码的字节
     * @return 解码后的数据，输入为null时返回null
     */
    public static byte[] decode(byte[] data) {
        if (data == null) {
            return null;
        }
        return java.util.Base64.getMimeDecoder().decode(data);
    }
}
