/*
 * Builds a screen with a title bar supplied by the subclass above a ContentFrame, and swaps one
 * content view in and out of it by page number. buildLayout picks the first page, and tab clicks
 * call switchContent and then onPageChanged. createContent makes each view through
 * AppContext.viewFactory or falls back to a WebContentView. Web actions arrive through
 * onWebAction, which keeps their url in actionUrl while handleAction runs so dialogs can carry it.
 * RefreshTimer refreshes TabContentView content every REFRESH_PERIOD while the frame is attached.
 */
package com.zalravel.android.simple.layout.frame.title;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalravel.android.simple.app.AppContext;
import com.zalravel.android.simple.app.AppResources;
import com.zalravel.android.simple.app.ViewGroupBase;
import com.zalravel.android.simple.base.BasePage;
import com.zalravel.android.simple.base.FormBase;
import com.zalravel.android.simple.base.PageCallback;
import com.zalravel.android.simple.base.TabContentView;
import com.zalravel.android.simple.layout.WebContentView;
import com.zalravel.android.simple.tool.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 标题框架页面: 上面是子类建立的标题栏(buildTitleBar: 返回、标题、搜索、编辑和两个标签), 下面是可以
 * 切换的内容页面. 标签带着它的页面号(市场 1206 / 自选股 1516), 点标签换内容; 网页内容里的本地动作
 * 交给 handleAction. 行情标签页显示时定时刷新.
 */
public class TitleFramePage extends BasePage {
    private static final String TAG = "TitleFramePage";
    /** 行情内容的刷新间隔(毫秒) */
    public static final int REFRESH_PERIOD = 15000;

    protected final Activity activity;
    protected final PageCallback pageCallback;

    public int titleBarHeight;
    public ImageView backButton, searchButton;
    public Button editButton;
    public TextView titleView;
    public LinearLayout tabLayout;
    public TextView leftTab, rightTab;
    public int selectedColor, unselectedColor;
    /** 选中标签的页面号 */
    public int selectedTab;
    /** 正在显示的内容的页面号 */
    public int currentPageType;
    /** 没登录时网页要打开的地址, 登录回来后载入 */
    public String pendingUrl = "";
    public View contentView;
    /** 内容的容器(RelativeLayout 里, 子类按页面类型改高度) */
    public View contentContainer;

    public final TabState tabState = new TabState();
    public final RefreshTimer refreshTimer = new RefreshTimer();
    /** 框架不处理的网页动作 */
    public ActionHandler actionHandler = new ActionHandler();
    public final ActionCallback actionCallback = new ActionCallback();
    /** 正在处理的网页动作带的网址, 提示框按确定时交回 */
    private String actionUrl = "";

    /** 返回: 抬起时回到上一页 */
    public View.OnTouchListener backTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every touch is consumed and only the release acts, so the back step fires once per
            // tap.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                onBackClicked();
            }
            return true;
        }
    };

    /** 标签: tag 是页面号 */
    public View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tags that are not Integers count as 0 and are ignored, and so is a click on the page
            // already shown.
            int page = v.getTag() instanceof Integer ? (Integer) v.getTag() : 0;
            if (page == 0 || (page == currentPageType && contentView != null)) {
                return;
            }
            // The timer stops first; switchContent restarts it only if the new content is a
            // TabContentView and the frame is attached.
            refreshTimer.stop();
            actionCallback.setPageType(page);
            switchContent(null, page);
            onPageChanged(page, v);
        }
    };

    public TitleFramePage(Activity activity, View parent, int pageId, PageCallback callback) {
        super(activity, parent, callback, pageId, false);
        this.activity = activity;
        pageCallback = callback;
        titleBarHeight = responseParser.dip(48);
    }

    // ---- 子类的钩子 ----

    /** 标题栏 */
    public View buildTitleBar() {
        titleView = createTitleView(responseParser.titleText);
        return titleView;
    }

    /** 标签的选中和未选中颜色 */
    public void initColors() {
    }

    /** 按内容的页面号更新标签和标题 */
    public void updateSelection(int type, boolean useAnim) {
    }

    /** 网页的本地动作; 处理了为 true */
    public boolean handleAction(View v, int type, String code, Map params) {
        return false;
    }

    /** 内容换成了 type 的页面(view 为点的标签, 可为空). 内容被清掉时显示标签的页面 */
    public void onPageChanged(int type, View view) {
        // Rebuilds only when the content was cleared and the clicked view carries a nonzero
        // Integer tag; buildLayout passes a null view, so there it only updates the selection.
        if (contentView == null && view != null && view.getTag() instanceof Integer && (Integer) view.getTag() != 0) {
            switchContent(null, (Integer) view.getTag());
        }
        updateSelection(type, false);
    }

    // ---- 界面 ----

    @Override
    public void buildLayout() {
        removeAllViews();
        // Colors are set up before buildTitleBar, so they are ready while the bar is built.
        initColors();
        View bar = buildTitleBar();
        if (bar != null) {
            addView(bar);
        }
        if (backButton != null) {
            // 触摸由 backTouchListener 处理; 点击(辅助功能)也返回
            backButton.setOnClickListener(v -> onBackClicked());
        }
        // A title that buildTitleBar left empty gets defaultTitle().
        if (titleView != null && titleView.getText().length() == 0) {
            titleView.setText(defaultTitle());
        }
        RelativeLayout body = new RelativeLayout(getContext());
        // Height 0 with weight 1 makes the body take all the height left under the title bar.
        addView(body, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        contentContainer = new ContentFrame();
        body.addView(contentContainer, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        int first = firstContent(getPageId());
        // FormBase.pageType is set before the content is created.
        actionCallback.setPageType(first);
        switchContent(null, first);
        onPageChanged(first, null);
    }

    /** 标签框架先显示市场; 其他框架显示自己页面号的内容 */
    protected int firstContent(int pageId) {
        // Example: frames 1131 and 1206 both start on 1206, while frame 1035 starts on 1035.
        switch (pageId) {
            case 1131:
            case 1206:
                return 1206;
            default:
                return pageId;
        }
    }

    protected String defaultTitle() {
        switch (getPageId()) {
            case 1035:
            case 1131:
                return "行情";
            default:
                // Other frames use the app's label from the package manager.
                return String.valueOf(getContext().getApplicationInfo().loadLabel(getContext().getPackageManager()));
        }
    }

    /** 网页内容的标题 */
    public void setContentTitle(String title) {
        // Empty titles from the web page are ignored, so the previous title stays.
        if (titleView != null && !AppResources.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    public void refreshTabs() {
        if (tabLayout != null) {
            tabLayout.requestLayout();
            tabLayout.invalidate();
        }
    }

    // ---- 内容 ----

    /** 换内容: view 为空时按页面号建立(1131 是自选股); 行情标签页定时刷新 */
    public void switchContent(View view, int type) {
        // 1131 always means page 1516, so currentPageType never holds 1131 after this call.
        int page = type == 1131 ? 1516 : type;
        if (view == null) {
            view = createContent(page);
        }
        // The old content is removed before the new one is added, so only the new content stays in
        // the container.
        clearContent();
        contentView = view;
        currentPageType = page;
        // This back-link lets the web page send its actions and titles to this frame.
        if (view instanceof WebContentView) {
            ((WebContentView) view).frame = this;
        }
        if (contentContainer != null) {
            ((ViewGroup) contentContainer).addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (view instanceof BasePage) {
            ((BasePage) view).onShow();
        }
        // Before the frame is attached, starting the timer is left to onAttachedToWindow.
        if (view instanceof TabContentView && isAttachedToWindow()) {
            refreshTimer.start();
        }
    }

    /** 按页面号建立内容页面; 框架类的页面号和没有页面的号显示网页 */
    protected View createContent(int page) {
        View view = null;
        // Frame page numbers and a missing factory skip the factory and go straight to a web page.
        if (page != 1035 && page != 1131 && page != 1132 && page != 1908 && AppContext.viewFactory != null) {
            try {
                view = AppContext.viewFactory.createView(activity, hostContext, page, pageCallback, false, false);
            } catch (RuntimeException e) {
                Logger.error(TAG, "content " + page + ": " + Logger.getStackTrace(e));
            }
        }
        // A factory result that is itself a TitleFramePage is replaced, so frames are never
        // nested; a factory that throws also ends here with a web page.
        if (view == null || view instanceof TitleFramePage) {
            view = new WebContentView(getContext(), hostContext, pageCallback, page);
        }
        return view;
    }

    public void clearContent() {
        if (contentView != null) {
            if (contentContainer != null) {
                ((ViewGroup) contentContainer).removeView(contentView);
            }
            contentView = null;
        }
    }

    /** 登录状态变了: 网页重新载入, 其他内容重新取数据 */
    public void reloadContent() {
        if (contentView instanceof WebContentView) {
            ((WebContentView) contentView).webView.reload();
        } else if (contentView instanceof BasePage) {
            ((BasePage) contentView).loadData(false);
        }
    }

    // ---- 网页动作 ----

    /** 网页内容发来的动作: params 为动作的参数(url, title, content, jsfuncname ...) */
    public boolean onWebAction(View v, int type, String code, Map params) {
        if (params == null) {
            // A null params is replaced, so handleAction always gets a map.
            params = new HashMap<String, String>();
        }
        Object url = params.get("url");
        actionUrl = url == null ? "" : url.toString();
        // actionUrl holds only while handleAction runs and is reset in finally, even on an
        // exception. For a params url of "x.htm", a dialog shown inside handleAction carries
        // "x.htm" and one shown later carries "".
        try {
            return handleAction(v, type, code, params);
        } finally {
            actionUrl = "";
        }
    }

    /** 提示框按确定时交回动作的网址(没有为空串), 不是提示文字 */
    @Override
    public void showMessageDialog(int dialogId, String title, String text, int style) {
        // The tag is actionUrl, so only dialogs raised during onWebAction carry a url.
        AppContext.dialogConfig.showDialogWithTag(getContext(), this, dialogId, title, text, style, actionUrl);
    }

    // ---- 生命周期 ----

    @Override
    public void onShow() {
        // Measured before super.onShow(), so the content is shown again only when the frame
        // already had children on entry.
        boolean built = getChildCount() > 0;
        super.onShow();
        // 回到框架: 内容重新取数据, 登录后载入等着的网址
        if (built && contentView instanceof BasePage) {
            ((BasePage) contentView).onShow();
        }
        // The pending url is used once, since it is cleared before loading; it keeps waiting while
        // trading is logged out or while the content is not a web page.
        if (AppContext.tradeLoggedIn && !AppResources.isEmpty(pendingUrl) && contentView instanceof WebContentView) {
            String url = pendingUrl;
            pendingUrl = "";
            ((WebContentView) contentView).loadPageUrl(url);
        }
    }

    @Override
    public void onRefreshChanged(boolean forIntent) {
        if (contentView instanceof BasePage) {
            ((BasePage) contentView).refresh();
        }
    }

    @Override
    public void onDetach() {
        refreshTimer.stop();
        if (contentView instanceof BasePage) {
            ((BasePage) contentView).onDetach();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the refresh when the frame is reattached with tab content, matching the stop in
        // onDetachedFromWindow.
        if (contentView instanceof TabContentView) {
            refreshTimer.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        refreshTimer.stop();
        super.onDetachedFromWindow();
    }

    protected void onBackClicked() {
        // A ViewGroupBase host handles back itself; otherwise the page callback does, and with
        // neither nothing happens.
        if (hostContext instanceof ViewGroupBase) {
            ((ViewGroupBase) hostContext).back();
        } else if (callback != null) {
            callback.goBack();
        }
    }

    // ---- 辅助类 ----

    /** 内容容器: 子类算出的高度太小(没有底部标签栏的宿主)时填满剩下的地方 */
    class ContentFrame extends FrameLayout {
        ContentFrame() {
            super(TitleFramePage.this.getContext());
        }

        @Override
        public void setLayoutParams(ViewGroup.LayoutParams params) {
            // WRAP_CONTENT is excluded because its negative value would otherwise pass the check.
            // A 150 dp height becomes MATCH_PARENT, 300 dp is kept, and MATCH_PARENT stays as it
            // is; the params object passed in is changed in place.
            if (params != null && params.height != LayoutParams.WRAP_CONTENT && params.height < responseParser.dip(200)) {
                params.height = LayoutParams.MATCH_PARENT;
            }
            super.setLayoutParams(params);
        }
    }

    /** 标签的序号: 页面号 → 1 左, 2 右; 没登记的为 0 */
    public static class TabState {
        /**
         * register overwrites an earlier index for the same page, and indexOf gives 0 for unknown
         * pages and after reset().
         */
        private final Map<Integer, Integer> indexes = new HashMap<>();

        public void reset() {
            indexes.clear();
        }

        public void register(int page, int index) {
            indexes.put(page, index);
        }

        public int indexOf(int page) {
            Integer index = indexes.get(page);
            return index == null ? 0 : index;
        }
    }

    /** 行情内容的定时刷新, 只在框架显示时走 */
    public class RefreshTimer implements Runnable {
        /**
         * Posts to the main looper, so refreshes run on the UI thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private boolean running;

        public boolean isRunning() {
            return running;
        }

        public void start() {
            // Repeated start calls post only once, and the first refresh comes one REFRESH_PERIOD
            // (15 s) later, not at once.
            if (!running) {
                running = true;
                handler.postDelayed(this, REFRESH_PERIOD);
            }
        }

        public void stop() {
            running = false;
            // Clears the flag and any pending post, so a later start begins a fresh period.
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            // isAttachedToWindow() here is the enclosing frame's, since this class is not a View;
            // once detached, the timer stops itself and needs start() again.
            if (!running || !isAttachedToWindow()) {
                running = false;
                return;
            }
            if (contentView instanceof BasePage) {
                ((BasePage) contentView).refresh();
            }
            // Reposts after each refresh, so ticks are REFRESH_PERIOD apart plus the time
            // refresh() takes to return.
            handler.postDelayed(this, REFRESH_PERIOD);
        }
    }

    /** 框架不处理的网页动作: 打开那个页面(4000 没登录时先登录信用账号 4020) */
    public class ActionHandler {
        public void onAction(View v, int type, String code) {
            if (type <= 0) {
                return;
            }
            // 4000 is always opened as 4020; other positive types open their own page.
            openPage(type == 4000 ? 4020 : type, true);
        }
    }

    /** 内容的页面类型 */
    public class ActionCallback {
        public void setPageType(int type) {
            // Writes the static FormBase.pageType, which is shared app-wide.
            FormBase.pageType = type;
        }
    }
}
