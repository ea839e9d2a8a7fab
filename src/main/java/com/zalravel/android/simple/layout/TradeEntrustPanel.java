/*
 * Builds and runs an order-entry page for stock trading. The page lays out rows for the code,
 * account, order type, price and count above a five-level bid/ask quote panel. It sends quote and
 * account requests for the entered code, parses the replies into shared fields, and submits an
 * order once the user accepts a confirmation dialog. The page's action id fixes the trade mode,
 * which rows exist, which request actions are sent and the buy/sell flags written into them. Data
 * moves in a fixed sequence: queryAfterRefresh or queryData sends a RequestPacket, buildRequest
 * fills its parameters, onDataResponse parses the reply into fields such as stockName, price,
 * maxCountText and quoteTexts/quoteColors, and onDataReceived copies those fields onto the views.
 * A confirmation answered with RESULT_OK sets skipQuery, so the next queryAfterRefresh sends the
 * submit action instead of a quote query.
 */
package com.zalravel.android.simple.layout;

import android.app.Activity;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalravel.android.simple.app.AppContext;
import com.zalravel.android.simple.app.AppResources;
import com.zalravel.android.simple.app.PadViewGroup;
import com.zalravel.android.simple.app.RequestPacket;
import com.zalravel.android.simple.app.TradeCallback;
import com.zalravel.android.simple.base.BasePage;
import com.zalravel.android.simple.base.MessageEvent;
import com.zalravel.android.simple.base.PageCallback;
import com.zalravel.android.simple.base.SelectionDialog;
import com.zalravel.android.simple.base.tztEditText;
import com.zalravel.android.simple.tool.Logger;

import java.util.ArrayList;

/**
 * 下单界面基类
 */
@SuppressWarnings("deprecation")
public class TradeEntrustPanel extends BasePage implements TradeCallback {
	/** 最新 */
	protected TextView latestPriceLabel;
	/**
	 * Shows quoteTexts[0][1], the latest price, coloured by quoteColors[0][1]; buildPriceRow
	 * registers it with setFillOnClick so a tap on it is handled by FillPriceClickListener.
	 */
	public TextView latestPriceValue;
	/** 总量 */
	protected TextView totalVolumeLabel;
	/**
	 * Shows the total volume taken from quoteTexts[1][5], formatted by AppResources.formatValue
	 * with 2 and written through showCountText, which tolerates this view being null.
	 */
	public TextView totalVolumeValue;
	/** 涨幅 */
	protected TextView riseLabel, riseValue;
	/** 现量 */
	protected TextView volumeLabel, volumeValue;
	/** 涨停 */
	protected TextView limitUpLabel, limitUpValue;
	/** 跌停 */
	protected TextView limitDownLabel, limitDownValue;
	/** 买一 */
	protected TextView buy1Label, buy1Price, buy1Volume;
	/** 卖一 */
	protected TextView sell1Label, sell1Price, sell1Volume;
	/** 买二 */
	protected TextView buy2Label, buy2Price, buy2Volume;
	/** 卖二 */
	protected TextView sell2Label, sell2Price, sell2Volume;
	/** 买三 */
	protected TextView buy3Label, buy3Price, buy3Volume;
	/** 卖三 */
	protected TextView sell3Label, sell3Price, sell3Volume;
	/** 买四 */
	protected TextView buy4Label, buy4Price, buy4Volume;
	/** 卖四 */
	protected TextView sell4Label, sell4Price, sell4Volume;
	/** 买五 */
	protected TextView buy5Label, buy5Price, buy5Volume;
	/** 卖五 */
	protected TextView sell5Label, sell5Price, sell5Volume;
	/** 资金、可买 */
	protected TextView fundLabel, fundValue, directionLabel, maxCountValue;
	/** 选择 */
	protected TextView selectButton;
	/** 标题 */
	protected TextView titleView, accountValue, entrustPriceLabel, entrustCountLabel, stockNameView, maxCountHint;

	/** 界面布局 */
	protected LinearLayout stockCodeRow, extraRow, accountRow;
	/**
	 * Created only for action ids 2104, 2151 and 2152 in buildEntrustTypeRow and null otherwise,
	 * so rebuildLayout and applyRowColors test it before adding or colouring it.
	 */
	public LinearLayout entrustTypeRow;
	protected LinearLayout spareRow, entrustPriceRow, entrustCountRow;
	/**
	 * Quote-panel rows created by their build methods during buildTopViews; fundRow is created
	 * only when rebuildLayout calls buildFundRow (quote level 0), and selectRow only for action id
	 * 2111.
	 */
	protected LinearLayout latestPriceRow, riseRow, limitRow, sell1Row, sell2Row, sell3Row, sell4Row, sell5Row, fundRow, selectRow;

	/** 数量加号 */
	protected ImageView countUpIcon;
	/** 数量减号 */
	protected ImageView countDownIcon;
	/** 显示/隐藏 */
	protected ImageView hiddenIcon;
	/** 价格加号 */
	protected ImageView priceUpIcon;
	/** 价格减号 */
	protected ImageView priceDownIcon;

	/** 汉字显示的报文数据 */
	protected String[][] quoteTexts;
	/** 汉字显示的颜色数据 */
	protected int[][] quoteColors;
	/** 股东账号 */
	protected String[][] accountRows;
	/** 持仓股票 */
	protected String[][] holdingRows;

	/** 股票代码输入框 */
	public tztEditText stockCodeInput;
	/** 价格输入框 */
	public tztEditText priceInput;
	/** 数量输入框 */
	public tztEditText countInput;

	/** 缓存键 */
	protected String lastCodeKey;
	/** 委托方式选择按钮 */
	public TextView entrustTypeButton;
	public TextView spareHint;
	/** 交易类型 */
	protected String transType;
	/** 沪深市场委托方式 */
	public String[][] hzPriceTypes, szPriceTypes, currentPriceTypes, extraPriceTypes;
	protected LinearLayout entrustTypeExtraRow;

	/** 数据列表 */
	protected ArrayList listItems = new ArrayList<>();
	/** 上次股票代码 */
	protected String lastStockCode = "";
	/** 余额 */
	protected String bankBalance = "";
	/** 股票名称(证券名称) */
	protected String stockName = "";
	/** 最后价格 */
	protected String lastPrice = "";
	/** 总量 */
	protected String totalVolumeText = "";
	protected String spareText1 = "";
	/** 昨日收盘价 */
	protected String previousClose = "";
	/** 最大可买量 */
	public String maxCountText = "";
	/** 分笔中买卖盘原始数据 */
	protected String quoteRaw = "";
	/**
	 * Sent as the NeedCheck parameter of the quote queries built by buildQueryRequest.
	 */
	protected String needCheckFlag = "1";

	/** 交易方式 */
	protected int tradeMode = 0;
	/** 证券代码 */
	public String stockCode = "";
	/** 市场代码 */
	protected String marketNo = "";
	/** 账户类型 */
	protected String accountType = "";
	/** 股东账号 */
	protected String accountCode = "";
	/** 委托价格 */
	public String price = "";
	/** 委托数量 */
	protected String volume = "";
	/** 买卖方向 */
	protected String direction = "";
	protected String spareText2 = "";
	/** 待发送的分享下单数据 */
	protected String pendingOrder = "";

	/** 跳过查询直接下单 */
	public boolean skipQuery = false;

	/** 批量下单标记 */
	protected String batchFlag = "0";
	/**
	 * 批量下单?(-1:不是批量  -2:为初始值  1:不提示下批量  0:提示是否转批量 )
	 */
	protected int batchMode = -2;
	/** 批量下单时返回的提示信息 */
	protected String batchMoney = "";

	/** 调价位 */
	protected int priceUnit = 100;
	/** 输入框保留小数的位数 */
	protected int priceDecimals = 2;
	/** 股票代码最大位数 */
	public int maxCodeLength = 6;
	/** 委托数量调整跳数,默认100 */
	public int countStep = 100;

	/** 股票代码在列表中的序号 */
	protected int stockIndex = -1;
	/** 股票名称在列表中的序号 */
	protected int nameIndex = -1;
	/** 可用数量在列表中的序号 */
	protected int kyIndex = -1;
	/** 交易类型在列表中的序号 */
	protected int transIndex = -1;
	/** 当前委托方式代码 */
	protected String priceTypeCode = "";

	/** 需要查询数据 */
	public boolean dataPending = false;
	/** 切换委托方式的标志 */
	public boolean selectingPrice = false;
	/** 委托价格改变时的回调 */
	public boolean priceChanged = false;
	public String spareText3 = "";
	/** 显示数量和价格调节按钮? */
	public boolean hasSideButtons = !isSpecialTradeType() || isEntrustEnabled();
	/** 默认输入框宽度 */
	public int inputWidth = app.dip(130);
	/** 标题右边距 */
	protected int labelMargin = app.dip(10);

	/** 灰色 */
	protected int grayColor = Color.rgb(128, 128, 128);
	/** 深灰色 */
	protected int darkColor = Color.rgb(61, 61, 61);

	/** 操作选择 */
	public View.OnClickListener selectListener = new SelectButtonListener(this);

	View.OnClickListener optionListener = new OptionClickListener(this);

	/** 委托方式点击选择 */
	protected View.OnClickListener entrustTypeListener = new EntrustTypeClickListener(this);

	/**
	 * 构造函数
	 * 
	 * @param activity
	 * @param wrapper
	 * @param subOptionID
	 * @param callback
	 */
	public TradeEntrustPanel(Activity activity, View wrapper, int subOptionID, PageCallback callback) {
		// The base constructor runs first, so app, pageInfo and headerView are available to the
		// lines below.
		super(activity, wrapper, callback, subOptionID, true);
		setGravity(Gravity.LEFT);
		// In the dark theme the header produced by the base class is replaced with a wrapped
		// version before anything else is built.
		if (app.isDarkTheme()) {
			headerView = wrapHeaderView(true, headerView);
		}

		// The sub-option id becomes the action id, and every switch in this class branches on it.
		pageInfo.actionId = subOptionID;
		// A code carried over from another page arrives through PARAM_STOCKCODE; a trailing '&' is
		// cut off, so "600000&" becomes "600000".
		stockCode = AppResources.getParam("PARAM_STOCKCODE", false);
		if (!AppResources.isEmpty(stockCode) && stockCode.endsWith("&")) {
			stockCode = stockCode.substring(0, stockCode.length() - 1);
		}

		// 标记交易类型
		switch (pageInfo.actionId) {
		// Maps action ids to tradeMode: these ids give mode 0 (buy) and the next group gives mode
		// 1 (sell), while 2110, 2111, 2151, 2152, 16010 and 16011 get modes 2, 3, 5, 6, 7 and 8.
		// Mode 4 is never set here; onDialogResult sets it when the user picks the second
		// operation on the 2111 page. Unlisted ids keep the default 0.
		case 2103:
		case 3005:
		case 3007:
		case 3009:
		case 13016:
			tradeMode = 0;
			break;
		case 2104:
		case 3006:
		case 3008:
		case 3010:
		case 12319:
		case 13017:
			tradeMode = 1;
			break;
		case 2110: // 行权
			tradeMode = 2;
			break;
		case 2111: // 转股回售
			tradeMode = 3;
			break;
		case 2151:
			tradeMode = 5;
			break;
		case 2152:
			tradeMode = 6;
			break;
		case 16010:
			tradeMode = 7;
			break;
		case 16011:
			tradeMode = 8;
			break;
		default:
			break;
		}

		// Only these action ids call initTradeData while the page is being constructed.
		switch (pageInfo.actionId) {
		case 2103: // 委托买入
		case 2104: // 委托卖出
		case 2151:
		case 2152:
		case 12319: // 逆向回购
		case 16010:
		case 16011:
			initTradeData();
			break;
		default:
			break;
		}

		// 指定交易: 代码、价格、数量是固定的(只读)
		if (pageInfo.actionId == 12345 && AppResources.isEmpty(stockCode)) {
			// For action 12345 with no code passed in, a fixed code is used and price and count
			// are preset to "1"; buildPriceInputRow and buildCountInputRow later read these params
			// into inputs that they make read-only.
			stockCode = "799999";
			AppResources.setParam("PARAM_STOCKPRICE", "1");
			AppResources.setParam("PARAM_STOCKCOUNT", "1");
		}

		// Closes any popup that is still showing from the previous page.
		if (app.popupHelper != null) {
			app.popupHelper.dismiss();
		}
		// The title is set last, after actionId is known, because initTitle picks its default text
		// by action id.
		initTitle();
	}

	/** 页面显示: 标题; 带入了股票代码时查询 */
	@Override
	public void onPageShown() {
		// The base class handles showing the page first; afterwards the title bar is redrawn from
		// pageInfo.title.
		super.onPageShown();
		refreshTitle();
	}

	/**
	 * Does nothing without a code; otherwise skipQuery is cleared so that queryAfterRefresh sends
	 * a quote query rather than the submit action.
	 */
	@Override
	public void loadData(boolean showLoading) {
		if (!AppResources.isEmpty(stockCode)) {
			skipQuery = false;
			queryAfterRefresh(false);
		}
	}

	/** 解析股东账号列表 */
	private boolean parseAccountGrid(RequestPacket packet) {
		// MaxCount is the number of account rows in the reply; a count of zero or less clears
		// maxCountText and leaves accountRows as it was.
		int rowCount = packet.data.getInt("MaxCount");
		if (rowCount <= 0) {
			maxCountText = "";
		} else {
			String gridData = packet.data.getString("Grid");
			if (gridData != null) {
				// parseGrid splits the Grid text into rowCount rows of columns.
				String[][] rows = RequestPacket.parseGrid(gridData, rowCount);
				if (rows != null && !AppResources.isEmpty(accountCode)) {
					// Looks for the row whose column 0 matches the remembered accountCode,
					// ignoring case, and selects it; if no row matches, selectedAccount keeps its
					// previous value.
					for (int i = 0; i < rows.length; i++) {
						if (rows[i][0].toLowerCase().equals(accountCode.toLowerCase())) {
							selectedAccount = i;
							break;
						}
					}
				}
				// accountRows is replaced even when parseGrid returned null, which leaves the page
				// with no accounts.
				accountRows = rows;
				// The nested check tests the first row for at least two columns, because column 1
				// (the account type) is read by showSelectedRow, updatePriceTypes and
				// buildSubmitRequest.
				if (accountRows != null && selectedAccount < accountRows.length) {
					if (accountRows != null && accountRows.length > 0 && accountRows[0] != null && accountRows[0].length > 1) {
						// Account rows use column 0 for the account code, column 1 for the account
						// type and column 2, when present, for the maximum count.
						maxCountText = accountRows[selectedAccount].length > 2 ? accountRows[selectedAccount][2] : "";
					} else {
						// A grid whose rows have only one column is dropped, so submitOrder
						// reports that no account has been added.
						accountRows = null;
					}
				}
			}
		}
		// Returns true whatever the grid held; callers get no parse-failure signal from it.
		return true;
	}

	/**
	 * 调节按钮的尺寸
	 */
	@Override
	public int getImageSize() {
		// Compact mode with firm id 3700 gets 35 dp adjust buttons and everything else gets 50 dp;
		// the price and count rows also subtract this size from the input width when
		// hasSideButtons is set.
		return AppContext.isCompactMode() && AppContext.config.firmId == 3700 ? app.dip(35) : app.dip(50);
	}

	/**
	 * 重置界面
	 */
	@Override
	public void resetView() {
		// The base class resets first, then this page clears its own state.
		super.resetView();
		skipQuery = false;
		// 重置成为初始状态
		resetFields();
		stockCode = "";
		marketNo = "";
		accountCode = "";
		price = "";
		volume = "";
		maxCountText = "";

		pendingOrder = "";
		direction = "";
		// 删除所有缓存
		clearCache();
		// accountRows is null at this point, so showSelectedRow clears accountCode, accountType
		// and maxCountText and then refreshes the hint.
		showSelectedRow(selectedAccount);
		// stockName and price are both "" here after the resets, so the inner setText is skipped
		// and the name view is blanked on the next line.
		if (!stockName.equals(stockNameView.getText().toString())) {
			if (!AppResources.isEmpty(price)) {
				priceInput.setText(price);
			}

		}
		stockNameView.setText(stockName);

		// Because price is "" the condition is true, so the price input is cleared; the count
		// input is cleared the same way below.
		if (priceInput.getText().toString().equals("") || (price != null && price.equals(""))) {
			priceInput.setText(price);
		}

		if (countInput.getText().toString().equals("") || (volume != null && volume.equals(""))) {
			countInput.setText(volume);
		}

		// The max-count hint drops to just its buy/sell prefix followed by the formatted empty
		// value.
		updateMaxCountText();

		if (maxCountValue != null) {
			maxCountValue.setText("");
		}

		if (fundValue != null) {
			fundValue.setText("");
		}

		// The order-type button goes back to its placeholder text in grey, and currentPriceTypes
		// is dropped so the next selected account reloads it.
		if (entrustTypeButton != null) {
			entrustTypeButton.setText("委托方式");
			entrustTypeButton.setTextColor(grayColor);
			currentPriceTypes = null;
		}

		// quoteTexts holds only labels and empty values after initQuoteTable, and every
		// quoteColors cell is colorNormal, so this block blanks the whole quote panel. Rows 2 to 6
		// are levels one to five; within a row, column 1 is the buy price, 2 the buy volume, 4 the
		// sell price and 5 the sell volume.
		latestPriceValue.setText(quoteTexts[0][1]);
		latestPriceValue.setTextColor(quoteColors[0][1]);

		// The debug tag passed as the second argument records where the total-volume text was set,
		// together with the current maxCountText.
		showCountText(AppResources.formatValue(quoteTexts[1][5], 2), "JYBuyOrSell.ClearCodeInfo,n_sMaxCount=" + maxCountText);

		totalVolumeValue.setTextColor(quoteColors[1][5]);

		riseValue.setText(quoteTexts[0][3]);
		riseValue.setTextColor(quoteColors[0][3]);

		volumeValue.setText(quoteTexts[0][5]);
		volumeValue.setTextColor(quoteColors[0][5]);

		limitUpValue.setText(quoteTexts[1][1]);
		limitUpValue.setTextColor(quoteColors[1][1]);
		limitDownValue.setText(quoteTexts[1][3]);
		limitDownValue.setTextColor(quoteColors[1][3]);

		buy1Price.setText(quoteTexts[2][1]);
		buy1Volume.setText(AppResources.formatValue(quoteTexts[2][2], 2));
		sell1Price.setText(quoteTexts[2][4]);
		sell1Volume.setText(AppResources.formatValue(quoteTexts[2][5], 2));

		buy1Price.setTextColor(quoteColors[2][1]);
		buy1Volume.setTextColor(quoteColors[2][2]);
		sell1Price.setTextColor(quoteColors[2][4]);
		sell1Volume.setTextColor(quoteColors[2][5]);

		buy2Price.setText(quoteTexts[3][1]);
		buy2Volume.setText(AppResources.formatValue(quoteTexts[3][2], 2));
		sell2Price.setText(quoteTexts[3][4]);
		sell2Volume.setText(AppResources.formatValue(quoteTexts[3][5], 2));

		buy2Price.setTextColor(quoteColors[3][1]);
		buy2Volume.setTextColor(quoteColors[3][2]);
		sell2Price.setTextColor(quoteColors[3][4]);
		sell2Volume.setTextColor(quoteColors[3][5]);

		buy3Price.setText(quoteTexts[4][1]);
		buy3Volume.setText(AppResources.formatValue(quoteTexts[4][2], 2));
		sell3Price.setText(quoteTexts[4][4]);
		sell3Volume.setText(AppResources.formatValue(quoteTexts[4][5], 2));

		buy3Price.setTextColor(quoteColors[4][1]);
		buy3Volume.setTextColor(quoteColors[4][2]);
		sell3Price.setTextColor(quoteColors[4][4]);
		sell3Volume.setTextColor(quoteColors[4][5]);

		buy4Price.setText(quoteTexts[5][1]);
		buy4Volume.setText(AppResources.formatValue(quoteTexts[5][2], 2));
		sell4Price.setText(quoteTexts[5][4]);
		sell4Volume.setText(AppResources.formatValue(quoteTexts[5][5], 2));

		buy4Price.setTextColor(quoteColors[5][1]);
		buy4Volume.setTextColor(quoteColors[5][2]);
		sell4Price.setTextColor(quoteColors[5][4]);
		sell4Volume.setTextColor(quoteColors[5][5]);

		buy5Price.setText(quoteTexts[6][1]);
		buy5Volume.setText(AppResources.formatValue(quoteTexts[6][2], 2));
		sell5Price.setText(quoteTexts[6][4]);
		sell5Volume.setText(AppResources.formatValue(quoteTexts[6][5], 2));

		buy5Price.setTextColor(quoteColors[6][1]);
		buy5Volume.setTextColor(quoteColors[6][2]);
		sell5Price.setTextColor(quoteColors[6][4]);
		sell5Volume.setTextColor(quoteColors[6][5]);
	}

	/**
	 * 创建股票行
	 */
	protected void buildStockCodeRow() {
		// On the 2111 page the select row sits above and uses the header background, so the code
		// row switches to the centre background with no top padding.
		if (pageInfo.actionId != 2111) {
			stockCodeRow = createRow(AppResources.getResId(getContext(), "tzt_tablegroupcellheadernoline"), 1);
			stockCodeRow.setPadding(stockCodeRow.getPaddingLeft(), stockCodeRow.getPaddingTop(), stockCodeRow.getPaddingRight(), 0);
		} else {
			stockCodeRow = createRow(AppResources.getResId(getContext(), "tzt_tablegroupcellcenternoline"), 0);
			stockCodeRow.setPadding(stockCodeRow.getPaddingLeft(), 0, stockCodeRow.getPaddingRight(), 0);
		}
		// The label reads "证券代码" for firm ids 1500 and 1501 and "股票代码" otherwise; the same text
		// becomes the input's hint.
		String label = "股票代码";
		if (AppContext.config.firmId == 1500 || AppContext.config.firmId == 1501) {
			label = "证券代码";
		}

		TextView labelView = createLabel(label, LinearLayout.LayoutParams.FILL_PARENT, app.labelTextSize,
				LinearLayout.LayoutParams.WRAP_CONTENT, View.VISIBLE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = labelMargin;
		labelView.setLayoutParams(params);

		stockCodeInput = createInput(label, inputWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		stockCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Input is first limited to 6 characters; updateInputHint later swaps this filter for
		// maxCodeLength or 100 depending on focus.
		stockCodeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });

		if (!AppResources.isEmpty(stockCode)) {
			stockCodeInput.setText(stockCode);
		}

		// The watcher must be attached before the code is typed, so that edits to the code reach
		// InputTextWatcher.
		addInputWatcher(stockCodeInput);

		// 输入框是否有选股功能
		switch (pageInfo.actionId) {
		// On sell-side pages the code input gets a dropdown drawable (not for firm id 2800) and a
		// StockCodeFocusListener installed through setPanel.
		case 2104: // 委托卖出
		case 2152:
		case 3006:
		case 3008:
		case 3010:
		case 4633:
		case 4635:
		case 4637:
		case 12319: // 逆向回购
		case 13017:
			if (AppContext.config.firmId != 2800) {
				stockCodeInput.setRightDrawable(getResources().getDrawable(AppResources.getResId(AppContext.activity, "tzt_edittext_dlgbg")), true);
			}
			stockCodeInput.setPanel(new StockCodeFocusListener(this));
			break;
		// 设置为只读
		case 12345: // 指定交易
			// On action 12345 the preset code cannot be edited or tapped.
			stockCodeInput.setEnabled(false);
			stockCodeInput.setClickable(false);
			break;
		default:
			break;
		}
		// Hands the code input to the base-class field before initControls runs.
		stockInput = stockCodeInput;
		initControls();

		stockNameView = new TextView(getContext());
		// The stock name sits to the right of the code input in a fixed 90 dp width.
		stockNameView.setLayoutParams(new LinearLayout.LayoutParams(app.dip(90), LinearLayout.LayoutParams.WRAP_CONTENT));
		stockNameView.setTextSize(app.valueTextSize);

		stockCodeRow.addView(labelView);
		stockCodeRow.addView(stockCodeInput);
		stockCodeRow.addView(stockNameView);

		// The dark theme uses a label 2 sp larger and indents the name by one spacing unit.
		if (app.isDarkTheme()) {
			labelView.setTextSize(app.labelTextSize + 2);
			stockNameView.setPadding(spacing, stockNameView.getPaddingTop(), stockNameView.getPaddingRight(),
					stockNameView.getPaddingBottom());
		}
	}

	/**
	 * Returns true for firm ids 1200, 2100, 2303 and 3700 or whenever the dark theme is on;
	 * otherwise the result is false for any action id. rebuildLayout uses it to keep the price and
	 * count adjust icons on special trade types.
	 */
	public boolean isEntrustEnabled() {
		switch (AppContext.config.firmId) {
		case 1200:
		case 2100:
		case 2303:
		case 3700:
			return true;
		default:
			break;
		}
		if (app.isDarkTheme()) {
			return true;
		}

		switch (pageInfo.actionId) {
		case 12345:
			return false;
		default:
			return false;
		}
	}

	/**
	 * Builds the blank quote table: 7 rows of 6 cells, label/value pairs for the summary rows and
	 * label, price, volume triples for each of the five levels, with the value cells empty.
	 */
	public void initQuoteTable() {
		quoteTexts = new String[][] { { "最新", "", "涨幅", "", "现量", "" }, { "涨停", "", "跌停", "", "总量", "" }, { "买一", "", "", "卖一", "", "" },
				{ "买二", "", "", "卖二", "", "" }, { "买三", "", "", "卖三", "", "" }, { "买四", "", "", "卖四", "", "" },
				{ "买五", "", "", "卖五", "", "" }, };
		// The colour table copies the text table's shape (7 by 6) and starts with every cell
		// colorNormal.
		quoteColors = new int[quoteTexts.length][quoteTexts[0].length];
		for (int i = 0; i < quoteTexts.length; i++) {
			for (int j = 0; j < quoteTexts[i].length; j++) {
				quoteColors[i][j] = AppResources.colorNormal;
			}
		}
		// The dark theme hides the current-volume pair by blanking both its label and its value.
		if (app.isDarkTheme()) {
			quoteTexts[0][4] = "";
			quoteTexts[0][5] = "";
		}
	}

	/**
	 * Returns true for the listed action ids; rebuildLayout then hides the adjust icons (unless
	 * isEntrustEnabled) and hiddenIcon.
	 */
	protected boolean isSpecialTradeType() {
		switch (pageInfo.actionId) {
		case 2151:
		case 2152:
		case 3005:
		case 3006:
		case 3007:
		case 3008:
		case 3009:
		case 3010:
		case 4632:
		case 4633:
		case 4634:
		case 4635:
		case 4636:
		case 4637:
		case 12345: // 指定交易
		case 13016:
		case 13017:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Empty hook called by rebuildLayout right after the count row and its divider.
	 */
	protected void addExtraRows() {

	}

	@Override
	public void buildToolbar() {
		// Chooses the settings key for the toolbar by action id; an unlisted id leaves the key as
		// "".
		String barName = "";
		switch (pageInfo.actionId) { // 下单工具条
		case 2103: // 委托买入
		case 2151:
			barName = "tradebuybar";
			break;
		case 2104: // 委托卖出
		case 2152:
		case 12319: // 逆向回购
			barName = "tradesellbar";
			break;
		case 2110: // 行权
			barName = "tradexqbar";
			break;
		case 2111: // 转股回售
			barName = "tradezghsbar";
			break;
		case 12345: // 指定交易
			barName = "tradezdtradebar";
			break;
		default:
			break;
		}

		// The settings value under that key is parsed into a table and handed to setToolbar, which
		// rebuildLayout later finds by the tag "tzttradetoolbarlayout".
		toolbarItems = AppResources.parseTable(AppContext.getSettings().getValue(barName, 4));
		setToolbar(toolbarItems);
	}

	/**
	 * Empty hook called by rebuildLayout after addExtraRows and before the toolbar.
	 */
	public void addCustomRows() {

	}

	public void buildTopViews() {
		// Every child is removed first, so rebuildLayout can call this again without duplicate
		// rows.
		removeAllViews();
		if (app.isDarkTheme()) {
			setBackgroundColor(Color.rgb(34, 34, 34));
		}
		// A separate title view exists only on non-phone layouts; rebuildLayout adds it when it is
		// not null.
		if (!AppContext.config.isPhone) {
			titleView = createTitleView(pageInfo.title);
		}
		// The 2111 page gets an extra row whose button opens the operation choice through
		// selectListener; onDialogResult answers request 928 from that choice.
		if (pageInfo.actionId == 2111) {
			selectRow = createRow(AppResources.getResId(getContext(), "tzt_tablegroupcellheadernoline"), 1);
			selectRow.setPadding(selectRow.getPaddingLeft(), selectRow.getPaddingTop(), selectRow.getPaddingRight(), 0);
			selectRow.setOrientation(LinearLayout.HORIZONTAL);
			TextView label = createLabel("选择操作", LinearLayout.LayoutParams.FILL_PARENT, app.labelTextSize,
					LinearLayout.LayoutParams.WRAP_CONTENT, View.VISIBLE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, app.dip(50));
			params.rightMargin = labelMargin;
			label.setLayoutParams(params);

			selectButton = createLabel(" 点击选择操作", LinearLayout.LayoutParams.FILL_PARENT, app.labelTextSize,
					LinearLayout.LayoutParams.FILL_PARENT, View.GONE);
			selectButton.setBackgroundDrawable(AppResources.selectBackground);
			selectButton.setOnClickListener(selectListener);
			selectButton.setPadding(spacing * 2, 0, 0, 0);
			selectButton.setTextColor(AppResources.highlightColor);
			selectRow.addView(label);
			selectRow.addView(selectButton);
		}
		// The build order matters: accountValue is used at the end of this method, so
		// buildAccountRow must run first, and the price and count rows read hasSideButtons and
		// inputWidth.
		buildStockCodeRow();

		buildExtraRow();

		buildAccountRow();

		buildEntrustTypeRow();

		buildPriceInputRow();

		buildCountInputRow();

		// These two LayoutParams objects are shared by the labels and values of the price, rise
		// and limit rows; the values take weight 2 to fill the space.
		LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		valueParams.weight = 2.0F;

		// 构造行情的公用部分
		buildPriceRow(labelParams, valueParams);

		buildRiseRow(labelParams, valueParams);

		buildLimitRow(labelParams, valueParams);

		// Overrides the centred gravity that buildAccountRow gave the account text.
		accountValue.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		LinearLayout.LayoutParams volumeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Price and volume cells on the five level rows share weight 1 each, so they split the
		// width evenly.
		volumeParams.weight = 1.0F;

		LinearLayout.LayoutParams priceParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		priceParams.weight = 1.0F;

		// 40 dp is both the height of each level row and the height of the vertical line between
		// its sell half and its buy half.
		int size = app.dip(40);

		buildSellRow1(labelParams, priceParams, volumeParams, size);

		buildSellRow2(labelParams, priceParams, volumeParams, size);

		buildSellRow3(labelParams, priceParams, volumeParams, size);

		buildSellRow4(labelParams, priceParams, volumeParams, size);

		buildSellRow5(labelParams, priceParams, volumeParams, size);

		// Modes 3 and 4 occur only on the 2111 page, the one page where selectButton exists; they
		// set its text and the code input's hint.
		switch (tradeMode) {
		case 3:
			setBondConvertMode();
			break;
		case 4:
			setBondRepurchaseMode();
			break;
		default:
			break;
		}
	}

	/**
	 * Relabels the operation button and code hint for bond conversion; onDialogResult calls it
	 * when operation 0 is chosen.
	 */
	protected void setBondConvertMode() {
		selectButton.setText("债券转股");
		stockCodeInput.setHint("转股代码");
	}

	/**
	 * Relabels the operation button and code hint for bond sell-back; onDialogResult calls it when
	 * operation 1 is chosen.
	 */
	protected void setBondRepurchaseMode() {
		selectButton.setText("债券回售");
		stockCodeInput.setHint("回售代码");
	}

	/**
	 * 委托价格加1档
	 */
	public void priceUp() {
		// Without a code there is no price scale to work from, so the button does nothing.
		if (AppResources.isEmpty(stockCode)) {
			return;
		}
		double tempPrice = AppResources.parseDouble(priceInput.getText().toString(), 0.0);

		// 检测是否有位数变化
		priceUnit = AppResources.getPriceScale(priceInput.getText().toString(), priceUnit);
		priceDecimals = String.valueOf(priceUnit).length() - 1;
		String template = "%." + priceDecimals + "f";
		// The 0.00001 added before truncation keeps float error from losing a tick: 10.23 * 100
		// could come out as 1022.999, but with the offset it gives 1023, which is then incremented
		// to 1024 and written back as "10.24".
		int priceInt = (int) ((tempPrice + 0.00001) * priceUnit);

		priceInt++;

		template = String.format(template, (float) priceInt / priceUnit);
		priceInput.setText(template);
		// Reports a lost focus on the price input so the requery logic in onFocusChanged runs
		// exactly as it does after typing.
		onFocusChanged(priceInput, false);

		refreshView();
	}

	/**
	 * 委托价格减1档(最小为0)
	 */
	public void priceDown() {
		// Does nothing when no code has been entered, as in priceUp.
		if (AppResources.isEmpty(stockCode)) {
			return;
		}
		double tempPrice = AppResources.parseDouble(priceInput.getText().toString(), 0.0);

		// 检测是否有位数变化
		priceUnit = AppResources.getPriceScale(priceInput.getText().toString(), priceUnit);
		priceDecimals = String.valueOf(priceUnit).length() - 1;
		String template = "%." + priceDecimals + "f";
		// Uses the same scaling as priceUp, for example "10.24" with unit 100 gives 1024.
		int priceInt = (int) ((tempPrice + 0.00001) * priceUnit);

		priceInt--;
		// The price never goes below zero: "0.01" becomes 1, then 0, and is written back as
		// "0.00".
		if (priceInt < 0) {
			priceInt = 0;
		}

		template = String.format(template, (float) priceInt / priceUnit);
		priceInput.setText(template);
		onFocusChanged(priceInput, false);

		refreshView();
	}

	/**
	 * 委托数量加一手
	 */
	public void countUp() {
		// Does nothing when no code has been entered.
		if (AppResources.isEmpty(stockCode)) {
			return;
		}
		int tempCount = AppResources.parseInt(countInput.getText().toString());
		// A negative parsed count is treated as 0 before the step is added, so "250" with step 100
		// becomes "350" and "-5" becomes "100".
		if (tempCount < 0) {
			tempCount = 0;
		}
		tempCount += countStep;
		String template = "%d";
		template = String.format(template, tempCount);
		countInput.setText(template);

		refreshView();
	}

	/**
	 * 委托数量减一手
	 */
	public void countDown() {
		if (AppResources.isEmpty(stockCode)) {
			return;
		}
		int tempCount = AppResources.parseInt(countInput.getText().toString());
		// A result below one step drops to 0: "150" becomes 50 and then 0, while "250" becomes
		// "150".
		tempCount -= countStep;
		if (tempCount < countStep) {
			tempCount = 0;
		}
		String template = "%d";
		template = String.format(template, tempCount);
		countInput.setText(template);

		refreshView();
	}

	/**
	 * 创建列间分隔
	 * 
	 * @param vertical 是否加入竖线
	 * @param height
	 * @return
	 */
	protected View createSpacer(boolean vertical, int height) {
		// The gap is one spacing unit wide in the dark theme and zero wide otherwise; a height of
		// 0 means fill the parent.
		int width = 0;
		if (app.isDarkTheme()) {
			width = spacing;
		}

		if (height == 0) {
			height = LinearLayout.LayoutParams.FILL_PARENT;
		}

		LinearLayout spacer = new LinearLayout(getContext());
		spacer.setGravity(Gravity.CENTER);
		spacer.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		// With vertical set, a 1 dp grey line is centred in the gap; the five level rows use this
		// to separate their sell and buy halves.
		if (vertical) {
			// 加入一条竖线
			ImageView lineView = new ImageView(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(app.dip(1), height);
			params.gravity = Gravity.CENTER;
			lineView.setLayoutParams(params);
			lineView.setBackgroundColor(Color.rgb(43, 43, 43));
			spacer.addView(lineView);
		}
		return spacer;
	}

	/** 返回数组中指定位置的值,越界时返回空串 */
	public String getArrayItem(String[] data, int index) {
		// Returns "" when the index is at or past the end, so a short quote string leaves the
		// missing cells blank; the index must not be negative.
		return index < data.length && data != null ? data[index] : "";
	}

	/**
	 * 股票变化事件
	 */
	@Override
	public void onStockChange() {
		// Re-reads the code from PARAM_STOCKCODE and runs a fresh quote query.
		stockCode = AppResources.getParam("PARAM_STOCKCODE", false);
		skipQuery = false;
		queryAfterRefresh(false);
	}

	@Override
	public void onDialogResult(int requestCode, int dialogResult, String report) {
		// Request 941 belongs to the information dialogs that report validation errors; their
		// answers need no action.
		if (requestCode == 941) {
			return;
		}
		// Request 117 is the holdings dialog built in onDataReceived; dialogResult is a row index
		// into pageInfo.grid. Market and account type are cleared so buildQueryRequest leaves out
		// NewMarketNo and WTACCOUNTTYPE for the new code.
		if (requestCode == 117) {
			marketNo = "";
			accountType = "";
			stockCodeInput.setText(pageInfo.grid[dialogResult][stockIndex]);
		} else if (requestCode == 2103 || requestCode == 2104 || requestCode == 12319 || requestCode == 2110 || requestCode == 2111
				|| requestCode == 2151 || requestCode == 2152 || requestCode == 16010 || requestCode == 16011) {
			// submitOrder opens its confirmation with these request codes; OK sets skipQuery so
			// queryAfterRefresh builds the submit packet (110, 350 or 351) instead of a quote
			// query.
			if (dialogResult == RESULT_OK) {
				skipQuery = true;
				queryAfterRefresh(false);
			}
		} else if (requestCode == 936) {
			// Request 936 serves both the order-type list and the account list; selectingPrice
			// tells them apart.
			if (selectingPrice) {
				boolean hasChanged = selectedPriceType != dialogResult;
				selectedPriceType = dialogResult;
				// The price-type table depends on the selected account's market, read from column
				// 1 of its row.
				if (accountRows != null && selectedAccount < accountRows.length) {
					updatePriceTypes(accountRows[selectedAccount][1]);
				}

				selectingPrice = false;

				// A new query is sent only when the choice actually changed.
				if (hasChanged) {
					queryAfterRefresh(false);
				}
			} else {
				// Account choice: the row is shown, which also updates accountCode, accountType
				// and maxCountText, and a new query is sent only if the account changed.
				boolean hasChanged = selectedAccount != dialogResult;
				selectedAccount = dialogResult;
				showSelectedRow(selectedAccount);
				if (hasChanged) {
					queryAfterRefresh(false);
				}

			}
		} else if (requestCode == 928) {
			// Request 928 is the 2111 operation choice: 0 switches to conversion (mode 3) and 1 to
			// sell-back (mode 4), which decides between action 350 and 351 when the order is
			// submitted.
			selectedOperation = dialogResult;
			switch (selectedOperation) {
			case 0: // 转股
				tradeMode = 3;
				setBondConvertMode();
				break;
			case 1: // 回售
				tradeMode = 4;
				setBondRepurchaseMode();
				break;
			default:
				break;
			}
		} else if (requestCode == 952) {
			// Request 952 picks a holding: column 0 gives the code and column 2 is read for both
			// market and account type; holdingRows is dropped once it has been used.
			stockCode = holdingRows[dialogResult][0];
			marketNo = holdingRows[dialogResult][2];
			accountType = holdingRows[dialogResult][2];
			holdingRows = null;
			queryAfterRefresh(false);
		}
	}

	/**
	 * 发送分享下单请求
	 */
	public void sendCustomRequest(int option, boolean showProgress, String param) {
		// Saves the share-order text so that buildDealRequest can read its key=value fields when
		// action 41139 is built; the request is sent in the foreground.
		pendingOrder = param;
		RequestPacket packet = new RequestPacket(41139, 0, this);
		if (packet != null) {
			packet.isBackground = false;
			packet.send();
		}
	}

	/**
	 * 最新行情
	 * 
	 * @param labelParams
	 * @param valueParams
	 */
	protected void buildPriceRow(LinearLayout.LayoutParams labelParams, LinearLayout.LayoutParams valueParams) {
		latestPriceRow = new LinearLayout(getContext());
		latestPriceRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		latestPriceRow.setOrientation(LinearLayout.HORIZONTAL);
		latestPriceRow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// Rows in the quote panel are indented by three spacing units, with one unit below them.
		latestPriceRow.setPadding(spacing * 3, 0, 0, spacing);

		latestPriceLabel = new TextView(getContext());
		latestPriceLabel.setLayoutParams(labelParams);
		latestPriceLabel.setTextSize(app.valueTextSize);
		latestPriceLabel.setText("最新");
		latestPriceLabel.setGravity(Gravity.CENTER);

		latestPriceValue = new TextView(getContext());
		latestPriceValue.setLayoutParams(valueParams);
		latestPriceValue.setTextSize(app.valueTextSize);
		// Registers the latest price with setFillOnClick; the same is done for the level prices
		// and the limit prices.
		setFillOnClick(latestPriceValue);
		latestPriceValue.setGravity(Gravity.CENTER);

		totalVolumeLabel = new TextView(getContext());
		totalVolumeLabel.setLayoutParams(labelParams);
		totalVolumeLabel.setTextSize(app.valueTextSize);
		totalVolumeLabel.setText("总量");
		totalVolumeLabel.setGravity(Gravity.CENTER);

		totalVolumeValue = new TextView(getContext());
		totalVolumeValue.setLayoutParams(valueParams);
		totalVolumeValue.setTextSize(app.valueTextSize);
		totalVolumeValue.setGravity(Gravity.CENTER);

		latestPriceRow.addView(latestPriceLabel);
		latestPriceRow.addView(latestPriceValue);
		// Passing false and 0 gives a line-free gap that fills the row's height between the two
		// pairs.
		latestPriceRow.addView(createSpacer(false, 0));
		latestPriceRow.addView(totalVolumeLabel);
		latestPriceRow.addView(totalVolumeValue);
	}

	/**
	 * 卖一/买一
	 * 
	 * @param labelParams
	 * @param valueParams
	 * @param volumeParams
	 * @param size
	 */
	protected void buildSellRow1(LinearLayout.LayoutParams labelParams, LinearLayout.LayoutParams valueParams,
			LinearLayout.LayoutParams volumeParams, int size) {
		sell1Row = new LinearLayout(getContext());
		sell1Row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, size));
		sell1Row.setOrientation(LinearLayout.HORIZONTAL);
		sell1Row.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		sell1Row.setPadding(spacing * 3, 0, 0, spacing);

		sell1Label = new TextView(getContext());
		sell1Label.setLayoutParams(labelParams);
		sell1Label.setTextSize(app.valueTextSize);
		sell1Label.setText("卖一");

		sell1Price = new TextView(getContext());
		sell1Price.setLayoutParams(valueParams);
		sell1Price.setSingleLine();
		sell1Price.setTextSize(app.valueTextSize);
		setFillOnClick(sell1Price);

		sell1Volume = new TextView(getContext());
		sell1Volume.setLayoutParams(volumeParams);
		sell1Volume.setTextSize(app.valueTextSize);
		sell1Volume.setGravity(Gravity.CENTER_HORIZONTAL);

		buy1Label = new TextView(getContext());
		buy1Label.setLayoutParams(labelParams);
		buy1Label.setTextSize(app.valueTextSize);
		buy1Label.setText("买一");

		buy1Price = new TextView(getContext());
		buy1Price.setLayoutParams(valueParams);
		buy1Price.setTextSize(app.valueTextSize);
		setFillOnClick(buy1Price);

		buy1Volume = new TextView(getContext());
		buy1Volume.setLayoutParams(volumeParams);
		buy1Volume.setTextSize(app.valueTextSize);
		buy1Volume.setGravity(Gravity.CENTER_HORIZONTAL);

		// The sell level sits left of the dividing line and the buy level right of it; both prices
		// are tappable through setFillOnClick, but the volumes are not.
		sell1Row.addView(sell1Label);
		sell1Row.addView(sell1Price);
		sell1Row.addView(sell1Volume);
		sell1Row.addView(createSpacer(true, size));

		sell1Row.addView(buy1Label);
		sell1Row.addView(buy1Price);
		sell1Row.addView(buy1Volume);
	}

	/**
	 * 资金/可买
	 * 
	 * @param parentLayout
	 */
	protected void buildFundRow(LinearLayout parentLayout) {
		// Builds its own LayoutParams rather than reusing the shared ones, because it is called
		// from rebuildLayout after buildTopViews has finished.
		LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		valueParams.weight = 2.0F;

		fundRow = new LinearLayout(getContext());
		fundRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		fundRow.setOrientation(LinearLayout.HORIZONTAL);
		fundRow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		fundRow.setPadding(spacing * 3, 0, 0, spacing);

		fundLabel = new TextView(getContext());
		fundLabel.setLayoutParams(labelParams);
		fundLabel.setTextSize(app.valueTextSize);
		fundLabel.setText("资金");
		fundLabel.setGravity(Gravity.CENTER);

		fundValue = new TextView(getContext());
		fundValue.setLayoutParams(valueParams);
		fundValue.setTextSize(app.valueTextSize);
		fundValue.setGravity(Gravity.CENTER);

		// On the 2152 page the fund pair is hidden but keeps its space (INVISIBLE), so the
		// max-count pair stays in place.
		if (pageInfo.actionId == 2152) {
			fundLabel.setVisibility(View.INVISIBLE);
			fundValue.setVisibility(View.INVISIBLE);
		}

		directionLabel = new TextView(getContext());
		directionLabel.setLayoutParams(labelParams);
		directionLabel.setTextSize(app.valueTextSize);

		// The max-count label depends on the side: buy-side ids show "可买" or "约买" and sell-side
		// ids show "可卖" or "约卖", the first form for firm id 2000. Other ids get an empty label.
		String customText = "";
		switch (pageInfo.actionId) {
		case 2103: // 买入
		case 2151:
		case 3005:
		case 3007:
		case 3009:
		case 4632:
		case 4634:
		case 4636:
		case 13016:
			customText = AppContext.config.firmId == 2000 ? "可买" : "约买";
			break;
		case 2104: // 卖出
		case 2111: // 转股回售
		case 2152:
		case 3006:
		case 3008:
		case 3010:
		case 4633:
		case 4635:
		case 4637:
		case 12319: // 逆向回购
		case 13017:
			customText = AppContext.config.firmId == 2000 ? "可卖" : "约卖";
			break;
		default:
			break;
		}
		directionLabel.setText(customText);
		directionLabel.setGravity(Gravity.CENTER);

		maxCountValue = new TextView(getContext());
		maxCountValue.setLayoutParams(valueParams);
		maxCountValue.setTextSize(app.valueTextSize);
		maxCountValue.setGravity(Gravity.CENTER);
		// Taps on the max-count value are handled by CountFillClickListener, the same listener
		// used by the hint beside the count input.
		setCountFillOnClick(maxCountValue);

		fundRow.addView(fundLabel);
		fundRow.addView(fundValue);
		fundRow.addView(createSpacer(false, 0));
		fundRow.addView(directionLabel);
		fundRow.addView(maxCountValue);
		// With no parent given, the row is appended straight to this page.
		if (parentLayout == null) {
			addView(fundRow);
		} else {
			parentLayout.addView(fundRow);
		}
	}

	/** 点击行情价格时填入委托价格 */
	protected void setFillOnClick(TextView valueView) {
		valueView.setOnClickListener(new FillPriceClickListener(this, valueView));
	}

	/** 点击可买/可卖数量时的处理 */
	protected void setCountFillOnClick(TextView valueView) {
		valueView.setOnClickListener(new CountFillClickListener(this));
	}

	/**
	 * 关联对应的动作
	 */
	@Override
	public void onMessage(MessageEvent event) {
		// 隐藏键盘
		hideKeyboard();
		// The soft keyboard is hidden before every action is handled.
		switch (event.actionId) {
		// Refresh sets priceChanged, so buildQueryRequest sends the typed price and onDataReceived
		// takes its priceChanged branch, which updates only the max count.
		case 1108: // 刷新
			skipQuery = false;
			priceChanged = true;
			if (!AppResources.isEmpty(stockCode)) {
				queryAfterRefresh(false);
			}
			break;
		case 1111: // 买卖切换
			switchDirection();
			break;
		case 1112: // 关闭/返回
			handleReturn(2, 0, event.actionId);
			break;
		// Order buttons submit only when no query is in flight; isQuerying is set by
		// queryAfterRefresh and cleared by onResponse, which blocks a double submit.
		case 2103: // 买入
		case 2104: // 卖出
		case 2110: // 行权
		case 2111: // 转股回售
		case 2151:
		case 2152:
		case 12319: // 逆向回购
			// 避免重复提交
			if (!isQuerying) {
				submitOrder();
			}
			break;
		default:
			super.onMessage(event);
			break;
		}
	}

	/**
	 * 输入框焦点变化
	 */
	@Override
	public void onFocusChanged(tztEditText control, boolean hasFocus) {
		// The base class handles the focus change first, then this page decides whether to
		// requery.
		super.onFocusChanged(control, hasFocus);
		// 价格输入完成后需要重新查询
		if (control == priceInput && priceInput.isEnabled() && priceInput.isClickable() && !hasFocus
				&& needsPriceRequery(pageInfo.actionId)) {
			priceChanged = true;
			queryAfterRefresh(false);
		}
		// The keyboard is hidden when focus is lost, or when focus moves to something other than
		// the three inputs.
		if (!hasFocus || control != priceInput && control != stockCodeInput && control != countInput) {
			app.hideSoftInput();
		}
	}

	/**
	 * 处理服务器返回的数据包
	 */
	@Override
	public void onResponse(String recvData, int dataSize, RequestPacket packet) {
		// The first reply after a query clears the loading indicator and re-enables submits.
		if (isQuerying) {
			setLoading(false, true, 100);
			isQuerying = false;
		}
		if (recvData != null) {
			// This error code is not reported as an error; its reply is parsed as holdings rows
			// instead.
			if (packet.errorCode == -206010) {
				holdingRows = app.parseHoldings(callbackHandler, packet);
			} else if (packet.errorCode < 0) {
				// A failed packet, or any error on a 150/151 quote query, resets priceChanged and
				// clears the cache so stale quotes are not reused.
				if (packet.isFailed() || packet.action == 150 || packet.action == 151) {
					if (priceChanged) {
						priceChanged = false;
					}
					clearCache();
				}
				handleReturn(2, packet.errorCode, packet.action);
				// 非后台请求直接显示错误信息
				if (!packet.isBackground) {
					// For firm id 1602, error -77 on action 150 uses dialog 950 with style 0;
					// other errors use dialog 938 with style 3.
					boolean merge = packet.action == 150 && packet.errorCode == -77 && AppContext.config.firmId == 1602;
					int queryID = merge ? 950 : 938;
					if (merge) {
						showMessage(queryID, "", recvData, 0);
					} else {
						showMessage(queryID, "", recvData, 3);
					}
				}
			} else {
				// Replies without an error go to processData.
				processData(recvData, dataSize);
			}
		}
	}

	/**
	 * 查询数据
	 * 
	 * @param background
	 */
	@Override
	public void queryData(boolean background) {
		// 如果正在查询数据,就忽略查询请求
		if (isQuerying) {
			// A query already in flight is not repeated.
			return;
		}
		boolean keepBackground = true;
		// dataPending tells onDataReceived to leave the account row and inputs as the user set
		// them, because queries from here are refreshes; queryAfterRefresh clears it.
		dataPending = true;
		RequestPacket packet = null;
		switch (pageInfo.actionId) {
		case 2103: // 委托买入
		case 2151:
			// Buy side: account-query mode sends action 33 and forces it to the background;
			// otherwise action 150 uses the caller's background flag.
			if (!skipQuery && !AppResources.isEmpty(stockCode)) {
				if (AppContext.config.useAccountQuery()) {
					packet = new RequestPacket(33, 0, this);
					background = true;
				} else {
					packet = new RequestPacket(150, 1, this);
				}
				packet.showWaiting = false;
			}
			break;
		case 2104: // 委托卖出
		case 2152:
		case 12319: // 逆向回购
			// Sell side: action 33 is forced to the background through keepBackground's default
			// true, while action 151 keeps the caller's flag.
			if (!skipQuery && !AppResources.isEmpty(stockCode)) {
				if (AppContext.config.useAccountQuery()) {
					packet = new RequestPacket(33, 0, this);
				} else {
					packet = new RequestPacket(151, 1, this);
					keepBackground = background;
				}
				packet.showWaiting = false;
				background = keepBackground;
			}
			break;
		// Exercise and conversion pages send nothing from here.
		case 2110: // 行权
		case 2111: // 转股回售
			break;
		case 16010:
		case 16011:
			if (!skipQuery && !AppResources.isEmpty(stockCode)) {
				packet = new RequestPacket(43, 0, this);
				packet.showWaiting = false;
			}
			break;
		default:
			// Unlisted action ids return here with dataPending already set.
			return;
		}

		if (packet != null) {
			packet.isBackground = background;
			packet.send();
		}
	}

	/**
	 * 组织请求数据包的报文
	 */
	@Override
	public byte[] buildRequest(RequestPacket packet) {
		// Each action maps to the builder that fills its parameters; an unlisted action returns
		// null.
		switch (packet.action) {
		case 33:
			return buildStockInfoRequest(packet);
		case 110: // 普通下单
		case 350:
		case 351:
		case 5102:
			return buildSubmitRequest(packet);
		case 116:
			return buildPageRequest(packet);
		case 117:
		case 5106:
			return buildPageRequest(packet);
		case 150:
		case 151:
		case 159:
			return buildQueryRequest(packet);
		case 41139:
			return buildDealRequest(packet);
		default:
			return null;
		}
	}

	/**
	 * 提交下单
	 */
	public void submitOrder() {

		// The order is taken from the inputs as they are now, not from the last parsed values.
		stockCode = stockCodeInput.getText().toString();
		price = priceInput.getText().toString();
		volume = countInput.getText().toString();

		// 限价委托
		boolean limited = false;
		// The order counts as a limit order when no price-type table is loaded, or when the
		// selected type's code in column 1 is "0"; with {{"限价委托","0"}} and selectedPriceType 0 it
		// is limited.
		if (currentPriceTypes == null || (currentPriceTypes != null && selectedPriceType < currentPriceTypes.length
				&& currentPriceTypes[selectedPriceType][1].equals("0"))) {
			limited = true;
		}
		// lastCodeKey is set only when a quote reply with bid/ask data arrived for this exact
		// code, so a code typed but not yet queried ends the submit silently.
		if (AppResources.isEmpty(lastCodeKey) || !lastCodeKey.equals(stockCode)) {
			return;
		}
		if (accountRows == null || accountRows.length < 1) {
			showMessage(941, app.tipTitle, "尚未添加股东账号", 3);
			return;
		}
		if (!AppResources.isValidStockCode(stockCode)) {
			showMessage(941, app.tipTitle, "请输入股票代码", 3);
			return;
		}
		if (!AppResources.isValidCount(volume, true)) {
			showMessage(941, app.tipTitle, "数量错误，请重新输入", 3);
			return;
		}
		// An invalid price stops a limit order, but for a market order the price is cleared and
		// the order continues.
		if (!AppResources.isValidPrice(price, true)) {
			if (limited) {
				showMessage(941, app.tipTitle, "价格错误，请重新输入", 3);
				return;
			}
			price = "";
		} else if (!AppResources.isValidCount(volume, true)) {
			showMessage(941, "提示信息", "数量错误，请重新输入", 3);
			return;
		} else if (accountRows == null || accountRows.length < 1) {
			showMessage(941, "提示信息", "尚未添加股东账号", 3);
			return;
		}

		app.hideSoftInput();

		String message = "";
		// The confirmation text is built from the selected account row's code, the entered code,
		// the parsed name, the price and the count, one per line.
		String info = "股东账号：" + accountRows[selectedAccount][0] + "\r\n" + "股票代码：" + stockCode + "\r\n" + "股票名称：" + stockName
				+ "\r\n" + "委托价格：" + price + "\r\n" + "委托数量：" + volume + "\r\n\r\n";

		switch (pageInfo.actionId) {
		case 2103:
			info = "委托买入\r\n" + info;
			break;
		case 2104:
			info = "委托卖出\r\n" + info;
			break;
		case 2110:
			info = "行权\r\n" + info;
			break;
		case 2111:
			message = tradeMode == 3 ? "债券转股\r\n" : "债券回售\r\n";
			info = message + info;
			break;
		case 2151:
		case 2152:
			// On the 2151/2152 pages the text is rebuilt with "证券" labels, and a non-limit type
			// shows its name from column 0 in place of the price.
			if (currentPriceTypes != null && selectedPriceType < currentPriceTypes.length) {
				if (currentPriceTypes[selectedPriceType][1].equals("0")) {
					info = "股东账号：" + accountRows[selectedAccount][0] + "\r\n" + "证券代码：" + stockCode + "\r\n" + "证券名称："
							+ stockName + "\r\n" + "委托价格：" + price + "\r\n" + "委托数量：" + volume + "\r\n\r\n";
				} else {
					info = "股东账号：" + accountRows[selectedAccount][0] + "\r\n" + "证券代码：" + stockCode + "\r\n" + "证券名称："
							+ stockName + "\r\n" + "委托方式：" + currentPriceTypes[selectedPriceType][0] + "\r\n" + "委托数量："
							+ volume + "\r\n\r\n";
				}
			}
			break;
		case 12319:
			info = "逆向回购\r\n" + info;
			break;
		default:
			break;
		}

		// 限价委托时检查涨跌停
		if (limited) {
			try {
				message = "";
				String strUpperPrice = quoteTexts[1][1];
				String strLowerPrice = quoteTexts[1][3];
				if (!AppResources.isEmpty(strUpperPrice) && !AppResources.isEmpty(strLowerPrice) && !strUpperPrice.equals("0")
						&& !strLowerPrice.equals("0") && !strUpperPrice.equals("--") && !strLowerPrice.equals("--")) {
					// Prices are scaled by 1000 and truncated to ints before comparing: limit-up
					// "10.50" gives 10500, so a price of "10.60" (10600) adds the over-limit
					// warning.
					int iUpperPrice = (int) (AppResources.parseFloat(strUpperPrice) * 1000.0F);
					int iLowerPrice = (int) (AppResources.parseFloat(strLowerPrice) * 1000.0F);
					float entrustPrice;
					try {
						entrustPrice = AppResources.parseFloat(price);
					} catch (Exception e) {
						showMessage(941, "温馨提示", "价格错误，请重新输入", 3);
						return;
					}
					int iPrice = (int) (entrustPrice * 1000.0F);
					if (iPrice > iUpperPrice) {
						message = "委托价格超过涨停价，";
					}
					if (iPrice < iLowerPrice) {
						message += "委托价格低于跌停价，";
					}
					if (!AppResources.isEmpty(message)) {
						message += "交易可能不会成功。\r\n\r\n";
					}
				}
				// The warning is appended to the confirmation text; an empty message adds nothing.
				info += message;
			} catch (Exception ex) {
			}
		}

		// Pages other than 2103 and 2151 confirm by tradeMode, and the request code they use sends
		// the OK answer back through onDialogResult.
		if (pageInfo.actionId != 2103 && pageInfo.actionId != 2151) {
			switch (tradeMode) {
			case 0: // 买入
				showMessage(2103, "", buildConfirmText(info), 0);
				break;
			case 1: // 卖出
				showMessage(2104, "", buildConfirmText(info), 0);
				break;
			case 2: // 行权
				showMessage(2110, "", buildConfirmText(info), 0);
				break;
			case 3: // 转股
			case 4: // 回售
				showMessage(2111, "", buildConfirmText(info), 0);
				break;
			case 5:
				showMessage(2151, "", buildConfirmText(info), 0);
				break;
			case 6:
				showMessage(2152, "", buildConfirmText(info), 0);
				break;
			default:
				break;
			}
		} else if (batchMode == -1) { // 不是批量
			if (!AppResources.isEmpty(batchMoney)) {
				showMessage(941, "", batchMoney, 3);
			}
		} else if (batchMode == 0) { // 提示批量
			if (!AppResources.isEmpty(batchMoney)) {
				String text = info + "\r\n" + batchMoney;
				showMessage(pageInfo.actionId, "", buildConfirmText(text), 0);
			}
		} else if ((batchMode == 1 || batchMode == -2) && (tradeMode == 0 || tradeMode == 5)) { // 正常
			showMessage(pageInfo.actionId, "", buildConfirmText(info), 0);
		}
	}

	/**
	 * 交换买入、卖出
	 */
	public void switchDirection() {
		// A code of full length is stored in PARAM_STOCKCODE, where the constructor of the
		// opposite page reads it.
		if (stockCode.length() == maxCodeLength) {
			AppResources.setParam("PARAM_STOCKCODE", stockCode);
		}

		// The opposite page starts again from the first account.
		selectedAccount = 0;

		// The pairs 2103/2104, 2151/2152 and 16010/16011 switch into each other; phones open a new
		// page and pads switch the page inside the current pad group.
		if (pageInfo.actionId == 2103) {
			if (AppContext.config.isPhone) {
				openPage(2104, false);
			} else {
				PadViewGroup pad = app.getPadGroup(groupId);
				pad.switchPage(2104);
			}
		} else if (pageInfo.actionId == 2104) {
			if (AppContext.config.isPhone) {
				openPage(2103, false);
			} else {
				PadViewGroup pad = app.getPadGroup(groupId);
				pad.switchPage(2103);
			}
		} else if (pageInfo.actionId == 2151) {
			if (AppContext.config.isPhone) {
				openPage(2152, false);
			} else {
				PadViewGroup pad = app.getPadGroup(groupId);
				pad.switchPage(2152);
			}
		} else if (pageInfo.actionId == 2152) {
			if (AppContext.config.isPhone) {
				openPage(2151, false);
			} else {
				PadViewGroup pad = app.getPadGroup(groupId);
				pad.switchPage(2151);
			}
		} else if (pageInfo.actionId == 16010) {
			if (AppContext.config.isPhone) {
				openPage(16011, false);
			} else {
				PadViewGroup pad = app.getPadGroup(groupId);
				pad.switchPage(16011);
			}
		} else if (pageInfo.actionId == 16011) {
			if (AppContext.config.isPhone) {
				openPage(16010, false);
			} else {
				PadViewGroup pad = app.getPadGroup(groupId);
				pad.switchPage(16010);
			}
		}
	}

	/**
	 * 重设变量
	 */
	protected void resetFields() {
		// Clears only parsed and cached values; callers clear stockCode, price, volume and the
		// account fields themselves.
		dataPending = false;
		accountRows = null;
		bankBalance = "";
		stockName = "";
		lastPrice = "";
		totalVolumeText = "";
		spareText1 = "";
		previousClose = "";
		maxCountText = "";
		quoteRaw = "";
		lastStockCode = "";
		priceChanged = false;
		// Rebuilds the blank quote table, so the panel can be redrawn from it afterwards.
		initQuoteTable();
	}

	public void refreshTitle() {
		// Shows pageInfo.title with empty second and third arguments.
		setPageTitle(pageInfo.title, "", "");
	}

	/**
	 * 更新最大可买
	 */
	public void updateMaxCountText() {
		// Prefixes the formatted maxCountText by side: on a buy page "1200" becomes "可买 " plus the
		// formatted 1200, and unlisted ids show the number alone.
		String template = AppResources.formatValue(maxCountText, 2);
		switch (pageInfo.actionId) {
		case 2103: // 委托买入
		case 2151:
		case 3005:
		case 3007:
		case 3009:
		case 13016:
			template = "可买 " + template;
			break;
		case 2104: // 委托卖出
		case 2152:
		case 3006:
		case 3008:
		case 3010:
		case 12319: // 逆向回购
		case 13017:
			template = "可卖 " + template;
			break;
		default:
			break;
		}

		maxCountHint.setText(template);
		// At quote level 0 the hint is hidden, because rebuildLayout then adds the fund row, whose
		// maxCountValue shows the same number.
		if (AppContext.config.quoteSetting.getLevel() == 0) {
			maxCountHint.setVisibility(View.GONE);
		}
	}

	/**
	 * 创建股票代码行下面的附加行,由子类来实现细节
	 */
	protected void buildExtraRow() {

	}

	/**
	 * 创建账号行
	 */
	protected void buildAccountRow() {
		// The account row uses the centre background with no vertical padding, like the rows below
		// it.
		accountRow = createRow(AppResources.getResId(getContext(), "tzt_tablegroupcellcenternoline"), 0);
		accountRow.setPadding(accountRow.getPaddingLeft(), 0, accountRow.getPaddingRight(), 0);
		TextView accountLabel = createLabel("股东账号", LinearLayout.LayoutParams.FILL_PARENT, app.labelTextSize,
				LinearLayout.LayoutParams.WRAP_CONTENT, View.VISIBLE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = labelMargin;
		accountLabel.setLayoutParams(params);

		// accountValue starts with an empty hint; its width is half the page width passed through
		// app.dip, then replaced by LayoutParams of 50 dp height with weight 1.
		accountValue = createLabel("", LinearLayout.LayoutParams.FILL_PARENT, app.labelTextSize, app.dip(getPageWidth() / 2), View.GONE);
		accountValue.setHint("");
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, app.dip(50));
		params.weight = 1.0F;

		accountValue.setGravity(Gravity.CENTER);
		accountValue.setLayoutParams(params);

		accountRow.addView(accountLabel);
		accountRow.addView(accountValue);
		if (app.isDarkTheme()) {
			accountLabel.setTextSize(app.labelTextSize + 2);
		}
	}

	/**
	 * 创建委托方式行
	 */
	protected void buildEntrustTypeRow() {
		// Only these three action ids have an order-type row; on other pages entrustTypeRow and
		// entrustTypeButton stay null.
		switch (pageInfo.actionId) {
		case 2104: // 委托卖出
		case 2151:
		case 2152:
			entrustTypeRow = createRow(AppResources.getResId(getContext(), "tzt_tablegroupcellcenternoline"), 0);
			entrustTypeRow.setPadding(entrustTypeRow.getPaddingLeft(), 0, entrustTypeRow.getPaddingRight(), 0);
			TextView entrustTypeLabel = createLabel("委托方式", LinearLayout.LayoutParams.FILL_PARENT, app.labelTextSize,
					LinearLayout.LayoutParams.WRAP_CONTENT, View.VISIBLE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.rightMargin = labelMargin;
			entrustTypeLabel.setLayoutParams(params);

			// 沪深两市的委托方式
			String value = AppContext.getSettings().getValue("tztstockpricetypehz", 4);
			hzPriceTypes = AppResources.parseTable(value);

			value = AppContext.getSettings().getValue("tztstockpricetypesz", 4);
			szPriceTypes = AppResources.parseTable(value);

			entrustTypeExtraRow = createRow(AppResources.getResId(getContext(), "tzt_tablegroupcellcenternoline"), 0);

			entrustTypeButton = createLabel("委托方式", LinearLayout.LayoutParams.FILL_PARENT, app.labelTextSize,
					app.dip(getPageWidth() / 2), View.GONE);
			entrustTypeButton.setBackgroundDrawable(AppResources.dropdownBackground);
			entrustTypeButton.setHint(" 委托方式");
			entrustTypeButton.setTextColor(grayColor);
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, app.dip(50));
			params.weight = 1.0F;

			entrustTypeButton.setLayoutParams(params);
			// A tap opens the type list through entrustTypeListener; the answer comes back as
			// request 936 while selectingPrice is set.
			entrustTypeButton.setOnClickListener(entrustTypeListener);
			entrustTypeButton.setPadding(spacing * 2, 0, 0, 0);
			entrustTypeButton.setGravity(Gravity.CENTER_VERTICAL);

			entrustTypeRow.addView(entrustTypeLabel);
			entrustTypeRow.addView(entrustTypeButton);

			if (app.isDarkTheme()) {
				entrustTypeLabel.setTextSize(app.labelTextSize + 2);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 委托价格
	 */
	protected void buildPriceInputRow() {
		entrustPriceRow = createRow(AppResources.getResId(getContext(), "tzt_tablegroupcellcenternoline"), 0);
		entrustPriceRow.setPadding(entrustPriceRow.getPaddingLeft(), 0, entrustPriceRow.getPaddingRight(), 0);
		entrustPriceLabel = createLabel("委托价格", LinearLayout.LayoutParams.FILL_PARENT, app.labelTextSize,
				LinearLayout.LayoutParams.WRAP_CONTENT, View.VISIBLE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = labelMargin;
		entrustPriceLabel.setLayoutParams(params);

		priceDownIcon = new ImageView(getContext());
		params = new LinearLayout.LayoutParams(getImageSize(), getImageSize());
		if (app.isDarkTheme()) {
			params.setMargins(0, 0, 0, 0);
		} else {
			params.setMargins(spacing, 0, spacing, 0);
		}
		priceDownIcon.setLayoutParams(params);

		// The down-arrow image depends on the firm id (1600) or the dark theme; the up arrow below
		// follows the same rule.
		if (AppContext.config.firmId == 1600) {
			priceDownIcon.setImageResource(AppResources.getResId(getContext(), "tzt_arrowdown"));
		} else if (app.isDarkTheme()) {
			priceDownIcon.setImageResource(AppResources.getResId(getContext(), "tzt_arrowdown_cft"));
		} else {
			priceDownIcon.setImageResource(AppResources.getResId(getContext(), "tzt_arrowdown1"));
		}

		priceDownIcon.setOnClickListener(new PriceDownListener(this));

		// When side buttons are shown, the input shrinks by one button plus one spacing unit, so
		// the row keeps the code input's total width.
		int size = 0;
		if (hasSideButtons) {
			size = getImageSize();
			size += spacing;
		}

		priceInput = createInput("委托价格", inputWidth - size, LinearLayout.LayoutParams.WRAP_CONTENT);
		priceInput.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
		setupPriceInput(priceInput);

		// A price passed in through PARAM_STOCKPRICE prefills the input, as the constructor
		// arranges for action 12345.
		String str = AppResources.getParam("PARAM_STOCKPRICE", true);
		if (str != null && str.length() > 0) {
			priceInput.setText(str);
		}

		priceUpIcon = new ImageView(getContext());
		params = new LinearLayout.LayoutParams(getImageSize(), getImageSize());
		if (app.isDarkTheme()) {
			params.setMargins(0, 0, 0, 0);

			// In the dark theme the input takes weight 1 and stretches to fill the row instead of
			// using its fixed width.
			LinearLayout.LayoutParams inputParams = (LinearLayout.LayoutParams) priceInput.getLayoutParams();
			inputParams.weight = 1.0F;
			priceInput.setLayoutParams(inputParams);
		} else {
			params.setMargins(spacing, 0, 0, 0);
		}
		priceUpIcon.setLayoutParams(params);
		if (AppContext.config.firmId == 1600) {
			priceUpIcon.setImageResource(AppResources.getResId(getContext(), "tzt_arrowup"));
		} else if (app.isDarkTheme()) {
			priceUpIcon.setImageResource(AppResources.getResId(getContext(), "tzt_arrowup_cft"));
		} else {
			priceUpIcon.setImageResource(AppResources.getResId(getContext(), "tzt_arrowup1"));
		}

		priceUpIcon.setOnClickListener(new PriceUpListener(this));

		// Row order is label, down arrow, input, up arrow.
		entrustPriceRow.addView(entrustPriceLabel);
		entrustPriceRow.addView(priceDownIcon);
		entrustPriceRow.addView(priceInput);
		entrustPriceRow.addView(priceUpIcon);

		switch (pageInfo.actionId) {
		case 12345: // 指定交易
			// On action 12345 the preset price cannot be edited.
			priceInput.setEnabled(false);
			priceInput.setClickable(false);
			break;
		default:
			break;
		}
	}

	/**
	 * 委托数量
	 */
	protected void buildCountInputRow() {
		// The count row is vertical, with the visible controls in a horizontal inner row.
		entrustCountRow = createRow(AppResources.getResId(getContext(), "tzt_tablegroupcellcenternoline"), 0);

		entrustCountRow.setOrientation(LinearLayout.VERTICAL);

		LinearLayout topRow = createRow(LinearLayout.LayoutParams.FILL_PARENT, 0);
		// The inner row copies the outer row's right padding before the next line zeroes it, so
		// the order of these two lines matters.
		topRow.setPadding(topRow.getPaddingLeft(), 0, entrustCountRow.getPaddingRight(), 0);
		entrustCountRow.setPadding(0, 0, 0, 0);

		entrustCountLabel = createLabel("委托数量", LinearLayout.LayoutParams.FILL_PARENT, app.labelTextSize,
				LinearLayout.LayoutParams.WRAP_CONTENT, View.VISIBLE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = labelMargin;
		entrustCountLabel.setLayoutParams(params);

		countDownIcon = new ImageView(getContext());
		params = new LinearLayout.LayoutParams(getImageSize(), getImageSize());
		if (app.isDarkTheme()) {
			params.setMargins(0, 0, 0, 0);
		} else {
			params.setMargins(spacing, 0, spacing, 0);
		}
		countDownIcon.setLayoutParams(params);

		if (app.isDarkTheme()) {
			countDownIcon.setImageResource(AppResources.getResId(getContext(), "tzt_arrowdown_cft"));
		} else {
			countDownIcon.setImageResource(AppResources.getResId(getContext(), "tzt_arrowdown1"));
		}

		countDownIcon.setOnClickListener(new CountDownListener(this));

		int size = 0;

		if (hasSideButtons) {
			size = getImageSize();
			size += spacing;
		}

		countInput = createInput("委托数量", inputWidth - size, LinearLayout.LayoutParams.WRAP_CONTENT);
		countInput.setInputType(InputType.TYPE_CLASS_NUMBER);

		addInputWatcher(countInput);

		// A count passed through PARAM_STOCKCOUNT fills both the volume field and the input.
		String str = AppResources.getParam("PARAM_STOCKCOUNT", true);
		if (str != null && str.length() > 0) {
			volume = str;
			countInput.setText(str);
		}

		countUpIcon = new ImageView(getContext());
		params = new LinearLayout.LayoutParams(getImageSize(), getImageSize());
		if (app.isDarkTheme()) {
			params.setMargins(0, 0, 0, 0);
			LinearLayout.LayoutParams inputParams = (LinearLayout.LayoutParams) countInput.getLayoutParams();
			inputParams.weight = 1.0F;
			countInput.setLayoutParams(inputParams);
			topRow.setPadding(spacing, topRow.getPaddingTop(), spacing, topRow.getPaddingBottom());
		} else {
			params.setMargins(spacing, 0, 0, 0);
		}
		countUpIcon.setLayoutParams(params);

		if (app.isDarkTheme()) {
			countUpIcon.setImageResource(AppResources.getResId(getContext(), "tzt_arrowup_cft"));
		} else {
			countUpIcon.setImageResource(AppResources.getResId(getContext(), "tzt_arrowup1"));
		}

		countUpIcon.setOnClickListener(new CountUpListener(this));

		// The max-count hint wraps to two lines at most and ends with an ellipsis; taps on it go
		// to CountFillClickListener.
		maxCountHint = new TextView(getContext());
		maxCountHint.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		maxCountHint.setTextSize(app.valueTextSize);
		maxCountHint.setMaxLines(2);
		maxCountHint.setEllipsize(TextUtils.TruncateAt.END);
		maxCountHint.setMarqueeRepeatLimit(-1);
		setCountFillOnClick(maxCountHint);

		topRow.addView(entrustCountLabel);
		topRow.addView(countDownIcon);
		topRow.addView(countInput);
		topRow.addView(countUpIcon);
		topRow.addView(maxCountHint);
		entrustCountRow.addView(topRow);

		switch (pageInfo.actionId) {
		case 12345: // 指定交易
			// On action 12345 the preset count cannot be edited.
			countInput.setEnabled(false);
			countInput.setClickable(false);
			break;
		default:
			break;
		}
	}

	/**
	 * 调整部分行的颜色
	 */
	protected void applyRowColors() {
		// Only the dark theme recolours rows: input rows dark grey and quote rows near black;
		// optional rows are checked for null.
		if (app.isDarkTheme()) {
			int darkGray = Color.rgb(62, 62, 62);
			int blackGray = Color.rgb(34, 34, 34);

			stockCodeRow.setBackgroundColor(darkGray);

			accountRow.setBackgroundColor(darkGray);

			if (entrustTypeRow != null) {
				entrustTypeRow.setBackgroundColor(darkGray);
			}
			entrustPriceRow.setBackgroundColor(darkGray);

			entrustCountRow.setBackgroundColor(darkGray);

			latestPriceRow.setBackgroundColor(blackGray);

			riseRow.setBackgroundColor(blackGray);

			limitRow.setBackgroundColor(blackGray);

			sell1Row.setBackgroundColor(blackGray);

			sell2Row.setBackgroundColor(blackGray);

			sell3Row.setBackgroundColor(blackGray);
			sell4Row.setBackgroundColor(blackGray);
			sell5Row.setBackgroundColor(blackGray);
			if (fundRow != null) {
				fundRow.setBackgroundColor(blackGray);
			}
		}
	}

	/*
	 * 默认原样返回,子类可定制
	 */
	public String passthroughText(String string, int defaultDecimalCount) {
		// Hook that returns its input unchanged; parseQuoteData passes the balance text through
		// it.
		return string;
	}

	/**
	 * 涨幅/现量
	 */
	protected void buildRiseRow(LinearLayout.LayoutParams labelParams, LinearLayout.LayoutParams valueParams) {
		riseRow = new LinearLayout(getContext());
		riseRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		riseRow.setOrientation(LinearLayout.HORIZONTAL);
		riseRow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		riseRow.setPadding(spacing * 3, 0, 0, spacing);

		riseLabel = new TextView(getContext());
		riseLabel.setLayoutParams(labelParams);
		riseLabel.setTextSize(app.valueTextSize);
		riseLabel.setText("涨幅");
		riseLabel.setGravity(Gravity.CENTER);

		riseValue = new TextView(getContext());
		riseValue.setLayoutParams(valueParams);
		riseValue.setTextSize(app.valueTextSize);
		riseValue.setGravity(Gravity.CENTER);

		volumeLabel = new TextView(getContext());
		volumeLabel.setLayoutParams(labelParams);
		volumeLabel.setTextSize(app.valueTextSize);
		volumeLabel.setText("现量");
		volumeLabel.setGravity(Gravity.CENTER);

		volumeValue = new TextView(getContext());
		volumeValue.setLayoutParams(valueParams);
		volumeValue.setTextSize(app.valueTextSize);
		volumeValue.setGravity(Gravity.CENTER);

		riseRow.addView(riseLabel);
		riseRow.addView(riseValue);
		riseRow.addView(createSpacer(false, 0));

		riseRow.addView(volumeLabel);
		riseRow.addView(volumeValue);
		// At quote level 0 the rise/current-volume row is hidden.
		if (AppContext.config.quoteSetting.getLevel() == 0) {
			riseRow.setVisibility(View.GONE);
		}
	}

	/**
	 * 卖二/买二
	 */
	protected void buildSellRow2(LinearLayout.LayoutParams labelParams, LinearLayout.LayoutParams valueParams,
			LinearLayout.LayoutParams volumeParams, int size) {
		sell2Row = new LinearLayout(getContext());
		sell2Row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, size));
		sell2Row.setOrientation(LinearLayout.HORIZONTAL);
		sell2Row.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		sell2Row.setPadding(spacing * 3, 0, 0, spacing);

		sell2Label = new TextView(getContext());
		sell2Label.setLayoutParams(labelParams);
		sell2Label.setTextSize(app.valueTextSize);
		sell2Label.setText("卖二");

		sell2Price = new TextView(getContext());
		sell2Price.setLayoutParams(valueParams);
		sell2Price.setSingleLine();
		sell2Price.setTextSize(app.valueTextSize);
		setFillOnClick(sell2Price);

		sell2Volume = new TextView(getContext());
		sell2Volume.setLayoutParams(volumeParams);
		sell2Volume.setTextSize(app.valueTextSize);
		sell2Volume.setGravity(Gravity.CENTER_HORIZONTAL);

		buy2Label = new TextView(getContext());
		buy2Label.setLayoutParams(labelParams);
		buy2Label.setTextSize(app.valueTextSize);
		buy2Label.setText("买二");

		buy2Price = new TextView(getContext());
		buy2Price.setLayoutParams(valueParams);
		buy2Price.setTextSize(app.valueTextSize);
		setFillOnClick(buy2Price);

		buy2Volume = new TextView(getContext());
		buy2Volume.setLayoutParams(volumeParams);
		buy2Volume.setTextSize(app.valueTextSize);
		buy2Volume.setGravity(Gravity.CENTER_HORIZONTAL);

		sell2Row.addView(sell2Label);
		sell2Row.addView(sell2Price);
		sell2Row.addView(sell2Volume);
		sell2Row.addView(createSpacer(true, size));

		sell2Row.addView(buy2Label);
		sell2Row.addView(buy2Price);
		sell2Row.addView(buy2Volume);
	}

	/** 添加输入框的内容变化监听器 */
	@Override
	public void addInputWatcher(tztEditText control) {
		// The page's InputTextWatcher is attached first, then the base class adds its own
		// handling.
		control.addTextChangedListener(new InputTextWatcher(this, control));

		super.addInputWatcher(control);
	}

	/**
	 * 按照请求类型解析返回的数据
	 *
	 * @param packet 请求包
	 */
	@Override
	public synchronized void onDataResponse(RequestPacket packet) {
		// Parses by action; synchronized so that two replies cannot update the shared fields at
		// once.
		switch (packet.action) {
		case 32: // 持仓股票
			// Holdings are parsed only for foreground requests, and this case returns before the
			// data hooks.
			if (!packet.isBackground) {
				holdingRows = app.parseHoldings(callbackHandler, packet);
			}
			return;
		case 33:
			// After stock info (action 33) a quote query follows: packet.tag holds the buy/sell
			// flag from buildStockInfoRequest, so "1" sends 151 and anything else sends 150.
			parseStockInfo(packet);
			// 然后再查询是否要批量下单标志
			RequestPacket packet2 = new RequestPacket("1".equals(packet.tag) ? 151 : 150, 1, this);
			packet2.tag = "33";
			if (packet2 != null) {
				packet2.isBackground = false;
				packet2.send();
			}
			break;
		case 110: // 普通下单
		case 350:
		case 351:
		case 5102:
			// Order replies are shown and reset by onOrderResult and skip the data hooks.
			onOrderResult(packet);
			return;
		case 116: // 账户数据
			parseUsableAccount(packet);
			break;
		case 117:
		case 5106:
			parseColumnIndexes(packet);
			break;
		case 150:
		case 151:
		case 159:
			// Background quote replies get the brief parse, which leaves the account grid and
			// batch state alone; foreground replies reset to the first account and do the full
			// parse.
			if (packet.isBackground) {
				parseStockInfoBrief(packet);
				break;
			}
			selectedAccount = 0;
			parseQuoteData(packet);
			break;
		case 41139:
			onErrorMessage(packet);
			return;
		default:
			return;
		}

		// After a parse the base hooks run in order: afterResponse, initData (failures are logged,
		// not thrown), then onDataReady.
		afterResponse(packet);
		try {
			initData();
		} catch (Exception ex) {
			Logger.error("", "initData Error");
			Logger.debug("error", Logger.getStackTrace(ex));
		}
		onDataReady();
	}

	/**
	 * 显示总量
	 * 
	 * @param text
	 */
	public void showCountText(String text, String msg) {
		// Sets the total-volume text when the view exists and logs msg as a debug tag.
		if (totalVolumeValue != null) {
			totalVolumeValue.setText(text);
		}
		Logger.debug("setCountTextView", "flag=" + msg);
	}

	/**
	 * 处理返回按钮动作
	 * 
	 * @param requestId
	 * @param errorId
	 * @param operationCode
	 */
	@Override
	public boolean handleReturn(int requestId, int errorId, int operationCode) {
		// Clears the page only when the base class reports that the dialog closed.
		boolean dismiss = super.handleReturn(requestId, errorId, operationCode);

		if (dismiss) {
			skipQuery = false;
			resetFields();
			// Firm id 1300 keeps the code, market and account so the same security stays selected.
			if (AppContext.config.firmId != 1300) {
				stockCode = "";
				marketNo = "";
				accountType = "";
				accountCode = "";
			}
			price = "";
			volume = "";
			maxCountText = "";

			pendingOrder = "";
			direction = "";
			// 删除所有缓存
			clearCache();
			// The view reset is posted to the UI thread through ResetRunnable.
			AppContext.activity.runOnUiThread(new ResetRunnable(this));
			try {
				// A blank packet with action 0 is passed to afterResponse; any failure is printed
				// and ignored.
				RequestPacket packet = new RequestPacket(0, 0, null);
				afterResponse(packet);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return dismiss;
	}

	/**
	 * 比较价格与昨收价
	 * 
	 * @param valueString 价格
	 * @param closeValue 昨收价(去掉小数点后的整数)
	 * @return 上涨、下跌或持平时的颜色
	 */
	public int comparePrice(String valueString, int closeValue) {
		// Compares with the decimal point removed: with close "10.00" passed as 1000, "10.05"
		// gives 1005 and colorUp. Both numbers need the same number of decimals for the comparison
		// to hold.
		int valueInt;
		try {
			valueInt = AppResources.parseInt(removeDot(valueString));
		} catch (Exception e1) {
			// Text that cannot be parsed is shown in the normal colour.
			return AppResources.colorNormal;
		}
		if (valueInt > closeValue) {
			return AppResources.colorUp;
		} else if (valueInt < closeValue) {
			return AppResources.colorDown;
		} else {
			return AppResources.colorNormal;
		}
	}

	/**
	 * 涨停/跌停
	 */
	protected void buildLimitRow(LinearLayout.LayoutParams labelParams, LinearLayout.LayoutParams valueParams) {
		limitRow = new LinearLayout(getContext());
		limitRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		limitRow.setOrientation(LinearLayout.HORIZONTAL);
		limitRow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		limitRow.setPadding(spacing * 3, 0, 0, spacing);

		limitUpLabel = new TextView(getContext());
		limitUpLabel.setLayoutParams(labelParams);
		limitUpLabel.setTextSize(app.valueTextSize);
		limitUpLabel.setText("涨停");
		limitUpLabel.setGravity(Gravity.CENTER);

		limitUpValue = new TextView(getContext());
		limitUpValue.setLayoutParams(valueParams);
		limitUpValue.setTextSize(app.valueTextSize);
		limitUpValue.setGravity(Gravity.CENTER);
		// Registers the limit-up and limit-down prices with setFillOnClick, like the other quote
		// prices.
		setFillOnClick(limitUpValue);

		limitDownLabel = new TextView(getContext());
		limitDownLabel.setLayoutParams(labelParams);
		limitDownLabel.setTextSize(app.valueTextSize);
		limitDownLabel.setText("跌停");
		limitDownLabel.setGravity(Gravity.CENTER);

		limitDownValue = new TextView(getContext());
		limitDownValue.setLayoutParams(valueParams);
		limitDownValue.setTextSize(app.valueTextSize);
		limitDownValue.setGravity(Gravity.CENTER);
		setFillOnClick(limitDownValue);

		limitRow.addView(limitUpLabel);
		limitRow.addView(limitUpValue);
		limitRow.addView(createSpacer(false, 0));

		limitRow.addView(limitDownLabel);
		limitRow.addView(limitDownValue);
	}

	/**
	 * 卖三/买三
	 */
	protected void buildSellRow3(LinearLayout.LayoutParams labelParams, LinearLayout.LayoutParams valueParams,
			LinearLayout.LayoutParams volumeParams, int size) {
		sell3Row = new LinearLayout(getContext());
		sell3Row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, size));
		sell3Row.setOrientation(LinearLayout.HORIZONTAL);
		sell3Row.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		sell3Row.setPadding(spacing * 3, 0, 0, spacing);

		sell3Label = new TextView(getContext());
		sell3Label.setLayoutParams(labelParams);
		sell3Label.setTextSize(app.valueTextSize);
		sell3Label.setText("卖三");

		sell3Price = new TextView(getContext());
		sell3Price.setLayoutParams(valueParams);
		sell3Price.setSingleLine();
		sell3Price.setTextSize(app.valueTextSize);
		setFillOnClick(sell3Price);

		sell3Volume = new TextView(getContext());
		sell3Volume.setLayoutParams(volumeParams);
		sell3Volume.setTextSize(app.valueTextSize);
		sell3Volume.setGravity(Gravity.CENTER_HORIZONTAL);

		buy3Label = new TextView(getContext());
		buy3Label.setLayoutParams(labelParams);
		buy3Label.setTextSize(app.valueTextSize);
		buy3Label.setText("买三");

		buy3Price = new TextView(getContext());
		buy3Price.setLayoutParams(valueParams);
		buy3Price.setTextSize(app.valueTextSize);
		setFillOnClick(buy3Price);

		buy3Volume = new TextView(getContext());
		buy3Volume.setLayoutParams(volumeParams);
		buy3Volume.setTextSize(app.valueTextSize);
		buy3Volume.setGravity(Gravity.CENTER_HORIZONTAL);

		sell3Row.addView(sell3Label);
		sell3Row.addView(sell3Price);
		sell3Row.addView(sell3Volume);
		sell3Row.addView(createSpacer(true, size));

		sell3Row.addView(buy3Label);
		sell3Row.addView(buy3Price);
		sell3Row.addView(buy3Volume);
	}

	@Override
	public void onRefreshChanged(boolean timerTriggered) {
		// A refresh, timed or manual, runs a background quote query after the base class has
		// updated.
		super.onRefreshChanged(timerTriggered);

		// 查询数据
		queryAfterRefresh(true);
	}

	/**
	 * 设置标题
	 */
	@Override
	public void initTitle() {
		// A title passed through PARAM_TITLE wins; the defaults below apply only when it is empty.
		pageInfo.title = AppResources.getParam("PARAM_TITLE", true);
		if (AppResources.isEmpty(pageInfo.title)) {
			switch (pageInfo.actionId) {
			case 2103: // 买入
			case 2151:
			case 16010:
				if (AppContext.config.isPhone) {
					pageInfo.title = "委托买入";
				} else {
					// On pads the title comes from the list page's menu grid: the row whose column
					// 3 equals the action id gives column 2, and any exception falls back to the
					// default text.
					try {
						PadViewGroup pad = app.getPadGroup(groupId);
						if (pad.currentPage instanceof TradeListPanel) {
							String[][] menuItems = ((TradeListPanel) pad.currentPage).pageInfo.grid;
							for (int i = 0, icount = menuItems.length; i < icount; i++) {
								if (menuItems[i][3].equals(pageInfo.actionId + "")) {
									pageInfo.title = menuItems[i][2];
									break;
								}
							}
						}
					} catch (Exception e) {
						pageInfo.title = "委托买入";
					}
				}
				break;
			case 2104: // 卖出
			case 2152:
			case 16011:
				if (AppContext.config.isPhone) {
					pageInfo.title = "委托卖出";
				} else {
					try {
						PadViewGroup pad = app.getPadGroup(groupId);
						if (pad.currentPage instanceof TradeListPanel) {
							String[][] menuItems = ((TradeListPanel) pad.currentPage).pageInfo.grid;
							for (int i = 0, icount = menuItems.length; i < icount; i++) {
								if (menuItems[i][3].equals(pageInfo.actionId + "")) {
									pageInfo.title = menuItems[i][2];
									break;
								}
							}
						}
					} catch (Exception e) {
						pageInfo.title = "委托卖出";
					}
				}

				break;
			case 2110: // 行权
				pageInfo.title = "行权交易";
				break;
			case 2111: // 转股回售
				pageInfo.title = "转股回售";
				break;
			case 12319: // 逆向回购
				pageInfo.title = "逆向回购";
				break;
			case 12345: // 指定交易
				pageInfo.title = "指定交易";
				break;
			default:
				break;
			}
		}
		// The title bar is refreshed whether or not a title was found.
		refreshTitle();
	}

	/**
	 * 卖四/买四
	 */
	protected void buildSellRow4(LinearLayout.LayoutParams labelParams, LinearLayout.LayoutParams valueParams,
			LinearLayout.LayoutParams volumeParams, int size) {
		sell4Row = new LinearLayout(getContext());
		sell4Row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, size));
		sell4Row.setOrientation(LinearLayout.HORIZONTAL);
		sell4Row.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		sell4Row.setPadding(spacing * 3, 0, 0, spacing);

		sell4Label = new TextView(getContext());
		sell4Label.setLayoutParams(labelParams);
		sell4Label.setTextSize(app.valueTextSize);
		sell4Label.setText("卖四");

		sell4Price = new TextView(getContext());
		sell4Price.setLayoutParams(valueParams);
		sell4Price.setSingleLine();
		sell4Price.setTextSize(app.valueTextSize);
		setFillOnClick(sell4Price);

		sell4Volume = new TextView(getContext());
		sell4Volume.setLayoutParams(volumeParams);
		sell4Volume.setTextSize(app.valueTextSize);
		sell4Volume.setGravity(Gravity.CENTER_HORIZONTAL);

		buy4Label = new TextView(getContext());
		buy4Label.setLayoutParams(labelParams);
		buy4Label.setTextSize(app.valueTextSize);
		buy4Label.setText("买四");

		buy4Price = new TextView(getContext());
		buy4Price.setLayoutParams(valueParams);
		buy4Price.setTextSize(app.valueTextSize);
		setFillOnClick(buy4Price);

		buy4Volume = new TextView(getContext());
		buy4Volume.setLayoutParams(volumeParams);
		buy4Volume.setTextSize(app.valueTextSize);
		buy4Volume.setGravity(Gravity.CENTER_HORIZONTAL);

		sell4Row.addView(sell4Label);
		sell4Row.addView(sell4Price);
		sell4Row.addView(sell4Volume);
		sell4Row.addView(createSpacer(true, size));

		sell4Row.addView(buy4Label);
		sell4Row.addView(buy4Price);
		sell4Row.addView(buy4Volume);
	}

	/**
	 * 接收数据后显示界面
	 */
	@Override
	public void onDataReceived(RequestPacket packet) {
		// Action 117 builds the holdings picker from pageInfo.grid, using the column indexes found
		// by parseColumnIndexes.
		if (packet.action == 117) {
			if (pageInfo.grid != null && pageInfo.grid.length > 0) {
				if (stockIndex > pageInfo.grid[0].length) {
					return;
				}
			}

			String[] records = new String[pageInfo.grid == null ? 0 : pageInfo.grid.length];
			// Missing code or name columns are reported as a parameter error.
			if (stockIndex < 0 || nameIndex < 0) {
				showMessage(941, "", "参数错误!", 1);
				return;
			}

			// An empty grid, or one with two rows of one column, counts as no holdings.
			if (pageInfo.grid == null || pageInfo.grid.length <= 0 || (pageInfo.grid.length == 2 && pageInfo.grid[0].length == 1)) {
				showMessage(941, "", "查无持仓信息!", 1);
				return;
			}

			if (stockIndex >= pageInfo.grid[0].length || nameIndex >= pageInfo.grid[0].length
					|| (kyIndex >= 0 && kyIndex >= pageInfo.grid[0].length)) {
				showMessage(941, "", "参数错误!", 1);
				return;
			}

			// Each entry reads "name(code)", plus " available" when kyIndex exists, for example
			// "ABC(600000) 300". The code is left out when nameIndex fell back to stockIndex.
			for (int i = 0; i < records.length; i++) {
				String name = pageInfo.grid[i][nameIndex];
				if (nameIndex != stockIndex) {
					name += "(" + pageInfo.grid[i][stockIndex] + ")";
				}
				// These firm ids never show the available count in the picker.
				if (AppContext.config.firmId != 1500 && AppContext.config.firmId != 1502 && AppContext.config.firmId != 1501
						&& AppContext.config.firmId != 3700 && kyIndex >= 0) {
					name = name + " " + pageInfo.grid[i][kyIndex];
				}
				records[i] = name;
			}
			// The choice comes back through onDialogResult as request 117.
			new SelectionDialog(AppContext.activity, callbackHandler, 117, "选择持仓股票", records);
			closeProgress();
		} else {
			if (quoteRaw == null) {
				return;
			}

			// After a price change only the max count is redrawn, and priceChanged is reset here.
			if (priceChanged) {
				priceChanged = false;
				if (maxCountValue != null) {
					maxCountValue.setText(AppResources.formatValue(maxCountText, 2));
				}
				if (maxCountHint != null) {
					updateMaxCountText();
				}
			} else {

				// After queryAfterRefresh (dataPending false) the whole form is reloaded: first
				// account, code, name, price, hints, balance and the order-type placeholder.
				if (!dataPending) {
					selectedAccount = 0;

					showSelectedRow(0);

					// The inputs are rewritten only when they differ from the parsed values.
					if (!stockCode.equals(stockCodeInput.getText().toString())) {
						stockCodeInput.setText(stockCode);
					}
					if (!stockName.equals(stockNameView.getText().toString())) {
						if (!AppResources.isEmpty(price)) {
							priceInput.setText(price);
						}

					}
					stockNameView.setText(stockName);

					if (priceInput.getText().toString().equals("") || (price != null && price.equals(""))) {
						priceInput.setText(price);
					}

					updateMaxCountText();

					if (maxCountValue != null) {
						maxCountValue.setText(AppResources.formatValue(maxCountText, 2));
					}
					if (fundValue != null) {
						// An empty balance clears the fund text; otherwise it is formatted to 2
						// decimals.
						if (AppResources.isEmpty(bankBalance)) {
							fundValue.setText("");
						} else {
							fundValue.setText(AppResources.formatValue(bankBalance, 2));
						}

					}

					if (entrustTypeButton != null && currentPriceTypes == null) {
						entrustTypeButton.setText("委托方式");
						entrustTypeButton.setTextColor(grayColor);
					}

				}

				// The quote panel is redrawn from quoteTexts/quoteColors with the same cell layout
				// that resetView uses.
				if (maxCountValue != null) {
					maxCountValue.setText(AppResources.formatValue(maxCountText, 2));
				}
				if (quoteTexts != null) {

					latestPriceValue.setText(quoteTexts[0][1]);
					latestPriceValue.setTextColor(quoteColors[0][1]);

					showCountText(AppResources.formatValue(quoteTexts[1][5], 2),
							"JYBuyOrSell.doDealAfterGetData,n_sMaxCount=" + maxCountText);
					totalVolumeValue.setTextColor(quoteColors[1][5]);

					riseValue.setText(quoteTexts[0][3]);
					riseValue.setTextColor(quoteColors[0][3]);

					volumeValue.setText(quoteTexts[0][5]);
					volumeValue.setTextColor(quoteColors[0][5]);

					limitUpValue.setText(quoteTexts[1][1]);
					limitUpValue.setTextColor(quoteColors[1][1]);
					limitDownValue.setText(quoteTexts[1][3]);
					limitDownValue.setTextColor(quoteColors[1][3]);

					buy1Price.setText(quoteTexts[2][1]);
					buy1Volume.setText(AppResources.formatValue(quoteTexts[2][2], 2));
					sell1Price.setText(quoteTexts[2][4]);
					sell1Volume.setText(AppResources.formatValue(quoteTexts[2][5], 2));

					buy1Price.setTextColor(quoteColors[2][1]);
					buy1Volume.setTextColor(quoteColors[2][2]);
					sell1Price.setTextColor(quoteColors[2][4]);
					sell1Volume.setTextColor(quoteColors[2][5]);

					buy2Price.setText(quoteTexts[3][1]);
					buy2Volume.setText(AppResources.formatValue(quoteTexts[3][2], 2));
					sell2Price.setText(quoteTexts[3][4]);
					sell2Volume.setText(AppResources.formatValue(quoteTexts[3][5], 2));

					buy2Price.setTextColor(quoteColors[3][1]);
					buy2Volume.setTextColor(quoteColors[3][2]);
					sell2Price.setTextColor(quoteColors[3][4]);
					sell2Volume.setTextColor(quoteColors[3][5]);

					buy3Price.setText(quoteTexts[4][1]);
					buy3Volume.setText(AppResources.formatValue(quoteTexts[4][2], 2));
					sell3Price.setText(quoteTexts[4][4]);
					sell3Volume.setText(AppResources.formatValue(quoteTexts[4][5], 2));

					buy3Price.setTextColor(quoteColors[4][1]);
					buy3Volume.setTextColor(quoteColors[4][2]);
					sell3Price.setTextColor(quoteColors[4][4]);
					sell3Volume.setTextColor(quoteColors[4][5]);

					buy4Price.setText(quoteTexts[5][1]);
					buy4Volume.setText(AppResources.formatValue(quoteTexts[5][2], 2));
					sell4Price.setText(quoteTexts[5][4]);
					sell4Volume.setText(AppResources.formatValue(quoteTexts[5][5], 2));

					buy4Price.setTextColor(quoteColors[5][1]);
					buy4Volume.setTextColor(quoteColors[5][2]);
					sell4Price.setTextColor(quoteColors[5][4]);
					sell4Volume.setTextColor(quoteColors[5][5]);

					buy5Price.setText(quoteTexts[6][1]);
					buy5Volume.setText(AppResources.formatValue(quoteTexts[6][2], 2));
					sell5Price.setText(quoteTexts[6][4]);
					sell5Volume.setText(AppResources.formatValue(quoteTexts[6][5], 2));

					buy5Price.setTextColor(quoteColors[6][1]);
					buy5Volume.setTextColor(quoteColors[6][2]);
					sell5Price.setTextColor(quoteColors[6][4]);
					sell5Volume.setTextColor(quoteColors[6][5]);

					refreshView();

				}
			}
		}
	}

	/**
	 * 刷新查询数据
	 * 
	 * @param background
	 */
	@Override
	public void queryAfterRefresh(boolean background) {
		// dataPending is cleared so the reply reloads the form; isQuerying blocks submits and
		// queryData until onResponse clears it.
		dataPending = false;
		isQuerying = true;
		RequestPacket packet = null;
		switch (pageInfo.actionId) {
		case 2103: // 委托买入
		case 2151:
		case 12345: // 指定交易
			if (!skipQuery) {
				// Views are built lazily: a missing account row means rebuildLayout has not run
				// yet.
				if (accountRow == null) {
					rebuildLayout();
				}
				if (!AppResources.isEmpty(stockCode)) {
					packet = new RequestPacket(150, 1, this);
				} else {
					// Without a code the empty state is shown and nothing is sent.
					showEmptyState();
					return;
				}
			} else {
				// With skipQuery set, the accepted confirmation is sent as submit action 110
				// without a waiting indicator.
				packet = new RequestPacket(110, 1, this);
				packet.showWaiting = false;
			}
			break;
		case 2104: // 委托卖出
		case 2152:
			if (!skipQuery) {
				if (accountRow == null) {
					rebuildLayout();
				}
				if (!AppResources.isEmpty(stockCode)) {
					// Sell pages send 150 for trade type 2 with firm id 3500 and 151 otherwise;
					// for trade type 2 an action-116 balance query goes out as well, and the
					// method returns after sending them itself.
					if (AppContext.config.tradeType == 2 && AppContext.config.firmId == 3500) {
						packet = new RequestPacket(150, 1, this);
					}
					if (packet == null) {
						packet = new RequestPacket(151, 1, this);
					}

					if (packet != null) {
						packet.isBackground = background;
						packet.send();
					}

					if (AppContext.config.tradeType == 2) {
						RequestPacket accountPacket = new RequestPacket(116, 1, this);
						if (accountPacket != null) {
							accountPacket.isBackground = background;
							accountPacket.send();
						}
					}
					return;
				} else {
					showEmptyState();
					return;
				}
			} else {
				packet = new RequestPacket(110, 1, this);
				packet.showWaiting = false;
			}
			break;
		case 2110: // 行权
			if (!skipQuery) {
				if (accountRow == null) {
					rebuildLayout();
				}
				if (!AppResources.isEmpty(stockCode)) {
					packet = new RequestPacket(151, 1, this);
				} else {
					showEmptyState();
					return;
				}
			} else {
				packet = new RequestPacket(110, 1, this);
				packet.showWaiting = false;
			}
			break;
		case 2111: // 转股回售
			if (!skipQuery) {
				if (accountRow == null) {
					rebuildLayout();
				}
				if (!AppResources.isEmpty(stockCode)) {
					packet = new RequestPacket(151, 1, this);
				} else {
					showEmptyState();
					return;
				}
			} else {
				// On the 2111 page submits use 350 for conversion (mode 3) and 351 for sell-back.
				packet = new RequestPacket(tradeMode == 3 ? 350 : 351, 1, this);
				packet.showWaiting = false;
			}
			break;
		case 12319: // 逆向回购
			if (!skipQuery) {
				if (accountRow == null) {
					rebuildLayout();
				}
				if (!AppResources.isEmpty(stockCode)) {
					// The 12319 page queries with action 150 even though it is a sell-side page.
					packet = new RequestPacket(150, 1, this);
				} else {
					showEmptyState();
					return;
				}
			} else {
				packet = new RequestPacket(110, 1, this);
				packet.showWaiting = false;
			}
			break;
		default:
			return;
		}

		if (packet != null) {
			packet.isBackground = background;
			packet.send();
		}

	}

	/**
	 * 卖五/买五
	 * 
	 * @param labelParams
	 * @param valueParams
	 * @param volumeParams
	 * @param size
	 */
	protected void buildSellRow5(LinearLayout.LayoutParams labelParams, LinearLayout.LayoutParams valueParams,
			LinearLayout.LayoutParams volumeParams, int size) {
		sell5Row = new LinearLayout(getContext());
		sell5Row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, size));
		sell5Row.setOrientation(LinearLayout.HORIZONTAL);
		sell5Row.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		sell5Row.setPadding(spacing * 3, 0, 0, spacing);

		sell5Label = new TextView(getContext());
		sell5Label.setLayoutParams(labelParams);
		sell5Label.setTextSize(app.valueTextSize);
		sell5Label.setText("卖五");

		sell5Price = new TextView(getContext());
		sell5Price.setLayoutParams(valueParams);
		sell5Price.setSingleLine();
		sell5Price.setTextSize(app.valueTextSize);
		setFillOnClick(sell5Price);

		sell5Volume = new TextView(getContext());
		sell5Volume.setLayoutParams(volumeParams);
		sell5Volume.setTextSize(app.valueTextSize);
		sell5Volume.setGravity(Gravity.CENTER_HORIZONTAL);

		buy5Label = new TextView(getContext());
		buy5Label.setLayoutParams(labelParams);
		buy5Label.setTextSize(app.valueTextSize);
		buy5Label.setText("买五");

		buy5Price = new TextView(getContext());
		buy5Price.setLayoutParams(valueParams);
		buy5Price.setTextSize(app.valueTextSize);
		setFillOnClick(buy5Price);

		buy5Volume = new TextView(getContext());
		buy5Volume.setLayoutParams(volumeParams);
		buy5Volume.setTextSize(app.valueTextSize);
		buy5Volume.setGravity(Gravity.CENTER_HORIZONTAL);

		sell5Row.addView(sell5Label);
		sell5Row.addView(sell5Price);
		sell5Row.addView(sell5Volume);
		// The fifth level row follows the same layout as the first, with its line-divided gap.
		sell5Row.addView(createSpacer(true, size));

		sell5Row.addView(buy5Label);
		sell5Row.addView(buy5Price);
		sell5Row.addView(buy5Volume);
	}

	/**
	 * Fills a type query with StartPos 0, the current code and MaxCount 999, then returns null
	 * like the other builders.
	 */
	public byte[] buildTransTypeRequest(RequestPacket packet) {
		try {
			// 加入公用请求参数中
			packet.addCommonParams();

			packet.put("StartPos", "0");
			packet.put("StockCode", stockCode);
			packet.put("MaxCount", "999");

		} catch (Exception ex) {
			Logger.debug("error", Logger.getStackTrace(ex));
		}

		return null;
	}

	@Override
	public void onDetach() {
		// The cache is cleared before the base class detaches the page.
		clearCache();
		super.onDetach();
	}

	/** 根据市场更新委托方式 */
	public void updatePriceTypes(String accountType) {
		// The account type's prefix picks the table: "SH" the Shanghai list, "SZ" the Shenzhen
		// list, anything else a single limit-order row.
		if (accountType.startsWith("SH")) {
			currentPriceTypes = hzPriceTypes;
		} else if (accountType.startsWith("SZ")) {
			currentPriceTypes = szPriceTypes;
		} else {
			currentPriceTypes = new String[][] { { "限价委托", "0" } };
		}
		if (entrustTypeButton != null && currentPriceTypes != null) {
			// selectedPriceType must fall inside the table; when it does not, the button and price
			// input are left unchanged.
			if (currentPriceTypes.length > 0 && selectedPriceType < currentPriceTypes.length) {
				entrustTypeButton.setText(currentPriceTypes[selectedPriceType][0]);
				entrustTypeButton.setTextColor(darkColor);
				priceTypeCode = currentPriceTypes[selectedPriceType][1];
				// A non-"0" type is a market order: the price input shows "市价委托" and is locked.
				// Going back to "0" unlocks it and, during a type selection, puts the saved price
				// back.
				if (!priceTypeCode.equals("0")) {
					priceInput.setText("市价委托");
					priceInput.setClickable(false);
					priceInput.setEnabled(false);
					priceInput.setFocusable(false);
				} else {
					if (selectingPrice) {

						priceInput.setText(price);
					}

					priceInput.setClickable(true);
					priceInput.setEnabled(true);
					priceInput.setFocusable(true);
				}
			}
		}
	}

	/**
	 * 建立股票信息查询参数
	 * 
	 * @param packet
	 * @return
	 */
	public byte[] buildStockInfoRequest(RequestPacket packet) {
		// Sets the buy/sell flag ("0" buy, "1" sell) from the action id; unlisted ids send "0".
		String buySellFlag = "0";
		switch (pageInfo.actionId) {
		case 2103:
		case 3005:
		case 3007:
		case 3009:
		case 13016:
			buySellFlag = "0";
			break;
		case 2104:
		case 3006:
		case 3008:
		case 3010:
		case 12319:
		case 13017:
			buySellFlag = "1";
			break;
		case 2110:
			buySellFlag = "1";
			break;
		case 2111:
			buySellFlag = "1";
			break;
		case 2151:
			buySellFlag = "0";
			break;
		case 2152:
			buySellFlag = "1";
			break;
		default:
			break;
		}

		try {
			// The flag is stored in packet.tag, where onDataResponse reads it to choose action 150
			// or 151 for the follow-up query.
			packet.tag = buySellFlag;

			// 加入公用请求参数中
			packet.addCommonParams();
			packet.put("StockCode", stockCode);
			packet.put("BuySell", buySellFlag);
			packet.put("NewMarketNo", marketNo);
			// The account type is read from the first account row, not the selected one.
			packet.put("WTACCOUNTTYPE", accountRows[0][1]);
			packet.put("Price", price);

		} catch (Exception ex) {
			Logger.debug("error", Logger.getStackTrace(ex));
		}

		return null;
	}

	protected View createColoredDivider(boolean light) {
		// Dividers have height only in the dark theme: 1 dp for light ones and 7 dp for heavy
		// ones.
		int height = 0;
		if (app.isDarkTheme()) {
			if (light) {
				height = app.dip(1);
			} else {
				height = app.dip(7);
			}

		}
		LinearLayout divider = new LinearLayout(getContext());
		divider.setLayoutParams(new LinearLayout.LayoutParams(getPageWidth(), height));
		divider.setBackgroundColor(Color.rgb(34, 34, 34));
		divider.setPadding(spacing * 3, 0, spacing * 3, 0);
		// A light divider holds a 1 dp grey line across the page width.
		if (light) {
			// 加入一条横线
			TextView lineView = new TextView(divider.getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getPageWidth(), app.dip(1));
			params.gravity = Gravity.CENTER;
			lineView.setLayoutParams(params);
			lineView.setBackgroundColor(Color.rgb(43, 43, 43));
			divider.addView(lineView);
		}
		return divider;
	}

	/**
	 * 如果数据中有小数点，则去掉小数点
	 */
	public String removeDot(String value) {
		// "10.50" becomes "1050"; text without a dot makes substring fail, and the result is then
		// null.
		String ret = null;

		try {
			ret = value.substring(0, value.indexOf('.')) + value.substring(value.indexOf('.') + 1);
		} catch (Exception ex) {
		}

		return ret;
	}

	/**
	 * 建立分页查询参数
	 * 
	 * @param packet
	 * @return
	 */
	public byte[] buildPageRequest(RequestPacket packet) {
		// Asks for up to 999 rows starting at position 1.
		try {
			packet.addCommonParams();
			packet.put("StartPos", "1");
			packet.put("MaxCount", "999");

		} catch (Exception ex) {
			Logger.debug("error", Logger.getStackTrace(ex));
		}
		return null;
	}

	/**
	 * 根据焦点设置股票代码输入框内容
	 */
	public void updateInputHint(String reply) {
		// With focus the input shows the raw code limited to maxCodeLength; without focus it shows
		// "name code", such as "ABC 600000", under a 100-character limit so the longer text fits.
		if (stockCodeInput != null) {
			if (stockCodeInput.hasFocus()) {
				stockCodeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxCodeLength) });
				stockCodeInput.setText(stockCode);
			} else {
				stockCodeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
				if (!AppResources.isEmpty(stockCode)) {
					stockCodeInput.setText(stockName + " " + stockCode);
				} else {
					stockCodeInput.setText("");
				}
			}
		}
		Logger.debug("setCountTextView", "flag=" + reply);
	}

	/** 解析持仓列表的相关索引数据 */
	protected boolean parseColumnIndexes(RequestPacket packet) {
		// Column indexes come from the reply, with alternative keys tried when the first key is
		// missing.
		stockIndex = packet.data.getInt("StockIndex", -1);
		if (stockIndex < 0) {
			stockIndex = packet.data.getInt("StockCodeIndex", -1);
		}
		nameIndex = packet.data.getInt("StockNameIndex", -1);
		if (nameIndex == -1) {
			nameIndex = packet.data.getInt("StockName", -1);
			if (nameIndex == -1) {
				// With no name column the code column stands in, so the picker shows the code
				// alone.
				nameIndex = stockIndex;
			}
		}
		kyIndex = packet.data.getInt("KYIndex", -1);

		// A negative row count shows the reply's error message and stops parsing.
		int totalRows = packet.data.getInt("MaxCount");

		if (totalRows < 0) {
			if (packet.errorMessage != null && !packet.errorMessage.equals("")) {
				showMessage(941, "", packet.errorMessage, 1);
			} else {
				showMessage(941, "", packet.errorMessage, 1);
			}
			return true;
		}

		pageInfo.rowCount = totalRows;
		String gridData = packet.data.getString("Grid");
		if (gridData != null) {
			pageInfo.grid = app.parseHoldings(callbackHandler, packet); // 去掉表头(第0行)
		}

		return true;
	}

	public String buildConfirmText(String msg) {

		// In compact mode the question can use the verb stored under key "1" of
		// PARAM_DialogBUTTONS, for example "是否买入该证券?"; otherwise the default question is appended.
		if (AppContext.isCompactMode()) {
			String buttons = AppResources.getParam("PARAM_DialogBUTTONS", false);
			if (!AppResources.isEmpty(buttons)) {
				String option = app.getValue(buttons, "1");
				if (!AppResources.isEmpty(option)) {
					return msg + String.format("是否%s该证券?", option);
				}
			}
		}

		return msg + "是否同意发出该笔委托?";
	}

	/** 解析可用余额 */
	protected boolean parseUsableAccount(RequestPacket packet) {
		// The balance column and main-account flag column come from the reply; the balance is
		// reset to "" before parsing.
		int balanceIndex = packet.data.getInt("USABLEINDEX", -1);
		int flagIndex = packet.data.getInt("MainAccountindex", -1);
		String gridData = packet.data.getString("Grid");
		bankBalance = "";

		if (gridData != null) {
			int rowCount = RequestPacket.countLines(gridData, 13);
			String[][] tempItems = RequestPacket.parseGrid(gridData, rowCount);
			if (tempItems != null && tempItems.length > 0) {
				// Missing or out-of-range indexes are reported as a missing main-account flag.
				if (balanceIndex < 0 || balanceIndex >= tempItems[0].length || flagIndex < 0 || flagIndex >= tempItems[0].length) {
					showMessage(941, "", "未提供主账号标识", 3);
					return true;
				}
				// The first row whose flag is "1" supplies the balance; with no such row the
				// balance stays "".
				for (String[] itemValues : tempItems) {
					if ("1".equals(itemValues[flagIndex])) {
						bankBalance = itemValues[balanceIndex];
						return true;
					}
				}
			}
		}

		return true;
	}

	/**
	 * 显示已选择的股东账号
	 * 
	 * @param whichAccount
	 */
	public void showSelectedRow(int whichAccount) {
		// whichAccount must index an existing row with at least three columns: code, type and max
		// count.
		if (accountRows != null && accountRows.length > 0) {
			accountValue.setText(accountRows[whichAccount][0]);
			maxCountText = accountRows[whichAccount][2];

			accountCode = accountRows[whichAccount][0];
			accountType = accountRows[whichAccount][1];
		} else {
			accountCode = "";
			accountType = "";
			maxCountText = "";
		}

		switch (pageInfo.actionId) {
		case 2104:
		case 2151:
		case 2152:
			// A different stock name resets the order type to the first entry.
			if (!stockName.equals(stockNameView.getText().toString())) {
				selectedPriceType = 0;
			}
			if (accountRows != null && accountRows.length > 0) {
				updatePriceTypes(accountRows[whichAccount][1]);
			}
			break;
		default:
			break;
		}

		// The hint and the page are refreshed after the account fields have changed.
		updateMaxCountText();

		refreshView();
	}

	/**
	 * 建立分享下单参数
	 * 
	 * @param packet
	 * @return
	 */
	protected byte[] buildDealRequest(RequestPacket packet) {
		// Each field is looked up by key in the pendingOrder text, while branch code and account
		// number come from AppContext.account.
		try {
			packet.addCommonParams();
			packet.put("StockCode", app.getValue(pendingOrder, "stockcode"));
			packet.put("stockname", app.getValue(pendingOrder, "stockname"));
			packet.put("direction", app.getValue(pendingOrder, "direction"));
			packet.put("Price", app.getValue(pendingOrder, "price"));
			packet.put("yybcode", AppContext.account.branchCode);
			packet.put("remark", app.getValue(pendingOrder, "remark"));
			packet.put("gdaccount", AppContext.account.accountNo);
			packet.put("zjaccount", app.getValue(pendingOrder, "zjaccount"));
			packet.put("consign", app.getValue(pendingOrder, "volume"));
			packet.put("contract_no", app.getValue(pendingOrder, "contract_no"));

			// 发过后就删除掉
			pendingOrder = "";
		} catch (Exception ex) {
			Logger.debug("error", Logger.getStackTrace(ex));
		}

		return null;

	}

	protected View createDividerRow(int color) {
		// Dividers have height only in the dark theme (one spacing unit) and collapse to 0
		// otherwise.
		int height = 0;
		if (app.isDarkTheme()) {
			height = spacing;
		}
		LinearLayout divider = new LinearLayout(getContext());
		divider.setLayoutParams(new LinearLayout.LayoutParams(getPageWidth(), height));
		divider.setBackgroundColor(color);

		return divider;
	}

	/**
	 * 建立行情查询参数
	 * 
	 * @param packet
	 * @return
	 */
	protected byte[] buildQueryRequest(RequestPacket packet) {
		try {
			packet.addCommonParams();
			packet.put("StartPos", "1");
			packet.put("MaxCount", "100");
			packet.put("StockCode", stockCode);
			packet.put("NeedCheck", needCheckFlag);
			// The typed price is sent only after a price change, so the reply's max count matches
			// that price.
			if (priceChanged && priceInput != null) {
				packet.put("Price", priceInput.getText().toString());
				Logger.debug("IsBg150", "Price=" + priceInput.getText().toString());
			}

			// The 12319 page sends a fixed PriceType of "4".
			if (pageInfo.actionId == 12319) {
				packet.put("PriceType", "4");
			}

			// 参加批量下单时的提示标记
			if (packet.action == 150) {
				batchFlag = "1";
				batchMode = -2;
				batchMoney = "";
				packet.put("CommBatchEntrustInfo", batchFlag);
			}
			if (packet.isBackground) {
				packet.put("StockIndex", "1");
			}

			// For trade type 2 the direction is "1"/"2" on the 2103/2104/2151/2152 pages and
			// "B"/"S" on the 3005 to 3010 and 13016/13017 pages; other ids send no Direction.
			if (AppContext.config.tradeType == 2) {
				String buysell = "";
				switch (pageInfo.actionId) {
				case 2103: // 买入
				case 2151:
					buysell = "1";
					break;
				case 2104: // 卖出
				case 2152:
					buysell = "2";
					break;
				case 3005: // 买入
					buysell = "B";
					break;
				case 3006: // 卖出
					buysell = "S";
					break;
				case 3007: // 买入
					buysell = "B";
					break;
				case 3008: // 卖出
					buysell = "S";
					break;
				case 3009: // 买入
				case 13016:
					buysell = "B";
					break;
				case 3010: // 卖出
				case 13017:
					buysell = "S";
					break;
				case 12318:
					buysell = "1";
					break;
				default:
					break;
				}
				if (!AppResources.isEmpty(buysell)) {
					packet.put("Direction", buysell);
				}
			}

			// Account-query mode sends the login account and the local price; otherwise the market
			// number is sent when known. Both modes add the selected account type, name and code
			// when they are set.
			if (AppContext.config.useAccountQuery()) {
				packet.put("Account", AppContext.account.accountNo);
				packet.put("Accountlist", "1");
				packet.put("Price", price);
				packet.put("AccountIndex", "1");

				if (!AppResources.isEmpty(accountType)) {
					packet.put("WTACCOUNTTYPE", accountType);
					packet.put("Title", stockName);
				}
				if (!AppResources.isEmpty(accountCode)) {
					packet.put("WTAccount", accountCode);
				}

			} else {
				packet.put("AccountList", "1");
				if (!AppResources.isEmpty(marketNo)) {
					packet.put("NewMarketNo", marketNo);
				}
				if (!AppResources.isEmpty(accountType)) {
					packet.put("WTACCOUNTTYPE", accountType);
					packet.put("Title", stockName);
				}
				if (!AppResources.isEmpty(accountCode)) {
					packet.put("WTAccount", accountCode);
				}
			}

		} catch (Exception ex) {
			Logger.debug("error", Logger.getStackTrace(ex));
		}

		return null;
	}

	/**
	 * 建立下单参数
	 * 
	 * @param packet
	 * @return
	 */
	protected byte[] buildSubmitRequest(RequestPacket packet) {
		try {
			// 加入公用请求参数中
			packet.addCommonParams();

			// The account type and code come from the selected account row.
			packet.put("WTAccountType", accountRows[selectedAccount][1]);
			packet.put("WTAccount", accountRows[selectedAccount][0]);
			packet.put("StockCode", stockCode);
			// Modes 5 and 6 with a type other than the first send "1" as the price; otherwise the
			// entered price is sent.
			if ((tradeMode == 5 || tradeMode == 6) && selectedPriceType > 0) {
				packet.put("Price", "1");
			} else {
				packet.put("Price", price);
			}
			packet.put("Volume", volume);

			direction = "";

			String priceType = "";
			// tradeMode fixes the direction and price type: modes 0, 1, 7 and 8 use limit "0",
			// mode 2 uses "P", and modes 5 and 6 use the chosen type's code.
			switch (tradeMode) {
			case 0: // 买入
				priceType = "0";
				direction = "B";
				break;
			case 1: // 卖出
				priceType = "0";
				direction = "S";
				break;
			case 2: // 行权
				priceType = "P";
				direction = "B";
				break;
			case 3: // 转股
			case 4: // 回售
				// 不再加入方向和委托方式
				skipQuery = false;
				return null;
			case 5:
				direction = "B";
				priceType = priceTypeCode;
				break;
			case 6:
				direction = "S";
				priceType = priceTypeCode;
				break;
			case 7:
				priceType = "0";
				direction = "B";
				break;
			case 8:
				priceType = "0";
				direction = "S";
				break;
			default:
				break;
			}

			packet.put("Direction", direction);
			// The 16010/16011 pages send the chosen type's code as DIRECTION and the price type as
			// timeinforce; other pages send the batch flag and PriceType.
			switch (pageInfo.actionId) {
			case 16010:
			case 16011:
				packet.put("DIRECTION", currentPriceTypes[selectedPriceType][1] + "");
				packet.put("timeinforce", priceType);
				break;
			default:
				// 参加批量下单时的提示标记
				batchFlag = "1";
				packet.put("CommBatchEntrustInfo", batchFlag);

				packet.put("PriceType", priceType);
				break;
			}

		} catch (Exception ex) {
			Logger.debug("error", Logger.getStackTrace(ex));
		}

		// skipQuery is cleared so the next query is a quote query again.
		skipQuery = false;
		return null;
	}

	/**
	 * 解析交易类型
	 * 
	 * @param packet
	 */
	public boolean parseTransType(RequestPacket packet) {
		// Reads the type from row 1 at TransTypeIndex when that index is inside the first row.
		int rowCount = packet.data.getInt("MaxCount");

		if (rowCount > 0) {
			transIndex = packet.data.getInt("TransTypeIndex", -1);
			String gridData = packet.data.getString("Grid");
			if (gridData != null) {
				String[][] tempItems = RequestPacket.parseGrid(gridData, rowCount);
				if (transIndex < tempItems[0].length) {
					transType = tempItems[1][transIndex];
				}
			}
		}
		return true;
	}

	/** 解析行情相关信息 */
	protected boolean parseQuoteData(RequestPacket packet) {
		// Balance fallbacks run in order BankLsh, Usable, BankVolume; when all three are empty the
		// balance is "0".
		if (app.isResponseValid(packet)) {
			String temp = packet.data.getString("BankLsh");
			if (AppResources.isEmpty(temp)) {
				temp = packet.data.getString("Usable");
				if (AppResources.isEmpty(temp)) {
					temp = packet.data.getString("BankVolume");
				}
			}
			if (!AppResources.isEmpty(temp)) {
				bankBalance = passthroughText(temp, 2);
			} else {
				bankBalance = "0";
			}
			// Used only when passthroughText returned empty text; BankVolume, or "", is then used.
			if (AppResources.isEmpty(bankBalance)) {
				temp = packet.data.getString("BankVolume");
				if (temp != null) {
					bankBalance = temp;
				} else {
					bankBalance = "";
				}
			}

			// Without a Title the name and price are cleared.
			temp = packet.data.getString("Title");
			if (temp != null) {
				stockName = temp;
			} else {
				stockName = "";
				price = "";
			}

			temp = packet.data.getString("StockCode");
			if (!AppResources.isEmpty(temp)) {
				stockCode = temp;
			}

			// ContactID replaces the price only when the code differs from the last reply's code,
			// so a price the user typed survives a refresh of the same code.
			temp = packet.data.getString("ContactID");
			if (temp != null) {
				if (lastStockCode == null || !stockCode.equals(lastStockCode)) {
					price = temp;
				}

				lastStockCode = stockCode;
			} else {
				lastStockCode = stockCode;
			}

			// When isPriceFromServer approves this action id, the reply's Price becomes lastPrice
			// and fills an empty price; otherwise lastPrice copies the price.
			if (isPriceFromServer(pageInfo.actionId)) {
				temp = packet.data.getString("Price");
				if (!AppResources.isEmpty(temp)) {
					lastPrice = temp;
					lastStockCode = stockCode;
				} else {
					lastPrice = price;
					lastStockCode = stockCode;
				}

				if (AppResources.isEmpty(price)) {
					price = lastPrice;
				}
			} else {
				lastPrice = price;
			}

			temp = packet.data.getString("buysell");
			// The bid/ask string is present: a new code resets the account choice, and lastCodeKey
			// is set, which lets submitOrder go ahead.
			if (temp != null) {
				// 如果不是当前股票,就是进行了切换
				if (!stockCode.equals(lastCodeKey)) {
					selectedAccount = 0;
				}
				lastCodeKey = stockCode;
				quoteRaw = temp;

				// '|'-separated fields: 0 total volume, 1-2 and 3-4 level-one buy and sell
				// price/volume, 5 previous close, 6-7 limit up and down, 8-15 levels two to five
				// on the buy side, 16-23 levels two to five on the sell side, 24 current volume,
				// 25 rise.
				String[] brief = AppResources.split(quoteRaw, '|');

				totalVolumeText = getArrayItem(brief, 0);

				previousClose = getArrayItem(brief, 5);

				quoteTexts = new String[][] {
						{ "最新", lastPrice, "涨幅", getArrayItem(brief, 25), "现量", getArrayItem(brief, 24) },
						{ "涨停", getArrayItem(brief, 6), "跌停", getArrayItem(brief, 7), "总量", getArrayItem(brief, 0) },
						{ "买一", getArrayItem(brief, 1), getArrayItem(brief, 2), "卖一", getArrayItem(brief, 3), getArrayItem(brief, 4) },
						{ "买二", getArrayItem(brief, 8), getArrayItem(brief, 9), "卖二", getArrayItem(brief, 16), getArrayItem(brief, 17) },
						{ "买三", getArrayItem(brief, 10), getArrayItem(brief, 11), "卖三", getArrayItem(brief, 18), getArrayItem(brief, 19) },
						{ "买四", getArrayItem(brief, 12), getArrayItem(brief, 13), "卖四", getArrayItem(brief, 20), getArrayItem(brief, 21) },
						{ "买五", getArrayItem(brief, 14), getArrayItem(brief, 15), "卖五", getArrayItem(brief, 22), getArrayItem(brief, 23) } };

				try {
					// Prices are coloured against the previous close, volumes use colorVolume and
					// labels colorNormal; the latest price decides the colour of both the price
					// cell and the rise cell.
					int closeValue = AppResources.parseInt(removeDot(previousClose));

					quoteColors = new int[][] {
							{ AppResources.colorNormal, comparePrice(lastPrice, closeValue), AppResources.colorNormal, comparePrice(lastPrice, closeValue),
									AppResources.colorNormal, AppResources.colorVolume },
							{ AppResources.colorNormal, comparePrice(getArrayItem(brief, 6), closeValue), AppResources.colorNormal,
									comparePrice(getArrayItem(brief, 7), closeValue), AppResources.colorNormal, AppResources.colorVolume },
							{ AppResources.colorNormal, comparePrice(getArrayItem(brief, 1), closeValue), AppResources.colorVolume,
									AppResources.colorNormal, comparePrice(getArrayItem(brief, 3), closeValue), AppResources.colorVolume },
							{ AppResources.colorNormal, comparePrice(getArrayItem(brief, 8), closeValue), AppResources.colorVolume,
									AppResources.colorNormal, comparePrice(getArrayItem(brief, 16), closeValue), AppResources.colorVolume },
							{ AppResources.colorNormal, comparePrice(getArrayItem(brief, 10), closeValue), AppResources.colorVolume,
									AppResources.colorNormal, comparePrice(getArrayItem(brief, 18), closeValue), AppResources.colorVolume },
							{ AppResources.colorNormal, comparePrice(getArrayItem(brief, 12), closeValue), AppResources.colorVolume,
									AppResources.colorNormal, comparePrice(getArrayItem(brief, 20), closeValue), AppResources.colorVolume },
							{ AppResources.colorNormal, comparePrice(getArrayItem(brief, 14), closeValue), AppResources.colorVolume,
									AppResources.colorNormal, comparePrice(getArrayItem(brief, 22), closeValue), AppResources.colorVolume } };
				} catch (Exception ex) {
					// If colouring fails, the current table is reset to colorNormal.
					for (int i = 0; i < quoteTexts.length; i++) {
						for (int j = 0; j < quoteTexts[i].length; j++) {
							quoteColors[i][j] = AppResources.colorNormal;
						}
					}
				}

				// In the dark theme an empty or "--" current volume hides that pair.
				if (app.isDarkTheme()) {
					if (getArrayItem(brief, 24).equals("") || getArrayItem(brief, 24).equals("--")) {
						quoteTexts[0][4] = "";
						quoteTexts[0][5] = "";
					}
				}

			} else {
				// Without bid/ask data the panel is blank and the previous close becomes "0.00".
				totalVolumeText = "";
				previousClose = "0.00";

				initQuoteTable();
			}
		}

		// The account grid is parsed even when the reply failed isResponseValid.
		boolean ok = parseAccountGrid(packet);

		// 买入时获取批量下单标记
		if (packet.action == 150) {
			String value = packet.data.getString("CommBatchEntrustInfo");
			// An empty flag becomes -2; any other value is parsed as an int.
			batchMode = Integer.parseInt(AppResources.isEmpty(value) ? "-2" : value);

			batchMoney = packet.data.getString("BankMoney");
			if (AppResources.isEmpty(batchMoney)) {
				batchMoney = "";
			}
		} else {
			// Replies from other actions reset the batch state.
			batchMode = -2;
			batchMoney = "";
		}

		return ok;
	}

	/** 解析股票信息 */
	public boolean parseStockInfo(RequestPacket packet) {
		String temp = packet.data.getString("StockCode");
		if (!AppResources.isEmpty(temp)) {
			stockCode = temp;
		}

		temp = packet.data.getString("Title");
		if (temp != null) {
			stockName = temp;
		} else {
			stockName = "";
			price = "";
		}

		// The reply's Price replaces the local price; ContactID can still override it below for a
		// new code.
		price = packet.data.getString("Price");

		temp = packet.data.getString("ContactID");
		if (temp != null) {
			if (lastStockCode == null || !stockCode.equals(lastStockCode)) {
				price = temp;
			}

			lastStockCode = stockCode;
		} else {
			lastStockCode = stockCode;
		}
		if (isPriceFromServer(pageInfo.actionId)) {
			temp = packet.data.getString("Price");
			if (!AppResources.isEmpty(temp)) {
				lastPrice = temp;
				lastStockCode = stockCode;
			} else {
				lastPrice = price;
				lastStockCode = stockCode;
			}
		} else {
			lastPrice = price;
		}

		temp = packet.data.getString("buysell");
		if (temp != null) {
			// 给缓存变量设置数据
			lastCodeKey = stockCode;
			quoteRaw = temp;

			String[] brief = AppResources.split(quoteRaw, '|');

			totalVolumeText = getArrayItem(brief, 0);

			previousClose = getArrayItem(brief, 5);

			quoteTexts = new String[][] {
					{ "最新", lastPrice, "涨幅", getArrayItem(brief, 25), "现量", getArrayItem(brief, 24) },
					{ "涨停", getArrayItem(brief, 6), "跌停", getArrayItem(brief, 7), "总量", getArrayItem(brief, 0) },
					{ "买一", getArrayItem(brief, 1), getArrayItem(brief, 2), "卖一", getArrayItem(brief, 3), getArrayItem(brief, 4) },
					{ "买二", getArrayItem(brief, 8), getArrayItem(brief, 9), "卖二", getArrayItem(brief, 16), getArrayItem(brief, 17) },
					{ "买三", getArrayItem(brief, 10), getArrayItem(brief, 11), "卖三", getArrayItem(brief, 18), getArrayItem(brief, 19) },
					{ "买四", getArrayItem(brief, 12), getArrayItem(brief, 13), "卖四", getArrayItem(brief, 20), getArrayItem(brief, 21) },
					{ "买五", getArrayItem(brief, 14), getArrayItem(brief, 15), "卖五", getArrayItem(brief, 22), getArrayItem(brief, 23) } };

			try {
				int closeValue = AppResources.parseInt(removeDot(previousClose));

				// Same cell layout as parseQuoteData, but volume cells use colorNormal here.
				quoteColors = new int[][] {
						{ AppResources.colorNormal, comparePrice(lastPrice, closeValue), AppResources.colorNormal, comparePrice(lastPrice, closeValue),
								AppResources.colorNormal, AppResources.colorVolume },
						{ AppResources.colorNormal, comparePrice(getArrayItem(brief, 6), closeValue), AppResources.colorNormal,
								comparePrice(getArrayItem(brief, 7), closeValue), AppResources.colorNormal, AppResources.colorNormal },
						{ AppResources.colorNormal, comparePrice(getArrayItem(brief, 1), closeValue), AppResources.colorNormal,
								AppResources.colorNormal, comparePrice(getArrayItem(brief, 3), closeValue), AppResources.colorNormal },
						{ AppResources.colorNormal, comparePrice(getArrayItem(brief, 8), closeValue), AppResources.colorNormal,
								AppResources.colorNormal, comparePrice(getArrayItem(brief, 16), closeValue), AppResources.colorNormal },
						{ AppResources.colorNormal, comparePrice(getArrayItem(brief, 10), closeValue), AppResources.colorNormal,
								AppResources.colorNormal, comparePrice(getArrayItem(brief, 18), closeValue), AppResources.colorNormal },
						{ AppResources.colorNormal, comparePrice(getArrayItem(brief, 12), closeValue), AppResources.colorNormal,
								AppResources.colorNormal, comparePrice(getArrayItem(brief, 20), closeValue), AppResources.colorNormal },
						{ AppResources.colorNormal, comparePrice(getArrayItem(brief, 14), closeValue), AppResources.colorNormal,
								AppResources.colorNormal, comparePrice(getArrayItem(brief, 22), closeValue), AppResources.colorNormal } };
			} catch (Exception ex) {
				for (int i = 0; i < quoteTexts.length; i++) {
					for (int j = 0; j < quoteTexts[i].length; j++) {
						quoteColors[i][j] = AppResources.colorNormal;
					}
				}
			}

			if (app.isDarkTheme()) {
				if (getArrayItem(brief, 24).equals("") || getArrayItem(brief, 24).equals("--")) {
					quoteTexts[0][4] = "";
					quoteTexts[0][5] = "";
				}
			}

		} else {
			totalVolumeText = "";
			previousClose = "0.00";

			initQuoteTable();
		}

		// The market number is stored for later queries, which send it when it is not empty.
		marketNo = packet.data.getString("NewMarketNo");
		// The count is taken from the input, so a later submit keeps what the user typed.
		volume = countInput.getText().toString();
		return true;
	}

	/** 解析股票简要信息 */
	public boolean parseStockInfoBrief(RequestPacket packet) {
		// Brief parse for background refreshes: the name, account grid and batch state are left
		// alone, and the reply's Price does not replace price.
		String temp = packet.data.getString("StockCode");
		if (!AppResources.isEmpty(temp)) {
			stockCode = temp;
		}

		temp = packet.data.getString("ContactID");
		if (temp != null) {
			if (lastStockCode == null || !stockCode.equals(lastStockCode)) {
				price = temp;
			}

			lastStockCode = stockCode;
		} else {
			lastStockCode = stockCode;
		}
		if (isPriceFromServer(pageInfo.actionId)) {
			temp = packet.data.getString("Price");
			if (!AppResources.isEmpty(temp)) {
				lastPrice = temp;
				lastStockCode = stockCode;
			} else {
				lastPrice = price;
				lastStockCode = stockCode;
			}
		} else {
			lastPrice = price;
		}

		temp = packet.data.getString("buysell");
		if (temp != null) {
			// 给缓存变量设置数据
			lastCodeKey = stockCode;
			quoteRaw = temp;

			String[] brief = AppResources.split(quoteRaw, '|');

			totalVolumeText = getArrayItem(brief, 0);

			previousClose = getArrayItem(brief, 5);

			quoteTexts = new String[][] {
					{ "最新", lastPrice, "涨幅", getArrayItem(brief, 25), "现量", getArrayItem(brief, 24) },
					{ "涨停", getArrayItem(brief, 6), "跌停", getArrayItem(brief, 7), "总量", getArrayItem(brief, 0) },
					{ "买一", getArrayItem(brief, 1), getArrayItem(brief, 2), "卖一", getArrayItem(brief, 3), getArrayItem(brief, 4) },
					{ "买二", getArrayItem(brief, 8), getArrayItem(brief, 9), "卖二", getArrayItem(brief, 16), getArrayItem(brief, 17) },
					{ "买三", getArrayItem(brief, 10), getArrayItem(brief, 11), "卖三", getArrayItem(brief, 18), getArrayItem(brief, 19) },
					{ "买四", getArrayItem(brief, 12), getArrayItem(brief, 13), "卖四", getArrayItem(brief, 20), getArrayItem(brief, 21) },
					{ "买五", getArrayItem(brief, 14), getArrayItem(brief, 15), "卖五", getArrayItem(brief, 22), getArrayItem(brief, 23) } };

			try {
				int closeValue = AppResources.parseInt(removeDot(previousClose));

				quoteColors = new int[][] {
						{ AppResources.colorNormal, comparePrice(lastPrice, closeValue), AppResources.colorNormal, comparePrice(lastPrice, closeValue),
								AppResources.colorNormal, AppResources.colorVolume },
						{ AppResources.colorNormal, comparePrice(getArrayItem(brief, 6), closeValue), AppResources.colorNormal,
								comparePrice(getArrayItem(brief, 7), closeValue), AppResources.colorNormal, AppResources.colorVolume },
						{ AppResources.colorNormal, comparePrice(getArrayItem(brief, 1), closeValue), AppResources.colorVolume,
								AppResources.colorNormal, comparePrice(getArrayItem(brief, 3), closeValue), AppResources.colorVolume },
						{ AppResources.colorNormal, comparePrice(getArrayItem(brief, 8), closeValue), AppResources.colorVolume,
								AppResources.colorNormal, comparePrice(getArrayItem(brief, 16), closeValue), AppResources.colorVolume },
						{ AppResources.colorNormal, comparePrice(getArrayItem(brief, 10), closeValue), AppResources.colorVolume,
								AppResources.colorNormal, comparePrice(getArrayItem(brief, 18), closeValue), AppResources.colorVolume },
						{ AppResources.colorNormal, comparePrice(getArrayItem(brief, 12), closeValue), AppResources.colorVolume,
								AppResources.colorNormal, comparePrice(getArrayItem(brief, 20), closeValue), AppResources.colorVolume },
						{ AppResources.colorNormal, comparePrice(getArrayItem(brief, 14), closeValue), AppResources.colorVolume,
								AppResources.colorNormal, comparePrice(getArrayItem(brief, 22), closeValue), AppResources.colorVolume } };
			} catch (Exception ex) {
				for (int i = 0; i < quoteTexts.length; i++) {
					for (int j = 0; j < quoteTexts[i].length; j++) {
						quoteColors[i][j] = AppResources.colorNormal;
					}
				}
			}
			if (app.isDarkTheme()) {
				if (getArrayItem(brief, 24).equals("") || getArrayItem(brief, 24).equals("--")) {
					quoteTexts[0][4] = "";
					quoteTexts[0][5] = "";
				}
			}

		} else {
			totalVolumeText = "";
			previousClose = "0.00";

			initQuoteTable();
		}

		volume = countInput.getText().toString();
		return true;
	}

	/**
	 * 错误信息
	 * 
	 * @param packet
	 * @return
	 */
	protected boolean onErrorMessage(RequestPacket packet) {
		// Shows the error through dialog 937, then resets the page through handleReturn.
		showMessage(937, "", packet.errorMessage, 1);

		handleReturn(2, packet.errorCode, packet.action);
		return true;
	}

	/**
	 * 下单结果
	 * 
	 * @param packet
	 * @return
	 */
	protected boolean onOrderResult(RequestPacket packet) {

		// Firm ids 1000 and 1001 on buy or sell pages turn the result into share text of key=value
		// lines kept in pendingOrder; other cases just show the message.
		if (pageInfo.actionId == 2103 || pageInfo.actionId == 2104) {
			if (AppContext.config.firmId != 1000 && AppContext.config.firmId != 1001) {
				showMessage(937, "", packet.errorMessage, 1);
			} else {
				String sharelable = "";
				String sharelable2 = "";
				if (pageInfo.actionId == 2103) {
					sharelable = "买入：";
				} else if (pageInfo.actionId == 2104) {
					sharelable = "卖出：";
				}
				sharelable = sharelable + stockCode;
				sharelable2 = "价格：" + price + "元";
				pendingOrder = "errorMsg=" + packet.errorMessage + "\r\n" + "sharelable=" + sharelable + "\r\n" + "sharelable2="
						+ sharelable2 + "\r\n" + "stockcode=" + stockCode + "\r\n" + "stockname=" + stockName + "\r\n" + "price=" + price
						+ "\r\n" + "volume=" + volume + "\r\n" + "zjaccount=" + accountRows[selectedAccount][0] + "\r\n" + "direction="
						+ (pageInfo.actionId == 2103 ? 1 : 2) + "\r\n" + "contract_no=";
				// 从返回的信息中解析合同号
				if (packet.errorMessage.indexOf("合同号为:") >= 0) {
					pendingOrder += packet.errorMessage.substring(packet.errorMessage.indexOf("合同号为:") + "合同号为:".length(),
							packet.errorMessage.length());
				}
				showMessage(943, "炒跟分享", pendingOrder, 1);
			}
		} else {
			showMessage(937, "", packet.errorMessage, 1);
		}

		// handleReturn runs after the dialog has its text, so clearing pendingOrder there does not
		// change what is shown.
		handleReturn(2, packet.errorCode, packet.action);
		return true;
	}

	/** 重新布局 */
	@Override
	public void rebuildLayout() {
		// 分隔线
		int divideColor = Color.rgb(62, 62, 62);
		int bgColor = Color.rgb(34, 34, 34);

		// buildTopViews removes every child and creates the rows; the addView calls below set
		// their vertical order.
		buildTopViews();
		if (titleView != null) {
			addView(titleView);
		}
		if (pageInfo.actionId == 2111) {
			addView(selectRow);
		}
		// 股票(证券)行
		addView(stockCodeRow);
		if (extraRow != null) {
			addView(extraRow);
		}
		addView(createDividerRow(divideColor));

		// 账号行
		addView(accountRow);
		addView(createDividerRow(divideColor));

		// 委托方式行
		if (entrustTypeRow != null) {
			addView(entrustTypeRow);
			addView(createDividerRow(divideColor));
		}
		// 委托价格行
		if (pageInfo.actionId != 2111) {
			addView(entrustPriceRow);
			addView(createDividerRow(divideColor));
		}
		// 委托数量行
		addView(entrustCountRow);

		addView(createDividerRow(divideColor));
		addExtraRows();
		addCustomRows();
		// 工具条
		buildToolbar();
		addView(createDividerRow(divideColor));

		// The toolbar is found by its tag after buildToolbar and gets the centre background with
		// no vertical padding.
		LinearLayout toolbarLayout = (LinearLayout) findViewWithTag("tzttradetoolbarlayout");
		if (toolbarLayout != null) {
			toolbarLayout.setBackgroundResource(AppResources.getResId(AppContext.activity, "tzt_tablegroupcellcenternoline"));
			toolbarLayout.setPadding(toolbarLayout.getPaddingLeft(), 0, toolbarLayout.getPaddingRight(), 0);
		}

		// 行情区域
		LinearLayout quoteArea = createFooterRow(AppResources.getResId(AppContext.activity, "tzt_tablegroupcellfooternoline"), 2);
		quoteArea.setOrientation(LinearLayout.VERTICAL);
		quoteArea.setPadding(0, 0, 0, quoteArea.getPaddingBottom());

		// At quote level 0 the fund and max-count row heads the quote panel.
		if (AppContext.config.quoteSetting.getLevel() == 0) {
			buildFundRow(quoteArea);

			quoteArea.addView(createColoredDivider(false));
		}
		quoteArea.addView(latestPriceRow);
		quoteArea.addView(riseRow);

		quoteArea.addView(createColoredDivider(false));
		quoteArea.addView(limitRow);
		quoteArea.addView(createColoredDivider(true));
		quoteArea.addView(sell1Row);
		quoteArea.addView(createColoredDivider(true));
		quoteArea.addView(sell2Row);
		quoteArea.addView(createColoredDivider(true));
		quoteArea.addView(sell3Row);
		quoteArea.addView(createColoredDivider(true));
		quoteArea.addView(sell4Row);
		quoteArea.addView(createColoredDivider(true));
		quoteArea.addView(sell5Row);

		addView(quoteArea);

		// Special trade types lose the adjust icons unless isEntrustEnabled is true; hiddenIcon is
		// hidden when it exists.
		if (isSpecialTradeType()) {
			if (!isEntrustEnabled()) {
				countUpIcon.setVisibility(View.GONE);
				countDownIcon.setVisibility(View.GONE);
				priceUpIcon.setVisibility(View.GONE);
				priceDownIcon.setVisibility(View.GONE);
			}
			if (hiddenIcon != null) {
				hiddenIcon.setVisibility(View.GONE);
			}
		}

		// Row colours are applied after every row has been created.
		applyRowColors();

		// The dark theme sets paddings and fonts: summary rows use labelTextSize + 2 and the level
		// cells use labelTextSize.
		if (app.isDarkTheme()) {
			int left = spacing;
			int right = spacing;
			int bigFont = app.labelTextSize + 2;
			int smallFont = app.labelTextSize;

			quoteArea.setBackgroundColor(bgColor);
			quoteArea.setPadding(quoteArea.getPaddingLeft(), quoteArea.getPaddingTop(), getPaddingRight(), 0);

			if (toolbarLayout != null) {
				toolbarLayout.setBackgroundColor(divideColor);
				toolbarLayout.setPadding(left, toolbarLayout.getPaddingTop(), right, toolbarLayout.getPaddingBottom());
			}
			stockCodeRow.setPadding(left, spacing, right, stockCodeRow.getPaddingBottom());

			accountRow.setPadding(left, accountRow.getPaddingTop(), right, accountRow.getPaddingBottom());
			entrustPriceRow.setPadding(left, entrustPriceRow.getPaddingTop(), right, entrustPriceRow.getPaddingBottom());
			entrustCountRow.setPadding(left, entrustCountRow.getPaddingTop(), right, entrustCountRow.getPaddingBottom());
			sell1Row.setPadding(sell1Row.getPaddingLeft(), 0, sell1Row.getPaddingRight(), 0);
			sell2Row.setPadding(sell2Row.getPaddingLeft(), 0, sell2Row.getPaddingRight(), 0);
			sell3Row.setPadding(sell3Row.getPaddingLeft(), 0, sell3Row.getPaddingRight(), 0);
			sell4Row.setPadding(sell4Row.getPaddingLeft(), 0, sell4Row.getPaddingRight(), 0);
			sell5Row.setPadding(sell5Row.getPaddingLeft(), 0, sell5Row.getPaddingRight(), 0);

			if (entrustTypeRow != null) {
				entrustTypeRow.setPadding(left, entrustTypeRow.getPaddingTop(), right, entrustTypeRow.getPaddingBottom());
			}
			stockNameView.setTextSize(bigFont);
			entrustPriceLabel.setTextSize(bigFont);
			entrustCountLabel.setTextSize(bigFont);

			buy1Label.setTextSize(smallFont);
			buy2Label.setTextSize(smallFont);
			buy3Label.setTextSize(smallFont);
			buy4Label.setTextSize(smallFont);
			buy5Label.setTextSize(smallFont);
			sell1Label.setTextSize(smallFont);
			sell2Label.setTextSize(smallFont);
			sell3Label.setTextSize(smallFont);
			sell4Label.setTextSize(smallFont);
			sell5Label.setTextSize(smallFont);

			limitUpLabel.setTextSize(bigFont);

			limitDownLabel.setTextSize(bigFont);

			totalVolumeLabel.setTextSize(bigFont);
			latestPriceLabel.setTextSize(bigFont);

			volumeLabel.setTextSize(bigFont);
			riseLabel.setTextSize(bigFont);
			if (fundLabel != null) {
				fundLabel.setTextSize(bigFont);
			}
			if (directionLabel != null) {
				directionLabel.setTextSize(bigFont);
			}
			buy1Price.setTextSize(smallFont);
			buy2Price.setTextSize(smallFont);
			buy3Price.setTextSize(smallFont);
			buy4Price.setTextSize(smallFont);
			buy5Price.setTextSize(smallFont);

			buy1Volume.setTextSize(smallFont);
			buy2Volume.setTextSize(smallFont);
			buy3Volume.setTextSize(smallFont);
			buy4Volume.setTextSize(smallFont);
			buy5Volume.setTextSize(smallFont);

			sell1Price.setTextSize(smallFont);
			sell2Price.setTextSize(smallFont);
			sell3Price.setTextSize(smallFont);
			sell4Price.setTextSize(smallFont);
			sell5Price.setTextSize(smallFont);

			sell1Volume.setTextSize(smallFont);
			sell2Volume.setTextSize(smallFont);
			sell3Volume.setTextSize(smallFont);
			sell4Volume.setTextSize(smallFont);
			sell5Volume.setTextSize(smallFont);

			limitUpValue.setTextSize(bigFont);

			limitDownValue.setTextSize(bigFont);

			totalVolumeValue.setTextSize(bigFont);

			latestPriceValue.setTextSize(bigFont);

			volumeValue.setTextSize(bigFont);
			// fundValue and maxCountValue are created together with fundLabel and directionLabel
			// in buildFundRow, so those null checks also cover them.
			if (fundLabel != null) {
				fundValue.setTextSize(bigFont);
			}
			if (directionLabel != null) {
				maxCountValue.setTextSize(bigFont);
			}
		}
	}
}
