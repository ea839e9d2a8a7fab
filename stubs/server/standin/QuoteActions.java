package standin;

/** Quote-server actions (Kind 0): 33 stock info for the order page, 60 quotes for a code list. */
final class QuoteActions {
    private QuoteActions() {
    }

    static void register(Actions a) {
        a.quote(33, QuoteActions::stockInfo);
        a.quote(60, QuoteActions::quoteList);
    }

    /** 33: StockCode, Title, Price, NewMarketNo, buysell. */
    static void stockInfo(Request req, Reply reply, State st) {
        State.Security s = known(st, req.get("StockCode"), req.get("NewMarketNo"));
        reply.put("StockCode", s.code)
                .put("Title", s.name)
                .put("Price", Money.fmt(s.last))
                .put("NewMarketNo", s.market.no)
                .put("buysell", buysell(s));
    }

    /** The security of a code (also those only the order pages know), or a refusal "代码不存在". */
    static State.Security known(State st, String code, String market) {
        State.Security s = find(st, code, market);
        if (s == null) {
            throw new Refused("代码不存在");
        }
        return s;
    }

    /** The security of a code, or one only the order pages know (OrderActions.special), or null. */
    static State.Security find(State st, String code, String market) {
        State.Security s = st.security(code, market);
        return s != null ? s : OrderActions.special(code);
    }

    /**
     * The 26-position quote string: 0 total volume; 1,2 buy-1 price/volume; 3,4 sell-1; 5 previous
     * close; 6 limit up; 7 limit down; 8-15 buy-2..5 pairs; 16-23 sell-2..5 pairs; 24 current
     * volume; 25 change %. Buy-n is last - (n-1) ticks, sell-n is last + n ticks (tick 0.01); a
     * level outside the limit band shows "0.00" with volume 0. Book volumes (in lots) come from
     * the security's volume and the level, with no randomness.
     */
    static String buysell(State.Security s) {
        long up = s.limitUp();
        long down = s.limitDown();
        long[] buyPrice = new long[6];
        long[] buyVol = new long[6];
        long[] sellPrice = new long[6];
        long[] sellVol = new long[6];
        long base = Math.max(1, s.volume / 2000);
        int seed = 0;
        for (char c : s.code.toCharArray()) {
            seed += c;
        }
        for (int n = 1; n <= 5; n++) {
            long bp = s.last - (n - 1);
            long sp = s.last + n;
            boolean bOk = bp >= down && bp <= up && bp > 0;
            boolean sOk = sp >= down && sp <= up;
            buyPrice[n] = bOk ? bp : 0;
            buyVol[n] = bOk ? base * (2 + (seed + 7 * n) % 13) : 0;
            sellPrice[n] = sOk ? sp : 0;
            sellVol[n] = sOk ? base * (2 + (seed + 5 * n + 3) % 11) : 0;
        }
        String[] f = new String[26];
        f[0] = String.valueOf(s.volume);
        f[1] = Money.fmt(buyPrice[1]);
        f[2] = String.valueOf(buyVol[1]);
        f[3] = Money.fmt(sellPrice[1]);
        f[4] = String.valueOf(sellVol[1]);
        f[5] = Money.fmt(s.prevClose);
        f[6] = Money.fmt(up);
        f[7] = Money.fmt(down);
        for (int n = 2; n <= 5; n++) {
            f[8 + (n - 2) * 2] = Money.fmt(buyPrice[n]);
            f[9 + (n - 2) * 2] = String.valueOf(buyVol[n]);
            f[16 + (n - 2) * 2] = Money.fmt(sellPrice[n]);
            f[17 + (n - 2) * 2] = String.valueOf(sellVol[n]);
        }
        f[24] = String.valueOf(1 + (s.volume / 7 + seed) % 500);
        f[25] = Money.changePct(s.last, s.prevClose);
        return String.join("|", f);
    }

    /** The index fields of a quote grid's first columns 代码|名称|最新价|涨跌|涨幅|昨收|成交量|成交额|市场. */
    static Reply quoteIndexes(Reply reply) {
        return reply.put("StockCodeIndex", 0)
                .put("StockNameIndex", 1)
                .put("NewPriceIndex", 2)
                .put("UpDownIndex", 3)
                .put("UpRangeIndex", 4)
                .put("PreCloseIndex", 5)
                .put("VolumeIndex", 6)
                .put("TotalMoneyIndex", 7)
                .put("NewMarketNoIndex", 8);
    }

    /**
     * 60: request Grid "code|market,code|market," (market optional). Reply Grid with a header and
     * one row per known code in request order; unknown codes are skipped.
     */
    static void quoteList(Request req, Reply reply, State st) {
        Grid g = Grid.withHeader("代码", "名称", "最新价", "涨跌", "涨幅", "昨收", "成交量", "成交额", "市场", "板块", "行业");
        for (String item : req.get("Grid").split(",")) {
            String[] p = item.trim().split("\\|", -1);
            String code = p[0].trim();
            if (code.isEmpty()) {
                continue;
            }
            State.Security s = st.security(code, p.length > 1 ? p[1].trim() : "");
            if (s == null) {
                continue;
            }
            g.row(s.code, s.name, Money.fmt(s.last), Money.fmt(s.last - s.prevClose), Money.changePct(s.last, s.prevClose),
                    Money.fmt(s.prevClose), s.volume, Money.fmt(s.turnover), s.market.no, s.board, s.industry);
        }
        quoteIndexes(reply).put("BoardIndex", 9)
                .put("IndustryIndex", 10)
                .put("MaxCount", g.dataRows())
                .put("Grid", g);
    }
}
