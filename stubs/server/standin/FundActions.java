package standin;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The fund pages. Funds have a net value (4 decimals), a minimum subscription, a fund company and a
 * status; listed ones (SH/SZ) are subscribed and redeemed on the exchange pages, their shares kept
 * as ordinary holdings of the shareholder account; over-the-counter (OTC) ones are kept per client
 * in hundredths of a share. Graded funds split a parent fund into A and B shares and merge them back.
 * Regular investment plans (定投) are kept per client.
 *
 * <p>Actions: 150/151 and 110 for listed fund codes (hooked from {@link OrderActions}), 523 limit,
 * 6001 split/merge count, 632 merge, 633 split, 145 fund detail, 551 open plan, 552 cancel plan,
 * 553 list plans, 615 modify plan, and for the OTC pages 7401 fund query, 7402 order
 * (认购/申购/赎回), 7403 fund list, 7404 dividend mode.
 */
public final class FundActions {
    private FundActions() {
    }

    static final String SUBSCRIBING = "认购期";
    static final String NORMAL = "正常";
    static final String NO_BUY = "暂停申购";
    static final String NO_REDEEM = "暂停赎回";
    /** Names of the plan expiry types 0, 1, 2 (the app's setting tzttradefunddtkhqmtj). */
    static final String[] PLAN_TYPES = { "截止日期", "成功金额", "成功次数" };
    /** Dividend modes 0, 1. */
    static final String[] DIVIDEND = { "红利再投资", "现金红利" };

    /** One fund. */
    public static final class Fund {
        public final String code;
        public final String name;
        /** SH or SZ for a listed fund, null for an OTC fund. */
        public final State.Market market;
        /** Net value in ten-thousandths. */
        public long nav;
        /** Minimum subscription in cents. */
        public final long min;
        public final String companyCode;
        public final String companyName;
        public String status;

        Fund(String code, String name, State.Market market, long nav, long min, String companyCode, String companyName,
                String status) {
            this.code = code;
            this.name = name;
            this.market = market;
            this.nav = nav;
            this.min = min;
            this.companyCode = companyCode;
            this.companyName = companyName;
            this.status = status;
        }

        String marketName() {
            return market == null ? "场外" : market.label;
        }
    }

    /** A graded fund: unit = ratioA + ratioB parent shares split into ratioA A shares and ratioB B shares. */
    public static final class Graded {
        public final String parent;
        public final String a;
        public final String b;
        public final long ratioA;
        public final long ratioB;

        Graded(String parent, String a, String b, long ratioA, long ratioB) {
            this.parent = parent;
            this.a = a;
            this.b = b;
            this.ratioA = ratioA;
            this.ratioB = ratioB;
        }

        long unit() {
            return ratioA + ratioB;
        }
    }

    /** OTC shares of one fund held by one client. */
    public static final class OtcHolding {
        public final String code;
        /** Hundredths of a share. */
        public long shares;
        /** Cents. */
        public long cost;
        /** 0 红利再投资, 1 现金红利. */
        public int dividend;

        OtcHolding(String code, long shares, long cost, int dividend) {
            this.code = code;
            this.shares = shares;
            this.cost = cost;
            this.dividend = dividend;
        }
    }

    /** A regular investment plan. */
    public static final class Plan {
        public final int id;
        public final String clientNo;
        public final String code;
        public long amount;
        /** 0 end date (param yyyyMMdd), 1 success amount (param money), 2 success count. */
        public int type;
        public String param;
        public int day;

        Plan(int id, String clientNo, String code, long amount, int type, String param, int day) {
            this.id = id;
            this.clientNo = clientNo;
            this.code = code;
            this.amount = amount;
            this.type = type;
            this.param = param;
            this.day = day;
        }
    }

    /** The fund area's part of {@link State}. */
    public static final class Funds {
        public final Map<String, Fund> funds = new LinkedHashMap<>();
        public final Map<String, Graded> graded = new LinkedHashMap<>();
        /** Client number -> code -> OTC holding. */
        public final Map<String, Map<String, OtcHolding>> otc = new LinkedHashMap<>();
        public final List<Plan> plans = new ArrayList<>();
        public int planCounter;
        public int applyCounter;

        Map<String, OtcHolding> otcOf(String clientNo) {
            return otc.computeIfAbsent(clientNo, k -> new LinkedHashMap<>());
        }

        /** A client's OTC shares of a fund, in hundredths of a share (0 when none). */
        public long otcShares(String clientNo, String code) {
            OtcHolding h = otc.getOrDefault(clientNo, Map.of()).get(code);
            return h == null ? 0 : h.shares;
        }

        /** A client's plans. */
        public List<Plan> plansOf(String clientNo) {
            List<Plan> list = new ArrayList<>();
            for (Plan p : plans) {
                if (p.clientNo.equals(clientNo)) {
                    list.add(p);
                }
            }
            return list;
        }
    }

    static void register(Actions a) {
        a.trade(523, FundActions::limit);
        a.trade(6001, FundActions::splitMergeCount);
        a.trade(632, (req, reply, st) -> splitMerge(req, reply, st, false));
        a.trade(633, (req, reply, st) -> splitMerge(req, reply, st, true));
        a.trade(145, FundActions::detail);
        a.trade(551, (req, reply, st) -> savePlan(req, reply, st, false));
        a.trade(615, (req, reply, st) -> savePlan(req, reply, st, true));
        a.trade(552, FundActions::cancelPlan);
        a.trade(553, FundActions::listPlans);
        a.trade(7401, FundActions::otcQuery);
        a.trade(7402, FundActions::otcOrder);
        a.trade(7403, FundActions::otcList);
        a.trade(7404, FundActions::dividendMode);
    }

    // ---------------------------------------------------------------- loading

    /**
     * Builds the fund state from the sections [funds], [gradedfunds], [fundholdings] and
     * [fundplans] (see the data file). Shares of listed funds are ordinary [holdings] records.
     */
    static Funds load(State st, Map<String, List<String[]>> sections) throws IOException {
        Funds f = new Funds();
        for (String[] r : rows(sections, "funds", 8)) {
            State.Market m = r[2].equalsIgnoreCase("OTC") ? null : State.Market.of(r[2]);
            if (m == null && !r[2].equalsIgnoreCase("OTC")) {
                throw new IOException("[funds] " + r[0] + ": market must be SH, SZ or OTC");
            }
            f.funds.put(r[0], new Fund(r[0], r[1], m, nav(r[3]), Money.parse(r[4]), r[5], r[6], r[7]));
        }
        for (String[] r : rows(sections, "gradedfunds", 5)) {
            for (int i = 0; i < 3; i++) {
                if (!f.funds.containsKey(r[i])) {
                    throw new IOException("[gradedfunds] unknown fund " + r[i]);
                }
            }
            f.graded.put(r[0], new Graded(r[0], r[1], r[2], Long.parseLong(r[3]), Long.parseLong(r[4])));
        }
        for (String[] r : rows(sections, "fundholdings", 5)) {
            if (st.client(r[0]) == null || !f.funds.containsKey(r[1])) {
                throw new IOException("[fundholdings] unknown client or fund: " + r[0] + "|" + r[1]);
            }
            long shares = new BigDecimal(r[2]).movePointRight(2).longValueExact();
            long cost = new BigDecimal(r[3]).multiply(new BigDecimal(r[2])).movePointRight(2)
                    .setScale(0, RoundingMode.HALF_UP).longValueExact();
            f.otcOf(r[0]).put(r[1], new OtcHolding(r[1], shares, cost, dividendOf(r[4])));
        }
        for (String[] r : rows(sections, "fundplans", 6)) {
            if (st.client(r[0]) == null || !f.funds.containsKey(r[1])) {
                throw new IOException("[fundplans] unknown client or fund: " + r[0] + "|" + r[1]);
            }
            f.plans.add(new Plan(++f.planCounter, r[0], r[1], Money.parse(r[2]), Integer.parseInt(r[3]), r[4],
                    Integer.parseInt(r[5])));
        }
        return f;
    }

    private static List<String[]> rows(Map<String, List<String[]>> sections, String name, int fields)
            throws IOException {
        List<String[]> rows = sections.getOrDefault(name, List.of());
        for (String[] r : rows) {
            if (r.length != fields) {
                throw new IOException("[" + name + "] needs " + fields + " fields, has " + r.length + ": "
                        + String.join("|", r));
            }
        }
        return rows;
    }

    private static int dividendOf(String s) {
        return s.equals(DIVIDEND[1]) || s.equals("1") ? 1 : 0;
    }

    // ---------------------------------------------------------------- helpers

    /** Net value text (up to 4 decimals) in ten-thousandths. */
    static long nav(String s) {
        return new BigDecimal(s.trim()).movePointRight(4).longValueExact();
    }

    static String fmtNav(long v) {
        return BigDecimal.valueOf(v, 4).toPlainString();
    }

    /** Hundredths of a share as text with 2 decimals. */
    static String fmtShares(long v) {
        return BigDecimal.valueOf(v, 2).toPlainString();
    }

    /** The fund of a code, or null. */
    static Fund fund(State st, String code) {
        return st.funds == null ? null : st.funds.funds.get(code);
    }

    /** The name of a fund code for the holdings list; the code itself when it is no fund. */
    static String name(State st, String code) {
        Fund f = fund(st, code);
        return f == null ? code : f.name;
    }

    /** The net value of a fund code for the holdings list; 0.00 when it is no fund. */
    static String price(State st, String code) {
        Fund f = fund(st, code);
        return f == null ? "0.00" : fmtNav(f.nav);
    }

    /** A listed fund as a security of its market, priced at its net value to the cent; null when none. */
    static State.Security security(State st, String code) {
        Fund f = fund(st, code);
        if (f == null || f.market == null) {
            return null;
        }
        long price = (f.nav + 50) / 100;
        return new State.Security(f.code, f.market, State.Kind.FUND, f.name, price, price, 0, 0, "基金", "-");
    }

    /** The fund a request names, or a refusal. */
    private static Fund known(State st, String code) {
        if (code.isEmpty()) {
            throw new Refused("请输入基金代码");
        }
        Fund f = fund(st, code);
        if (f == null) {
            throw new Refused("基金代码" + code + "不存在");
        }
        return f;
    }

    /** FUNDCODE (any case), else the FUNDCODE line of Hsstring, else StockCode. */
    static String fundCode(Request req) {
        String code = req.getIgnoreCase("FUNDCODE");
        if (code.isEmpty()) {
            for (String line : req.getIgnoreCase("Hsstring").split("[\\r\\n]+")) {
                int eq = line.indexOf('=');
                if (eq > 0 && line.substring(0, eq).trim().equalsIgnoreCase("FUNDCODE")) {
                    code = line.substring(eq + 1).trim();
                }
            }
        }
        return code.isEmpty() ? req.getIgnoreCase("StockCode") : code;
    }

    /** A whole number of shares (> 0), or a refusal naming it. */
    private static long wholeShares(String text, String what) {
        long v;
        try {
            v = Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            throw new Refused(what + "必须是整数:" + text);
        }
        if (v <= 0) {
            throw new Refused(what + "必须大于0");
        }
        return v;
    }

    /** The client's shareholder account named by the request (WTAccount in any case), checked against the market. */
    private static State.Shareholder shareholder(Request req, State.Market market) {
        String wt = req.getIgnoreCase("WTAccount");
        if (wt.isEmpty()) {
            throw new Refused("请选择股东账号");
        }
        State.Shareholder sh = req.session().account().shareholder(wt);
        if (sh == null) {
            throw new Refused("股东账号" + wt + "不是本客户的账号");
        }
        String type = req.getIgnoreCase("WTAccountType");
        if (!type.isEmpty() && !type.equalsIgnoreCase(sh.type)) {
            throw new Refused("股东账号" + wt + "的类别是" + sh.type + ",不是" + type);
        }
        if (market != null && sh.market != market) {
            throw new Refused("股东账号" + wt + "不能交易" + market.label + "市场的基金");
        }
        return sh;
    }

    private static Map<String, OtcHolding> otcOf(Request req, State st) {
        return st.funds.otcOf(req.session().client.clientNo);
    }

    private static long otcShares(Request req, State st, String code) {
        OtcHolding h = otcOf(req, st).get(code);
        return h == null ? 0 : h.shares;
    }

    private static String today() {
        return LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    // ---------------------------------------------------------------- listed funds: 150/151, 110, 523

    /**
     * 150 (subscribe) / 151 (redeem) for a listed fund code, called first by OrderActions: the
     * fund's name and net value, the cash (BankLsh), buysell, and a header-less Grid of the
     * shareholder accounts of the fund's market, each "account|type|max" where max is the cash
     * (subscribe) or the available shares (redeem). False when the code is no fund (stocks go on).
     */
    static boolean pageQuery(Request req, Reply reply, State st, boolean buy) {
        Fund f = fund(st, req.getIgnoreCase("StockCode"));
        if (f == null) {
            return false;
        }
        if (f.market == null) {
            throw new Refused(f.name + "(" + f.code + ")是场外基金,请在场外基金页面办理");
        }
        State.Account acct = req.session().account();
        Grid g = Grid.noHeader();
        for (State.Shareholder sh : acct.shareholders) {
            if (sh.market == f.market) {
                g.row(sh.code, sh.type, buy ? Money.fmt(acct.cash) : String.valueOf(sh.available(f.code)));
            }
        }
        reply.put("StockCode", f.code)
                .put("Title", f.name)
                .put("Price", fmtNav(f.nav))
                .put("NewMarketNo", f.market.no)
                .put("StockKind", "基金")
                .put("buysell", "1")
                .put("BankLsh", Money.fmt(acct.cash))
                .put("BankMoney", Money.fmt(acct.cash))
                .put("FundStatus", f.status)
                .put("MinMoney", Money.fmt(f.min))
                .put("MaxCount", g.dataRows())
                .put("Grid", g);
        return true;
    }

    /**
     * 110 for a fund code, called first by OrderActions: WTAccountType, WTAccount, StockCode, Volume,
     * Direction B (subscribe: Volume is the amount in yuan, shares = amount / net value, whole
     * shares) or S (redeem: Volume is whole shares, paid at the net value); recorded as an order of
     * the shares at the net value to the cent. False when the code is no fund.
     */
    static boolean order(Request req, Reply reply, State st) {
        Fund f = fund(st, req.getIgnoreCase("StockCode"));
        if (f == null) {
            return false;
        }
        if (f.market == null) {
            throw new Refused(f.name + "(" + f.code + ")是场外基金,请在场外基金页面办理");
        }
        String dir = req.getIgnoreCase("Direction").toUpperCase();
        boolean buy;
        if (dir.equals("B") || dir.equals("1")) {
            buy = true;
        } else if (dir.equals("S") || dir.equals("2")) {
            buy = false;
        } else {
            throw new Refused("申购赎回方向错误:" + dir);
        }
        State.Shareholder sh = shareholder(req, f.market);
        State.Account acct = sh.account;
        State.Security s = security(st, f.code);
        int no = ++st.funds.applyCounter;
        if (buy) {
            if (f.status.equals(NO_BUY)) {
                throw new Refused(f.name + "暂停申购");
            }
            long amount = Money.positive(req.get("Volume"), "申购金额");
            if (amount < f.min) {
                throw new Refused("申购金额不能低于最低申购金额" + Money.fmt(f.min) + "元");
            }
            if (amount > acct.cash) {
                throw new Refused("可用资金不足,可用" + Money.fmt(acct.cash) + "元");
            }
            long shares = amount * 100 / f.nav;
            if (shares <= 0) {
                throw new Refused("申购金额不足1份");
            }
            acct.cash -= amount;
            State.Holding h = sh.holdings.computeIfAbsent(f.code, c -> new State.Holding(c, 0, 0, 0));
            h.quantity += shares;
            h.available += shares;
            h.cost += amount;
            st.record(sh, s, true, s.last, shares, amount);
            reply.info((f.status.equals(SUBSCRIBING) ? "认购" : "申购") + "委托成功,申请编号:" + no + ",金额"
                    + Money.fmt(amount) + "元,确认份额" + shares + "份");
            reply.put("ShareVolume", shares);
        } else {
            if (f.status.equals(SUBSCRIBING)) {
                throw new Refused(f.name + "尚在认购期,不能赎回");
            }
            if (f.status.equals(NO_REDEEM)) {
                throw new Refused(f.name + "暂停赎回");
            }
            long shares = wholeShares(req.get("Volume"), "赎回份额");
            State.Holding h = sh.holdings.get(f.code);
            long avail = h == null ? 0 : h.available;
            if (shares > avail) {
                throw new Refused("可赎回份额不足,可赎回" + avail + "份");
            }
            long value = shares * f.nav / 100;
            sh.take(f.code, shares);
            acct.cash += value;
            st.record(sh, s, false, s.last, shares, value);
            reply.info("赎回委托成功,申请编号:" + no + ",赎回" + shares + "份,金额" + Money.fmt(value) + "元");
            reply.put("Amount", Money.fmt(value));
        }
        reply.put("EntrustNo", no);
        return true;
    }

    /**
     * 523: split_amount for stockcode on WTAccount: the available shares when Direction is 43 (or
     * S/2), else the most money one can subscribe (the cash).
     */
    static void limit(Request req, Reply reply, State st) {
        Fund f = known(st, req.getIgnoreCase("StockCode"));
        State.Shareholder sh = shareholder(req, f.market);
        String dir = req.getIgnoreCase("Direction").toUpperCase();
        boolean redeem = dir.equals("43") || dir.equals("S") || dir.equals("2");
        reply.put("StockCode", f.code)
                .put("split_amount", redeem ? String.valueOf(sh.available(f.code)) : Money.fmt(sh.account.cash));
    }

    // ---------------------------------------------------------------- graded funds: 6001, 632, 633

    private static Graded graded(State st, String code) {
        Fund f = known(st, code);
        Graded g = st.funds.graded.get(f.code);
        if (g == null) {
            throw new Refused(f.name + "(" + f.code + ")不是分级基金母基金,不能分拆合并");
        }
        return g;
    }

    /**
     * 6001: StockCode (parent), WTACCOUNT, WTACCOUNTTYPE, DIRECTION 47 split / 48 merge. The count
     * goes back as ErrorNo (the page reads the result code): parent shares that can be split, or
     * parent shares that the A and B shares on the account can be merged into. Also in Count.
     */
    static void splitMergeCount(Request req, Reply reply, State st) {
        Graded g = graded(st, req.getIgnoreCase("StockCode"));
        State.Shareholder sh = shareholder(req, fund(st, g.parent).market);
        String dir = req.getIgnoreCase("DIRECTION");
        long count;
        if (dir.equals("47")) {
            count = sh.available(g.parent) / g.unit() * g.unit();
        } else if (dir.equals("48")) {
            count = Math.min(sh.available(g.a) / g.ratioA, sh.available(g.b) / g.ratioB) * g.unit();
        } else {
            throw new Refused("业务类别错误:" + dir);
        }
        count = Math.min(count, Integer.MAX_VALUE);
        reply.put("ErrorNo", count).put("Count", count);
    }

    /**
     * 633 split / 632 merge: StockCode (parent), Volume (parent shares, a whole number of units),
     * WtAccount, WtAccountType. Split: the parent shares become A and B shares; merge: A and B
     * shares become parent shares. Costs move with the shares.
     */
    static void splitMerge(Request req, Reply reply, State st, boolean split) {
        Graded g = graded(st, req.getIgnoreCase("StockCode"));
        State.Shareholder sh = shareholder(req, fund(st, g.parent).market);
        String what = split ? "分拆" : "合并";
        long volume = wholeShares(req.get("Volume"), what + "数量");
        if (volume % g.unit() != 0) {
            throw new Refused(what + "数量必须是" + g.unit() + "的整数倍");
        }
        long units = volume / g.unit();
        int no = ++st.funds.applyCounter;
        if (split) {
            long avail = sh.available(g.parent);
            if (volume > avail) {
                throw new Refused("可分拆数量不足,可分拆" + (avail / g.unit() * g.unit()) + "份");
            }
            long cost = sh.take(g.parent, volume);
            put(sh, g.a, units * g.ratioA, cost * g.ratioA / g.unit());
            put(sh, g.b, units * g.ratioB, cost - cost * g.ratioA / g.unit());
            reply.info("分拆委托成功,申请编号:" + no + "," + fund(st, g.parent).name + volume + "份分拆为"
                    + fund(st, g.a).name + units * g.ratioA + "份和" + fund(st, g.b).name + units * g.ratioB + "份");
        } else {
            long needA = units * g.ratioA;
            long needB = units * g.ratioB;
            if (needA > sh.available(g.a) || needB > sh.available(g.b)) {
                long can = Math.min(sh.available(g.a) / g.ratioA, sh.available(g.b) / g.ratioB) * g.unit();
                throw new Refused("可合并数量不足,可合并" + can + "份");
            }
            long cost = sh.take(g.a, needA) + sh.take(g.b, needB);
            put(sh, g.parent, volume, cost);
            reply.info("合并委托成功,申请编号:" + no + "," + fund(st, g.a).name + needA + "份和" + fund(st, g.b).name
                    + needB + "份合并为" + fund(st, g.parent).name + volume + "份");
        }
        reply.put("EntrustNo", no);
    }

    private static void put(State.Shareholder sh, String code, long shares, long cost) {
        State.Holding h = sh.holdings.computeIfAbsent(code, c -> new State.Holding(c, 0, 0, 0));
        h.quantity += shares;
        h.available += shares;
        h.cost += cost;
    }

    // ---------------------------------------------------------------- 145 fund detail

    /**
     * 145: FUNDCODE (or Hsstring "FUNDCODE=..."); empty lists every fund. Grid with a header:
     * code, name, net value, minimum subscription, company code, company name, status, market; the
     * *Index fields name the columns (JJGSDM too, as the regular investment page reads it).
     */
    static void detail(Request req, Reply reply, State st) {
        String code = fundCode(req);
        Grid g = Grid.withHeader("基金代码", "基金名称", "基金净值", "最低申购金额", "基金公司代码", "基金公司名称", "基金状态", "交易市场");
        if (!code.isEmpty()) {
            Fund f = known(st, code);
            g.row(f.code, f.name, fmtNav(f.nav), Money.fmt(f.min), f.companyCode, f.companyName, f.status, f.marketName());
        } else {
            for (Fund f : st.funds.funds.values()) {
                g.row(f.code, f.name, fmtNav(f.nav), Money.fmt(f.min), f.companyCode, f.companyName, f.status,
                        f.marketName());
            }
        }
        reply.put("JJDMIndex", 0)
                .put("JJMCIndex", 1)
                .put("PriceIndex", 2)
                .put("propriceindex", 3)
                .put("JJGSDM", 4)
                .put("JJGSDMIndex", 4)
                .put("JJGSMCIndex", 5)
                .put("JJZTIndex", 6)
                .put("MarketIndex", 7)
                .put("MaxCount", g.dataRows())
                .put("Grid", g);
    }

    // ---------------------------------------------------------------- regular investment plans

    /**
     * 551 open / 615 modify (with ContactID): FUNDCODE, FUNDACCOUNT (the client number, may be
     * empty), JJDJGSDM (fund company code, may be empty), Volume (amount per deduction, at least the
     * fund's minimum), SENDDAY (1-31), RationType 0 (ENDDATE yyyyMMdd after today), 1 (MaxPrice) or
     * 2 (MaxTime).
     */
    static void savePlan(Request req, Reply reply, State st, boolean modify) {
        String clientNo = req.session().client.clientNo;
        Plan old = null;
        if (modify) {
            old = plan(req, st);
        }
        Fund f = known(st, fundCode(req));
        if (old != null && !old.code.equals(f.code)) {
            throw new Refused("协议" + old.id + "的基金是" + old.code + ",不是" + f.code);
        }
        checkFundAccount(req);
        String company = req.getIgnoreCase("JJDJGSDM");
        if (!company.isEmpty() && !company.equals(f.companyCode)) {
            throw new Refused("基金公司代码" + company + "与基金" + f.code + "不符");
        }
        if (f.status.equals(SUBSCRIBING)) {
            throw new Refused(f.name + "尚在认购期,不能办理定投");
        }
        if (f.status.equals(NO_BUY)) {
            throw new Refused(f.name + "暂停申购,不能办理定投");
        }
        long amount = Money.positive(req.get("Volume"), "定投金额");
        if (amount < f.min) {
            throw new Refused("定投金额不能低于最低申购金额" + Money.fmt(f.min) + "元");
        }
        int day = req.getInt("SENDDAY", 0);
        if (day < 1 || day > 31) {
            throw new Refused("扣款日期错误:" + req.get("SENDDAY"));
        }
        int type = req.getInt("RationType", -1);
        String param;
        if (type == 0) {
            param = req.getIgnoreCase("ENDDATE");
            try {
                if (!LocalDate.parse(param, DateTimeFormatter.BASIC_ISO_DATE).isAfter(LocalDate.now())) {
                    throw new Refused("截止日期必须晚于今天");
                }
            } catch (DateTimeParseException e) {
                throw new Refused("截止日期错误:" + param);
            }
        } else if (type == 1) {
            long max = Money.positive(req.getIgnoreCase("MaxPrice"), "成功金额");
            if (max < amount) {
                throw new Refused("成功金额不能低于定投金额");
            }
            param = Money.fmt(max);
        } else if (type == 2) {
            param = String.valueOf(wholeShares(req.getIgnoreCase("MaxTime"), "成功次数"));
        } else {
            throw new Refused("期满类型错误:" + req.get("RationType"));
        }
        if (old == null) {
            Plan p = new Plan(++st.funds.planCounter, clientNo, f.code, amount, type, param, day);
            st.funds.plans.add(p);
            reply.info("定投登记成功,协议号:" + p.id).put("ContactID", p.id);
        } else {
            old.amount = amount;
            old.type = type;
            old.param = param;
            old.day = day;
            reply.info("定投修改成功,协议号:" + old.id).put("ContactID", old.id);
        }
    }

    /** 552: FUNDCODE, FUNDACCOUNT, JJDJGSDM, ContactID; the plan is removed. */
    static void cancelPlan(Request req, Reply reply, State st) {
        Plan p = plan(req, st);
        String code = fundCode(req);
        if (!code.isEmpty() && !code.equals(p.code)) {
            throw new Refused("协议" + p.id + "的基金是" + p.code + ",不是" + code);
        }
        checkFundAccount(req);
        st.funds.plans.remove(p);
        reply.info("定投销户成功,协议号:" + p.id);
    }

    /**
     * 553: all the client's plans (the page sends the code it looked up last as FUNDCODE, which
     * does not narrow the list). Grid with a header: code, name, amount, expiry type name, expiry
     * parameter, deduction day, agreement number; *Index fields name them.
     */
    static void listPlans(Request req, Reply reply, State st) {
        String clientNo = req.session().client.clientNo;
        Grid g = Grid.withHeader("基金代码", "基金名称", "定投金额", "期满类型", "期满参数", "扣款日期", "协议号");
        for (Plan p : st.funds.plans) {
            if (p.clientNo.equals(clientNo)) {
                g.row(p.code, name(st, p.code), Money.fmt(p.amount), PLAN_TYPES[p.type], p.param, p.day, p.id);
            }
        }
        reply.put("JJDMIndex", 0)
                .put("JJMCIndex", 1)
                .put("MoneyIndex", 2)
                .put("RationTypeIndex", 3)
                .put("RationParamIndex", 4)
                .put("SendDayIndex", 5)
                .put("SendSnIndex", 6)
                .put("MaxCount", g.dataRows())
                .put("Grid", g);
    }

    /** The client's plan named by ContactID, or a refusal. */
    private static Plan plan(Request req, State st) {
        String id = req.getIgnoreCase("ContactID");
        if (id.isEmpty()) {
            throw new Refused("请选择定投协议");
        }
        for (Plan p : st.funds.plans) {
            if (String.valueOf(p.id).equals(id) && p.clientNo.equals(req.session().client.clientNo)) {
                return p;
            }
        }
        throw new Refused("定投协议" + id + "不存在");
    }

    private static void checkFundAccount(Request req) {
        String account = req.getIgnoreCase("FUNDACCOUNT");
        if (!account.isEmpty() && !LoginActions.clientNo(account).equals(req.session().client.clientNo)) {
            throw new Refused("基金账号" + account + "不是本客户的账号");
        }
    }

    // ---------------------------------------------------------------- OTC pages: 7401-7404

    /** The OTC fund a request names, checked for the business of Direction (41 认购, 42 申购, 43 赎回, empty: none). */
    private static Fund otcFund(Request req, State st, String dir) {
        Fund f = known(st, fundCode(req));
        if (f.market != null) {
            throw new Refused(f.name + "(" + f.code + ")是场内基金,请在场内基金页面办理");
        }
        switch (dir) {
            case "41":
                if (!f.status.equals(SUBSCRIBING)) {
                    throw new Refused(f.name + "不在认购期,不能认购");
                }
                break;
            case "42":
                if (f.status.equals(SUBSCRIBING)) {
                    throw new Refused(f.name + "尚在认购期,请办理认购");
                }
                if (f.status.equals(NO_BUY)) {
                    throw new Refused(f.name + "暂停申购");
                }
                break;
            case "43":
                if (otcShares(req, st, f.code) <= 0) {
                    throw new Refused("您没有" + f.name + "的基金份额");
                }
                if (f.status.equals(NO_REDEEM)) {
                    throw new Refused(f.name + "暂停赎回");
                }
                break;
            case "":
                break;
            default:
                throw new Refused("业务类别错误:" + dir);
        }
        return f;
    }

    /**
     * 7401 OTC fund query: FUNDCODE, Direction (41/42/43 or empty). Reply JJDM, JJMC, JJJZ (net
     * value), JJZT (status), ZDJE (minimum), JJGSDM, JJGSMC, KYJE (cash), KYFE (the client's shares
     * of the fund), FHFS (dividend mode name).
     */
    static void otcQuery(Request req, Reply reply, State st) {
        Fund f = otcFund(req, st, req.getIgnoreCase("Direction"));
        OtcHolding h = otcOf(req, st).get(f.code);
        reply.put("JJDM", f.code)
                .put("JJMC", f.name)
                .put("JJJZ", fmtNav(f.nav))
                .put("JJZT", f.status)
                .put("ZDJE", Money.fmt(f.min))
                .put("JJGSDM", f.companyCode)
                .put("JJGSMC", f.companyName)
                .put("KYJE", Money.fmt(req.session().account().cash))
                .put("KYFE", fmtShares(h == null ? 0 : h.shares))
                .put("FHFS", DIVIDEND[h == null ? 0 : h.dividend]);
    }

    /**
     * 7402 OTC order: FUNDCODE, Direction 41 认购 / 42 申购 (Volume is the amount in yuan, at least
     * the minimum, at most the cash; shares = amount / net value to 0.01) or 43 赎回 (Volume is
     * shares, up to 2 decimals, at most the holding; paid at the net value), ChargeType A 前端 / B
     * 后端 (optional), HugeRedeem 0 顺延 / 1 放弃 (optional).
     */
    static void otcOrder(Request req, Reply reply, State st) {
        String dir = req.getIgnoreCase("Direction");
        if (dir.isEmpty()) {
            throw new Refused("请选择业务类别");
        }
        Fund f = otcFund(req, st, dir);
        checkFundAccount(req);
        State.Account acct = req.session().account();
        String charge = req.getIgnoreCase("ChargeType");
        if (!charge.isEmpty() && !charge.equalsIgnoreCase("A") && !charge.equalsIgnoreCase("B")) {
            throw new Refused("收费方式错误:" + charge);
        }
        int no = ++st.funds.applyCounter;
        String what = dir.equals("41") ? "认购" : dir.equals("42") ? "申购" : "赎回";
        if (!dir.equals("43")) {
            long amount = Money.positive(req.get("Volume"), what + "金额");
            if (amount < f.min) {
                throw new Refused(what + "金额不能低于最低" + what + "金额" + Money.fmt(f.min) + "元");
            }
            if (amount > acct.cash) {
                throw new Refused("可用资金不足,可用" + Money.fmt(acct.cash) + "元");
            }
            long shares = amount * 10000 / f.nav;
            acct.cash -= amount;
            OtcHolding h = otcOf(req, st).computeIfAbsent(f.code, c -> new OtcHolding(c, 0, 0, 0));
            h.shares += shares;
            h.cost += amount;
            reply.info(what + "委托成功,申请编号:" + no + ",金额" + Money.fmt(amount) + "元,份额" + fmtShares(shares) + "份"
                    + (charge.equalsIgnoreCase("B") ? ",后端收费" : ""));
            reply.put("ShareVolume", fmtShares(shares));
        } else {
            long shares = Money.positive(req.get("Volume"), "赎回份额");
            OtcHolding h = otcOf(req, st).get(f.code);
            if (shares > h.shares) {
                throw new Refused("可赎回份额不足,可赎回" + fmtShares(h.shares) + "份");
            }
            long value = shares * f.nav / 10000;
            long costOut = h.shares == shares ? h.cost : Math.round((double) h.cost * shares / h.shares);
            h.shares -= shares;
            h.cost -= costOut;
            if (h.shares == 0) {
                otcOf(req, st).remove(f.code);
            }
            acct.cash += value;
            reply.info("赎回委托成功,申请编号:" + no + ",赎回" + fmtShares(shares) + "份,金额" + Money.fmt(value) + "元");
            reply.put("Amount", Money.fmt(value));
        }
        reply.put("EntrustNo", no);
    }

    /**
     * 7403 OTC fund list for Direction: 41 funds in their offer period, 42 funds open for
     * subscription, 43 funds the client holds. Grid with a header: code, name, net value, status,
     * the client's shares; JJDMIndex/JJMCIndex/KYFEIndex name columns.
     */
    static void otcList(Request req, Reply reply, State st) {
        String dir = req.getIgnoreCase("Direction");
        Map<String, OtcHolding> mine = otcOf(req, st);
        Grid g = Grid.withHeader("基金代码", "基金名称", "基金净值", "基金状态", "持有份额");
        for (Fund f : st.funds.funds.values()) {
            OtcHolding h = mine.get(f.code);
            boolean in = f.market == null && (dir.equals("41") ? f.status.equals(SUBSCRIBING)
                    : dir.equals("42") ? f.status.equals(NORMAL) || f.status.equals(NO_REDEEM)
                    : dir.equals("43") ? h != null && h.shares > 0 : true);
            if (in) {
                g.row(f.code, f.name, fmtNav(f.nav), f.status, fmtShares(h == null ? 0 : h.shares));
            }
        }
        reply.put("JJDMIndex", 0)
                .put("JJMCIndex", 1)
                .put("JJJZIndex", 2)
                .put("JJZTIndex", 3)
                .put("KYFEIndex", 4)
                .put("MaxCount", g.dataRows())
                .put("Grid", g);
    }

    /** 7404 dividend mode: FUNDCODE, DividendMode 0 红利再投资 / 1 现金红利, for a fund the client holds. */
    static void dividendMode(Request req, Reply reply, State st) {
        Fund f = otcFund(req, st, "43");
        String mode = req.getIgnoreCase("DividendMode");
        if (!mode.equals("0") && !mode.equals("1")) {
            throw new Refused("请选择分红方式");
        }
        OtcHolding h = otcOf(req, st).get(f.code);
        int m = Integer.parseInt(mode);
        if (h.dividend == m) {
            throw new Refused(f.name + "的分红方式已是" + DIVIDEND[m]);
        }
        h.dividend = m;
        reply.info(f.name + "的分红方式已改为" + DIVIDEND[m]);
    }
}
