/*
 * Mutable record for one logged-in customer. AppContext shares one instance across its
 * normal-account aliases and keeps a separate instance for credit. The string fields start empty,
 * so reads before login do not see null.
 */
package com.zalravel.android.simple.app;

/** 登录的客户: 客户号、资金账号、账号类型和会话令牌 */
public class UserAccount {
    public String account = "";
    public String accountNo = "";
    public String fundAccount = "";
    public String branchCode = "";
    public String accountType = "ZJACCOUNT";
    public int cellIndex;
    /** 登录应答给的会话令牌 */
    public String token = "";
    /** 登录应答的股东账号表(含表头) */
    public String[][] holderAccounts;
}
