package standin;

import java.util.LinkedHashMap;
import java.util.Map;

/** A reply being built: Action, ErrorNo and ErrorInfo first, then the fields in the order put. */
public final class Reply {
    private final Map<String, String> fields = new LinkedHashMap<>();

    Reply(String action) {
        fields.put("Action", action);
        fields.put("ErrorNo", "0");
        fields.put("ErrorInfo", "");
    }

    public Reply put(String key, Object value) {
        fields.put(key, String.valueOf(value));
        return this;
    }

    /** The text the user sees on success, e.g. "登录成功". */
    public Reply info(String text) {
        fields.put("ErrorInfo", text);
        return this;
    }

    /** Turns the reply into a failure: every field put so far, except Action, is dropped. */
    public Reply fail(int errorNo, String text) {
        String action = fields.get("Action");
        fields.clear();
        fields.put("Action", action);
        fields.put("ErrorNo", String.valueOf(errorNo));
        fields.put("ErrorInfo", text);
        return this;
    }

    public String get(String key) {
        return fields.get(key);
    }

    public String toLine() {
        return Wire.encode(fields);
    }
}
