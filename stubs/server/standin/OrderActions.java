package standin;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The order pages of the ordinary (or credit) account: 150/151 buy/sell page query, 110 order,
 * 350/351 convertible bond conversion / put-back. Reverse repos are the data file's securities of
 * board 国债逆回购; a convertible bond, a warrant and designated trading are known only here (not in
 * the data file, so the quote lists stay as they are).
 */
final class OrderActions {
    private OrderActions() {
    }

    static void register(Actions a) {
        a.trade(150, (req, reply, st) -> pageQuery(req, reply, st, true));
        a.trade(151, (req, reply, st) -> pageQuery(req, reply, st, false));
        a.trade(110, OrderActions::order);
        a.trade(350, (req, reply, st) -> bond(req, reply, st, true));
        a.trade(351, (req, reply, st) -> bond(req, reply, st, false));
    }

    /** Board of the reverse repos: lent (Direction S) in units of 100 yuan, multiples of 10. */
    static final String REPO = "国债逆回购";
    /** Board of the convertible bonds; industry is "underlying@conversion price". */
    static final String BOND = "可转债";
    /** Board of the warrants; industry is "underlying@exercise price". */
    static final String WARRANT = "权证";
    /** Board of designated trading (799999, Shanghai). */
    static final String DESIGNATE = "指定交易";
    /** Face value of one repo or bond unit: 100 yuan. */
    static final long FACE = 10000;

    private static final Map<String, State.Security> SPECIAL = new LinkedHashMap<>();

    static {
        special("110036", State.Market.SH, State.Kind.FUND, "招行转债", 13120, 13050, BOND, "600036@25.00");
        special("580036", State.Market.SH, State.Kind.STOCK, "招行CWB1", 850, 840, WARRANT, "600036@25.00");
        special("799999", State.Market.SH, State.Kind.STOCK, "指定交易", 100, 100, DESIGNATE, "-");
    }

    private static void special(String code, State.Market m, State.Kind k, String name, long last, long prev, String board,
            String industry) {
        SPECIAL.put(code, new State.Security(code, m, k, name, last, prev, 12345, 0, board, industry));
    }

    /** A security only the order pages know, or null. */
    static State.Security special(String code) {
        return code == null ? null : SPECIAL.get(code);
    }

    /**
     * 150 (buy) / 151 (sell): the stock's quote (ContactID is the price the page proposes), the
     * cash, and a header-less Grid of the shareholder accounts of the stock's market, each
     * "account|type|max" where max is the most shares one can buy (150) or the available holding
     * (151); for a reverse repo the most units one can lend, for designated trading 1.
     */
    static void pageQuery(Request req, Reply reply, State st, boolean buy) {
        if (FundActions.pageQuery(req, reply, st, buy)) return; // 基金代码: 申购/赎回
        State.Account acct = req.session().account();
        State.Security s = QuoteActions.known(st, req.get("StockCode"), req.get("NewMarketNo"));
        long price = Money.parseOr(req.get("Price"), 0);
        if (price <= 0) {
            price = s.last;
        }
        Grid g = Grid.noHeader();
        if (s.tradable()) {
            for (State.Shareholder sh : acct.shareholders) {
                if (sh.market != s.market) {
                    continue;
                }
                long max;
                if (s.board.equals(REPO)) {
                    max = acct.cash / FACE / 10 * 10;
                } else if (s.board.equals(DESIGNATE)) {
                    max = 1;
                } else {
                    max = buy ? (price > 0 ? acct.cash / (price * 100) * 100 : 0) : sh.available(s.code);
                }
                g.row(sh.code, sh.type, max);
            }
        }
        reply.put("StockCode", s.code)
                .put("Title", s.name)
                .put("Price", Money.fmt(s.last))
                .put("ContactID", Money.fmt(s.last))
                .put("NewMarketNo", s.market.no)
                .put("buysell", QuoteActions.buysell(s))
                .put("Usable", Money.fmt(acct.cash))
                .put("BankMoney", Money.fmt(acct.cash));
        if (buy) {
            reply.put("CommBatchEntrustInfo", "1");
        }
        reply.put("MaxCount", g.dataRows()).put("Grid", g);
    }

    /**
     * 110: WTAccountType, WTAccount, StockCode, Price, Volume, Direction (B/1 buy, S/2 sell),
     * PriceType. Checked, then filled at once. PriceType empty or "0" is a limit order at Price;
     * "P" exercises a warrant; any other PriceType is a market order filled at the last price. A
     * reverse repo is lent (S) at its rate, designated trading (799999) is only acknowledged.
     */
    static void order(Request req, Reply reply, State st) {
        if (FundActions.order(req, reply, st)) return; // 基金代码: 申购/赎回
        State.Account acct = req.session().account();
        boolean buy = direction(req.getIgnoreCase("Direction"));
        State.Security s = security(st, req.get("StockCode"));
        State.Shareholder sh = shareholder(req, acct, s);

        if (s.board.equals(DESIGNATE)) {
            if (!buy) {
                throw new Refused("指定交易的买卖方向应为买入");
            }
            reply.info("指定交易申报成功,股东账号" + sh.code + "已指定在本券商");
            return;
        }
        if (s.board.equals(REPO)) {
            lend(req, reply, st, sh, s, buy);
            return;
        }
        String priceType = req.getIgnoreCase("PriceType");
        if (priceType.equalsIgnoreCase("P")) {
            exercise(req, reply, st, sh, s, buy);
            return;
        }
        long price;
        if (priceType.isEmpty() || priceType.equals("0")) {
            price = limitPrice(req, s);
        } else {
            price = s.last;
        }
        State.Order o = place(st, sh, s, buy, price, volume(req));
        reply.info("委托成功,合同号为:" + o.contractNo);
    }

    /** B/1 (and the agreement codes 57 定价买入, 59 确认买入) buy; S/2 (58, 60) sell. */
    static boolean direction(String dir) {
        switch (dir.toUpperCase()) {
            case "B":
            case "1":
            case "57":
            case "59":
                return true;
            case "S":
            case "2":
            case "58":
            case "60":
                return false;
            default:
                throw new Refused("买卖方向错误:" + dir);
        }
    }

    /** The tradable security of an order, or a refusal. */
    static State.Security security(State st, String code) {
        if (code.isEmpty()) {
            throw new Refused("请输入证券代码");
        }
        State.Security s = QuoteActions.known(st, code, "");
        if (!s.tradable()) {
            throw new Refused(s.name + "(" + s.code + ")不能在沪深市场委托买卖");
        }
        return s;
    }

    /** The order's shareholder account (WTAccount, WTAccountType), checked against the security. */
    static State.Shareholder shareholder(Request req, State.Account acct, State.Security s) {
        String wt = req.getIgnoreCase("WTAccount");
        if (wt.isEmpty()) {
            throw new Refused("请选择股东账号");
        }
        State.Shareholder sh = acct.shareholder(wt);
        if (sh == null) {
            throw new Refused("股东账号" + wt + "不是本客户的账号");
        }
        String wtType = req.getIgnoreCase("WTAccountType");
        if (!wtType.isEmpty() && !wtType.equalsIgnoreCase(sh.type)) {
            throw new Refused("股东账号" + wt + "的类别是" + sh.type + ",不是" + wtType);
        }
        if (sh.market != s.market) {
            throw new Refused("股东账号" + wt + "不能买卖" + s.market.label + "市场的证券");
        }
        return sh;
    }

    /** Price of a limit order: exact cents, above 0, inside the limit band. */
    static long limitPrice(Request req, State.Security s) {
        long price = Money.positive(req.get("Price"), "委托价格");
        if (price > s.limitUp() || price < s.limitDown()) {
            throw new Refused("委托价格" + Money.fmt(price) + "超出涨跌停范围(" + Money.fmt(s.limitDown()) + "-"
                    + Money.fmt(s.limitUp()) + ")");
        }
        return price;
    }

    static long volume(Request req) {
        long volume;
        try {
            volume = Long.parseLong(req.get("Volume"));
        } catch (NumberFormatException e) {
            throw new Refused("委托数量错误:" + req.get("Volume"));
        }
        if (volume <= 0) {
            throw new Refused("委托数量必须大于0");
        }
        return volume;
    }

    /** Checks cash (buy, whole lots of 100) or holding (sell), then fills. */
    static State.Order place(State st, State.Shareholder sh, State.Security s, boolean buy, long price, long volume) {
        if (buy) {
            if (volume % 100 != 0) {
                throw new Refused("买入数量必须是100的整数倍");
            }
            long amount = Math.multiplyExact(price, volume);
            if (amount > sh.account.cash) {
                throw new Refused("可用资金不足,可用" + Money.fmt(sh.account.cash) + "元,需要" + Money.fmt(amount) + "元");
            }
        } else if (volume > sh.available(s.code)) {
            throw new Refused("可卖数量不足,可卖" + sh.available(s.code) + "股");
        }
        return st.fill(sh, s, buy, price, volume);
    }

    /** Reverse repo: lent (S) at the rate; takes volume * 100 yuan from the cash and holds the repo units. */
    private static void lend(Request req, Reply reply, State st, State.Shareholder sh, State.Security s, boolean buy) {
        if (buy) {
            throw new Refused("逆回购只能融券(卖出)委托");
        }
        long rate = Money.parseOr(req.get("Price"), 0);
        if (rate <= 0) {
            throw new Refused("委托价格(年收益率)错误:" + req.get("Price"));
        }
        long volume = volume(req);
        if (volume % 10 != 0) {
            throw new Refused("逆回购数量必须是10的整数倍");
        }
        long amount = Math.multiplyExact(FACE, volume);
        if (amount > sh.account.cash) {
            throw new Refused("可用资金不足,可用" + Money.fmt(sh.account.cash) + "元,需要" + Money.fmt(amount) + "元");
        }
        sh.account.cash -= amount;
        Margin.addShares(sh, s.code, volume, amount);
        State.Order o = st.record(sh, s, false, rate, volume, amount);
        reply.info("委托成功,合同号为:" + o.contractNo);
    }

    /** "underlying@price" of a bond or warrant. */
    private static String[] underlying(State.Security s) {
        String[] p = s.industry.split("@");
        if (p.length != 2) {
            throw new Refused(s.name + "没有对应的正股");
        }
        return p;
    }

    /** Warrant exercise (PriceType P): the warrants go, the underlying comes at the exercise price. */
    private static void exercise(Request req, Reply reply, State st, State.Shareholder sh, State.Security s, boolean buy) {
        if (!s.board.equals(WARRANT)) {
            throw new Refused(s.name + "(" + s.code + ")不能行权");
        }
        if (!buy) {
            throw new Refused("行权的买卖方向应为买入");
        }
        long volume = volume(req);
        if (volume > sh.available(s.code)) {
            throw new Refused("可行权数量不足,可行权" + sh.available(s.code) + "份");
        }
        String[] u = underlying(s);
        State.Security stock = QuoteActions.known(st, u[0], s.market.no);
        long strike = Money.parse(u[1]);
        long amount = Math.multiplyExact(strike, volume);
        if (amount > sh.account.cash) {
            throw new Refused("可用资金不足,可用" + Money.fmt(sh.account.cash) + "元,行权需要" + Money.fmt(amount) + "元");
        }
        st.fill(sh, s, false, 0, volume);
        State.Order o = st.fill(sh, stock, true, strike, volume);
        reply.info("行权申报成功,合同号为:" + o.contractNo);
    }

    /**
     * 350 conversion / 351 put-back of a convertible bond: WTAccountType, WTAccount, StockCode,
     * Price, Volume (bonds of 100 yuan). Conversion turns the bonds into shares of the underlying
     * at the conversion price (the rest of the face value is paid in cash); put-back sells them to
     * the issuer at face value.
     */
    static void bond(Request req, Reply reply, State st, boolean convert) {
        State.Account acct = req.session().account();
        State.Security s = security(st, req.get("StockCode"));
        if (!s.board.equals(BOND)) {
            throw new Refused(s.name + "(" + s.code + ")不是可转债");
        }
        State.Shareholder sh = shareholder(req, acct, s);
        long volume = volume(req);
        if (volume > sh.available(s.code)) {
            throw new Refused("可用数量不足,可用" + sh.available(s.code) + "张");
        }
        if (!convert) {
            State.Order o = st.fill(sh, s, false, FACE, volume);
            reply.info("回售申报成功,合同号为:" + o.contractNo);
            return;
        }
        String[] u = underlying(s);
        State.Security stock = QuoteActions.known(st, u[0], s.market.no);
        long convPrice = Money.parse(u[1]);
        long shares = FACE * volume / convPrice;
        if (shares <= 0) {
            throw new Refused("转股数量不足1股");
        }
        st.fill(sh, s, false, FACE, volume);
        State.Order o = st.fill(sh, stock, true, convPrice, shares);
        reply.info("转股申报成功,转得" + stock.name + shares + "股,合同号为:" + o.contractNo);
    }
}
