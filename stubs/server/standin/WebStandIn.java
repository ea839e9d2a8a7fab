package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * A stand-in for the broker's info web server (the app's {@code webServer} setting,
 * http://127.0.0.1:3401). Plain HTTP GET, pages made from the market in {@link State}:
 * <ul>
 * <li>{@code /info/index.htm?stockcode=C}: the info page of a stock (page 1039);</li>
 * <li>{@code /page/N.htm}: the web content of title frame N, with the frame's local actions as
 * {@code action:N?key=value} links (1191 沪深A股, 4000 融资融券, 10090 web login, 2128 log out);</li>
 * <li>{@code /page/account.htm}: the page the web login opens afterwards.</li>
 * </ul>
 * Anything else is 404.
 *
 * <p>Run: {@code java standin.WebStandIn [port(3401)] [data file] [bind address(127.0.0.1)]}.
 * Tests: {@code WebStandIn w = WebStandIn.start(3401, server.state()); ... w.stop();}
 */
public final class WebStandIn {
    public static final int DEFAULT_PORT = 3401;

    private final HttpServer http;
    private final State state;

    private WebStandIn(HttpServer http, State state) {
        this.http = http;
        this.state = state;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path data = args.length > 1 ? Paths.get(args[1]) : StandInServer.defaultDataFile();
        String bind = args.length > 2 ? args[2] : "127.0.0.1";
        WebStandIn w = start(port, State.load(data), bind);
        System.out.println("web stand-in on http://" + bind + ":" + w.port() + "/, data " + data.toAbsolutePath());
        Thread.currentThread().join();
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with fresh state from the default data file. */
    public static WebStandIn start(int port) throws IOException {
        return start(port, State.load(StandInServer.defaultDataFile()), "127.0.0.1");
    }

    /** Starts on 127.0.0.1:port reading the given state (e.g. a running StandInServer's). */
    public static WebStandIn start(int port, State state) throws IOException {
        return start(port, state, "127.0.0.1");
    }

    public static WebStandIn start(int port, State state, String bindAddress) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(bindAddress), port), 0);
        WebStandIn w = new WebStandIn(http, state);
        http.createContext("/", w::serve);
        http.start();
        return w;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        String body;
        if (!"GET".equals(ex.getRequestMethod())) {
            body = null;
        } else if (path.equals("/info/index.htm")) {
            body = info(param(query, "stockcode"));
        } else if (path.equals("/page/account.htm")) {
            body = page("我的账户", "<p>已登录, 这里是账户的网页.</p><p><a href=\"action:2128?title=" + enc("退出登录")
                    + "&amp;content=" + enc("确定要退出登录吗?") + "\">退出登录</a></p>");
        } else if (path.matches("/page/\\d+\\.htm")) {
            body = frame(path.substring(6, path.length() - 4));
        } else {
            body = null;
        }
        byte[] bytes = (body == null ? "<html><body>404</body></html>" : body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The info page of a stock: its quote, board and industry. */
    String info(String code) {
        State.Security s;
        synchronized (state) {
            s = state.security(code);
        }
        if (s == null) {
            return page("个股资讯", "<p>没有 " + esc(code) + " 的资讯.</p>");
        }
        return page(s.name + " 资讯", "<h3>" + esc(s.name) + " (" + esc(s.code) + ")</h3>"
                + "<p>最新价 " + Money.fmt(s.last) + ", 涨跌 " + Money.fmt(s.last - s.prevClose) + " ("
                + Money.changePct(s.last, s.prevClose) + "), 昨收 " + Money.fmt(s.prevClose) + "</p>"
                + "<p>市场: " + s.market.label + "; 板块: " + esc(s.board) + "; 行业: " + esc(s.industry) + "</p>");
    }

    /** The web content of a title frame: its local actions. */
    String frame(String pageId) {
        return page("证券交易", "<p>页面 " + esc(pageId) + "</p><ul>"
                + "<li><a href=\"action:1191\">沪深A股</a></li>"
                + "<li><a href=\"action:4000\">融资融券</a></li>"
                + "<li><a href=\"action:10090?logintype=1&amp;url=" + enc("/page/account.htm") + "\">我的账户(需登录)</a></li>"
                + "<li><a href=\"action:2128?title=" + enc("退出登录") + "&amp;content=" + enc("确定要退出登录吗?")
                + "\">退出登录</a></li></ul>");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>"
                + body + "</body></html>";
    }

    private static String param(String query, String key) {
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equalsIgnoreCase(key)) {
                    return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    private static String enc(String s) {
        return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
