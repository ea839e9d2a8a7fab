/*
 * Order-entry page for trade panels. The constructor maps the page function code to a price type,
 * and that code, kept in the static TradeConfig.pageType, decides which extra input rows
 * buildTopViews and addExtraRows create and show: intent list, agreement number, counterparty seat
 * and counterparty shareholder. queryAfterRefresh either sends query packets (150/151, 116, 5171)
 * or, once skipQuery is set, the 178 submit packet. buildRequest fills each outgoing packet by
 * function id, and onDataResponse parses replies into fields that onDataReceived then writes into
 * the inputs. submitOrder validates the inputs in a fixed order and ends in a confirmation dialog.
 */
package com.zalravel.android.simple.layout;

import android.app.Activity;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalravel.android.simple.app.AppContext;
import com.zalravel.android.simple.app.AppResources;
import com.zalravel.android.simple.app.PadViewGroup;
import com.zalravel.android.simple.app.RequestPacket;
import com.zalravel.android.simple.base.PageCallback;
import com.zalravel.android.simple.base.tztEditText;
import com.zalravel.android.simple.tool.Logger;

/**
 * Nearly every method branches on TradeConfig.pageType, which is static and so shared with other
 * pages; it must point at this page whenever this page's code runs, which is why the constructor
 * and onPageShown both assign it.
 */
public class TradeOrderPage extends TradeEntrustPanel {
	/**
	 * The rows exist only for some page codes because buildTopViews creates them conditionally;
	 * elsewhere they stay null, so code that touches them either checks for null or runs only
	 * under the same codes.
	 */
	public LinearLayout agreementRow,seatRow,intentRow,shareholderRow;
	public tztEditText agreementInput,seatInput,shareholderInput;
	public TextView intentSelector;
	/**
	 * Filled from the intent list, from a launch parameter or from the inputs; the confirmation
	 * text and the submit parameters read these fields rather than the inputs directly.
	 */
	public String agreementNo,seatNo,shareholderNo;
	/**
	 * Row 0 is never read as data: list item i maps to gridData[i + 1], so a grid with one data
	 * row has length 2.
	 */
	protected String[][] gridData; // 意向单表格
	/**
	 * Stays "" for codes outside the constructor's switch (for example 4636/4637), which then skip
	 * every priceType-based branch.
	 */
	public String priceType = ""; // 委托价格类型，由页面功能号决定
	/**
	 * Set from the intent-list reply by parseIntentList; -1 until a reply carrying those fields
	 * arrives.
	 */
	int agreementColumn = -1,seatColumn = -1,priceColumn = -1,volumeColumn = -1;
	View.OnClickListener intentClickListener = new IntentClickListener(this);

	public TradeOrderPage(Activity context, View parentView, int pageType,
			PageCallback callback) {
		// The assignment inside the super call stores the page code before the superclass
		// constructor body runs, so anything that constructor triggers already sees this page's
		// code.
		super(context, parentView, TradeConfig.pageType = pageType, callback);

		// Example: code 3009 or 3010 gives "c", which later adds the intent row plus the agreement
		// and seat rows, and sends OPPOSEATNO/CONFERNO on submit; "d" adds the counterparty
		// shareholder as well.
		switch (TradeConfig.pageType) {
		case 3005:
		case 3006:
			priceType = "a";
			break;
		case 3007:
		case 3008:
			priceType = "b";
			break;
		case 3009:
		case 3010:
			priceType = "c";
			break;
		case 13016:
		case 13017:
			priceType = "d";
			break;
		default:
			break;
		}

		// Assigned after super() returns, so this value replaces whatever the base constructor put
		// in countStep.
		countStep = 1000;
	}

	@Override
	public void onPageShown() {
		// 回到本页时, 当前委托页面的类型重新指向本页
		TradeConfig.pageType = pageInfo.actionId;
		super.onPageShown();
	}

	/** 持仓查询(5173)的请求: 同 117 */
	public byte[] buildPositionRequest(RequestPacket packet) {
		return buildPageRequest(packet);
	}

	/** 持仓查询(5173)的应答: 同 117, 列序号和表格也以 codeColumn/nameColumn/extraColumn 和 pageData.table 的名字给出 */
	public boolean parsePositionResponse(RequestPacket packet) {
		// parseColumnIndexes fills the position-specific indexes; they are copied into the generic
		// column fields so code written against codeColumn/nameColumn/extraColumn reads this
		// reply. The parse result is returned unchanged.
		boolean ok = parseColumnIndexes(packet);
		codeColumn = stockIndex;
		nameColumn = nameIndex;
		extraColumn = kyIndex;
		pageData.table = pageInfo.grid;
		return ok;
	}

	@Override
	public void resetView() {
		super.resetView();
		selectedIndex = 0;
		// Dropping the grid makes selectIntent and the fill in onDataReceived ignore the old
		// selection until a fresh intent list arrives.
		gridData = null;
		agreementNo = "";
		seatNo = "";
		if (null != agreementInput) // 清空
			agreementInput.setText("");
		if (null != seatInput)
			seatInput.setText("");
		// The hint and gray colour restore the unselected look; selectIntent switches to darkColor
		// once an item is chosen.
		if (null != intentSelector) {
			intentSelector.setHint(" 点击选择意向单");
			intentSelector.setTextColor(grayColor);
		}

	}

	@Override
	protected void addExtraRows() {
		// Codes 3009/3010 have no break: they add the intent row and then fall into 4636/4637 to
		// add the agreement and seat rows as well. 13016/13017 add the shareholder row too. The
		// rows used here must already exist, and buildTopViews creates them for exactly these
		// codes.
		switch (TradeConfig.pageType) {
		case 3009:
		case 3010:
			addView(intentRow);
			addView(createDividerRow(Color.rgb(62, 62, 62)));
		case 4636:
		case 4637:
			addView(agreementRow);
			addView(createDividerRow(Color.rgb(62, 62, 62)));
			addView(seatRow);
			addView(createDividerRow(Color.rgb(62, 62, 62)));
			// Operator 1602 styling: both rows get a dark background and 10-unit side padding, and
			// only the agreement input gets an extra 7-unit left margin.
			if (AppContext.config.operatorId == 1602) {
				agreementRow.setBackgroundColor(Color.rgb(62, 62, 62));
				seatRow.setBackgroundColor(Color.rgb(62, 62, 62));
				int leftPadding = DisplayUtil.scaleSize(10);// 行左边距
				int rightPadding = DisplayUtil.scaleSize(10);// 行右边距
				agreementRow.setPadding(leftPadding, 0, rightPadding, 0);
				seatRow.setPadding(leftPadding, 0, rightPadding, 0);
				LinearLayout.LayoutParams agreementParams = new LinearLayout.LayoutParams((LinearLayout.LayoutParams) agreementInput
						.getLayoutParams()); // 三个输入框共用一个布局参数, 边距只给约定序号
				agreementParams.leftMargin = DisplayUtil.scaleSize(7);
				agreementInput.setLayoutParams(agreementParams);
			}
			break;
		case 13016:
		case 13017:
			addView(agreementRow);
			addView(createDividerRow(Color.rgb(62, 62, 62)));
			addView(seatRow);
			addView(createDividerRow(Color.rgb(62, 62, 62)));
			addView(shareholderRow);
			addView(createDividerRow(Color.rgb(62, 62, 62)));
			if (AppContext.config.operatorId == 1602) {
				agreementRow.setBackgroundColor(Color.rgb(62, 62, 62));
				seatRow.setBackgroundColor(Color.rgb(62, 62, 62));
				shareholderRow.setBackgroundColor(Color.rgb(62, 62, 62));
				int leftPadding = DisplayUtil.scaleSize(10);// 行左边距
				int rightPadding = DisplayUtil.scaleSize(10);// 行右边距
				agreementRow.setPadding(leftPadding, 0, rightPadding, 0);
				seatRow.setPadding(leftPadding, 0, rightPadding, 0);
				shareholderRow.setPadding(leftPadding, 0, rightPadding, 0);
				LinearLayout.LayoutParams agreementParams = new LinearLayout.LayoutParams((LinearLayout.LayoutParams) agreementInput
						.getLayoutParams()); // 三个输入框共用一个布局参数, 边距只给约定序号
				agreementParams.leftMargin = DisplayUtil.scaleSize(7);
				agreementInput.setLayoutParams(agreementParams);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void buildTopViews() {
		super.buildTopViews();
		// A single params object with weight 1 is handed to every input built below, so each input
		// fills whatever width its label leaves in the row.
		LinearLayout.LayoutParams inputLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		inputLayoutParams.weight = 1.0f;
		LinearLayout.LayoutParams labelLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		labelLayoutParams.rightMargin = this.labelMargin;

		// Agreement and seat rows are built for price types c and d and for codes 4636/4637; the
		// intent row is built only for c; the shareholder row is built in the separate block below
		// for d or 13016/13017.
		if (priceType.equals("c") || priceType.equals("d")
				|| TradeConfig.pageType == 4636
				|| TradeConfig.pageType == 4637) {

			if (priceType.equals("c")) // 意向单 行
			{

				intentRow = createRow(
						AppResources.getResId(getContext(),
								"tzt_tablegroupcellcenternoline"), 0);
				intentRow.setPadding(intentRow.getPaddingLeft(), 0,
						intentRow.getPaddingRight(), 0);
				intentRow.setLayoutParams(new LinearLayout.LayoutParams(
						rowWidth(), LinearLayout.LayoutParams.WRAP_CONTENT));

				TextView intentLabel = createLabel(" 意 向 单 ",
						Color.WHITE, DisplayUtil.fontSize,
						LinearLayout.LayoutParams.WRAP_CONTENT, View.VISIBLE);
				labelLayoutParams.rightMargin = this.labelMargin;
				intentLabel.setLayoutParams(labelLayoutParams);

				// 弹出的 意向单选择框
				intentSelector = createLabel(" 点击选择意向单",
						Color.WHITE, DisplayUtil.fontSize,
						DisplayUtil.scaleSize(rowWidth()/2), 8);
				intentSelector.setBackgroundDrawable(AppResources.selectorBackground);
				intentSelector.setHint(" 点击选择意向单");
				intentSelector.setTextColor(grayColor);
				intentSelector.setPadding(cellPadding * 2, 0, 0, 0);
				LinearLayout.LayoutParams intentParam = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, DisplayUtil.scaleSize(50));
				intentParam.weight = 1.0f;
				intentSelector.setGravity(Gravity.LEFT
						| Gravity.CENTER_VERTICAL);
				intentSelector.setLayoutParams(intentParam);
				// Selecting an item is meant to end in selectIntent, which writes the chosen price
				// and volume back into this label.
				intentSelector.setOnClickListener(intentClickListener);

				intentRow.addView(intentLabel);
				intentRow.addView(intentSelector);

				if (DisplayUtil.isDarkStyle()) {
					intentLabel.setTextSize(DisplayUtil.fontSize + 2);
				}
			}

			// 约定序号
			agreementRow = createRow(
					AppResources.getResId(getContext(),
							"tzt_tablegroupcellcenternoline"), 1);
			agreementRow.setPadding(agreementRow.getPaddingLeft(), 0,
					agreementRow.getPaddingRight(), 0);
			agreementRow.setLayoutParams(new LinearLayout.LayoutParams(
					rowWidth(), LinearLayout.LayoutParams.WRAP_CONTENT));

			TextView agreementLabel = createLabel("约定序号",
					Color.WHITE, DisplayUtil.fontSize, LinearLayout.LayoutParams.WRAP_CONTENT, View.VISIBLE);
			agreementLabel.setLayoutParams(labelLayoutParams);
			agreementInput = createEditText("约定序号", LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			agreementInput.setInputType(InputType.TYPE_CLASS_NUMBER);
			// On 13016/13017 both inputs are capped at 6 digits, matching submitOrder's checks
			// there: agreement 1 to 999999, seat exactly 6 characters.
			if(TradeConfig.pageType==13016 || TradeConfig.pageType==13017){
				agreementInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
			}
			agreementInput.setLayoutParams(inputLayoutParams);

			agreementRow.addView(agreementLabel);
			agreementRow.addView(agreementInput);
			if (DisplayUtil.isDarkStyle()) {
				agreementLabel.setTextSize(DisplayUtil.fontSize + 2);
			}

			// 对手席位号
			seatRow = createRow(
					AppResources.getResId(getContext(),
							"tzt_tablegroupcellcenternoline"), 1);
			seatRow.setPadding(seatRow.getPaddingLeft(), 0,
					seatRow.getPaddingRight(), 0);
			seatRow.setLayoutParams(new LinearLayout.LayoutParams(
					rowWidth(), LinearLayout.LayoutParams.WRAP_CONTENT));

			TextView seatLabel = createLabel("对手席位", Color.WHITE, DisplayUtil.fontSize,
					LinearLayout.LayoutParams.WRAP_CONTENT, View.VISIBLE);
			seatLabel.setLayoutParams(labelLayoutParams);
			if (AppContext.config.operatorId == 1602) {// 放大标签文字
				seatLabel.setTextSize(DisplayUtil.fontSize + 2);
				agreementLabel.setTextSize(DisplayUtil.fontSize + 2);
			}
			seatInput = createEditText("对手席位", LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			seatInput.setInputType(InputType.TYPE_CLASS_NUMBER);
			if(TradeConfig.pageType==13016 || TradeConfig.pageType==13017){
				seatInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
			}
			seatInput.setLayoutParams(inputLayoutParams);
			if (DisplayUtil.isDarkStyle()) {
				seatLabel.setTextSize(DisplayUtil.fontSize + 2);
			}
			// For operator 2100 both fields are prefilled from a launch parameter shaped
			// "agreement&seat", split at the first '&'. For example "123&456" gives agreementNo
			// "123" and seatNo "456". Without an '&', the fields keep whatever values they already
			// hold.
			if (AppContext.config.operatorId == 2100) {
				// 从参数中读取 约定序号&对手席位
				String hs = AppResources.getParam("PARAM_STOCKDETAIL_CONTENT1", true);
				if (hs.indexOf("&") > -1) {
					agreementNo = hs.substring(0, hs.indexOf("&"));
					seatNo = hs.substring(hs.indexOf("&") + 1, hs.length());
				}
				seatInput.setText(seatNo);
				agreementInput.setText(agreementNo);
			}
			seatRow.addView(seatLabel);
			seatRow.addView(seatInput);
		}

		// 互报需输入对方股东信息
		if (priceType.equals("d") || TradeConfig.pageType == 13016
				|| TradeConfig.pageType == 13017) {

			// 对方股东
			shareholderRow = createRow(
					AppResources.getResId(getContext(),
							"tzt_tablegroupcellcenternoline"), 1);
			shareholderRow.setPadding(shareholderRow.getPaddingLeft(), 0,
					shareholderRow.getPaddingRight(), 0);
			shareholderRow.setLayoutParams(new LinearLayout.LayoutParams(
					rowWidth(), LinearLayout.LayoutParams.WRAP_CONTENT));

			TextView shareholderLabel = createLabel("对方股东",
					Color.WHITE, DisplayUtil.fontSize, LinearLayout.LayoutParams.WRAP_CONTENT, View.VISIBLE);
			shareholderLabel.setLayoutParams(labelLayoutParams);
			shareholderInput = createEditText("对方股东", LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			shareholderInput.setInputType(InputType.TYPE_CLASS_NUMBER);
			// The 10-digit cap matches the exact-length-10 check in submitOrder.
			shareholderInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
			shareholderInput.setLayoutParams(inputLayoutParams);

			shareholderRow.addView(shareholderLabel);
			shareholderRow.addView(shareholderInput);
			if (DisplayUtil.isDarkStyle()) {
				shareholderLabel.setTextSize(DisplayUtil.fontSize + 2);
			}
		}

	}

	@Override
	public void onDialogResult(int dlgID, int nResult, String sResult) {
		// Every validation alert in submitOrder uses dialog id 941, so closing one of those is
		// swallowed here instead of being passed to the base handler.
		if(dlgID==941){
			return;
		}
		switch (dlgID) {
		case 928:// 用户选择了意向单
			// The index is stored before selectIntent runs, so a later onDataReceived refills the
			// selector and price from the same row.
			selectedIndex = nResult;
			selectIntent(selectedIndex);
			break;
		default:
			super.onDialogResult(dlgID, nResult, sResult);
			break;
		}
	}

	@Override
	public byte[] buildRequest(RequestPacket packet) {
		// Ids not listed here fall through to the base builder. 150/151 carry this page's price
		// type, and 178 goes through the local buildSubmitRequest.
		switch (packet.funcId) {
		case 116:// 多股东在报价之前请求可用股东
			return buildPageRequest(packet);
		case 150: // 可买/可卖最大量查询
		case 151:
			packet.put("PriceType", priceType);
			return buildQueryRequest(packet);
		case 178:
			// Clearing skipQuery here makes the next queryAfterRefresh go back to querying instead
			// of sending another submit.
			skipQuery = false;
			return buildSubmitRequest(packet);
		case 5124: // 转让类型查询
			return buildTransTypeRequest(packet);
		case 5171: // 意向单列表
			return buildIntentListRequest(packet);
		default:
			return super.buildRequest(packet);
		}
	}

	@Override
	public void submitOrder() {
		// Validation runs in this order: the code matches the last queried code, an account list
		// exists, code, price and volume are well formed, then the 13016/13017 range and length
		// checks, then the empty checks. The first failure shows a 941 alert and returns.
		stockCode = this.stockCodeInput.getText().toString();
		price = this.priceInput.getText().toString();
		volume = this.countInput.getText().toString();
		// Stays 0 when the agreement input is missing or blank.
		long agreementValue = 0;
		if (agreementInput != null) {
			String strInput = agreementInput.getText().toString().trim();
			if (AppResources.isEmpty(strInput)==false)
				agreementValue = Long.parseLong(strInput);
		}
		// 必须查询过，保证最新编辑的代码的正确性
		if (AppResources.isEmpty(lastCodeKey) || lastCodeKey.equals(stockCode)==false) {
			alert(941,DisplayUtil.alertTitle, "股票代码信息查询错误!",3);
			return;
		}

		if (accountRows == null || accountRows.length < 1) {
			alert(941,DisplayUtil.alertTitle,  "尚未添加股东账号",3);
			return;
		}
		if (!AppResources.isValidCode(stockCode))
		{
			this.alert(941,DisplayUtil.alertTitle, "请输入股票代码",3);
			return;
		}

		if (!AppResources.isValidPrice(price, true)) {
			this.alert(941,DisplayUtil.alertTitle,"价格错误，请重新输入",3);
			return;
		}
		if (!AppResources.isValidVolume(volume, true)) {
			this.alert(941,DisplayUtil.alertTitle, "数量错误，请重新输入",3);
			return;
		}

		// An empty agreement input leaves agreementValue at 0, which fails this range only on the
		// mutual-report pages. Other pages skip the range check.
		if (agreementValue < 1 || agreementValue > 999999) {
			if (agreementInput != null && (TradeConfig.pageType==13016 || TradeConfig.pageType==13017)) {
				this.alert(941,DisplayUtil.alertTitle,  "约定序号应在1~999999之间",3);
				return;
			}
		}

		// 对手席位
		if (seatInput != null
				&& seatInput.getText().toString().trim().length() != 6 && (TradeConfig.pageType==13016 || TradeConfig.pageType==13017)) {
			// Applies only on 13016/13017; for example a seat of "12345" (5 characters) stops
			// here.
			alert(941,DisplayUtil.alertTitle,"请输入正确的对手席位",3);
			return;
		}
		// 对方股东位数
		if (shareholderInput != null
				&& shareholderInput.getText().toString().trim().length() != 10 && (TradeConfig.pageType==13016 || TradeConfig.pageType==13017)) {
			alert(941,DisplayUtil.alertTitle,"请输入正确的股东帐号",3);
			return;
		}

		// 互报对方股东验证输入
		switch (TradeConfig.pageType) {
		// No break after the shareholder check, so mutual-report pages also run the agreement and
		// seat empty checks under 3009/3010. Codes such as 4636/4637 skip every check in this
		// switch.
		case 13016:
		case 13017:
			shareholderNo = shareholderInput.getText().toString();
			if (shareholderNo.equals("")) {
				this.alert(941,"提示信息", "对方股东错误，请重新输入",3);
				return;
			}
		case 3009:
		case 3010:
			agreementNo = agreementInput.getText().toString();
			seatNo = seatInput.getText().toString();
			if (agreementNo.equals("")) {
				this.alert(941,DisplayUtil.alertTitle, "约定序号错误，请重新输入",3);
				return;
			}
			if (seatNo.equals("")) {
				this.alert(941,DisplayUtil.alertTitle,"对手席位错误，请重新输入",3);
				return;
			}
			break;
		default:
			break;
		}

		// The message takes the account from column 0 of the selected account row. 3009/3010
		// append agreement and seat, while 13016/13017 append only the shareholder.
		DisplayUtil.beforeConfirm();
		String account = this.accountRows[selectedAccount][0];
		String msg = "委托账号：" + account + "\r\n股票代码：" + stockCode
				+ "\r\n股票名称：" + stockName + "\r\n委托价格：" + price + "\r\n委托数量："
				+ volume;
		switch (TradeConfig.pageType) {
		case 3009:
		case 3010:
			msg += "\r\n约定序号：" + agreementNo + "\r\n对手席位：" + seatNo;
			break;
		case 13016:
		case 13017:
			msg += "\r\n对方股东:" + shareholderNo;
			break;
		default:
			break;
		}
		msg += "\r\n是否同意发出该笔委托?";
		// tradeMode 0 raises dialog 2103 and 1 raises 2104; any other value shows no confirmation
		// at all.
		if(tradeMode==0){
			this.alert(2103, "", msg,0);
		}else if(tradeMode==1){
			this.alert(2104, "", msg,0);
		}

	}

	@Override
	public void switchDirection() {
		super.switchDirection();
		// 描述：本操作用于当前窗口转换
		int nFuncID = -1;
		// Each buy code maps to its sell partner and back, for example 3009 to 3010. Codes with no
		// partner, such as 4636, leave nFuncID at -1 and nothing is switched.
		switch (TradeConfig.pageType) {
		case 3005:// 买入切换
			nFuncID = 3006;
			break;
		case 3006:// 卖出切换
			nFuncID = 3005;
			break;
		case 3007: // 定价买入切换
			nFuncID = 3008;
			break;
		case 3008:// 定价卖出切换
			nFuncID = 3007;
			break;
		case 3009:// 确认买入切换
			nFuncID = 3010;
			break;
		case 3010:// 确认卖出切换
			nFuncID = 3009;
			break;
		case 13016: // 互报确认买入切换
			nFuncID = 13017;
			break;
		case 13017:// 互报确认卖出切换
			nFuncID = 13016;
			break;
		}
		if (nFuncID != -1) {
			// On phones the page is swapped in place; on tablets the page group that holds
			// hostView shows the partner page instead.
			if(AppContext.config.isPhone){
					this.changePage(nFuncID, false);
			}else{
					PadViewGroup pad=DisplayUtil.getPadGroup(this.hostView);
					pad.showPage(nFuncID);
			}
		}
	}

	@Override
	protected void resetFields() {
		super.resetFields();
		// Clears only the fields each page code uses; 13016/13017 also clear the shareholder, and
		// other codes keep everything.
		switch (TradeConfig.pageType) {
		case 3009:
		case 3010:
		case 4636:
		case 4637:
			seatNo = "";
			agreementNo = "";
			break;
		case 13016:
		case 13017:
			seatNo = "";
			agreementNo = "";
			shareholderNo = "";
			break;
		}
	}

	@Override
	protected void buildExtraRow() {
		// The transfer-type row exists only for operators 2100/1200 on 3005/3006. Its value view
		// is disabled, so it only displays the text onDataReceived writes after a 5124 reply.
		if (AppContext.config.operatorId == 2100
				|| AppContext.config.operatorId == 1200) {
			if (TradeConfig.pageType == 3005
					|| TradeConfig.pageType == 3006) {
				// 转让类型行
				extraRow = createRow(
						AppResources.getResId(getContext(),
								"tzt_tablegroupcellcenternoline"), 0);
				extraRow.setPadding(extraRow.getPaddingLeft(), 0,
						extraRow.getPaddingRight(), 0);
				TextView typeLabel = this.createLabel("转让类型",
						Color.WHITE, DisplayUtil.fontSize,
						LinearLayout.LayoutParams.WRAP_CONTENT, View.VISIBLE);
				LinearLayout.LayoutParams cmbParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				cmbParams.rightMargin = DisplayUtil.scaleSize(3);
				typeLabel.setLayoutParams(cmbParams);
				transTypeView = this.createLabel("", Color.WHITE, DisplayUtil.fontSize,
						inputWidth, View.VISIBLE);
				transTypeView.setHint("转让类型");
				transTypeView.setTextColor(Color.BLACK);
				transTypeView.setBackgroundResource(AppResources.getResId(getContext(),
						"tztedittextbg"));
				transTypeView.setEnabled(false);
				extraRow.addView(typeLabel);
				extraRow.addView(transTypeView);
			}
		}
	}

	@Override
	protected void applyTheme() {
		super.applyTheme();
		// Each row is null-checked because it is built only for some page codes.
		if (DisplayUtil.isDarkStyle()) {
			int themeColor = Color.rgb(62, 62, 62);

			if (agreementRow != null)
				agreementRow.setBackgroundColor(themeColor);
			if (seatRow != null)
				seatRow.setBackgroundColor(themeColor);
			if (shareholderRow != null)
				shareholderRow.setBackgroundColor(themeColor);
			if (intentRow != null)
				intentRow.setBackgroundColor(themeColor);
		}
	}

	@Override
	public synchronized void onDataResponse(RequestPacket packet) {
			// Each id handled here is parsed and then followed by afterResponse, initData and
			// onDataReady in that order.
			switch (packet.funcId) {
			case 116:// 多股东在报价之前请求可用股东
				parseUsableAccount(packet);
				break;
			case 150: // 可买/可卖最大量查询
			case 151:
				// localQuery true marks this page's own refresh and parses the brief stock info;
				// false means the reply checks a typed code and goes to parseQuoteData.
				if (packet.localQuery) { // 本页查询
					parseStockInfoBrief(packet);
				} else {// 验证输入的代码
					parseQuoteData(packet);
				}
				break;
			case 178:
				this.onOrderResult(packet);
				break;
			case 5124: //转让类型
				parseTransType(packet);
				break;
			case 5171: //意向单列表
				parseIntentList(packet);
				break;
			// Other function ids return straight after the base class, so afterResponse, initData
			// and onDataReady run only for the ids handled here.
			default:
				super.onDataResponse(packet);
				return;
			}
			this.afterResponse(packet);
			try {
				// An initData failure is logged and not rethrown, so onDataReady still runs.
				initData();
			} catch (Exception ex) {
				Logger.debug("", "initData Error");
				Logger.error("error", Logger.getStackTrace(ex));
			}
			onDataReady();
	}

	@Override
	public boolean handleReturn(int errorCode, int wParam, int lParam) {
		// The UI runnable is posted only when the base reports true, and it runs on the UI thread
		// because replies may arrive on another thread; the base result is returned unchanged.
		boolean bRep = super.handleReturn(errorCode, wParam, lParam);
		if (bRep) {
			AppContext.activity.runOnUiThread(new UiRunnable(this));
		}
		return bRep;
	}

	@Override
	public void initTitle() {
		// 标题栏文字处理
		TradeConfig.title = AppResources
				.getParam("PARAM_TITLE",true);
		// A PARAM_TITLE launch parameter wins. Otherwise the page code and operator id choose the
		// title: for 3005, operator 3400 gives "限价买入(做市)" because it is tested first, any id from
		// 1600 to 1699 gives "限价买入", and unlisted ids give "意向买入".
		if (AppResources.isEmpty(TradeConfig.title)) {
			switch (TradeConfig.pageType) {
			case 3005:
				if (AppContext.config.operatorId == 3400) {
					TradeConfig.title = "限价买入(做市)";
				} else if ((AppContext.config.operatorId >= 1600 && AppContext.config.operatorId < 1700)
						|| AppContext.config.operatorId == 2100
						|| AppContext.config.operatorId == 1200
						|| AppContext.config.operatorId == 3500
						|| AppContext.config.operatorId == 3400) {
					TradeConfig.title = "限价买入";
				} else {
					TradeConfig.title = "意向买入";
				}
				break;
			case 3006:
				if (AppContext.config.operatorId == 3400) {
					TradeConfig.title = "限价卖出(做市)";
				} else if ((AppContext.config.operatorId >= 1600 && AppContext.config.operatorId < 1700)
						|| AppContext.config.operatorId == 2100
						|| AppContext.config.operatorId == 1200
						|| AppContext.config.operatorId == 3500
						|| AppContext.config.operatorId == 3400) {
					TradeConfig.title = "限价卖出";
				} else {
					TradeConfig.title = "意向卖出";
				}
				break;
			case 3007:
				if (AppContext.config.operatorId == 3400) {
					TradeConfig.title = "定价买入(协议)";
				} else {
					TradeConfig.title = "定价买入";
				}
				break;
			case 3008:
				if (AppContext.config.operatorId == 3400) {
					TradeConfig.title = "定价卖出(协议)";
				} else {
					TradeConfig.title = "定价卖出";
				}
				break;
			case 3009:
				if (AppContext.config.operatorId == 3500
						|| AppContext.config.operatorId == 3400) {
					TradeConfig.title = "成交确认买入";
				} else {
					TradeConfig.title = "确认买入";
				}
				break;
			case 3010:
				if (AppContext.config.operatorId == 3500
						|| AppContext.config.operatorId == 3400) {
					TradeConfig.title = "成交确认卖出";
				} else {
					TradeConfig.title = "确认卖出";
				}
				break;
			case 13016:
				TradeConfig.title = "互报成交确认买入";
				break;
			case 13017:
				TradeConfig.title = "互报成交确认卖出";
				break;
			}
		}
		// The title goes into pageInfo before refreshTitle, which reads it from there.
		pageInfo.title = TradeConfig.title;
		refreshTitle();
	}

	@Override
	public void onDataReceived(RequestPacket request) {
		int nFuncNo = request.funcId;
		// After a quote reply on 3005/3006, a transfer-type query (5124) is sent when the operator
		// is 2100/2101 or the transfer-type row exists; that reply in turn sets transTypeView
		// below.
		if ((nFuncNo == 150 || nFuncNo == 151)
				&& (TradeConfig.pageType == 3005 || TradeConfig.pageType == 3006)
				&& (AppContext.config.operatorId == 2100
				||  AppContext.config.operatorId == 2101
				|| extraRow!= null)) {
			// 请求转让类型
			RequestPacket packet = new RequestPacket(
					5124, 1,
					this);
			packet.localQuery = false;
			packet.send();
		}

		if (nFuncNo == 5124) {
			transTypeView.setText(transType);
		}

		if (nFuncNo == 116) {
			fundValue
					.setText(AppResources.formatNumber(bankBalance, 2));
		}
		// 3009/3010 fill the selector and price from the current selection, then fall into
		// 4636/4637, which copy agreement and seat into the inputs. On 13016/13017 the guarded
		// copy cannot run because its condition excludes those codes, so only the shareholder
		// input is written.
		switch (TradeConfig.pageType) {
		case 3009:
		case 3010:
			// The grid test matches the one parseIntentList uses before taking its default row, so
			// this fill runs only when that default was set.
			if (intentSelector != null&&null!=gridData&&gridData.length>1&&(gridData.length>2 || gridData[0].length>1)) { // 将意向单内容填入
				intentSelector.setText(gridData[selectedIndex+1][priceColumn]+"("+ gridData[selectedIndex+1][volumeColumn] + ")");
				priceInput.setText(gridData[selectedIndex+1][priceColumn]);
			}
		case 4636:
		case 4637:
			if (TradeConfig.pageType != 13016
					&& TradeConfig.pageType != 13017) {
				agreementInput.setText(agreementNo);
				seatInput.setText(seatNo);
			}
			break;
		case 13016:
		case 13017:
			if (TradeConfig.pageType != 13016
					&& TradeConfig.pageType != 13017) {
				agreementInput.setText(agreementNo);
				seatInput.setText(seatNo);
			}
			shareholderInput.setText(shareholderNo);
			break;
		default:
			break;
		}
		// The base runs last, after this page's inputs hold the freshly parsed values.
		super.onDataReceived(request);
	}

	@Override
	public void queryAfterRefresh(boolean background) {
		// 当前是买入还是卖出页面
		dataPending = false;
		// A background refresh while skipQuery is set sends nothing at all, so an automatic
		// refresh can never fire the submit packet.
		timerStopped = true;
		RequestPacket requestPacket = null;
		if (background && skipQuery) {
			return;
		}

		switch (TradeConfig.pageType) {
		case 3005: // 买入
		case 3007: // 定价
		case 3009:
		// When skipQuery is false the buy pages query; when it is true they fall out of the
		// switch and send the 178 submit request. Buy pages always query with 150 and request the
		// intent list only in multi-account mode 2.
		case 13016:
			// Without a stock code the buy branch only clears the quote and returns. With a code
			// it sends its queries and returns early, so the shared send at the end is reached
			// only by the 178 submit.
			if (!skipQuery) {
				if (accountRow == null)
					rebuildLayout();
				if (AppResources.isEmpty(stockCode) == false) {
					RequestPacket packet = new RequestPacket(
							150,
							1, this);
					if (packet != null) {// 本页查询
						packet.localQuery = background;
						packet.send();
					}
					if (AppContext.config.accountMode == 2) {
						RequestPacket packet1 = new RequestPacket(
								116,
								1, this);
						if (packet1 != null) {// 本页查询
							packet1.localQuery = background;
							packet1.send();
						}

						// 请求意向单列表
						if (AppContext.config.operatorId == 3400
								&& (priceType.equals("c")
										|| priceType.equals("d"))) {
							RequestPacket packetH = new RequestPacket(
									5171,
									1, this);
							if (packetH != null) {
								packetH.localQuery = background;
								packetH.send();
							}
						}
					}
					return;
				}
				resetQuote();
				return;
			}
			requestPacket = new RequestPacket(178,
					1, this);
			requestPacket.closeOnReturn = false;// 不关闭
			break;
		case 3006: // 卖出
		case 3008: // 定价
		case 3010:
		case 13017:
			if (!skipQuery) {
				if (accountRow == null)
					rebuildLayout();
				if (AppResources.isEmpty(stockCode) == false) {
					// Sell-side quote id: operator 3500 in account mode 2 uses 150, every other
					// case uses 151. Unlike the buy side, the intent-list request below does not
					// depend on account mode 2.
					if (AppContext.config.accountMode == 2
							&& AppContext.config.operatorId == 3500) {
						requestPacket = new RequestPacket(
								150, 1,
								this);
					}

					if (requestPacket == null) {
						requestPacket = new RequestPacket(
								151, 1,
								this);
					}

					if (requestPacket != null) {// 本页查询
						requestPacket.localQuery = background;
						requestPacket.send();
					}

					if (AppContext.config.accountMode == 2) {// 多股东
						RequestPacket packet1 = new RequestPacket(
								116, 1,
								this);
						if (packet1 != null) {// 本页查询
							packet1.localQuery = background;
							packet1.send();
						}
					}

					// 请求意向单列表
					if (AppContext.config.operatorId == 3400
							&& (priceType.equals("c")
									|| priceType.equals("d"))) {
						RequestPacket packetH = new RequestPacket(
								5171,
								1, this);
						if (packetH != null) {
							packetH.localQuery = background;
							packetH.send();
						}
					}
					return;
				}
				resetQuote();
				return;
			}
			requestPacket = new RequestPacket(178,
					1, this);
			// closeOnReturn false keeps the page open after the submit reply.
			requestPacket.closeOnReturn = false;// 不关闭
			break;
		// Codes outside both branches, such as 4636/4637, send nothing on refresh.
		default:
			return;
		}

		// Only the 178 submit packet reaches this point, marked local according to background.
		if (requestPacket != null) {
			requestPacket.localQuery = background;
			requestPacket.send();
		}
	}

	// 选中第几条意向单
	public void selectIntent(int index) {
		// index is a list index, so the data comes from grid row index+1.
		if(null!=gridData && gridData.length > index && index >= 0)
		{
			// The guard compares gridData.length with the list index, and the row actually read is
			// index + 1.
			if(intentSelector!=null){
				intentSelector.setText(gridData[index+1][priceColumn] + "(" + gridData[index+1][volumeColumn] + ")");
				intentSelector.setTextColor(darkColor);
			}
			// Agreement and seat are always stored; the inputs are updated only outside
			// 13016/13017, while the price input is always overwritten with the chosen row's
			// price.
			agreementNo = gridData[index+1][agreementColumn];
			seatNo = gridData[index+1][seatColumn];
			if (TradeConfig.pageType != 13016
					&& TradeConfig.pageType != 13017) {
				agreementInput.setText(agreementNo);
				seatInput.setText(seatNo);
			}
			priceInput.setText(gridData[index+1][priceColumn]);
		}
	}

	//提交交易
	@Override
	protected byte [] buildSubmitRequest(RequestPacket packet){
		// Only the packet's parameters are filled and null is returned. Any exception is logged
		// and still leaves null, with the parameters possibly only partly set.
		try{
			//请求交易
			packet.clearParams();
			//股东账号
	        packet.put("WTAccountType",accountRows[selectedAccount][1]);
			packet.put("WTAccount", accountRows[selectedAccount][0]);
			//股票代码
			packet.put("StockCode", stockCode);
			//价格
			packet.put("Price", price);
			packet.put("Volume", volume);

			//买卖方向
			String dircode="";
			// In account mode 2 the page code chooses the direction: 3005 gives "1", 3006 "2",
			// 3007 "57", 3008 "58", 3009/13016 "59" and 3010/13017 "60"; any other code sends "".
			// Other modes send "B" or "S" by tradeMode.
			if(AppContext.config.accountMode == 2){
	                switch(TradeConfig.pageType)
	                    {
	                        case 3005://买入
	                            dircode="1";
	                            break;
	                        case 3006://卖出
	                            dircode="2";
	                            break;
	                        case 3007://定价买入
	                            dircode="57";
	                            break;
	                        case 3008://定价卖出
	                            dircode="58";
	                            break;
	                        case 3009://确认买入
	                        case 13016://互报确认买入
	                        	dircode="59";
		                    	break;
	                        case 3010://确认卖出
	                        case 13017://互报确认卖出
	                            dircode="60";
	                            break;
	                    }
			}else{
				dircode=tradeMode==0?"B":"S";
			}
			packet.put("Direction", dircode);
			// The same extra fields go either as separate parameters or packed into one HsString
			// of "KEY=value" lines joined by CRLF; for price type "c" that is StockAccount,
			// PRICETYPE, OPPOSEATNO and CONFERNO, and "d" adds oppclientno.
			if(AppContext.separateHsFields){
				packet.put("StockAccount", accountRows[selectedAccount][0]);
				packet.put("PRICETYPE", priceType);
				if(priceType.equals("c") || priceType.equals("d")){
					packet.put("OPPOSEATNO", seatNo);
					packet.put("CONFERNO", agreementNo);
				}
				//对方股东
				if(priceType.equals("d")){
					packet.put("oppclientno",shareholderNo);
				}
			}else{
				String hsString = "\r\nStockAccount="+ accountRows[selectedAccount][0]
						+ "\r\nPRICETYPE="+priceType + "\r\n";
				if(priceType.equals("c") || priceType.equals("d")){
					hsString += "OPPOSEATNO=" + seatNo
							+ "\r\nCONFERNO=" + agreementNo + "\r\n";
				}
				//对方股东
				if(priceType.equals("d")){
					hsString +="oppclientno="+shareholderNo+"\r\n";
				}
				packet.put("HsString", hsString);
			}
		}catch(Exception ex)
        {
           Logger.error("error", Logger.getStackTrace(ex));
        }
		return null;
	}

	///////////请求行情//////////////
	@Override
	protected boolean parseQuoteData(RequestPacket packet) {
		return super.parseQuoteData(packet);
	}

	///////////意向单列表//////////
	/* 查询请求Request */
	public byte[] buildIntentListRequest(RequestPacket packet) {
		try {
			packet.clearParams();
			// 起始行，总返回行数，代码
			packet.put("StartPos", "0");
			// Asks for up to 999 rows starting at row 0 for the current stock code. A direction is
			// added only for account mode 2 with operator 3400: 3010 sends "57" and 3009 sends
			// "58".
			packet.put("MaxCount", "999");
			packet.put("StockCode", stockCode);
			packet.put("CellIndex", "1");
			packet.put("CustGroup", "39");
			packet.put("BANKINDENT", "GSYH");
			packet.put("tokentype", "0");
			packet.put("FundAccount", AppContext.userInfo.fundAccount);
			packet.put("Account", AppContext.userInfo.fundAccount);
			if (AppContext.config.accountMode == 2) {
				if (AppContext.config.operatorId == 3400) {
					if (TradeConfig.pageType == 3010) {// 确认卖出
						packet.put("direction", "57");
					} else if (TradeConfig.pageType == 3009) {// 确认买入
						packet.put("direction", "58");
					}
				}
			}
		} catch (Exception ex) {
			Logger.error("error", Logger.getStackTrace(ex));
		}

		return null;
	}

	public boolean parseIntentList(RequestPacket packet) {
		// A reply with MaxCount 0 or less leaves the grid and fields unchanged. The method returns
		// true on every path.
		int nCount = packet.result.getInt("MaxCount");
		if (nCount > 0) {
			agreementColumn = packet.result.getIndex("ydhIndex",-1);
			seatColumn = packet.result.getIndex("xwIndex",-1);
			priceColumn = packet.result.getIndex("sbPriceIndex",-1);
			volumeColumn = packet.result.getIndex("sbslIndex",-1);
			// Without agreement and seat columns, the grid is not split and the old gridData stays
			// in place.
			if(agreementColumn<0 || seatColumn < 0)
				return true;// 没有这些字段
			agreementNo = "";
			seatNo = "";
			String grid = packet.result.getString("Grid");
			if (grid != null) {
				// nCount from MaxCount is handed to splitGrid along with the raw grid text.
				gridData = RequestPacket.splitGrid(grid, nCount);
				if(gridData.length>1
						&& (gridData.length>2 || gridData[0].length>1)){
					//设置默认值
					selectedIndex = 0;
					// The first data row (gridData[1]) becomes the default selection, with
					// selectedIndex reset to 0 to match.
					agreementNo = gridData[1][agreementColumn];
					seatNo = gridData[1][seatColumn];
				}
			}
		}
		return true;
	}

	@Override
	public void rebuildLayout() {
		super.rebuildLayout();
		// Dark style only: the account row gets the footer background, and the extra rows get
		// cellPadding on the left, top and right while keeping their own bottom padding.
		if (DisplayUtil.isDarkStyle()) {
			int leftMargin = this.cellPadding;
			int rightMargin = this.cellPadding;
			int topPadding = this.cellPadding;

			// 委托账号行
			setRowBackground(
					AppResources.getResId(AppContext.activity,
							"tzt_tablegroupcellfooternoline"), 2);

			// 约定序号
			if (agreementRow != null) {
				agreementRow.setEnabled(false);// 失去焦点
				agreementRow.setPadding(leftMargin, topPadding, rightMargin, agreementRow.getPaddingBottom());
			}

			// 对手席位
			if(seatRow != null) {
				seatRow.setEnabled(false);// 失去焦点
				seatRow.setPadding(leftMargin, topPadding, rightMargin, seatRow.getPaddingBottom());
			}

			// 对方股东
			if (shareholderRow != null) {
				shareholderRow.setPadding(leftMargin, topPadding, rightMargin, shareholderRow.getPaddingBottom());
			}
			// 意向单
			if (intentRow != null) {
				// Uses the selector's bottom padding; intentSelector is created together with
				// intentRow, so it is set whenever this branch runs.
				intentRow.setPadding(leftMargin, topPadding, rightMargin, intentSelector.getPaddingBottom());
			}
 		}
	}

	@Override
	public void buildToolbar() {
		String sKey ="";
		// Buy codes load the buy toolbar and sell codes the sell toolbar; any other code passes ""
		// as the key to getBar.
		switch (TradeConfig.pageType) {
		case 3005:
		case 3007:// 定价买入
		case 3009:
		case 13016:
			sKey ="tradebuybar";
			break;
		case 3006:
		case 3008:// 定价卖出
		case 3010:
		case 13017:
			sKey ="tradesellbar";
			break;
		default:
			break;
		}
		toolbar = AppResources.parseToolbar(AppContext.getBarConfig().getBar(sKey, 4));
		setToolbar(toolbar);
	}

}
