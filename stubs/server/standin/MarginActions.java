package standin;

import java.util.ArrayList;
import java.util.List;

/**
 * The margin (融资融券) order pages, all on the credit session (Channel 1) unless noted:
 * <ul>
 * <li>428 (buy side) / 429 / 461 (余券): stock query with the maximum of the margin business
 * named by CreditType; 400 margin order; 422 现券还券; 430 担保品划转; 440 客户投票; 460 余券划转</li>
 * <li>lists: 403 collateral holdings; 408, 415, 9418 securities-lending contracts; 416, 417
 * financing contracts; 7105 ordinary shareholder accounts</li>
 * </ul>
 * CreditType: RZMR 融资买入, RQMC 融券卖出, MQHQ 买券还券, MQHK 卖券还款, XQHQ 现券还券/直接还券,
 * DBMR 担保品买入, DBMC 担保品卖出, DBHZ 担保品划转 (Direction 1 普通→信用, 2 信用→普通),
 * YQHZ 余券划转, KHTP 客户投票.
 */
final class MarginActions {
    private MarginActions() {
    }

    static void register(Actions a) {
        a.trade(428, (req, reply, st) -> query(req, reply, st, "DBMR"));
        a.trade(429, (req, reply, st) -> query(req, reply, st, "DBMC"));
        a.trade(461, (req, reply, st) -> query(req, reply, st, "YQHZ"));
        a.trade(400, MarginActions::order);
        a.trade(403, MarginActions::collateral);
        a.trade(408, MarginActions::lendingContracts);
        a.trade(415, MarginActions::lendingContracts);
        a.trade(9418, MarginActions::lendingContracts);
        a.trade(416, MarginActions::financingContracts);
        a.trade(417, MarginActions::financingContracts);
        a.trade(422, MarginActions::returnShares);
        a.trade(430, MarginActions::transfer);
        a.trade(440, MarginActions::vote);
        a.trade(460, MarginActions::surplusTransfer);
        a.trade(7105, MarginActions::ordinaryAccounts);
    }

    /** The credit account of the session's client (any channel), or a refusal. */
    static Margin.Credit credit(Request req, State st) {
        Margin.Credit cr = st.margin.credit(req.session().client);
        if (cr == null) {
            throw new Refused("未开通融资融券信用账户");
        }
        return cr;
    }

    /** The credit shareholder account named by WTACCOUNT, else the first one of the market. */
    static State.Shareholder creditShareholder(Margin.Credit cr, String wt, State.Market market) {
        return shareholder(cr.account(), wt, market, "信用");
    }

    static State.Shareholder shareholder(State.Account acct, String code, State.Market market, String what) {
        if (!code.isEmpty()) {
            State.Shareholder sh = acct.shareholder(code);
            if (sh == null) {
                throw new Refused("股东账号" + code + "不是本客户的" + what + "账号");
            }
            if (market != null && sh.market != market) {
                throw new Refused("股东账号" + code + "不能交易" + market.label + "市场的证券");
            }
            return sh;
        }
        for (State.Shareholder sh : acct.shareholders) {
            if (market == null || sh.market == market) {
                return sh;
            }
        }
        throw new Refused("没有" + (market == null ? "" : market.label) + what + "股东账号");
    }

    /** A listed fund (the holdings list 117 shows funds too), else a security, else a refusal "代码不存在". */
    static State.Security known(State st, String code, String market) {
        State.Security f = FundActions.security(st, code);
        return f != null ? f : QuoteActions.known(st, code, market);
    }

    static State.Security tradable(State st, String code) {
        if (code.isEmpty()) {
            throw new Refused("请输入证券代码");
        }
        State.Security s = QuoteActions.known(st, code, "");
        if (!s.tradable()) {
            throw new Refused(s.name + "(" + s.code + ")不能在沪深市场交易");
        }
        return s;
    }

    private static String type(Request req, String def) {
        String t = req.getIgnoreCase("CreditType").toUpperCase();
        return t.isEmpty() ? def : t;
    }

    private static boolean buy(String type) {
        return type.equals("RZMR") || type.equals("MQHQ") || type.equals("DBMR");
    }

    /** Lots of 100 that cents buy at a price. */
    private static long lots(long cents, long price) {
        return price <= 0 ? 0 : cents / (price * 100) * 100;
    }

    /**
     * The most shares the business allows on a credit shareholder account at a price; the
     * same number that 400/422/430/440/460 check the volume against.
     */
    static long max(State st, Margin.Credit cr, String type, State.Shareholder sh, State.Security s, long price,
            Request req) {
        State.Account acct = cr.account();
        String serial = req.getIgnoreCase("contactId");
        switch (type) {
        case "RZMR":
            return lots(cr.financeAvailable(), price);
        case "RQMC":
            return Math.min(st.margin.lendable(s.code) / 100 * 100, lots(cr.lendAvailable(st), price));
        case "MQHQ": {
            long owed = cr.owed(s.code, serial);
            return owed <= 0 ? 0 : Math.min((owed + 99) / 100 * 100, lots(acct.cash, price));
        }
        case "XQHQ":
            return Math.min(sh.available(s.code), cr.owed(s.code, serial));
        case "DBMR":
            return lots(acct.cash, price);
        case "MQHK":
        case "DBMC":
            return sh.available(s.code);
        case "DBHZ":
            if (req.getIgnoreCase("Direction").equals("2")) {
                return sh.available(s.code);
            }
            return shareholder(cr.client.ordinary, req.getIgnoreCase("PTACCOUNT"), s.market, "普通").available(s.code);
        case "YQHZ":
            return cr.surplus(sh, s.code);
        case "KHTP": {
            State.Holding h = sh.holdings.get(s.code);
            return h == null ? 0 : h.quantity;
        }
        default:
            throw new Refused("业务类别错误:" + type);
        }
    }

    private static String maxName(String type) {
        switch (type) {
        case "RZMR":
            return "最大可融资买入";
        case "RQMC":
            return "最大可融券卖出";
        case "XQHQ":
            return "最大可还券";
        case "DBHZ":
        case "YQHZ":
            return "最大可划转";
        case "KHTP":
            return "最大可投票";
        default:
            return buy(type) ? "最大可买" : "最大可卖";
        }
    }

    /**
     * 428 / 429 / 461: StockCode (NewMarketNo), CreditType (428 default DBMR, 429 DBMC, 461
     * YQHZ), Price (optional: the last price), Direction and PTACCOUNT (DBHZ), contactId
     * (optional: one contract). Reply: StockCode, Title, Price (last), EntrustPrice (the price
     * the maximum used), NewMarketNo, buysell, Usable (credit cash; 可用融资/融券额度 on RZMR/RQMC),
     * Debt (shares owed on the code; on MQHK the financing owed, RMB), Grid with a header: one row
     * per credit shareholder account of the market "股东代码|账号类别|最大数量" with AccountIndex,
     * AccountTypeIndex, MaxIndex and MaxCount.
     */
    static void query(Request req, Reply reply, State st, String def) {
        Margin.Credit cr = credit(req, st);
        String type = type(req, def);
        State.Security s = known(st, req.get("StockCode"), req.get("NewMarketNo"));
        long price = Money.parseOr(req.get("Price"), 0);
        if (price <= 0) {
            price = s.last;
        }
        Grid g = Grid.withHeader("股东代码", "账号类别", maxName(type));
        if (s.tradable()) {
            for (State.Shareholder sh : cr.account().shareholders) {
                if (sh.market == s.market) {
                    g.row(sh.code, sh.type, max(st, cr, type, sh, s, price, req));
                }
            }
        }
        long usable = type.equals("RZMR") ? cr.financeAvailable()
                : type.equals("RQMC") ? cr.lendAvailable(st) : cr.account().cash;
        String debt = type.equals("MQHK") ? Money.fmt(cr.financingDebt()) : String.valueOf(cr.owedShares(s.code));
        reply.put("StockCode", s.code)
                .put("Title", s.name)
                .put("Price", Money.fmt(s.last))
                .put("EntrustPrice", Money.fmt(price))
                .put("NewMarketNo", s.market.no)
                .put("buysell", QuoteActions.buysell(s))
                .put("Usable", Money.fmt(usable))
                .put("Debt", debt)
                .put("AccountIndex", 0)
                .put("AccountTypeIndex", 1)
                .put("MaxIndex", 2)
                .put("MaxCount", g.dataRows())
                .put("Grid", g);
    }

    /**
     * 400 margin order: StockCode, WTACCOUNT, WTACCOUNTTYPE, Price, Volume, Direction (B/S),
     * PriceType ("0" or empty: limit at Price; other: market, at the last price), CreditType
     * (default DBMR for B, DBMC for S), contactId (optional: MQHQ/MQHK repay that contract).
     * Filled at once. Reply: the text, EntrustNo, and on RZMR/RQMC the new contract's SerialNo.
     */
    static void order(Request req, Reply reply, State st) {
        Margin.Credit cr = credit(req, st);
        State.Account acct = cr.account();
        String dir = req.getIgnoreCase("Direction").toUpperCase();
        String type = type(req, dir.equals("S") || dir.equals("2") ? "DBMC" : "DBMR");
        boolean buy = buy(type);
        if (!dir.isEmpty() && (buy != (dir.equals("B") || dir.equals("1")))) {
            throw new Refused("买卖方向与业务类别不符");
        }
        State.Security s = tradable(st, req.get("StockCode"));
        State.Shareholder sh = creditShareholder(cr, req.getIgnoreCase("WTACCOUNT"), s.market);
        String wtType = req.getIgnoreCase("WTACCOUNTTYPE");
        if (!wtType.isEmpty() && !wtType.equalsIgnoreCase(sh.type)) {
            throw new Refused("股东账号" + sh.code + "的类别是" + sh.type + ",不是" + wtType);
        }
        long price = price(req, s);
        long volume = OrderActions.volume(req);
        if (buy && volume % 100 != 0) {
            throw new Refused("买入数量必须是100的整数倍");
        }
        long max = max(st, cr, type, sh, s, price, req);
        if (volume > max) {
            throw new Refused("委托数量超过" + maxName(type) + "数量" + max + "股");
        }
        String serial = req.getIgnoreCase("contactId");
        long amount = price * volume;
        String extra = "";
        State.Order o;
        switch (type) {
        case "RZMR": {
            // the loan pays the seller: the cash is lent, then spent
            acct.cash += amount;
            o = st.fill(sh, s, true, price, volume);
            extra = ",融资合约编号:" + cr.open('F', sh, s.code, volume, amount).serial;
            break;
        }
        case "RQMC": {
            // borrowed shares are sold; the account's own holding of the code stays apart
            State.Holding own = sh.holdings.remove(s.code);
            sh.holdings.put(s.code, new State.Holding(s.code, volume, volume, amount));
            try {
                o = st.fill(sh, s, false, price, volume);
            } finally {
                if (own != null) {
                    sh.holdings.put(s.code, own);
                }
            }
            st.margin.pool.merge(s.code, -volume, Long::sum);
            extra = ",融券合约编号:" + cr.open('S', sh, s.code, volume, amount).serial;
            break;
        }
        case "MQHQ": {
            o = st.fill(sh, s, true, price, volume);
            // the bought shares go to the debt; what is left over becomes 余券
            State.Holding h = sh.holdings.get(s.code);
            h.quantity -= volume;
            h.available -= volume;
            h.cost -= amount;
            if (h.quantity == 0) {
                sh.holdings.remove(s.code);
            }
            long settled = cr.settleShares(s.code, volume, serial);
            cr.addSurplus(sh, s.code, volume - settled);
            extra = ",归还融券" + settled + "股" + (volume > settled ? ",余券" + (volume - settled) + "股" : "");
            break;
        }
        case "MQHK": {
            o = st.fill(sh, s, false, price, volume);
            extra = ",偿还融资" + Money.fmt(cr.repayCash(amount, serial)) + "元";
            break;
        }
        case "DBMR":
        case "DBMC":
            o = st.fill(sh, s, buy, price, volume);
            break;
        default:
            throw new Refused("该业务不能在此委托:" + type);
        }
        reply.info("委托成功,合同号为:" + o.contractNo + extra).put("EntrustNo", o.contractNo);
        if (extra.contains("合约编号:")) {
            reply.put("SerialNo", extra.substring(extra.indexOf(':') + 1));
        }
    }

    static long price(Request req, State.Security s) {
        String priceType = req.getIgnoreCase("PriceType");
        if (!priceType.isEmpty() && !priceType.equals("0")) {
            return s.last;
        }
        return OrderActions.limitPrice(req, s);
    }

    /**
     * 403: the collateral holdings of the credit account (StockCode optional, StartPos,
     * MaxCount). Grid with a header "证券代码|证券名称|股东代码|账号类别|可用数量|持仓数量|成本价|最新价|市值";
     * stockcodeindex, stocknameindex, accountindex, kyindex, MaxCount.
     */
    static void collateral(Request req, Reply reply, State st) {
        Margin.Credit cr = credit(req, st);
        String code = req.get("StockCode");
        List<Object[]> rows = new ArrayList<>();
        for (State.Shareholder sh : cr.account().shareholders) {
            for (State.Holding h : sh.holdings.values()) {
                if (!code.isEmpty() && !code.equals(h.code)) {
                    continue;
                }
                State.Security s = st.security(h.code, sh.market.no);
                long last = s == null ? 0 : s.last;
                rows.add(new Object[] { h.code, s == null ? h.code : s.name, sh.code, sh.type, h.available, h.quantity,
                        Money.fmt(h.costPrice()), Money.fmt(last), Money.fmt(last * h.quantity) });
            }
        }
        Grid g = Grid.withHeader("证券代码", "证券名称", "股东代码", "账号类别", "可用数量", "持仓数量", "成本价", "最新价", "市值");
        for (Object[] r : req.page(rows)) {
            g.row(r);
        }
        reply.put("stockcodeindex", 0)
                .put("stocknameindex", 1)
                .put("accountindex", 2)
                .put("kyindex", 4)
                .put("MaxCount", g.dataRows())
                .put("Grid", g);
    }

    /**
     * 408 / 415 / 9418: the open securities-lending contracts (融券负债), filtered by StockCode
     * (9418 also matches a serial there) or contactId. Grid with a header
     * "合约编号|证券代码|证券名称|股东代码|开仓日期|融券数量|未还数量|已还数量|卖出金额|费用"; lshindex,
     * stockcodeindex, stocknameindex (also stockname), debitamountindex (未还), repayamountindex,
     * kyindex (未还), SQAmountIndex, MaxCount.
     */
    static void lendingContracts(Request req, Reply reply, State st) {
        Margin.Credit cr = credit(req, st);
        String code = req.get("StockCode");
        String serial = req.getIgnoreCase("contactId");
        Grid g = Grid.withHeader("合约编号", "证券代码", "证券名称", "股东代码", "开仓日期", "融券数量", "未还数量", "已还数量", "卖出金额", "费用");
        List<Margin.Contract> rows = new ArrayList<>();
        for (Margin.Contract c : cr.lending(null)) {
            if ((code.isEmpty() || code.equals(c.code) || code.equalsIgnoreCase(c.serial))
                    && (serial.isEmpty() || serial.equalsIgnoreCase(c.serial))) {
                rows.add(c);
            }
        }
        for (Margin.Contract c : req.page(rows)) {
            g.row(c.serial, c.code, name(st, c), c.shareholder.code, c.date, c.quantity, c.owedQuantity,
                    c.quantity - c.owedQuantity, Money.fmt(c.amount), Money.fmt(c.interest));
        }
        reply.put("lshindex", 0)
                .put("stockcodeindex", 1)
                .put("stocknameindex", 2)
                .put("stockname", 2)
                .put("debitamountindex", 6)
                .put("repayamountindex", 7)
                .put("kyindex", 6)
                .put("SQAmountIndex", 8)
                .put("MaxCount", g.dataRows())
                .put("Grid", g);
    }

    /**
     * 416 / 417: the open financing contracts (融资负债), filtered by StockCode or contactId.
     * Grid with a header "合约编号|证券代码|证券名称|股东代码|开仓日期|融资数量|融资金额|未还金额|利息|应还金额";
     * lshindex, stockcodeindex, stocknameindex, debitamountindex (未还金额), kyindex and SQJEIndex
     * (应还金额 = 未还 + 利息), MaxCount.
     */
    static void financingContracts(Request req, Reply reply, State st) {
        Margin.Credit cr = credit(req, st);
        String code = req.get("StockCode");
        String serial = req.getIgnoreCase("contactId");
        List<Margin.Contract> rows = new ArrayList<>();
        for (Margin.Contract c : cr.financing(null)) {
            if ((code.isEmpty() || code.equals(c.code)) && (serial.isEmpty() || serial.equalsIgnoreCase(c.serial))) {
                rows.add(c);
            }
        }
        putFinancing(reply, st, req.page(rows));
    }

    /** The financing-contract grid and its index fields (for the repayment pages too). */
    static void putFinancing(Reply reply, State st, List<Margin.Contract> rows) {
        Grid g = Grid.withHeader("合约编号", "证券代码", "证券名称", "股东代码", "开仓日期", "融资数量", "融资金额", "未还金额", "利息", "应还金额");
        for (Margin.Contract c : rows) {
            g.row(c.serial, c.code, name(st, c), c.shareholder.code, c.date, c.quantity, Money.fmt(c.amount),
                    Money.fmt(c.owedAmount), Money.fmt(c.interest), Money.fmt(c.due()));
        }
        reply.put("lshindex", 0)
                .put("stockcodeindex", 1)
                .put("stocknameindex", 2)
                .put("debitamountindex", 7)
                .put("kyindex", 9)
                .put("SQJEIndex", 9)
                .put("MaxCount", g.dataRows())
                .put("Grid", g);
    }

    private static String name(State st, Margin.Contract c) {
        State.Security s = st.security(c.code, c.shareholder.market.no);
        return s == null ? c.code : s.name;
    }

    /**
     * 422 现券还券 (also 直接还券): StockCode, WTACCOUNT, WTACCOUNTTYPE, Volume, contactId
     * (optional: that contract only). Collateral shares of the code go to the debt.
     */
    static void returnShares(Request req, Reply reply, State st) {
        Margin.Credit cr = credit(req, st);
        State.Security s = tradable(st, req.get("StockCode"));
        State.Shareholder sh = creditShareholder(cr, req.getIgnoreCase("WTACCOUNT"), s.market);
        long volume = OrderActions.volume(req);
        long done = cr.returnShares(sh, s.code, volume, req.getIgnoreCase("contactId"));
        reply.info("还券成功,归还" + s.name + done + "股,尚欠" + cr.owedShares(s.code) + "股");
    }

    /**
     * 430 担保品划转: StockCode, Volume, Direction ("1" or empty 普通→信用, "2" 信用→普通),
     * WTACCOUNT (credit shareholder account), PTACCOUNT (optional ordinary one).
     */
    static void transfer(Request req, Reply reply, State st) {
        Margin.Credit cr = credit(req, st);
        State.Security s = known(st, req.get("StockCode"), "");
        State.Shareholder credit = creditShareholder(cr, req.getIgnoreCase("WTACCOUNT"), s.market);
        State.Shareholder ordinary = shareholder(cr.client.ordinary, req.getIgnoreCase("PTACCOUNT"), s.market, "普通");
        boolean out = req.getIgnoreCase("Direction").equals("2");
        State.Shareholder from = out ? credit : ordinary;
        State.Shareholder to = out ? ordinary : credit;
        long volume = OrderActions.volume(req);
        if (volume > from.available(s.code)) {
            throw new Refused("委托数量超过最大可划转数量" + from.available(s.code) + "股");
        }
        State.Holding h = from.holdings.get(s.code);
        long cost = h.quantity == volume ? h.cost : Math.round((double) h.cost * volume / h.quantity);
        Margin.takeShares(from, s.code, volume);
        Margin.addShares(to, s.code, volume, cost);
        reply.info("划转成功," + s.name + volume + "股由" + from.code + "划至" + to.code);
    }

    /** 440 客户投票: StockCode, WTACCOUNT, WTACCOUNTTYPE, Price (投票金额), Volume. */
    static void vote(Request req, Reply reply, State st) {
        Margin.Credit cr = credit(req, st);
        State.Security s = tradable(st, req.get("StockCode"));
        State.Shareholder sh = creditShareholder(cr, req.getIgnoreCase("WTACCOUNT"), s.market);
        long amount = Money.parseOr(req.get("Price"), -1);
        if (amount < 0) {
            throw new Refused("投票金额错误:" + req.get("Price"));
        }
        long volume = OrderActions.volume(req);
        long max = max(st, cr, "KHTP", sh, s, s.last, req);
        if (volume > max) {
            throw new Refused("委托数量超过最大可投票数量" + max + "股");
        }
        String no = String.valueOf(cr.votes.size() + 1);
        cr.votes.add(new String[] { no, s.code, sh.code, Money.fmt(amount), String.valueOf(volume) });
        reply.info("投票委托成功,序号:" + no);
    }

    /** 460 余券划转: StockCode, WTACCOUNT, Volume: 余券 go to the ordinary account of the market. */
    static void surplusTransfer(Request req, Reply reply, State st) {
        Margin.Credit cr = credit(req, st);
        State.Security s = tradable(st, req.get("StockCode"));
        State.Shareholder sh = creditShareholder(cr, req.getIgnoreCase("WTACCOUNT"), s.market);
        State.Shareholder to = shareholder(cr.client.ordinary, "", s.market, "普通");
        long volume = OrderActions.volume(req);
        long max = cr.surplus(sh, s.code);
        if (volume > max) {
            throw new Refused("委托数量超过最大可划转数量" + max + "股");
        }
        cr.addSurplus(sh, s.code, -volume);
        Margin.addShares(to, s.code, volume, s.last * volume);
        reply.info("余券划转成功," + s.name + volume + "股划至" + to.code);
    }

    /** 7105: the ordinary shareholder accounts, header-less rows "股东代码|账号类别|市场". */
    static void ordinaryAccounts(Request req, Reply reply, State st) {
        Margin.Credit cr = credit(req, st);
        Grid g = Grid.noHeader();
        for (State.Shareholder sh : req.page(cr.client.ordinary.shareholders)) {
            g.row(sh.code, sh.type, sh.market.label);
        }
        reply.put("MaxCount", g.dataRows()).put("Grid", g);
    }
}
