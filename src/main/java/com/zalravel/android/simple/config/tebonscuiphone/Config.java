/*
 * Supplies one app build's configuration in three roles: fixed settings and switches for the app
 * shell, a factory that turns menu or page ids into view objects, and a dialog presenter built on
 * TipDialog. Most getters return constants, taken either from the final fields or written as
 * literals. createView is the central path. It first derives a menu type, then builds a trading
 * panel, redirects certain menu pages to the 1035 title-bar panel through shared AppResources
 * parameters, or switches on the id to choose a view class. mapActionId translates external action
 * keys into page ids that createView handles, for example 13414 into 4614.
 */
package com.zalravel.android.simple.config.tebonscuiphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.zalravel.android.simple.app.AppConfigProvider;
import com.zalravel.android.simple.app.AppContext;
import com.zalravel.android.simple.app.AppResources;
import com.zalravel.android.simple.app.PhoneViewGroup;
import com.zalravel.android.simple.app.ViewFactory;
import com.zalravel.android.simple.app.ViewGroupBase;
import com.zalravel.android.simple.base.FormBase;
import com.zalravel.android.simple.base.PageCallback;
import com.zalravel.android.simple.base.PageHost;
import com.zalravel.android.simple.data.DataBlock;
import com.zalravel.android.simple.layout.FundTradeView;
import com.zalravel.android.simple.layout.GeneralPageView;
import com.zalravel.android.simple.layout.GradedFundView;
import com.zalravel.android.simple.layout.InfoListView;
import com.zalravel.android.simple.layout.ListPageView;
import com.zalravel.android.simple.layout.QueryPageView;
import com.zalravel.android.simple.layout.QuoteListView;
import com.zalravel.android.simple.layout.QuotePanelView;
import com.zalravel.android.simple.layout.RankListView;
import com.zalravel.android.simple.layout.TradeListPanel;
import com.zalravel.android.simple.layout.GjscStyleHq.HqHomeView;
import com.zalravel.android.simple.layout.hkstocktong.FundFuturesView;
import com.zalravel.android.simple.layout.hkstocktong.GlobalIndexView;
import com.zalravel.android.simple.layout.hkstocktong.HkIndexPanelList;
import com.zalravel.android.simple.layout.hkstocktong.HkStockPanel;
import com.zalravel.android.simple.layout.hkstocktong.HotStockView;
import com.zalravel.android.simple.layout.hkstocktong.StockDetailView;
import com.zalravel.android.simple.layout.page.HkIndexView;
import com.zalravel.android.simple.layout.page.IndexListView;
import com.zalravel.android.simple.layout.page.OrderPanelView;
import com.zalravel.android.simple.layout.page.ReverseRepoView;
import com.zalravel.android.simple.layout.page.TradeHostView;
import com.zalravel.android.simple.tool.alert.TipDialog;
import com.zalravel.android.simple.tool.config.DialogConfig;
import com.zalravel.tebonkh.android.app.MainActivity;

public class Config implements AppConfigProvider, ViewFactory, DialogConfig {
    public final boolean isDebug = false;
    public final boolean useCache = false;
    public final boolean useSecureMode = false;
    public final boolean showHeader = true;
    public final boolean supportsLandscape = true;
    public final boolean showBanner = true;
    public final boolean showTitle = true;
    /**
     * Unlike the other settings, pageSize, defaultMenuId and maxRows are mutable, and getPageSize,
     * getDefaultMenuId and getMaxRows return their current values.
     */
    public int pageSize = 45;
    public int defaultMenuId = 1908;
    public int maxRows = 50;
	public final String platformName = "newandroid";
    public final int tcpPort = 3400;
	public final int flags = 0;
	public final int viewMode = 2;
	/**
	 * Colors are packed 0xRRGGBB ints with no alpha byte, so their top eight bits are zero.
	 */
	public final int primaryColor = 0xd9d9d9;
	public final int backgroundColor = 0xffffff;
	public final int textColor = 0x385993;
	public final int defaultIndex = 0;
	public final int pageLevel = 2;
	public final int pageStep = 1;
    public final int defaultOffset = 0;

	@Override
    public int getLevel(int levelType) {
        return 0;
	}

	@Override
    public int getViewMode() {
        // This is a literal that happens to match viewMode; changing the field alone does not
        // change this result.
        return 2;
	}

    @Override
    public boolean useFullScreen() {
        return false;
    }

    @Override
    public boolean useSecurityKeyboard() {
        return false;
    }

    @Override
    public int getStyle(int offset, long style) {
        // Ignores offset and narrows the long to int, keeping only its low 32 bits; 0x100000005L
        // becomes 5.
        return (int) style;
    }

    @Override
    public boolean isToolbarVisible() {
        return true;
    }

    @Override
    public boolean acceptViewGroup(PhoneViewGroup viewGroup) {
        return true;
    }

    @Override
    public boolean isAutoLogin() {
        return true;
    }

    @Override
    public boolean isTestMode() {
        return false;
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public boolean hasBackButton() {
        return false;
    }

    @Override
    public boolean hasSearchButton() {
        return false;
    }

    @Override
    public boolean hasMenuButton() {
        return true;
    }

    @Override
    public boolean hasCloseButton() {
        return false;
    }

    @Override
    public boolean hasRefreshButton() {
        return true;
    }

    @Override
    public boolean hasShareButton() {
        return false;
    }

    @Override
	public int getTcpPort() {
        // Reads the field, so each of tcpPort, primaryColor, backgroundColor, textColor and
        // platformName is the single source for its getter.
        return tcpPort;
	}

    @Override
	public int getPrimaryColor() {
        return primaryColor;
	}

    @Override
    public int getPageLevel() {
        // Literal 2, as with getViewMode; the pageLevel field is not read.
        return 2;
    }

    @Override
    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public int getTextColor() {
        return textColor;
	}

    @Override
    public String getPlatformName() {
        return platformName;
	}

    @Override
    public boolean isQuotePage(int pageId) {
        // The quote pages are all tab pages as well, except 1258 and 1621, which appear only here.
        // Any id not listed gives false.
        boolean result = false;
        switch (pageId)
        {
            case 1003:
            case 1004:
            case 1020:
            case 1021:
            case 1024:
            case 1025:
            case 1031:
            case 1032:
            case 1033:
            case 1039:
            case 1240:
            case 1241:
            case 1242:
            case 1250:
            case 1252:
            case 1257:
            case 1258:
            case 1511:
            case 1599:
            case 1600:
            case 1601:
            case 1602:
            case 1621:
            case 1946:
            result = true;
                break;
            default:
                break;
        }
		return result;
	}

    @Override
    public boolean isTabPage(int pageId) {
        // Lists the page ids shown as tabs. 1908, the default menu id, is one of them, and every
        // unlisted id gives false.
        boolean result = false;
        switch (pageId)
        {
            case 1001:
            case 1002:
            case 1003:
            case 1004:
            case 1005:
            case 1007:
            case 1008:
            case 1009:
            case 1012:
            case 1020:
            case 1021:
            case 1022:
            case 1024:
            case 1025:
            case 1029:
            case 1031:
            case 1032:
            case 1033:
            case 1039:
            case 1132:
            case 1172:
            case 1173:
            case 1174:
            case 1176:
            case 1178:
            case 1179:
            case 1191:
            case 1196:
            case 1207:
            case 1208:
            case 1240:
            case 1241:
            case 1242:
            case 1250:
            case 1251:
            case 1252:
            case 1257:
            case 1287:
            case 1505:
            case 1511:
            case 1514:
            case 1516:
            case 1527:
            case 1599:
            case 1600:
            case 1601:
            case 1602:
            case 1605:
            case 1627:
            case 1908:
            case 1943:
            case 1946:
            case 1953:
            case 1956:
            case 1957:
            case 1966:
            case 10332:
            case 10422:
            case 50502:
            case 50522:
            case 50523:
            case 50524:
            result = true;
                break;
            default:
                break;
        }
		return result;
	}

    @Override
    public int getDefaultMenuId() {
        return defaultMenuId;
	}
    @Override
    public  int getPageSize() {
        return pageSize;
	}
    @Override
    public int getDefaultOffset() {
        // The literal 0 matches defaultOffset, just as getFlags and getDefaultIndex match flags
        // and defaultIndex.
        return 0;
	}
    @Override
    public int getFlags() {
        return 0;
	}
    @Override
    public int getMaxRows() {
        return maxRows;
	}
    @Override
	public int getDefaultIndex() {
        return 0;
	}
    @Override
    public com.zalravel.android.simple.base.PageStyle getPageStyle() {
        // Built fresh on each call, so a caller can change the returned style without affecting
        // later callers.
        com.zalravel.android.simple.base.PageStyle base = new com.zalravel.android.simple.base.PageStyle();
        base.visible = true;
        base.mode = 1;
        base.offset = 0;
        base.margin = 0;
        base.level = 1;
        base.scrollable = false;
		return base;
	}
    @Override
    public int getPageStep() {
        return 1;
	}
    @Override
    public int getFontSize() {
        // The font size 17 is a literal with no matching field.
        return 17;
	}
    @Override
    public View getHeaderView(View view) {
        // Returns null, so no header view is provided for any page.
        return null;
	}

    @Override
    public View getFooterView(View view) {
        return null;
	}

    @Override
    public void setupLayout(LinearLayout layout, int id) {
    }

    @Override
    public boolean handleData(DataBlock block, byte[] tag, String values, String k, String v) {
        // Always returns false without reading any of its arguments.
        return false;
	}

    @Override
    public boolean showDialog(Context context, View view, int id, String title, String text, int style) {
        // Dialog 934 is made non-cancelable before it is shown, while every other id keeps
        // TipDialog's default. The method always reports true.
        TipDialog dialog = new TipDialog(context, view, id, title, text, style);
        if (id == 934) {
            dialog.getDialog().setCancelable(false);
        }
        dialog.show();
        return true;
	}

    @Override
    public boolean showDialogWithTag(Context context, View view, int id, String title, String text, int style, String tag) {
        // Same as showDialog, except the tag is also passed to TipDialog; the same 934 rule
        // applies.
        TipDialog dialog = new TipDialog(context, view, id, title, text, style, tag);
        if (id == 934) {
            dialog.getDialog().setCancelable(false);
        }
        dialog.show();
        return true;
	}

    @Override
    public Intent getIntent(PageHost basePage, int actionId, Object params) {
        Intent intent = null;
        // Only action 10048 builds an explicit Intent for MainActivity inside the running
        // application's package; every other action id returns null.
        switch (actionId) {
            case 10048:
                intent = new Intent();
                // AppContext.application must already be set here, or getPackageName throws
                // NullPointerException.
                intent.setClassName(AppContext.application.getPackageName(), MainActivity.class.getName());
                break;
        }
        return intent;
    }

    @Override
    public boolean isHiddenPage(int pageId) {
        return false;
    }

    @Override
    public String getTabBarName(int pageId) {
        // Ids 4002, 4004 and 4006 get the tab bar name ending in sell, and 4001, 4003 and 4005 the
        // one ending in buy. All other ids get an empty string. createView builds an EntrustPage
        // for all six.
        switch (pageId) {
            case 4002:
            case 4004:
            case 4006:
                return "tzttraderzrqselltabbar";
            case 4001:
            case 4003:
            case 4005:
                return "tzttraderzrqbuytabbar";
            default:
                return "";
        }
    }

    @Override
    public int mapActionId(int key) {
        // Unknown keys return 0. Several targets are handled in createView: 13414 gives 4614 and
        // 19010 gives 4119, both built as GeneralPageView, while 12051 gives 1600.
        switch (key) {
            case 10302:
                return 2128;
            case 10303:
                return 2062;
            case 13414:
                return 4614;
            case 13415:
                return 4626;
            case 13461:
                return 4622;
            case 13462:
                return 4623;
            case 13463:
                return 4624;
            case 13464:
                return 4625;
            case 15208:
                return 4013;
            case 15209:
                return 4014;
            case 15211:
                return 4053;
            case 15212:
                return 4054;
            case 15215:
                return 4051;
            case 15216:
                return 4052;
            case 15401:
                return 4082;
            case 15402:
                return 4086;
            case 15430:
                return 4083;
            case 15431:
                return 4084;
            case 15432:
                return 4085;
            case 15433:
                return 4087;
            case 15434:
                return 4088;
            case 19010:
                return 4119;
            case 19014:
                return 4118;
            case 19017:
                return 4130;
            case 12310:
                return 2151;
            case 12311:
                return 2152;
            case 12051:
                return 1600;
            case 13841:
                return 3509;
            case 13842:
                return 3502;
            case 13843:
                return 3512;
            default:
                return 0;
        }
    }

    @Override
    public boolean isSkipPage(int pageId) {
        return false;
    }

    @Override
    public View createView(Activity activity, View root, int mid, PageCallback callback, boolean dos, boolean dal) {
        // 1505、1208 页面按参数中的菜单类型判断
        int menuType = mid;
        if (mid == 1505 || mid == 1208) {
            String subMid = AppResources.getParam("PARAM_MENU_PAGETYPE", true);
            if (subMid != null && subMid.length() > 0) {
                menuType = AppResources.parseInt(subMid);
            }
        }
        // Panel branch: when dal is set, mid is a panel page and panel mode is on, a request
        // without dos gets an OrderPanelView (built with id 1601) if a page of FormBase.pageType
        // already exists, and a TradeHostView otherwise. With dos set, this branch creates nothing
        // and the method falls through to return null, skipping the switch below.
        if (dal && AppContext.isPanelPage(mid) && AppContext.panelConfig.panelMode) {
            if (!dos) {
                if (AppContext.getInstance().hasPage(FormBase.pageType)) {
                    return new OrderPanelView(activity, root, 1601, callback);
                }
                return new TradeHostView(activity, root, mid, callback);
            }
        }
        else {
            // Menu redirect: for a menu page with dal set and dos clear whose menu type is one of
            // the five listed, the sub-type goes into PARAM_MENU_PAGETYPE and mid into
            // PARAM_ACTIONPAGETYPE_PARAM. The 1035 panel is then shown in the current tab bar
            // instead of returning a view. For example, mid 1505 with PARAM_MENU_PAGETYPE "1194"
            // becomes menu type 1194, writes "12" and "1505", and returns null.
            if (AppContext.getInstance().isMenuPage(mid) && dal && !dos
                && (menuType == 1516 || menuType == 1194 || menuType == 1205 || menuType == 1191 || menuType == 1189)) {
                String id = "";
                // 1516 has no case, so its id stays the empty string.
                switch (menuType) {
                    case 1189:
                        id = "13";
                        break;
                    case 1191:
                        id = "3";
                        break;
                    case 1194:
                    	id = "12";
                    	break;
                    case 1205:
                        id = "4";
                        break;
                }
                AppResources.setParam("PARAM_MENU_PAGETYPE", id);
                AppResources.setParam("PARAM_ACTIONPAGETYPE_PARAM", String.valueOf(mid));
                ((ViewGroupBase)root).tabBarManager.showPanel(((ViewGroupBase)root).tabBarManager.getCurrentTabBarPanel(), "1035", false);
                return null;
            }

            switch (mid) {
            case 1003:
                return new StockDetailView(activity, root, mid, callback);
            case 1017:
                // Built with id 1019, not mid.
                return new QuoteListView(activity, root, 1019, callback);
            case 1021:
                return new RankListView(activity, root, mid, callback);
            case 1035:
            case 1131:
            case 1132:
                return new TitleBarLayout(activity, root, mid, callback);
            case 1039:
                return new InfoWebPanel(activity, root, mid, callback);
            case 1107:
            case 10063:
                return new QuotePanelView(activity, root, mid, callback);
            case 1099:
                return new InfoListView(activity, root, mid, callback);
            case 1189:
            case 1208:
                return new HotStockView(activity, root, mid, callback);
            case 1196:
            	return new HkIndexPanelList(activity, root, mid, callback);
            case 1505:
                return new HotStockView(activity, root, mid, callback);
            case 1191:
            	return new HkStockPanel(activity, root, mid, callback);
            case 1207:
            	return new GlobalIndexView(activity, root, mid, callback);
            case 1514:
            	return new FundFuturesView(activity, root, mid, callback);
            case 1516:
                // 1516 and 1206 build a view only when both dal and dos are clear; otherwise break
                // leads to the final null.
                if(dal || dos) break;
                return new HkIndexView(activity, root, mid, callback);
            case 1206:
                if(dal || dos) break;
                return new IndexListView(activity, root, mid, callback);
            case 1287:
            case 50521:
                // With dal set and dos clear, mid is recorded in PARAM_ACTIONPAGETYPE_PARAM before
                // the combo order view is built; otherwise a GeneralPageView is used.
                if (!dos && dal)
                {
                    AppResources.setParam("PARAM_ACTIONPAGETYPE_PARAM", String.valueOf(mid));
                	return new com.zalravel.android.simple.layout.page.combo.ComboOrderView(activity, root, mid, callback);
                }
                return new GeneralPageView(activity, root, mid, callback);
            case 1551:
            case 1552:
            case 1553:
            case 1554:
            case 1555:
            case 1556:
                return new ListPageView(activity, root, mid,
                    callback);
            case 1501:
                return new ChangeLayoutView(activity, root, mid, callback);

            case 1518:
            	return new MenuPageView(activity, root, mid, callback);

            case 2001:
                return new HqHomeView(activity, root, mid, callback);

            case 1908:
                // 1908 becomes a TitleBarLayout when either flag is set and a GeneralPageView when
                // neither is.
                if (dos || dal) {
                    return new TitleBarLayout(activity, root, mid, callback);
                }
                return new GeneralPageView(activity, root, mid, callback);
                
            case 2050:
            case 4020:
            case 10090:
                return new TradeLoginPage(activity, root, mid, callback);
            case 4024:
            	return new RepayPanel(activity, root, mid, callback);
            case 2604:
            case 2605:
            case 2606:
                return new FundRegularInvestPage(activity, root, mid, callback);
            case 2061:
            case 4119:
            case 4381:
            case 4382:
            case 4611:
            case 4614:
            case 4626:
            case 4639:
            	return new GeneralPageView(activity, root, mid, callback);
            case 2517:
            	return new QueryPageView(activity, root, mid, callback);
            case 3005:
            case 3006:
            case 3007:
            case 3008:
            case 3009:
            case 3010:
            case 13016:
            case 13017:
                return new ConfigView(activity, root, mid, callback);
            case 4022:
            case 4023:
            case 4001:
            case 4002:
            case 4003:
            case 4004:
            case 4005:
            case 4006:
                return new EntrustPage(activity, root, mid, callback);
            case 4631:
            case 4651:
            case 4671:
            	return new FundTradeView(activity, root, mid, callback);
            case 4252:
            case 4253:
            	return new GradedFundView(activity, root, mid, callback);
           	case 50522:
            	return new com.zalravel.android.simple.layout.page.MatchOrderView(activity, root, mid, callback);
           	case 50523:
            	// This is set before construction, so it is already in AppResources when
            	// TradeListPanel is created.
            	AppResources.setParam("PARAM_NEEDFULLSCREEN_PARAM", "1"); // 全屏显示
            	return new TradeListPanel(activity, root, mid, callback);

            case 50524:
            	return new ReverseRepoView(activity, root, mid, callback);

            case 4652:
            case 4653:
            	return new FundSplitMergeView(activity, root, mid, callback);

            case 4025:
            case 4026:
            case 4027:
            case 4060:
                return new TradeEntryPanel(activity, root, mid, callback);
            
            default:
                break;
            }
        }
        // Reached for unknown ids, for 1516 and 1206 when a flag is set, and for panel pages
        // requested with dos.
        return null;
    }
}
