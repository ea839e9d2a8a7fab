package standin;

import java.util.ArrayList;
import java.util.List;

/**
 * Bank transfers, fund-account transfers, the trade password and the stored watch list (trade
 * server, logged in): 7201 bank list, 7202 bank to securities, 7203 securities to bank, 7204 bank
 * balance, 7205 fund account to fund account, 7206 change the trade password, 7207/7208/7209
 * upload/download/merge the watch list. Banks, second fund accounts and watch lists live in
 * {@link BankBook}.
 */
final class TransferActions {
    private TransferActions() {
    }

    static void register(Actions a) {
        a.trade(7201, TransferActions::bankList);
        a.trade(7202, (req, reply, st) -> transfer(req, reply, st, true));
        a.trade(7203, (req, reply, st) -> transfer(req, reply, st, false));
        a.trade(7204, TransferActions::bankBalance);
        a.trade(7205, TransferActions::fundToFund);
        a.trade(7206, TransferActions::changePassword);
        a.trade(7207, TransferActions::uploadWatchList);
        a.trade(7208, TransferActions::downloadWatchList);
        a.trade(7209, TransferActions::mergeWatchList);
    }

    static String moneyName(String moneyType) {
        switch (moneyType) {
            case "1":
                return "美元";
            case "2":
                return "港币";
            default:
                return "人民币";
        }
    }

    /**
     * 7201: AllAccounts "1" lists the banks of every fund account of the client, otherwise those of
     * the main fund account. Grid 银行代码|银行名称|币种|币种名称|资金账号|可取金额, with the index fields.
     */
    static void bankList(Request req, Reply reply, State st) {
        State.Client c = req.session().client;
        BankBook book = BankBook.of(st);
        boolean all = "1".equals(req.get("AllAccounts"));
        Grid g = Grid.withHeader("银行代码", "银行名称", "币种", "币种名称", "资金账号", "可取金额");
        for (BankBook.Bank b : book.banks(c)) {
            if (all || b.fundAccount.equals(c.clientNo)) {
                g.row(b.code, b.name, b.moneyType, moneyName(b.moneyType), b.fundAccount,
                        Money.fmt(cash(req, book, c, b.fundAccount)));
            }
        }
        reply.put("BankCodeIndex", 0)
                .put("BankNameIndex", 1)
                .put("MoneyTypeIndex", 2)
                .put("MoneyNameIndex", 3)
                .put("FundAccountIndex", 4)
                .put("KQJEIndex", 5)
                .put("MaxCount", g.dataRows())
                .put("Grid", g);
    }

    /** The bank a request names (BankCode, optional FundAccount), or a refusal. */
    private static BankBook.Bank bank(Request req, BankBook book, State.Client c) {
        String code = req.get("BankCode");
        if (code.isEmpty()) {
            throw new Refused("请选择转账银行");
        }
        BankBook.Bank b = book.bank(c, code, req.get("FundAccount"));
        if (b == null) {
            throw new Refused("没有这个转账银行:" + code);
        }
        return b;
    }

    /** Cash a transfer moves: the credit account's own on the credit channel, else the fund account's. */
    private static long cash(Request req, BankBook book, State.Client c, String fundAccount) {
        State.Account a = req.session().account();
        return a.channel == 1 ? a.cash : book.cash(c, fundAccount);
    }

    private static void addCash(Request req, BankBook book, State.Client c, String fundAccount, long amount) {
        State.Account a = req.session().account();
        if (a.channel == 1) {
            a.cash += amount;
        } else {
            book.addCash(c, fundAccount, amount);
        }
    }

    private static void checkFundPassword(Request req, State.Client c) {
        if (!req.session().account().password.equals(req.get("FundPassword"))) {
            throw new Refused("资金密码错误");
        }
    }

    private static void checkBankPassword(Request req, BankBook.Bank b) {
        if (!b.password.equals(req.get("BankPassword"))) {
            throw new Refused("银行密码错误");
        }
    }

    /**
     * 7202 bank to securities (in) / 7203 securities to bank: BankCode, BankPassword (7202) or
     * FundPassword (7203), Volume (yuan), FundAccount (optional: the bank's own).
     */
    static void transfer(Request req, Reply reply, State st, boolean in) {
        State.Client c = req.session().client;
        BankBook book = BankBook.of(st);
        BankBook.Bank b = bank(req, book, c);
        if (in) {
            checkBankPassword(req, b);
        } else {
            checkFundPassword(req, c);
        }
        long v = Money.positive(req.get("Volume"), "转账金额");
        long max = in ? b.balance : cash(req, book, c, b.fundAccount);
        if (v > max) {
            throw new Refused((in ? "银行余额不足,银行可用余额" : "可取资金不足,可取") + Money.fmt(max) + "元");
        }
        b.balance -= in ? v : -v;
        addCash(req, book, c, b.fundAccount, in ? v : -v);
        String business = in ? "银行转证券" : "证券转银行";
        int no = book.log(c, business, b.name, b.fundAccount, v);
        reply.info(business + "成功," + (in ? "转入" : "转出") + Money.fmt(v) + "元,流水号:" + no)
                .put("SerialNo", no)
                .put("FundAccount", b.fundAccount);
    }

    /** 7204: BankCode, BankPassword; replies BankBalance. */
    static void bankBalance(Request req, Reply reply, State st) {
        State.Client c = req.session().client;
        BankBook.Bank b = bank(req, BankBook.of(st), c);
        checkBankPassword(req, b);
        reply.info(b.name + "余额:" + Money.fmt(b.balance) + "元")
                .put("BankBalance", Money.fmt(b.balance))
                .put("BankName", b.name);
    }

    /** 7205: FundAccount (from), ToFundAccount, FundPassword, Volume (yuan). */
    static void fundToFund(Request req, Reply reply, State st) {
        State.Client c = req.session().client;
        BankBook book = BankBook.of(st);
        String from = req.get("FundAccount");
        String to = req.get("ToFundAccount");
        if (!book.ownsFundAccount(c, from)) {
            throw new Refused("转出资金账号" + from + "不是本客户的账号");
        }
        if (!book.ownsFundAccount(c, to)) {
            throw new Refused("转入资金账号" + to + "不是本客户的账号");
        }
        if (from.equals(to)) {
            throw new Refused("转出和转入是同一个资金账号");
        }
        checkFundPassword(req, c);
        long v = Money.positive(req.get("Volume"), "转账金额");
        long cash = book.cash(c, from);
        if (v > cash) {
            throw new Refused("可取资金不足,可取" + Money.fmt(cash) + "元");
        }
        book.addCash(c, from, -v);
        book.addCash(c, to, v);
        int no = book.log(c, "资金调拨", "转入" + to, from, v);
        reply.info("资金调拨成功," + from + "转入" + to + "共" + Money.fmt(v) + "元,流水号:" + no)
                .put("SerialNo", no);
    }

    /** 7206: OldPassword, NewPassword (6 or more characters); the next login needs the new one. */
    static void changePassword(Request req, Reply reply, State st) {
        State.Account acct = req.session().account();
        String oldPwd = req.get("OldPassword");
        String newPwd = req.get("NewPassword");
        if (!acct.password.equals(oldPwd)) {
            throw new Refused("原交易密码错误");
        }
        if (newPwd.length() < 6) {
            throw new Refused("新密码至少6位");
        }
        if (newPwd.equals(oldPwd)) {
            throw new Refused("新密码不能与原密码相同");
        }
        acct.password = newPwd;
        reply.info("交易密码修改成功,下次登录请使用新密码");
    }

    /**
     * A comma-separated watch list, items "code" or "code|market" as the app keeps them: trimmed,
     * empty items and repeated codes dropped.
     */
    static List<String> codes(String text) {
        List<String> list = new ArrayList<>();
        for (String s : text.split(",")) {
            if (!s.trim().isEmpty() && !hasCode(list, s.trim())) {
                list.add(s.trim());
            }
        }
        return list;
    }

    private static String code(String item) {
        int bar = item.indexOf('|');
        return bar < 0 ? item : item.substring(0, bar);
    }

    private static boolean hasCode(List<String> list, String item) {
        for (String s : list) {
            if (code(s).equalsIgnoreCase(code(item))) {
                return true;
            }
        }
        return false;
    }

    private static void answerList(Reply reply, List<String> list) {
        reply.put("Codes", String.join(",", list)).put("MaxCount", list.size());
    }

    /** 7207: Codes "c1,c2,..." replaces the stored list. */
    static void uploadWatchList(Request req, Reply reply, State st) {
        State.Client c = req.session().client;
        List<String> list = codes(req.get("Codes"));
        BankBook.of(st).setWatchList(c, list);
        answerList(reply.info("上传自选股成功,共" + list.size() + "只"), list);
    }

    /** 7208: the stored list as Codes. */
    static void downloadWatchList(Request req, Reply reply, State st) {
        List<String> list = BankBook.of(st).watchList(req.session().client);
        answerList(reply.info("下载自选股成功,共" + list.size() + "只"), list);
    }

    /** 7209: Codes joined with the stored list (the sent codes first); stored and sent back. */
    static void mergeWatchList(Request req, Reply reply, State st) {
        State.Client c = req.session().client;
        BankBook book = BankBook.of(st);
        List<String> list = codes(req.get("Codes"));
        for (String s : book.watchList(c)) {
            if (!hasCode(list, s)) {
                list.add(s);
            }
        }
        book.setWatchList(c, list);
        answerList(reply.info("合并自选股成功,共" + list.size() + "只"), list);
    }
}
