/*
 * Holds the result of a time-stamp signing call: the server's serial id, which findTimeStampByID
 * accepts, and the encoded time-stamp bytes, both set at construction.
 */
package cn.com.talvevo.tsa.client;

/**
 * 描述：时间戳签名结果，含服务器流水号和时间戳数据
 */
public class TSASignedResult {

    /**
     * 服务器流水号，可用于findTimeStampByID
     */
    private String sid = null;

    /**
     * 时间戳数据
     */
    private byte[] signedData = null;

    public TSASignedResult(String sid, byte[] signedData) {
        this.sid = sid;
        this.signedData = signedData;
    }

    public String getSid() {
        return sid;
    }

    public byte[] getSignedData() {
        return signedData;
    }
}
