package app;

/**
 * Maps the share/login type codes (0/1 WeChat, 2/3 QQ) to the platform name the server uses.
 */
public class ShareChannel {
    public static String getPlatformName(int platform) {
        if (0 == platform || 1 == platform) {
            return "wechat";
        }
        return (2 == platform || 3 == platform) ? "qq" : "";
    }
}
