package standin;

import java.util.Collections;
import java.util.List;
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

    /** One page of rows: StartPos 1-based (0 also the first row), MaxCount <= 0 or absent all. */
    public <T> List<T> page(List<T> rows) {
        int start = Math.max(0, getInt("StartPos", 1) - 1);
        int max = getInt("MaxCount", 0);
        int end = max <= 0 ? rows.size() : (int) Math.min(rows.size(), (long) start + max);
        return start >= end ? List.of() : rows.subList(start, end);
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
