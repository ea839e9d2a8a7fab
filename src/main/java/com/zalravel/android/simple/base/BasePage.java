/*
 * Base vertical page. The constructor points all six PageState names at one new PageState, and the
 * three helper names at ResponseParser.instance(), so a write through any name is seen through all
 * of them. onShow builds the layout only while the page has no children, then runs the visibility
 * chain and loadData(false). A response enters at dispatchResponse, which closes any progress
 * dialog and sends the status text down the message chain. When the error code is not negative, it
 * then hands the packet to the parse chain. The packet's delivered and uiDelivered flags keep each
 * packet from reaching onResponse or onDataReceived more than once.
 */
package com.zalravel.android.simple.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalravel.android.simple.app.AppContext;
import com.zalravel.android.simple.app.AppResources;
import com.zalravel.android.simple.app.RequestPacket;
import com.zalravel.android.simple.app.ViewGroupBase;
import com.zalravel.android.simple.layout.ResponseParser;
import com.zalravel.android.simple.tool.tztSpinner;

/**
 * 页面基类: 竖直排列的 LinearLayout, 提供页面状态、控件工厂、提示框、页面跳转和请求应答的钩子.
 * <p>
 * 同一个钩子在各页面里有不同的名字; 基类的缺省实现依次转给同组的下一个名字, 所以页面覆盖其中
 * 任何一个都会被调到:
 * <ul>
 * <li>应答解析: onResponse(RequestPacket) → onDataResponse → handleResponse → onDataReceived</li>
 * <li>应答后刷新界面 (afterResponse 等): updateView → updateViews → fillFieldsFromResponse →
 * onFieldsUpdated → updateFields → onDataLoaded → applyStockData → refreshView(RequestPacket) →
 * onDataReceived</li>
 * <li>状态信息: onResponse(String, int, RequestPacket) → onRequestResult → onErrorResponse →
 * showError → onError → onRequestMessage</li>
 * <li>提示框结果: onDialogResult → onDialogButton → onSelectionResult → onStatus → handleMessage</li>
 * <li>按钮事件: onMessage → onEvent → handleAction → handleEvent → onActionEvent → onRequestResult</li>
 * <li>出错或关闭后的复位: handleReturn → onReset → refreshOnEvent → onRequestResult → handleReset</li>
 * <li>建立界面: rebuildLayout → buildLayout → buildViews → buildView → rebuildView</li>
 * </ul>
 */
public class BasePage extends LinearLayout implements PageHost {
    /** 确认框的"确定" */
    public static final int RESULT_OK = 23;

    /**
     * Host callback used for navigation. It may be null, in which case openPage and changePage do
     * nothing.
     */
    protected final IPageCallback callback;

    // 页面状态(同一个对象的不同名字)
    public PageState pageInfo, pageData, pageConfig, pageState, dialogState, businessKind;

    // 界面辅助(同一个对象的不同名字)
    public ResponseParser app, uiHelper, responseParser;

    /** 请求和提示框的所属页面 */
    public BasePage handler = this, callbackHandler = this, eventHandler = this;
    /** 页面所在的宿主(视图组) */
    public View hostContext, hostView;
    /** 宿主的页面组和本页在其中的序号 */
    public ViewGroupBase controller;
    public int pageIndex;

    public int accountIndex, codeColumn = -1, nameColumn = -1, extraColumn = -1, modeIndex, itemIndex;
    public int selectedAccount, selectedIndex, selectedOperation, selectedPriceType, selectedRow;
    public int selection, selectionIndex, serialIndex, topIndex, pageOffset, groupId;
    public int cellPadding, padding, spacing;
    /**
     * requesting is cleared by stopRequest, by endRequest and by an error response in
     * onRequestMessage. Nothing in this class sets it true. allowCountQuery is the only flag here
     * that starts true.
     */
    public boolean allowCountQuery = true, isQuerying, queryStarted, requesting, timerStopped, waiting;
    /** 选择框显示期间锁定页面 */
    public int lockState;
    public TextView amountView, transTypeView;
    public View headerView, lowerPanel, upperPanel;
    public tztEditText stockInput;
    public Object contentLayout, layoutData, layoutParent, pageFlags, pageHandler, style;
    public String[][] toolbar, toolbarConfig, toolbarItems;

    /**
     * The single progress dialog this page shows. It is null while none is up, and showProgress
     * relies on that to avoid opening a second one.
     */
    private ProgressDialog progress;

    public BasePage(Context context, View parent, IPageCallback callback, int pageId, boolean scroll) {
        super(context);
        this.callback = callback;
        this.hostContext = this.hostView = parent;
        // Only a ViewGroupBase parent becomes controller. Any other parent, or null, leaves
        // controller null, but the parent is still kept as hostContext and hostView.
        this.controller = parent instanceof ViewGroupBase ? (ViewGroupBase) parent : null;
        setOrientation(VERTICAL);
        // One PageState built from pageId sits behind six names, so getPageId and every subclass
        // read the same object whichever name they use.
        pageInfo = pageData = pageConfig = pageState = dialogState = businessKind = new PageState(pageId);
        app = uiHelper = responseParser = ResponseParser.instance();
        // cellPadding, padding and spacing all start at app.dip(5). createLabel applies padding on
        // all four sides.
        cellPadding = padding = spacing = app.dip(5);
        setBackgroundColor(Color.WHITE);
    }

    public int getPageId() {
        return pageInfo.pageId;
    }

    // ---- 生命周期 ----

    /** 宿主显示页面时调用: 界面还没建立时先建立界面 */
    public void onShow() {
        // The layout is built only while the page is empty, so showing the page again keeps the
        // existing views. A page that has called removeAllViews is rebuilt on its next show.
        if (getChildCount() == 0) {
            rebuildLayout();
        }
        onPageShown();
        // This runs on every show, not just the first, so a page reloads its data each time it
        // comes back into view.
        loadData(false);
    }

    public void onPageShown() {
        onVisibilityChanged(true);
    }

    public void onVisibilityChanged(boolean visible) {
        refreshOnShow(visible);
    }

    public void refreshOnShow(boolean visible) {
        onActiveChanged(visible);
    }

    public void onActiveChanged(boolean active) {
    }

    public void loadData(boolean showLoading) {
    }

    public void loadPage(boolean refresh) {
    }

    /** 页面关闭(返回)时调用 */
    public void onDetach() {
    }

    public void onHide(boolean hide) {
    }

    public void rebuildLayout() {
        buildLayout();
    }

    public void buildLayout() {
        buildViews();
    }

    public void buildViews() {
        buildView();
    }

    public void buildView() {
        rebuildView();
    }

    public void rebuildView() {
    }

    protected void initControls() {
    }

    public void initViews() {
    }

    public void initData() {
    }

    public void initTitle() {
    }

    public void initTradeData() {
    }

    public void loadStyle() {
    }

    public void loadTitleText() {
    }

    public void updateTitle() {
    }

    public void applyStyle() {
    }

    /** style ≡ toolbarConfig: 工具栏设置 "名称,动作号|..." (AppResources.parseStyle) 或已拆好的表 */
    public void applyStyle(Object style) {
        // A String[][] is used as it is, and anything else goes through AppResources.parseToolbar.
        // A null style skips the toolbar but still calls applyStyle(). Every call with a non-empty
        // table appends one more toolbar row, because setToolbar adds a new bar each time.
        if (style != null) setToolbar(style instanceof String[][] ? (String[][]) style : AppResources.parseToolbar(style));
        applyStyle();
    }

    protected void applyTheme() {
    }

    public void buildToolbar() {
    }

    public void afterLayout() {
    }

    public void refresh() {
        // Passes false, so an override of onRefreshChanged can tell a manual refresh from a
        // timer-driven one.
        onRefreshChanged(false);
    }

    public void onRefreshChanged(boolean timer) {
    }

    public void queryData(boolean all) {
    }

    public void queryAfterRefresh(boolean all) {
    }

    public void requestData(boolean showLoading) {
    }

    public void requestFundInfo(boolean showLoading) {
    }

    public void sendRequest(boolean showLoading) {
    }

    public void stopRequest() {
        // This only clears the flag and leaves any progress dialog open.
        requesting = false;
    }

    public void refreshState() {
    }

    public void refreshView() {
    }

    public void refreshLayout() {
        requestLayout();
    }

    public void invalidatePage() {
        invalidate();
    }

    public void updateList() {
    }

    public void resetView() {
    }

    public void resetQuote() {
    }

    public void clearCache() {
    }

    public void showEmptyState() {
    }

    public void showPopup() {
    }

    public void onDataReady() {
        // Calls the no-argument refreshView, not the packet version, so uiDelivered is never
        // touched here.
        refreshView();
    }

    public void onStockChange() {
    }

    public void fillStockCode() {
    }

    public void onFocusChanged(boolean focused) {
    }

    public void onFocusChanged(tztEditText edit, boolean focused) {
        // Focus changes from fields built by createInput arrive here. The base drops the field and
        // calls the one-argument overload.
        onFocusChanged(focused);
    }

    public Object adjustLayout(boolean adjust, Object layout) {
        return layout;
    }

    public Object updateFlags(boolean set, Object flags) {
        return flags;
    }

    public boolean isPriceFromServer(int action) {
        return false;
    }

    /** 改价后重新查询: 买入页面的最大可买数量随价格变 */
    public boolean needsPriceRequery(int action) {
        return action == 2103 || action == 2151;
    }

    public int getImageSize() {
        return app.dip(32);
    }

    // ---- 输入框 ----

    public void addInputWatcher(tztEditText edit) {
        // The watcher chain ends at an empty addTextWatcher, so a page overrides any one step to
        // attach its own watcher.
        addCodeWatcher(edit);
    }

    public void addCodeWatcher(tztEditText edit) {
        addTextWatcher(edit);
    }

    public void addTextWatcher(tztEditText edit) {
    }

    public void setupPriceInput(tztEditText edit) {
    }

    public void bindKeyboard(boolean secure, EditText edit) {
    }

    public void hideKeyboard() {
        app.hideKeyboard();
    }

    // ---- 请求 ----

    /** 发送请求前填写请求字段 */
    public byte[] buildRequest(RequestPacket packet) {
        // The base getRequestData returns null. Pages that send requests override either of the
        // two names.
        return getRequestData(packet);
    }

    public byte[] getRequestData(RequestPacket packet) {
        return null;
    }

    /** 应答到达(主线程): 先给状态信息, 成功的应答再交给解析钩子 */
    public void dispatchResponse(RequestPacket packet) {
        // Any of the four loading flags closes the progress dialog. showProgress(false, ...) has
        // no effect when no dialog is open.
        if (packet.showProgress || packet.showLoading || packet.showWaiting || packet.needLoading) {
            showProgress(false, true, 100);
        }
        // A null message becomes an empty string, so the status chain always gets non-null text,
        // with size 0 in that case.
        String text = packet.errorMessage == null ? "" : packet.errorMessage;
        onResponse(text, text.length(), packet);
        // The status chain may already have delivered the packet. For errorCode 0,
        // onRequestMessage calls processData, which delivers RequestPacket.current and sets its
        // delivered flag. When current is this same packet, this branch is then skipped. When
        // current is another packet or null, this branch delivers the packet instead.
        if (packet.errorCode >= 0 && !packet.delivered) {
            packet.delivered = true;
            onResponse(packet);
        }
    }

    /** 解析状态信息之后的应答数据 */
    public void processData(String text, int size) {
        // Reads the static RequestPacket.current rather than a parameter, so the packet delivered
        // here is whichever one is current at the moment of the call.
        RequestPacket packet = RequestPacket.current;
        if (packet != null && !packet.delivered) {
            packet.delivered = true;
            onResponse(packet);
        }
    }

    public void onResponse(RequestPacket packet) {
        onDataResponse(packet);
    }

    public void onDataResponse(RequestPacket packet) {
        handleResponse(packet);
    }

    public void handleResponse(RequestPacket packet) {
        // The flag is set before onDataReceived, so the later refreshView(packet) step of the
        // update chain sees it and does not call onDataReceived a second time.
        packet.uiDelivered = true;
        onDataReceived(packet);
    }

    public void onDataReceived(RequestPacket packet) {
    }

    /** 解析之后刷新界面 */
    public void afterResponse(RequestPacket packet) {
        // afterResponse and the six methods after it all enter the same update chain at
        // updateView. If a page overrides none of its steps, the chain ends at
        // refreshView(packet).
        updateView(packet);
    }

    public void applyResponse(RequestPacket packet) {
        updateView(packet);
    }

    public void onRequestFinished(RequestPacket packet) {
        updateView(packet);
    }

    public void finishResponse(RequestPacket packet) {
        updateView(packet);
    }

    public void notifyResult(RequestPacket packet) {
        updateView(packet);
    }

    public void postUpdate(RequestPacket packet) {
        updateView(packet);
    }

    public void refreshData(RequestPacket packet) {
        updateView(packet);
    }

    public void updateView(RequestPacket packet) {
        updateViews(packet);
    }

    public void updateViews(RequestPacket packet) {
        fillFieldsFromResponse(packet);
    }

    public void fillFieldsFromResponse(RequestPacket packet) {
        onFieldsUpdated(packet);
    }

    public void onFieldsUpdated(RequestPacket packet) {
        updateFields(packet);
    }

    public void updateFields(RequestPacket packet) {
        onDataLoaded(packet);
    }

    public void onDataLoaded(RequestPacket packet) {
        applyStockData(packet);
    }

    public void applyStockData(RequestPacket packet) {
        refreshView(packet);
    }

    public void refreshView(RequestPacket packet) {
        // 每个应答只交给 onDataReceived 一次
        if (!packet.uiDelivered) {
            // The flag is set before the call, so a nested refreshView for the same packet made
            // from inside onDataReceived is skipped.
            packet.uiDelivered = true;
            onDataReceived(packet);
        }
    }

    /** 状态信息(出错信息或成功提示) */
    public void onResponse(String text, int size, RequestPacket packet) {
        onRequestResult(text, size, packet);
    }

    public void onRequestResult(String text, int size, RequestPacket packet) {
        onErrorResponse(text, size, packet);
    }

    public void onErrorResponse(String text, int size, RequestPacket packet) {
        showError(text, size, packet);
    }

    public void showError(String text, int size, RequestPacket packet) {
        onError(text, size, packet);
    }

    public void onError(String text, int size, RequestPacket packet) {
        onRequestMessage(text, size, packet);
    }

    public void onRequestMessage(String text, int size, RequestPacket packet) {
        // A negative errorCode marks a failed request.
        if (packet.errorCode < 0) {
            requesting = false; // 出错的应答也结束请求
            // Either background flag suppresses the dialog. Otherwise the text is shown as dialog
            // 938 with style 3 and an empty title.
            if (!packet.background && !packet.isBackground) {
                showMessage(938, "", text, 3);
            }
        } else {
            processData(text, size);
        }
    }

    /** 出错或关闭提示之后是否复位页面: 成功的委托之后复位 */
    public boolean handleReturn(int type, int errorCode, int action) {
        return onReset(type, errorCode, action);
    }

    public boolean onReset(int type, int errorCode, int action) {
        return refreshOnEvent(type, errorCode, action);
    }

    public boolean refreshOnEvent(int type, int errorCode, int action) {
        return onRequestResult(type, errorCode, action);
    }

    public boolean onRequestResult(int type, int errorCode, int action) {
        return handleReset(type, errorCode, action);
    }

    public boolean handleReset(int type, int errorCode, int action) {
        // The page resets only when errorCode is not negative: 0 gives true and -1 gives false.
        return errorCode >= 0;
    }

    // ---- 按钮事件 ----

    public void onMessage(MessageEvent event) {
        onEvent(event);
    }

    public void onEvent(MessageEvent event) {
        handleAction(event);
    }

    public void handleAction(MessageEvent event) {
        handleEvent(event);
    }

    public void handleEvent(MessageEvent event) {
        onActionEvent(event);
    }

    public void onActionEvent(MessageEvent event) {
        onRequestResult(event);
    }

    /**
     * Default end of the event chain. Toolbar clicks do nothing unless a page overrides one of the
     * steps.
     */
    public void onRequestResult(MessageEvent event) {
    }

    /** 工具栏: 每行 [名称, 动作号], 点击发出 MessageEvent */
    public void setToolbar(String[][] items) {
        // Null or empty input adds no bar.
        if (items == null || items.length == 0) {
            return;
        }
        LinearLayout bar = new LinearLayout(getContext());
        bar.setTag("tzttradetoolbarlayout");
        for (final String[] item : items) {
            // Rows with fewer than two entries are skipped, and entries after the second are
            // ignored.
            if (item.length < 2) continue;
            Button button = new Button(getContext());
            button.setText(item[0]);
            // The action number is parsed once while the bar is built, and each button's listener
            // captures its own value.
            final int action = AppResources.parseInt(item[1]);
            button.setOnClickListener(v -> onMessage(new MessageEvent(action)));
            // Width 0 with weight 1 splits the bar evenly, so three buttons each take a third of
            // the width.
            bar.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // The bar is appended after whatever children already exist, so its position depends on
        // when the page calls this method.
        addView(bar);
    }

    // ---- 提示框 ----

    public void onDialogResult(int dialogId, int result, String text) {
        // Dialog results end at an empty handleMessage unless a page overrides one of the steps.
        onDialogButton(dialogId, result, text);
    }

    public void onDialogButton(int dialogId, int result, String text) {
        onSelectionResult(dialogId, result, text);
    }

    public void onSelectionResult(int dialogId, int result, String text) {
        onStatus(dialogId, result, text);
    }

    public void onStatus(int dialogId, int result, String text) {
        handleMessage(dialogId, result, text);
    }

    public void handleMessage(int dialogId, int result, String text) {
    }

    /** 提示框: dialogId 941 提示, 938 出错, 945 确认 ...; style 0 为确认框 */
    public void showMessage(int dialogId, String title, String text, int style) {
        // Display is handed to AppContext.dialogConfig, with this page passed along as an
        // argument.
        AppContext.dialogConfig.showDialog(getContext(), this, dialogId, title, text, style);
    }

    public void showMessage(String text, int style) {
        showMessage(941, "", text, 1);
    }

    public void showDialog(int dialogId, String title, String text, int style) {
        showMessage(dialogId, title, text, style);
    }

    public void showMessageDialog(int dialogId, String title, String text, int style) {
        showMessage(dialogId, title, text, style);
    }

    public void alert(int dialogId, String title, String text, int style) {
        showMessage(dialogId, title, text, style);
    }

    public void showResponse(String text, int style) {
        showMessage(text, style);
    }

    public void onDialogShown() {
        // lockState stays 1 until something clears it. The list form of SelectionDialog sets it
        // back to 0 when dismissed.
        lockState = 1;
    }

    public void onPickerShown() {
        onDialogShown();
    }

    public boolean isLocked() {
        // Any non-zero lockState counts as locked.
        return lockState != 0;
    }

    public void showProgress(boolean show, boolean cancelable, int percent) {
        // A dialog is created only when none is showing and the context is an Activity. A second
        // show call therefore keeps the first dialog and its cancelable setting.
        if (show && progress == null && getContext() instanceof Activity) {
            progress = new ProgressDialog(getContext());
            progress.setMessage("正在处理...");
            progress.setCancelable(cancelable);
            progress.show();
        } else if (!show && progress != null) {
            // The field is cleared after dismiss, so the next show call creates a new dialog.
            progress.dismiss();
            progress = null;
        }
    }

    public void setProgress(boolean show, boolean cancelable, int percent) {
        showProgress(show, cancelable, percent);
    }

    public void setLoading(boolean show, boolean cancelable, int percent) {
        showProgress(show, cancelable, percent);
    }

    public void setWaiting(boolean show, boolean cancelable, int percent) {
        showProgress(show, cancelable, percent);
    }

    public void stopLoading() {
        showProgress(false, true, 100);
    }

    public void closeProgress() {
        stopLoading();
    }

    public void endRequest() {
        requesting = false;
        // Combines the flag reset done by stopRequest with closing the progress dialog.
        stopLoading();
    }

    // ---- 标题 ----

    /** 页面标题显示在窗口标题栏 */
    public void setTitle(String title, String sub, String extra) {
        // Only an Activity context gets a title. A null or empty title leaves the window title
        // unchanged.
        if (getContext() instanceof Activity && !TextUtils.isEmpty(title)) {
            ((Activity) getContext()).setTitle(title);
        }
    }

    public void setTitleText(String title, String sub, String extra) {
        // This method and the five aliases after it all end at setTitle.
        setTitle(title, sub, extra);
    }

    public void setTitles(String title, String sub, String extra) {
        setTitle(title, sub, extra);
    }

    public void setPageTitle(String title, String sub, String extra) {
        setTitle(title, sub, extra);
    }

    public void setHeader(String title, String sub, String extra) {
        setTitle(title, sub, extra);
    }

    public void updateTitleBar(String title, String sub, String extra) {
        setTitle(title, sub, extra);
    }

    public void showTitle(String title, String sub, String extra) {
        setTitle(title, sub, extra);
    }

    // ---- 跳转 ----

    public void openPage(int pageId, boolean push) {
        if (callback != null) {
            callback.openPage(pageId, push);
        }
    }

    public void changePage(int pageId, boolean push) {
        openPage(pageId, push);
    }

    // ---- 尺寸 ----

    public int getPageWidth() {
        // Before the first layout pass, getWidth() is 0, so the screen width in pixels is used
        // instead.
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    public int getPageHeight() {
        // Falls back to the screen height minus AppContext.getBarHeight(). For example, a
        // 1920-pixel screen with a 75-pixel bar gives 1845.
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels - AppContext.getBarHeight();
    }

    public int rowWidth() {
        return getPageWidth();
    }

    // ---- 控件工厂 ----

    /** 文字: 颜色(-1 为缺省文字颜色), 字号, 宽度, 可见性 */
    public TextView createLabel(String text, int color, float textSize, int width, int visibility) {
        TextView label = new TextView(getContext());
        label.setText(text);
        // -1 selects AppResources.colorNormal. Color.WHITE also has the int value -1, so white
        // likewise becomes colorNormal.
        label.setTextColor(color == -1 ? AppResources.colorNormal : color);
        // textSize is given in scaled pixels (sp).
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setPadding(padding, padding, padding, padding);
        // 8 用于可点击的选择框(股东账号、委托方式、意向单...), 不是隐藏
        label.setVisibility(visibility == GONE ? VISIBLE : visibility);
        // width may be a pixel count, MATCH_PARENT or WRAP_CONTENT. The height always wraps the
        // text.
        label.setLayoutParams(new LayoutParams(width, LayoutParams.WRAP_CONTENT));
        return label;
    }

    public TextView createTitleView(String title) {
        // The title is app.textSize plus 2 sp, fills the width, and is bold and centered.
        TextView view = createLabel(title, -1, app.textSize + 2, LayoutParams.MATCH_PARENT, VISIBLE);
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    public TextView createTitle(String title) {
        return createTitleView(title);
    }

    public tztEditText createInput(String hint, int width, int height) {
        tztEditText edit = new tztEditText(getContext(), this);
        edit.setHint(hint);
        edit.setSingleLine(true);
        edit.setTextSize(TypedValue.COMPLEX_UNIT_SP, app.textSize);
        edit.setLayoutParams(new LayoutParams(width, height));
        // Focus changes go to onFocusChanged(edit, focused), so a page can react per field.
        edit.setOnFocusChangeListener((v, focused) -> onFocusChanged(edit, focused));
        return edit;
    }

    public tztEditText createEditText(String hint, int width, int height) {
        return createInput(hint, width, height);
    }

    public tztSpinner createSpinner(String prompt) {
        tztSpinner spinner = new tztSpinner(getContext());
        spinner.setPrompt(prompt);
        return spinner;
    }

    /** 一行横排的控件, 背景取资源 */
    public LinearLayout createRow(int background, int type) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        if (background > 0) { // -1 (FILL_PARENT) 为没有背景
            row.setBackgroundResource(background);
        }
        row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    public LinearLayout createFooterRow(int background, int type) {
        return createRow(background, type);
    }

    /** 页面最后加一个占满余下高度的滚动区, 返回其中的竖排列表 */
    public LinearLayout addScrollList() {
        ScrollView scroll = new ScrollView(getContext());
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(VERTICAL);
        scroll.addView(list, new ScrollView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 gives the scroll view whatever height the other children leave.
        // The inner list wraps its content, so it scrolls once it grows taller than that space.
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        return list;
    }

    public void setRowBackground(int background, int type) {
        // 0 keeps the current background. This sets the page's own background, not the background
        // of a row.
        if (background != 0) {
            setBackgroundResource(background);
        }
    }

    public View wrapHeaderView(boolean dark, View header) {
        // The base returns header unchanged, for pages to override.
        return header;
    }
}
