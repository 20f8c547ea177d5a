package app.network;

/**
 * Server error codes the screens tell apart (ret of a failed BaseResponse, carried by ApiException).
 */
public enum ErrorCode {
    PHONE_NO_REGISTER(40001, "手机号未注册"),
    PHONE_ALREADY_REGISTER(40002, "手机号已注册"),
    THIRD_ACCOUNT_HAS_BIND(40003, "该账号已绑定其他用户");

    private final int code;
    private final String message;

    ErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /** null for a code not listed here. */
    public static ErrorCode fromCode(int code) {
        for (ErrorCode errorCode : values()) {
            if (errorCode.code == code) {
                return errorCode;
            }
        }
        return null;
    }
}
