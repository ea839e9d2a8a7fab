package standin;

import java.util.Collections;
import java.util.Map;

/** One decoded request line, plus the session the dispatcher found for its token. */
public final class Request {
    private final Map<String, String> fields;
    private State.Session session;

    Request(Map<String, String> fields) {
        this.fields = fields;
    }

    public static Request parse(String line) {
        return new Request(Wire.decode(line));
    }

    /** The value of a key exactly as spelled, trimmed; "" when absent. */
    public String get(String key) {
        String v = fields.get(key);
        return v == null ? "" : v.trim();
    }

    /**
     * The value of a key whatever its case (for keys the app spells several ways:
     * WTAccount/WTACCOUNT/WtAccount, Direction/direction ...); the exact spelling wins.
     */
    public String getIgnoreCase(String key) {
        if (fields.containsKey(key)) {
            return get(key);
        }
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (e.getKey().equalsIgnoreCase(key)) {
                return e.getValue() == null ? "" : e.getValue().trim();
            }
        }
        return "";
    }

    /** An integer field; the default when absent or not a number. */
    public int getInt(String key, int def) {
        try {
            return Integer.parseInt(get(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public Map<String, String> fields() {
        return Collections.unmodifiableMap(fields);
    }

    /** The logged-in session; set for actions that need a token, otherwise null. */
    public State.Session session() {
        return session;
    }

    void setSession(State.Session session) {
        this.session = session;
    }
}
