package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stock search and the index list (quote server, Kind 0), computed from the market in
 * {@link State}: 20301 search by part of a code or name (page 1107/10063), 20302 the indexes of
 * all markets (page 1206). The watch-list quotes (page 1516) use 60 of {@link QuoteActions}.
 */
final class SearchActions {
    private SearchActions() {
    }

    static void register(Actions a) {
        a.quote(20301, SearchActions::search);
        a.quote(20302, SearchActions::indexList);
    }

    /**
     * 20301: StockCode is the text typed (part of a code or of a name, case-insensitive), MaxCount
     * the most rows (default 20). Codes that start with the text come first, then codes that hold
     * it, then names that hold it, each in the market's order. Grid 代码|名称|最新价|涨幅|市场|类别|
     * 市场名 (类别 STOCK, INDEX or FUND), with the index fields. No text: no rows.
     */
    static void search(Request req, Reply reply, State st) {
        String text = req.get("StockCode").toUpperCase(Locale.ROOT);
        int max = req.getInt("MaxCount", 20);
        if (max <= 0) {
            max = 20;
        }
        List<State.Security> found = new ArrayList<>();
        if (!text.isEmpty()) {
            for (int pass = 0; pass < 3; pass++) {
                for (State.Security s : st.securities()) {
                    String code = s.code.toUpperCase(Locale.ROOT);
                    boolean hit = pass == 0 ? code.startsWith(text)
                            : pass == 1 ? code.contains(text)
                            : s.name.toUpperCase(Locale.ROOT).contains(text);
                    if (hit && !found.contains(s)) {
                        found.add(s);
                    }
                }
            }
        }
        Grid g = Grid.withHeader("代码", "名称", "最新价", "涨幅", "市场", "类别", "市场名");
        for (State.Security s : found.subList(0, Math.min(max, found.size()))) {
            g.row(s.code, s.name, Money.fmt(s.last), Money.changePct(s.last, s.prevClose), s.market.no, s.kind,
                    s.market.label);
        }
        reply.put("StockCodeIndex", 0)
                .put("StockNameIndex", 1)
                .put("NewPriceIndex", 2)
                .put("UpRangeIndex", 3)
                .put("NewMarketNoIndex", 4)
                .put("StockKindIndex", 5)
                .put("MarketNameIndex", 6)
                .put("MaxCount", g.dataRows())
                .put("Grid", g);
    }

    /**
     * 20302: the indexes, market by market (上海, 深圳, 香港, 全球), each market in the data file's
     * order; NewMarketNo (number or name) keeps one market. Grid 代码|名称|最新价|涨跌|涨幅|市场|市场名,
     * with the index fields.
     */
    static void indexList(Request req, Reply reply, State st) {
        State.Market only = req.get("NewMarketNo").isEmpty() ? null : State.Market.of(req.get("NewMarketNo"));
        Grid g = Grid.withHeader("代码", "名称", "最新价", "涨跌", "涨幅", "市场", "市场名");
        for (State.Market m : State.Market.values()) {
            if (only != null && m != only) {
                continue;
            }
            for (State.Security s : st.securities()) {
                if (s.market == m && s.kind == State.Kind.INDEX) {
                    g.row(s.code, s.name, Money.fmt(s.last), Money.fmt(s.last - s.prevClose),
                            Money.changePct(s.last, s.prevClose), m.no, m.label);
                }
            }
        }
        reply.put("StockCodeIndex", 0)
                .put("StockNameIndex", 1)
                .put("NewPriceIndex", 2)
                .put("UpDownIndex", 3)
                .put("UpRangeIndex", 4)
                .put("NewMarketNoIndex", 5)
                .put("MarketNameIndex", 6)
                .put("MaxCount", g.dataRows())
                .put("Grid", g);
    }
}
