package standin;

import java.util.ArrayList;
import java.util.List;

/** Queries of the logged-in account: 116 funds, 117 holdings. */
final class AccountActions {
    private AccountActions() {
    }

    static void register(Actions a) {
        a.trade(116, AccountActions::funds);
        a.trade(117, AccountActions::holdings);
    }

    /** 116: one RMB row with the cash; USABLEINDEX and MainAccountindex point into it. */
    static void funds(Request req, Reply reply, State st) {
        State.Account acct = req.session().account();
        Grid g = Grid.withHeader("币种", "资金余额", "可用资金", "主账号标志");
        g.row("人民币", Money.fmt(acct.cash), Money.fmt(acct.cash), "1");
        reply.put("USABLEINDEX", 2).put("availableindex", 2)
                .put("MainAccountindex", 3)
                .put("MaxCount", g.dataRows())
                .put("Grid", g);
    }

    /**
     * 117: the holdings, one row per shareholder account and code, paged by StartPos (1-based;
     * 0 also means the first row) and MaxCount (&lt;= 0 or absent: all).
     */
    static void holdings(Request req, Reply reply, State st) {
        State.Account acct = req.session().account();
        List<Object[]> rows = new ArrayList<>();
        for (State.Shareholder sh : acct.shareholders) {
            for (State.Holding h : sh.holdings.values()) {
                State.Security s = QuoteActions.find(st, h.code, sh.market.no);
                rows.add(new Object[] { h.code, s == null ? FundActions.name(st, h.code) : s.name, sh.code, h.available, h.quantity,
                        Money.fmt(h.costPrice()), s == null ? FundActions.price(st, h.code) : Money.fmt(s.last) });
            }
        }
        Grid g = Grid.withHeader("证券代码", "证券名称", "股东代码", "可用数量", "持仓数量", "成本价", "最新价");
        for (Object[] r : req.page(rows)) {
            g.row(r);
        }
        reply.put("StockIndex", 0)
                .put("StockNameIndex", 1)
                .put("AccountIndex", 2)
                .put("KYIndex", 3)
                .put("stocknameindex", 1).put("kyindex", 3) // the margin pages' spelling
                .put("MaxCount", g.dataRows())
                .put("Grid", g);
    }
}
