/*
 * Runs the fund split (kind 4652) and merge (kind 4653) form: typing a fund code queries its
 * shareholder accounts, the accounts fill a spinner, and each selection queries how many units are
 * available. Requests go out through sendRequest, which picks the packet from pendingTag and sends
 * nothing while requesting is set; buildRequest fills each packet by its action, and onResponse
 * parses the reply into accountList or resultList before the views are refreshed.
 * dispatchFieldAction is the central entry point for field work, keyed by view tag and an action
 * code: -1 attaches a watcher, 1 starts a query and 2 writes data. Submitting goes through event
 * 1104, an input check, a confirm dialog and then request 633 or 632.
 */
package com.zalravel.android.simple.config.tebonscuiphone;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalravel.android.simple.app.AppContext;
import com.zalravel.android.simple.app.AppResources;
import com.zalravel.android.simple.app.RequestPacket;
import com.zalravel.android.simple.base.BasePage;
import com.zalravel.android.simple.base.MessageEvent;
import com.zalravel.android.simple.base.PageCallback;
import com.zalravel.android.simple.base.tztEditText;
import com.zalravel.android.simple.layout.FundHelper;
import com.zalravel.android.simple.tool.tztSpinner;

import java.util.LinkedList;

public class FundSplitMergeView extends BasePage {
	/**
	 * Rows from the account query reply, each a String[] with the account at index 0 and its type
	 * at index 1; the spinner shows index 0, and requests use both only when a row has at least
	 * two columns.
	 */
	private LinkedList accountList;
	private AdapterView.OnItemSelectedListener accountSelectListener;
	/**
	 * Fund code of the last lookup; it is sent with the account and count queries and compared
	 * with the StockCode of an account reply so that stale replies are dropped.
	 */
	private String currentCode;
	private TextView titleView;
	/**
	 * Index 0 holds the fund name taken from the account reply's Title, and index 1 holds the
	 * available count.
	 */
	private LinkedList resultList;
	/**
	 * Tag of the field whose query sendRequest should send next; an empty or unknown tag makes
	 * sendRequest return without sending.
	 */
	private String pendingTag;

	/**
	 * 为基金代码输入框添加监听
	 */
	private void initCodeWatcher() {
		// Only the code field of the current kind gets a watcher; any other kind attaches none.
		switch (pageInfo.kind) {
		case 4652: // 基金分拆业务
			dispatchFieldAction(findViewWithTag("fundpanhou_fenchai_code"), -1, "");
			break;
		case 4653: // 基金合并业务
			dispatchFieldAction(findViewWithTag("fundpanhou_hebing_code"), -1, "");
			break;
		}
	}

	/**
	 * Runs the check for the current kind and, when it builds a summary, shows it in a dialog
	 * whose id is the page kind, so onDialogButton can tell split from merge.
	 */
	private void checkAndShowTip() {
		String msg = "";
		switch (pageInfo.kind) {
		case 4652: // 基金分拆业务
			msg = checkSplitInput();
			break;
		case 4653: // 基金合并业务
			msg = checkMergeInput();
			break;
		}
		// An empty string means a check failed and has already shown its own error message, so no
		// confirm dialog follows.
		if (AppResources.isEmpty(msg))
			return;
		showMessage(pageInfo.kind, "提示信息", msg, 0);
	}

	/**
	 * Routes work on a field by its tag: action -1 adds a code watcher, 1 starts the matching
	 * query, and 2 writes data or rebuilds the account spinner. A null field, an untagged field or
	 * an unknown tag does nothing, so callers can pass the result of findViewWithTag without
	 * checking it.
	 */
	void dispatchFieldAction(View field, int action, String data) {
		if (field == null)
			return;
		String tag = (String) field.getTag();
		if (AppResources.isEmpty(tag))
			return;
		if (tag.equals("fundpanhou_fenchai_code")) {
			if (action == -1 && field instanceof tztEditText) {
				addCodeWatcher((tztEditText) field);
			} else if (action == 1) {
				// The code is stored before sending because fillStockListRequest and
				// fillDirectionRequest read currentCode, and parseQueryResult matches the reply
				// against it.
				currentCode = FundHelper.getValue(this, tag);
				pendingTag = tag;
				sendRequest(false);
			} else if (action == 2) {
				FundHelper.setValue(this, tag, data);
			}
		} else if (tag.equals("fundpanhou_fenchai_account")) {
			if (action == 2 && field instanceof tztSpinner) {
				// The split spinner is rebuilt even when accountList is empty, which leaves it
				// with no entries; the data argument is not used here.
				ArrayAdapter adapter = new ArrayAdapter(AppContext.activity, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				if (accountList.size() > 0) {
					for (int i = 0; i < accountList.size(); i++) {
						adapter.add(((String[]) accountList.get(i))[0]);
					}
				}
				((tztSpinner) field).setAdapter(adapter);
				((tztSpinner) field).setSelection(0);
				((tztSpinner) field).setOnItemSelectedListener(accountSelectListener);
				// Rebuilding resets the selection to row 0, so the available count is queried
				// again for that row.
				View countField = findViewWithTag("fundpanhou_fenchai_cancount");
				dispatchFieldAction(countField, 1, "");
			}
		} else if (tag.equals("fundpanhou_fenchai_name")) {
			if (action == 2) {
				FundHelper.setValue(this, tag, data);
			}
		} else if (tag.equals("fundpanhou_fenchai_cancount")) {
			if (action == 1) {
				// With no account rows there is nothing to count for, so no request is made and
				// pendingTag keeps its old value.
				if (accountList.size() > 0) {
					pendingTag = tag;
					sendRequest(false);
				}
			} else if (action == 2) {
				FundHelper.setValue(this, tag, data);
			}
		} else if (tag.equals("fundpanhou_fenchai_amount")) {
			if (action == 2) {
				FundHelper.setValue(this, tag, data);
			}
		} else if (tag.equals("fundpanhou_hebing_code")) {
			if (action == -1 && field instanceof tztEditText) {
				addCodeWatcher((tztEditText) field);
			} else if (action == 1) {
				currentCode = FundHelper.getValue(this, tag);
				pendingTag = tag;
				sendRequest(false);
			} else if (action == 2) {
				FundHelper.setValue(this, tag, data);
			}
		} else if (tag.equals("fundpanhou_hebing_account")) {
			if (action == 2 && field instanceof tztSpinner) {
				// Merge rebuilds the spinner whenever account rows exist, as split does.
				if (accountList != null && accountList.size() > 0) {
					ArrayAdapter adapter = new ArrayAdapter(AppContext.activity, android.R.layout.simple_spinner_item);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					if (accountList.size() > 0) {
						for (int i = 0; i < accountList.size(); i++) {
							adapter.add(((String[]) accountList.get(i))[0]);
						}
					}
					((tztSpinner) field).setAdapter(adapter);
					((tztSpinner) field).setSelection(0);
					((tztSpinner) field).setOnItemSelectedListener(accountSelectListener);
					View countField = findViewWithTag("fundpanhou_hebing_cancount");
					dispatchFieldAction(countField, 1, "");
				}
			}
		} else if (tag.equals("fundpanhou_hebing_name")) {
			if (action == 2) {
				FundHelper.setValue(this, tag, data);
			}
		} else if (tag.equals("fundpanhou_hebing_cancount")) {
			if (action == 1) {
				if (accountList.size() > 0) {
					pendingTag = tag;
					sendRequest(false);
				}
			} else if (action == 2) {
				FundHelper.setValue(this, tag, data);
			}
		} else if (tag.equals("fundpanhou_hebing_amount")) {
			if (action == 2) {
				FundHelper.setValue(this, tag, data);
			}
		}
	}

	/**
	 * Fills the merge order packet (action 632) from the code, amount and selected account fields;
	 * the packet is filled in place and null is returned.
	 */
	private byte[] fillMergeRequest(RequestPacket packet) {
		String stockcode = FundHelper.getValue(this, "fundpanhou_hebing_code");
		String combinecount = FundHelper.getValue(this, "fundpanhou_hebing_amount");
		String wtaccount = "";
		String wtaccounttype = "";
		int pos = FundHelper.getSelection(this, "fundpanhou_hebing_account");
		// Account and type come from the selected row. A selection out of range, or a row without
		// a type such as the no-record row, sends both as "".
		if (pos >= 0 && accountList.size() > 0 && pos < accountList.size() && ((String[]) accountList.get(pos)).length > 1) {
			wtaccount = ((String[]) accountList.get(pos))[0];
			wtaccounttype = ((String[]) accountList.get(pos))[1];
		}
		try {
			packet.reset();
			packet.setValue("StockCode", stockcode);
			packet.setValue("Volume", combinecount);
			packet.setValue("WtAccount", wtaccount);
			packet.setValue("WtAccountType", wtaccounttype);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Split counterpart of fillMergeRequest for action 633, reading the fenchai fields instead of
	 * the hebing ones.
	 */
	private byte[] fillSplitRequest(RequestPacket packet) {
		String scode = FundHelper.getValue(this, "fundpanhou_fenchai_code");
		String spcount = FundHelper.getValue(this, "fundpanhou_fenchai_amount");
		String wtaccount = "";
		String wtaccounttype = "";
		int pos = FundHelper.getSelection(this, "fundpanhou_fenchai_account");
		if (pos >= 0 && accountList.size() > 0 && pos < accountList.size() && ((String[]) accountList.get(pos)).length > 1) {
			wtaccount = ((String[]) accountList.get(pos))[0];
			wtaccounttype = ((String[]) accountList.get(pos))[1];
		}
		try {
			packet.reset();
			packet.setValue("StockCode", scode);
			packet.setValue("Volume", spcount);
			packet.setValue("WtAccount", wtaccount);
			packet.setValue("WtAccountType", wtaccounttype);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Fills the available-count query (action 6001) with currentCode and the account row selected
	 * in the spinner of the current kind. DIRECTION is "47" for split and "48" for merge; any
	 * other kind leaves DIRECTION unset and pos at -1, so the account and type go out as "".
	 */
	private byte[] fillDirectionRequest(RequestPacket packet) {
		String wtaccount = "";
		String wtaccounttype = "";
		int pos = -1;
		switch (pageInfo.kind) {
		case 4652: // 基金分拆业务
			pos = FundHelper.getSelection(this, "fundpanhou_fenchai_account");
			break;
		case 4653: // 基金合并业务
			pos = FundHelper.getSelection(this, "fundpanhou_hebing_account");
			break;
		}
		if (pos >= 0 && accountList != null && accountList.size() > 0 && pos < accountList.size() && ((String[]) accountList.get(pos)).length > 1) {
			wtaccount = ((String[]) accountList.get(pos))[0];
			wtaccounttype = ((String[]) accountList.get(pos))[1];
		}
		try {
			packet.reset();
			packet.setValue("StockCode", currentCode);
			packet.setValue("WTACCOUNT", wtaccount);
			packet.setValue("WTACCOUNTTYPE", wtaccounttype);
			if (pageInfo.kind == 4652) { // 基金分拆业务
				packet.setValue("DIRECTION", "47");
			} else if (pageInfo.kind == 4653) { // 基金合并业务
				packet.setValue("DIRECTION", "48");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Fills the account query (action 150), asking for up to 100 rows from position 1 for
	 * currentCode.
	 */
	private byte[] fillStockListRequest(RequestPacket packet) {
		try {
			packet.reset();
			packet.setValue("startpos", "1");
			packet.setValue("maxcount", "100");
			packet.setValue("StockCode", currentCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * updateViews reads the count from index 1: each count replaces the one before it, so the
	 * field follows the selected account; index 0 is padded with "" if the list is empty.
	 */
	private boolean parseAvailableCount(RequestPacket packet) {
		// The count is taken from resultCode, not from a response field, and every kind takes the
		// same path. Example: after an account reply resultList is ["Fund X"]; a reply with
		// resultCode 500 makes it ["Fund X", "500"], and a later reply with 300 makes it ["Fund
		// X", "300"].
		switch (pageInfo.kind) {
		default:
			String available = String.valueOf(packet.resultCode);
			if (AppResources.isEmpty(available))
				return true;
			if (resultList.size() <= 0) {
				resultList.add("");
			}
			while (resultList.size() > 1) resultList.removeLast();
			resultList.add(available);
			return true;
		}
	}

	/**
	 * Parses an account reply: the title always becomes index 0 of resultList first, then the Grid
	 * rows replace accountList when the reply is for currentCode. onResponse does not use the
	 * boolean result.
	 */
	private boolean parseQueryResult(RequestPacket packet) {
		resultList.clear();
		String title = packet.response.getString("Title");
		if (title != null) {
			resultList.add(title);
		} else {
			resultList.add("");
		}

		String stockcode = packet.response.getString("StockCode");
		if (AppResources.isEmpty(stockcode))
			stockcode = "";
		// A reply for a different code, for example after the user typed a new one, returns false
		// and leaves accountList unchanged; its title is dropped so updateViews shows nothing of it.
		if (!stockcode.equals(currentCode)) {
			resultList.clear();
			return false;
		}

		// With no rows or no Grid the method returns true, and accountList keeps the rows of an
		// earlier reply.
		int count = packet.response.getInt("MaxCount");
		if (count <= 0)
			return true;
		String content = packet.response.getString("Grid");
		if (content == null) {
			return true;
		}
		// The row count passed to splitGrid is the number of separator 13 characters found in the
		// grid text.
		int rowCount = RequestPacket.countSeparators(content, 13);
		String rowData[][] = RequestPacket.splitGrid(content, rowCount);
		if (rowData == null || rowData.length <= 0)
			return false;
		// The list is cleared only once the grid has parsed, so a failed parse keeps the old rows;
		// null and empty rows are skipped.
		accountList.clear();
		for (int i = 0; i < rowData.length; i++) {
			String subArray[] = rowData[i];
			if (subArray != null && subArray.length > 0) {
				accountList.add(subArray);
			}
		}
		// The rows of a no-record reply are already stored in accountList and appear in the
		// spinner; the page also shows a notice and posts SetTouchRunnable to the UI thread.
		if (content.contains("查无记录")) {
			showMessage(941, "提示信息", "无股东号", 1);
			AppContext.activity.runOnUiThread(new SetTouchRunnable(this));
			return true;
		}

		return true;
	}

	/**
	 * The lists and the selection listener are created before the layout is built, so
	 * dispatchFieldAction and the spinner rebuild find them non-null.
	 */
	public FundSplitMergeView(Activity activity, View view, int kind, PageCallback callback) {
		super(activity, view, callback, kind, false);
		pendingTag = "";
		currentCode = "";
		resultList = new LinkedList();
		accountList = new LinkedList();
		accountSelectListener = new CountSelectListener(this);
		// Layout types 1602 and 1502 get contentLayout adjusted before the view is built.
		if (AppContext.config.layoutType == 1602 || AppContext.config.layoutType == 1502) {
			contentLayout = adjustLayout(true, contentLayout);
		}
		// The kind is stored before initTitle and buildView because both choose their title,
		// layout and code watcher by it.
		pageInfo.kind = kind;
		initTitle();
		buildView();
	}

	/**
	 * Checks the merge inputs and returns a summary for the confirm dialog, or "" after showing
	 * the first error found. The code must be exactly six characters, an account must be selected,
	 * and the amount must be non-empty and parse above zero; the name may be empty.
	 */
	public String checkMergeInput() {
		StringBuilder sb = new StringBuilder("");
		String stockcode = FundHelper.getValue(this, "fundpanhou_hebing_code");
		if (AppResources.isEmpty(stockcode) || stockcode.length() != 6) {
			showMessage(941, "提示信息", "请输入基金代码", 3);
			return "";
		}

		sb.append("基金合并:\r\n");
		sb.append("基金代码:").append(stockcode).append("\r\n");

		String stockname = FundHelper.getValue(this, "fundpanhou_hebing_name");
		if (AppResources.isEmpty(stockname))
			stockname = "";
		sb.append("基金名称:").append(stockname).append("\r\n");

		String wtaccount = FundHelper.getValue(this, "fundpanhou_hebing_account");
		if (AppResources.isEmpty(wtaccount)) {
			showMessage(941, "提示信息", "请选择股东账号", 3);
			return "";
		}
		sb.append("股东账号:").append(wtaccount).append("\r\n");

		String stockcount = FundHelper.getValue(this, "fundpanhou_hebing_amount");
		// The amount is parsed before the empty check; for "0" the empty check passes and num 0
		// leads to the wrong-amount message.
		int num = AppResources.parseInt(stockcount);
		if (AppResources.isEmpty(stockcount)) {
			showMessage(941, "提示信息", "请输入合并数量", 3);
			return "";
		} else if (num <= 0) {
			showMessage(941, "提示信息", "您输入的合并数量有误", 3);
			return "";
		}
		sb.append("合并数量:").append(stockcount).append("\r\n");
		return sb.toString();
	}

	/**
	 * Sends the split order without checking requesting first, so it goes out even while a query
	 * is pending; later sendRequest calls return while requesting stays set.
	 */
	public void sendSplitRequest() {
		RequestPacket packet = new RequestPacket(633, 1, this);
		requesting = true;
		packet.inFront = false;
		packet.send();
	}

	public void sendMergeRequest() {
		RequestPacket packet = new RequestPacket(632, 1, this);
		requesting = true;
		packet.inFront = false;
		packet.send();
	}

	public void updateTitle() {
		setTitleText(pageInfo.title, "", "");
	}

	/**
	 * Split counterpart of checkMergeInput, with the same rules applied to the fenchai fields.
	 */
	public String checkSplitInput() {
		StringBuilder sb = new StringBuilder("");
		String stockcode = FundHelper.getValue(this, "fundpanhou_fenchai_code");
		if (AppResources.isEmpty(stockcode) || stockcode.length() != 6) {
			showMessage(941, "提示信息", "请输入基金代码", 3);
			return "";
		}

		sb.append("基金分拆:\r\n");
		sb.append("基金代码:").append(stockcode).append("\r\n");

		String stockname = FundHelper.getValue(this, "fundpanhou_fenchai_name");
		if (AppResources.isEmpty(stockname))
			stockname = "";
		sb.append("基金名称:").append(stockname).append("\r\n");

		String wtaccount = FundHelper.getValue(this, "fundpanhou_fenchai_account");
		if (AppResources.isEmpty(wtaccount)) {
			showMessage(941, "提示信息", "请选择股东账号", 3);
			return "";
		}
		sb.append("股东账号:").append(wtaccount).append("\r\n");

		String stockcount = FundHelper.getValue(this, "fundpanhou_fenchai_amount");
		int num = AppResources.parseInt(stockcount);
		if (AppResources.isEmpty(stockcount)) {
			showMessage(941, "提示信息", "请输入分拆数量", 3);
			return "";
		} else if (num <= 0) {
			showMessage(941, "提示信息", "您输入的分拆数量有误", 3);
			return "";
		}
		sb.append("分拆数量:").append(stockcount).append("\r\n");
		return sb.toString();
	}

	/**
	 * 按钮功能
	 */
	@Override
	public void onDialogButton(int dialogId, int result, String text) {
		// Only result 23 submits, and the dialog id (the page kind) decides between split and merge.
		switch (result) {
		case RESULT_OK:
			switch (dialogId) {
			case 4652: // 基金分拆业务
				sendSplitRequest();
				break;
			case 4653: // 基金合并业务
				sendMergeRequest();
				break;
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onEvent(MessageEvent event) {
		// Event 1104 starts the submit flow; all other events go to the base page.
		switch (event.code) {
		case 1104:
			checkAndShowTip();
			break;

		default:
			super.onEvent(event);
			break;
		}
	}

	@Override
	public byte[] buildRequest(RequestPacket packet) {
		// Unknown actions get no filling and return null.
		switch (packet.action) {
		case 150: // 股东号选择[写查询包]
			return fillStockListRequest(packet);
		case 633: // 基金分拆
			return fillSplitRequest(packet);
		case 632: // 基金合并
			return fillMergeRequest(packet);
		case 6001: // 相关数据
			return fillDirectionRequest(packet);
		}
		return null;
	}

	@Override
	public synchronized void onResponse(RequestPacket packet) {
		// The 150 and 6001 parsers fill the accountList and resultList that updateViews reads; 633
		// and 632 only show the server's message.
		switch (packet.action) {
		case 150: // 股东号选择[查询响应]
			parseQueryResult(packet);
			break;
		case 6001: // 分拆合并可用数量[查询响应]
			parseAvailableCount(packet);
			break;
		case 633: // 基金分拆[查询响应]
		case 632: // 基金合并[查询响应]:
			showReplyMessage(packet);
			break;
		}
		// The request ends before the views update, so the count query they start is not dropped.
		endRequest();
		applyResponse(packet);
		try {
			initData();
		} catch (Exception ex) {
			System.out.println("initData Error");
			ex.printStackTrace();
		}
	}

	@Override
	public void addCodeWatcher(tztEditText field) {
		field.addTextChangedListener(new PinInputWatcher(this, field));
	}

	@Override
	public void initTitle() {
		// A configured PARAM_TITLE wins; otherwise the title comes from the kind, and any other
		// kind keeps whatever getParam returned.
		pageInfo.title = AppResources.getParam("PARAM_TITLE", true);
		if (AppResources.isEmpty(pageInfo.title)) {
			switch (pageInfo.kind) {
			case 4652: // 基金分拆业务
				pageInfo.title = "基金拆分";
				break;
			case 4653: // 基金合并业务
				pageInfo.title = "基金合并";
				break;
			}
		}
		updateTitle();
	}

	@Override
	public void updateViews(RequestPacket packet) {
		// For an account reply, the name field takes index 0 and the account spinner is rebuilt
		// through action 2, which also queries the count for row 0 where dispatchFieldAction
		// allows it.
		if (packet.action == 150) // 股东号选择
		{
			if (resultList.size() > 0) {
				switch (pageInfo.kind) {
				case 4652: // 基金分拆业务
					View fieldname = findViewWithTag("fundpanhou_fenchai_name");
					dispatchFieldAction(fieldname, 2, (String) resultList.get(0));
					View field = findViewWithTag("fundpanhou_fenchai_account");
					dispatchFieldAction(field, 2, "");
					break;
				case 4653: // 基金合并业务
					View hbname = findViewWithTag("fundpanhou_hebing_name");
					dispatchFieldAction(hbname, 2, (String) resultList.get(0));
					View hbAccount = findViewWithTag("fundpanhou_hebing_account");
					dispatchFieldAction(hbAccount, 2, "");
					break;
				}
			}
		} else if (packet.action == 6001) // 分拆合并可用数量
		{
			// Requires index 1, where parseAvailableCount stores the available count.
			if (resultList.size() > 1) {
				switch (pageInfo.kind) {
				case 4652: // 基金分拆业务
					View field = findViewWithTag("fundpanhou_fenchai_cancount");
					dispatchFieldAction(field, 2, (String) resultList.get(1));
					break;
				case 4653: // 基金合并业务
					View hbfield = findViewWithTag("fundpanhou_hebing_cancount");
					dispatchFieldAction(hbfield, 2, (String) resultList.get(1));
					break;
				}
			}
		} else if (packet.action == 633) // 基金分拆业务
		{
			// After an order reply the amount field is cleared whether or not the order succeeded.
			View fptext = findViewWithTag("fundpanhou_fenchai_amount");
			dispatchFieldAction(fptext, 2, "");
		} else if (packet.action == 632) // 基金合并业务
		{
			View hbtext = findViewWithTag("fundpanhou_hebing_amount");
			dispatchFieldAction(hbtext, 2, "");
		}
	}

	/**
	 * 发送请求包
	 */
	@Override
	public void sendRequest(boolean inFront) {
		// Only one query runs at a time; a call made while requesting is set is dropped, not
		// queued, and pendingTag keeps the newer tag.
		if (requesting)
			return;

		RequestPacket packet = null;
		if (pendingTag.equals("fundpanhou_fenchai_code")) {
			// 请求股东信息
			packet = new RequestPacket(150, 1, this);
		} else if (pendingTag.equals("fundpanhou_fenchai_cancount")) {
			// 请求可用拆分数量
			int accountIndex = FundHelper.getSelection(this, "fundpanhou_fenchai_account");

			// The count query needs a selected row with both an account and a type; otherwise no
			// packet is made and requesting stays false.
			if (accountIndex >= 0 && accountList != null && accountList.size() > 0 && accountIndex < accountList.size() && ((String[]) accountList.get(accountIndex)).length > 1) {
				packet = new RequestPacket(6001, 1, this);
			}
		} else if (pendingTag.equals("fundpanhou_hebing_code")) {
			// 请求股东信息
			packet = new RequestPacket(150, 1, this);
		} else if (pendingTag.equals("fundpanhou_hebing_cancount")) {
			// 请求可用合并数量
			int accountIndex = FundHelper.getSelection(this, "fundpanhou_hebing_account");

			if (accountIndex >= 0 && accountList != null && accountList.size() > 0 && accountIndex < accountList.size() && ((String[]) accountList.get(accountIndex)).length > 1) {
				packet = new RequestPacket(6001, 1, this);
			}
		} else {
			return;
		}
		// Setting requesting here, only once a packet exists, is what holds back further queries
		// until the reply arrives.
		if (packet != null && packet.action > 0) {
			packet.inFront = inFront;
			requesting = true;
			packet.send();
		}
	}

	public boolean showReplyMessage(RequestPacket packet) {
		// The reply text is shown only for a non-negative result code with a non-empty message;
		// the method always returns true.
		if (packet.resultCode >= 0 && !AppResources.isEmpty(packet.resultMessage)) {
			showMessage(941, "提示信息", packet.resultMessage, 1);
		}
		return true;
	}

	@Override
	public void buildView() {
		// Existing views are removed first so that rebuilding does not duplicate the title or the
		// form.
		removeAllViews();
		titleView = createTitleView(pageInfo.title);
		if (!AppContext.config.hideTitle) {
			addView(titleView);
		}
		FundHelper.loadLayout(this, "", pageInfo.kind, layoutParent);
		FundHelper.setViewType(this, "commonyes", 3);
		// The watcher is attached after loadLayout, since findViewWithTag can only find the code
		// field once the layout exists.
		initCodeWatcher();
	}
}
