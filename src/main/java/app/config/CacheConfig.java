/*
 * Mutable static cache settings: expiry duration, a retry count and a version.
 */
package app.config;

/**
 * 缓存配置
 */
public class CacheConfig {
    /**
     * 缓存过期时间(s)
     */
    public static long cacheDuration = 43200L;//默认半天

    public static int retryCount = 0;

    public static int version = 1;
}
