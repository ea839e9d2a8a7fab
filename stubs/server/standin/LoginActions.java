package standin;

/** Trade-server logins: 100 ordinary account (channel 0), 104 margin/credit account (channel 1). */
final class LoginActions {
    private LoginActions() {
    }

    static void register(Actions a) {
        a.login(100, LoginActions::login);
        a.login(104, LoginActions::creditLogin);
    }

    /** 100: Account, Password (AccountType read but not needed). */
    static void login(Request req, Reply reply, State st) {
        String acct = clientNo(req.get("Account"));
        State.Client c = st.client(acct);
        if (c == null) {
            throw new Refused("客户号" + acct + "不存在");
        }
        answer(reply, st, c, c.ordinary, req.get("Password"));
    }

    /** 104: the same fields; AccountType is RZRQZJACCOUNT. */
    static void creditLogin(Request req, Reply reply, State st) {
        String acct = clientNo(req.get("Account"));
        State.Client c = st.client(acct);
        if (c == null) {
            throw new Refused("客户号" + acct + "不存在");
        }
        if (c.credit == null) {
            throw new Refused("客户号" + acct + "的信用账户不存在");
        }
        answer(reply, st, c, c.credit, req.get("Password"));
    }

    /** A client number as stored: digits shorter than 12 are zero-padded on the left. */
    static String clientNo(String s) {
        if (s.matches("\\d{1,11}")) {
            return "0".repeat(12 - s.length()) + s;
        }
        return s;
    }

    private static void answer(Reply reply, State st, State.Client c, State.Account a, String password) {
        if (!a.password.equals(password)) {
            throw new Refused("密码错误");
        }
        State.Session s = st.openSession(c, a.channel);
        Grid g = Grid.withHeader("股东代码", "账号类别", "市场");
        for (State.Shareholder sh : a.shareholders) {
            g.row(sh.code, sh.type, sh.market.label);
        }
        reply.info("登录成功")
                .put("Token", s.token)
                .put("Account", c.clientNo)
                .put("AccountList", g.dataRows())
                .put("MaxCount", g.dataRows())
                .put("Grid", g);
    }
}
