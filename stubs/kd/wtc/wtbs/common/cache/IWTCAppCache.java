/*
 * Stand-in for the time-attendance base service library's application cache of one region.
 */
package kd.wtc.wtbs.common.cache;

public interface IWTCAppCache {

    <T> T get(String key, Class<T> type);

    void put(String key, Object value);

    void remove(String key);
}
