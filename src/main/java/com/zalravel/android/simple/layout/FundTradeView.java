/*
 * Drives an exchange fund subscription and redemption form, where tradeMode (0 subscribe, 1
 * redeem) picks the labels, the title, the order direction and the lookup id. A field action
 * stored in pendingAction makes requestData choose a function id, and buildRequest fills that
 * packet's parameters. onDataReceived parses the reply into shared fields (stockCode, accounts,
 * availableFunds, maxVolume) and posts an update, which updateFields routes by id to
 * dispatchFieldAction to write the tagged views. A code lookup (150 or 151) chains a second
 * request, either for funds (116) or for the limit (523). Submitting checks the looked-up code and
 * the amount, asks for confirmation, and sends order request 110 only after a confirmed answer.
 */
package com.zalravel.android.simple.layout;

import android.app.Activity;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalravel.android.simple.app.AppContext;
import com.zalravel.android.simple.app.AppResources;
import com.zalravel.android.simple.app.RequestPacket;
import com.zalravel.android.simple.app.TradeCallback;
import com.zalravel.android.simple.base.BasePage;
import com.zalravel.android.simple.base.MessageEvent;
import com.zalravel.android.simple.base.PageCallback;
import com.zalravel.android.simple.base.SelectionDialog;
import com.zalravel.android.simple.base.tztEditText;
import com.zalravel.android.simple.tool.Logger;

public class FundTradeView extends BasePage implements TradeCallback {
    /** 持仓数据中股票代码所在列 */
    public int stockIndex = -1;
    /** 持仓数据中股票名称所在列 */
    public int stockNameIndex = -1;
    /**
     * Names the next request for requestData. Only "trade_code", "trade_code_chicang",
     * "trade_maxmoney", "trade_max" and "trade" send one; the initial empty value makes
     * requestData stop instead.
     */
    String pendingAction = "";
    /**
     * Indexed by tradeMode. In the order request, column 1 goes out as Direction and column 0 as
     * PriceType, so subscribe sends B with 3 and redeem sends S with 4.
     */
    private String[][] entrustDirections = {
            {"3", "B"},
            {"4", "S"}
    };
    /**
     * One row per tradeMode. Column 0 is the shown operation name and also the option list of the
     * type dialog, whose chosen index becomes tradeMode.
     */
    private String[][] operationNames = {
            {"基金申购"},
            {"基金赎回"}
    };
    private int tradeMode = 0;
    /**
     * Rows parsed from the lookup grid. As read here, column 0 is the account, column 1 its type
     * and column 2 the redeemable maximum; selectedIndex picks the row.
     */
    private String[][] accounts;
    String stockCode = "";
    private String stockName = "";
    private String availableFunds = "";
    private String maxVolume = "";
    private boolean isSpecialMode = false;
    /**
     * Set to stockCode only when a lookup reply carries buysell. Submission stops unless it still
     * equals stockCode.
     */
    protected String checkedStockCode;
    private String entrustAmount = "";
    private boolean isCleanMode = false;
    private TextView titleView;
    private View.OnClickListener clickListener = new FundTradeClickListener(this);

	public FundTradeView(Activity context, View parent, int functionId,
            PageCallback callback) {
        super(context, parent, callback,functionId,true);
        setGravity(Gravity.LEFT);
        pageConfig.functionId = functionId;
        // In this mode a lookup is followed by limit request 523 instead of funds request 116, and
        // maxVolume shows 0 until that reply arrives.
        this.isSpecialMode = AppContext.config.companyId == 3700
                && AppContext.config.tradeVersion == 2;
        this.tradeMode = functionId == 4671 ? 1 : 0; // 4671 为赎回页面
        updateTitle();
    }
	
	private void initFields() {
		// Seeds the code from the page parameter; fillStockCode reads the same parameter into the
		// input.
		stockCode = AppResources.getParameter("PARAM_STOCKCODE", true);

        View typeView = findViewWithTag("trade_type");
        if (typeView instanceof TextView) {
            typeView.setOnClickListener(this.clickListener);
        }

        View accountView = findViewWithTag("trade_account");
        if (accountView instanceof TextView) {
            accountView.setOnClickListener(this.clickListener);
        }

        // The cast runs first, so the instanceof test only excludes a missing view. Input is
        // limited to six digits, and the watcher and keyboard are attached before the text is
        // blanked through a type 2 action.
        EditText codeEdit = (EditText) findViewWithTag("trade_code");
        if (codeEdit instanceof EditText) {
            codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            codeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            addTextWatcher(codeEdit);
            bindKeyboard(true, codeEdit);
            dispatchFieldAction(codeEdit, 2, "");
        }

        ((EditText) findViewWithTag("trade_money")).setInputType(InputType.TYPE_CLASS_NUMBER);
        FundHelper.setText(this, "trade_max_view", this.tradeMode == 0 ? "申购上限" : "赎回上限");
        FundHelper.setText(this, "trade_money_view", this.tradeMode == 0 ? "申购金额" : "赎回份额");
        if (this.findViewWithTag("trade_money") instanceof TextView) {
            ((TextView) this.findViewWithTag("trade_money")).setHint(this.tradeMode == 0 ? "输入申购金额" : "输入赎回份额");
        }
        // Writes the mode's name straight to the view, because the trade_type type 2 action would
        // also reset the order state.
        FundHelper.setText(this, "trade_type", this.operationNames[this.tradeMode][0]);
        // In redeem mode for company 3700, the view with id 3000 is hidden and, in clean mode, the
        // code input is restyled.
        if (this.tradeMode == 1 && AppContext.config.companyId == 3700) {
            View extraView = findViewById(3000);
            if (extraView != null) {
                extraView.setVisibility(View.GONE);
            }
            if (this.isCleanMode) {
                dispatchFieldAction("trade_code", -1, "");
            }
        }
    }

    /**
     * Uses the view's tag as the dispatch key, so clicks, selection results and updates all share
     * the tag-based routing.
     */
    void dispatchFieldAction(View view, int type, String value) {
        if (view != null) {
            dispatchFieldAction((String) view.getTag(), type, value);
        }
    }

    private void addTextWatcher(EditText editText) {
        editText.addTextChangedListener(new FundCodeTextWatcher(this, editText));
    }

    /** type: 3 弹出选择框，2 设置文本，1 发起查询，-1 设置输入框样式 */
    private void dispatchFieldAction(String tag, int type, String value) {
        // An empty tag, an unknown tag or an unhandled type value does nothing.
        if (!AppResources.isEmpty(tag)) {
            if (tag.equals("trade_type")) {
                if (type == 3) {
                    showSelectionDialog("操作类型", this.operationNames, 928);
                } else if (type == 2) {
                    // When the base reset succeeds, all order state is cleared and update 150 is
                    // posted before the type text and the mode labels are rewritten. Every caller
                    // that sets trade_type this way therefore clears the form.
                    handleReset(1, 0, 150);
                    FundHelper.setText(this, tag, value);
                    FundHelper.setText(this, "trade_max_view", this.tradeMode == 0 ? "申购上限" : "赎回上限");
                    FundHelper.setText(this, "trade_money_view", this.tradeMode == 0 ? "申购金额" : "赎回份额");
                    if (this.findViewWithTag("trade_money") instanceof TextView) {
                        ((TextView) this.findViewWithTag("trade_money")).setHint(this.tradeMode == 0 ? "输入申购金额" : "输入赎回份额");
                    }
                }
            } else if (tag.equals("trade_account")) {
                if (type == 3) {
                    showSelectionDialog("股东账号", this.accounts, 936);
                } else if (type == 2) {
                    FundHelper.setText(this, tag, value);
                }
            } else if (tag.equals("trade_code")) {
                if (type == -1) {
                    View tradeCodeView = findViewWithTag("trade_code");
                    // Restyling applies only in clean mode, and only when the input is the
                    // panel-capable edit text; it also attaches a code panel bound to this page.
                    if (this.isCleanMode && (tradeCodeView instanceof tztEditText)) {
                        tztEditText panelEditText = (tztEditText) tradeCodeView;
                        panelEditText.setRightDrawable(getResources().getDrawable(AppResources.getDrawableId(AppContext.context, "tzt_edittext_dlgbg")), true);
                        panelEditText.setPanel(new FundCodePanelListener(this));
                    }
                } else if (type == 1) {
                    // Storing the tag makes requestData send lookup 150 in subscribe mode or 151
                    // in redeem mode.
                    this.pendingAction = tag;
                    requestData(false);
                } else if (type == 2) {
                    FundHelper.setText(this, tag, value);
                }
            } else if (tag.equals("trade_maxmoney")) {
                if (type == 2) {
                    FundHelper.setText(this, tag, value);
                }
            } else if (tag.equals("trade_name")) {
                if (type == 2) {
                    FundHelper.setText(this, tag, value);
                }
            } else if (tag.equals("trade_max")) {
                if (type == 2) {
                    FundHelper.setText(this, tag, value);
                }
            } else if (tag.equals("trade_money") && type == 2) {
                FundHelper.setText(this, tag, value);
            }
        }
    }

    private void showSelectionDialog(String title, String[][] data, int dialogId) {
        // Needs at least two rows, so a null list or a single account opens no dialog. Only column
        // 0 of each row is offered, and the chosen index comes back through onSelectionResult
        // under dialogId.
        if (data != null && data.length > 1) {
            String[] options = new String[data.length];
            for (int i = 0; i < data.length; i++) {
                options[i] = data[i][0];
            }
            new SelectionDialog(AppContext.context, this, dialogId, "选择" + title, options);
            showPopup();
        }
    }
    public void showHoldingSelection(String title) {
        String suffix = title == null ? "" : title;
        // Skips an empty grid, or one whose first cell holds a server text such as 处理成功 or 查无记录
        // instead of data. Otherwise each option joins the code and name columns; for example, a
        // row {"A","B"} with indexes 0 and 1 gives "A B".
        if (pageConfig.gridData != null && pageConfig.gridData.length > 0 && pageConfig.gridData[0][0].indexOf("处理成功") < 0 && pageConfig.gridData[0][0].indexOf("查无记录") < 0) {
            String[] options = new String[pageConfig.gridData.length];
            for (int i = 0; i < pageConfig.gridData.length; i++) {
                options[i] = pageConfig.gridData[i][this.stockIndex] + " " + pageConfig.gridData[i][this.stockNameIndex];
            }
            new SelectionDialog(AppContext.context, this, 952, "选择" + suffix, options);
            showPopup();
        }
    }
    public boolean parseSplitAmount(RequestPacket requestPacket) {
        // An absent or empty split_amount becomes "0", so the limit field is not left blank after
        // a 523 reply.
        maxVolume = requestPacket.response.getString("split_amount");
        if (maxVolume == null || maxVolume.equals("")) {
            maxVolume = "0";
        }
        return true;
    }

    public boolean parseAvailableFunds(RequestPacket requestPacket) {
        String[][] rows;
        // Nothing changes unless the reply reports a positive MaxCount and carries a grid.
        if (requestPacket.response.getInt("MaxCount") > 0) {
            String gridData = requestPacket.response.getString("Grid");
            if (gridData != null) {
                // The row count is the number of char 13 occurrences in the grid text.
                int rowCount = RequestPacket.countChar(gridData, 13);
                rows = RequestPacket.parseGrid(gridData, rowCount);
                String[][] result;
                // Drops the first row as a header, except for holdings reply 117 or a grid under
                // two rows. For example, rowCount 3 keeps rows 1 and 2.
                if (rows.length < 2 || requestPacket.functionId == 117) {
                    result = rows;
                } else {
                    result = new String[rowCount - 1][rows[0].length];
                    System.arraycopy(rows, 1, result, 0, rowCount - 1);
                }
                // availableindex names the funds column. If it is missing or no rows remain, funds
                // are cleared, and in subscribe mode the limit is cleared too.
                int lshIndex = requestPacket.response.getInt("availableindex", -1);
                if (result.length <= 0 || lshIndex < 0) {
                    this.availableFunds = "";
                    if (this.tradeMode == 0) {
                        this.maxVolume = "";
                    }
                } else {
                    this.availableFunds = result[0][lshIndex];
                }
                // Only the holdings reply keeps its rows, for showHoldingSelection and selection
                // 952.
                if (requestPacket.functionId == 117) {
                    pageConfig.gridData = result;
                }
            }
        }
        return true;
    }

    @Override
    public boolean handleReset(int type, int extra, int resetType) {
        // State is cleared only when the base reset succeeds. The update posted with resetType
        // drives updateFields: 0 redraws every field, while 150 redraws only the lookup fields.
        boolean result = super.handleReset(type, extra, resetType);
        if (result) {
            this.selectedIndex = 0;
            this.stockCode = "";
            this.entrustAmount = "";
            this.maxVolume = "";
            this.availableFunds = "";
            this.stockName = "";
            // An empty array rather than null keeps the length checks in updateFields valid.
            this.accounts = new String[0][0];
            // Exceptions from posting are swallowed, so the return value reflects only the base
            // reset.
            try {
                postUpdate(new RequestPacket(resetType, 0, null));
            } catch (Exception e) {
            }
        }
        return result;
    }
    /**
     * Fills limit request 523 for the current code and the selected account row. With an empty
     * accounts array the row index throws, the catch prints it, and only the paging and code
     * parameters are set. The parameters stay on the packet and null is returned.
     */
    private byte[] buildPositionRequest(RequestPacket requestPacket) {
        try {
            requestPacket.clearParams();
            requestPacket.setParam("StartPos", "1");
            requestPacket.setParam("MaxCount", "100");
            requestPacket.setParam("stockcode", this.stockCode);
            requestPacket.setParam("WTAccountType", this.accounts[this.selectedIndex][1]);
            requestPacket.setParam("WTAccount", this.accounts[this.selectedIndex][0]);
            // Direction is added only when getDirectionCode gives a non-empty code.
            if (!AppResources.isEmpty(getDirectionCode())) {
            	requestPacket.setParam("Direction", getDirectionCode());
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return null;
    }
    /**
     * Shared by funds request 116 and holdings request 117: only the first page of up to 100 rows
     * is asked for, with no code or account.
     */
    private byte[] buildPageRequest(RequestPacket requestPacket) {
        try {
        	requestPacket.clearParams();
        	requestPacket.setParam("StartPos", "1");
        	requestPacket.setParam("MaxCount", "100");
        } catch (Exception e) {
        	Logger.log("error", Logger.getStackTraceString(e));
        }
        return null;
    }

    /**
     * Builds lookup 150 or 151 using lowercase paging keys. Direction 1 is added only to lookup
     * 150 when the trade version is 2 and the company is 3700.
     */
    private byte[] buildCheckRequest(RequestPacket requestPacket) {
        try {
            requestPacket.clearParams();
            requestPacket.setParam("startpos", "1");
            requestPacket.setParam("maxcount", "100");
            requestPacket.setParam("StockCode", this.stockCode);
            requestPacket.setParam("NeedCheck", "0");
            if (AppContext.config.tradeVersion == 2 && requestPacket.functionId == 150 && AppContext.config.companyId == 3700) {
            	requestPacket.setParam("direction", "1");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    @Override
    public synchronized void onDataReceived(RequestPacket requestPacket) {
        // Parses the reply by function id into the shared fields. Each handled id except 150 and
        // 151 then posts the packet to updateFields and reruns initData, whose errors are printed
        // and ignored; any other id is dropped.
        switch (requestPacket.functionId) {
            case 110:
                handleOrderResult(requestPacket);
                break;
            case 116:
                parseAvailableFunds(requestPacket);
                break;
            case 117:
                loadStockIndexes(requestPacket);
                break;
            // After a lookup, the update is posted and the follow-up request is sent at once; the
            // early return skips initData. Special mode asks for limit 523, otherwise available
            // funds 116 are requested.
            case 150:
            case 151:
                loadBankInfo(requestPacket);
                postUpdate(requestPacket);
                if (this.isSpecialMode) {
                    this.pendingAction = "trade_max";
                } else {
                    this.pendingAction = "trade_maxmoney";
                }
                requestData(false);
                return;
            case 523:
                parseSplitAmount(requestPacket);
                break;
            default:
                return;
        }
        postUpdate(requestPacket);
        try {
            initData();
        } catch (Exception e) {
        	System.out.println("initData Error");
        	e.printStackTrace();
        }
    }

    private boolean loadStockIndexes(RequestPacket requestPacket) {
        // Column indexes are stored before the grid is kept, because the holdings dialog and
        // selection 952 read rows through them; they stay -1 when the reply omits them.
        this.stockIndex = requestPacket.response.getInt("StockIndex", -1);
        this.stockNameIndex = requestPacket.response.getInt("StockNameIndex", -1);
        return parseAvailableFunds(requestPacket);
    }

    private boolean loadBankInfo(RequestPacket requestPacket) {
        // Funds fall back from BankLsh to BankVolume to "0", so the field is not empty after a
        // lookup.
        this.availableFunds = requestPacket.response.getString("BankLsh");
        Logger.log("BankLsh", this.availableFunds);
        if (AppResources.isEmpty(this.availableFunds)) {
            this.availableFunds = requestPacket.response.getString("BankVolume");
            Logger.log("BankVolume", this.availableFunds);
            if (AppResources.isEmpty(this.availableFunds)) {
                this.availableFunds = "0";
            }
        }
        this.stockName = requestPacket.response.getString("Title");
        // A reply without StockCode keeps the current code.
        String tempCode = requestPacket.response.getString("StockCode");
        if (tempCode != null) {
            this.stockCode = tempCode;
        }
        if (requestPacket.response.getString("buysell") != null) {
            this.checkedStockCode = this.stockCode;
        }
        // Account rows are replaced only when MaxCount is positive and a grid is present;
        // otherwise the previous accounts stay.
        int rowCount = requestPacket.response.getInt("MaxCount");
        if (rowCount > 0) {
            String gridData = requestPacket.response.getString("Grid");
            if (gridData != null) {
                this.accounts = RequestPacket.parseGrid(gridData, rowCount);
                this.selectedIndex = 0;
                // In special mode the limit waits for reply 523; otherwise it comes from column 2
                // of the first account.
                if (this.isSpecialMode) {
                    this.maxVolume = "0";
                } else if (this.accounts != null && this.accounts.length > 0) {
                    this.maxVolume = this.accounts[this.selectedIndex][2];
                }
                Logger.log("BankMoney", requestPacket.response.getString("BankMoney"));
                Logger.log("BankVolume", requestPacket.response.getString("BankVolume"));
            }
        }
        return true;
    }

    @Override
    public void requestData(boolean forceGet) {
        RequestPacket packet = null;
        // A page without children builds its title and layout before the first request.
        if (getChildCount() <= 0) {
            updateTitle();
            rebuildLayout();
        }
        // Makes onRequestResult hide the progress indicator when the reply comes in.
        this.waiting = true;
        if (this.pendingAction.equals("trade_code")) {
        	// Each pending action maps to one request id, and the lookup id follows tradeMode.
        	packet = new RequestPacket(this.tradeMode == 0 ? 150 : 151, 1, this);
        } else if (this.pendingAction.equals("trade_code_chicang")) {
            packet = new RequestPacket(117, 1, this);
        } else if (this.pendingAction.equals("trade_maxmoney")) {
        	packet = new RequestPacket(116, 1, this);
        } else if (this.pendingAction.equals("trade_max")) {
        	packet = new RequestPacket(523, 1, this);
        } else if (this.pendingAction.equals("trade")) {
        	packet = new RequestPacket(110, 1, this);
        } else {
        	// An unknown or empty pending action sends nothing and stops any running request.
        	stopRequest();
            return;
        }
        if (packet != null) {
        	packet.forceGet = forceGet;
            packet.send();
        }
    }

    protected boolean handleOrderResult(RequestPacket requestPacket) {
        // Update id 0 refreshes every field, so the form shows the cleared order.
        handleReset(2, requestPacket.errorCode, 0);
        // The server message is shown under id 937 after the reset, so the form behind it is
        // already cleared.
        showMessage(937, "", requestPacket.errorMessage, 1);
        return true;
    }
    /**
     * Price stays empty and Volume carries the typed amount, which the labels present as money
     * when subscribing and as shares when redeeming. The account pair comes from the selected row,
     * and direction and price type come from entrustDirections by tradeMode.
     */
    protected byte[] buildEntrustRequest(RequestPacket requestPacket) {
        try {
        	requestPacket.clearParams();
        	requestPacket.setParam("WTAccountType", this.accounts[this.selectedIndex][1]);
        	requestPacket.setParam("WTAccount", this.accounts[this.selectedIndex][0]);
        	requestPacket.setParam("StockCode", this.stockCode);
        	requestPacket.setParam("Price", "");
        	requestPacket.setParam("Volume", this.entrustAmount);
        	requestPacket.setParam("Direction", this.entrustDirections[this.tradeMode][1]);
        	requestPacket.setParam("CommBatchEntrustInfo", "0");
        	requestPacket.setParam("PriceType", this.entrustDirections[this.tradeMode][0]);
        } catch (Exception e) {
            Logger.log("error", Logger.getStackTraceString(e));
        }
        return null;
    }
    @Override
    public byte[] buildRequest(RequestPacket requestPacket) {
        byte[] b = null;
        // Picks the parameter builder by function id; an unlisted id leaves the packet untouched.
        // Each listed builder returns null.
        switch (requestPacket.functionId) {
            case 110:
            	b = buildEntrustRequest(requestPacket);
                break;
            case 116:
            	b = buildPageRequest(requestPacket);
                break;
            case 117:
            	b = buildPageRequest(requestPacket);
                break;
            case 150:
            case 151:
            	b = buildCheckRequest(requestPacket);
                break;
            case 523:
            	b = buildPositionRequest(requestPacket);
                break;
        }
        return b;
    }

    /** 刷新标题 */
    public void refreshTitle() {
        // titleView is null when the configuration hides the title, so only the title bar is
        // updated then.
        if (titleView != null) titleView.setText(pageConfig.title);
        updateTitleBar(pageConfig.title, "", "");
    }

    @Override
    public void updateTitle() {
        // Mode 0 sets the subscribe title and mode 1 the redeem title; then both the in-page title
        // and the title bar are refreshed.
        switch (this.tradeMode) {
            case 0:
                pageConfig.title = "交易所基金申购";
                break;
            case 1:
                pageConfig.title = "交易所基金赎回";
                break;
        }
        refreshTitle();
    }

    @Override
    public void updateFields(RequestPacket requestPacket) {
        // Update ids match request or reset ids. 0 and 928 redraw every field and label, 116
        // redraws funds (and the limit when subscribing), 117 opens the holdings dialog, and 150,
        // 151 and 523 redraw the looked-up values; refresh always runs afterwards.
        switch (requestPacket.functionId) {
            case 0:
                // Setting trade_type this way also runs handleReset, so when the base reset
                // succeeds, the values written next are already cleared.
                dispatchFieldAction("trade_type", 2, this.operationNames[this.tradeMode][0]);//操作
                dispatchFieldAction("trade_code", 2, this.stockCode);//代码
                dispatchFieldAction("trade_account", 2, (this.accounts == null || this.accounts.length == 0) ? "" : this.accounts[this.selectedIndex][0]);//股东代码
                dispatchFieldAction("trade_name", 2, this.stockName);//名称
                dispatchFieldAction("trade_maxmoney", 2, this.availableFunds);//可用资金
                dispatchFieldAction("trade_max", 2, this.maxVolume);//申购上限
                dispatchFieldAction("trade_money", 2, this.entrustAmount);//申购金额
                ((EditText) findViewWithTag("trade_money")).setHint(this.tradeMode == 0 ? "输入申购金额" : "输入赎回份额");
                FundHelper.setText(this, "trade_max_view", this.tradeMode == 0 ? "申购上限" : "赎回上限");
                FundHelper.setText(this, "trade_money_view", this.tradeMode == 0 ? "申购金额" : "赎回份额");
                FundHelper.setText(this, "trade_maxmoney_lable", "可用资金");
                updateTitle();
                break;
            case 116:
                dispatchFieldAction("trade_maxmoney", 2, this.availableFunds);//可用资金
                // In redeem mode the limit comes from the account row, so a funds reply leaves it
                // unchanged.
                if (tradeMode == 0)
                dispatchFieldAction("trade_max", 2, this.maxVolume);//申购上限
                break;
            case 117:
                showHoldingSelection("持仓");
                break;
            case 150:
            case 151:
                dispatchFieldAction("trade_maxmoney", 2, this.availableFunds);								//可用资金
                dispatchFieldAction("trade_max", 2, this.maxVolume);											//申购上限
                dispatchFieldAction("trade_code", 2, this.stockCode);											//代码
                dispatchFieldAction("trade_account", 2, (this.accounts == null || this.accounts.length == 0) ? "" : this.accounts[this.selectedIndex][0]);									//股东代码
                dispatchFieldAction("trade_name", 2, this.stockName);																//名称

                break;
            case 523:
                dispatchFieldAction("trade_maxmoney", 2, this.availableFunds);								//可用资金
                dispatchFieldAction("trade_code", 2, this.stockCode);											//代码
                dispatchFieldAction("trade_account", 2, (this.accounts == null || this.accounts.length == 0) ? "" : this.accounts[this.selectedIndex][0]); 									//股东代码
                dispatchFieldAction("trade_name", 2, this.stockName);																//名称
                dispatchFieldAction("trade_max", 2, this.maxVolume);																//申购上限

                break;
            case 928:
                dispatchFieldAction("trade_type", 2, this.operationNames[this.tradeMode][0]);													//操作
                dispatchFieldAction("trade_code", 2, this.stockCode);                                //代码
                dispatchFieldAction("trade_account", 2, (this.accounts == null || this.accounts.length == 0) ? "" : this.accounts[this.selectedIndex][0]);									//股东代码
                dispatchFieldAction("trade_name", 2, this.stockName);                                //名称
                dispatchFieldAction("trade_maxmoney", 2, this.availableFunds);															//可用资金
                dispatchFieldAction("trade_max", 2, this.maxVolume);                                            //申购上限
                dispatchFieldAction("trade_money", 2, this.entrustAmount);                            //申购金额
                ((EditText) findViewWithTag("trade_money")).setHint(this.tradeMode == 0 ? "输入申购金额" : "输入赎回份额");
                FundHelper.setText(this, "trade_max_view", this.tradeMode == 0 ? "申购上限" : "赎回上限");
                FundHelper.setText(this, "trade_money_view", this.tradeMode == 0 ? "申购金额" : "赎回份额");
                FundHelper.setText(this, "trade_maxmoney_lable", "可用资金");
                updateTitle();
                break;
        }
        refresh();
    }

    @Override
    public void onFocusChanged(boolean visible) {
    }

    @Override
    public void onSelectionResult(int requestType, int which, String result) {
        // 941 answers the validation messages from action 1104 and is ignored; every other result
        // ends with refresh.
        if (requestType != 941) {
            if (requestType == 928) {
                // The chosen row becomes tradeMode, so the dialog order must match operationNames
                // and entrustDirections. The reset with update 0 then redraws every field under
                // the new mode.
                this.tradeMode = which;
                dispatchFieldAction("trade_type", 2, this.operationNames[this.tradeMode][0]);
                handleReset(2, 0, 0);
            } else if (requestType == 936) {
                this.selectedIndex = which;
                dispatchFieldAction(findViewWithTag("trade_account"), 2, this.accounts[this.selectedIndex][0]);
                // Redeem mode takes the limit from column 2 of the chosen account, while subscribe
                // mode keeps the value from the funds or limit reply.
                if (this.tradeMode == 1) {
                    this.maxVolume = this.accounts[this.selectedIndex][2];
                    dispatchFieldAction(findViewWithTag("trade_max"), 2, this.maxVolume);
                }
            } else if (requestType == 952) {
                // A holdings pick fills the code and name from the kept grid without sending a
                // lookup.
                this.selectedRow = which;
                dispatchFieldAction(findViewWithTag("trade_code"), 2, pageConfig.gridData[this.selectedRow][this.stockIndex]);
                dispatchFieldAction(findViewWithTag("trade_name"), 2, pageConfig.gridData[this.selectedRow][this.stockNameIndex]);
            } else if (which == RESULT_OK && requestType == pageConfig.functionId) {
                this.pendingAction = "trade";
                requestData(false);
            }
            refresh();
        }
    }

    @Override
    public void onActionEvent(MessageEvent event) {
        switch (event.actionId) {
            case 1104:
            	String codeInput = ((EditText) findViewWithTag("trade_code")).getText().toString();
                this.entrustAmount = ((EditText) findViewWithTag("trade_money")).getText().toString();
                String alertContent = "";
                // The code must have been confirmed by a lookup and must still match both
                // stockCode and the typed text. For example, typing a new code without a
                // successful lookup fails here.
                if (AppResources.isEmpty(this.checkedStockCode) || !this.checkedStockCode.equals(this.stockCode) || !codeInput.equals(this.stockCode)) {
                    alertContent = "基金代码信息查询错误!";
                    showMessage(941, "", alertContent, 3);
                } else  if (!AppResources.isValidNumber(this.entrustAmount, true)) {
                    alertContent = (this.tradeMode == 0 ? "金额" : "数量") + "错误，请重新输入";
                    showMessage(941,"",alertContent,3);
                } else {
                    // Lists operation, account, code, name and amount. The dialog id is the page's
                    // function id, so onSelectionResult can recognise a confirmation.
                    String message = new StringBuilder(this.operationNames[this.tradeMode][0])
                            .append("\r\n股东账号：").append(this.accounts[this.selectedIndex][0]).append("\r\n")
                            .append("股票代码：").append(this.stockCode).append(
                                    "\r\n")
                            .append("股票名称：").append(this.stockName).append(
                                    "\r\n")
                            .append(this.tradeMode == 0 ? "委托金额：" : "委托数量：").append(
                                    this.entrustAmount).append("\r\n")
                            .append("是否同意发出该笔委托?").toString();
                    showMessage(pageConfig.functionId, "", message, 0);
                }
                break;
            case 1112:
                // Clears state and every field directly without handleReset, so no update is
                // posted and the type field is left empty.
                this.selectedIndex = 0;
                this.stockCode = "";
                this.entrustAmount = "";
                this.maxVolume = "";
                this.availableFunds = "";
                this.stockName = "";
                this.accounts = new String[0][0];
                dispatchFieldAction(findViewWithTag("trade_code"), 2, this.stockCode);
                dispatchFieldAction(findViewWithTag("trade_type"), 2, "");
                dispatchFieldAction(findViewWithTag("trade_account"), 2, "");
                dispatchFieldAction(findViewWithTag("trade_name"), 2, this.stockName);
                dispatchFieldAction(findViewWithTag("trade_maxmoney"), 2, this.availableFunds);
                dispatchFieldAction(findViewWithTag("trade_max"), 2, this.maxVolume);
                dispatchFieldAction(findViewWithTag("trade_money"), 2, this.entrustAmount);
                break;
            default:
                // Any other action goes to the base page.
                super.onActionEvent(event);
                break;
        }
    }

    @Override
    public void onRequestResult(String message, int type, RequestPacket requestPacket) {
        if (this.waiting) {
            showProgress(false, true, 100);
        }
        if (!AppResources.isEmpty(message)) {
            if (requestPacket.errorCode < 0) {
                // A failed limit request shows 0 as the limit. Any error message is shown under id
                // 938, and messages for order 110 without an error are left to handleOrderResult.
                if (requestPacket.functionId == 523) {
                    this.maxVolume = "0";
                }
                showMessage(938, "", message, 3);
            } else if (requestPacket.functionId != 110) { // 110 的结果由 handleOrderResult 显示
                showResponse(message, type);
            }
        }
    }
    
    @Override
    public void rebuildLayout() {
        // Rebuilds from scratch in order: the title unless hidden, the layout for the page's
        // function id, the field wiring in initFields, then the toolbar. requestData calls this
        // when the page has no children.
        removeAllViews();
        if (!AppContext.config.hideTitle) {
        	titleView = createTitleView(pageConfig.title);
            addView(titleView);
        }
        FundHelper.loadLayout(this,"",pageConfig.functionId,layoutData);
        initFields();
        applyStyle();
    }
 
	@Override
	public void applyStyle() {
		String layoutType; 
        // Company 3700 gets the clean toolbar variant; all others get the common one.
        switch (AppContext.config.companyId) {
            case 3700:
                layoutType = "commonyesclean";
                break;
            default:
                layoutType = "commonyes";
                break;
        }
        FundHelper.addToolbar(this, layoutType, 3);
	}

	protected String getDirectionCode() {
		String direction = "";
        // Only with trade version 2 does the page's function id map to a direction code;
        // otherwise, and for any unlisted id, the result is empty and buildPositionRequest omits
        // Direction. Id 2119 follows tradeMode: 42 when subscribing, 43 when redeeming.
        if (AppContext.config.tradeVersion == 2) {
            switch (pageConfig.functionId) {
                case 2103:
                case 3005:
                case 12318:
                    direction = "1";
                    break;
                case 2104:
                case 3006:
                case 12319:
                    direction = "2";
                    break;
                case 2502:
                    direction = "42";
                    break;
                case 2503:
                    direction = "43";
                    break;
                case 2652:
                    direction = "29";
                    break;
                case 2653:
                    direction = "30";
                    break;
                case 3009:
                case 13016:
                    direction = "59";
                    break;
                case 3010:
                case 13017:
                    direction = "60";
                    break;
                case 2119:
                    direction = this.tradeMode == 0 ? "42" : "43";
                    break;
                case 2501:
                    direction = "41";
                    break;
                case 3007:
                    direction = "57";
                    break;
                case 3008:
                    direction = "58";
                    break;
                default:
                    direction = "";
                    break;
            }
        }
		return direction;
	}
	
	/**
	 * Writes the page parameter into the code input, which lets the watcher attached in initFields
	 * react to the new text.
	 */
	@Override
	public void fillStockCode() {
        ((EditText) findViewWithTag("trade_code")).setText(AppResources.getParameter("PARAM_STOCKCODE", true));
	}

}
