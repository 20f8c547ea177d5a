/*
 * Shared string settings for an account-initialisation flow: two request endpoints, then key names
 * and short prefix values. Every field is public static and not final, so any code can reassign
 * them at run time.
 */
package app.config;

public class ApiConstants {

    /**
     * 快闪登录服务请求地址
     */
    public static String thinAccountInitUrl = "https://sy.cl2m.cn/flash/thin/accountInit/v3";

    /**
     * 快闪登录服务请求地址
     */
    public static String accountInitUrl = "https://sy.cl2m.cn/flash/accountInit/v4";

    public static String tokenKey = "token";
    public static String resultCodeKey = "resultCode";
    public static String descKey = "desc";
    public static String traceIdKey = "traceId";
    public static String innerCodeKey = "innerCode";
    public static String innerDescKey = "innerDesc";

    public static String messageKey = "message";
    public static String resultKey = "result";
    public static String msgKey = "msg";

    public static String dataKey = "data";
    public static String accessCodeKey = "accessCode";
    public static String gwAuthKey = "gwAuth";

    /**
     * These three values carry a trailing comma as part of the string itself.
     */
    public static String uParam = "u,";
    public static String tParam = "t,";
    public static String mParam = "m,";

    public static String aKey = "A";
    public static String apKey = "ap";
    public static String tkKey = "tk";
    public static String auKey = "au";
    public static String ddKey = "dd";
    public static String udKey = "ud";
    public static String vsKey = "vs";
    public static String tpKey = "tp";
    public static String nltKey = "nlt";
}
