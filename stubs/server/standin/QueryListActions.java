package standin;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The query lists. Trade server (logged in): 7211 entrusts, 7212 deals, 7213 transfer log, each
 * for BeginDate..EndDate (yyyyMMdd; both empty: today). Quote server: 7221 news titles computed
 * from the market, 7223 a market list sorted as asked (quotes and rankings). Lists page by
 * StartPos (1-based; 0 also the first row) and MaxCount (&lt;= 0 or absent: all).
 */
final class QueryListActions {
    private QueryListActions() {
    }

    static void register(Actions a) {
        a.trade(7211, QueryListActions::entrusts);
        a.trade(7212, QueryListActions::deals);
        a.trade(7213, QueryListActions::transfers);
        a.quote(7221, QueryListActions::news);
        a.quote(7223, QueryListActions::marketList);
    }

    private static String today() {
        return LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    /** Whether a "yyyyMMdd HH:mm:ss" time falls in the request's BeginDate..EndDate. */
    private static boolean inRange(Request req, String time) {
        String begin = req.get("BeginDate");
        String end = req.get("EndDate");
        if (begin.isEmpty() && end.isEmpty()) {
            begin = end = today();
        }
        String day = time.substring(0, 8);
        return (begin.isEmpty() || day.compareTo(begin) >= 0) && (end.isEmpty() || day.compareTo(end) <= 0);
    }

    /** Adds the rows of one page (StartPos, MaxCount) to the grid and puts MaxCount and Grid. */
    private static void page(Request req, Reply reply, Grid g, List<Object[]> rows) {
        for (Object[] r : req.page(rows)) {
            g.row(r);
        }
        reply.put("TotalCount", rows.size()).put("MaxCount", g.dataRows()).put("Grid", g);
    }

    private static String direction(char d) {
        return d == 'B' ? "买入" : "卖出";
    }

    /** 7211: the session account's orders. */
    static void entrusts(Request req, Reply reply, State st) {
        State.Account acct = req.session().account();
        List<Object[]> rows = new ArrayList<>();
        for (State.Order o : st.orders()) {
            if (o.shareholder.account == acct && inRange(req, o.time)) {
                rows.add(new Object[] { o.time.substring(0, 8), o.time.substring(9), o.code, o.name,
                        direction(o.direction), Money.fmt(o.price), o.volume, o.dealVolume, o.status, o.contractNo });
            }
        }
        Grid g = Grid.withHeader("委托日期", "委托时间", "证券代码", "证券名称", "买卖", "委托价格", "委托数量", "成交数量",
                "状态", "合同号");
        reply.put("StockCodeIndex", 2).put("StockNameIndex", 3).put("StatusIndex", 8);
        page(req, reply, g, rows);
    }

    /** 7212: the session account's deals. */
    static void deals(Request req, Reply reply, State st) {
        State.Account acct = req.session().account();
        List<Object[]> rows = new ArrayList<>();
        for (State.Deal d : st.deals()) {
            if (d.order.shareholder.account == acct && inRange(req, d.time)) {
                rows.add(new Object[] { d.time.substring(0, 8), d.time.substring(9), d.order.code, d.order.name,
                        direction(d.order.direction), Money.fmt(d.price), d.volume, Money.fmt(d.amount), d.dealNo });
            }
        }
        Grid g = Grid.withHeader("成交日期", "成交时间", "证券代码", "证券名称", "买卖", "成交价格", "成交数量", "成交金额",
                "成交编号");
        reply.put("StockCodeIndex", 2).put("StockNameIndex", 3);
        page(req, reply, g, rows);
    }

    /** 7213: the client's transfer log (bank transfers and fund-account transfers). */
    static void transfers(Request req, Reply reply, State st) {
        List<Object[]> rows = new ArrayList<>();
        for (BankBook.Transfer t : BankBook.of(st).transfers(req.session().client)) {
            if (inRange(req, t.time)) {
                rows.add(new Object[] { t.time.substring(0, 8), t.time.substring(9), t.business, t.bank, t.fundAccount,
                        Money.fmt(t.amount), t.serialNo, "成功" });
            }
        }
        Grid g = Grid.withHeader("日期", "时间", "业务", "银行", "资金账号", "金额", "流水号", "状态");
        reply.put("StatusIndex", 7);
        page(req, reply, g, rows);
    }

    private static long changeBasisPoints(State.Security s) {
        return s.prevClose <= 0 ? 0 : (s.last - s.prevClose) * 10000 / s.prevClose;
    }

    private static String move(State.Security s) {
        return s.last > s.prevClose ? "上涨" : s.last < s.prevClose ? "下跌" : "平盘";
    }

    /**
     * 7221: one title per index (the market's close) and per stock, the biggest moves first:
     * "上证指数上涨0.41%,报3051.23点" / "贵州茅台(600519)上涨0.74%,报1688.00元,成交额39.45亿".
     */
    static void news(Request req, Reply reply, State st) {
        List<State.Security> indexes = new ArrayList<>();
        List<State.Security> stocks = new ArrayList<>();
        for (State.Security s : st.securities()) {
            if (s.kind == State.Kind.INDEX) {
                indexes.add(s);
            } else if (s.kind == State.Kind.STOCK) {
                stocks.add(s);
            }
        }
        stocks.sort(Comparator.comparingLong((State.Security s) -> -Math.abs(changeBasisPoints(s))).thenComparing(s -> s.code));
        List<Object[]> rows = new ArrayList<>();
        for (State.Security s : indexes) {
            rows.add(new Object[] { s.market.label + "市场:" + s.name + move(s) + Money.changePct(s.last, s.prevClose).replace("-", "")
                    + ",报" + Money.fmt(s.last) + "点", s.code, s.name, s.market.no });
        }
        for (State.Security s : stocks) {
            rows.add(new Object[] { s.name + "(" + s.code + ")" + move(s) + Money.changePct(s.last, s.prevClose).replace("-", "")
                    + ",报" + Money.fmt(s.last) + "元,成交额" + Money.fmt(s.turnover / 100000000) + "亿", s.code, s.name,
                    s.market.no });
        }
        Grid g = Grid.withHeader("标题", "证券代码", "证券名称", "市场");
        reply.put("StockCodeIndex", 1).put("StockNameIndex", 2).put("NewMarketNoIndex", 3);
        page(req, reply, g, rows);
    }

    /**
     * 7223: Market (number or name; empty: all), Board (exact; empty: any), SecurityKind (STOCK, INDEX or
     * FUND; empty: all but indexes), Sort (0 code, 1 change %, 2 volume, 3 turnover), Direction
     * (1 descending, 0 ascending). Grid 代码|名称|最新价|涨跌|涨幅|成交量|成交额|市场.
     */
    static void marketList(Request req, Reply reply, State st) {
        State.Market m = req.get("Market").isEmpty() ? null : State.Market.of(req.get("Market"));
        if (!req.get("Market").isEmpty() && m == null) {
            throw new Refused("没有这个市场:" + req.get("Market"));
        }
        String board = req.get("Board");
        String kind = req.get("SecurityKind").toUpperCase();
        List<State.Security> list = new ArrayList<>();
        for (State.Security s : st.securities()) {
            boolean kindOk = kind.isEmpty() ? s.kind != State.Kind.INDEX : s.kind.name().equals(kind);
            if ((m == null || s.market == m) && (board.isEmpty() || s.board.equals(board)) && kindOk) {
                list.add(s);
            }
        }
        Comparator<State.Security> order;
        switch (req.getInt("Sort", 0)) {
            case 1:
                order = Comparator.comparingLong(QueryListActions::changeBasisPoints);
                break;
            case 2:
                order = Comparator.comparingLong(s -> s.volume);
                break;
            case 3:
                order = Comparator.comparingLong(s -> s.turnover);
                break;
            default:
                order = Comparator.comparing(s -> s.code);
                break;
        }
        if (req.getInt("Direction", 0) == 1) {
            order = order.reversed();
        }
        list.sort(order.thenComparing(s -> s.code));
        List<Object[]> rows = new ArrayList<>();
        for (State.Security s : list) {
            rows.add(new Object[] { s.code, s.name, Money.fmt(s.last), Money.fmt(s.last - s.prevClose),
                    Money.changePct(s.last, s.prevClose), s.volume, Money.fmt(s.turnover), s.market.no });
        }
        Grid g = Grid.withHeader("代码", "名称", "最新价", "涨跌", "涨幅", "成交量", "成交额", "市场");
        reply.put("StockCodeIndex", 0).put("StockNameIndex", 1).put("NewMarketNoIndex", 7);
        page(req, reply, g, rows);
    }
}
