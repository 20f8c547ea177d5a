package app.network;

import com.elrebex.base.response.BaseResponse;

/**
 * A failed server response: code is its ret, the message its msg.
 */
public class ApiException extends RuntimeException {
    private final int code;

    public ApiException(BaseResponse response) {
        super(response.getMsg());
        this.code = response.getRet();
    }

    public int getCode() {
        return code;
    }
}
