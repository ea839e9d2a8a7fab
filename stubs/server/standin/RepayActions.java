package standin;

/**
 * 直接还款 (margin cash repayment, page 4024 RepayPanel) on the credit session (Channel 1), from
 * the client's {@link Margin.Credit}: the credit cash repays the financing debt (融资负债),
 * interest before principal.
 * <ul>
 * <li>406 account summary (cash available, amounts owed)</li>
 * <li>194 fund-account list (broker 3400 only)</li>
 * <li>445 repayable contracts, 9417 the same as a serial list (broker 3400)</li>
 * <li>421 repay: automatically, oldest contract first, or one contract (contactId)</li>
 * </ul>
 * Queries answer with an empty ErrorInfo (the page shows any text it gets as a message).
 */
final class RepayActions {
    private RepayActions() {
    }

    static void register(Actions a) {
        a.trade(406, RepayActions::summary);
        a.trade(194, RepayActions::fundAccounts);
        a.trade(445, RepayActions::contracts);
        a.trade(9417, RepayActions::serials);
        a.trade(421, RepayActions::repay);
    }

    /** The only currency: code 0, 人民币. */
    static final String RMB = "0";

    /**
     * 406: Grid with a header and one row "币种代码|币种|可还金额|应还金额|融资本金|融资利息|负债金额|
     * 维持担保比例|负债总额": moneytypeindex 0, moneynameindex 1, zjhkindex/ZJHKIndex 2 (the credit
     * cash), yhjeindex 3 and fzjeindex 6 (financing principal + interest, what cash can repay),
     * fzzjeindex 4, fzlxindex 5, dbblindex 7, rzrqindex 8 (financing and lending debts), MaxCount 1.
     */
    static void summary(Request req, Reply reply, State st) {
        Margin.Credit cr = MarginActions.credit(req, st);
        long interest = 0;
        for (Margin.Contract c : cr.financing(null)) {
            interest += c.interest;
        }
        Grid g = Grid.withHeader("币种代码", "币种", "可还金额", "应还金额", "融资本金", "融资利息", "负债金额", "维持担保比例", "负债总额");
        g.row(RMB, "人民币", Money.fmt(cr.account().cash), Money.fmt(cr.financingDebt()), Money.fmt(cr.financeUsed()),
                Money.fmt(interest), Money.fmt(cr.financingDebt()), cr.ratio(st), Money.fmt(cr.debts(st)));
        reply.put("moneytypeindex", 0)
                .put("moneynameindex", 1)
                .put("zjhkindex", 2)
                .put("ZJHKIndex", 2)
                .put("yhjeindex", 3)
                .put("fzzjeindex", 4)
                .put("fzlxindex", 5)
                .put("fzjeindex", 6)
                .put("dbblindex", 7)
                .put("rzrqindex", 8)
                .put("MaxCount", g.dataRows())
                .put("Grid", g);
    }

    /**
     * 194: the credit fund account, Grid with a header "资金账号|币种|可用资金": FundAccountIndex 0,
     * JszhIndex and UsableIndex 2. The page may take UsableIndex as the cash column of the 406
     * grid, so it is the same column number there.
     */
    static void fundAccounts(Request req, Reply reply, State st) {
        Margin.Credit cr = MarginActions.credit(req, st);
        Grid g = Grid.withHeader("资金账号", "币种", "可用资金");
        g.row(cr.client.clientNo, "人民币", Money.fmt(cr.account().cash));
        reply.put("FundAccountIndex", 0)
                .put("JszhIndex", 2)
                .put("UsableIndex", 2)
                .put("MaxCount", g.dataRows())
                .put("Grid", g);
    }

    /**
     * 445: the open financing contracts (the grid of 416), plus SQAmountIndex / XHJEIndex /
     * HKKYIndex (应还金额), FZLSHIndex (合约编号) and TotalSQJE (all of them owed).
     */
    static void contracts(Request req, Reply reply, State st) {
        Margin.Credit cr = MarginActions.credit(req, st);
        MarginActions.putFinancing(reply, st, cr.financing(null));
        reply.put("FZLSHIndex", 0)
                .put("SQAmountIndex", 9)
                .put("XHJEIndex", 9)
                .put("HKKYIndex", 9)
                .put("TotalSQJE", Money.fmt(cr.financingDebt()));
    }

    /** 9417: the same contracts, read as serial (lshindex) and amount (SQJEIndex) pairs. */
    static void serials(Request req, Reply reply, State st) {
        Margin.Credit cr = MarginActions.credit(req, st);
        MarginActions.putFinancing(reply, st, cr.financing(null));
        reply.put("XHJEIndex", 9);
    }

    /**
     * 421 直接还款: Volume (RMB), contactId (optional: only that contract), ZJZH (optional: the
     * credit fund account, the client number), MONEYTYPE or HsString "\r\nMONEYTYPE=0\r\n"
     * (optional: 0). Refused above the credit cash or above what is owed.
     */
    static void repay(Request req, Reply reply, State st) {
        Margin.Credit cr = MarginActions.credit(req, st);
        long amount = Money.positive(req.get("Volume"), "还款金额");
        String moneyType = moneyType(req);
        if (!moneyType.isEmpty() && !moneyType.equals(RMB)) {
            throw new Refused("币种" + moneyType + "不能还款,只能以人民币还款");
        }
        String fundAccount = req.getIgnoreCase("ZJZH");
        if (!fundAccount.isEmpty() && !fundAccount.equals(cr.client.clientNo)) {
            throw new Refused("资金账号" + fundAccount + "不是本客户的信用资金账号");
        }
        String serial = req.getIgnoreCase("contactId");
        Margin.Contract contract = null;
        long owed;
        if (serial.isEmpty()) {
            owed = cr.financingDebt();
        } else {
            contract = cr.contract(serial);
            if (contract == null || !contract.financing()) {
                throw new Refused("融资合约" + serial + "不存在");
            }
            owed = contract.due();
        }
        if (owed <= 0) {
            throw new Refused(contract == null ? "没有需要归还的融资负债" : "合约" + serial + "已还清");
        }
        long cash = cr.account().cash;
        if (amount > cash) {
            throw new Refused("可还金额不足,可还金额" + Money.fmt(cash) + "元");
        }
        if (amount > owed) {
            throw new Refused("还款金额超过应还金额" + Money.fmt(owed) + "元");
        }
        long paid = cr.repayCash(amount, serial);
        if (contract == null) {
            reply.info("还款成功,归还" + Money.fmt(paid) + "元,尚欠融资负债" + Money.fmt(cr.financingDebt()) + "元");
        } else {
            reply.info("还款成功,合约" + contract.serial + "归还" + Money.fmt(paid) + "元,尚欠"
                    + Money.fmt(contract.due()) + "元");
        }
    }

    /** MONEYTYPE, or the one inside HsString ("\r\nMONEYTYPE=0\r\n"). */
    private static String moneyType(Request req) {
        String t = req.getIgnoreCase("MONEYTYPE");
        if (!t.isEmpty()) {
            return t;
        }
        for (String line : req.get("HsString").split("[\r\n]+")) {
            if (line.trim().toUpperCase().startsWith("MONEYTYPE=")) {
                return line.trim().substring("MONEYTYPE=".length()).trim();
            }
        }
        return "";
    }
}
