/*
 * Stand-in for the host platform's id service: new ids count up from above every id the store has
 * seen.
 */
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

public final class IDService {

    private static final IDService INSTANCE = new IDService();
    private final AtomicLong lastId = new AtomicLong(100000L);

    private IDService() {
    }

    public static IDService get() {
        return INSTANCE;
    }

    public long genLongId() {
        return lastId.incrementAndGet();
    }

    public long[] genLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = genLongId();
        }
        return ids;
    }

    /** Keeps new ids above an id already in use. */
    public void reserve(long id) {
        lastId.accumulateAndGet(id, Math::max);
    }
}
