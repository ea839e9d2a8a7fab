/*
 * Title frame page whose top bar holds a back button, a centered title or two-tab switcher, and a
 * right-hand search or edit button, above a 1 dp shadow. handleAction maps each incoming page type
 * and either handles it here or passes it to the action handler. Handled cases include opening
 * pages, switching content, logout prompts and login-gated web actions. updateSelection and
 * onPageChanged keep the title, tabs and right button in step with the page. onDialogResult
 * finishes a confirmed logout by clearing account state and reloading content.
 */
package com.zalravel.android.simple.config.tebonscuiphone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalravel.android.simple.app.AppContext;
import com.zalravel.android.simple.app.AppResources;
import com.zalravel.android.simple.base.PageCallback;
import com.zalravel.android.simple.base.TabContentView;
import com.zalravel.android.simple.layout.WebContentView;
import com.zalravel.android.simple.layout.frame.title.TitleFramePage;
import com.zalravel.android.simple.layout.hkstocktong.HkMarketMenu;

import java.util.Map;

public class TitleBarLayout extends TitleFramePage {
    int selectedIndex = -1;

    public TitleBarLayout(Activity context, View oldView, int type, PageCallback ac) {
        super(context, oldView, type, ac);
    }

    @Override
    public View buildTitleBar() {
        // 整个标题栏
        LinearLayout titleLayout = new LinearLayout(getContext());
        titleLayout.setOrientation(LinearLayout.VERTICAL);
        // The height is the bar plus one dp for the shadow strip added below it. For example, a 48
        // px bar with dip(1) of 2 px gives 50 px.
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(getPageWidth(), titleBarHeight + responseParser.dip(1));
        titleLayout.setLayoutParams(lllp);

        // TopBar
        RelativeLayout topBarLayout = new RelativeLayout(titleLayout.getContext());
        lllp = new LinearLayout.LayoutParams(getPageWidth(), titleBarHeight);
        topBarLayout.setLayoutParams(lllp);
        topBarLayout.setBackgroundResource(AppResources.getResourceId(getContext(), "tzt_titlebarbg"));

        // left
        backButton = new ImageView(getContext());
        backButton.setImageResource(AppResources.getResourceId(getContext(), "tzt_ht_zl_left"));
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        backButton.setLayoutParams(buttonParams);
        backButton.setOnTouchListener(backTouchListener);
        topBarLayout.addView(backButton);

        // 搜索
        searchButton = new ImageView(getContext());
        // These are fresh params, aligned right and centered vertically. The edit button reuses
        // the same instance, so both buttons sit on the same spot.
        buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        searchButton.setLayoutParams(buttonParams);
        searchButton.setImageResource(AppResources.getResourceId(getContext(), "tzt_titlesearch"));
        searchButton.setOnClickListener(new SearchClickListener(this));

        editButton = new Button(getContext());
        editButton.setLayoutParams(buttonParams);
        editButton.setBackgroundResource(0);
        editButton.setText("编辑");
        editButton.setTextColor(AppResources.titleTextColor);
        // Edit starts hidden, so the search button shows until onPageChanged or updateSelection
        // swaps the two.
        editButton.setVisibility(View.GONE);
        editButton.setOnClickListener(new EditClickListener(this));

        // Title
        buildSubTitleBar(topBarLayout);

        // The title and tabs were added by buildSubTitleBar before these buttons, so where they
        // overlap, the buttons are drawn above them.
        topBarLayout.addView(searchButton);
        topBarLayout.addView(editButton);
        titleLayout.addView(topBarLayout);

        // 阴影
        ImageView shadow = new ImageView(getContext());
        lllp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                responseParser.dip(1));
        shadow.setLayoutParams(lllp);
        shadow.setBackgroundResource(AppResources.getResourceId(getContext(), "tzt_htsccfttitlebarshadw"));
        titleLayout.addView(shadow);

        return titleLayout;
    }

    @Override
    public void initColors() {
        // Selected tabs use near-white text; unselected tabs use the same cyan as the tab divider.
        selectedColor = Color.rgb(246, 246, 246);
        unselectedColor = Color.rgb(0, 207, 255);
    }

    @Override
    public void onDialogResult(int pageType, int code, String msg){
        // Only result code 23 goes further; code 4 and every other code leave everything as it is.
        if (code == 4) {
            return;
        }
        if (code != 23) return;
        // 945 is also the confirmation dialog id that handleAction shows for its listed client
        // codes. handleAction also calls this method directly with type 2128 and code 23 when no
        // confirmation text is given.
        if (pageType == 2128 || pageType == 4043 || pageType == 945) {// 退出登录
            // Account data is cleared whether or not an action handler exists. The reset and
            // reload below run only when one does.
            responseParser.accountChanged = true;
            responseParser.clearAccountData();
            if (actionHandler != null) {
                // Drops any target saved by a 10090 action made while logged out.
                pendingUrl = "";
                responseParser.resetMainAccount(hostContext);
                tabState.reset();
                reloadContent();
                // If the refresh timer is running on page 1287 with tab 50522 selected, the
                // content is cleared and page 1287 is re-entered with the left tab as its view.
                if (refreshTimer.isRunning()) {
                    if (currentPageType == 1287 &&  selectedTab == 50522) {
                        clearContent();
                        onPageChanged(1287, leftTab);
                    }
                }
                // On page 1287 a WebContentView content is reloaded.
                if (currentPageType == 1287 && contentView instanceof WebContentView) {
                    ((WebContentView) contentView).webView.reload();
                }
                // A non-empty msg is loaded as a URL into web content. For the direct 2128 call
                // from handleAction, msg is the action's url entry.
                if (!AppResources.isEmpty(msg)) {
                    if (contentView instanceof WebContentView) {
                        ((WebContentView) contentView).loadPageUrl(msg);
                    }
                }
            }
        }
    }

    @Override
    public void onPageChanged(int type, View view) {
        // The base handling runs first. Then client 3400 on page 1516 shows the edit button in
        // place of search; every other case shows search.
        super.onPageChanged(type, view);
        if (AppContext.config.clientCode == 3400 && type == 1516) {
            searchButton.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
        } else {
            searchButton.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.GONE);
        }
    }

    public void buildSubTitleBar(RelativeLayout topBarLayout) {
        // Title
        titleView = createTitleView(responseParser.titleText);
        RelativeLayout.LayoutParams txtParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        txtParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleView.setLayoutParams(txtParam);
        if (AppContext.config.clientCode == 1300 && ThemeConfig.current.getThemeType() == 1) {
            titleView.setTextColor(AppResources.altTitleTextColor);
        } else {
            titleView.setTextColor(AppResources.titleTextColor);
        }

        titleView.getPaint().setFakeBoldText(true);
        titleView.setSingleLine();
        // The title is the base font size plus 2. The left tab starts 2 above that and the right
        // tab at the same size, until updateSelection resizes both.
        titleView.setTextSize(responseParser.fontSize + 2);
        topBarLayout.addView(titleView);

        tabLayout = new LinearLayout(topBarLayout.getContext());
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        tabLayout.setGravity(Gravity.CENTER);
        // The tab row reuses the title's centered params and starts hidden, so title and tabs
        // share one spot and updateSelection shows one at a time.
        tabLayout.setLayoutParams(txtParam);
        tabLayout.setVisibility(View.GONE);
        int textSize = responseParser.fontSize + 2;
        leftTab = new TextView(tabLayout.getContext());
        LinearLayout.LayoutParams txtParam1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        txtParam1.rightMargin = responseParser.dip(8);
        leftTab.setLayoutParams(txtParam1);
        leftTab.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        leftTab.setSingleLine();
        leftTab.setTextSize(textSize + 2);
        leftTab.setTextColor(AppResources.titleTextColor);
        // Both tabs share the inherited tabClickListener; updateSelection stores each tab's page
        // type in its tag.
        leftTab.setOnClickListener(tabClickListener);

        rightTab = new TextView(tabLayout.getContext());
        LinearLayout.LayoutParams txtParam2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        txtParam2.leftMargin = responseParser.dip(8);
        rightTab.setLayoutParams(txtParam2);
        rightTab.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        rightTab.setSingleLine();
        rightTab.setTextSize(textSize);
        rightTab.setTextColor(AppResources.titleTextColor);
        rightTab.setOnClickListener(tabClickListener);

        ImageView centerLine = new ImageView(tabLayout.getContext());
        centerLine.setBackgroundColor(Color.rgb(0, 207, 255));
        centerLine.setLayoutParams(new LinearLayout.LayoutParams(responseParser.dip(1), LinearLayout.LayoutParams.MATCH_PARENT));
        tabLayout.addView(leftTab);
        tabLayout.addView(centerLine);
        tabLayout.addView(rightTab);
        topBarLayout.addView(tabLayout);
    }

    @Override
    public boolean handleAction(View v, int type, String code, Map ht) {
        // Types are mapped first, so both the switch and the fallback action handler see the
        // mapped type.
        type = AppResources.mapPageType(type);
        switch (type) {
            case 1191: {
                AppResources.putParam("PARAM_HQMENUACTION", "20191");
                AppResources.putParam("PARAM_SORT", "1");
                AppResources.putParam("PARAM_INFOSTRING", "1101,1201,1206,120B");
                AppResources.putParam("PARAM_TITLE", "沪深A股");
                String menuButtons = HkMarketMenu.getMenuButtons("3");
                AppResources.putParam("PARAM_INFO_SELEETED", "0");
                AppResources.putParam("PARAM_HQMENUBUTTONS", menuButtons);
                openPage(1505, true);
                return true;
            }
            case 1287:
                // The refresh timer is stopped before every content switch in this method: here
                // and in cases 1516 and 50521.
                if(refreshTimer.isRunning()){
                    refreshTimer.stop();
                }
                actionCallback.setPageType(1287);
                switchContent(null, 1287);
                onPageChanged(type, leftTab);
                return true;
            case 1516:
                if(refreshTimer.isRunning()){
                    refreshTimer.stop();
                }
                // 1516 switches content to page type 1131 but reports 1516 to onPageChanged. That
                // is what lets client 3400 show the edit button.
                actionCallback.setPageType(1131);
                switchContent(null, 1131);
                onPageChanged(type, null);
                return true;
            case 2128:
                // For these four clients the action only prompts. A logged-in account gets
                // confirmation dialog 945; otherwise notice 941 appears with button type 1.
                if (AppContext.config.clientCode == 1602 || AppContext.config.clientCode == 3400 || AppContext.config.clientCode == 3100 || AppContext.config.clientCode == 1502) {
                    if (!responseParser.isNotLoggedIn()) {
                        showMessageDialog(945, "", "确定要退出当前帐号?", 0);
                    } else {
                        showMessageDialog(941, "", "当前没有账号登录!", 1);
                    }
                } else if (AppContext.tradeLoggedIn) {
                    if(AppResources.isEmpty((String) ht.get("content"))){
                        onDialogResult(type, 23, (String) ht.get("url"));
                    }else{
                        showMessageDialog(2128, (String) ht.get("title"), (String) ht.get("content"), 5);
                    }
                }
                return true;
            case 4000:// 添加融资融券开通入口
                if (AppContext.tradeLoggedIn && !AppContext.rzrqLoggedIn) {
                    // Account state 1, and any state other than 0, opens page 4020; only state 0
                    // shows the notice dialog.
                    if (AppContext.accountState == 1) {
                        openPage(4020, true);
                    } else if (AppContext.accountState == 0) {
                        showMessageDialog(4000, "", "请开通融资融券业务", 1);
                    } else {
                        openPage(4020, true);
                    }
                    return true;
                }
                // When trading is not logged in, or rzrqLoggedIn is already true, this case does
                // nothing of its own.
                break;
            case 10090: {
                String loginKind = (String) ht.get("loginkind");
                String loginType = (String) ht.get("logintype");
                if (AppContext.tradeLoggedIn) {
                    String url = (String) ht.get("url");
                    // v must be a WebContentView here, or the cast throws ClassCastException. An
                    // empty url runs the jsfuncname entry as JavaScript in the current web view
                    // instead.
                    if (AppResources.isEmpty(url)) {
                        ((WebContentView) v).webView.getCurWebView().loadUrl("javascript:" + (String) ht.get("jsfuncname"));
                    } else {
                        ((WebContentView) v).loadPageUrl(url);
                    }
                    return true;
                }
                // When logged out, the target is kept in pendingUrl. It is the url entry or, when
                // that is empty, javascript: plus jsfuncname. onDialogResult clears it on logout.
                pendingUrl = (String) ht.get("url");
                if (AppResources.isEmpty(pendingUrl)) {
                    pendingUrl = (String) ht.get("jsfuncname");
                    if (!AppResources.isEmpty(pendingUrl)) {
                        pendingUrl = "javascript:" + pendingUrl;
                    }
                }
                // Precedence groups this as (type equals "1" && kind empty) ? "1" : kind, with an
                // empty type counting as "1". With no logintype and no loginkind the result is
                // loginkind=1; with logintype 2 and loginkind 3 it is loginkind=3.
                AppResources.putParam("PARAM_ACTIONPAGETYPE_PARAM",
                        "loginkind=" + ((AppResources.isEmpty(loginType) ? "1" : loginType).equals("1")
                        && AppResources.isEmpty(loginKind) ? "1" : loginKind));
                break;
            }
            case 10320:
                // Without an intent factory, or when no intent is created, nothing starts, yet
                // true is still returned.
                if (AppContext.config.getIntentFactory() != null) {
                    Intent intent = AppContext.config.getIntentFactory().createIntent(this, type, null);
                    if (intent != null) {
                        AppContext.mainActivity.startActivity(intent);
                    }
                }
                return true;
            case 50521:
                if(refreshTimer.isRunning()){
                    refreshTimer.stop();
                }
                actionCallback.setPageType(50521);
                // Unlike 1287 and 1516, page 50521 switches content without calling onPageChanged.
                switchContent(null, 50521);
                return true;
            default:
                break;
        }

        // Unhandled types reach the action handler with v as given (any view), and still
        // return false.
        if (actionHandler != null) {
            actionHandler.onAction(v, type, code);
        }

        return false;
    }

    @Override
    public void updateSelection(int type, boolean useAnim) {
        // Pages outside the tab group leave both tab types 0 and both texts empty, so selectedTab
        // ends up 0 for them.
        int leftTabType = 0, rightTabType = 0, idx = 0;
        String leftTabText = "", rightTabText = "";

        int textSize;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentContainer.getLayoutParams();

        switch (type) {
            case 1035:
            case 1287:
            case 50521:
                tabLayout.setVisibility(View.GONE);
                titleView.setVisibility(View.VISIBLE);
                // Pages that show the title take three bar heights off the page height. With a
                // 1000 px page and 100 px bars, the content is 700 px tall.
                layoutParams.height = getPageHeight() - 3 * AppContext.getBarHeight();
                break;
            case 1131:
            case 1206:
            case 1516:
                tabLayout.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.GONE);
                tabState.register(1206, 1);
                tabState.register(1516, 2);
                leftTabType = 1206;
                rightTabType = 1516;
                // The tab pages lose a fourth bar height and dip(200) more. The same 1000 px page
                // and 100 px bars give 600 px minus dip(200).
                layoutParams.height = getPageHeight() - 4 * AppContext.getBarHeight() - responseParser.dip(200);
                leftTabText = "市场";
                rightTabText = "自选股";
                break;
            case 1908:
            case 50501:
                tabLayout.setVisibility(View.GONE);
                titleView.setVisibility(View.VISIBLE);
                layoutParams.height = getPageHeight() - 3 * AppContext.getBarHeight();
                break;
            default:
                tabLayout.setVisibility(View.GONE);
                titleView.setVisibility(View.VISIBLE);
                layoutParams.height = getPageHeight() - 3 * AppContext.getBarHeight();
                break;
        }
        contentContainer.setLayoutParams(layoutParams);

        textSize = responseParser.fontSize + 2;
        leftTab.setText(leftTabText);
        leftTab.setTag(leftTabType);
        rightTab.setText(rightTabText);
        rightTab.setTag(rightTabType);
        idx = tabState.indexOf(type);
        // The left tab is highlighted for index 1 or 3, or for 0 when useAnim is true; any other
        // index highlights the right tab. The highlighted tab gets size plus 4 and selectedColor.
        if ((useAnim && idx == 0) || idx == 1 || idx == 3) {
            selectedTab = leftTabType;
            leftTab.setTextSize(textSize + 4);
            rightTab.setTextSize(textSize);
            leftTab.setTextColor(selectedColor);
            rightTab.setTextColor(unselectedColor);
        } else {
            selectedTab = rightTabType;
            leftTab.setTextSize(textSize);
            rightTab.setTextSize(textSize + 4);
            leftTab.setTextColor(unselectedColor);
            rightTab.setTextColor(selectedColor);
        }
        refreshTabs();

        // This check uses the selectedTab just chosen, so client 3400 shows edit on 1131 only when
        // the right 1516 tab is selected.
        if (AppContext.config.clientCode == 3400 && type == 1131 && selectedTab == 1516) {
            searchButton.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
        } else {
            searchButton.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefreshChanged(boolean forIntent) {
        super.onRefreshChanged(forIntent);
        // After a refresh change, tab content has its selection reapplied for the current page
        // with useAnim true, which lets index 0 select the left tab.
        if (contentView != null && contentView instanceof TabContentView) {
            updateSelection(currentPageType, true);
        }
    }
}
