/*
 * Process-wide static state shared by every page: the main activity, the configuration provider,
 * the page factory, dialog settings, one settings object and the logged-in accounts. setup must
 * run first, because the provider, factory and settings fields stay null until then and the
 * helpers below dereference them. Several public names alias the same object, so pages can read it
 * under the name they use.
 */
package com.zalravel.android.simple.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.zalravel.android.simple.tool.config.DialogConfig;

/** 应用的全局状态: 当前界面、配置、登录的账号 */
public class AppContext {
    public static Application application;
    public static Activity activity, mainActivity;
    public static Context context;
    public static AppConfigProvider provider;
    public static ViewFactory viewFactory;
    public static DialogConfig dialogConfig;
    public static AppSettings config, settings, session, panelConfig;

    /** 普通账号(登录后各处以不同名字读取) */
    public static UserAccount account, userInfo, tradeUser, loginUser, currentUser, tradeAccount, currentAccount;
    /** 信用(融资融券)账号 */
    public static UserAccount creditUser;
    public static boolean tradeLoggedIn;
    public static boolean rzrqEnabled = true, rzrqLoggedIn;
    /** 后台104(信用账号)登录的结果: -1 进行中, 0 客户号不存在, 1 其他失败 */
    public static int accountState = -1;
    public static boolean directParams, separateHsFields, useMoneyTypeField;

    /** 启动时设置 */
    public static void setup(Activity main, AppConfigProvider config, ViewFactory factory, DialogConfig dialogs) {
        activity = mainActivity = main;
        application = main.getApplication();
        context = main.getApplicationContext();
        provider = config;
        viewFactory = factory;
        dialogConfig = dialogs;
        // One AppSettings instance is shared under four names, so a field set through any of them
        // is seen through all of them.
        AppContext.config = settings = session = panelConfig = new AppSettings(main);
        // Starts with empty accounts rather than null, so code that reads account fields before
        // login gets empty strings.
        clearLogin();
        AppResources.init(main);
    }

    /** 退出登录 */
    public static void clearLogin() {
        // Every normal-account name points to the same new object, so a login that fills it
        // through one name updates all of them; the credit account is a separate object.
        account = userInfo = tradeUser = loginUser = currentUser = tradeAccount = currentAccount = new UserAccount();
        creditUser = new UserAccount();
        tradeLoggedIn = rzrqLoggedIn = false;
        // Puts the credit login back to its in-progress value.
        accountState = -1;
    }

    public static AppSettings getInstance() {
        return settings;
    }

    public static AppSettings getSettings() {
        return settings;
    }

    public static AppSettings getConfig() {
        return settings;
    }

    public static AppSettings getBarConfig() {
        return settings;
    }

    public static AppSettings getStyleManager() {
        return settings;
    }

    public static int getBarHeight() {
        // 48 dp converted to pixels: at density 3.0 this is 144.
        return (int) (48 * context.getResources().getDisplayMetrics().density);
    }

    public static int getBottomOffset() {
        return getBarHeight();
    }

    public static boolean isCompactMode() {
        return false;
    }

    public static boolean isSimpleMode() {
        return false;
    }

    public static boolean isPanelPage(int pageId) {
        return false;
    }

    public static boolean isQuoteAction(int pageId) {
        return provider.isQuotePage(pageId);
    }

    public static boolean isRefreshEnabled() {
        return false;
    }

    public static void refreshHost(Object host) {
        // Hosts that are not page groups are ignored.
        if (host instanceof ViewGroupBase) {
            ((ViewGroupBase) host).refreshCurrent();
        }
    }

    public static int toInt(String value) {
        return AppResources.parseInt(value);
    }
}
