/*
 * Turns a network or parsing failure into a message string for the user. getErrorMessage picks a
 * category from the throwable's class. For HTTP errors it builds the text from an ErrorCode
 * lookup. For other known categories it uses a localized prefix read from app resources, followed
 * by the exception's own message.
 */
package app.network;

import android.content.Context;

import com.elrebex.base.R;
import app.BaseApplication;
import com.google.gson.JsonParseException;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.text.ParseException;

import org.json.JSONException;

import retrofit2.HttpException;

public class ErrorMessages {
    /**
     * These are the categories for getTypeMessage; getErrorMessage reaches only connect error,
     * timeout and parse error.
     */
    public enum ErrorType {
        PARSE_ERROR,
        BAD_NETWORK,
        CONNECT_ERROR,
        CONNECT_TIMEOUT,
        UNKNOWN_ERROR,
        NULL_POINT
    }

    /**
     * Checks run in order, so the first matching class wins; InterruptedIOException also covers
     * SocketTimeoutException. A null exception message comes back as null in the fallback branch
     * and is appended as the text "null" after a prefix.
     */
    public static String getErrorMessage(Throwable t) {
        if (t instanceof HttpException) {
            // 服务器异常
            return getCodeMessage(((HttpException) t).code());
        } else if (t instanceof java.net.ConnectException || t instanceof UnknownHostException) {
            // 网络连接异常
            return getTypeMessage(ErrorType.CONNECT_ERROR) + t.getMessage();
        } else if (t instanceof InterruptedIOException) {
            // 连接超时
            return getTypeMessage(ErrorType.CONNECT_TIMEOUT) + t.getMessage();
        } else if (t instanceof JsonParseException
                || t instanceof JSONException
                || t instanceof ParseException) {
            // 数据解析异常
            return getTypeMessage(ErrorType.PARSE_ERROR) + t.getMessage();
        } else {
            return t.getMessage();
        }
    }

    /**
     * A code that ErrorCode.fromCode does not know gives an empty string rather than null.
     */
    private static String getCodeMessage(int code) {
        ErrorCode errorCode = ErrorCode.fromCode(code);
        if (errorCode != null) {
            return errorCode.getMessage();
        }
        return "";
    }

    /**
     * Reads strings through the application instance, so BaseApplication must be set up before
     * this runs; a type without its own case uses the unknown-error text.
     */
    private static String getTypeMessage(ErrorType errorType) {
        String msg;
        Context context = BaseApplication.getInstance();
        switch (errorType) {
            case CONNECT_ERROR:
                msg = context.getResources().getString(R.string.connect_error);
                break;
            case CONNECT_TIMEOUT:
                msg = context.getResources().getString(R.string.connect_timeout);
                break;
            case BAD_NETWORK:
                msg = context.getResources().getString(R.string.bad_network);
                break;
            case PARSE_ERROR:
                msg = context.getResources().getString(R.string.parse_error);
                break;
            case NULL_POINT:
                msg = context.getResources().getString(R.string.null_error);
                break;
            default:
                msg = context.getResources().getString(R.string.unknown_error);
        }
        return msg;
    }
}
