package standin;

import java.util.Map;
import java.util.TreeMap;

/**
 * The one map from action number to handler. Each area class registers its actions in a static
 * {@code register(Actions)} method, and {@link #standard()} calls those methods, one line per
 * area.
 */
public final class Actions {

    /** Computes one reply; refuse with {@code throw new Refused(text)}. */
    @FunctionalInterface
    public interface Handler {
        void handle(Request req, Reply reply, State state);
    }

    /** A registered action: which server it belongs to and whether it needs a logged-in token. */
    public static final class Entry {
        public final int action;
        /** 0 quote server, 1 trade server. */
        public final int kind;
        public final boolean needsToken;
        public final Handler handler;

        Entry(int action, int kind, boolean needsToken, Handler handler) {
            this.action = action;
            this.kind = kind;
            this.needsToken = needsToken;
            this.handler = handler;
        }
    }

    private final Map<Integer, Entry> map = new TreeMap<>();

    /** All the areas the stand-in serves. A new area class adds one line here. */
    public static Actions standard() {
        Actions a = new Actions();
        QuoteActions.register(a);
        QuoteBoardActions.register(a);
        LoginActions.register(a);
        OrderActions.register(a);
        AccountActions.register(a);
        MarginActions.register(a);
        RepayActions.register(a);
        EntrustActions.register(a);
        FundActions.register(a);
        TransferActions.register(a);
        QueryListActions.register(a);
        SearchActions.register(a);
        return a;
    }

    /** A quote-server action (Kind 0): no token needed. */
    public Actions quote(int action, Handler h) {
        return add(new Entry(action, 0, false, h));
    }

    /** A trade-server action served without a token (the logins). */
    public Actions login(int action, Handler h) {
        return add(new Entry(action, 1, false, h));
    }

    /** A trade-server action (Kind 1) that needs a valid token for the request's Channel. */
    public Actions trade(int action, Handler h) {
        return add(new Entry(action, 1, true, h));
    }

    private Actions add(Entry e) {
        if (map.putIfAbsent(e.action, e) != null) {
            throw new IllegalStateException("action " + e.action + " registered twice");
        }
        return this;
    }

    public Entry find(int action) {
        return map.get(action);
    }
}
