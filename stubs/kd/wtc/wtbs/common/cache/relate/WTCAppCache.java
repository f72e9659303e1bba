/*
 * Stand-in for the time-attendance base service library's application cache: one map per region
 * for the process.
 */
package kd.wtc.wtbs.common.cache.relate;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.wtc.wtbs.common.cache.IWTCAppCache;

public final class WTCAppCache implements IWTCAppCache {

    private static final Map<String, WTCAppCache> REGIONS = new ConcurrentHashMap<>();
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    private WTCAppCache() {
    }

    public static IWTCAppCache get(String region) {
        return REGIONS.computeIfAbsent(region, name -> new WTCAppCache());
    }

    @Override
    public <T> T get(String key, Class<T> type) {
        return type.cast(values.get(key));
    }

    @Override
    public void put(String key, Object value) {
        values.put(key, value);
    }

    @Override
    public void remove(String key) {
        values.remove(key);
    }
}
