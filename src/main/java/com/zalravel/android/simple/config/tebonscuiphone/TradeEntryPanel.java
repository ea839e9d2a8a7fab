/*
 * Drives one form for several margin-account operations, chosen by the page kind stored in
 * mState.kind: collateral transfer (1989, 4026), repaying borrowed securities with held ones
 * (4025), leftover security transfer (4027) and client voting (4060). requestData builds the
 * layout on first use and sends either a query packet or, once requestPending is set, a submission
 * packet. buildRequest fills each packet's parameters by action code, and handleResponse parses
 * each reply by action into shared fields such as stockCode, stockName, confirmedCode, maxAmount,
 * debtVolume, mState.gridData and normalAccountRows, then refreshes the view. submitOrder
 * validates the inputs and opens a confirmation dialog whose type is the page kind. handleMessage
 * treats RESULT_OK for those types as consent, sets requestPending and calls requestData again.
 * Response handling runs while holding the page's own monitor.
 */
package com.zalravel.android.simple.config.tebonscuiphone;

import android.app.Activity;
import android.text.InputFilter;
import android.text.InputType;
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
import com.zalravel.android.simple.base.MessageEvent;
import com.zalravel.android.simple.base.PageCallback;
import com.zalravel.android.simple.base.SelectionDialog;
import com.zalravel.android.simple.base.tztEditText;
import com.zalravel.android.simple.tool.Logger;
import com.zalravel.android.simple.tool.alert.TipDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class TradeEntryPanel extends EntrustPage {

	public TextView stockNameLabel;
	public TextView stockNameValue;
	public LinearLayout voteAmountRow;
	public TextView voteAmountLabel;
	public EditText voteAmountInput;

	protected TextView contractCountValue;
	/**
	 * requestedQuantity and dueQuantity are written by submitOrder for kind 4025 and read again by
	 * handleMessage, so the comparison holds both when the dialog opens and when it is confirmed.
	 * Both start at 0.0 and change only when the text being parsed is numeric.
	 */
	double requestedQuantity;
	double dueQuantity;

	/**
	 * 构造函数
	 * 
	 * @param activity
	 */
	public TradeEntryPanel(Activity activity, View parent, int pageId,
			PageCallback callback) {
		// Only kinds 1989, 4026 and 4060 set orderType here; every other kind leaves it as it was
		// before the switch.
		super(activity, parent, pageId, callback);
		setGravity(Gravity.LEFT);
		// 页面标志
		this.mState.kind = pageId;

		// 1989:担保品转信用；4026:担保品划转；4060:客户投票
		switch (this.mState.kind) {
		case 1989:
		case 4026:
			this.orderType = 7;
			break;
		case 4060:
			this.orderType = 9;
			break;
		}
	}

	protected LinearLayout accountRow;
	protected TextView accountLabel;
	protected Spinner accountSpinner;

	protected LinearLayout typeRow;
	protected TextView typeLabel;
	protected Spinner typeSpinner;

	protected LinearLayout directionRow;
	protected TextView directionLabel;
	protected Spinner directionSpinner;

	protected TextView codeLabel;
	protected LinearLayout amountRow;
	protected TextView maxAmountLabel;
	protected TextView maxAmountValue;
	protected TextView shareUnitLabel;

	protected LinearLayout dueRow;
	protected TextView dueLabel;
	protected TextView dueValue;

	protected LinearLayout quantityRow;
	protected TextView quantityLabel;
	protected EditText quantityInput;
	protected TextView quantityUnitLabel;

	protected LinearLayout nameRow;

	/*
	 * 刷新委托账号下拉框
	 */
	public void fillAccountSpinner() {
		// accountIndex returns to 0 before the null check, so even with no account table the index
		// points at the first row. Only column 0 of each row is displayed, while the request
		// builders also send column 1 as WTACCOUNTTYPE.
		accountIndex = 0;
		if (this.accountTable == null)
			return;

		ArrayList<String> array = new ArrayList<String>();
		for (int i = 0; i < accountTable.length; i++) {
			array.add(accountTable[i][0]);
		}

		int rsId = android.R.layout.simple_spinner_item;

		// Kinds 4025 and 4026 use the white item layout; buildLayout also makes their account
		// spinner non-clickable.
		if (mState.kind == 4026 || mState.kind == 4025)
			rsId = com.tebonsc.R.layout.simple_spinner_white_item;

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				AppContext.activity, rsId, array);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		accountSpinner.setVisibility(GONE);
		accountSpinner.setAdapter(adapter);
		accountSpinner.setSelection(0);
		accountSpinner.setVisibility(VISIBLE);
		accountSpinner.setOnItemSelectedListener(new ChannelSpinnerListener(this));

	}

	protected AdapterView.OnItemSelectedListener directionListener = new ModeSpinnerListener(
			this);

	// 刷新普通账户下拉框
	public void fillTypeSpinner() {
		// Uses the same pattern as fillAccountSpinner, applied to normalAccountRows. typeIndex
		// returns to 0, and submitOrder uses it to pick the account for kinds 1989 and 4060. An
		// empty array gives a spinner with no entries, while a null array leaves the previous
		// adapter in place.
		typeIndex = 0;
		if (normalAccountRows == null)
			return;
		ArrayList<String> array = new ArrayList<String>();
		for (int i = 0; i < normalAccountRows.length; i++) {
			array.add(normalAccountRows[i][0]);
		}

		int rsId = android.R.layout.simple_spinner_item;

		if (mState.kind == 4026)
			rsId = com.tebonsc.R.layout.simple_spinner_white_item;

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				AppContext.activity, rsId, array);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(adapter);
		typeSpinner.setSelection(0);
		typeSpinner.setOnItemSelectedListener(new SecondSpinnerListener(this));
	}

	/**
	 * 重置界面
	 */
	@Override
	public void resetForm() {
		// The stored order values are cleared here but stockCode is not, unlike onReset, and the
		// code box is never touched, so the typed code survives a form reset.
		contactId = "";
		amountText = "";
		votePrice = "";
		maxAmount = "";
		resetState();
		// normalAccountRows becomes an empty array, not null. If typeSpinner exists, the type spinner is
		// rebuilt with no entries. maxAmountValue has no null check, so buildLayout must have run.
		normalAccountRows = new String[0][0];
		if (AppContext.session.moduleId == 1600
				|| AppContext.session.moduleId == 1602)
			debtVolume = "";
		// 股东帐号
		if (accountTable != null)
			fillAccountSpinner();
		// 普通账户
		if (normalAccountRows != null) {
			// normalAccountRows was just set to a non-null empty array, so only typeSpinner
			// decides this. typeSpinner exists only when buildLayout made a type row, which
			// happens for kinds 1989 and 4026 in modes 0 and 2.
			if (typeSpinner != null) {
				fillTypeSpinner();
			}
		}
		if (contractCountValue != null)
			contractCountValue.setText(debtVolume);
		maxAmountValue.setText(maxAmount);
		if (quantityInput != null)
			quantityInput.setText(amountText);
	}

	/**
	 * 设置窗口标题
	 */
	@Override
	public void refreshTitle() {
		showTitle(mState.title, "", "");
	}

	/**
	 * Serves action 7105. Like every builder in this class, it puts its fields into cp's
	 * parameters and returns null, which buildRequest passes back as its own result.
	 * storeGridResult turns the reply into normalAccountRows.
	 */
	private byte[] buildPageQuery(RequestPacket cp) {
		try {
			cp.clearParams();
			cp.putParam("StartPos", "1");
			cp.putParam("MaxCount", "1000");
		} catch (Exception ex) {
			Logger.log("error", Logger.stackTraceOf(ex));
		}
		return null;
	}

	/**
	 * Serves action 440, the kind 4060 submission. It sends the code, the selected shareholder
	 * account and its type, votePrice and amountText, all of which submitOrder has just read from
	 * the inputs. If accountTable is null or accountIndex lies past its end, the exception is
	 * logged and the parameters added so far stay in cp.
	 */
	private byte[] buildOrderSubmitRequest(RequestPacket cp) {
		try {
			cp.clearParams();
			cp.putParam("StockCode", stockCode);
			cp.putParam("WTACCOUNT", accountTable[accountIndex][0]);
			cp.putParam("WTACCOUNTTYPE", accountTable[accountIndex][1]);
			cp.putParam("Price", votePrice);
			cp.putParam("Volume", amountText);
		} catch (Exception ex) {
			Log.e("error", Log.getStackTraceString(ex));
		}
		return null;
	}

	/**
	 * Serves actions 403 and 408. StartPos is 0 here, where the other list queries send 1. For
	 * kind 4025 the code is taken from cp.code, which requestByMode(2) sets to stockCode.
	 */
	private byte[] buildHoldingQuery(RequestPacket cp) {
		try {
			cp.clearParams();
			cp.putParam("account", AppContext.loginUser.account);
			cp.putParam("StartPos", "0");
			cp.putParam("MaxCount", "1000");
			if (mState.kind == 4025)
				cp.putParam("StockCode", cp.code);
		} catch (Exception ex) {
			Log.e("error", Log.getStackTraceString(ex));
		}
		return null;
	}

	private boolean parseHoldingList(RequestPacket din) {
		// Parses the 117 reply. When MaxCount is zero or negative, only maxAmount is cleared and
		// mState.gridData keeps its previous rows.
		stockCodeIndex = din.response.getInt("StockIndex", -1);
		// 表格内容
		int count = din.response.getInt("MaxCount");
		if (count <= 0)
			maxAmount = "";
		else {
			String result = din.response.getString("Grid");
			if (result == null)
				return true;
			stockNameIndex = din.response.getInt("stocknameindex", -1);
			if (stockNameIndex == -1)
				stockNameIndex = din.response.getInt("StockName", -1);
			// kyindex falls back to the current availableIndex, so a reply without it keeps the
			// column used before. handleMessage reads that column into maxAmount in mode 2.
			availableIndex = din.response.getInt("kyindex", availableIndex);
			String[] node = RequestPacket.splitRows(result, 13);
			String[][] data = RequestPacket.parseGrid(result,
					node);
			// 去掉表头行
			try {
				// A header plus three rows gives data.length 4, so gridData receives rows 1 to 3.
				// An empty parse asks for an array of size -1, and the exception that follows
				// falls back to the raw data. A null parse leaves gridData null through the same
				// path.
				mState.gridData = new String[data.length - 1][data[0].length];
				System.arraycopy(data, 1, mState.gridData, 0, data.length - 1);
			} catch (Exception e) {
				mState.gridData = data;
			}
		}
		return true;
	}

	/**
	 * Serves action 151, the code check. Its reply goes to applyResponseFields, which records the
	 * confirmed code.
	 */
	protected byte[] buildCheckRequest(RequestPacket cp) {
		try {
			cp.clearParams();
			cp.putParam("StartPos", "1");
			cp.putParam("MaxCount", "100");
			cp.putParam("StockCode", stockCode);
			cp.putParam("NeedCheck", needCheck);
		} catch (Exception ex) {
			Logger.log("error", Logger.stackTraceOf(ex));
		}
		return null;
	}

	protected boolean storeGridResult(RequestPacket din) {
		// Serves action 7105. Unlike the other grid parsers, it keeps the header row in
		// normalAccountRows, and it changes nothing when Grid is absent.
		String result = din.response.getString("Grid");
		if (result != null) {
			String[] node = RequestPacket.splitRows(result, 13);
			normalAccountRows = RequestPacket.parseGrid(result,
					node);
		}
		return true;
	}

	protected boolean applyResponseFields(RequestPacket din) {
		// A missing Title clears both stockName and contactId. A missing StockCode keeps the
		// current stockCode, which is still copied into confirmedCode below.
		String v = din.response.getString("Title");
		if (v != null) {
			stockName = v;
		} else {
			stockName = "";
			contactId = "";
		}
		v = din.response.getString("StockCode");
		if (v != null) {
			stockCode = v;
		}
		// confirmedCode records the code the last 151 response confirmed. submitOrder refuses to
		// continue while the code box differs from it, so a code typed after the last query cannot
		// be submitted.
		confirmedCode = stockCode;
		// 表格内容
		int count = din.response.getInt("MaxCount");
		// When MaxCount is zero or negative, maxAmount is cleared and normalAccountRows keeps its
		// earlier content.
		if (count <= 0)
			maxAmount = "";
		else {
			String result = din.response.getString("Grid");
			if (result == null)
				return true;
			String[] node = RequestPacket.splitRows(result, 13);
			normalAccountRows = RequestPacket.parseGrid(result,
					node);
			// The first data row's third column becomes the maximum only outside mode 2, and only in
			// the 普通->信用 direction.
			if (AppContext.session.mode != 2
					&& modeIndex == 0)
				maxAmount = normalAccountRows[0][2];

		}
		return true;
	}

	/**
	 * Serves action 422, the kind 4025 submission. contactId is sent only in mode 2 with a
	 * designated contract (directionIndex 1). Its value is the contactIdView text that
	 * handleMessage fills from the serial column, not the contactId field.
	 */
	protected byte[] buildRepayRequest(RequestPacket cp) {
		try {
			cp.clearParams();
			cp.putParam("account", AppContext.loginUser.account);
			cp.putParam("StockCode", stockCode);
			cp.putParam("WTACCOUNT", accountTable[accountIndex][0]);
			cp.putParam("WTACCOUNTTYPE", accountTable[accountIndex][1]);
			cp.putParam("Volume", amountText);
			// 指定合约时带上合约编号
			if (AppContext.session.mode == 2
					&& directionIndex == 1
					&& contactIdView != null
					&& contactIdView.getText() != null)
				cp.putParam("contactId", contactIdView.getText()
						.toString());
		} catch (Exception ex) {
			Log.e("error", Log.getStackTraceString(ex));
		}
		return null;
	}

	/**
	 * gridData is cleared first, so every early exit leaves it null: no Grid, a null parse, or a
	 * first row that checkGridHeader rejects. Unlike the other parsers, a MaxCount of 0 still
	 * enters the branch and sets rowCount to 0, while a negative count leaves rowCount unchanged.
	 */
	public boolean loadGridRows(RequestPacket din) {
		mState.gridData = null;
		int count = din.response.getInt("MaxCount");
		if (count >= 0) {
			mState.rowCount = count;
			String result = din.response.getString("Grid");
			if (result == null)
				return true;
			String[] node = RequestPacket.splitRows(result, 10);
			String[][] data = RequestPacket.parseGrid(result,
					node);
			if (data != null) {
				if (checkGridHeader(data, false)) {
					// 去掉表头行
					try {
						// Same header removal as parseHoldingList, done only when
						// checkGridHeader accepts the first row.
						mState.gridData = new String[data.length - 1][data[0].length];
						System.arraycopy(data, 1, mState.gridData, 0,
								data.length - 1);
					} catch (Exception e) {
						mState.gridData = data;
					}
				}
			}
		}
		return true;
	}

	@Override
	public void onPageShown() {
		// Kind 4026 in modes 0 or 2 switches to page 4058 when there is no credit login, or when
		// the logged-in current user's account differs from the credit user's. The page type is
		// stored on the current page view before the switch. A null currentUser during a credit
		// login stays on this page. Otherwise the code box is filled from PARAM_STOCKCODE, which
		// also runs the watcher that bindTextWatcher attached.
		if (mState.kind == 4026
				&& (AppContext.session.mode == 0 || AppContext.session.mode == 2)
				&& (!AppContext.rzrqLoggedIn || AppContext.rzrqLoggedIn
						&& AppContext.currentUser != null
						&& !AppContext.currentUser.account.equals(AppContext.creditUser.account))) {
			parser.getPageView(pageIndex).setPageType(mState.kind);
			parser.switchPage(4058, null, null, parser.getPageView(pageIndex));
		} else {
			String code = AppResources.getParam("PARAM_STOCKCODE", true);
			codeInput.setText(code);
		}
	}

	@Override
	public byte[] buildRequest(RequestPacket cp) {
		byte[] data;
		// Actions not listed go to the superclass. 403 and 408 share one builder, as do 428, 429
		// and 461.
		switch (cp.action) {
		case 117:
			data = buildHoldingListRequest(cp);
			break;
		case 151:
			data = buildCheckRequest(cp);
			break;
		case 403:
		case 408:
			data = buildHoldingQuery(cp);
			break;
		case 422:
			data = buildRepayRequest(cp);
			break;
		case 428:
		case 429:
		case 461:
			data = buildQueryRequest(cp);
			break;
		case 430:
			data = buildTransferRequest(cp);
			break;
		case 440:
			data = buildOrderSubmitRequest(cp);
			break;
		case 460:
			data = buildLeftoverTransferRequest(cp);
			break;
		case 7105:
			data = buildPageQuery(cp);
			break;
		default:
			data = super.buildRequest(cp);
			break;
		}
		return data;
	}

	@Override
	public void handleResponse(RequestPacket din) {
		// Actions that break out of the labeled block skip the 428/429 tail but still reach the
		// module maximum, notifyResult and the view update. Unknown actions are handed to the
		// superclass and return before all of that.
		synchronized (this) {
			parse: {
				switch (din.action) {
				case 117:
					parseHoldingList(din);
					break parse;
				case 151:
					applyResponseFields(din);
					// In the 信用->普通 direction, a 151 response is followed by a 403 credit
					// holdings query for the maximum.
					if (modeIndex == 1)
						requestByMode(2);
					break parse;
				case 400:
				case 422:
				case 430:
				case 460:
					parseSubmitResult(din);
					break parse;
				case 403:
					parseContractGrid(din);
					break parse;
				case 408:
					parseFilteredGrid(din);
					break parse;
				case 428:
					break;
				case 429:
					// Action 429 always continues to the tail below. For kinds 4026 and 1989 in
					// modes 0 or 2 it first asks for a 151 check through requestByMode(0), which
					// sends only when stockCode is set.
					if ((AppContext.session.mode != 0 && AppContext.session.mode != 2)
							|| (mState.kind != 4026 && mState.kind != 1989))
						break;
					requestByMode(0);
					break;
				case 440:
					parseSubmitResult(din);
					break parse;
				case 461:
					parseMaxAmount(din);
					break parse;
				case 7105:
					storeGridResult(din);
					break parse;
				default:
					super.handleResponse(din);
					return;
				}

				// 仅428/429走到这里
				if (!AppContext.session.needsAccountList()) {
					parseStockInfo(din);
				} else {
					// A reply carrying a non-empty AccountList goes to the parser, and the method
					// returns at once, skipping notifyResult, updateStatus and updateView.
					String accountList = din.response.getString("AccountList");
					if (!AppResources.isEmpty(accountList)) {
						// 查询委托账号列表
						parseResult = parser.parse(anchor, din);
						return;
					}
					accountIndex = 0;
					parseStockInfo(din);
					if (AppResources.isEmpty(din.code)) {
						// With no account list in the reply, the first account is chosen. An empty
						// din.code then sends a silent action 33 request and marks codeChanged.
						RequestPacket cp = new RequestPacket(33, 0, this);
						if (cp != null) {
							codeChanged = true;
							cp.showProgress = false;
							cp.send();
						}
					}
				}
				if ((AppContext.session.mode == 0 || AppContext.session.mode == 1)
						&& mState.kind == 4025
						&& AppContext.session.moduleId != 1600
						&& AppContext.session.moduleId != 1602
						&& AppContext.session.moduleId != 2200
						&& AppContext.session.moduleId != 2201
						&& AppContext.session.moduleId != 2100
						&& AppContext.session.moduleId != 2101
						&& AppContext.session.moduleId != 1301
						&& AppContext.session.moduleId != 1300
						&& AppContext.session.moduleId != 3400
						&& !AppContext.isSimpleMode()
						&& mState.gridData != null && mState.gridData.length > 0
						&& mState.gridData[0].length > debitAmountSlot && debitAmountSlot >= 0) {
					// Only for kind 4025 in modes 0 or 1, outside the listed modules and outside
					// simple mode: maxAmount becomes the debit column of the row last picked
					// through handleMessage, once that column index lies inside the grid.
					maxAmount = mState.gridData[selectedRow][debitAmountSlot];
				}
			}

			// Modules 1600 to 1602 recompute the maximum after every handled reply.
			// computeMaxAmount acts only for kind 4025 and may itself send another 403 or 408
			// query.
			if (AppContext.session.moduleId == 1600
					|| AppContext.session.moduleId == 1601
					|| AppContext.session.moduleId == 1602)
				computeMaxAmount();
			notifyResult(din);
			// An exception from updateStatus is logged so that updateView still runs.
			try {
				updateStatus();
			} catch (Exception ex) {
				Log.e("error", Log.getStackTraceString(ex));
			}
			updateView();
		}
	}

	/**
	 * 处理窗口消息
	 */
	@Override
	public void handleMessage(int type, int msgCode, String msgText) {
		// pickingHolding is cleared on every message before anything else. This includes type 941,
		// which is then ignored, so closing an error or notice dialog has no further effect.
		pickingHolding = false;
		if (type == 941)
			return;
		// Types 117, 403, 408 and 936 are list or spinner choices: msgCode carries the chosen
		// index and they return here. Only 9418 and unknown types go on to the RESULT_OK check
		// below, and for 9418 that check ends in its default return.
		switch (type) {
		case 117:
		case 403:
			selectedRow = msgCode;
			selectRow(selectedRow);
			// In mode 2 the picked row's available column becomes maxAmount and the view is
			// refreshed through a fresh packet.
			if (AppContext.session.mode == 2) {
				maxAmount = mState.gridData[selectedRow][availableIndex];
				refreshView(new RequestPacket());
			}
			return;
		case 408:
			selectedRow = msgCode;
			selectRow(selectedRow);
			return;
		// 委托账号
		case 936:
			accountIndex = msgCode;
			selectOption(accountIndex);
			return;
		case 9418:
			// Picks from dataRows count only once codeFilled is set, with msgCode as the row. In
			// automatic mode (directionIndex 0) the code box takes the row's code, and the due
			// field shows the total debt of every row that has the same code.
			if (codeFilled) {
				if (directionIndex == 0) {
					selectedRow = msgCode;
					if (dataRows != null && dataRows.length > selectedRow
							&& dataRows[0].length > codeColumn) {
						codeInput.setText(dataRows[selectedRow][codeColumn]);
					}
					// 同一证券的负债数量累计
					if (dataRows != null && dataRows.length > 0
							&& dataRows[selectedRow].length > repayColumn) {
						// Rows with empty debit cells are skipped. Example: debts "100" and
						// "250.5" for the picked code sum to 350.5, which the ###.## pattern
						// renders as "350.5". A total of 300 renders as "300", with no decimals.
						double debtTotal = 0;
						for (int index = 0; index < dataRows.length; index++) {
							if (dataRows[index][stockCodeIndex]
									.equals(dataRows[selectedRow][stockCodeIndex])
									&& !AppResources.isEmpty(dataRows[index][debitColumn])) {
								debtTotal += Double
										.parseDouble(dataRows[index][debitColumn]);
							}
						}
						DecimalFormat df = new DecimalFormat(
								"###.##");
						dueValue.setText(AppResources.formatNumber(df.format(debtTotal)));
					}
					// A follow-up 9418 request carries the row's serial number as its code,
					// without a progress indicator.
					RequestPacket cp = new RequestPacket(9418, 1, this, 1);
					cp.code = dataRows[selectedRow][serialColumn];
					if (cp != null) {
						cp.showProgress = false;
						cp.send();
					}
					break;
				}
				// In designated-contract mode only the picked row's own debt is shown. Its serial
				// number goes into contactIdView, which buildRepayRequest sends as contactId.
				selectedRow = msgCode;
				if (dataRows != null && dataRows.length > selectedRow
						&& dataRows[0].length > codeColumn) {
					codeInput.setText(dataRows[selectedRow][codeColumn]);
				}
				// 存入流水号
				contactIdView.setText(dataRows[selectedRow][serialColumn]);
				// 存入负债
				if (dataRows != null && dataRows.length > 0
						&& dataRows[selectedRow].length > repayColumn) {
					dueValue.setText(AppResources.formatNumber(dataRows[selectedRow][debitColumn]));
				}
				RequestPacket cp = new RequestPacket(9418, 1, this, 1);
				cp.code = dataRows[selectedRow][serialColumn];
				if (cp != null) {
					cp.showProgress = false;
					cp.send();
				}
			}
			break;
		default:
			break;
		}
		// Confirming a dialog whose type is a page kind starts the submission, because
		// requestPending makes requestData build the submit packet instead of a query. For 4025
		// the quantities stored by submitOrder are compared again, so confirming the over-quantity
		// warning sends nothing. For example, a request of 600 against 500 due returns here.
		if (msgCode == RESULT_OK) {
			switch (type) {
			case 1989:
			case 4026:
			case 4027:
			case 4060:
				break;
			case 4025:
				if (requestedQuantity > dueQuantity) {
					return;
				}
				break;
			default:
				return;
			}
			requestPending = true;
			requestData(false);
		} else if (msgCode == TipDialog.RESULT_CANCEL) {
			switch (type) {
			default:
				break;
			}
		}
	}

	// 还券方式选择
	@Override
	public void onContractModeSelected(AdapterView parent, View view, int position, long id) {
		// Position 0 is automatic order: the holding is picked through holdingPicker and the code
		// box is hidden. Position 1 is a designated contract: the serial row and the code box are
		// shown.
		directionIndex = position;
		serialRow.setVisibility(directionIndex == 1 ? VISIBLE : GONE);
		if (directionIndex == 1) {
			codeInput.setVisibility(VISIBLE);
			nameValue.setVisibility(VISIBLE);
			holdingPicker.setVisibility(GONE);
		} else {
			codeInput.setVisibility(GONE);
			nameValue.setVisibility(GONE);
			holdingPicker.setVisibility(VISIBLE);
		}
		// When rows are already loaded, row 0 is picked again under the new mode so that the code,
		// serial and due fields match it. Any exception is ignored, and the call also clears
		// pickingHolding.
		try {
			if (dataRows != null)
				handleMessage(9418, 0, "");
		} catch (Exception ex) {
		}

		// For kind 4025 the code box can be edited only in automatic mode. In contract mode it
		// stays visible but disabled, and it is filled from the picked contract.
		if (mState.kind == 4025 && codeInput != null) {
			if (directionIndex == 0) {
				codeInput.setEnabled(true);
				codeInput.setHint("输入证券代码");
			} else {
				codeInput.setEnabled(false);
				codeInput.setHint("");
			}
		}
	}

	@Override
	public void onRequestResult(MessageEvent msg) {
		// Result code 1104 runs the submit validation; every other code goes to the superclass.
		switch (msg.code) {
		case 1104:
			submitOrder(false);
			break;
		default:
			super.onRequestResult(msg);
			break;
		}
	}

	@Override
	public void onRequestMessage(String message, int errorCode, RequestPacket din) {
		// The waiting state is ended only while a query is pending. A negative errorNo resets the
		// page through onReset(2, …) and shows dialog 938, while other codes go to showMessage. An
		// empty message does nothing at all, not even the reset.
		if (queryPending) {
			setWaiting(false, true, 100);
		}
		if (!AppResources.isEmpty(message)) {
			if (din.errorNo < 0) {
				onReset(2, din.errorNo, din.action);
				showDialog(938, "", message, 3);
			} else {
				showMessage(message, errorCode);
			}
		}
	}

	// 还券/还款方式选择组
	@Override
	public void buildDirectionRow() {
		// The word 还券 or 还款 comes from the kind and appears in the label, the hint and both items;
		// other kinds get empty text. Item 0 is automatic order and item 1 is a designated
		// contract, the two positions onContractModeSelected tells apart.
		String repayType;
		switch (mState.kind) {
		case 4005:
			repayType = "还券";
			break;
		case 4006:
			repayType = "还款";
			break;
		case 4024:
			repayType = "还款";
			break;
		case 4025:
			repayType = "还券";
			break;
		default:
			repayType = "";
			break;
		}
		modeRow = createRow(AppResources.getResourceId(getContext(), "tzt_tablegroupcellcenternoline"),
				AppContext.session.isTablet ? 2 : 0);
		modeRow.setPadding(modeRow.getPaddingLeft(), 0, modeRow.getPaddingRight(), 0);
		modeRow.setId(modeRow.hashCode());
		modeLabel = createLabel(repayType + "方式", -1, parser.textSize, parser.toPixels(80), VISIBLE);
		modeSpinner = createSpinner("选择" + repayType + "方式");
		modeSpinner.setBackgroundDrawable(AppResources.directionBg);
		modeSpinner.setMinimumHeight(parser.toPixels(50));
		ArrayList<String> list = new ArrayList<String>();
		list.add("系统自动顺序" + repayType);
		list.add("指定合约" + repayType);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				AppContext.activity, android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		modeSpinner.setAdapter(adapter);
		modeSpinner.setSelection(0);
		modeSpinner.setOnItemSelectedListener(contractModeListener);
		modeRow.addView(modeLabel);
		modeRow.addView(modeSpinner);
	}

	public void queryPosition() {
		// queryPending lets onRequestMessage end the waiting state if an error arrives. The 403
		// reply is handled by parseContractGrid.
		queryPending = true;
		RequestPacket cp = new RequestPacket(403, 1, this, 1);
		if (cp != null) {
			cp.showProgress = true;
			cp.send();
		}
	}

	public void queryPositionDetail() {
		queryPending = true;
		// The 408 response is parsed by parseFilteredGrid, which also fills debtVolume.
		RequestPacket cp = new RequestPacket(408, 1, this, 1);
		if (cp != null) {
			cp.showProgress = true;
			cp.send();
		}
	}

	// 计算最大可还数量
	public void computeMaxAmount() {
		switch (mState.kind) {
		// Only kind 4025 computes a maximum, and only while pickingHolding is false. With no
		// holdingAvailable, a 403 query is sent. With holdingAvailable but no debtVolume, a 408 query is
		// sent. Otherwise the smaller of the two numbers is used.
		case 4025:
			// Every handleMessage call clears pickingHolding, so a pending holding choice blocks
			// this computation only until the next message arrives.
			if (!pickingHolding) {
				if (AppResources.isEmpty(holdingAvailable)) {
					queryPosition();
				} else {
					if (AppContext.session.moduleId == 2500) {
						debtVolume = holdingAvailable;
					}
					if (AppResources.isEmpty(debtVolume))
						queryPositionDetail();
					else {
						try {
							// Example: holdingAvailable "500" and debtVolume "300" give "300". For
							// module 2500, debtVolume is first set to holdingAvailable, so the result
							// is holdingAvailable itself. Any text that is not a plain integer, such
							// as "300.00", gives "0".
							int available = Integer.parseInt(holdingAvailable);
							int quantity = Integer.parseInt(debtVolume);
							if (AppContext.session.moduleId == 2500) {
								maxAmount = "" + available;
							} else
								maxAmount = available > quantity ? "" + quantity
										: "" + available;
						} catch (Exception ex) {
							maxAmount = "0";
						}
					}
				}
			}
			break;
		}
	}

	@Override
	public void bindTextWatcher(tztEditText input) {
		// Each call adds a new PasswordInputWatcher bound to this page and the given input.
		// buildLayout calls it once for each code input it creates.
		input.addTextChangedListener(new PasswordInputWatcher(this, input));
	}

	// 重置函数
	@Override
	public boolean onReset(int type, int errorCode, int action) {
		// This runs only when the superclass agrees to reset. It clears the same order data as
		// resetForm and also stockCode and gridData. Clearing the widgets is posted to the UI
		// thread through ResetRunnable instead of being done here.
		boolean reset = super.onReset(type, errorCode, action);
		if (reset) {
			stockCode = "";
			contactId = "";
			amountText = "";
			votePrice = "";
			mState.gridData = null;
			resetState();
			normalAccountRows = new String[0][0];
			if (AppContext.session.moduleId == 1600
					|| AppContext.session.moduleId == 1602)
				debtVolume = "";
			// 组件置空
			AppContext.activity.runOnUiThread(new ResetRunnable(this));
			try {
				// notifyResult receives a blank packet with action 0 and no owner, and any
				// exception it throws is ignored.
				RequestPacket din = new RequestPacket(0, 0, null);
				notifyResult(din);
			} catch (Exception e) {
			}
		}
		return reset;
	}

	@Override
	protected void showSerialChoice(String serialNo, int key) {
		// Lists the serial column of every dataRows row; when called from refreshView, key is
		// 9418, so the pick returns to handleMessage as type 9418. With no rows or an out-of-range
		// column, dialog 941 is shown instead, and handleMessage ignores that type.
		if (dataRows != null && dataRows.length > 0 && serialColumn >= 0
				&& serialColumn < dataRows[0].length) {
			String[] displayRows = new String[dataRows.length];
			for (int index = 0; index < dataRows.length; index++) {
				displayRows[index] = dataRows[index][serialColumn];
			}
			new SelectionDialog(AppContext.activity, anchor, key, serialNo,
					displayRows);
			hideSoftInput();
			return;
		}
		showDialog(941, "提示", "查无可用流水号", 1);
	}

	// 加载标题
	@Override
	public void loadTitle() {
		// A non-empty PARAM_TITLE wins. Otherwise the kind supplies the default, and kinds not
		// listed keep whatever PARAM_TITLE returned.
		mState.title = AppResources.getParam("PARAM_TITLE", true);
		if (AppResources.isEmpty(mState.title)) {
			switch (mState.kind) {
			case 1989:
				mState.title = "担保品转信用";
				break;
			case 4025:
				mState.title = "现券还券";
				break;
			case 4026:
				mState.title = "担保品划转";
				break;
			case 4027:
				mState.title = "余券划转";
				break;
			case 4060:
				mState.title = "客户投票";
				break;
			}
		}
		// 设置窗口标题
		refreshTitle();
	}

	/**
	 * 刷新显示
	 */
	@Override
	public void refreshView(RequestPacket din) {
		// For 9418 with codeFilled, only a choice dialog can open: holdings in automatic mode or
		// serial numbers in contract mode, and only when din.code is empty. A 9418 without
		// codeFilled falls through to the full refresh in default.
		int requestCode = din.action;
		switch (requestCode) {
		case 9418:
			if (codeFilled) {
				// 系统自动顺序：选择持仓证券
				if (directionIndex == 0) {
					if (AppResources.isEmpty(din.code))
						showGridChoice(dataRows, "选择持仓证券", requestCode);
					break;
				}
				// 指定合约：选择流水号
				if (AppResources.isEmpty(din.code))
					showSerialChoice("选择流水号", requestCode);
				break;
			}
		default:
			// 股东帐号
			if (accountTable != null)
				fillAccountSpinner();
			if (normalAccountRows != null && typeSpinner != null
					&& (AppContext.session.mode == 0 || AppContext.session.mode == 2))
				fillTypeSpinner();
			// Kinds 1989 and 4060 also show the stock name and vote price. Those views sit in
			// nameRow and voteAmountRow, which buildLayout adds to the screen only for some kinds.
			switch (mState.kind) {
			case 1989:
			case 4060:
				maxAmountValue.setText(maxAmount);
				stockNameValue.setText(stockName);
				if (voteAmountInput != null)
					voteAmountInput.setText(votePrice);
				break;
			case 4025:
				// While pickingHolding is set for 4025, the list of debts is offered instead of
				// refreshing the amount fields.
				if (pickingHolding) {
					if (mState.gridData != null)
						showGridChoice(mState.gridData, "请选择负债证券", requestCode);
					break;
				}
				if (contractCountValue != null)
					contractCountValue.setText(debtVolume);
				if (maxAmountValue != null) {
					// An empty maxAmount is shown as "0" rather than a blank field.
					if (maxAmount.equals(""))
						maxAmountValue.setText("0");
					else
						maxAmountValue.setText(maxAmount);
				}
				break;
			// For 4026 the reply to 117 offers holdings to transfer in, and the reply to 403
			// offers holdings to transfer out only while pickingHolding is set. Each offer clears
			// the flag first.
			case 4026:
				switch (requestCode) {
				case 117:
					pickingHolding = false;
					if (mState.gridData != null)
						showGridChoice(mState.gridData, "请选择划入担保品", requestCode);
					break;
				case 403:
					if (pickingHolding) {
						pickingHolding = false;
						if (mState.gridData != null)
							showGridChoice(mState.gridData, "请选择划出担保品",
									requestCode);
						break;
					}
				// Reached both for other actions and for 403 when pickingHolding is false, which
				// falls through from the case above.
				default:
					maxAmountValue.setText(maxAmount);
					break;
				}
				break;
			// Kind 4027 shows maxTransferable, not maxAmount.
			case 4027:
				maxAmountValue.setText(maxTransferable);
				break;
			}
			// stockCode is written only when it is empty, so this can clear the code box but never
			// fills it from a reply.
			if (codeInput != null && AppResources.isEmpty(stockCode))
				codeInput.setText(stockCode);
			if (quantityInput != null)
				quantityInput.setText(amountText);
			if (nameValue != null)
				nameValue.setText(stockName);
			if (contactIdView != null) {
				if (dataRows == null)
					contactIdView.setText("");
			}
			break;
		}

	}

	/**
	 * 数据加载
	 */
	@Override
	public void requestData(boolean refresh) {
		// queryPending is set on every call, even when an empty code stops it. requestPending
		// chooses between a query and a submission. buildLayout runs only while accountRow is
		// null, and the 4025 and 4027 submission branches skip that step.
		queryPending = true;
		RequestPacket packet = null;
		switch (mState.kind) {
		case 1989:
			// 构建运行时面板
			if (accountRow == null)
				buildLayout();
			if (requestPending) {
				if (AppResources.isEmpty(stockCode)) {
					onEmptyCode();
					return;
				}
				packet = new RequestPacket(430, 1, this, 0);
			} else {
				if (AppResources.isEmpty(stockCode)) {
					onEmptyCode();
					return;
				}
				// The 1989 query is a 151 check, whose reply fills stockName, confirmedCode and
				// normalAccountRows.
				requestByMode(0);
			}
			break;
		case 4025:
			if (!requestPending) {
				// 构建运行时面板
				if (accountRow == null)
					buildLayout();
				if (AppResources.isEmpty(stockCode)) {
					onEmptyCode();
					return;
				}
				// The 4025 query sends a 429 and, in automatic mode, also a silent 9418 carrying
				// stockCode. Both paths return before the shared send at the end.
				RequestPacket cp = new RequestPacket(429, 1, this, 1);
				if (cp != null) {
					cp.showProgress = refresh;
					cp.send();
				}
				if (directionIndex == 0) {
					packet = new RequestPacket(9418, 1, this, 1);
					packet.code = stockCode;
					if (packet != null) {
						packet.showProgress = false;
						packet.send();
						return;
					}
				}
				return;
			} else
				packet = new RequestPacket(422, 1, this, 1);
			packet.allowRetry = false;
			break;
		case 4026:
			// 构建运行时面板
			if (accountRow == null)
				buildLayout();
			if (requestPending) {
				if (AppResources.isEmpty(stockCode)) {
					onEmptyCode();
					return;
				}
				packet = new RequestPacket(430, 1, this, 1);
			} else {
				if (AppResources.isEmpty(stockCode)) {
					onEmptyCode();
					return;
				}
				// requestByMode(1) sends a 429 after clearing maxAmount and the quantity box. In
				// mode 2 with module 3500, a 7105 list query also goes out.
				requestByMode(1);
				if (AppContext.session.mode == 2
						&& AppContext.session.moduleId == 3500) {
					RequestPacket cp = new RequestPacket(7105, 1, this, 1);
					if (cp != null) {
						cp.showProgress = false;
						cp.send();
						return;
					}
				}
				return;
			}
			break;
		case 4027:
			if (!requestPending) {
				// 构建运行时面板
				if (accountRow == null)
					buildLayout();
				if (AppResources.isEmpty(stockCode)) {
					onEmptyCode();
					return;
				}
				// Kind 4027 queries with 461, whose reply parseMaxAmount handles, and submits with
				// 460, with retries turned off.
				packet = new RequestPacket(461, 1, this, 1);
				break;
			}
			packet = new RequestPacket(460, 1, this, 1);
			packet.allowRetry = false;
			break;
		case 4060:
			// 构建运行时面板
			if (accountRow == null)
				buildLayout();
			if (requestPending) {
				if (AppResources.isEmpty(stockCode)) {
					onEmptyCode();
					return;
				}
				packet = new RequestPacket(440, 1, this, 1);
			} else {
				if (AppResources.isEmpty(stockCode)) {
					onEmptyCode();
					return;
				}
				requestByMode(1);
			}
			break;
		}
		// Only packets left in packet reach this send, and refresh decides whether progress is
		// shown.
		if (packet != null) {
			packet.showProgress = refresh;
			packet.send();
		}
	}

	/**
	 * 提交交易请求
	 * 
	 */
	@Override
	public void submitOrder(boolean needQuery) {
		stockCode = codeInput.getText().toString();
		amountText = quantityInput.getText().toString();
		// This check runs before the empty-code check. An empty box with an empty confirmedCode
		// therefore gets the query-error message, not the "enter a code" one.
		if (AppResources.isEmpty(confirmedCode) || !confirmedCode.equals(stockCode)) {
			showDialog(941, parser.errorTitle,
					"证券代码信息查询错误!", 3);
		} else {
			if (AppResources.isEmpty(stockCode)) {
				showDialog(941, parser.errorTitle,
						"请输入证券代码!", 3);
			} else if (!AppResources.isValidCode(stockCode)) {
				showDialog(941, parser.errorTitle,
						"证券代码有误!", 3);
			} else {
				// A failed volume check also clears amountText, so the next refresh empties the
				// quantity box.
				if (!AppResources.isValidVolume(amountText, true)) {
					amountText = "";
					showDialog(941, parser.errorTitle,
							"数量错误，请重新输入!", 3);
				} else {
					parser.hideKeyboard();
					// 账户
					String account = "";
					// Defaults to the selected shareholder account. For 1989 and 4060, the
					// selected row of normalAccountRows replaces it.
					if (accountTable != null && accountTable.length > 0)
						account = accountTable[accountIndex][0];
					if ((mState.kind == 1989 || mState.kind == 4060)
							&& normalAccountRows != null && normalAccountRows.length > 0)
						account = normalAccountRows[typeIndex][0];
					// 客户投票
					if (mState.kind == 4060 && this.voteAmountInput != null) {
						// votePrice is read from the box only when the vote input exists;
						// otherwise the stored value is shown and sent.
						votePrice = voteAmountInput.getText().toString();
						if (!AppResources.isValidPrice(
								votePrice, true)) {
							showDialog(941,
									parser.errorTitle, "价格错误，请重新输入!",
									3);
							return;
						}
					}

					StringBuffer msg = new StringBuffer();
					// 标题+账户+信息
					msg.append(mState.title);
					msg.append("\r\n委托账号：");
					msg.append(account);
					msg.append("\r\n");
					msg.append("证券代码：");
					msg.append(stockCode);
					msg.append("\r\n");
					msg.append("证券名称：");
					msg.append(stockName);
					msg.append("\r\n");
					msg.append("委托数量：");
					msg.append(amountText);
					msg.append("\r\n");
					msg.append("是否同意发出该笔委托?");
					// 显示详细交易信息供用户判断
					switch (mState.kind) {
					case 1989:
					case 4025:
					case 4026:
					case 4027:
						// 现券还券不可超出欠券数量
						if (mState.kind == 4025) {
							// Text that is not a number keeps the earlier value. With amount "600"
							// and due "500", the warning appears with button mode 1. A blank due
							// text keeps dueQuantity at its last value, 0.0 on first use, so any
							// positive amount gets the warning.
							if (AppResources.isNumber(amountText))
								requestedQuantity = Double
										.parseDouble(amountText);
							if (AppResources.isNumber(dueValue.getText().toString().trim()))
								dueQuantity = Double
										.parseDouble(dueValue.getText().toString().trim());
							if (requestedQuantity > dueQuantity) {
								showDialog(mState.kind, "", "超出欠券数量，不可委托",
										1);
								return;
							} else {
								showDialog(mState.kind, "", msg.toString(),
										0);
								return;
							}
						}
						showDialog(mState.kind, "", msg.toString(),
								0);
						break;
					case 4060:
						// 4060客户投票
						msg = new StringBuffer();
						// 标题+账户+信息
						msg.append(mState.title);
						msg.append("\r\n委托账号：");
						msg.append(account);
						msg.append("\r\n");
						msg.append("证券代码：");
						msg.append(stockCode);
						msg.append("\r\n");
						msg.append("证券名称：");
						msg.append(stockName);
						msg.append("\r\n");
						msg.append("投票价格：");
						msg.append(votePrice);
						msg.append("\r\n");
						msg.append("委托数量：");
						msg.append(amountText);
						msg.append("\r\n");
						msg.append("是否同意发出该笔委托?");
						showDialog(mState.kind, "", msg.toString(),
								0);
						break;
					}
				}
			}

		}
	}
	
	/*
	 * 确认选定
	 */
	@Override
	protected void selectRow(int row) {
		// contactId and maxAmount are cleared before the row is shown, so the maximum stays empty
		// until a later reply fills it, or until handleMessage fills it in mode 2. A null grid or
		// a row out of range changes only these cleared fields and the view.
		contactId = "";
		maxAmount = "";
		if (mState.gridData != null) {
			if (mState.gridData.length > row) {
				if (mState.gridData[0].length > stockCodeIndex) {
					if (codeInput != null)
						codeInput.setText(mState.gridData[row][stockCodeIndex]);
					if (holdingPicker != null) {
						holdingPicker.setText("(" + mState.gridData[row][stockCodeIndex]
								+ ") " + mState.gridData[row][stockNameIndex]);
						holdingPicker.setTextColor(AppResources.accentColor);
					}
				}
			}
		}
		updateView();
	}
	/*
	 * 按模式查询 0:151查询 1:429查询 2:403查询
	 */
	public void requestByMode(int mode) {
		// Nothing happens while stockCode is empty, and queryPending is not set either. maxAmount
		// stays empty after modes 1 and 2 until their reply sets it.
		if (!AppResources.isEmpty(stockCode)) {
			queryPending = true;
			RequestPacket cp = null;
			switch (mode) {
			case 0:
				cp = new RequestPacket(151, 1, this, 0);
				break;
			case 1:
				maxAmount = "";
				if (quantityInput != null)
					quantityInput.setText("");
				cp = new RequestPacket(429,
						1, this, 1);
				break;
			case 2:
				maxAmount = "";
				cp = new RequestPacket(403,
						1, this, 1);
				// buildHoldingQuery reads this cp.code for kind 4025.
				if (mState.kind == 4025)
					cp.code = stockCode;
				break;
			}
			if (cp != null) {
				cp.showProgress = false;
				cp.send();
			}
		}
	}

	// 解析表格（存入列序号、补充负债数量）
	@Override
	public boolean parseFilteredGrid(RequestPacket din) {
		// Each column index is looked up under a second key when the first one is missing.
		// serialColumn and amountColumn fall back to the values under FZLSHIndex and TotalSQJE. An
		// exception ends the lookups and leaves the later indexes as they were.
		try {
			stockNameIndex = din.response.getInt("stockname", -1);
			stockCodeIndex = din.response.getInt("stockcodeindex", -1);
			debitAmountSlot = din.response.getInt("debitamountindex", -1);
			if (stockNameIndex == -1)
				stockNameIndex = din.response.getInt("stocknameindex", -1);
			if (debitAmountSlot == -1)
				debitAmountSlot = din.response.getInt("stocknumindex", -1);
			if (stockCodeIndex == -1)
				stockCodeIndex = din.response.getInt("stockindex", -1);
			// 流水号
			serialColumn = din.response.getInt("lshindex",
					din.response.getInt("FZLSHIndex"));
			// 金额
			amountColumn = din.response.getInt(
					"SQAmountIndex", din.response.getInt("TotalSQJE"));
		} catch (Exception ex) {
		}
		// 解析表格
		boolean result = loadGridRows(din);
		// 负债数量
		if (mState.gridData != null && mState.gridData.length > 0&&(debitAmountSlot>-1 && debitAmountSlot<mState.gridData[0].length)) {
			// The loop does not stop at a match, so the last row with stockCode wins. Rows A, B
			// and A with debts 100, 200 and 300, and stockCode A, give debtVolume "300".
			for (int index = 0; index < mState.gridData.length; index++) {
				if (mState.gridData[index][stockCodeIndex].equals(stockCode)) {
					debtVolume = mState.gridData[index][debitAmountSlot];
				}
			}
		}
		// debtVolume is never left empty after parsing. computeMaxAmount then goes straight to
		// its comparison instead of issuing a detail query.
		if(AppResources.isEmpty(debtVolume))debtVolume="0";
		return result;
	}

	@Override
	public void buildLayout() {
		// Everything is removed first, so calling this again replaces all rows. requestData calls
		// it only while accountRow is null.
		removeAllViews();
		// 委托账号
		accountRow = createRow(AppResources.getResourceId(getContext(),"tzt_tablegroupcellcenter"),
				0);
		accountRow.setId(accountRow.hashCode());
		accountLabel = createLabel("股东代码", -1, parser.textSize, parser.toPixels(80),
				VISIBLE);
		if (mState.kind == 4026)
			accountLabel.setText("信用账户");
		accountLabel.setId(accountLabel.hashCode());
		accountSpinner = createSpinner("选择委托账号");
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) accountSpinner
				.getLayoutParams();
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		accountSpinner.setLayoutParams(params);
		accountSpinner.setId(accountSpinner.hashCode());
		accountSpinner.setBackgroundDrawable(AppResources.accountBg);
		accountSpinner.setMinimumHeight(parser.toPixels(50));
		accountRow.addView(accountLabel);
		// 账户不可切换
		if (mState.kind == 4026
				|| mState.kind == 4025) {
			accountSpinner.setClickable(false);
			accountSpinner.setBackground(null);
		}
		accountRow.addView(accountSpinner);
		if (mState.kind == 4026
				|| mState.kind == 1989) {
			// 普通账户
			if (AppContext.session.mode == 0 || AppContext.session.mode == 2) {
				typeRow = createRow(AppResources.getResourceId(getContext(),"tzt_tablegroupcellcenter"),
						1);
				typeRow.setId(typeRow.hashCode());
				String accountTypeName = "";
				switch (mState.kind) {
				case 1989:
				case 4026:
					accountTypeName = "普通账户";
					break;
				}
				typeLabel = createLabel(accountTypeName, -1, parser.textSize,
						parser.toPixels(80), VISIBLE);
				typeLabel.setId(typeLabel.hashCode());
				typeSpinner = createSpinner("选择" + accountTypeName);
				LinearLayout.LayoutParams typeParams = (LinearLayout.LayoutParams) typeSpinner
						.getLayoutParams();
				typeParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
				typeSpinner.setLayoutParams(typeParams);
				typeSpinner.setId(typeSpinner.hashCode());
				typeSpinner.setBackgroundDrawable(AppResources.typeBg);
				typeSpinner.setMinimumHeight(parser.toPixels(50));
				typeRow.addView(typeLabel);
				if (mState.kind == 4026) {
					typeSpinner.setClickable(false);
					typeSpinner.setBackground(null);
				}
				typeRow.addView(typeSpinner);
			}
			// 划转方向选择组
			directionRow = createRow(AppResources.getResourceId(getContext(),"tzt_tablegroupcellcenter"),
					0);
			directionRow.setId(directionRow.hashCode());
			// 划转方向标签
			directionLabel = createLabel("划转方向", -1, parser.textSize,
					parser.toPixels(80), VISIBLE);
			directionLabel.setId(directionLabel.hashCode());
			directionLabel.setMinimumHeight(parser.toPixels(50));
			// 划转方向下拉框
			directionSpinner = createSpinner("选择划转方向");
			directionSpinner.setBackgroundDrawable(AppResources.directionBg);
			directionSpinner.setMinimumHeight(parser.toPixels(50));
			ArrayList<String> list = new ArrayList<String>();
			// Item 0 is 普通->信用 and item 1 is 信用->普通, the directions named by the modeIndex checks
			// in applyResponseFields and handleResponse.
			list.add("普通->信用");
			list.add("信用->普通");
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
					AppContext.activity, android.R.layout.simple_spinner_item,
					list);
			arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			directionSpinner.setAdapter(arrayAdapter);
			directionSpinner.setSelection(0);
			directionSpinner.setOnItemSelectedListener(this.directionListener);
			LinearLayout.LayoutParams directionParams = (LinearLayout.LayoutParams) directionSpinner
					.getLayoutParams();
			directionParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			directionSpinner.setLayoutParams(directionParams);
			directionSpinner.setId(directionSpinner.hashCode());
			directionRow.addView(directionLabel);
			directionRow.addView(directionSpinner);
		}
		// 证券代码输入组
		codeContainer = createRow(AppResources.getResourceId(getContext(),"tzt_tablegroupcellheader"),
				1);
		codeContainer.setId(codeContainer.hashCode());
		codeLabel = createLabel("证券代码", -1, parser.textSize, parser.toPixels(80),
				VISIBLE);
		codeLabel.setId(codeLabel.hashCode());
		// 证券代码输入框
		int codeAreaWidth = getPanelWidth() - parser.toPixels(80);
		codeInput = createInput("输入证券代码", codeAreaWidth / 2,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		codeInput.setId(codeInput.hashCode());
		// Codes are limited to six characters and entered on the numeric keyboard.
		codeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				6) }); // 最大6个字符
		codeInput.setInputType(InputType.TYPE_CLASS_NUMBER); // 数字键盘
		bindTextWatcher(codeInput);
		// 添加进组
		codeContainer.addView(codeLabel);
		codeContainer.addView(codeInput);
		// 股票名称
		nameValue = new TextView(getContext());
		nameValue.setId(nameValue.hashCode());
		nameValue
				.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		nameValue.setTextSize(parser.textSize);
		nameValue.setTextColor(AppResources.nameColor);
		// 添加进组
		codeContainer.addView(nameValue);
		switch (AppContext.session.mode) {
		case 0:
		case 1:
		case 2: {
			String stock;
			if (AppContext.session.moduleId != 1500
					&& AppContext.session.moduleId != 1501) {
				stock = "股票";
			} else {
				stock = "证券";
			}
			switch (mState.kind) {
			case 4025:
				if (AppContext.session.isTablet) {
					codeInput.setVisibility(GONE);
					// On tablets kind 4025 hides the code box and picks the code through
					// holdingPicker, which selectRow later fills with "(code) name".
					holdingPicker = createLabel("点击选择持仓" + stock,
							-1, parser.textSize,
							LinearLayout.LayoutParams.MATCH_PARENT,
							VISIBLE);
					holdingPicker
							.setBackgroundDrawable(AppResources.selectBg);
					holdingPicker.setText("点击选择持仓" + stock);
					holdingPicker.setTextColor(hintColor);
					holdingPicker.setGravity(Gravity.CENTER_VERTICAL);
					holdingPicker.setOnClickListener(selectHoldingListener);
					codeContainer.addView(holdingPicker);
				}
				break;
			case 4026:
				switch (AppContext.session.moduleId) {
				case 3300: {
					// Module 3300 keeps a typed code for kind 4026, with a dropdown drawable and a
					// SubmitCallback panel on the input.
					codeInput.setRightDrawable(getResources().getDrawable(
					        AppResources.getResourceId(AppContext.activity, "tzt_edittext_dlgbg")), true);
				    LinearLayout.LayoutParams codeParams = new LinearLayout.LayoutParams(inputWidth,
					        LinearLayout.LayoutParams.WRAP_CONTENT);
				    codeInput.setLayoutParams(codeParams);
					codeInput.setPanel(
								new SubmitCallback(this));
					break;
				}
				default:
					codeInput.setVisibility(GONE);
					// The 8 passed here is the value of View.GONE, so this picker starts hidden.
					holdingPicker = createLabel("点击选择持仓" + stock,
							-1, parser.textSize,
							LinearLayout.LayoutParams.MATCH_PARENT,
							8);
					holdingPicker.setBackgroundDrawable(AppResources.selectBg);
					holdingPicker.setTextColor(hintColor);
					holdingPicker.setGravity(Gravity.CENTER_VERTICAL);
					holdingPicker.setHint("点击选择持仓" + stock);
					holdingPicker.setOnClickListener(selectHoldingListener);
					codeContainer.addView(holdingPicker);
					break;
				}
				break;
			default:
				break;
			}
			// This hides the first name view for modes 0 to 2.
			nameValue.setVisibility(GONE);
			if (holdingPicker != null) holdingPicker.setMinimumHeight(parser.toPixels(50));
			break;
		}
		default:
			break;
		}
		// A second name view is created and added. From here on nameValue refers to it, while the
		// first one stays in codeContainer.
		nameValue = new TextView(getContext());
		nameValue.setId(nameValue.hashCode());
		nameValue
				.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		nameValue.setTextSize(parser.textSize);
		nameValue.setTextColor(AppResources.nameColor);
		// 添加进组
		codeContainer.addView(nameValue);

		LinearLayout mainInfoRow = createRow(AppResources.getResourceId(getContext(),"tzt_tablegroupcellcenter"),
				0);

		// The contract count row exists only for modules 1600 and 1602, and it reaches the screen
		// only through the rebuild at the end of this method.
		if (AppContext.session.moduleId == 1600
				|| AppContext.session.moduleId == 1602) {
			TextView cellLabel = createLabel("合约数量",
					-1, parser.textSize, parser.toPixels(80),
					VISIBLE);
			contractCountValue = new TextView(getContext());
			contractCountValue.setId(contractCountValue.hashCode());
			contractCountValue
					.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
			contractCountValue.setTextSize(parser.textSize);
			// 添加进组
			mainInfoRow.addView(cellLabel);
			mainInfoRow.addView(contractCountValue);
		}
		switch (mState.kind) {
		case 4025:
			switch (AppContext.session.moduleId) {
			case 1200:
			case 2500:
			case 3300:
			case 3400:
			case 3700:
				nameValue.setVisibility(GONE);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		// 应还数量组
		dueRow = createRow(AppResources.getResourceId(getContext(),"tzt_tablegroupcellcenter"),
				0);
		// dueValue exists in every layout, but its row is added only for 4025 in mode 2.
		// submitOrder still parses its text as the due quantity, and handleMessage writes debt
		// into it.
		dueRow.setId(dueRow.hashCode());
		dueLabel = createLabel("应还数量", -1, parser.textSize,
				parser.toPixels(80), VISIBLE);
		dueLabel.setId(dueLabel.hashCode());
		dueValue = createLabel("", -1, parser.textSize,
				parser.toPixels(170), VISIBLE);
		dueValue.setId(dueValue.hashCode());
		dueRow.addView(dueLabel);
		dueRow.addView(dueValue);

		// 最大可用数量组
		amountRow = createRow(AppResources.getResourceId(getContext(),"tzt_tablegroupcellcenter"),
				0);
		amountRow.setId(amountRow.hashCode());
		String labelText;
		// For example, kind 4026 with module 3400 gives "可用余额", while 1989 gives "最大可转".
		if (mState.kind != 4027 && mState.kind != 4026) {
			if (mState.kind == 4025) {
				labelText = AppContext.session.moduleId == 3400 ? "可用数量"
						: "最大可还";
			} else if (mState.kind == 1989) {
				labelText = "最大可转";
			} else {
				labelText = "最大可还";
			}
		} else {
			labelText = AppContext.session.moduleId == 3400 ? "可用余额"
					: "最大可划";
		}
		maxAmountLabel = createLabel(labelText, -1, parser.textSize,
				parser.toPixels(80), VISIBLE);
		maxAmountLabel.setId(maxAmountLabel.hashCode());
		maxAmountValue = createLabel("", -1, parser.textSize,
				parser.toPixels(170), VISIBLE);
		maxAmountValue.setId(maxAmountValue.hashCode());
		shareUnitLabel = createLabel("股", -1, parser.textSize,
				unitSize * 3, VISIBLE);
		shareUnitLabel.setId(shareUnitLabel.hashCode());

		amountRow.addView(maxAmountLabel);
		amountRow.addView(maxAmountValue);
		amountRow.addView(shareUnitLabel);

		shareUnitLabel.setVisibility(GONE);

		// 委托数量组
		quantityRow = createRow(AppResources.getResourceId(getContext(), "tzt_tablegroupcellcenter"),
				AppContext.session.isTablet ? 2 : 0);
		quantityRow.setId(quantityRow.hashCode());
		// Kinds not named here keep the amount label's text; an unlisted kind uses "最大可还" for the
		// quantity as well.
		if (mState.kind != 4027 && mState.kind != 4026) {
			if (mState.kind == 4025) {
				labelText = "还券数量";
			} else if (mState.kind == 1989) {
				labelText = "转入数量";
			} else if (mState.kind == 4060) {
				labelText = "委托数量";
			}
		} else {
			labelText = "划转数量";
		}
		quantityLabel = createLabel(labelText, -1, parser.textSize,
				parser.toPixels(80), VISIBLE);
		quantityLabel.setId(quantityLabel.hashCode());
		// 数量输入框
		quantityInput = createInput("输入" + labelText, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		quantityInput.setId(quantityInput.hashCode());
		quantityInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		// 股数
		quantityUnitLabel = createLabel("股", -1, parser.textSize,
				unitSize * 3, VISIBLE);
		quantityUnitLabel.setId(quantityUnitLabel.hashCode());
		quantityRow.addView(quantityLabel);
		quantityRow.addView(quantityInput);
		quantityRow.addView(quantityUnitLabel);
		// 默认不显示股数
		quantityUnitLabel.setVisibility(GONE);

		// 股票名称组
		nameRow = createRow(AppResources.getResourceId(getContext(),"tzt_tablegroupcellcenter"),
				1);
		nameRow.setId(nameRow.hashCode());
		stockNameLabel = createLabel("股票名称", -1, parser.textSize,
				parser.toPixels(80), VISIBLE);
		stockNameLabel.setId(stockNameLabel.hashCode());
		stockNameValue = createLabel("", -1, parser.textSize,
				LinearLayout.LayoutParams.MATCH_PARENT, VISIBLE);
		stockNameValue.setId(stockNameValue.hashCode());
		nameRow.addView(stockNameLabel);
		nameRow.addView(stockNameValue);

		// 投票组(客户投票)
		voteAmountRow = createRow(AppResources.getResourceId(getContext(),"tzt_tablegroupcellcenter"),
				1);
		voteAmountRow.setId(voteAmountRow.hashCode());
		voteAmountLabel = createLabel("投票金额", -1,
				parser.textSize, parser.toPixels(80),
				VISIBLE);
		voteAmountLabel.setId(voteAmountLabel.hashCode());
		voteAmountInput = createInput("输入投票金额", LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		voteAmountInput.setId(voteAmountInput.hashCode());
		voteAmountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		voteAmountRow.addView(voteAmountLabel);
		voteAmountRow.addView(voteAmountInput);

		// Only the rows added here appear on screen. Rows that are built but not added, such as
		// nameRow for 4025, still exist and are written to by refreshView.
		switch (mState.kind) {
		case 1989:
			addView(codeContainer);
			addView(accountRow);
			addView(typeRow);
			addView(nameRow);
			// For 1989, the account row is added but hidden. The account then comes from normalAccountRows
			// in submitOrder.
			accountRow.setVisibility(GONE);
			addView(amountRow);
			addView(quantityRow);
			break;
		case 4025:
			if (AppContext.session.mode == 2) {
				if (AppContext.session.moduleId == 3400) {
					buildDirectionRow();
				} else {
					super.buildDirectionRow();
				}
				addView(modeRow);
				buildSerialRow();
				serialLabel.setText("合约编号");
				addView(serialRow);
				// The mode row starts in automatic order, which sets up the code box, picker and
				// serial row before the first pick.
				onContractModeSelected(null, null, 0, 0L);
			}
			addView(codeContainer);
			if (AppContext.session.mode == 2) {
				addView(dueRow);
			}
			addView(accountRow);
			addView(amountRow);
			addView(quantityRow);
			break;
		case 4026:
			switch (AppContext.session.moduleId) {
			case 3300:
			case 3400:
			case 3700:
				addView(directionRow);
				addView(codeContainer);
				addView(accountRow);
				if (AppContext.session.mode == 0 || AppContext.session.mode == 2) {
					addView(typeRow);
				}
				addView(amountRow);
				addView(quantityRow);
				break;
			default:
				addView(codeContainer);
				addView(accountRow);
				if (AppContext.session.mode == 0 || AppContext.session.mode == 2) {
					addView(typeRow);
				}
				addView(directionRow);
				addView(amountRow);
				addView(quantityRow);
				break;
			}
			nameValue.setVisibility(GONE);
			break;
		case 4060:
			addView(codeContainer);
			addView(accountRow);
			addView(nameRow);
			addView(voteAmountRow);
			addView(quantityRow);
			quantityUnitLabel.setVisibility(GONE);
			break;
		default:
			addView(codeContainer);
			addView(accountRow);
			addView(amountRow);
			addView(quantityRow);
			break;
		}

		// Modules 1600, 1602 and 2800 make kind 4025 use the typed code instead of a picker. For
		// 1600 and 1602 every row is then replaced by a fixed order that includes the contract
		// count row.
		switch (AppContext.session.moduleId) {
		case 1600:
		case 1602:
		case 2800:
			if (mState.kind == 4025) {
				if (codeInput != null)
					codeInput.setVisibility(VISIBLE);
				if (codePicker != null)
					codePicker.setVisibility(GONE);
				if (holdingPicker != null)
					holdingPicker.setVisibility(GONE);
				if (AppContext.session.moduleId != 1600
						&& AppContext.session.moduleId != 1602)
					break;
				removeAllViews();
				addView(codeContainer);
				addView(accountRow);
				addView(mainInfoRow);
				addView(amountRow);
				addView(quantityRow);
			}
			break;
		default:
			break;
		}

		// The toolbar is loaded last, after the rows are in place.
		loadBarConfig();
	}

	/**
	 * 构建余券划转请求
	 */
	@Override
	protected byte[] buildLeftoverTransferRequest(RequestPacket cp) {
		try {
			cp.clearParams();
			cp.putParam("account", AppContext.loginUser.account);
			cp.putParam("StockCode", stockCode);
			cp.putParam("WTACCOUNT", accountTable[accountIndex][0]);
			cp.putParam("WTACCOUNTTYPE", accountTable[accountIndex][1]);
			// Direction and Price are always sent empty for the 460 submission.
			cp.putParam("Direction", "");
			cp.putParam("Price", "");
			cp.putParam("Volume", amountText);
		} catch (Exception ex) {
			Log.e("error", Log.getStackTraceString(ex));
		}
		return null;
	}

	@Override
	public void loadBarConfig() {
		// Kinds not listed look up an empty key.
		String key = "";
		switch (mState.kind) {
		case 1989:
		case 4026:
			key = "traderzrqdanbaotranfserbar";
			break;
		case 4025:
			key = "traderzrqxianquantoquanbar";
			break;
		case 4027:
			key = "traderzrqyuquantoquanbar";
			break;
		case 4060:
			key = "traderzrqtouqiaobar";
			break;
		}
		barConfig = AppResources.formatText(AppContext.getConfig().getValue(key, 6));
		applyToolbar(barConfig);
	}
}
