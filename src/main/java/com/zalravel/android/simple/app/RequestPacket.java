/*
 * One request/reply exchange with the server over a new socket for each request. The caller
 * creates the packet with a function number, server kind, owning page and account channel. send
 * lets the owner add its fields, serializes them into one URL-encoded line and runs the socket
 * exchange on a new thread. The reply line is decoded on the main thread into the error fields and
 * ReplyData, then passed to the owner's dispatchResponse while current points at this packet.
 * Static helpers split the Grid table text into rows and columns.
 */
package com.zalravel.android.simple.app;

import android.os.Handler;
import android.os.Looper;

import com.zalravel.android.simple.base.BasePage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 与交易和行情服务器的一次请求应答.
 * <p>
 * 报文: 一行 UTF-8 文字, 各字段 key=value 以 '&' 连接, 键和值都做 URL 编码. 请求带 Action(功能号)、
 * Kind(0 行情, 1 交易)、Channel(0 普通账号, 1 信用账号)和 Token(登录令牌), 再加页面填写的字段;
 * 应答带 ErrorNo(小于0为失败)、ErrorInfo(提示文字)和应答字段. 表格放在 Grid 字段里: 列以 '|' 分隔,
 * 每行以 "\r\n" 结束, 第0行为表头. 每次请求一个连接.
 */
public class RequestPacket {
    /** 正在处理应答的请求 */
    public static RequestPacket current;
    /**
     * Counts packets that have been sent but not yet delivered; incremented before the worker
     * thread starts and decremented on the main thread after delivery.
     */
    private static final AtomicInteger inFlight = new AtomicInteger();

    /**
     * All five names hold the same function number, set together in the constructor.
     */
    public int action, actionId, funcId, functionId, requestCode;
    /** 0 行情服务器, 1 交易服务器 */
    public int kind;
    /** 0 普通账号, 1 信用账号 */
    public int channel;
    public BasePage owner;

    public boolean showProgress, showLoading, showWaiting, needLoading;
    public boolean background, isBackground, inFront = true;
    public boolean allowRetry = true, forceGet, localQuery, closeOnReturn = true;
    /** 调用者的标记, 随应答带回 */
    public String tag = "", dataKey = "", typeKey = "", type = "", code = "";

    public int errorCode, errorNo, resultCode;
    public String errorMessage = "", message = "", resultMessage = "";
    /** 应答字段(各页面以不同名字读取) */
    public ReplyData data, response, fields, result;
    /** 应答已交给解析钩子 / 界面钩子 */
    public boolean delivered, uiDelivered;

    /**
     * Insertion order is kept, so fields go on the wire in the order they were put.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    public RequestPacket() {
        this(0, 0, null, 0);
    }

    public RequestPacket(int action, int kind, BasePage owner) {
        this(action, kind, owner, 0);
    }

    public RequestPacket(int action, int kind, BasePage owner, int channel) {
        // The chained assignment gives every alias the same value.
        this.action = actionId = funcId = functionId = requestCode = action;
        this.kind = kind;
        this.owner = owner;
        this.channel = channel;
        // Starts with an empty reply, so reading data before an answer arrives finds no fields
        // instead of a null reference.
        setReply(new ReplyData(new LinkedHashMap<>()));
    }

    private void setReply(ReplyData reply) {
        data = response = fields = result = reply;
    }

    // ---- 请求字段 ----

    public void put(String key, String value) {
        // Null values are stored as the empty string, so encoding never sees null; a repeated key
        // replaces the earlier value in place.
        params.put(key, value == null ? "" : value);
    }

    public void putParam(String key, String value) {
        put(key, value);
    }

    public void setParam(String key, String value) {
        put(key, value);
    }

    public void setValue(String key, String value) {
        put(key, value);
    }

    public void clearParams() {
        params.clear();
    }

    public void clear() {
        clearParams();
    }

    public void reset() {
        clearParams();
    }

    public void resetParams() {
        clearParams();
    }

    /** 会话字段: 当前通道登录的客户号 */
    public void addCommonParams() {
        UserAccount user = session();
        // Nothing is added when no customer is logged in on this channel.
        if (user != null && !AppResources.isEmpty(user.account)) {
            put("Account", user.account);
        }
    }

    private UserAccount session() {
        // Channel 1 uses the credit account; any other value uses the normal trade account.
        return channel == 1 ? AppContext.creditUser : AppContext.tradeAccount;
    }

    /** 请所属页面填写字段, 然后在后台线程发出; 应答在主线程交给所属页面 */
    public void send() {
        if (owner != null) {
            // The owner fills in its fields before the line is built, so everything it adds goes
            // into this request.
            owner.buildRequest(this);
            if (showProgress || showLoading || showWaiting || needLoading) {
                owner.showProgress(true, true, 0);
            }
        }
        UserAccount user = session();
        Map<String, String> line = new LinkedHashMap<>();
        // Header fields go in first. putAll then adds the page fields, and a page field with the
        // same name as a header field replaces that value while keeping its position.
        line.put("Action", String.valueOf(action));
        line.put("Kind", String.valueOf(kind));
        line.put("Channel", String.valueOf(channel));
        // The token is read at send time, so a request sent right after login carries the new
        // token.
        line.put("Token", user == null ? "" : user.token);
        line.putAll(params);
        final String request = encode(line);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Incremented before the thread starts, so pending() already counts this request when send
        // returns.
        inFlight.incrementAndGet();
        new Thread(() -> {
            String reply = exchange(request);
            mainHandler.post(() -> {
                try {
                    deliver(reply);
                } finally {
                    // Decremented in finally, so an exception in the owner's handler does not
                    // leave the count stuck above zero.
                    inFlight.decrementAndGet();
                }
            });
        }, "request-" + action).start();
    }

    /** 还没有处理完应答的请求个数 */
    public static int pending() {
        return inFlight.get();
    }

    private static String exchange(String request) {
        // The host comes from the server_host string resource and the port from the provider; both
        // are read on the worker thread for each request.
        String host = AppContext.settings.getValue("server_host", 0);
        int port = AppContext.provider.getTcpPort();
        try (Socket socket = new Socket()) {
            // Allows 5 s to connect and 15 s for each read; a timeout goes through the exception
            // path below.
            socket.connect(new InetSocketAddress(host, port), 5000);
            socket.setSoTimeout(15000);
            OutputStream out = socket.getOutputStream();
            out.write((request + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            // The reply is the first line only; a connection closed with no data gives null.
            String reply = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
            // Failures come back as a built reply with ErrorNo=-1, so deliver handles network
            // errors and server errors the same way.
            return reply == null ? "ErrorNo=-1&ErrorInfo=" + enc("服务器没有应答") : reply;
        } catch (Exception e) {
            return "ErrorNo=-1&ErrorInfo=" + enc("网络连接失败:" + e.getMessage());
        }
    }

    private void deliver(String reply) {
        Map<String, String> map = decode(reply);
        // A reply without ErrorNo counts as -1, which means failed; non-numeric text is parsed
        // leniently by parseInt.
        errorCode = errorNo = resultCode = AppResources.parseInt(map.getOrDefault("ErrorNo", "-1"));
        errorMessage = message = resultMessage = map.getOrDefault("ErrorInfo", "");
        setReply(new ReplyData(map));
        if (owner != null) {
            // current is set only while dispatchResponse runs and is cleared even if that call
            // throws, so other code can find the packet being handled.
            current = this;
            try {
                owner.dispatchResponse(this);
            } finally {
                current = null;
            }
        }
    }

    public boolean isFailed() {
        // Only negative codes are failures; 0 and positive codes count as success.
        return errorCode < 0;
    }

    static String encode(Map<String, String> fields) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            // For example, {Action=2103, Code=600000} gives "Action=2103&Code=600000".
            if (sb.length() > 0) sb.append('&');
            sb.append(enc(e.getKey())).append('=').append(enc(e.getValue()));
        }
        return sb.toString();
    }

    static Map<String, String> decode(String line) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : line.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs with no '=' or an empty key are dropped. Only the first '=' splits the pair,
            // and because values are URL-encoded, an '=' inside a value arrives as %3D. A repeated
            // key keeps its last value.
            if (eq > 0) {
                map.put(dec(pair.substring(0, eq)), dec(pair.substring(eq + 1)));
            }
        }
        return map;
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String dec(String s) {
        try {
            // Also turns '+' back into a space, matching how URLEncoder encodes spaces; UTF-8 is a
            // standard charset, so the fallback below does not normally run.
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    // ---- 表格 ----

    /** 字符出现的次数(13 即行数) */
    public static int countChar(String text, int ch) {
        // Null text counts as 0.
        int n = 0;
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) == ch) n++;
            }
        }
        return n;
    }

    public static int countLines(String text, int ch) {
        return countChar(text, ch);
    }

    public static int countSeparators(String text, int ch) {
        return countChar(text, ch);
    }

    public static int getColumnCount(String text, int ch) {
        return countChar(text, ch);
    }

    public static int findSection(String text, int ch) {
        // Index of the first occurrence, or -1 when the character is absent or the text is null.
        return text == null ? -1 : text.indexOf(ch);
    }

    /** 按行分隔符拆成行(去掉行尾的另一个换行符和空行) */
    public static String[] splitRows(String text, int ch) {
        List<String> rows = new ArrayList<>();
        if (text != null) {
            // The -1 limit keeps trailing pieces so the strip below can drop them.
            // "h1|h2\r\nv1|v2\r\n" split on 13 gives "h1|h2", "\nv1|v2" and "\n", which become
            // [h1|h2, v1|v2].
            for (String row : text.split(String.valueOf((char) ch), -1)) {
                row = row.replace("\r", "").replace("\n", "");
                if (row.length() > 0) rows.add(row);
            }
        }
        return rows.toArray(new String[0]);
    }

    /** 表格文字拆成 [行][列] */
    public static String[][] parseGrid(String text, int rowCount) {
        // Rows are split on character 13, the carriage return.
        return parseGrid(text, splitRows(text, 13));
    }

    public static String[][] parseGrid(String text, String[] rows) {
        String[][] grid = new String[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            // Empty cells are kept, so "a||c" gives three columns.
            grid[i] = rows[i].split("\\|", -1);
        }
        return grid;
    }

    public static String[][] splitGrid(String text, int rowCount) {
        return parseGrid(text, rowCount);
    }

    /** 从 pos 开始的表格 */
    public static String[][] parseTable(String text, int pos) {
        // Null text or a negative position gives an empty grid.
        return parseGrid(text == null || pos < 0 ? "" : text.substring(pos), 0);
    }

    /** 表格一行的第 index 列; 没有这一列时为空串 */
    public static String cell(String[] row, int index) {
        // Missing columns read as the empty string, so short rows do not need a length check.
        return index >= 0 && index < row.length ? row[index] : "";
    }

    /** 表头行(连行尾), 分页时加在后面各页之前 */
    public String extractHeader(String text) {
        int end = text == null ? -1 : text.indexOf('\n');
        // The newline is included: "h1|h2\r\nv1" gives "h1|h2\r\n". Text with no newline gives the
        // empty string.
        return end < 0 ? "" : text.substring(0, end + 1);
    }

    public String getHeader(String text) {
        return extractHeader(text);
    }

    /** 应答字段 */
    public static class ReplyData {
        /**
         * Wraps the decoded reply map directly.
         */
        private final Map<String, String> map;

        ReplyData(Map<String, String> map) {
            this.map = map;
        }

        /** 没有该字段时为 null */
        public String getString(String key) {
            return map.get(key);
        }

        public int getInt(String key) {
            return getInt(key, 0);
        }

        public int getInt(String key, int def) {
            String value = map.get(key);
            // An absent or empty field gives def; non-numeric text gives 0 through parseInt.
            return AppResources.isEmpty(value) ? def : AppResources.parseInt(value);
        }

        public int getIntValue(String key) {
            return getInt(key);
        }

        public int getIndex(String key, int def) {
            return getInt(key, def);
        }
    }
}
