package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The whole in-memory state of the stand-in: clients and their accounts (ordinary and margin),
 * cash, shareholder accounts with holdings, orders and deals, the market, and login sessions.
 * Loaded from the data file by {@link #load(Path)}. Prices and money are long cents; volumes are
 * whole shares (holdings, orders) or as written in the data file (market volume).
 *
 * <p>Not thread-safe by itself: the server runs every request while holding this object's
 * monitor ({@code synchronized (state)}); a test that reads it while requests run should do the
 * same.
 */
public final class State {

    /** Markets, with the number sent as NewMarketNo. */
    public enum Market {
        SH("1", "上海"), SZ("2", "深圳"), HK("3", "香港"), GL("4", "全球");

        public final String no;
        public final String label;

        Market(String no, String label) {
            this.no = no;
            this.label = label;
        }

        /** By name (SH, SZ, HK, GL) or by number; null when neither. */
        public static Market of(String s) {
            for (Market m : values()) {
                if (m.name().equalsIgnoreCase(s) || m.no.equals(s)) {
                    return m;
                }
            }
            return null;
        }
    }

    public enum Kind {
        STOCK, INDEX, FUND
    }

    /** One security of the market. */
    public static final class Security {
        public final String code;
        public final Market market;
        public final Kind kind;
        public final String name;
        public long last;
        public long prevClose;
        /** Total volume as the data file gives it (lots of 100 for A shares). */
        public long volume;
        /** Turnover in cents. */
        public long turnover;
        public final String board;
        public final String industry;

        Security(String code, Market market, Kind kind, String name, long last, long prevClose, long volume,
                long turnover, String board, String industry) {
            this.code = code;
            this.market = market;
            this.kind = kind;
            this.name = name;
            this.last = last;
            this.prevClose = prevClose;
            this.volume = volume;
            this.turnover = turnover;
            this.board = board;
            this.industry = industry;
        }

        public long limitUp() {
            return Money.limit(prevClose, 110);
        }

        public long limitDown() {
            return Money.limit(prevClose, 90);
        }

        /** Whether it can be ordered on the Shanghai/Shenzhen order pages. */
        public boolean tradable() {
            return (market == Market.SH || market == Market.SZ) && kind != Kind.INDEX;
        }
    }

    /** A client (客户号) with the ordinary account and, maybe, a margin (credit) account. */
    public static final class Client {
        public final String clientNo;
        public final String name;
        public Account ordinary;
        /** null when the client has no margin account. */
        public Account credit;

        Client(String clientNo, String name) {
            this.clientNo = clientNo;
            this.name = name;
        }

        /** The account of a channel: 0 ordinary, 1 credit (may be null). */
        public Account account(int channel) {
            return channel == 1 ? credit : ordinary;
        }
    }

    /** A cash account (ordinary or credit) with its shareholder accounts. */
    public static final class Account {
        public final Client client;
        /** 0 ordinary, 1 credit. */
        public final int channel;
        public String password;
        public long cash;
        public final List<Shareholder> shareholders = new ArrayList<>();

        Account(Client client, int channel, String password, long cash) {
            this.client = client;
            this.channel = channel;
            this.password = password;
            this.cash = cash;
        }

        /** The shareholder account with that code (case-insensitive), or null. */
        public Shareholder shareholder(String code) {
            for (Shareholder s : shareholders) {
                if (s.code.equalsIgnoreCase(code)) {
                    return s;
                }
            }
            return null;
        }
    }

    /** A shareholder account (股东账号) of one market, with its holdings by code. */
    public static final class Shareholder {
        public final Account account;
        public final String code;
        /** "SHACCOUNT" or "SZACCOUNT". */
        public final String type;
        public final Market market;
        public final Map<String, Holding> holdings = new LinkedHashMap<>();

        Shareholder(Account account, String code, String type, Market market) {
            this.account = account;
            this.code = code;
            this.type = type;
            this.market = market;
        }

        /** Available (sellable) shares of a code on this account. */
        public long available(String stockCode) {
            Holding h = holdings.get(stockCode);
            return h == null ? 0 : h.available;
        }

        /**
         * Takes shares off a holding (checked by the caller). Their cost leaves at the average cost, so
         * the cost price stays; returns that cost.
         */
        long take(String stockCode, long shares) {
            Holding h = holdings.get(stockCode);
            long costOut = h.quantity == shares ? h.cost : Math.round((double) h.cost * shares / h.quantity);
            h.quantity -= shares;
            h.available -= shares;
            h.cost -= costOut;
            if (h.quantity == 0) {
                holdings.remove(stockCode);
            }
            return costOut;
        }
    }

    public static final class Holding {
        public final String code;
        public long quantity;
        public long available;
        /** Total cost in cents. */
        public long cost;

        Holding(String code, long quantity, long available, long cost) {
            this.code = code;
            this.quantity = quantity;
            this.available = available;
            this.cost = cost;
        }

        /** Average cost per share in cents, rounded half-up. */
        public long costPrice() {
            return quantity <= 0 ? 0 : (cost * 2 + quantity) / (quantity * 2);
        }
    }

    public static final class Order {
        public final int contractNo;
        public final String time;
        public final Shareholder shareholder;
        public final String code;
        public final String name;
        /** 'B' buy, 'S' sell. */
        public final char direction;
        public final long price;
        public final long volume;
        public long dealVolume;
        public String status;

        Order(int contractNo, String time, Shareholder shareholder, Security s, char direction, long price, long volume) {
            this.contractNo = contractNo;
            this.time = time;
            this.shareholder = shareholder;
            this.code = s.code;
            this.name = s.name;
            this.direction = direction;
            this.price = price;
            this.volume = volume;
            this.status = "未成交";
        }
    }

    public static final class Deal {
        public final int dealNo;
        public final Order order;
        public final String time;
        public final long price;
        public final long volume;
        public final long amount;

        Deal(int dealNo, Order order, String time, long price, long volume, long amount) {
            this.dealNo = dealNo;
            this.order = order;
            this.time = time;
            this.price = price;
            this.volume = volume;
            this.amount = amount;
        }
    }

    /** A login: the token names one client on one channel. */
    public static final class Session {
        public final String token;
        public final Client client;
        public final int channel;

        Session(String token, Client client, int channel) {
            this.token = token;
            this.client = client;
            this.channel = channel;
        }

        /** The cash account this session acts on. */
        public Account account() {
            return client.account(channel);
        }
    }

    /** The fund area's state (funds, OTC holdings, plans), built by FundActions.load. */
    public FundActions.Funds funds;
    private final Map<String, Client> clients = new LinkedHashMap<>();
    private final List<Security> securities = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Deal> deals = new ArrayList<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private int tokenCounter;
    private int contractCounter;
    private int dealCounter;
    /** The margin business: credit accounts with their debts and contracts (see Margin). */
    public final Margin margin = new Margin();
    /** Every section of the data file as read, for area classes that keep their own records. */
    private Map<String, List<String[]>> sections = Map.of();

    // ---------------------------------------------------------------- reading

    public Client client(String clientNo) {
        return clients.get(clientNo);
    }

    public Collection<Client> clients() {
        return Collections.unmodifiableCollection(clients.values());
    }

    public List<Security> securities() {
        return Collections.unmodifiableList(securities);
    }

    public List<Order> orders() {
        return Collections.unmodifiableList(orders);
    }

    public List<Deal> deals() {
        return Collections.unmodifiableList(deals);
    }

    /** The records of a data-file section (e.g. "banks"), as '|'-split trimmed fields; empty if absent. */
    public List<String[]> section(String name) {
        return Collections.unmodifiableList(sections.getOrDefault(name, List.of()));
    }

    /**
     * Finds a security by code (case-insensitive). With a market number or name, a security of
     * that market wins; otherwise a tradable A-share security wins over an index or a foreign one
     * of the same code. null when unknown.
     */
    public Security security(String code, String market) {
        if (code == null || code.isEmpty()) {
            return null;
        }
        Market m = market == null || market.isEmpty() ? null : Market.of(market);
        Security first = null;
        Security tradable = null;
        for (Security s : securities) {
            if (!s.code.equalsIgnoreCase(code)) {
                continue;
            }
            if (m != null && s.market == m) {
                return s;
            }
            if (first == null) {
                first = s;
            }
            if (tradable == null && s.tradable()) {
                tradable = s;
            }
        }
        return tradable != null ? tradable : first;
    }

    public Security security(String code) {
        return security(code, null);
    }

    /** The session of a token, or null. */
    public Session session(String token) {
        return token == null ? null : sessions.get(token);
    }

    // ---------------------------------------------------------------- changing

    /** Opens a session for a client on a channel and returns it (tokens come from a counter). */
    public Session openSession(Client client, int channel) {
        tokenCounter++;
        String token = String.format("TK%06d%s", tokenCounter, channel == 1 ? "C" : "N");
        Session s = new Session(token, client, channel);
        sessions.put(token, s);
        return s;
    }

    /**
     * Records an order and fills it at once at its price: a buy takes price*volume from the cash
     * and adds the shares (quantity and available) with their cost; a sell takes the shares and
     * adds price*volume to the cash. No fees. The caller has checked cash and holding.
     */
    public Order fill(Shareholder sh, Security s, boolean buy, long price, long volume) {
        Account acct = sh.account;
        long amount = price * volume;
        if (buy) {
            if (amount > acct.cash) {
                throw new IllegalStateException("cash");
            }
            acct.cash -= amount;
            Holding h = sh.holdings.computeIfAbsent(s.code, c -> new Holding(c, 0, 0, 0));
            h.quantity += volume;
            h.available += volume;
            h.cost += amount;
        } else {
            Holding h = sh.holdings.get(s.code);
            if (h == null || h.available < volume) {
                throw new IllegalStateException("holding");
            }
            sh.take(s.code, volume);
            acct.cash += amount;
        }
        return record(sh, s, buy, price, volume, amount);
    }

    /** Records an order as sent, filled at once by one deal of that amount; cash and holdings are the caller's. */
    public Order record(Shareholder sh, Security s, boolean buy, long price, long volume, long amount) {
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd HH:mm:ss"));
        Order o = new Order(++contractCounter, now, sh, s, buy ? 'B' : 'S', price, volume);
        orders.add(o);
        deals.add(new Deal(++dealCounter, o, now, price, volume, amount));
        o.dealVolume = volume;
        o.status = "已成交";
        return o;
    }

    // ---------------------------------------------------------------- loading

    /**
     * Loads a data file. Lines: "[section]" headers, records with '|'-separated fields, blank
     * lines and lines starting with '#' ignored. Sections: clients, credit, shareholders,
     * holdings, securities (see the data file's own comments).
     */
    public static State load(Path file) throws IOException {
        Map<String, List<String[]>> sections = new HashMap<>();
        Map<String[], Integer> lineOf = new HashMap<>();
        List<String[]> current = null;
        int n = 0;
        for (String raw : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            n++;
            String line = raw.strip();
            if (n == 1 && line.startsWith("\uFEFF")) {
                line = line.substring(1);
            }
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]")) {
                current = sections.computeIfAbsent(line.substring(1, line.length() - 1).trim().toLowerCase(),
                        k -> new ArrayList<>());
                continue;
            }
            if (current == null) {
                throw new IOException(file + ":" + n + ": record before any [section]");
            }
            String[] f = line.split("\\|", -1);
            for (int i = 0; i < f.length; i++) {
                f[i] = f[i].trim();
            }
            current.add(f);
            lineOf.put(f, n);
        }

        State st = new State();
        st.sections = sections;
        try {
            for (String[] f : rows(sections, "clients", 4, lineOf, file)) {
                Client c = new Client(f[0], f[2]);
                c.ordinary = new Account(c, 0, f[1], Money.parse(f[3]));
                if (st.clients.put(c.clientNo, c) != null) {
                    throw new IOException(file + ":" + lineOf.get(f) + ": client " + f[0] + " given twice");
                }
            }
            for (String[] f : rows(sections, "credit", 3, lineOf, file)) {
                Client c = st.need(f[0], f, lineOf, file);
                c.credit = new Account(c, 1, f[1].isEmpty() ? c.ordinary.password : f[1], Money.parse(f[2]));
            }
            for (String[] f : rows(sections, "shareholders", 4, lineOf, file)) {
                Client c = st.need(f[0], f, lineOf, file);
                Account a = "credit".equalsIgnoreCase(f[1]) ? c.credit : c.ordinary;
                if (a == null) {
                    throw new IOException(file + ":" + lineOf.get(f) + ": client " + f[0] + " has no credit account");
                }
                String type = f[3].toUpperCase();
                Market m = type.equals("SHACCOUNT") ? Market.SH : type.equals("SZACCOUNT") ? Market.SZ : null;
                if (m == null) {
                    throw new IOException(file + ":" + lineOf.get(f) + ": type must be SHACCOUNT or SZACCOUNT");
                }
                a.shareholders.add(new Shareholder(a, f[2], type, m));
            }
            for (String[] f : rows(sections, "securities", 10, lineOf, file)) {
                Market m = Market.of(f[1]);
                if (m == null) {
                    throw new IOException(file + ":" + lineOf.get(f) + ": unknown market " + f[1]);
                }
                st.securities.add(new Security(f[0], m, Kind.valueOf(f[2].toUpperCase()), f[3], Money.parse(f[4]),
                        Money.parse(f[5]), Long.parseLong(f[6]), Money.parse(f[7]), f[8], f[9]));
            }
            for (String[] f : rows(sections, "holdings", 5, lineOf, file)) {
                Shareholder sh = st.shareholderByCode(f[0]);
                if (sh == null) {
                    throw new IOException(file + ":" + lineOf.get(f) + ": unknown shareholder account " + f[0]);
                }
                long qty = Long.parseLong(f[2]);
                long avail = Long.parseLong(f[3]);
                sh.holdings.put(f[1], new Holding(f[1], qty, Math.min(avail, qty), Money.parse(f[4]) * qty));
            }
            st.funds = FundActions.load(st, sections);
        } catch (IllegalArgumentException e) {
            throw new IOException(file + ": bad number or name: " + e.getMessage(), e);
        }
        Margin.load(st, sections, lineOf, file);
        return st;
    }

    static List<String[]> rows(Map<String, List<String[]>> sections, String name, int fields,
            Map<String[], Integer> lineOf, Path file) throws IOException {
        List<String[]> rows = sections.getOrDefault(name, List.of());
        for (String[] f : rows) {
            if (f.length != fields) {
                throw new IOException(file + ":" + lineOf.get(f) + ": [" + name + "] needs " + fields + " fields, has "
                        + f.length);
            }
        }
        return rows;
    }

    private Client need(String clientNo, String[] f, Map<String[], Integer> lineOf, Path file) throws IOException {
        Client c = clients.get(clientNo);
        if (c == null) {
            throw new IOException(file + ":" + lineOf.get(f) + ": unknown client " + clientNo);
        }
        return c;
    }

    private Shareholder shareholderByCode(String code) {
        for (Client c : clients.values()) {
            for (Account a : new Account[] { c.ordinary, c.credit }) {
                if (a != null && a.shareholder(code) != null) {
                    return a.shareholder(code);
                }
            }
        }
        return null;
    }
}
