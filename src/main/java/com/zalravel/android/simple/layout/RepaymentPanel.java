/*
 * Drives a cash-repayment form for a margin account: rows for currency, available balance, amount
 * owed and amount to repay, plus a repayment-mode row and a contract row when
 * AppContext.settings.variant is 2. requestData decides what goes out next: with needsRefresh set
 * it queries the account summary (action 406) and, in variant 2, the contract list (445); once the
 * user confirms a repayment it sends action 421. buildRequest fills each packet's parameters by
 * action, and handleResponse parses the reply into pageState.grid, dataRows or rows.
 * onFieldsUpdated then copies those values into the labels. The flags needsRefresh and
 * repayPending, together with column indexes that stay -1 until a reply supplies them, are the
 * state these steps share.
 */
package com.zalravel.android.simple.layout;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalravel.android.simple.app.AppContext;
import com.zalravel.android.simple.app.AppResources;
import com.zalravel.android.simple.app.RequestPacket;
import com.zalravel.android.simple.base.BasePage;
import com.zalravel.android.simple.base.MessageEvent;
import com.zalravel.android.simple.base.PageCallback;
import com.zalravel.android.simple.base.SelectionDialog;
import com.zalravel.android.simple.tool.Logger;
import com.zalravel.android.simple.tool.alert.TipDialog;
import com.zalravel.android.simple.tool.tztSpinner;

import java.util.ArrayList;

/**
 * 还款信息
 */
public class RepaymentPanel extends BasePage {
	private TextView titleView;
	private LinearLayout currencyRow;
	private TextView currencyLabel;
	private Spinner currencySpinner;
	private LinearLayout balanceRow;
	private TextView balanceLabel;
	private TextView balanceValue;
	private LinearLayout owedRow;
	private TextView owedLabel;
	private TextView owedValue;
	private TextView owedUnitLabel;
	private LinearLayout repayRow;
	private TextView repayLabel;
	private EditText amountInput;
	private TextView amountUnitLabel;

	protected LinearLayout contractRow;
	protected TextView contractLabel;
	/**
	 * Shows either the placeholder 点击选择流水号 or the chosen record's serial. buildRepayRequest
	 * compares against that exact placeholder to decide whether to send contactId, so the two
	 * strings must stay identical.
	 */
	protected TextView serialNoView;

	protected LinearLayout modeRow;
	protected TextView modeLabel;
	protected tztSpinner modeSpinner;
	/**
	 * Records from the 445 contract query with the header row removed, and in variant 2 with
	 * function 4004 also without records whose DRKRCountIndex value is zero or less. Picker
	 * positions index this array directly.
	 */
	protected String[][] dataRows;

	/**
	 * Column indexes of the 445 reply, read again by parseSerialRecords on every reply that
	 * carries a Grid.
	 */
	protected int hkkyIndex;
	protected int lshIndex;
	protected int sqAmountIndex;
	/**
	 * Header line taken from the first 406 page by parsePage and prepended to later pages before
	 * they are parsed.
	 */
	public String gridCache = "";
	/**
	 * Pairs of [serial, amount] built by parseGridResponse from the 417 reply; the list is cleared
	 * at the start of each parse.
	 */
	ArrayList rows = new ArrayList();

	/**
	 * Column indexes from 406 replies. A value of -1 means not yet reported, and parseIndexes
	 * fills each one only while it is still -1, so the first reply that carries a key fixes it for
	 * the life of the page.
	 */
	int dbblIndex = -1;
	int fzzjeIndex = -1;
	int fzjeIndex = -1;
	int fzlxIndex = -1;

	int zjhkIndex = -1;
	int rzrqIndex = -1;// 融资融券
	int moneyTypeIndex = -1;
	int moneyNameIndex = -1;
	/**
	 * Set by submitRepay when the confirmation dialog opens. While it is true and no refresh is
	 * due, requestData sends the 421 repayment. It is cleared on OK and on cancel in onStatus.
	 */
	public boolean repayPending = false;
	/**
	 * While true, requestData clears it and reloads with 406, plus 445 in variant 2, instead of
	 * sending a repayment. It starts true and is set again after every repayment reply.
	 */
	private boolean needsRefresh = true;

	protected android.widget.AdapterView.OnItemSelectedListener modeSelectListener = new RepaymentModeListener(this);

	// 选择流水号
	protected View.OnClickListener serialClickListener = new SerialNoClickListener(this);

	/**
	 * The defaults of columns 1 and 0 are replaced by parseSerialRecords, possibly with -1 when
	 * the reply lacks both keys.
	 */
	protected int stockNameIndex = 1;
	protected int stockCodeIndex = 0;
	/**
	 * TotalSQJE from the 445 reply, shown as the owed amount in automatic mode.
	 */
	protected String totalSqje = "";

	/**
	 * Resets selection and pageOffset, records the function id, then sets the title and header.
	 * The form views are built later, by requestData while currencyRow is still null.
	 */
	public RepaymentPanel(Activity activity, View parent, int functionId,
			PageCallback callback) {
		super(activity, parent, callback, functionId, true);
		this.setGravity(Gravity.LEFT);// 左对齐
		selection = 0;
		pageOffset = 0;
		pageState.functionId = functionId;
		initTitle();
	}

	/**
	 * Needs a header plus at least one data row in pageState.grid, otherwise the spinner is left
	 * untouched. moneyNameIndex must be above 0, so a name column at index 0 also falls back to
	 * the single renminbi entry. Example: a header and two rows list both rows' currency names.
	 */
	private void fillCurrencySpinner() {
		if (pageState.grid != null && pageState.grid.length >= 2) {
			ArrayList data = new ArrayList();
			if (moneyNameIndex > 0) {
				for (int i = 1; i < pageState.grid.length; i++) {
					data.add(pageState.grid[i][moneyNameIndex]);
				}
			} else {
				data.add("人民币");
			}

			ArrayAdapter spinnerAdapter = new ArrayAdapter(AppContext.context,
					android.R.layout.simple_spinner_item, data);
			spinnerAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			currencySpinner.setAdapter(spinnerAdapter);
			currencySpinner.setSelection(selection);
		}
	}

	/**
	 * Parameters for action 417: the account, starting at position 1, up to 1000 records. Like
	 * every builder here it returns null, and the request carries the data through setParam.
	 */
	private byte[] buildSerialRequest(RequestPacket request) {
		try {
			request.clearParams();
			request.setParam("account", AppContext.userInfo.account);
			request.setParam("StartPos", "1");
			request.setParam("MaxCount", "1000");
		} catch (Exception ex) {
			Logger.log("error", Logger.getStackTrace(ex));
		}
		return null;
	}

	/**
	 * Parameters for action 421, sent after confirmation: the account, the amount typed in
	 * amountInput, and in variant 2 the fund account.
	 */
	private byte[] buildRepayRequest(RequestPacket request) {
		try {
			request.clearParams();
			// The money type comes from the first data row of the 406 grid, or 0 when the column
			// or the grid is unknown. With value 0 this gives "\r\nMONEYTYPE=0\r\n".
			String hsString = "\r\n"
					+ "MONEYTYPE="
					+ (moneyTypeIndex == -1 || pageState.grid == null ? 0 : pageState.grid[1][moneyTypeIndex])
					+ "\r\n";
			request.setParam("account", AppContext.userInfo.account);
			request.setParam("Volume",
					amountInput.getText().toString());

			if (AppContext.settings.variant == 2) {
				request.setParam("ZJZH", AppContext.userInfo.fundAccount);
				// In specified-contract mode (modeIndex 1) the serial is sent only once the label
				// no longer shows the placeholder, so an unchosen contract sends no contactId.
				if (modeIndex == 1) {
					if (serialNoView != null && serialNoView.getText() != null
							&& !"点击选择流水号".equals(serialNoView.getText().toString())) {
						request.setParam("contactId", serialNoView.getText()
								.toString());
					}
				}
			}

			// The money type goes either into its own MONEYTYPE field or inside the HsString
			// block, depending on AppContext.useMoneyTypeField; both use the same value.
			if (AppContext.useMoneyTypeField) {
				request.setParam("MONEYTYPE",
						"" + (moneyTypeIndex == -1 || pageState.grid == null ? 0 : pageState.grid[1][moneyTypeIndex]));
			} else {
				request.setParam("HsString", hsString);
			}
		} catch (Exception ex) {
			Logger.log("error", Logger.getStackTrace(ex));
		}
		return null;
	}

	/**
	 * Reports the 421 result to onRequestResult and shows the server message in a dialog whose id
	 * is the action, 421. Confirming that dialog reaches the 421 case in onStatus, which reloads
	 * the data.
	 */
	private boolean applyRepayResult(RequestPacket request) {
		onRequestResult(2, request.errorCode, request.action);
		showDialog(request.action, "", request.message,
				1);
		return true;
	}

	/**
	 * Action 406 asks for a single record from position 0. parsePage then keeps the header and the
	 * first data row, which supply the balance, the owed amount and the money type.
	 */
	private byte[] buildOwedRequest(RequestPacket request) {
		try {
			request.clearParams();
			request.setParam("account", AppContext.userInfo.account);
			request.setParam("StartPos", "0");
			request.setParam("MaxCount", "1");
		} catch (Exception ex) {
			Logger.log("error", Logger.getStackTrace(ex));
		}
		return null;
	}

	/**
	 * Action 194: the first 100 records, with no account parameter.
	 */
	private byte[] buildListRequest(RequestPacket request) {
		try {
			request.clearParams();
			request.setParam("StartPos", "0");
			request.setParam("MaxCount", "100");
		} catch (Exception ex) {
			Log.e("error", Log.getStackTraceString(ex));
		}
		return null;
	}

	/**
	 * Turns the 417 reply into serial/amount pairs in rows. The amount column is SQJEIndex, or
	 * XHJEIndex when that key is missing. A MaxCount of zero or less reports the server message,
	 * or a no-records notice when the message is empty, and returns false. A missing Grid leaves
	 * rows empty and returns true.
	 */
	private boolean parseGridResponse(RequestPacket request) {
		rows.clear();

		int lsh = request.response.getInt("lshindex", -1);
		int je = request.response.getInt("SQJEIndex", -1);
		if (je < 0) {
			je = request.response.getInt("XHJEIndex", -1);
		}

		int count = request.response.getInt("MaxCount");
		if (count <= 0) {
			if (request.message == null || request.message.equals("")) {
				onErrorResponse("处理成功，查无记录!",
						3, request);
			} else {
				onErrorResponse(request.message,
						3, request);
			}
			return false;
		}

		String szGrid = request.response.getString("Grid");
		if (szGrid == null) {
			return true;
		}

		// 按回车符统计行数
		String[][] result = RequestPacket
				.parseGrid(szGrid, RequestPacket.countChar(szGrid, 13));
		// Row 0 is the header, so the pairs start at row 1.
		for (int i = 1; i < result.length; i++) {
			rows.add(new String[] { result[i][lsh], result[i][je] });
		}

		return true;
	}

	/**
	 * Caches the 406 column indexes and then lets parsePage parse the grid. A false result from
	 * parsePage makes handleResponse skip the screen update.
	 */
	private boolean parseIndexes(RequestPacket request) {
		if (dbblIndex == -1) {
			dbblIndex = request.response.getInt("dbblindex", -1);
		}

		if (fzzjeIndex == -1) {
			fzzjeIndex = request.response.getInt("fzzjeindex", -1);
		}

		if (fzjeIndex == -1) {
			fzjeIndex = request.response.getInt("fzjeindex", -1);
		}

		if (fzlxIndex == -1) {
			fzlxIndex = request.response.getInt("fzlxindex", -1);
		}

		if (zjhkIndex == -1) {
			// The lowercase key is tried first, and ZJHKIndex is the default when it is absent.
			zjhkIndex = request.response.getInt("zjhkindex",
					request.response.getInt("ZJHKIndex", -1));
		}

		if (rzrqIndex == -1) {
			rzrqIndex = request.response.getInt("rzrqindex", -1);
		}

		if (moneyTypeIndex == -1) {
			moneyTypeIndex = request.response.getInt("moneytypeindex", -1);
		}

		if (moneyNameIndex == -1) {
			moneyNameIndex = request.response.getInt("moneynameindex", -1);
		}

		return parsePage(request);
	}

	/**
	 * Builds the contract row that onModeSelected shows or hides. It holds a fixed-width label and
	 * a full-width clickable text that opens the serial choice through serialClickListener.
	 */
	public void addContractRow() {
		contractRow = createRow(
				AppContext.settings.embeddedMode ? AppResources.getDrawableId(this.getContext(),
						"tzt_tablegroupcellcenternoline")
						: AppResources.getDrawableId(this.getContext(),
								"tzt_tablegroupcellcenternoline"),
				AppContext.settings.embeddedMode ? 2 : 0);
		contractRow.setPadding(contractRow.getPaddingLeft(), 0,
				contractRow.getPaddingRight(), 0);
		contractRow.setId(contractRow.hashCode());

		contractLabel = createLabel("流水号       ", -1, ResponseParser.textSize, ResponseParser.dip(80), View.VISIBLE);

		serialNoView = createLabel("点击选择流水号", -1, ResponseParser.textSize, LinearLayout.LayoutParams.FILL_PARENT,
				View.VISIBLE);
		serialNoView.setBackgroundDrawable(AppResources.serialBackground);
		serialNoView.setGravity(Gravity.CENTER);
		serialNoView.setPadding(-spacing, 0, 0, spacing);
		serialNoView.setOnClickListener(serialClickListener);
		serialNoView.setId(serialNoView.hashCode());
		serialNoView.setTag("LiuShuiHaoSpinner");
		serialNoView.setText("点击选择流水号");
		serialNoView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				ResponseParser.dip(50)));

		contractRow.addView(contractLabel);
		contractRow.addView(serialNoView);
	}

	public void showHeader() {
		setHeader(pageState.title, "", "");
	}

	/**
	 * An empty amount, or one rejected by AppResources.isValidAmount, gets error dialog 941.
	 * Otherwise the keyboard is hidden and, for function 4024 only, the repayment is marked
	 * pending and a confirmation opens with the function id as dialog id. OK on it reaches the
	 * default branch of onStatus, whose requestData call sends 421 when no refresh is due.
	 */
	public void submitRepay() {
		String sQty = amountInput.getText().toString();

		if (sQty.equals("")) {
			showDialog(
					941, ResponseParser.alertTitle,
					"还款金额错误，请重新输入", 3);
			return;
		}

		if (!AppResources.isValidAmount(sQty, true)) {
			showDialog(
					941, ResponseParser.alertTitle,
					"还款金额错误，请重新输入", 3);
			return;
		}

		ResponseParser.hideKeyboard();

		String szInfo = "操作类型:  现金还款\r\n还款金额:  " + sQty + " 元\r\n是否同意发出该笔委托?";

		if (pageState.functionId == 4024) {
			repayPending = true;
			showDialog(pageState.functionId, "", szInfo,
					0);
		}
	}

	/**
	 * The word used in the label and options is 还券 for functions 4005 and 4025, 还款 for 4006 and
	 * 4024, and empty for any other function. Position 0 is automatic sequential repayment;
	 * position 1 is the specified-contract mode that the code treats as modeIndex 1.
	 */
	public void addModeRow() {
		String szMode = "";
		switch (pageState.functionId) {
		case 4005:
			szMode = "还券";
			break;
		case 4006:
			szMode = "还款";
			break;
		case 4024:
			szMode = "还款";
			break;
		case 4025:
			szMode = "还券";
			break;
		}

		modeRow = createRow(
				AppContext.settings.embeddedMode ? AppResources.getDrawableId(this.getContext(),
						"tzt_tablegroupcellcenternoline")
						: AppResources.getDrawableId(this.getContext(),
								"tzt_tablegroupcellcenternoline"),
				AppContext.settings.embeddedMode ? 2 : 0);
		modeRow.setPadding(modeRow.getPaddingLeft(), 0,
				modeRow.getPaddingRight(), 0);
		modeRow.setId(modeRow.hashCode());

		modeLabel = createLabel(szMode + "方式", -1, ResponseParser.textSize,
				ResponseParser.dip(80), View.VISIBLE);
		modeSpinner = createSpinner("选择" + szMode + "方式");
		modeSpinner.setBackgroundDrawable(AppResources.modeBackground);
		modeSpinner.setMinimumHeight(ResponseParser.dip(50));

		ArrayList data = new ArrayList();
		data.add("系统自动顺序" + szMode);
		data.add("指定合约" + szMode);

		ArrayAdapter modeAdapter = new ArrayAdapter(AppContext.context,
				android.R.layout.simple_spinner_item, data);
		modeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		modeSpinner.setAdapter(modeAdapter);
		modeSpinner.setSelection(0);
		modeSpinner.setOnItemSelectedListener(modeSelectListener);

		modeRow.addView(modeLabel);
		modeRow.addView(modeSpinner);
	}

	/**
	 * Receives dialog outcomes. Id 445 is a serial choice whose eventId is used as a row of
	 * dataRows. Other ids act only on RESULT_OK or TipDialog.RESULT_CANCEL.
	 */
	@Override
	public void onStatus(int id, int eventId, String message) {
		switch (id) {
		case 445:
			serialIndex = eventId;
			// eventId is the chosen position. onModeSelected passes 0 to preselect the first
			// record.
			serialNoView.setText(dataRows[serialIndex][lshIndex]);

			// The owed amount is replaced only when the row exists and the first record's width
			// covers sqAmountIndex; otherwise the previous value stays.
			if (dataRows != null && 
					dataRows.length > serialIndex
					&& dataRows[0].length > sqAmountIndex) {
				owedValue
						.setText(dataRows[serialIndex][sqAmountIndex]);
			}
			break;
		default:
			if (eventId == RESULT_OK) {
				switch (id) {
				// OK on the 421 result dialog sets needsRefresh, so requestData reloads the
				// balances instead of repaying again.
				case 421:
					needsRefresh = true;
					requestData(false);
					break;
				default:
					// For the 4024 confirmation dialog, requestData runs while repayPending is
					// still true, which lets it build the 421 packet. Clearing the flag first
					// would send nothing.
					requestData(false);
					repayPending = false;
					break;
				}
				return;
			}

			// Cancelling any dialog drops the pending repayment. The 938 error dialog from
			// onErrorResponse also clears the typed amount.
			if (eventId == TipDialog.RESULT_CANCEL) {
				repayPending = false;
				switch (id) {
				case 938:
					if (amountInput != null) {
						amountInput.setText("");
					}
					break;
				}
			}
			break;
		}
	}

	/**
	 * Stores the mode and shows the contract row only for position 1. With contract records
	 * loaded, mode 1 preselects record 0 through onStatus(445), which puts its serial and amount
	 * on screen. Otherwise the owed label shows TotalSQJE. Exceptions from that step are swallowed
	 * and leave the labels as they were.
	 */
	public void onModeSelected(AdapterView parent, View view, int position,
			long id) {
		modeIndex = position;
		contractRow.setVisibility(modeIndex == 1 ? View.VISIBLE : View.GONE);
		try {
			if (modeIndex == 1 && dataRows != null) {
				onStatus(445, 0, "");
			} else
				owedValue.setText(totalSqje);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Event 1104 starts submitRepay, 1108 forces a full reload with the loading indicator, and all
	 * other events go to the base page.
	 */
	@Override
	public void onMessage(MessageEvent event) {
		switch (event.id) {
		case 1104:
			submitRepay();
			break;
		case 1108:
			needsRefresh = true;
			requestData(true);
			break;
		default:
			super.onMessage(event);
			break;
		}
	}

	/**
	 * Ends the progress display if a request is running. For a non-empty message, a negative error
	 * code goes through onRequestResult and the 938 dialog, whose cancel clears the amount; any
	 * other code is shown with showMessage at the given level.
	 */
	@Override
	public void onErrorResponse(String message, int level, RequestPacket request) {
		if (requesting) {
			setProgress(false, true, 100);
		}
		if (!AppResources.isEmpty(message)) {
			if (request.errorCode < 0) {
				onRequestResult(
						2,
						request.errorCode, request.action);
				showDialog(938, "",
						message,
						3);
			} else {
				showMessage(message, level);
			}
		}
	}

	/**
	 * Dispatches by action to the parameter builders. Each builder returns null, so the result is
	 * null for every action, including unlisted ones.
	 */
	@Override
	public byte[] buildRequest(RequestPacket request) {
		byte[] result = null;
		switch (request.action) {
		case 194:
			result = buildListRequest(request);
			break;
		case 406:
			result = buildOwedRequest(request);
			break;
		case 417:
			result = buildSerialRequest(request);
			break;
		case 421:
			result = buildRepayRequest(request);
			break;
		case 445:
			result = buildContractQuery(request);
			break;
		}

		return result;
	}

	/**
	 * Parses a reply by action, then posts the update, refreshes the list and redraws. A 406 for
	 * which parsePage returned false, and any unlisted action, return early without those steps. A
	 * 421 reply marks needsRefresh and calls requestData(true), so the balances are queried again
	 * right after the result dialog opens.
	 */
	@Override
	public synchronized void handleResponse(RequestPacket request) {
		switch (request.action) {
		case 406:
			if (parseIndexes(request)) {
			} else {
				return;
			}
			break;
		case 417:
			parseGridResponse(request);
			break;
		case 421:
			applyRepayResult(request);
			needsRefresh = true;
			requestData(true);
			break;
		case 445:
			parseSerialRecords(request);
			break;
		default:
			return;
		}

		postUpdate(request);
		try {
			updateList();
		} catch (Exception e) {
			Logger.log("error", Log.getStackTraceString(e));
		}
		invalidatePage();
	}

	/**
	 * Needs at least one record and a lshIndex within the first record's width, otherwise the 941
	 * notice about no available serial is shown. The picker lists each record's serial in dataRows
	 * order, so a chosen position indexes dataRows directly.
	 */
	protected void showSerialPicker(String szTitle, int dialogId) {
		if (dataRows == null || dataRows.length <= 0 || lshIndex < 0
				|| lshIndex >= dataRows[0].length) {
			showDialog(
					941, "提示", "查无可用流水号",
					1);
			return;
		}

		String[] values = new String[dataRows.length];
		for (int i = 0; i < dataRows.length; i++) {
			values[i] = dataRows[i][lshIndex];
		}

		new SelectionDialog(
				AppContext.context, handler, dialogId, szTitle, values);
		showPopup();
	}

	/**
	 * When the base class returns true, an empty packet with action 0 is posted as an update;
	 * failures while posting are ignored.
	 */
	@Override
	public boolean onRequestResult(int command, int id, int requestType) {
		boolean result = super.onRequestResult(command, id, requestType);
		if (result) {
			try {
				postUpdate(new RequestPacket(0, 0, null));
			} catch (Exception ignored) {
			}
		}
		return result;
	}

	/**
	 * Keeps an existing title, else uses PARAM_TITLE, else for function 4024 picks 现金还款 or 直接还款 by
	 * broker code. Other functions keep the empty value, and the header is refreshed in every
	 * case.
	 */
	@Override
	public void initTitle() {
		if (pageState.title == null
				|| pageState.title.equals("")) {
			pageState.title = AppResources.getParam("PARAM_TITLE", true);
			if (pageState.title == null
					|| pageState.title.equals("")) {
				switch (pageState.functionId) {
				case 4024:
					if (AppContext.settings.brokerCode == 2200
							|| AppContext.settings.brokerCode == 2201
							|| AppContext.settings.brokerCode == 2000
							|| AppContext.settings.brokerCode == 2001
							|| AppContext.settings.brokerCode == 3300
							) {
						pageState.title = "现金还款";
					} else {
						pageState.title = "直接还款";
					}
					break;
				}
			}
		}
		showHeader();
	}

	/**
	 * For 406, the balance and owed amount come from data row 1, each only when its index lies
	 * within the header width. For 421, the amount field is emptied after a repayment.
	 */
	@Override
	public void onFieldsUpdated(RequestPacket request) {
		int command = request.action;
		switch (command) {
		case 406: {
			if (zjhkIndex >= 0
					&& zjhkIndex < pageState.grid[0].length) {
				balanceValue
						.setText(pageState.grid[1][zjhkIndex]);

			}
			if (fzjeIndex >= 0
					&& fzjeIndex < pageState.grid[0].length) {
				owedValue
						.setText(pageState.grid[1][fzjeIndex]);
			}

			this.fillCurrencySpinner();
			break;
		}
		case 421:
			amountInput.setText("");
			break;
		case 445: {
			// In variant 2 a 445 reply returns before refreshLayout. Mode 0 shows the total owed.
			// Mode 1 opens the picker unless the packet is tagged nodialog; the automatic query in
			// requestData carries that tag, so loading the page pops no dialog.
			if (AppContext.settings.variant == 2) {
				if (modeIndex == 0) {
					owedValue.setText(totalSqje);
				} else {
					if (!"nodialog".equals(request.tag)) {
						if (dataRows != null) {
							showSerialPicker("选择流水号", command);
						}
					}
				}

				return;
			}
			break;
		}
		}
		refreshLayout();
	}

	/**
	 * Marks a request as running and builds the views on first use. For 4024 with needsRefresh
	 * set, it clears the flag, restarts paging, sends 406 (plus 445 in variant 2) and stops.
	 * Otherwise the case falls through into default, which sends a 421 packet only if repayPending
	 * created one. Other function ids send nothing.
	 */
	@Override
	public void requestData(boolean showLoading) {
		requesting = true;
		RequestPacket packet = null;
		switch (pageState.functionId) {
		case 4024: {
			if (currencyRow == null)
				buildViews();
			if (needsRefresh) {
				needsRefresh = false;
				pageState.page = 0; // 406 每次都从第一页(带表头)查起
				packet = new RequestPacket(406, 1, this,
						1);
				if (packet != null) {
					packet.showProgress = showLoading;
					packet.send();
				}

				if (AppContext.settings.variant == 2) {
					packet = new RequestPacket(445, 1, this,
							1);
					packet.tag = "nodialog";
					if (packet != null) {
						packet.showProgress = showLoading;
						packet.send();
					}
				}
				break;
			}

			if (repayPending) {
				packet = new RequestPacket(421, 1, this,
						1);
			}
		}
		default: {
			if (packet != null) {
				packet.showProgress = showLoading;
				packet.send();
			}
			break;
		}
		}
	}

	/**
	 * Action 445: up to 1000 records from position 0, with querytype 1.
	 */
	protected byte[] buildContractQuery(RequestPacket request) {
		try {
			request.clearParams();
			request.setParam("StartPos", "0");
			request.setParam("MaxCount", "1000");
			request.setParam("querytype", "1");
		} catch (Exception ex) {
			Logger.log("error", Logger.getStackTrace(ex));
		}
		return null;
	}

	/**
	 * Builds dataRows from the 445 reply and reloads its column indexes and TotalSQJE. A missing
	 * Grid returns before anything is touched, so the previous dataRows remain.
	 */
	protected boolean parseSerialRecords(RequestPacket request) {
		int count = request.response.getInt("MaxCount");
		String grid = request.response.getString("Grid");
		if (grid == null) {
			return true;
		}
		String[][] result = RequestPacket.parseGrid(grid, count + 1); // 表头加 MaxCount 行
		dataRows = null;

		// 过滤数量不大于0的记录
		int drkrIdx;
		int v = 0;
		int c = 0;
		int[] indexes = new int[result.length];
		// Filtering applies only in variant 2 with function 4004, and only when the reply names a
		// DRKRCountIndex column. indexes[i] holds i for each dropped row, so 0 means kept, because
		// data rows start at 1.
		if (AppContext.settings.variant == 2
				&& pageState.functionId == 4004) {
			drkrIdx = request.response.getInt("DRKRCountIndex", -1);
			if (drkrIdx >= 0) {
				for (int i = 1; i < result.length; i++) {
					if (AppResources.parseNumber(result[i][drkrIdx]) <= 0) {
						indexes[i] = i;
						c++;
					}
				}
			}
		}

		// Example: a header plus rows 1 to 3, with row 2 dropped, gives c = 1 and a two-element
		// dataRows. Row 1 goes to slot 0, row 2 raises v to 1, and row 3 goes to slot 3 - 1 - 1 =
		// 1.
		if (c > 0) {
			dataRows = new String[result.length - c - 1][];
			for (int i = 1; i < result.length; i++) {
				if (indexes[i] != 0) {
					v++;
				} else {
					dataRows[i - v - 1] = result[i];
				}
			}
		} else {
			// Without filtering, the header is dropped by copying rows 1 onward. If that throws,
			// for example on an empty result, dataRows falls back to the whole parsed grid.
			try {
				dataRows = new String[result.length - 1][result[0].length];
				System.arraycopy(result, 1, dataRows, 0, result.length - 1);
			} catch (Exception ex) {
				dataRows = result;
			}
		}

		// Each index is read with a fallback key for when the first key is absent. An exception
		// leaves the remaining indexes and totalSqje as they were.
		try {
			hkkyIndex = request.response.getInt("HKKYIndex", request.response
					.getInt("kyindex", -1));
			stockCodeIndex = request.response
					.getInt("stockcodeindex", -1);
			stockNameIndex = request.response
					.getInt("stockname", -1);
			if (stockNameIndex == -1) {
				stockNameIndex = request.response.getInt(
						"stocknameindex", -1);
			}
			if (stockCodeIndex == -1) {
				stockCodeIndex = request.response.getInt(
						"stockindex", -1);
			}
			lshIndex = request.response.getInt("lshindex",
					request.response.getInt("FZLSHIndex"));
			sqAmountIndex = request.response.getInt(
							"SQAmountIndex", request.response.getInt("XHJEIndex"));

			totalSqje = request.response.getString("TotalSQJE");
		} catch (Exception ignored) {
		}

		return true;
	}

	/**
	 * Parses the 406 grid into pageState.grid. A MaxCount of zero or less reports a message and
	 * returns false. On page 0 the header is saved in gridCache, the page moves to 1 and count
	 * rows are parsed; later pages prepend gridCache and parse count + 1 rows.
	 */
	public boolean parsePage(RequestPacket request) {
		int maxCount = request.response.getInt("MaxCount");
		if (maxCount <= 0) {
			if (request.message == null || request.message.equals("")) {
				onErrorResponse("处理成功，查无记录!",
						3, request);
			} else {
				onErrorResponse(request.message,
						3, request);
			}
			return false;
		}

		pageState.totalCount = maxCount;
		// Example: requestData resets page to 0, so start is 1. With MaxCount 1, start >= maxCount
		// gives startIndex 1 - 1 + 1 = 1; with MaxCount 5 it is also 1. count then becomes 2, the
		// header plus one data row.
		int start = (pageState.page == 0) ? (pageState.page + 1)
				: pageState.page;

		if (start >= maxCount) {
			pageState.startIndex = maxCount - start + 1;
		} else {
			pageState.startIndex = 1;
		}

		int count = pageState.startIndex;
		if (pageState.page == 0)
			count++;

		String grid = request.response.getString("Grid");
		if (grid == null) {
			return true;
		}
		if (pageState.page > 0) {
			pageState.grid = RequestPacket
					.parseGrid(gridCache + grid, count + 1);
		} else {
			gridCache = request.extractHeader(grid);
			pageState.page = 1;
			pageState.grid = RequestPacket
					.parseGrid(grid, count);
		}

		// A two-row grid with a single column is read as a server notice and shown as
		// "header,value". Otherwise the selection is clamped to the last data row, grid.length - 2
		// once the header is left out.
		if (pageState.grid != null
				&& pageState.grid.length == 2
				&& pageState.grid[0].length == 1) {
			onErrorResponse(pageState.grid[0][0] + "," + pageState.grid[1][0],
					3, request);
		} else if (pageState.selectedIndex > (pageState.grid.length - 2)) {
			pageState.selectedIndex = pageState.grid.length - 2;
		}
		return true;
	}

	/**
	 * Rebuilds the form from scratch: the title only outside embedded mode, then the variant 2
	 * mode and contract rows, then the currency, balance, owed and amount rows, and finally the
	 * toolbar. The variant 2 rows are added first.
	 */
	@Override
	public void buildViews() {
		removeAllViews();

		if (!AppContext.settings.embeddedMode) {
			titleView = createTitle(pageState.title);
			addView(titleView);
		}

		// 1 - Currency Selection
		currencyRow = createRow(
				AppResources.getDrawableId(this.getContext(), "tzt_tablegroupcellheader"),
				1);
		currencyRow.setId(currencyRow.hashCode());

		currencyLabel = createLabel("币种", -1, ResponseParser.textSize,
				ResponseParser.dip(80), View.VISIBLE);
		currencyLabel.setId(currencyLabel.hashCode());

		currencySpinner = createSpinner("选择币种");
		currencySpinner.setBackgroundDrawable(AppResources.currencyBackground);
		currencySpinner.setMinimumHeight(ResponseParser.dip(50));
		currencySpinner.setId(currencySpinner.hashCode());

		currencyRow.addView(currencyLabel);
		currencyRow.addView(currencySpinner);

		// 2 - Balance Display
		balanceRow = createRow(
				AppResources.getDrawableId(this.getContext(), "tzt_tablegroupcellcenter"),
				LinearLayout.HORIZONTAL);
		balanceRow.setId(balanceRow.hashCode());

		balanceLabel = createLabel("可用余额", -1, ResponseParser.textSize,
				ResponseParser.dip(80), View.VISIBLE);
		balanceLabel.setId(balanceLabel.hashCode());

		balanceValue = createLabel("", -1, ResponseParser.textSize, LinearLayout.LayoutParams.FILL_PARENT,
				View.VISIBLE);
		balanceValue.setId(balanceValue.hashCode());

		balanceRow.addView(balanceLabel);
		balanceRow.addView(balanceValue);

		// 3 - Outstanding Display
		owedRow = createRow(
				AppResources.getDrawableId(this.getContext(), "tzt_tablegroupcellcenter"),
				LinearLayout.HORIZONTAL);
		owedRow.setId(owedRow.hashCode());

		owedLabel = createLabel("需还款额", -1, ResponseParser.textSize,
				ResponseParser.dip(80), View.VISIBLE);
		owedLabel.setId(owedLabel.hashCode());

		owedValue = createLabel("", -1, ResponseParser.textSize, LinearLayout.LayoutParams.FILL_PARENT,
				View.VISIBLE);
		owedValue.setId(owedValue.hashCode());

		owedUnitLabel = createLabel("元", -1,
				ResponseParser.smallTextSize, spacing * 3,
				View.VISIBLE);
		owedUnitLabel.setId(owedUnitLabel.hashCode());

		owedRow.addView(owedLabel);
		owedRow.addView(owedValue);
		owedRow.addView(owedUnitLabel);

		// 4 - Repay Amount Input
		repayRow = createRow(
				AppContext.settings.embeddedMode ? AppResources.getDrawableId(this.getContext(),
						"tzt_tablegroupcellcenter") : AppResources.getDrawableId(
						this.getContext(), "tzt_tablegroupcellcenter"),
				AppContext.settings.embeddedMode ? 2 : 0);
		repayRow.setId(repayRow.hashCode());

		repayLabel = createLabel("还款额", -1, ResponseParser.textSize,
				ResponseParser.dip(80), View.VISIBLE);
		repayLabel.setId(repayLabel.hashCode());

		amountInput = createInput("输入金额", LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		amountInput.setId(amountInput.hashCode());
		// Requests numeric input with a decimal point; submitRepay still checks the text with
		// isValidAmount.
		amountInput.setInputType(android.text.InputType.TYPE_CLASS_NUMBER
				| android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);

		amountUnitLabel = createLabel("元", -1, ResponseParser.textSize,
				spacing * 3, View.VISIBLE);
		amountUnitLabel.setId(amountUnitLabel.hashCode());

		repayRow.addView(repayLabel);
		repayRow.addView(amountInput);
		repayRow.addView(amountUnitLabel);

		if (AppContext.settings.variant == 2) {
			addModeRow();
			addView(modeRow);
			addContractRow();

			contractLabel.setText("合约编号");
			addView(contractRow);
			// Starts in automatic mode, which hides the contract row. owedValue already exists
			// here, so the call can show the total.
			onModeSelected(null, null, 0, 0L);
		}

		addView(currencyRow);
		addView(balanceRow);
		addView(owedRow);
		addView(repayRow);
		this.loadTitleText();
	}

	/**
	 * Picks the toolbar configuration key by function id, set only for 4024; other ids pass an
	 * empty key. The parsed configuration is kept in toolbarConfig and applied.
	 */
	@Override
	public void loadTitleText() {
		String szKey = "";
		switch (pageState.functionId) {
		case 4024:
			szKey = "traderzrqzhijietomoneybar";
			break;
		}

		toolbarConfig = AppResources.parseToolbar(AppContext.getInstance().getConfig(szKey, 6));
		setToolbar(toolbarConfig);
	}
}
