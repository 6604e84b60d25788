/*
 * Cache settings for a connection. Each setter returns a CacheConnection so calls can chain, and
 * the queries report whether a cache exists, may be used, or is out of date by day and hour
 * limits.
 */
package com.bribedor.app.lib.connection;

import java.io.IOException;

public interface CacheConnection {
    boolean haveCache() throws IOException;
    boolean isCacheable() throws IOException;
    boolean isCacheOutOfDate() throws IOException;
    boolean isFinishBackgroud();

    CacheConnection setCacheEnable(boolean enable);
    CacheConnection setForceOutOfDate(boolean force);
    CacheConnection setReloadCacheLater(boolean reloadCacheLater);
    CacheConnection setCacheName(String cacheName);
    CacheConnection setDayCacheOutOfDate(int day);
    CacheConnection setHourCacheOutOfDate(int hour);

    CacheConnection deleteCache();
}
