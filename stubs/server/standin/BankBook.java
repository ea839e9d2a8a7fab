package standin;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The records the transfer pages act on, kept beside one {@link State}: the second fund account
 * of a client (data section [fundaccounts]), the transfer banks with their balances ([banks]),
 * the transfer log, and each client's stored watch list (自选股). Built from the state's data file
 * the first time it is asked for; lock the state while using it (the server does).
 */
public final class BankBook {
    /** A transfer bank of a client, linked to one of the client's fund accounts. */
    public static final class Bank {
        public final String clientNo;
        public final String fundAccount;
        public final String code;
        public final String name;
        public final String moneyType;
        public String password;
        public long balance;

        Bank(String clientNo, String fundAccount, String code, String name, String moneyType, String password,
                long balance) {
            this.clientNo = clientNo;
            this.fundAccount = fundAccount;
            this.code = code;
            this.name = name;
            this.moneyType = moneyType;
            this.password = password;
            this.balance = balance;
        }
    }

    /** One transfer as the log keeps it. */
    public static final class Transfer {
        public final int serialNo;
        public final String clientNo;
        public final String time;
        /** 银行转证券, 证券转银行 or 资金调拨. */
        public final String business;
        public final String bank;
        public final String fundAccount;
        public final long amount;

        Transfer(int serialNo, String clientNo, String time, String business, String bank, String fundAccount,
                long amount) {
            this.serialNo = serialNo;
            this.clientNo = clientNo;
            this.time = time;
            this.business = business;
            this.bank = bank;
            this.fundAccount = fundAccount;
            this.amount = amount;
        }
    }

    private static final Map<State, BankBook> BOOKS = new WeakHashMap<>();

    private final State state;
    /** Second fund accounts: fund account -> cash in cents. */
    private final Map<String, Long> secondCash = new LinkedHashMap<>();
    /** Second fund accounts: fund account -> client number. */
    private final Map<String, String> secondOwner = new LinkedHashMap<>();
    private final List<Bank> banks = new ArrayList<>();
    private final List<Transfer> transfers = new ArrayList<>();
    private final Map<String, List<String>> watchLists = new LinkedHashMap<>();
    private int serialCounter;

    private BankBook(State state) {
        this.state = state;
        for (String[] f : state.section("fundaccounts")) {
            need(f, 3, "fundaccounts");
            secondOwner.put(f[1], f[0]);
            secondCash.put(f[1], Money.parse(f[2]));
        }
        for (String[] f : state.section("banks")) {
            need(f, 7, "banks");
            banks.add(new Bank(f[0], f[1], f[2], f[3], f[4], f[5], Money.parse(f[6])));
        }
    }

    private static void need(String[] f, int n, String section) {
        if (f.length != n) {
            throw new IllegalArgumentException("[" + section + "] needs " + n + " fields: " + String.join("|", f));
        }
    }

    /** The book of a state (made on first use). */
    public static BankBook of(State state) {
        synchronized (BOOKS) {
            return BOOKS.computeIfAbsent(state, BankBook::new);
        }
    }

    /** The fund accounts of a client: the main one (the client number) first, then the second ones. */
    public List<String> fundAccounts(State.Client c) {
        List<String> list = new ArrayList<>();
        list.add(c.clientNo);
        for (Map.Entry<String, String> e : secondOwner.entrySet()) {
            if (e.getValue().equals(c.clientNo)) {
                list.add(e.getKey());
            }
        }
        return list;
    }

    public boolean ownsFundAccount(State.Client c, String fundAccount) {
        return fundAccounts(c).contains(fundAccount);
    }

    /** Cash of a fund account of the client: the main account's is the ordinary account's cash. */
    public long cash(State.Client c, String fundAccount) {
        if (c.clientNo.equals(fundAccount)) {
            return c.ordinary.cash;
        }
        return secondCash.getOrDefault(fundAccount, 0L);
    }

    /** Adds (or with a negative amount takes) cash on a fund account of the client. */
    public void addCash(State.Client c, String fundAccount, long amount) {
        if (c.clientNo.equals(fundAccount)) {
            c.ordinary.cash += amount;
        } else {
            secondCash.merge(fundAccount, amount, Long::sum);
        }
    }

    /** The banks of a client, in data-file order. */
    public List<Bank> banks(State.Client c) {
        List<Bank> list = new ArrayList<>();
        for (Bank b : banks) {
            if (b.clientNo.equals(c.clientNo)) {
                list.add(b);
            }
        }
        return list;
    }

    /** A bank of the client by code (and fund account, when given); null when none. */
    public Bank bank(State.Client c, String code, String fundAccount) {
        for (Bank b : banks(c)) {
            if (b.code.equals(code) && (fundAccount == null || fundAccount.isEmpty() || b.fundAccount.equals(fundAccount))) {
                return b;
            }
        }
        return null;
    }

    /** Logs a transfer and returns its serial number. */
    public int log(State.Client c, String business, String bank, String fundAccount, long amount) {
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd HH:mm:ss"));
        transfers.add(new Transfer(++serialCounter, c.clientNo, now, business, bank, fundAccount, amount));
        return serialCounter;
    }

    /** The transfer log of a client, oldest first. */
    public List<Transfer> transfers(State.Client c) {
        List<Transfer> list = new ArrayList<>();
        for (Transfer t : transfers) {
            if (t.clientNo.equals(c.clientNo)) {
                list.add(t);
            }
        }
        return list;
    }

    /** The stored watch list of a client (empty when none was uploaded). */
    public List<String> watchList(State.Client c) {
        return Collections.unmodifiableList(watchLists.getOrDefault(c.clientNo, List.of()));
    }

    public void setWatchList(State.Client c, List<String> codes) {
        watchLists.put(c.clientNo, new ArrayList<>(codes));
    }

    State state() {
        return state;
    }
}
