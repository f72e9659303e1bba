/*
 * Stand-in for the host platform's request context: the user running the operation, from the
 * setting kd.user.id (default 1).
 */
package kd.bos.context;

public final class RequestContext {

    private static final RequestContext INSTANCE = new RequestContext();

    private RequestContext() {
    }

    public static RequestContext get() {
        return INSTANCE;
    }

    public long getCurrUserId() {
        return Long.parseLong(System.getProperty("kd.user.id", "1"));
    }
}
