package cn.com.talvevo.tsa.client;

/**
 * 描述：时间戳操作异常，带错误码和错误描述
 */
public class TSAException extends Exception {

    /**
     * 错误码
     */
    private String code = null;

    /**
     * 
     * 描述：构造方法
     * @param code 错误码
     * @param description 错误描述
     * @param cause 内部异常
     */
    public TSAException(String code, String description, Throwable cause) {
        // The message joins code and description with no separator. For example, "E1" and "fail"
        // give "E1fail".
        super(code + description, cause);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
