package standin;

import java.io.IOException;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The margin (融资融券) business of the stand-in: one {@link Credit} account per margin client
 * (every client with a [credit] record), the securities the broker can lend (券源), and the
 * serial-number counter of new contracts. Loaded from the data file's [margin limits],
 * [margin contracts], [margin pool] and [margin surplus] sections.
 *
 * <p>The credit account's cash and collateral holdings are the client's {@code State.Account}
 * of channel 1 ({@code client.credit}) with its shareholder accounts; this class adds the debts.
 * Money is long cents, quantities whole shares. Not thread-safe: callers hold the State monitor.
 */
public final class Margin {

    /** A debt contract (合约): financing (融资, type 'F') or securities lending (融券, type 'S'). */
    public static final class Contract {
        /** Contract / serial number (合约编号, 流水号), e.g. "RZ000001". */
        public final String serial;
        /** 'F' financing, 'S' securities lending. */
        public final char type;
        /** Date opened, yyyyMMdd. */
        public final String date;
        public final String code;
        /** The credit shareholder account it was opened on. */
        public final State.Shareholder shareholder;
        /** Shares bought with the loan (F) or sold short (S) at opening. */
        public final long quantity;
        /** Cents financed (F) or the short sale's proceeds (S) at opening. */
        public final long amount;
        /** F: principal still owed, cents; S: 0. */
        public long owedAmount;
        /** S: shares still owed; F: 0. */
        public long owedQuantity;
        /** Interest (F) or lending fee (S) still owed, cents. */
        public long interest;

        Contract(String serial, char type, String date, String code, State.Shareholder shareholder, long quantity,
                long amount, long owedAmount, long owedQuantity, long interest) {
            this.serial = serial;
            this.type = type;
            this.date = date;
            this.code = code;
            this.shareholder = shareholder;
            this.quantity = quantity;
            this.amount = amount;
            this.owedAmount = owedAmount;
            this.owedQuantity = owedQuantity;
            this.interest = interest;
        }

        public boolean financing() {
            return type == 'F';
        }

        /** Still owes something. */
        public boolean open() {
            return financing() ? owedAmount > 0 || interest > 0 : owedQuantity > 0;
        }

        /** F: principal plus interest owed (应还金额); S: the fee owed. */
        public long due() {
            return owedAmount + interest;
        }
    }

    /** The credit account of one margin client: limits, contracts and surplus securities (余券). */
    public static final class Credit {
        public final State.Client client;
        /** 融资额度 / 融券额度, cents. */
        public long financeLimit;
        public long lendLimit;
        /** All contracts, oldest first (closed ones stay, with nothing owed). */
        public final List<Contract> contracts = new ArrayList<>();
        /** 余券 by "shareholder account|code": shares bought back beyond the debt, not collateral. */
        public final Map<String, Long> surplus = new LinkedHashMap<>();
        /** Votes cast (客户投票): {number, code, shareholder account, amount, volume}. */
        public final List<String[]> votes = new ArrayList<>();
        final Margin margin;

        Credit(Margin margin, State.Client client) {
            this.margin = margin;
            this.client = client;
        }

        /** The cash account and collateral: the client's channel-1 account. */
        public State.Account account() {
            return client.credit;
        }

        /** Open financing contracts, oldest first; code null or "" for all. */
        public List<Contract> financing(String code) {
            return open('F', code);
        }

        /** Open securities-lending contracts, oldest first; code null or "" for all. */
        public List<Contract> lending(String code) {
            return open('S', code);
        }

        private List<Contract> open(char type, String code) {
            List<Contract> list = new ArrayList<>();
            for (Contract c : contracts) {
                if (c.type == type && c.open() && (code == null || code.isEmpty() || c.code.equals(code))) {
                    list.add(c);
                }
            }
            return list;
        }

        /** The contract with that serial (case-insensitive), or null. */
        public Contract contract(String serial) {
            for (Contract c : contracts) {
                if (c.serial.equalsIgnoreCase(serial)) {
                    return c;
                }
            }
            return null;
        }

        /** Financing principal still owed, cents. */
        public long financeUsed() {
            long sum = 0;
            for (Contract c : financing(null)) {
                sum += c.owedAmount;
            }
            return sum;
        }

        /** 可用融资额度, cents (not below 0). */
        public long financeAvailable() {
            return Math.max(0, financeLimit - financeUsed());
        }

        /** Financing principal plus interest owed, cents (融资负债). */
        public long financingDebt() {
            long sum = 0;
            for (Contract c : financing(null)) {
                sum += c.due();
            }
            return sum;
        }

        /** Shares of a code still owed on lending contracts. */
        public long owedShares(String code) {
            long sum = 0;
            for (Contract c : lending(code)) {
                sum += c.owedQuantity;
            }
            return sum;
        }

        /** Owed shares at the last price plus lending fees, cents (融券负债). */
        public long lendingDebt(State st) {
            long sum = 0;
            for (Contract c : lending(null)) {
                State.Security s = st.security(c.code, c.shareholder.market.no);
                sum += (s == null ? 0 : s.last * c.owedQuantity) + c.interest;
            }
            return sum;
        }

        /** 可用融券额度, cents: the lending limit less the owed shares at the last price. */
        public long lendAvailable(State st) {
            long used = 0;
            for (Contract c : lending(null)) {
                State.Security s = st.security(c.code, c.shareholder.market.no);
                used += s == null ? 0 : s.last * c.owedQuantity;
            }
            return Math.max(0, lendLimit - used);
        }

        /** Cash plus collateral at the last price, cents (总资产). */
        public long assets(State st) {
            long sum = account().cash;
            for (State.Shareholder sh : account().shareholders) {
                for (State.Holding h : sh.holdings.values()) {
                    State.Security s = st.security(h.code, sh.market.no);
                    sum += s == null ? 0 : s.last * h.quantity;
                }
            }
            return sum;
        }

        /** 负债总额, cents. */
        public long debts(State st) {
            return financingDebt() + lendingDebt(st);
        }

        /** 维持担保比例 as "517.23%", or "-" without debts. */
        public String ratio(State st) {
            long d = debts(st);
            if (d <= 0) {
                return "-";
            }
            return java.math.BigDecimal.valueOf(assets(st)).multiply(java.math.BigDecimal.valueOf(100))
                    .divide(java.math.BigDecimal.valueOf(d), 2, java.math.RoundingMode.HALF_UP).toPlainString() + "%";
        }

        /** 余券 of a code on a shareholder account. */
        public long surplus(State.Shareholder sh, String code) {
            return surplus.getOrDefault(sh.code + "|" + code, 0L);
        }

        void addSurplus(State.Shareholder sh, String code, long qty) {
            String key = sh.code + "|" + code;
            long left = surplus.getOrDefault(key, 0L) + qty;
            if (left > 0) {
                surplus.put(key, left);
            } else {
                surplus.remove(key);
            }
        }

        /**
         * Repays financing debt (直接还款 / 卖券还款) from the credit cash: the named contract only
         * (serial non-empty) or the open contracts oldest first; interest before principal. Pays
         * at most {@code cents}, the cash and the debt; returns the cents paid.
         */
        public long repayCash(long cents, String serial) {
            List<Contract> list = serialOr(serial, financing(null));
            long left = Math.min(cents, account().cash);
            long paid = 0;
            for (Contract c : list) {
                long p = Math.min(left, c.interest);
                c.interest -= p;
                left -= p;
                paid += p;
                p = Math.min(left, c.owedAmount);
                c.owedAmount -= p;
                left -= p;
                paid += p;
            }
            account().cash -= paid;
            return paid;
        }

        /**
         * Settles up to {@code qty} owed shares of a code (the named contract only, or oldest first)
         * with shares the caller has already taken out of an account; the shares go back to the
         * lending pool. Returns the shares settled.
         */
        public long settleShares(String code, long qty, String serial) {
            List<Contract> list = serialOr(serial, lending(code));
            long left = qty;
            for (Contract c : list) {
                if (!c.code.equals(code)) {
                    continue;
                }
                long p = Math.min(left, c.owedQuantity);
                c.owedQuantity -= p;
                left -= p;
            }
            long settled = qty - left;
            margin.pool.merge(code, settled, Long::sum);
            return settled;
        }

        /**
         * 现券还券 / 直接还券: returns held collateral shares of a code to the securities debt.
         * Refused when the holding or the debt is smaller than {@code qty}. Returns qty.
         */
        public long returnShares(State.Shareholder sh, String code, long qty, String serial) {
            long owed = owed(code, serial);
            if (qty > sh.available(code)) {
                throw new Refused("可用数量不足,可用" + sh.available(code) + "股");
            }
            if (qty > owed) {
                throw new Refused("超出欠券数量,欠券" + owed + "股");
            }
            takeShares(sh, code, qty);
            return settleShares(code, qty, serial);
        }

        /** Shares of a code owed on the named contract, or on all its contracts. */
        public long owed(String code, String serial) {
            if (serial != null && !serial.isEmpty()) {
                Contract c = contract(serial);
                return c == null || c.financing() || !c.code.equals(code) ? 0 : c.owedQuantity;
            }
            return owedShares(code);
        }

        private List<Contract> serialOr(String serial, List<Contract> all) {
            if (serial == null || serial.isEmpty()) {
                return all;
            }
            Contract c = contract(serial);
            if (c == null) {
                throw new Refused("合约" + serial + "不存在");
            }
            return List.of(c);
        }

        /** Opens a contract on today's date with a new serial (RZ... financing, RQ... lending). */
        public Contract open(char type, State.Shareholder sh, String code, long quantity, long amount) {
            String serial = String.format("%s%06d", type == 'F' ? "RZ" : "RQ", ++margin.serialCounter);
            Contract c = new Contract(serial, type, LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE), code,
                    sh, quantity, amount, type == 'F' ? amount : 0, type == 'F' ? 0 : quantity, 0);
            contracts.add(c);
            return c;
        }
    }

    /**
     * Takes shares out of a holding (quantity and available), the cost leaving at the average
     * cost. The caller has checked the available shares.
     */
    static void takeShares(State.Shareholder sh, String code, long qty) {
        State.Holding h = sh.holdings.get(code);
        if (h == null || h.available < qty) {
            throw new Refused("可用数量不足");
        }
        sh.take(code, qty);
    }

    /** Adds shares to a holding at a total cost in cents. */
    static void addShares(State.Shareholder sh, String code, long qty, long cost) {
        State.Holding h = sh.holdings.computeIfAbsent(code, c -> new State.Holding(c, 0, 0, 0));
        h.quantity += qty;
        h.available += qty;
        h.cost += cost;
    }

    final Map<String, Credit> accounts = new LinkedHashMap<>();
    /** Shares the broker can lend (券源) by code. */
    public final Map<String, Long> pool = new LinkedHashMap<>();
    int serialCounter;

    /** The credit account of a client, or null when the client has no margin account. */
    public Credit credit(State.Client c) {
        return c == null ? null : accounts.get(c.clientNo);
    }

    public Credit credit(String clientNo) {
        return accounts.get(clientNo);
    }

    /** Shares of a code the broker can still lend. */
    public long lendable(String code) {
        return pool.getOrDefault(code, 0L);
    }

    /** Reads the margin sections; every client with a credit account gets a Credit. */
    static void load(State st, Map<String, List<String[]>> sections, Map<String[], Integer> lineOf, Path file)
            throws IOException {
        Margin m = st.margin;
        for (State.Client c : st.clients()) {
            if (c.credit != null) {
                m.accounts.put(c.clientNo, new Credit(m, c));
            }
        }
        try {
            for (String[] f : State.rows(sections, "margin limits", 3, lineOf, file)) {
                Credit cr = need(m, f[0], f, lineOf, file);
                cr.financeLimit = Money.parse(f[1]);
                cr.lendLimit = Money.parse(f[2]);
            }
            for (String[] f : State.rows(sections, "margin contracts", 10, lineOf, file)) {
                Credit cr = need(m, f[0], f, lineOf, file);
                State.Shareholder sh = cr.account().shareholder(f[5]);
                char type = f[2].toUpperCase().charAt(0);
                if (sh == null || (type != 'F' && type != 'S')) {
                    throw new IOException(file + ":" + lineOf.get(f) + ": type F or S on a credit shareholder account");
                }
                long owed = type == 'F' ? Money.parse(f[8]) : 0;
                long owedQty = type == 'S' ? Long.parseLong(f[8]) : 0;
                cr.contracts.add(new Contract(f[1], type, f[3], f[4], sh, Long.parseLong(f[6]), Money.parse(f[7]), owed,
                        owedQty, Money.parse(f[9])));
                String digits = f[1].replaceAll("\\D", "");
                if (!digits.isEmpty() && digits.length() < 10) {
                    m.serialCounter = Math.max(m.serialCounter, Integer.parseInt(digits));
                }
            }
            for (String[] f : State.rows(sections, "margin pool", 2, lineOf, file)) {
                m.pool.put(f[0], Long.parseLong(f[1]));
            }
            for (String[] f : State.rows(sections, "margin surplus", 3, lineOf, file)) {
                Credit owner = null;
                for (Credit cr : m.accounts.values()) {
                    if (cr.account().shareholder(f[0]) != null) {
                        owner = cr;
                    }
                }
                if (owner == null) {
                    throw new IOException(file + ":" + lineOf.get(f) + ": unknown credit shareholder account " + f[0]);
                }
                owner.addSurplus(owner.account().shareholder(f[0]), f[1], Long.parseLong(f[2]));
            }
        } catch (IllegalArgumentException e) {
            throw new IOException(file + ": bad number: " + e.getMessage(), e);
        }
    }

    private static Credit need(Margin m, String clientNo, String[] f, Map<String[], Integer> lineOf, Path file)
            throws IOException {
        Credit cr = m.accounts.get(clientNo);
        if (cr == null) {
            throw new IOException(file + ":" + lineOf.get(f) + ": client " + clientNo + " has no credit account");
        }
        return cr;
    }
}
