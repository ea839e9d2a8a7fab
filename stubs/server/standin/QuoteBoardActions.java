package standin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Quote boards (Kind 0): the sorted lists of the quote panels (1191, 1196, 1207) and of the list
 * page 1505, and the fund/futures menu of page 1514. Data: the securities, and the sections
 * [quote boards], [quote blocks] and [quote daily] of the data file.
 *
 * <p>Lists: 20191, 20192, 20194, 20198, 20199 list securities named by StockCode: comma-separated
 * board codes ("1101,1201,1206,120B", "2104", "5110,5181"), block names or codes ("红筹股",
 * "881101") or security codes; 20198 with no StockCode lists every index. 20196 lists the blocks of
 * a class (StockCode 4661: industries), each as a price-weighted index of its members (base 1000).
 * Rows are sorted on AccountIndex (0 change %, 1 amplitude, 2 last price, 3 change, 4 turnover, 5
 * volume, 6 turnover rate, 7 code) in Direction (1 descending, 0 ascending; ties by code) and paged
 * by StartPos and MaxCount. Reply: Grid 代码|名称|最新价|涨跌|涨幅|昨收|成交量|成交额|市场|换手率|振幅
 * with the index fields of action 60 plus TurnoverRateIndex and AmplitudeIndex, TotalCount (rows
 * before paging), StartPos and MaxCount (rows sent).
 *
 * <p>20190: the menu of page 1514, one row per board with a menu group: Grid
 * 菜单号|分组|名称|功能号|排序|代码|市场|个数|显示 (显示 "F" when the board has no securities).
 */
final class QuoteBoardActions {
    private QuoteBoardActions() {
    }

    static void register(Actions a) {
        a.quote(20190, QuoteBoardActions::menu);
        for (int action : new int[] { 20191, 20192, 20194, 20198, 20199 }) {
            a.quote(action, QuoteBoardActions::list);
        }
        a.quote(20196, QuoteBoardActions::blockList);
    }

    /** One row of a list: a security, or a block as an index of its members. Money in cents. */
    private static final class Line {
        String code, name, market;
        long last, prev, high, low, volume, turnover;
        /** Shares traded and floating shares, for the turnover rate (floating 0: unknown). */
        long traded, floating;
    }

    static void list(Request req, Reply reply, State st) {
        List<State.Security> chosen = new ArrayList<>();
        if (req.getInt("Action", 0) == 20198 && req.get("StockCode").isEmpty()) {
            for (State.Security s : st.securities()) {
                if (s.kind == State.Kind.INDEX) {
                    chosen.add(s);
                }
            }
        } else {
            chosen.addAll(select(st, req.get("StockCode")));
        }
        Map<String, String[]> daily = daily(st);
        List<Line> lines = new ArrayList<>();
        for (State.Security s : chosen) {
            lines.add(line(s, daily));
        }
        send(req, reply, lines);
    }

    static void blockList(Request req, Reply reply, State st) {
        Map<String, String[]> daily = daily(st);
        List<Line> lines = new ArrayList<>();
        for (String[] b : st.section("quote blocks")) {
            if (!b[2].equals(req.get("StockCode"))) {
                continue;
            }
            Line sum = new Line();
            sum.code = b[0];
            sum.name = b[1];
            sum.market = "";
            for (State.Security s : members(st, b)) {
                Line l = line(s, daily);
                sum.last += l.last;
                sum.prev += l.prev;
                sum.high += l.high;
                sum.low += l.low;
                sum.volume += l.volume;
                sum.turnover += l.turnover;
                sum.traded += l.traded;
                sum.floating += l.floating;
            }
            if (sum.prev > 0) {
                long base = sum.prev;
                sum.last = scale(sum.last, base);
                sum.high = scale(sum.high, base);
                sum.low = scale(sum.low, base);
                sum.prev = 100000;
                lines.add(sum);
            }
        }
        send(req, reply, lines);
    }

    static void menu(Request req, Reply reply, State st) {
        Grid g = Grid.withHeader("菜单号", "分组", "名称", "功能号", "排序", "代码", "市场", "个数", "显示");
        for (String[] b : st.section("quote boards")) {
            if (!b[4].isEmpty()) {
                int n = select(st, b[0]).size();
                g.row(b[0], b[4], b[3], 20191, 1, b[0], State.Market.of(b[1]).no, n, n > 0 ? "T" : "F");
            }
        }
        reply.put("MaxCount", g.dataRows()).put("Grid", g);
    }

    /** The securities a StockCode names, in the order named, each once. */
    private static List<State.Security> select(State st, String stockCode) {
        Set<State.Security> out = new LinkedHashSet<>();
        for (String token : stockCode.split(",")) {
            token = token.trim();
            String[] board = find(st.section("quote boards"), token);
            String[] block = board == null ? find(st.section("quote blocks"), token) : null;
            if (board != null) {
                for (State.Security s : st.securities()) {
                    if (s.market == State.Market.of(board[1]) && s.board.equals(board[2])) {
                        out.add(s);
                    }
                }
            } else if (block != null) {
                out.addAll(members(st, block));
            } else if (st.security(token) != null) {
                out.add(st.security(token));
            }
        }
        return new ArrayList<>(out);
    }

    /** The record whose code (field 0) or name (field 1) is the token, or null. */
    private static String[] find(List<String[]> records, String token) {
        for (String[] f : records) {
            if (!token.isEmpty() && (f[0].equalsIgnoreCase(token) || f[1].equals(token))) {
                return f;
            }
        }
        return null;
    }

    /** A block's members: the listed codes, or for an industry the A shares of that industry. */
    private static List<State.Security> members(State st, String[] block) {
        List<State.Security> out = new ArrayList<>();
        if (block[3].isEmpty()) {
            for (State.Security s : st.securities()) {
                if ((s.market == State.Market.SH || s.market == State.Market.SZ) && s.kind == State.Kind.STOCK
                        && s.industry.equals(block[1])) {
                    out.add(s);
                }
            }
        } else {
            for (String code : block[3].split(",")) {
                State.Security s = st.security(code.trim());
                if (s != null) {
                    out.add(s);
                }
            }
        }
        return out;
    }

    private static Map<String, String[]> daily(State st) {
        Map<String, String[]> map = new HashMap<>();
        for (String[] f : st.section("quote daily")) {
            map.put(f[0], f);
        }
        return map;
    }

    private static Line line(State.Security s, Map<String, String[]> daily) {
        Line l = new Line();
        String[] d = daily.get(s.code);
        l.code = s.code;
        l.name = s.name;
        l.market = s.market.no;
        l.last = s.last;
        l.prev = s.prevClose;
        l.high = d == null ? Math.max(s.last, s.prevClose) : Math.max(Money.parse(d[1]), s.last);
        l.low = d == null ? Math.min(s.last, s.prevClose) : Math.min(Money.parse(d[2]), s.last);
        l.volume = s.volume;
        l.turnover = s.turnover;
        // Shanghai/Shenzhen volumes are in lots of 100 shares
        l.traded = s.market == State.Market.SH || s.market == State.Market.SZ ? s.volume * 100 : s.volume;
        l.floating = d == null ? 0 : Long.parseLong(d[3]);
        return l;
    }

    /** value / base as an index of base 1000.00, in cents */
    private static long scale(long value, long base) {
        return BigDecimal.valueOf(value).multiply(BigDecimal.valueOf(100000))
                .divide(BigDecimal.valueOf(base), 0, RoundingMode.HALF_UP).longValueExact();
    }

    private static double ratio(long a, long b) {
        return b == 0 ? 0 : (double) a / b;
    }

    /** a / b as a percentage with 2 decimals and a "%" */
    private static String pct(long a, long b) {
        return b <= 0 ? "--" : BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(100))
                .divide(BigDecimal.valueOf(b), 2, RoundingMode.HALF_UP).toPlainString() + "%";
    }

    private static double key(Line l, int field) {
        switch (field) {
            case 1:
                return ratio(l.high - l.low, l.prev);
            case 2:
                return l.last;
            case 3:
                return l.last - l.prev;
            case 4:
                return l.turnover;
            case 5:
                return l.volume;
            case 6:
                return ratio(l.traded, l.floating);
            default:
                return ratio(l.last - l.prev, l.prev);
        }
    }

    /** Sorts, pages and writes the reply. */
    private static void send(Request req, Reply reply, List<Line> lines) {
        int field = req.getInt("AccountIndex", 0);
        Comparator<Line> order = field == 7 ? Comparator.comparing((Line l) -> l.code)
                : Comparator.comparingDouble((Line l) -> key(l, field));
        if (req.getInt("Direction", 1) != 0) {
            order = order.reversed();
        }
        lines.sort(order.thenComparing(l -> l.code));
        int start = Math.max(0, req.getInt("StartPos", 0));
        int max = req.getInt("MaxCount", 0);
        int end = max > 0 ? Math.min(lines.size(), start + max) : lines.size();
        Grid g = Grid.withHeader("代码", "名称", "最新价", "涨跌", "涨幅", "昨收", "成交量", "成交额", "市场", "换手率", "振幅");
        for (int i = start; i < end; i++) {
            Line l = lines.get(i);
            g.row(l.code, l.name, Money.fmt(l.last), Money.fmt(l.last - l.prev), Money.changePct(l.last, l.prev),
                    Money.fmt(l.prev), l.volume, Money.fmt(l.turnover), l.market,
                    l.floating > 0 ? pct(l.traded, l.floating) : "--", pct(l.high - l.low, l.prev));
        }
        QuoteActions.quoteIndexes(reply).put("TurnoverRateIndex", 9)
                .put("AmplitudeIndex", 10)
                .put("TotalCount", lines.size())
                .put("StartPos", start)
                .put("MaxCount", g.dataRows())
                .put("Grid", g);
    }
}
