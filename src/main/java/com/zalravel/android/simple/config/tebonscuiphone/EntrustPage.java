/*
 * Drives the margin-trading order form. buildLayout adds the rows in screen order and wires the
 * listeners built in the constructor. Every query or order goes through requestData, which sends a
 * RequestPacket; buildRequest then fills its parameters by action number. handleResponse sends
 * each reply to a parser that fills shared fields (accountTable, maxVolume, quote, the grid column
 * indexes), and refreshView copies those into the views or opens a picker. Submitting validates
 * the form, then shows a confirm dialog whose id is the page kind. An OK result sets
 * requestPending, so the next requestData sends the order action instead of the query.
 * confirmedCode is set only when a 428/429/461 reply matches the current code, and submitOrder
 * refuses any code it does not match.
 */
package com.zalravel.android.simple.config.tebonscuiphone;

import static com.zalravel.android.simple.app.RequestPacket.cell;

import android.app.Activity;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalravel.android.simple.app.AppContext;
import com.zalravel.android.simple.app.AppResources;
import com.zalravel.android.simple.app.RequestPacket;
import com.zalravel.android.simple.app.ViewGroupBase;
import com.zalravel.android.simple.base.BasePage;
import com.zalravel.android.simple.base.MessageEvent;
import com.zalravel.android.simple.base.PageCallback;
import com.zalravel.android.simple.base.PageState;
import com.zalravel.android.simple.base.SelectionDialog;
import com.zalravel.android.simple.base.tztEditText;
import com.zalravel.android.simple.layout.ResponseParser;
import com.zalravel.android.simple.tool.Logger;
import com.zalravel.android.simple.tool.tztSpinner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 融资融券委托 (4001 融资买入, 4002 融券卖出, 4003 买券还券, 4004 卖券还款, 4005 直接还券, 4006 直接还款,
 * 4022 信用买入, 4023 信用卖出), 也是 TradeEntryPanel (4025/4026/4027/4060) 的基类.
 * <p>
 * 流程: 输入代码(或点"选择"从持仓/合约里选: 4003 为 415, 4004 为 416, 其余 403) → 信用通道查询行情、
 * 股东账号和最大数量 (买方向 428, 其余 429, 业务类别 CreditType) → 输入价格和数量, 选委托方式 →
 * 以页面号为号的确认框 → 确定后发出委托 (400; 4005 为 422 现券还券) → 显示应答 → 成功后复位.
 * 4005/4006 可选"指定合约": 合约编号从 9418 (融券合约) / 417 (融资合约) 中选.
 */
public class EntrustPage extends BasePage {

	/** 页面状态 (与 pageInfo 为同一个对象) */
	public PageState mState;
	/** 界面辅助 (即 app) */
	public ResponseParser parser;
	/** 选择框和解析的所属页面 */
	public BasePage anchor = this;
	/**
	 * Keeps the prompt title, which onShow copies from mState each time the page shows, and clears
	 * per-code limits.
	 */
	public PageController controller = new PageController();
	public int pageIndex;

	// 代码、名称、市场
	public String stockCode = "";
	public String stockName = "";
	public String marketCode = "";
	/** 上一次查询确认过的代码; 与输入框不同时不能委托 */
	public String confirmedCode = "";
	/** 151 查询的 NeedCheck */
	public String needCheck = "1";

	// 输入框
	public tztEditText codeInput;
	public tztEditText priceInput;
	public tztEditText volumeInput;
	/** 输入的委托数量 */
	public String amountText = "";

	/** 信用股东账号: [0] 账号, [1] 类别, [2] 最大数量 */
	public String[][] accountTable;
	/** 普通股东账号 (151/7105): [0] 账号, [2] 最大数量 */
	public String[][] normalAccountRows;
	/**
	 * Row of normalAccountRows whose account putDirection sends as PTACCOUNT; if it is out of
	 * range, no PTACCOUNT is sent.
	 */
	public int typeIndex;
	/** 合约表 (9418/417, 已去掉表头) */
	public String[][] dataRows;
	/** 选择框的条目 */
	public ArrayList<String> itemList = new ArrayList<String>();

	/** 确定之后, 下一次 requestData 发出委托而不是查询 */
	public boolean requestPending;
	/**
	 * Set at the start of every requestData and cleared by updateStatus, onRequestMessage,
	 * onEmptyCode and parseSubmitResult.
	 */
	public boolean queryPending;
	/** 用户点了选择持仓/合约 */
	public boolean pickingHolding;
	/** 9418 应答已到 */
	public boolean codeFilled;
	/**
	 * Cleared each time a quote is parsed.
	 */
	public boolean codeChanged;
	/**
	 * Fixed in the constructor: true only on the 4005 page.
	 */
	public boolean readOnly;
	/**
	 * Tells handleMessage whether a 936 result comes from the order-mode picker or the account
	 * picker; chooseAccount clears it before opening the account list.
	 */
	public boolean modeDialogShown;

	// 表格的列
	public int stockCodeIndex = -1, stockNameIndex = -1, availableIndex = -1;
	public int debitColumn = -1, repayColumn = -1, serialColumn = -1, amountColumn = -1, debitAmountSlot = -1;

	/** 委托方式: [i][0] 名称, [i][1] PriceType; priceMode 为所选的序号, 0 为限价 */
	public String[][] entrustModes = { { "限价委托", "0" }, { "市价委托", "1" } };
	/**
	 * Index into entrustModes; it selects both the label shown and the PriceType sent.
	 */
	public int priceMode;
	/** 业务类型: 担保品划转 7, 客户投票 9 (TradeEntryPanel 设置) */
	public int orderType;
	/** 还券/还款方式: 0 系统自动顺序, 1 指定合约 */
	public int directionIndex;

	/** 最大可买/可卖数量 (点击后填入数量框) */
	public String maxVolume = "";
	/** 可用资金 */
	public String availableValue = "";
	/** 最大可还/可划 */
	public String maxAmount = "";
	public String debtVolume = "";
	/** 403 应答中本代码的可用数量 */
	public String holdingAvailable = "";
	/** 461 最大可划 */
	public String maxTransferable = "";
	public String votePrice = "";
	/**
	 * Contract serial picked from a 417/9418 list; putContract sends it only while directionIndex
	 * is 1.
	 */
	public String contactId = "";
	public Object parseResult;
	/**
	 * Toolbar spec applied at the end of buildLayout; an empty value leaves the toolbar alone.
	 */
	public String barConfig;

	// 界面
	public LinearLayout codeContainer, modeRow, serialRow;
	public TextView nameValue, holdingPicker, modeLabel, serialLabel, contactIdView, accountSelector;
	public Spinner modeSpinner;
	public View codePicker;
	public int hintColor = Color.GRAY;
	/**
	 * Pixel sizes computed in the constructor from 130 and 12 with toPixels.
	 */
	public int inputWidth, unitSize;

	// 辅助对象
	public View.OnClickListener selectHoldingListener;
	public AdapterView.OnItemSelectedListener contractModeListener;
	View.OnClickListener guardedListener;
	View.OnClickListener entrustModeListener;
	View.OnClickListener copyCountListener;
	RefreshCallback refreshCallback;
	PollCallback pollCallback;
	/**
	 * Posted to the UI thread by refreshState. It starts as a NoOpRunnable, and buildLayout swaps
	 * in a PriceTextUpdater once amountView exists.
	 */
	Runnable fundsUpdater;

	// 本页自己的界面 (4001-4006, 4022, 4023)
	TextView modeValue, maxLabel, maxValue, fundsLabel, lastView, upView, downView;
	/**
	 * Index 0 is level one in every array.
	 */
	TextView[] buyPriceViews, buyVolumeViews, sellPriceViews, sellVolumeViews;
	Button submitButton, refreshButton;
	/** 行情 (buysell 各项), 最新价, 最大数量所用的价格 */
	String[] quote;
	/**
	 * maxPrice is the EntrustPrice the server used for the maximum volume, or lastPrice if the
	 * reply had none; submitOrder compares it with the entered price.
	 */
	String lastPrice = "", maxPrice = "";
	/** 已填过价格的代码 */
	String filledCode = "";

	public EntrustPage(Activity activity, View parent, int pageId, PageCallback callback) {
		// mState and parser point at the base class's pageInfo and app objects. loadTitle runs
		// last, after kind has been read for readOnly.
		super(activity, parent, callback, pageId, false);
		mState = pageInfo;
		parser = app;
		inputWidth = parser.toPixels(130);
		unitSize = parser.toPixels(12);
		selectHoldingListener = new SubmitOrderClickListener(this);
		contractModeListener = new SpinnerSelectionListener(this);
		guardedListener = new GuardedClickListener(this);
		entrustModeListener = new EntrustModeClickListener(this);
		copyCountListener = new CopyTextClickListener(this);
		refreshCallback = new RefreshCallback(this);
		pollCallback = new PollCallback(this);
		fundsUpdater = new NoOpRunnable(this);
		readOnly = mState.kind == 4005;
		loadTitle();
	}

	/** 页面的控制: 提示标题、所在的页面组、换代码时清掉上一个代码的数据 */
	class PageController {
		String title = "提示";

		ViewGroupBase getPageGroup(int index) {
			// Returns null when the host view is not a ViewGroupBase.
			return hostView instanceof ViewGroupBase ? ((ViewGroupBase) hostView).getPageGroup(index) : null;
		}

		void resetData() {
			// Clears only these four limits; maxAmount, accountTable and the quote are kept.
			holdingAvailable = "";
			maxVolume = "";
			maxTransferable = "";
			maxPrice = "";
		}
	}

	// ---- 页面的业务 ----

	boolean isBuySide() {
		// Only 4001, 4003 and 4022 count as buying; every other kind, 4005 and 4006 included, is
		// treated as selling for Direction and the limit labels.
		return mState.kind == 4001 || mState.kind == 4003 || mState.kind == 4022;
	}

	/** 业务类别, 随查询和委托发出 */
	String creditType() {
		// orderType 7 or 9 overrides the page kind. For example, a 4001 page with orderType 7
		// sends DBHZ rather than RZMR.
		switch (orderType) {
		case 7:
			return "DBHZ";
		case 9:
			return "KHTP";
		}
		// 4023 and any kind not listed fall through to DBMC.
		switch (mState.kind) {
		case 4001:
			return "RZMR";
		case 4002:
			return "RQMC";
		case 4003:
			return "MQHQ";
		case 4004:
		case 4006:
			return "MQHK";
		case 4005:
		case 4025:
			return "XQHQ";
		case 4022:
			return "DBMR";
		case 4027:
			return "YQHZ";
		default:
			return "DBMC";
		}
	}

	String defaultTitle() {
		// Unlisted kinds, such as 4025, get an empty title; loadTitle uses this only when no title
		// parameter was passed.
		switch (mState.kind) {
		case 4001:
			return "融资买入";
		case 4002:
			return "融券卖出";
		case 4003:
			return "买券还券";
		case 4004:
			return "卖券还款";
		case 4005:
			return "直接还券";
		case 4006:
			return "直接还款";
		case 4022:
			return "信用买入";
		case 4023:
			return "信用卖出";
		default:
			return "";
		}
	}

	String verb() {
		// 4005 is tested first because isBuySide would otherwise label it as selling.
		return mState.kind == 4005 ? "还券" : isBuySide() ? "买入" : "卖出";
	}

	int queryAction() {
		// Buy-side pages query 428; all others, 4005 and 4006 included, query 429.
		return isBuySide() ? 428 : 429;
	}

	int submitAction() {
		// Only direct stock return uses 422; every other page orders with 400.
		return mState.kind == 4005 ? 422 : 400;
	}

	/** 指定合约时合约表的功能号: 4006 融资合约 417, 其余融券合约 9418 */
	int serialAction() {
		return mState.kind == 4006 ? 417 : 9418;
	}

	// ---- 生命周期 ----

	@Override
	public void onShow() {
		super.onShow();
		controller.title = mState.title;
		refreshTitle();
	}

	@Override
	public void onPageShown() {
		// Runs only after buildLayout has created codeInput. Setting the text hands the code to
		// whatever listens on that box.
		String code = AppResources.getParam("PARAM_STOCKCODE", true);
		if (codeInput != null && !AppResources.isEmpty(code)) {
			codeInput.setText(code);
		}
	}

	@Override
	public void onRefreshChanged(boolean timer) {
		// The timer flag is ignored, so a timed refresh does the same as the Refresh button.
		refreshCallback.onAction();
	}

	/** 加载标题 */
	public void loadTitle() {
		// A passed-in title takes precedence over the kind-based default.
		mState.title = AppResources.getParam("PARAM_TITLE", true);
		if (AppResources.isEmpty(mState.title)) {
			mState.title = defaultTitle();
		}
		refreshTitle();
	}

	/** 设置窗口标题 */
	public void refreshTitle() {
		showTitle(mState.title, "", "");
	}

	// ---- 界面 ----

	@Override
	public tztSpinner createSpinner(String prompt) {
		tztSpinner spinner = super.createSpinner(prompt);
		// Overrides the base spinner's size so it fits beside the row label.
		spinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return spinner;
	}

	public int getPanelWidth() {
		return getPageWidth();
	}

	public void hideSoftInput() {
		hideKeyboard();
	}

	private LinearLayout addRow(String label) {
		// The row is added to the page immediately, so the order of addRow calls is the on-screen
		// order. The label is 80 units wide after toPixels.
		LinearLayout row = createRow(AppResources.getResourceId(getContext(), "tzt_tablegroupcellcenter"), 0);
		row.addView(createLabel(label, -1, parser.textSize, parser.toPixels(80), VISIBLE));
		addView(row);
		return row;
	}

	private TextView valueLabel(LinearLayout row, String text, int color) {
		TextView view = createLabel(text, color, parser.textSize, LinearLayout.LayoutParams.WRAP_CONTENT, VISIBLE);
		row.addView(view);
		return view;
	}

	@Override
	public void buildLayout() {
		// Clearing first lets buildLayout run again without duplicating rows.
		removeAllViews();
		// Only the repay pages get the repay-mode spinner and the contract row; the contract row
		// shows only while directionIndex is 1.
		if (mState.kind == 4005 || mState.kind == 4006) {
			buildDirectionRow();
			addView(modeRow);
			buildSerialRow();
			addView(serialRow);
			serialRow.setVisibility(directionIndex == 1 ? VISIBLE : GONE);
		}
		// 股东账号
		LinearLayout row = addRow("股东账号");
		accountSelector = createLabel("", -1, parser.textSize, LinearLayout.LayoutParams.MATCH_PARENT, VISIBLE);
		accountSelector.setHint("点击选择股东账号");
		accountSelector.setBackgroundDrawable(AppResources.accountBg);
		accountSelector.setOnClickListener(guardedListener);
		row.addView(accountSelector);
		// 证券代码
		codeContainer = addRow("证券代码");
		codeInput = createInput("输入证券代码", inputWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Codes are limited to six digits.
		codeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		bindTextWatcher(codeInput);
		codeContainer.addView(codeInput);
		nameValue = valueLabel(codeContainer, "", AppResources.nameColor);
		// The picker label matches the list the click will open, as given in the class comment.
		codePicker = createLabel(mState.kind == 4003 ? "选择负债" : mState.kind == 4004 ? "选择合约" : "选择持仓",
				AppResources.accentColor, parser.textSize, LinearLayout.LayoutParams.WRAP_CONTENT, VISIBLE);
		codePicker.setBackgroundDrawable(AppResources.selectBg);
		codePicker.setOnClickListener(selectHoldingListener);
		codeContainer.addView(codePicker);
		// 4005 has no mode, price or quote rows. priceInput stays null there, and the validation
		// and request code treat a null priceInput as "no price".
		if (mState.kind != 4005) {
			// 委托方式
			row = addRow("委托方式");
			modeValue = createLabel(entrustModes[priceMode][0], -1, parser.textSize,
					LinearLayout.LayoutParams.MATCH_PARENT, VISIBLE);
			modeValue.setBackgroundDrawable(AppResources.selectBg);
			modeValue.setOnClickListener(entrustModeListener);
			row.addView(modeValue);
			// 委托价格
			row = addRow("委托价格");
			priceInput = createInput("输入委托价格", inputWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			// pollCallback lets the price box trigger a fresh maximum-volume query; a lost focus
			// does the same through onTextFocusChanged.
			priceInput.setPanel(pollCallback);
			priceInput.setOnFocusChangeListener((v, focused) -> onTextFocusChanged(priceInput, focused));
			row.addView(priceInput);
			buildQuoteRows();
		}
		// 可用资金
		row = addRow(mState.kind == 4001 ? "可用额度" : mState.kind == 4002 ? "可融券额度" : "可用资金");
		amountView = valueLabel(row, "", -1);
		// Replaces the constructor's no-op now that the funds label exists.
		fundsUpdater = new PriceTextUpdater(this);
		// 最大数量, 点击填入数量框
		row = addRow(mState.kind == 4005 ? "最大可还" : isBuySide() ? "最大可买" : "最大可卖");
		maxValue = valueLabel(row, "", AppResources.highlightColor);
		// Tapping the maximum copies it into the volume box.
		maxValue.setOnClickListener(copyCountListener);
		valueLabel(row, "股", -1);
		// 委托数量
		row = addRow(mState.kind == 4005 ? "还券数量" : "委托数量");
		volumeInput = createInput("输入" + verb() + "数量", inputWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		volumeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		bindTextWatcher(volumeInput);
		row.addView(volumeInput);
		// 按钮
		row = createRow(0, 0);
		submitButton = new Button(getContext());
		submitButton.setText(verb());
		submitButton.setOnClickListener(guardedListener);
		refreshButton = new Button(getContext());
		refreshButton.setText("刷新");
		refreshButton.setOnClickListener(guardedListener);
		row.addView(submitButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		row.addView(refreshButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		addView(row);
		// Runs last, so the toolbar is applied after the whole form is built.
		loadBarConfig();
	}

	/** 最新/涨停/跌停和五档行情; 点击价格填入委托价格 */
	private void buildQuoteRows() {
		// The first row shows last, limit-up and limit-down prices. Each of the next five rows
		// pairs sell level 5-i with buy level i+1. For i=0 the row holds 卖五 and 买一, and the last
		// row holds 卖一 and 买五.
		LinearLayout row = createRow(0, 0);
		lastView = quoteCell(row, "最新");
		upView = quoteCell(row, "涨停");
		downView = quoteCell(row, "跌停");
		addView(row);
		String[] no = { "一", "二", "三", "四", "五" };
		sellPriceViews = new TextView[5];
		sellVolumeViews = new TextView[5];
		buyPriceViews = new TextView[5];
		buyVolumeViews = new TextView[5];
		for (int i = 0; i < 5; i++) {
			row = createRow(0, 0);
			sellPriceViews[4 - i] = quoteCell(row, "卖" + no[4 - i]);
			sellVolumeViews[4 - i] = volumeCell(row);
			buyPriceViews[i] = quoteCell(row, "买" + no[i]);
			buyVolumeViews[i] = volumeCell(row);
			addView(row);
		}
	}

	private TextView quoteCell(LinearLayout row, String label) {
		row.addView(createLabel(label, -1, parser.textSize - 2, parser.toPixels(40), VISIBLE));
		// Starts as "-". The click listener receives this view so that a tapped price can go to
		// the price box.
		TextView price = createLabel("-", AppResources.highlightColor, parser.textSize - 2, parser.toPixels(62), VISIBLE);
		price.setOnClickListener(new NumberFieldClickListener(this, price));
		row.addView(price);
		return price;
	}

	private TextView volumeCell(LinearLayout row) {
		TextView volume = createLabel("", -1, parser.textSize - 2, parser.toPixels(50), VISIBLE);
		row.addView(volume);
		return volume;
	}

	/** 还券/还款方式: 系统自动顺序 / 指定合约 */
	public void buildDirectionRow() {
		// 4006 and 4024 repay money; the other kinds repay stock. Position 0 is automatic order
		// and position 1 is a chosen contract, which is what directionIndex stores.
		String repayType = mState.kind == 4006 || mState.kind == 4024 ? "还款" : "还券";
		modeRow = createRow(AppResources.getResourceId(getContext(), "tzt_tablegroupcellcenternoline"), 0);
		modeLabel = createLabel(repayType + "方式", -1, parser.textSize, parser.toPixels(80), VISIBLE);
		modeSpinner = createSpinner("选择" + repayType + "方式");
		modeSpinner.setBackgroundDrawable(AppResources.directionBg);
		ArrayList<String> list = new ArrayList<String>();
		list.add("系统自动顺序" + repayType);
		list.add("指定合约" + repayType);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item,
				list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		modeSpinner.setAdapter(adapter);
		modeSpinner.setSelection(directionIndex);
		modeSpinner.setOnItemSelectedListener(contractModeListener);
		modeRow.addView(modeLabel);
		modeRow.addView(modeSpinner);
		// On phones the 4025 holding picker goes into the code row, so codeContainer must already
		// exist when this runs for 4025.
		if (mState.kind == 4025 && !AppContext.session.isTablet) {
			// 手机的现券还券没有"点击选择持仓"标签 (平板在代码行里建): 系统自动顺序时从融券合约里选证券
			holdingPicker = createLabel("", -1, parser.textSize, LinearLayout.LayoutParams.MATCH_PARENT, VISIBLE);
			holdingPicker.setHint("点击选择持仓证券");
			holdingPicker.setBackgroundDrawable(AppResources.selectBg);
			holdingPicker.setOnClickListener(guardedListener);
			codeContainer.addView(holdingPicker);
		}
	}

	/** 合约编号行: 点击选择合约 */
	public void buildSerialRow() {
		// Both the label and the value are in one row that buildLayout shows or hides as a whole.
		serialRow = createRow(AppResources.getResourceId(getContext(), "tzt_tablegroupcellcenter"), 0);
		serialLabel = createLabel("合约编号", -1, parser.textSize, parser.toPixels(80), VISIBLE);
		contactIdView = createLabel("", -1, parser.textSize, LinearLayout.LayoutParams.MATCH_PARENT, VISIBLE);
		contactIdView.setHint("点击选择合约");
		contactIdView.setBackgroundDrawable(AppResources.selectBg);
		contactIdView.setOnClickListener(guardedListener);
		serialRow.addView(serialLabel);
		serialRow.addView(contactIdView);
	}

	public void loadBarConfig() {
		applyToolbar(barConfig);
	}

	/** 工具栏设置 "名称,动作号|..." */
	public void applyToolbar(String config) {
		// The config is split into a table by parseTable before setToolbar receives it.
		if (!AppResources.isEmpty(config)) {
			setToolbar(AppResources.parseTable(config));
		}
	}

	public void bindTextWatcher(tztEditText input) {
		input.addTextChangedListener(new CodeInputWatcher(this, input));
	}

	// ---- 点击和选择 ----

	/** GuardedClickListener: 页面没有锁定时的点击 */
	public void handleClick(View v) {
		// All four views share guardedListener, so the branch is chosen by which view was tapped.
		// The contract label and the holding picker both load contracts.
		if (v == submitButton) {
			submitOrder(false);
		} else if (v == refreshButton) {
			refreshCallback.onAction();
		} else if (v == accountSelector) {
			chooseAccount();
		} else if (v == contactIdView || v == holdingPicker) {
			requestContracts();
		}
	}

	/** SpinnerSelectionListener: 还券/还款方式 */
	public void handleItemSelected(AdapterView parent, View view, int position, long id) {
		onContractModeSelected(parent, view, position, id);
	}

	public void onContractModeSelected(AdapterView parent, View view, int position, long id) {
		// When the user returns to automatic order, a chosen contract is dropped and the query is
		// repeated. putContract then stops sending it, so the maximum comes back for the whole
		// position.
		directionIndex = position;
		if (serialRow != null) {
			serialRow.setVisibility(directionIndex == 1 ? VISIBLE : GONE);
		}
		if (directionIndex == 0 && !AppResources.isEmpty(contactId)) {
			contactId = "";
			if (contactIdView != null) {
				contactIdView.setText("");
			}
			requestQuery();
		}
	}

	private void chooseAccount() {
		// The account list comes from the 428/429 reply, so it is empty until a code has been
		// queried.
		if (accountTable == null || accountTable.length == 0) {
			showDialog(941, "提示", "请先输入证券代码!", 1);
			return;
		}
		String[] items = new String[accountTable.length];
		for (int i = 0; i < items.length; i++) {
			items[i] = accountTable[i][0] + " " + accountTable[i][1];
		}
		hideSoftInput();
		// Clearing the flag sends the 936 result to selectOption rather than selectMode.
		modeDialogShown = false;
		new SelectionDialog(AppContext.activity, handler, 936, "选择股东账号", items);
		onDialogShown();
	}

	/** 指定合约: 查询本代码的合约; 现券还券 (4025) 查询全部合约, 选中的合约带出代码 */
	private void requestContracts() {
		// Except on 4025, which lists every contract by sending an empty code and lets the chosen
		// row supply the code, the contract list is filtered by the current code.
		if (AppResources.isEmpty(stockCode) && mState.kind != 4025) {
			showDialog(941, "提示", "请先输入证券代码!", 1);
			return;
		}
		RequestPacket cp = new RequestPacket(serialAction(), 1, this, 1);
		cp.code = mState.kind == 4025 ? "" : stockCode;
		cp.showProgress = true;
		cp.send();
	}

	/** 选择框: 每行 "名称(代码) 数量" */
	public void showGridChoice(String[][] rows, String title, int key) {
		if (rows == null || rows.length == 0) {
			showDialog(941, "提示", "查无记录!", 1);
			return;
		}
		// The quantity column depends on the key: 408 uses debitAmountSlot, 9418 uses debitColumn,
		// and all others use availableIndex. The quantity is appended only when that index lies
		// inside the row. With availableIndex 2 and a three-cell row the third cell is shown; with
		// -1 nothing is appended.
		int number = key == 408 ? debitAmountSlot : key == 9418 ? debitColumn : availableIndex;
		itemList = new ArrayList<String>();
		for (String[] row : rows) {
			String code = cell(row, stockCodeIndex);
			itemList.add(cell(row, stockNameIndex) + "(" + code + ")"
					+ (number >= 0 && number < row.length ? " " + row[number] : ""));
		}
		// The key becomes the dialog id, which handleMessage matches against 403/408/415/416 or
		// 417/9418.
		new SelectionDialog(AppContext.activity, anchor, key, title, itemList.toArray(new String[0]));
		onDialogShown();
	}

	protected void showSerialChoice(String title, int key) {
		// Needs the serial column from parseContracts; without it no entry can be labelled.
		if (dataRows == null || dataRows.length == 0 || serialColumn < 0) {
			showDialog(941, "提示", "查无可用流水号", 1);
			return;
		}
		itemList = new ArrayList<String>();
		for (String[] row : dataRows) {
			itemList.add(cell(row, serialColumn) + " " + cell(row, stockNameIndex) + "(" + cell(row, codeColumn) + ") "
					+ cell(row, debitColumn));
		}
		new SelectionDialog(AppContext.activity, anchor, key, title, itemList.toArray(new String[0]));
		onDialogShown();
	}

	/** 从持仓或合约选中一行: 代码填入代码框 (同一代码时重新查询) */
	protected void selectRow(int row) {
		// gridData was filled by parseContractGrid from the same reply the picker listed, so row
		// indexes line up.
		String[][] rows = mState.gridData;
		if (rows == null || row < 0 || row >= rows.length || codeInput == null) {
			return;
		}
		String code = cell(rows[row], stockCodeIndex);
		// If the picked code is already in the box, the query is sent directly; otherwise only the
		// box text is changed here.
		if (code.equals(codeInput.getText().toString())) {
			requestQuery();
		} else {
			codeInput.setText(code);
		}
		updateView();
	}

	/** 选定股东账号 */
	public void selectOption(int index) {
		// Column 2 of the account row is its maximum volume. An out-of-range index keeps the old
		// limits, but the form is still refreshed.
		if (accountTable != null && index >= 0 && index < accountTable.length) {
			maxVolume = accountTable[index][2];
			maxAmount = maxVolume;
		}
		refreshState();
	}

	/** 选定委托方式: 非限价时不填价格 */
	void selectMode(int index) {
		if (index < 0 || index >= entrustModes.length) {
			return;
		}
		priceMode = index;
		if (modeValue != null) {
			modeValue.setText(entrustModes[index][0]);
		}
		if (priceInput != null) {
			// Market modes disable the box and blank it. Switching back to limit refills it with
			// the last price.
			priceInput.setEnabled(priceMode == 0);
			priceInput.setText(priceMode == 0 ? lastPrice : "");
			priceInput.setHint(priceMode == 0 ? "输入委托价格" : "市价");
		}
		// The maximum depends on the price and mode, so it is queried again.
		requestOrderQuery();
	}

	/** 价格框失去焦点: 按新价格重新查询最大数量 */
	public void onTextFocusChanged(tztEditText edit, boolean focused) {
		// Only losing focus on the price box counts, so the maximum is recomputed once the user
		// leaves the field.
		if (edit == priceInput && !focused) {
			pollCallback.onAction();
		}
	}

	/** 提示框和选择框的结果 */
	public void handleMessage(int type, int msgCode, String msgText) {
		// Every dialog result ends a holding pick, including cancelled ones.
		pickingHolding = false;
		switch (type) {
		// 938 and 941 are plain message boxes, so there is nothing to do.
		case 938:
		case 941:
			return;
		case 936:
			// The mode picker and the account picker share id 936, and only this flag separates
			// them.
			if (modeDialogShown) {
				modeDialogShown = false;
				selectMode(msgCode);
			} else {
				accountIndex = msgCode;
				selectOption(accountIndex);
			}
			return;
		case 117:
		case 403:
		case 408:
		case 415:
		case 416:
			selectedRow = msgCode;
			selectRow(selectedRow);
			return;
		case 417:
		case 9418:
			// A chosen contract is stored and the query repeated, so the maximum reflects that
			// contract.
			if (dataRows != null && msgCode >= 0 && msgCode < dataRows.length) {
				contactId = cell(dataRows[msgCode], serialColumn);
				if (contactIdView != null) {
					contactIdView.setText(contactId + " " + cell(dataRows[msgCode], debitColumn));
				}
				requestQuery();
			}
			return;
		}
		// 确认框以页面号为号; 确定后发出委托
		if (type == mState.kind && msgCode == RESULT_OK) {
			requestPending = true;
			requestData(false);
		}
	}

	/** 工具栏: 1104 委托, 1108 刷新 */
	public void onRequestResult(MessageEvent msg) {
		// 1104 and 1108 repeat the Submit and Refresh buttons; other codes go to the base page.
		switch (msg.code) {
		case 1104:
			submitOrder(false);
			break;
		case 1108:
			refreshCallback.onAction();
			break;
		default:
			super.onRequestResult(msg);
			break;
		}
	}

	// ---- 请求 ----

	/** 新代码: 查询行情和最大数量 */
	public void queryStock() {
		// Unlike requestQuery, this still runs with an empty code, so onEmptyCode clears the form.
		requestPending = false;
		requestData(false);
	}

	/** RefreshCallback: 刷新 */
	public void requestQuery() {
		// Does nothing without a code, so a refresh on an empty form sends nothing.
		if (!AppResources.isEmpty(stockCode)) {
			requestPending = false;
			requestData(false);
		}
	}

	/** PollCallback: 价格或委托方式变了, 重新查询最大数量 */
	public void requestOrderQuery() {
		// In limit mode with a price box, the query waits until the price is valid. Market modes
		// and the 4005 page always query.
		if (priceMode != 0 || priceInput == null || AppResources.isValidPrice(priceInput.getText().toString(), false)) {
			requestQuery();
		}
	}

	/** 划转方向等改变后重新查询 (ModeSpinnerListener) */
	public void requestData(int reason, int row, int progress) {
		// A negative row keeps the current selection, and a nonzero progress shows the progress
		// indicator.
		if (row >= 0) {
			selectedRow = row;
		}
		requestPending = false;
		requestData(progress != 0);
	}

	public void requestList(int reason) {
		requestData(reason, -1, 0);
	}

	/** 查询, 或者 requestPending 时发出委托 */
	@Override
	public void requestData(boolean refresh) {
		// requestPending is not cleared here. parseSubmitResult, onRequestMessage on error, or
		// onReset clears it, and queryStock and requestQuery clear it before their queries.
		queryPending = true;
		if (AppResources.isEmpty(stockCode)) {
			onEmptyCode();
			return;
		}
		RequestPacket cp;
		if (requestPending) {
			cp = new RequestPacket(submitAction(), 1, this, 1);
			// Orders are sent with retry turned off.
			cp.allowRetry = false;
		} else {
			cp = new RequestPacket(queryAction(), 1, this, 1);
		}
		cp.showProgress = refresh;
		cp.send();
	}

	/** 持仓/合约选择框 (SubmitOrderClickListener, SubmitCallback) */
	public void sendRequest(int action, int channel) {
		RequestPacket cp = new RequestPacket(action, 1, this, channel);
		cp.showProgress = true;
		cp.send();
	}

	@Override
	public byte[] buildRequest(RequestPacket cp) {
		// Each builder clears the packet's parameters first so no keys are left from an earlier
		// request, then returns null after filling them.
		switch (cp.action) {
		case 33:
			cp.clearParams();
			cp.putParam("StockCode", stockCode);
			return null;
		case 117:
			return buildHoldingListRequest(cp);
		case 400:
			return buildOrderRequest(cp);
		case 403:
		case 408:
		case 415:
		case 416:
		case 417:
		case 9418:
			return buildListRequest(cp);
		case 422:
			return buildReturnRequest(cp);
		case 428:
		case 429:
		case 461:
			return buildQueryRequest(cp);
		case 430:
			return buildTransferRequest(cp);
		case 460:
			return buildLeftoverTransferRequest(cp);
		default:
			return super.buildRequest(cp);
		}
	}

	private void putAccount(RequestPacket cp) {
		// Without a valid account row, the account parameters are left out.
		if (accountTable != null && accountIndex >= 0 && accountIndex < accountTable.length) {
			cp.putParam("WTACCOUNT", accountTable[accountIndex][0]);
			cp.putParam("WTACCOUNTTYPE", accountTable[accountIndex][1]);
		}
	}

	private void putContract(RequestPacket cp) {
		if (directionIndex == 1 && !AppResources.isEmpty(contactId)) {
			cp.putParam("contactId", contactId);
		}
	}

	private void putDirection(RequestPacket cp) {
		// modeIndex 0 sends direction 1 and any other value sends 2.
		cp.putParam("Direction", modeIndex == 0 ? "1" : "2");
		if (normalAccountRows != null && typeIndex >= 0 && typeIndex < normalAccountRows.length) {
			cp.putParam("PTACCOUNT", normalAccountRows[typeIndex][0]);
		}
	}

	/** 428/429/461: 代码、业务类别、价格(有时)、划转方向、指定合约 */
	public byte[] buildQueryRequest(RequestPacket cp) {
		// Price is sent only for a valid limit price, so in market mode the maximum is asked for
		// without one. The transfer direction is added only for orderType 7.
		cp.clearParams();
		cp.putParam("StockCode", stockCode);
		cp.putParam("CreditType", creditType());
		if (orderType == 7) {
			putDirection(cp);
		}
		if (priceMode == 0 && priceInput != null
				&& AppResources.isValidPrice(priceInput.getText().toString(), false)) {
			cp.putParam("Price", priceInput.getText().toString());
		}
		putContract(cp);
		return null;
	}

	/** 400 委托 */
	private byte[] buildOrderRequest(RequestPacket cp) {
		cp.clearParams();
		cp.putParam("StockCode", stockCode);
		putAccount(cp);
		// Market modes, or a page with no price box, send lastPrice as the price.
		cp.putParam("Price", priceMode == 0 && priceInput != null ? priceInput.getText().toString() : lastPrice);
		cp.putParam("Volume", amountText);
		cp.putParam("Direction", isBuySide() ? "B" : "S");
		cp.putParam("PriceType", entrustModes[priceMode][1]);
		cp.putParam("CreditType", creditType());
		putContract(cp);
		return null;
	}

	/** 422 直接还券 */
	private byte[] buildReturnRequest(RequestPacket cp) {
		// Direct stock return sends no price, direction or price type.
		cp.clearParams();
		cp.putParam("account", AppContext.loginUser.account);
		cp.putParam("StockCode", stockCode);
		putAccount(cp);
		cp.putParam("Volume", amountText);
		putContract(cp);
		return null;
	}

	/** 持仓和合约表: StartPos/MaxCount, cp.code 为代码或流水号时只查它 */
	private byte[] buildListRequest(RequestPacket cp) {
		// The list starts at position 0 with up to 1000 rows; the 117 holding list starts at 1.
		cp.clearParams();
		cp.putParam("account", AppContext.loginUser.account);
		cp.putParam("StartPos", "0");
		cp.putParam("MaxCount", "1000");
		if (!AppResources.isEmpty(cp.code)) {
			cp.putParam("StockCode", cp.code);
		}
		return null;
	}

	/** 117 普通账户持仓 */
	public byte[] buildHoldingListRequest(RequestPacket cp) {
		cp.clearParams();
		cp.putParam("StartPos", "1");
		cp.putParam("MaxCount", "1000");
		return null;
	}

	/** 430 担保品划转: 方向 1 普通→信用, 2 信用→普通 */
	public byte[] buildTransferRequest(RequestPacket cp) {
		// Sends the same account, direction and volume fields used elsewhere, with no price.
		cp.clearParams();
		cp.putParam("StockCode", stockCode);
		putAccount(cp);
		putDirection(cp);
		cp.putParam("Volume", amountText);
		return null;
	}

	/** 460 余券划转 */
	protected byte[] buildLeftoverTransferRequest(RequestPacket cp) {
		cp.clearParams();
		cp.putParam("StockCode", stockCode);
		putAccount(cp);
		cp.putParam("Volume", amountText);
		return null;
	}

	// ---- 应答 ----

	@Override
	public void handleResponse(RequestPacket din) {
		// Unknown actions go to the base class and return before updateStatus and notifyResult
		// run. 440 replies are handled as order results.
		switch (din.action) {
		case 33:
			parseQuote(din);
			break;
		case 428:
		case 429:
			parseStockInfo(din);
			break;
		case 461:
			parseMaxAmount(din);
			break;
		case 400:
		case 422:
		case 430:
		case 440:
		case 460:
			parseSubmitResult(din);
			break;
		case 403:
		case 415:
		case 416:
			parseContractGrid(din);
			break;
		case 408:
			parseFilteredGrid(din);
			break;
		case 417:
		case 9418:
			parseContracts(din);
			break;
		default:
			super.handleResponse(din);
			return;
		}
		updateStatus();
		notifyResult(din);
	}

	/** 状态信息: 出错时 938, 有提示文字时显示 */
	@Override
	public void onRequestMessage(String message, int errorCode, RequestPacket din) {
		// A negative errorCode marks a failed request. Clearing requestPending makes the next
		// requestData query again, and onReset lets the base class decide whether to clear the
		// form. Background packets fail silently, without the dialog.
		queryPending = false;
		if (din.errorCode < 0) {
			requestPending = false;
			onReset(2, din.errorCode, din.action);
			if (!din.background && !din.isBackground) {
				showDialog(938, parser.errorTitle, message, 3);
			}
		} else if (!AppResources.isEmpty(message)) {
			showMessage(message, errorCode);
		}
	}

	/** 表格应答的数据行 (去掉表头); 没有时为空 */
	String[][] gridRows(RequestPacket din) {
		// Missing grids give an empty array. A grid with only a header row also gives an empty
		// array, because copying from index 1 to the length drops it. For example, four parsed
		// rows become three.
		String grid = din.response.getString("Grid");
		if (grid == null) {
			return new String[0][];
		}
		String[][] data = RequestPacket.parseGrid(grid, RequestPacket.splitRows(grid, 13));
		if (!checkGridHeader(data, false)) {
			return new String[0][];
		}
		return Arrays.copyOfRange(data, 1, data.length);
	}

	/** 第0行是表头; needRows 时还要有数据行 */
	public boolean checkGridHeader(String[][] data, boolean needRows) {
		// With needRows false, one header row is enough; with needRows true, at least two rows are
		// needed.
		return data != null && data.length > (needRows ? 1 : 0);
	}

	/** 33 行情 */
	void parseQuote(RequestPacket din) {
		// Missing fields become empty strings, or a null quote, so the views show "-" or blanks.
		String v = din.response.getString("Title");
		stockName = v == null ? "" : v;
		v = din.response.getString("Price");
		lastPrice = v == null ? "" : v;
		v = din.response.getString("buysell");
		quote = v == null ? null : AppResources.split(v, '|');
		codeChanged = false;
	}

	/**
	 * 428/429 (和 461): 名称、行情、可用资金、信用股东账号和最大数量. 应答的代码与当前代码不同
	 * (输入已经改了) 时不用它.
	 */
	public boolean parseStockInfo(RequestPacket din) {
		// A reply naming a different code than the current one is stale and is dropped with false.
		// For example, a reply for 600000 that arrives after the box changed to 600001 is dropped.
		// A reply with no StockCode is accepted.
		RequestPacket.ReplyData r = din.response;
		String code = r.getString("StockCode");
		if (!AppResources.isEmpty(code) && !code.equals(stockCode)) {
			return false;
		}
		parseQuote(din);
		String v = r.getString("NewMarketNo");
		marketCode = v == null ? "" : v;
		v = r.getString("EntrustPrice");
		maxPrice = v == null ? lastPrice : v;
		v = r.getString("Usable");
		availableValue = v == null ? "" : v;
		String[][] rows = gridRows(din);
		// The reply may name its own account, type and maximum columns; otherwise columns 0, 1 and
		// 2 are used.
		int ai = r.getInt("AccountIndex", 0), ti = r.getInt("AccountTypeIndex", 1), mi = r.getInt("MaxIndex", 2);
		accountTable = new String[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			accountTable[i] = new String[] { cell(rows[i], ai), cell(rows[i], ti), cell(rows[i], mi) };
		}
		// Keeps the chosen account when it still exists, and falls back to the first row
		// otherwise.
		if (accountIndex < 0 || accountIndex >= accountTable.length) {
			accountIndex = 0;
		}
		// With no accounts the maximum reads "0", which makes submitOrder reject the order.
		maxVolume = accountTable.length > 0 ? accountTable[accountIndex][2] : "0";
		maxAmount = maxVolume;
		// Marks the current code as confirmed, which unlocks submitOrder.
		setReady(true);
		return true;
	}

	/** 461 最大可划 */
	public void parseMaxAmount(RequestPacket din) {
		// The transferable maximum is copied only when the reply matched the current code.
		if (parseStockInfo(din)) {
			maxTransferable = maxVolume;
		}
	}

	/** 持仓或负债表 (403/415/416): 选择框的数据, 本代码的可用数量 */
	public void parseContractGrid(RequestPacket din) {
		RequestPacket.ReplyData r = din.response;
		mState.gridData = gridRows(din);
		// The lowercase index key takes precedence, the capitalised one comes next, and -1 is used
		// when neither is present.
		stockCodeIndex = r.getInt("stockcodeindex", r.getInt("StockIndex", -1));
		stockNameIndex = r.getInt("stocknameindex", r.getInt("StockNameIndex", -1));
		availableIndex = r.getInt("kyindex", r.getInt("KYIndex", -1));
		holdingAvailable = "";
		for (String[] row : mState.gridData) {
			// Only the first row whose code matches the current code sets the available quantity.
			if (!AppResources.isEmpty(stockCode) && stockCode.equals(cell(row, stockCodeIndex))) {
				holdingAvailable = cell(row, availableIndex);
				break;
			}
		}
		// 不是点选时, 这是最大可划 (担保品划出)
		if (!pickingHolding) {
			maxAmount = AppResources.isEmpty(holdingAvailable) ? "0" : holdingAvailable;
		}
	}

	/** 408 负债明细 */
	public boolean parseFilteredGrid(RequestPacket din) {
		parseContractGrid(din);
		// Reads the debt column only after parseContractGrid has filled the rows and the shared
		// indexes.
		debitAmountSlot = din.response.getInt("debitamountindex", -1);
		return true;
	}

	/** 合约表 (9418 融券合约, 417 融资合约) */
	void parseContracts(RequestPacket din) {
		RequestPacket.ReplyData r = din.response;
		dataRows = gridRows(din);
		serialColumn = r.getInt("lshindex", -1);
		codeColumn = r.getInt("stockcodeindex", -1);
		// 同一张表: 汇总欠券时按代码列比较
		stockCodeIndex = codeColumn;
		stockNameIndex = r.getInt("stocknameindex", stockNameIndex);
		debitColumn = r.getInt("debitamountindex", -1);
		// Falls back to the debt column when the reply gives no repay column.
		repayColumn = r.getInt("repayamountindex", debitColumn);
		codeFilled = true;
	}

	/** 委托应答: 成功后复位 (提示文字已由 onRequestMessage 显示) */
	public void parseSubmitResult(RequestPacket din) {
		// handleReturn in the base class receives the error code and action.
		requestPending = false;
		queryPending = false;
		handleReturn(2, din.errorCode, din.action);
	}

	/** 应答之后刷新界面 */
	@Override
	public void refreshView(RequestPacket din) {
		// List replies open a picker and skip the form refresh. 415 is titled as stock debt, 416
		// as cash debt, and 403 as holdings.
		switch (din.action) {
		case 403:
		case 415:
		case 416:
			showGridChoice(mState.gridData, din.action == 415 ? "选择融券负债" : din.action == 416 ? "选择融资负债"
					: "选择持仓证券", din.action);
			return;
		case 417:
		case 9418:
			showSerialChoice("选择合约编号", din.action);
			return;
		}
		refreshState();
		if (quote != null && lastView != null) {
			lastView.setText(price(lastPrice));
			upView.setText(price(quoteAt(6)));
			downView.setText(price(quoteAt(7)));
			for (int n = 1; n <= 5; n++) {
				// Level 1 uses buysell items 1 to 4, limit-up and limit-down are items 6 and 7,
				// and level n≥2 starts at 8 for buy and 16 for sell, two items per level. For n=3
				// the buy price is item 10 with volume 11, and the sell price is item 18 with
				// volume 19.
				buyPriceViews[n - 1].setText(price(quoteAt(n == 1 ? 1 : 8 + (n - 2) * 2)));
				buyVolumeViews[n - 1].setText(quoteAt(n == 1 ? 2 : 9 + (n - 2) * 2));
				sellPriceViews[n - 1].setText(price(quoteAt(n == 1 ? 3 : 16 + (n - 2) * 2)));
				sellVolumeViews[n - 1].setText(quoteAt(n == 1 ? 4 : 17 + (n - 2) * 2));
			}
		}
		// 新代码时委托价格取最新价
		if (priceInput != null && priceMode == 0 && !AppResources.isEmpty(stockCode)
				&& !stockCode.equals(filledCode) && AppResources.isValidPrice(lastPrice, false)) {
			filledCode = stockCode;
			priceInput.setText(lastPrice);
		}
	}

	private String quoteAt(int i) {
		// Indexes past the end give an empty string.
		return quote != null && i < quote.length ? quote[i] : "";
	}

	/** 价格格; 没有价格时为 "-" (点击不填) */
	private static String price(String p) {
		return AppResources.isValidPrice(p, false) ? p : "-";
	}

	/** 名称、股东账号、最大数量和可用资金 */
	public void refreshState() {
		if (nameValue != null) {
			nameValue.setText(stockName);
		}
		if (accountSelector != null) {
			// Only the upper bound is checked here; parseStockInfo and onReset keep accountIndex
			// at 0 or above.
			accountSelector.setText(accountTable != null && accountIndex < accountTable.length
					? accountTable[accountIndex][0] : "");
		}
		if (maxValue != null) {
			maxValue.setText(maxVolume);
		}
		// The funds label is updated in a runnable posted to the UI thread.
		AppContext.activity.runOnUiThread(fundsUpdater);
	}

	public void updateView() {
		refreshState();
	}

	public void updateStatus() {
		queryPending = false;
	}

	/** 代码变了: 上一个代码的确认失效 */
	public void setReady(boolean ready) {
		// Passing false clears the confirmation, so submitOrder rejects the code until a matching
		// reply arrives again.
		confirmedCode = ready ? stockCode : "";
	}

	/** 清空行情 */
	public void clearQuote() {
		quote = null;
		lastPrice = "";
		// Views are blanked rather than set back to "-", and missing arrays or views are skipped.
		for (TextView[] views : new TextView[][] { buyPriceViews, buyVolumeViews, sellPriceViews, sellVolumeViews,
				{ lastView, upView, downView } }) {
			if (views != null) {
				for (TextView view : views) {
					if (view != null) {
						view.setText("");
					}
				}
			}
		}
	}

	public void onEmptyCode() {
		queryPending = false;
		clearQuote();
		refreshState();
	}

	/** 清掉缓存的查询结果 */
	public void resetState() {
		holdingAvailable = "";
		maxTransferable = "";
		codeFilled = false;
	}

	/** 清空表单 (代码不足6位, 或 4005 换代码) */
	public void resetForm() {
		// The code box and the quote are left as they are.
		stockCode = "";
		stockName = "";
		confirmedCode = "";
		maxVolume = "";
		amountText = "";
		contactId = "";
		filledCode = "";
		accountTable = null;
		accountIndex = 0;
		dataRows = null;
		resetState();
		if (volumeInput != null) {
			volumeInput.setText("");
		}
		if (priceInput != null) {
			priceInput.setText("");
		}
		if (contactIdView != null) {
			contactIdView.setText("");
		}
	}

	/** 成功的委托之后复位 */
	@Override
	public boolean onReset(int type, int errorCode, int action) {
		// Only when the base class agrees to reset are the fields and views cleared. Exceptions
		// from the views are logged, so the result is still returned.
		boolean reset = super.onReset(type, errorCode, action);
		if (reset) {
			requestPending = false;
			stockCode = "";
			stockName = "";
			confirmedCode = "";
			amountText = "";
			contactId = "";
			maxVolume = "";
			availableValue = "";
			filledCode = "";
			accountIndex = 0;
			accountTable = null;
			try {
				AppContext.activity.runOnUiThread(new ClearStateRunnable(this));
				// The code box is cleared only when it holds text.
				if (codeInput != null && codeInput.length() > 0) {
					codeInput.setText("");
				}
				if (volumeInput != null) {
					volumeInput.setText("");
				}
				if (priceInput != null) {
					priceInput.setText("");
				}
				clearQuote();
				refreshState();
			} catch (Exception e) {
				Logger.log("error", Logger.getStackTrace(e));
			}
		}
		return reset;
	}

	/** 提交委托: 校验后显示以页面号为号的确认框 */
	public void submitOrder(boolean needQuery) {
		if (codeInput == null || volumeInput == null) {
			return;
		}
		// Code and volume are read fresh from the boxes, so the later checks see what is on
		// screen.
		stockCode = codeInput.getText().toString();
		amountText = volumeInput.getText().toString();
		String price = priceInput == null ? "" : priceInput.getText().toString().trim();
		String error = null;
		// The checks run in order and only the first failure is shown, in a 941 box.
		if (AppResources.isEmpty(stockCode)) {
			error = "请输入证券代码!";
		} else if (!AppResources.isValidCode(stockCode)) {
			error = "证券代码有误!";
		} else if (AppResources.isEmpty(confirmedCode) || !confirmedCode.equals(stockCode)) {
			error = "证券代码信息查询错误!";
		} else if (accountTable == null || accountTable.length == 0) {
			error = "没有可用的股东账号!";
		} else if (priceInput != null && priceMode == 0 && !AppResources.isValidPrice(price, false)) {
			error = "价格错误，请重新输入!";
		} else if (!AppResources.isValidVolume(amountText, false)) {
			error = "数量错误，请重新输入!";
		} else if (directionIndex == 1 && modeRow != null && AppResources.isEmpty(contactId)) {
			error = "请选择合约编号!";
		} else if (AppResources.isNumber(maxVolume)
				&& (!isBuySide() || priceMode != 0 || AppResources.parseDouble(price, 0) == AppResources.parseDouble(maxPrice, -1))
				&& AppResources.parseDouble(amountText, 0) > AppResources.parseDouble(maxVolume, 0)) {
			error = "委托数量超过" + (mState.kind == 4005 ? "最大可还" : isBuySide() ? "最大可买" : "最大可卖") + "数量"
					+ maxVolume + "股!";
		}
		if (error != null) {
			showDialog(941, parser.errorTitle, error, 3);
			return;
		}
		hideSoftInput();
		// Lines are joined with CR LF. The market price line shows the word for market price
		// instead of a number.
		StringBuffer msg = new StringBuffer();
		msg.append(mState.title);
		msg.append("\r\n股东账号：").append(accountTable[accountIndex][0]);
		msg.append("\r\n证券代码：").append(stockCode);
		msg.append("\r\n证券名称：").append(stockName);
		if (priceInput != null) {
			msg.append("\r\n委托方式：").append(entrustModes[priceMode][0]);
			msg.append("\r\n委托价格：").append(priceMode == 0 ? price : "市价");
		}
		msg.append("\r\n").append(verb()).append("数量：").append(amountText);
		if (directionIndex == 1 && !AppResources.isEmpty(contactId)) {
			msg.append("\r\n合约编号：").append(contactId);
		}
		msg.append("\r\n是否同意发出该笔委托?");
		// The dialog id is the page kind, and handleMessage turns its OK into the order.
		showDialog(mState.kind, "", msg.toString(), 0);
	}
}
