/*
 * One settings object for the app, created by AppContext.setup and reached under several aliases.
 * String values are looked up by name among the app's string resources, and getInt builds on that
 * lookup with a default for missing keys. Level and intent decisions are handed on to the
 * configuration provider.
 */
package com.zalravel.android.simple.app;

import android.content.Context;
import android.content.Intent;

import com.zalravel.android.simple.base.BasePage;

/**
 * 券商和会话的设置. AppContext.config/settings/session 和 getSettings()/getConfig()/getInstance()/
 * getBarConfig()/getStyleManager() 都是这一个对象; 文字设置从设置资源(res/values/settings.xml)按名字读取.
 * 券商编号一类的整数缺省为0, 即不走任何券商的特别分支.
 */
public class AppSettings {
    public int clientCode, companyId, firmId, operatorId, tradeVersion;
    /** 多股东模式(2), 读作 tradeType(TradeEntrustPanel)和 accountMode(TradeOrderPage): 一个值 */
    public int tradeType, accountMode = tradeType;
    /**
     * 融资融券模式, 读作 tradeMode、mode(TradeEntryPanel)和 variant(RepaymentPanel): 一个值.
     * 2 = 直接还款(4024)有还款方式(自动顺序/指定合约)和合约编号栏, 现券还券(4025)有还券方式、合约编号和应还数量栏
     */
    public int tradeMode = 2, mode = tradeMode, variant = tradeMode;
    public int versionCode, layoutType, brokerCode, brokerId, clientType, moduleId;
    public boolean isPhone = true, phoneLayout = true, isTablet, hideTitle, hideTitleBar, embeddedMode;
    /** 平板面板模式 */
    public boolean panelMode;
    /**
     * Points back at this same object, so code that reads quote settings gets the same values.
     */
    public AppSettings quoteSetting = this;

    private final Context context;

    public AppSettings(Context context) {
        this.context = context;
    }

    /** 设置资源里的文字; 没有时为空串 */
    public String getValue(String key, int type) {
        // A resource name that is not defined gives the empty string instead of an exception.
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    public int getInt(String key, int def) {
        String value = getValue(key, 0);
        // Only a missing or empty value gives def. Text that is present but not a number parses to
        // 0, so "abc" gives 0.
        return AppResources.isEmpty(value) ? def : AppResources.parseInt(value);
    }

    public String getBar(String key, int type) {
        return getValue(key, type);
    }

    public String getStyle(String key, int type) {
        return getValue(key, type);
    }

    public String getConfig(String key, int type) {
        return getValue(key, type);
    }

    public int getLevel() {
        // Asks the provider with level type 0.
        return AppContext.provider.getLevel(0);
    }

    public boolean useAccountQuery() {
        return false;
    }

    public boolean needsAccountList() {
        return false;
    }

    public boolean hasPage(int pageId) {
        return false;
    }

    public boolean isMenuPage(int pageId) {
        return false;
    }

    public AppSettings getIntentFactory() {
        return this;
    }

    public AppSettings getViewMatcher() {
        return null;
    }

    public boolean matches(PhoneViewGroup group) {
        return false;
    }

    public Intent createIntent(BasePage page, int actionId, Object params) {
        // Null means the page should open inside the host rather than launch another activity.
        return AppContext.provider.getIntent(page, actionId, params);
    }
}
