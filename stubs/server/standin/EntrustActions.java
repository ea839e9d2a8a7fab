package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Agreement-transfer orders (协议转让) of the ordinary account: 5173 holdings picker, 5171
 * intent list (意向单), 5124 transfer type, 178 order; and 41139, sharing a filled order (quote
 * server).
 */
final class EntrustActions {
    private EntrustActions() {
    }

    static void register(Actions a) {
        a.trade(5173, AccountActions::holdings);
        a.trade(5171, EntrustActions::intents);
        a.trade(5124, EntrustActions::transferType);
        a.trade(178, EntrustActions::order);
        a.quote(41139, EntrustActions::share);
    }

    /** One counterparty intent: agreement number, seat, price (cents), volume. */
    static final class Intent {
        final String agreementNo;
        final String seat;
        final long price;
        final long volume;

        Intent(String agreementNo, String seat, long price, long volume) {
            this.agreementNo = agreementNo;
            this.seat = seat;
            this.price = price;
            this.volume = volume;
        }
    }

    /**
     * The counterparties' intents on a security, derived from its code and last price: three, at
     * one tick below, at and one tick above the last price (kept in the limit band), for 1000,
     * 2000 and 3000 shares.
     */
    static List<Intent> intents(State.Security s) {
        int seed = 0;
        for (char c : s.code.toCharArray()) {
            seed = seed * 31 + c;
        }
        seed = Math.abs(seed % 100000);
        List<Intent> list = new ArrayList<>();
        for (int n = 1; n <= 3; n++) {
            String no = String.format("%06d", 100000 + (seed * 7 + n * 7919) % 900000);
            String seat = String.format("%06d", 200000 + (seed * 3 + n * 4271) % 700000);
            long price = Math.max(s.limitDown(), Math.min(s.limitUp(), s.last + n - 2));
            list.add(new Intent(no, seat, price, 1000L * n));
        }
        return list;
    }

    /**
     * 5171: StockCode (StartPos, MaxCount, direction ... read but not needed). Grid with a header,
     * one row per intent; ydhIndex (agreement number), xwIndex (seat), sbPriceIndex, sbslIndex.
     */
    static void intents(Request req, Reply reply, State st) {
        State.Security s = OrderActions.security(st, req.get("StockCode"));
        Grid g = Grid.withHeader("约定序号", "对手席位", "申报价格", "申报数量", "证券代码", "证券名称");
        for (Intent i : intents(s)) {
            g.row(i.agreementNo, i.seat, Money.fmt(i.price), i.volume, s.code, s.name);
        }
        reply.put("ydhIndex", 0)
                .put("xwIndex", 1)
                .put("sbPriceIndex", 2)
                .put("sbslIndex", 3)
                .put("MaxCount", g.dataRows())
                .put("Grid", g);
    }

    /** 5124: StockCode. Grid with a header and one row; TransTypeIndex points at the type. */
    static void transferType(Request req, Reply reply, State st) {
        State.Security s = QuoteActions.known(st, req.get("StockCode"), "");
        Grid g = Grid.withHeader("证券代码", "证券名称", "转让类型");
        g.row(s.code, s.name, s.board.contains("做市") ? "做市转让" : "协议转让");
        reply.put("TransTypeIndex", 2)
                .put("MaxCount", g.dataRows())
                .put("Grid", g);
    }

    /**
     * 178: WTAccountType, WTAccount, StockCode, Price, Volume, Direction (B/S, or 1/2/57/58/59/60),
     * and either the fields StockAccount, PRICETYPE, OPPOSEATNO, CONFERNO, oppclientno or the same
     * packed in HsString as CR LF separated key=value lines. PRICETYPE a (limit / intent) and b
     * (fixed price) are filled like 110; c (confirm an intent) needs an intent of the security
     * with that agreement number, seat and price and at least the volume; d (mutual report) needs
     * an agreement number 1-999999, a 6-digit seat and a 10-character counterparty shareholder.
     */
    static void order(Request req, Reply reply, State st) {
        State.Account acct = req.session().account();
        Map<String, String> hs = hsFields(req);
        boolean buy = OrderActions.direction(req.getIgnoreCase("Direction"));
        State.Security s = OrderActions.security(st, req.get("StockCode"));
        State.Shareholder sh = OrderActions.shareholder(req, acct, s);
        String stockAccount = hs.getOrDefault("stockaccount", "");
        if (!stockAccount.isEmpty() && !stockAccount.equalsIgnoreCase(sh.code)) {
            throw new Refused("StockAccount与委托股东账号不符");
        }
        long price = OrderActions.limitPrice(req, s);
        long volume = OrderActions.volume(req);
        String type = hs.getOrDefault("pricetype", "").toLowerCase();
        String agreementNo = hs.getOrDefault("conferno", "");
        String seat = hs.getOrDefault("opposeatno", "");
        switch (type) {
            case "a":
            case "b":
                break;
            case "c": {
                if (agreementNo.isEmpty() || seat.isEmpty()) {
                    throw new Refused("成交确认须有约定序号和对手席位");
                }
                Intent found = null;
                for (Intent i : intents(s)) {
                    if (i.agreementNo.equals(agreementNo)) {
                        found = i;
                    }
                }
                if (found == null) {
                    throw new Refused("约定序号" + agreementNo + "不存在");
                }
                if (!found.seat.equals(seat)) {
                    throw new Refused("对手席位" + seat + "与意向单不符");
                }
                if (found.price != price) {
                    throw new Refused("成交确认价格须与意向单价格" + Money.fmt(found.price) + "一致");
                }
                if (volume > found.volume) {
                    throw new Refused("委托数量超过意向单数量" + found.volume);
                }
                break;
            }
            case "d": {
                long no;
                try {
                    no = Long.parseLong(agreementNo);
                } catch (NumberFormatException e) {
                    no = 0;
                }
                if (no < 1 || no > 999999) {
                    throw new Refused("约定序号应在1~999999之间");
                }
                if (!seat.matches("\\d{6}")) {
                    throw new Refused("对手席位应为6位数字");
                }
                if (hs.getOrDefault("oppclientno", "").length() != 10) {
                    throw new Refused("对方股东账号应为10位");
                }
                break;
            }
            default:
                throw new Refused("委托类型错误:" + type);
        }
        State.Order o = OrderActions.place(st, sh, s, buy, price, volume);
        reply.info("委托成功,合同号为:" + o.contractNo);
    }

    /** The 178 extra fields by lower-case key: HsString lines first, separate fields win. */
    private static Map<String, String> hsFields(Request req) {
        Map<String, String> map = new HashMap<>();
        for (String line : req.getIgnoreCase("HsString").split("[\\r\\n]+")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                map.put(line.substring(0, eq).trim().toLowerCase(), line.substring(eq + 1).trim());
            }
        }
        for (String key : new String[] { "StockAccount", "PRICETYPE", "OPPOSEATNO", "CONFERNO", "oppclientno" }) {
            String v = req.getIgnoreCase(key);
            if (!v.isEmpty()) {
                map.put(key.toLowerCase(), v);
            }
        }
        return map;
    }

    /**
     * 41139 (quote server): StockCode, stockname, direction (1 buy, 2 sell), Price, yybcode, remark,
     * gdaccount, zjaccount, consign (volume), contract_no. The contract must be a recorded order of
     * that code.
     */
    static void share(Request req, Reply reply, State st) {
        String contract = req.get("contract_no");
        State.Order found = null;
        for (State.Order o : st.orders()) {
            if (String.valueOf(o.contractNo).equals(contract)) {
                found = o;
            }
        }
        if (found == null) {
            throw new Refused("合同号" + contract + "不存在");
        }
        if (!found.code.equalsIgnoreCase(req.get("StockCode"))) {
            throw new Refused("合同" + contract + "不是" + req.get("StockCode") + "的委托");
        }
        reply.info("分享成功:" + (found.direction == 'B' ? "买入" : "卖出") + found.name + found.volume + "股,价格"
                + Money.fmt(found.price) + "元");
    }
}
