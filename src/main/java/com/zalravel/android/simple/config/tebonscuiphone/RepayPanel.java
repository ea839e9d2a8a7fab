/*
 * Drives a cash repayment form for a credit trading account. It lays out currency, repayable, owed
 * and repay-amount rows, and in trade mode 2 it adds a repayment-type selector and a serial-number
 * picker above them. loadData sends the initial queries: 406 for account figures, 194 for fund
 * accounts, and 9417 or 445 for the contract list. buildRequest fills each packet's fields by
 * action code, onResponse parses the replies into grids and column indexes, and updateView copies
 * the parsed values into the labels. A repayment starts in confirmRepay, which sets confirming and
 * shows a confirm dialog; loadData then sends action 421 while confirming is still true, and the
 * 421 reply triggers a full reload.
 */
package com.zalravel.android.simple.config.tebonscuiphone;

import android.app.Activity;
import android.graphics.Color;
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
import com.zalravel.android.simple.base.IPageCallback;
import com.zalravel.android.simple.base.MessageEvent;
import com.zalravel.android.simple.base.SelectionDialog;
import com.zalravel.android.simple.tool.Logger;
import com.zalravel.android.simple.tool.tztSpinner;
import com.zalravel.android.simple.tool.alert.TipDialog;

import java.util.ArrayList;

/**
 * Page 4024 is the only id with its own title, style and confirm path here; the type row labels
 * also cover 4005, 4006 and 4025.
 */
public class RepayPanel extends BasePage
{
	private LinearLayout currencyRow;
	private TextView currencyLabel;// 币种标题
	private Spinner currencySpinner;// 币种 ：人民币等
	// 可用余额栏
	private LinearLayout availableRow;
	private TextView availableLabel;	// 可用金额(可还金额)标题
	private TextView availableValue;	// 可用金额(可还金额)
	// 需还款栏
	private LinearLayout owedRow;
	private TextView owedLabel;		// 需还款额标题
	TextView owedValue;				// 需还款额
	private TextView owedUnitView;	// 需还款额单位 【元】
	// 还款额栏
	private LinearLayout repayRow;
	private TextView repayLabel;	// 还款额标题
	private EditText amountInput;	// 还款金额 输入框
	private TextView repayUnitView;	// 还款单位 【元】
	
	/**
	 * Rows of the 194 fund-account reply, with row 0 as the header; buildRepayRequest reads the
	 * account from row 1 at fundAccountIndex.
	 */
	private String[][] fundAccountRows;	// 用于接收资金账号
	int fundAccountIndex;
	/**
	 * Column of the 406 grid shown as the owed amount in trade mode 2; unlike the other 406
	 * indexes it is re-read on every reply.
	 */
	int balanceIndex;
	// 
	protected LinearLayout contractRow;
	protected TextView contractLabel;// 合约编号标题
	protected TextView serialNoButton;// 合约编号按钮
	

	//
	protected LinearLayout typeRow;// 还款方式栏
	protected TextView typeLabel;// 类型标题
	protected tztSpinner typeSpinner;// 类型 ：【系统自动顺序还款】 或者 【指定合约还款】
	
	/**
	 * Rows of the 445 reply with the header removed, so index 0 is the first contract; null until
	 * a 445 reply with a grid arrives.
	 */
	protected String[][] contractRows;	// 存放合约的数据
	protected int usableIndex;// 可用余额
	/**
	 * Header text of the first 406 page; parsePagedGrid prepends it to later pages so they still
	 * parse with a header row.
	 */
	public String cachedHeader = "";

	// 返回的列表包含两列，第一列为合约编号，第二列为委托金额
	ArrayList serialNoRows = new ArrayList(); // 流水号，列表需要显示的合约号的列表

	/**
	 * Column indexes of the 406 reply, where -1 means unknown; parseIndexes fills an index only
	 * while it is still -1, so the layout of the first reply is kept.
	 */
	int guaranteeRatioIndex = -1, debtPrincipalIndex = -1,
			debtAmountIndex = -1, debtInterestIndex = -1, repayFundIndex = -1;
	int marginIndex = -1, currencyIndex = -1, currencyNameIndex = -1;// 币种
																				// 币种名称
	// true 时执行还款操作，false 时为数据刷新
	public boolean confirming = false;
	/**
	 * Makes the next loadData send the initial queries instead of the 421 repayment; loadData
	 * clears it, and a 421 reply or a refresh event sets it again.
	 */
	private boolean firstLoad = true;

	public RepayPanel(Activity activity, View container, int pageId,
			IPageCallback callback)
	{
		super(activity, container, callback, pageId, true);
		setGravity(Gravity.LEFT);
		// Selection index 0 is the currency entry that fillCurrencySpinner selects.
		selectionIndex = 0;
		topIndex = 0;
		// pageId is stored before initTitle because the fallback title is chosen by pageId.
		dialogState.pageId = pageId;
		initTitle();
	}

	@Override
	public void buildLayout()
	{
		// Old children are cleared so buildLayout can run again without duplicating rows.
		removeAllViews();
		if (!AppContext.config.hideTitleBar)
		{
			titleView =  createTitle(dialogState.title);// 标题
			addView(titleView);
		}
		// 币种栏，可用余额栏，需还款栏，还款额栏，合约栏
		{
			//  币种 ：人民币等
			currencyRow =  createRow(AppResources.getResId(getContext(),
					"tzt_tablegroupcellheader"), 1);
			currencyRow.setId(currencyRow.hashCode());
			currencyLabel =  createLabel("币种", -1, uiHelper.textSize,
					uiHelper.dip(80), VISIBLE);// 80
			currencyLabel.setId(currencyLabel.hashCode());
			currencySpinner =  createSpinner("选择币种");
			currencySpinner
					.setBackgroundDrawable(AppResources.headerSpinnerBackground);
			currencySpinner.setMinimumHeight(uiHelper.dip(50));
			currencySpinner.setId(currencySpinner.hashCode());
			
			currencyRow.addView(currencyLabel);
			currencyRow.addView(currencySpinner);
			
			// 可还金额
			availableRow =  createRow(AppResources.getResId(getContext(),
					"tzt_tablegroupcellcenter"), 0);
			availableRow.setId(availableRow.hashCode());
			availableLabel =  createLabel("可还金额", -1, uiHelper.textSize,
					uiHelper.dip(80), VISIBLE);// 80
			availableLabel.setId(availableLabel.hashCode());
			
			availableValue =  createLabel("", -1, uiHelper.textSize, LinearLayout.LayoutParams.FILL_PARENT, VISIBLE);
			availableValue.setId(availableValue.hashCode());
			
			availableRow.addView(availableLabel);
			availableRow.addView(availableValue);
			// 需还款额
			owedRow =  createRow(AppResources.getResId(getContext(),
					"tzt_tablegroupcellcenter"), 0);
			owedRow.setId(owedRow.hashCode());
			owedLabel =  createLabel("需还款额", -1, uiHelper.textSize, uiHelper.dip(80),
					VISIBLE);// 80
			owedLabel.setId(owedLabel.hashCode());
			
			owedValue =  createLabel("", -1, uiHelper.textSize, LinearLayout.LayoutParams.FILL_PARENT, VISIBLE);
			owedValue.setId(owedValue.hashCode());
			
			owedUnitView =  createLabel("元", -1, uiHelper.smallTextSize, padding * 3,
					VISIBLE);
			owedUnitView.setId(owedUnitView.hashCode());
			
			owedRow.addView(owedLabel);
			owedRow.addView(owedValue);
			owedRow.addView(owedUnitView);
			// 还款额
			repayRow =  createRow(AppContext.config.hideTitleBar ? AppResources.getResId(getContext(),
					"tzt_tablegroupcellcenter")
					: AppResources.getResId(getContext(), "tzt_tablegroupcellcenter"),
					AppContext.config.hideTitleBar ? 2 : 0);
			repayRow.setId(repayRow.hashCode());
			repayLabel =  createLabel("还款额", -1, uiHelper.textSize, uiHelper.dip(80),
					VISIBLE);// 80
			repayLabel.setId(repayLabel.hashCode());
			
			amountInput =  createInput("输入金额", LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			amountInput.setId(amountInput.hashCode());
			// Numeric keyboard with a decimal point; confirmRepay still checks the text with
			// isValidNumber.
			amountInput
					.setInputType(android.text.InputType.TYPE_CLASS_NUMBER
							| android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
			
			repayUnitView =  createLabel("元", -1, uiHelper.textSize, padding * 3,
					VISIBLE);
			repayUnitView.setId(repayUnitView.hashCode());
			
			repayRow.addView(repayLabel);
			repayRow.addView(amountInput);
			repayRow.addView(repayUnitView);
			// 是否有按合约编号+委托金额 选择还款 的入口
				if (AppContext.config.tradeMode == 2)
				{
					buildTypeRow();
					addView(typeRow);
					buildContractRow();// 创建合约编号栏
					// Replaces the label text that buildContractRow set.
					contractLabel.setText("合约编号");
					addView(contractRow);
					onTypeChanged(null, null, 0, 0);
				}
			//  币种 ：人民币等
			addView(currencyRow);
			// 可用余额栏
			addView(availableRow);
			addView(owedRow);// 需还款额
			addView(repayRow);// 还款额
		}
		loadStyle();
	}

	@Override
	public void loadStyle()
	{
		// Only page 4024 maps to a style key here; any other page keeps the default.
		String styleKey = "";
		switch (dialogState.pageId)
		{
		case 4024:
			styleKey = "traderzrqzhijietomoneybar";
			break;
		default:
			break;
		}
		style = AppResources.parseStyle(AppContext.getStyleManager()
				.getStyle(styleKey, 6));
		applyStyle(style);
	}
	
	@Override
	public byte[] buildRequest(RequestPacket requestPacket)
	{
		byte[] sendBuffer = null;
		// Each builder clears the packet, puts its fields on it and returns null, so this method
		// returns null for every action, unknown ones included.
		switch (requestPacket.action)
		{
		case 194:
			{
				sendBuffer = buildListQuery(requestPacket);
				break;
			}
		case 406:
			{
				sendBuffer = buildSingleQuery(requestPacket);
				break;
			}
		case 421:
			{
				sendBuffer = buildRepayRequest(requestPacket);
				break;
			}
		case 445:
			{
				// 拿合约编号以及委托金额
				sendBuffer = buildTypedQuery(requestPacket);
				break;
			}
		case 9417:
			{
				sendBuffer = buildPageQuery(requestPacket);
				break;
			}
		default:
			break;
		}
		return sendBuffer;
	}
		
	/**
	 * 添加合约编号栏
	 */
	public void buildContractRow()
	{
		// As with the repay row, both ternary branches give the same resource, and hideTitleBar
		// only changes the style argument.
		contractRow =  createRow(AppContext.config.hideTitleBar ? AppResources.getResId(getContext(), "tzt_tablegroupcellcenternoline")
				: AppResources.getResId(getContext(),	"tzt_tablegroupcellcenternoline"), AppContext.config.hideTitleBar ? 2
				: 0);// 合约编号
		
		contractRow.setPadding(contractRow.getPaddingLeft(),0, contractRow.getPaddingRight(),0);
		contractRow.setId(contractRow.hashCode());
		contractLabel =  createLabel("流水号       ", -1, uiHelper.textSize,
				uiHelper.dip(80), VISIBLE);
		
		serialNoButton =  createLabel("点击选择流水号", -1, uiHelper.textSize, LinearLayout.LayoutParams.FILL_PARENT, VISIBLE);
		serialNoButton.setBackgroundDrawable(AppResources.selectButtonBackground);
		serialNoButton.setGravity(Gravity.CENTER);
		serialNoButton.setPadding(-padding, 0, 0, padding);
		serialNoButton.setOnClickListener(serialClickListener);
		serialNoButton.setId(serialNoButton.hashCode());
		serialNoButton.setTag("LiuShuiHaoSpinner");
		// This placeholder text also marks that nothing is chosen: buildRepayRequest omits
		// contactId while the button still shows it.
		serialNoButton.setText("点击选择流水号");
		serialNoButton.setTextColor(hintColor);
		serialNoButton.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, uiHelper.dip(50)));
		
		contractRow.addView(contractLabel);
		contractRow.addView(serialNoButton);
	}

	/**
	 * 添加还款方式栏
	 */
	public void buildTypeRow()
	{
		String modeName;
		// 4005 and 4025 are labelled as securities repayment, and 4006 and 4024 as cash repayment;
		// other ids get an empty label.
		switch (dialogState.pageId)
		{
		case 4005:
			modeName = "还券";
			break;
		case 4006:
			modeName = "还款";
			break;
		case 4024:
			modeName = "还款";
			break;
		case 4025:
			modeName = "还券";
			break;
		default:
			modeName = "";
			break;
		}
		typeRow =  createRow(AppContext.config.hideTitleBar ? AppResources.getResId(getContext(), "tzt_tablegroupcellcenternoline")
				: AppResources.getResId(getContext(),	"tzt_tablegroupcellcenternoline"), AppContext.config.hideTitleBar ? 2
				: 0);
		
		typeRow.setPadding(typeRow.getPaddingLeft(),0, typeRow.getPaddingRight(),0);
		typeRow.setId(typeRow.hashCode());
		typeLabel =  createLabel(modeName + "方式", -1, uiHelper.textSize,
				uiHelper.dip(80), VISIBLE);
		typeSpinner =  createSpinner("选择" + modeName + "方式");
		typeSpinner.setBackgroundDrawable(AppResources.spinnerBackground);
		typeSpinner.setMinimumHeight(uiHelper.dip(50));
		// Position 0 is automatic sequential repayment and position 1 is a named contract.
		// onTypeChanged stores the position in modeIndex, and the confirm text, requests and
		// pickers branch on it.
		ArrayList typeList = new ArrayList();
		typeList.add("系统自动顺序" + modeName);
		typeList.add("指定合约" + modeName);
		ArrayAdapter typeAdapter = new ArrayAdapter(
				AppContext.mainActivity,
				android.R.layout.simple_spinner_item, typeList);
		typeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(typeAdapter);
		typeSpinner.setSelection(0);
		typeSpinner.setOnItemSelectedListener(typeSelectListener);
		
		typeRow.addView(typeLabel);
		typeRow.addView(typeSpinner);
	}

	/**
	 * Grey for the placeholder prompt on serialNoButton, dark grey once a serial number is shown.
	 */
	protected int hintColor = Color.rgb(128, 128, 128); // * 点击选择合约编号
	protected int textColor = Color.rgb(61, 61, 61); // * 点击选择合约编号
	protected AdapterView.OnItemSelectedListener typeSelectListener = new SpinnerItemListener(
			this); // 选择合约类别和合约选项选择
	protected View.OnClickListener serialClickListener = new SerialNumberClickListener(
			this); // 点击合约编号按钮

	public void updateTitle()
	{
		setTitle(dialogState.title, "", "");
	}

	/**
	 * 校验还款金额并弹出确认框
	 */
	public void confirmRepay()
	{
		// An empty field and a value rejected by isValidNumber both show the same error dialog,
		// 941, and nothing is sent.
		String amount = amountInput.getText().toString();
		if (amount.equals(""))
		{
			showDialog(941, uiHelper.alertTitle, "还款金额错误，请重新输入", 3);
		} else if (!AppResources.isValidNumber(amount, true))
		{
			showDialog(941, uiHelper.alertTitle, "还款金额错误，请重新输入", 3);
		} else
		{
			uiHelper.hideSoftInput();
			// In named-contract mode (1), the text also quotes the serial number currently on
			// serialNoButton.
			String confirmText = modeIndex == 1
					? "操作类型:  现金还款\r\n还款金额:  " + amount
							+ " 元\r\n负债指定：已指定负债流水["
							+ serialNoButton.getText().toString().trim()
							+ "]，还款金额将只还这笔债\r\n是否同意发出该笔委托?"
					: "操作类型:  现金还款\r\n还款金额:  " + amount
							+ " 元\r\n是否同意发出该笔委托?";
			// Only page 4024 sets confirming and shows the confirm dialog. Dialog 4024 has no case
			// of its own in onDialogResult, so an OK for it takes the default branch, which calls
			// loadData while confirming is still true and so builds the 421 request.
			if (dialogState.pageId == 4024)
			{
				confirming = true;
				showDialog(4024, "", confirmText, 0);
			}
		}
	}

	@Override
	public void initTitle()
	{
		// A title already set wins, then the PARAM_TITLE parameter, and only then the per-page
		// default.
		if (dialogState.title == null || dialogState.title.equals(""))
		{
			dialogState.title = AppResources.getParam(
					"PARAM_TITLE", true);
			if (dialogState.title == null
					|| dialogState.title.equals(""))
			{
				switch (dialogState.pageId)
				{
				case 4024: // 直接还款
				{
					// The listed version codes get the cash-repayment title; all others get the
					// direct-repayment title.
					if(AppContext.config.versionCode != 2200 && AppContext.config.versionCode != 2201
							   && AppContext.config.versionCode != 2000 
							   && AppContext.config.versionCode != 2001
							   && AppContext.config.versionCode != 3300){
								dialogState.title = "直接还款";
							
							}else{
								dialogState.title = "现金还款";
							}
					break;
				}
				default:
					break;
				}
			}
		}
		updateTitle();
	}

	@Override
	public void updateView(RequestPacket response)
	{
		int msgtype = response.action;
		switch (msgtype)
		{
		case 194:
			{
				//获取币种公共方法
				if (AppContext.config.tradeMode == 2)
				{
					fillCurrencySpinner();
					
				}
				break;
			}
			case 406:
			{
				// Row 1 is the first data row of the 406 grid. In trade mode 2 the owed amount
				// comes from balanceIndex, otherwise from debtAmountIndex; the repayable amount
				// comes from repayFundIndex in both cases.
				if (AppContext.config.tradeMode == 2)
				{
					if (dialogState.grid != null
							&& balanceIndex >= 0
							&& balanceIndex < dialogState.grid[0].length)
					{
						owedValue.setText(AppResources.formatMoney(dialogState.grid[1][balanceIndex]));
					}
					if (repayFundIndex >= 0
							&& repayFundIndex < dialogState.grid[0].length)
					{
						availableValue.setText(dialogState.grid[1][repayFundIndex]);
					}
				}
				else
				{
					if (repayFundIndex >= 0
							&& repayFundIndex < dialogState.grid[0].length)
					{
						availableValue.setText(dialogState.grid[1][repayFundIndex]);
					}
					if (debtAmountIndex >= 0
							&& debtAmountIndex < dialogState.grid[0].length)
					{
						owedValue.setText(AppResources.formatMoney(dialogState.grid[1][debtAmountIndex]));
					}
				}
				// The currency list is rebuilt from the same grid after every 406 reply.
				fillCurrencySpinner();
				break;
			}
			case 421:
			{
				amountInput.setText("");// 将还款金额置为空
				break;
			}
			case 445:
			{	
				// 刚初始化还款页面的时候不进行弹选择框
				if (AppContext.config.tradeMode == 2)
				{
					// In automatic mode the owed row shows the TotalSQJE total. Both mode branches
					// return, so refreshLayout is not reached for 445 in trade mode 2.
					if (modeIndex == 0)
					{
						owedValue.setText(AppResources.formatMoney(totalApplyAmount));
						return;
					}
					// 是否弹出流水号的 选择框
					boolean noDialog = "nodialog".equals(response.tag);

					if (!noDialog && contractRows != null)
					{
						showContractPicker("选择流水号", msgtype);
					}
					return;
				}

				break;
			}
			case 9417:
			{
				if (AppContext.config.tradeMode == 2 && modeIndex == 1 && serialNoRows != null)
				{
					boolean noDialog = "nodialog".equals(response.tag);

					if (!noDialog && serialNoRows != null)
					{
						showSerialPicker("选择流水号", 950);
					}
					// Shows the serial number and amount of the current itemIndex; for example,
					// itemIndex 2 with three rows shows the third element. An out-of-range index
					// or a short row puts the button back to its placeholder and clears the owed
					// amount.
					if ((itemIndex >= 0 && serialNoRows.size() >= 0 && itemIndex < serialNoRows
							.size())
							&& serialNoRows.get(itemIndex) != null
							&& ((String[]) serialNoRows.get(itemIndex)).length >= 2)
					{
						serialNoButton.setText(((String[]) serialNoRows
								.get(itemIndex))[0]);
						serialNoButton.setTextColor(textColor);
						owedValue.setText(AppResources.formatMoney(((String[]) serialNoRows
								.get(itemIndex))[1])); // * 需还款额,对应的流水号
					}
					else
					{
						// 数据对应不上，不进行显示
						serialNoButton.setText("点击选择流水号");
						serialNoButton.setTextColor(hintColor);
						owedValue.setText(""); // * 需还款额,对应的流水号
					}
				}
				break;
			}
			default:
				break;
		}
		refreshLayout();
	}
		
	@Override
	public void loadData(boolean isNeedloading)
	{
		queryStarted = true; // * 首次执行查询标志
		RequestPacket request = null;
		switch (dialogState.pageId)
		{
		case 4024: // 直接还款
		{
			// Builds the views first when loadData runs before buildLayout.
			if (currencyRow == null)
				buildLayout();
			// A first load, or any load after firstLoad is reset, sends the queries and then
			// breaks out, so a pending confirm is not sent in the same call.
			if (firstLoad)
			{
				firstLoad = false;
				dialogState.pageCount = 0; // 406 每次都从第一页(带表头)查起
				RequestPacket query;
				// The 406 account query is sent only while the type is automatic (0).
				if(modeIndex == 0){
					query = new RequestPacket(406, 1, this, 1);
					if (query != null)
					{
						query.showLoading = isNeedloading;
						query.send();
					}
				}
				// Fund accounts (194) are queried only in trade mode 2 with version 3400; that
				// version also uses 9417 instead of 445 for the contract list.
				if(AppContext.config.tradeMode == 2 &&  AppContext.config.versionCode == 3400){
					query = new RequestPacket(194, 1, this, 1);
					if (query != null)
					{
						query.showLoading = true;
						query.send();
					}
				}
				// 拿数据
				if (AppContext.config.tradeMode == 2)
				{
					if(AppContext.config.versionCode == 3400){
						query = new RequestPacket(9417, 1, this, 1);
					}else{
						query = new RequestPacket(445, 1, this, 1);
					}
					if (query != null)
					{
						// nodialog keeps updateView from opening the picker for this initial
						// reply.
						query.tag = "nodialog";
						query.showLoading = isNeedloading;
						query.send();
					}
				}
				break;
			}
			// 标识确认操作
			if (confirming)
				request = new RequestPacket(421, 1, this, 1);
		}
		}
		if (request != null)
		{
			request.showLoading = isNeedloading;
			request.send();
		}
	}

	/**
	 * 解析资金账号
	 * 
	 * @param response
	 * @return
	 */
	public boolean parseFundAccount(RequestPacket response)
	{
		// repayFundIndex is taken from this reply only if 406 has not set it yet; in trade mode 2,
		// UsableIndex replaces JszhIndex.
		if (repayFundIndex == -1)
		{
			repayFundIndex = response.data.getInt("JszhIndex", -1);
				if (AppContext.config.tradeMode == 2)
				{
					repayFundIndex = response.data.getInt("UsableIndex", -1);
				}
		}
		//资金账号
		fundAccountIndex = response.data.getInt("FundAccountIndex", -1);
		String grid = response.data.getString("Grid");
		if (grid != null)
		{
			// The row count given to parseGrid is the number of carriage returns (character 13) in
			// the grid text.
			int count = RequestPacket.countChar(grid, 13);
			fundAccountRows = RequestPacket.parseGrid(grid, count);
		}
		// Always returns true, and onResponse ignores the result.
		return true;
	}

	
	@Override
	public synchronized void onResponse(RequestPacket response)
	{
		switch (response.action)
		{
			case 194:
			{
				parseFundAccount(response);
				break;
			}
			case 406:
			{
				boolean ok = parseIndexes(response); // 解析列序号
				// The UI update is posted after parsing. If parsing failed, the method returns
				// here and skips refreshData, stopLoading and refreshState.
				AppContext.mainActivity.runOnUiThread(new StockNameUpdater(this));

				if (!ok)
					return;
				break;
			}
			case 421: // * 直接还款
			{
				// After showing the repayment result, firstLoad is reset and the initial queries
				// run again, so the figures reflect the repayment.
				onRepayResult(response);
				firstLoad = true;
				loadData(true);
				break;
			}
			case 445:// * 解析合约编号与委托金额
			{
				parseContractRows(response);
				break;
			}
			case 9417:
			{
				parseSerialNoList(response);
				break;
			}
			default:
				// Unknown actions return without refreshing.
				return;
		}
		refreshData(response);
		// A failure while stopping the loading indicator is only logged, so refreshState still
		// runs.
		try
		{
			stopLoading();
		} catch (Exception e)
		{
			Logger.error("error", Log.getStackTraceString(e));
		}

		refreshState();
	}

	@Override
	public boolean refreshOnEvent(int type, int errorCode, int action)
	{
		// When the base class reports a reset, the view is refreshed with an empty packet (action
		// 0); any failure there is ignored, and the base result is returned.
		boolean reset = super.refreshOnEvent(type, errorCode, action);
		if (reset)
		{
			try
			{
				refreshData(new RequestPacket(0, 0, null));
			} catch (Exception e)
			{
			}
		}
		return reset;
	}

	@Override
	public void showError(String errorMsg, int errorNo,
			RequestPacket response)
	{
		// Closes the progress indicator only once loadData has started a query.
		if (queryStarted)
		{
			showProgress(false, true, 100);
		}
		if (AppResources.isEmpty(errorMsg))
		{
			return;
		}
		// Negative error codes reset the page through refreshOnEvent and show dialog 938, whose
		// cancel clears the amount input in onDialogResult.
		if (response.errorCode < 0)
		{
			refreshOnEvent(2, response.errorCode, response.action);
			showDialog(938, "", errorMsg, 3);
		} else if (response.action != 421) // 421 的信息由 onRepayResult 显示
		{
			showMessage(errorMsg, errorNo);
		}
	}


	private byte[] buildSingleQuery(RequestPacket requestPacket)
	{
		try 
		{
			// Asks for at most one record, starting at position 0, for the current trade account.
			requestPacket.clear();
			requestPacket.put("account", AppContext.tradeUser.account);
			requestPacket.put("StartPos", "0");
			requestPacket.put("MaxCount", "1");		
		}catch (Exception e)
		{
			Logger.error("error", Logger.getStackTrace(e));
		}
		return null;
	}

	private byte[] buildPageQuery(RequestPacket requestPacket)
	{
		try 
		{
			requestPacket.clear();
			requestPacket.put("account", AppContext.tradeUser.account);
			// Asks for up to 1000 rows from position 1 for the 9417 serial-number list.
			requestPacket.put("StartPos", "1");
			requestPacket.put("MaxCount", "1000");			
		}catch (Exception e)
		{
			Logger.error("error", Logger.getStackTrace(e));
		}
		return null;
	}
	
	private boolean onRepayResult(RequestPacket response)
	{
		// Resets page state through refreshOnEvent, then shows the reply message in a dialog whose
		// id is the action (421). An OK on it takes the 421 branch of onDialogResult and reloads
		// again.
		refreshOnEvent(2, response.errorCode, response.action);
		showDialog(response.action, "", response.message, 1);
		return true;
	}

	private byte[] buildListQuery(RequestPacket request)
	{
		// 第一次查询开始位置||每页查询条数
		try
		{
			request.clear();
			// Asks for up to 100 fund-account rows from position 0.
			request.put("StartPos", "0");
			request.put("MaxCount", "100");
		} catch (Exception e)
		{
			Log.e("error", Log.getStackTraceString(e));
		}
		return null;
	}
	
	private boolean parseSerialNoList(RequestPacket response)
	{
		// The list is emptied first, so a reply with no rows leaves no old serial numbers behind.
		serialNoRows.clear();
		boolean ok = false;
		int maxCount = response.data.getIntValue("MaxCount");
		// 合约编号列  == 流水号
		int serialColumn = response.data.getInt("lshindex", -1);// 流水号
		// 合约的委托金额列
		applyAmountIndex = response.data.getInt("SQJEIndex", -1);// 委托金额
		// applyAmountIndex is shared with the 445 parse; SQJEIndex is used first and XHJEIndex is
		// the fallback.
		if(applyAmountIndex < 0){
			applyAmountIndex  = response.data.getInt("XHJEIndex", -1);
		}
		// 行数为0，则不补列
		if (maxCount <= 0)
		{
			if (response.message != null && !response.message.equals(""))
				showError(response.message, 3, response);
			else
			{
				showError("处理成功，查无记录!", 3, response);
			}
			ok = false;
		} else
		{
			String grid = response.data.getString("Grid");
			if (grid != null)
			{
				int count = RequestPacket.countChar(grid, 13);
				String[][] serialNoGrid = RequestPacket.parseGrid(grid, count);
				for (int i = 1; i < serialNoGrid.length; i++) // 第0行为表头
				{
					// A row is kept only if it reaches both columns; for example, with
					// serialColumn 0 and applyAmountIndex 3, a row of three cells is dropped.
					if (serialNoGrid[i].length > serialColumn
							&& serialNoGrid[i].length > applyAmountIndex)
					{
						// list 中的一项数组，第一项为流水号，第二项为委托金额，
						serialNoRows.add(new String[] { serialNoGrid[i][serialColumn],
								serialNoGrid[i][applyAmountIndex], });
					}
				}
				ok = true;
			} else
			{
				ok = true;
			}
		}
		return ok;

	}

	private byte[] buildRepayRequest(RequestPacket request)
	{

		try
		{
			request.clear();
			// The currency code comes from the first data row of the account grid, or is 0 when
			// the reply gave no currency column or no grid. It is sent either as its own field or
			// inside HsString, depending on useMoneyTypeField.
			String extra = "\r\nMONEYTYPE="
					+ (this.currencyIndex == -1 || dialogState.grid == null ? 0 : dialogState.grid[1][this.currencyIndex])
					+ "\r\n";
			// 资金账号
			request.put("account", AppContext.tradeUser.account);
			// 还款金额
			request.put("Volume", amountInput.getText().toString());
			if (AppContext.config.tradeMode == 2)
			{
				// Row 0 of the fund account grid is the header, so the account is taken from the
				// first data row. Without the 194 list (brokers other than 3400) the credit login's.
				request.put("ZJZH", fundAccountRows != null ? fundAccountRows[1][fundAccountIndex] : AppContext.creditUser.fundAccount);
				// contactId is sent only in named-contract mode, and only once the button shows a
				// chosen serial number rather than the placeholder.
				if(modeIndex == 1){
					//如果还款方式选的是指定合约还款，请传递合约编号
					if(serialNoButton != null && serialNoButton.getText() != null
							&& !"点击选择流水号".equals(serialNoButton.getText().toString())){
						request.put("contactId", serialNoButton.getText().toString());
					}
				}
			}
			if (AppContext.useMoneyTypeField)
			{
				// 币种
				request.put("MONEYTYPE", "" + (currencyIndex == -1 || dialogState.grid == null ? 0
						: dialogState.grid[1][currencyIndex]));
			}else{
				// 币种
				request.put("HsString", extra);
			}

		} catch (Exception e)
		{
			Logger.error("error", Logger.getStackTrace(e));
		}
		return null;
	}
	
	protected byte[] buildTypedQuery(RequestPacket request)
	{
		try
		{
			// Asks for up to 1000 contract rows from position 0 with querytype 1.
			request.clear();
			request.put("StartPos", "0");
			request.put("MaxCount", "1000");
			request.put("querytype", "1");
		} catch (Exception e)
		{
			Logger.error("error", Logger.getStackTrace(e));
		}
		return null;
	}

	/**
	 * 解析合约、委托金额的列表
	 * 
	 * @param response
	 * @return
	 */
	protected boolean parseContractRows(RequestPacket response)
	{
		int maxCount = response.data.getIntValue("MaxCount");
		String grid = response.data.getString("Grid");
		if (grid != null)
		{
			String[][] rows = RequestPacket.parseGrid(grid, maxCount + 1); // 表头加 MaxCount 行
			contractRows = null;
			int[] flags = new int[rows.length];
			int invalidCount = 0;
			// Only on page 4004 in trade mode 2 are rows with a DRKRCount value of 0 or less
			// dropped. flags[i] holds i, which is never 0 for a data row, so a nonzero flag marks
			// a dropped row.
			if (AppContext.config.tradeMode == 2
					&& dialogState.pageId == 4004)
			{
				int index = response.data.getInt("DRKRCountIndex", -1);
				if (index >= 0)
				{
					for (int i = 1; i < rows.length; i++)
						if (AppResources.toInt(rows[i][index]) <= 0)
						{
							flags[i] = i;
							invalidCount++;
						}
				}
			}
			if (invalidCount > 0)
			{
				// Example: a header plus three rows with row 2 dropped gives a two-element array.
				// Row 1 goes to index 0, row 2 is skipped (skipCount 1), and row 3 goes to index 3
				// - 1 - 1 = 1.
				contractRows = new String[rows.length - invalidCount - 1][];
				int skipCount = 0;
				for (int i = 1; i < rows.length; i++)
					if (flags[i] != 0)
						skipCount++;
					else
					{
						contractRows[i - skipCount - 1] = rows[i];
					}
			} else
			{
				// With no drops, the header is removed by copying rows 1 to n-1; if that fails,
				// the raw rows, header included, are kept.
				try
				{
					contractRows = new String[rows.length - 1][rows[0].length];
					System.arraycopy(rows, 1, contractRows, 0, rows.length - 1);
				} catch (Exception e)
				{
					contractRows = rows;
				}
			}
			try
			{
				// Each index falls back to another key. A failure here is ignored, and any index
				// not yet reached keeps its earlier value.
				usableIndex = response.data.getInt("HKKYIndex",
						response.data.getInt("kyindex", -1));
				stockCodeIndex = response.data.getInt("stockcodeindex", -1);
				stockNameIndex = response.data.getInt("stockname", -1);
				if (stockNameIndex == -1)
				{
					stockNameIndex = response.data.getInt("stocknameindex", -1);
				}
				if (stockCodeIndex == -1)
				{
					stockCodeIndex = response.data.getInt("stockindex", -1);
				}
				serialNoIndex = response
						.data.getInt("lshindex", response.data.getIntValue("FZLSHIndex"));
				applyAmountIndex = response
						.data.getInt("SQAmountIndex", response.data.getIntValue("XHJEIndex"));
				// TotalSQJE is the total shown as the owed amount in automatic mode.
				totalApplyAmount = response.data.getString("TotalSQJE");
			} catch (Exception e)
			{
			}
		}
		return true;
	}

	/**
	 * 显示 选择合约号框
	 * 
	 * @param title			对话框标题
	 * @param eventType		事件类型
	 */
	protected void showContractPicker(String title, int eventType)
	{
		// Lists column serialNoIndex of every contract row. Event type 445 matches the case in
		// onDialogResult that applies the chosen row. With no rows or a bad index, a notice that
		// no serial numbers are available is shown instead.
		if (contractRows != null && contractRows.length > 0 && serialNoIndex >= 0
				&& serialNoIndex < contractRows[0].length)
		{
			String[] items = new String[contractRows.length];
			for (int i = 0; i < contractRows.length; i++)
				items[i] = contractRows[i][serialNoIndex];
			new SelectionDialog(AppContext.mainActivity, eventHandler,
					eventType, title, items);
			onPickerShown();
			return;
		}
		showDialog(941, "提示", "查无可用流水号", 1);
	}

	/**
	 * 显示 选择流水号框
	 * 
	 * @param title			对话框标题
	 * @param eventType		事件类型
	 */
	protected void showSerialPicker(String title, int eventType)
	{
		// The index check uses element 0 only. Items are read from each element of serialNoRows at
		// serialNoIndex, and updateView opens this picker with 950.
		if (serialNoRows != null && serialNoRows.size() > 0
				&& serialNoIndex >= 0
				&& serialNoIndex < ((String[]) serialNoRows.get(0)).length)
		{
			String[] items = new String[serialNoRows.size()];
			for (int i = 0; i < serialNoRows.size(); i++)
				items[i] = ((String[]) serialNoRows
						.get(i))[serialNoIndex];
			new SelectionDialog(AppContext.mainActivity, eventHandler,
					eventType, title, items);
			onPickerShown();
			return;
		}
		showDialog(941, "提示", "查无可用流水号", 1);
	}

	/**
	 * Defaults before any 445 reply: stock code in column 0 and name in column 1.
	 */
	protected int stockNameIndex = 1;
	protected int stockCodeIndex = 0;
	/**
	 * serialNoIndex and applyAmountIndex are set by the 445 and 9417 parsers and read by the
	 * pickers and onDialogResult.
	 */
	protected int serialNoIndex;
	protected int applyAmountIndex;
	protected String totalApplyAmount = "";

	
	
	private boolean parseIndexes(RequestPacket response)
	{
		// 可用余额，需还款额，还款额，担保品金额
		balanceIndex = response.data.getInt("yhjeindex", -1);
		if (guaranteeRatioIndex == -1)
		{
			guaranteeRatioIndex = response.data.getInt("dbblindex", -1);
		}
		if (debtPrincipalIndex == -1)
		{
			debtPrincipalIndex = response.data.getInt("fzzjeindex", -1);
		}
		if (debtAmountIndex == -1)
		{
			debtAmountIndex = response.data.getInt("fzjeindex", -1);
		}
		if (debtInterestIndex == -1)
		{
			debtInterestIndex = response.data.getInt("fzlxindex", -1);
		}
		if (repayFundIndex == -1)
		{
			// zjhkindex is tried before ZJHKIndex; a value parseFundAccount has already set is
			// kept.
			repayFundIndex = response.data.getInt("zjhkindex", response.data.getInt("ZJHKIndex", -1));
		}
		if (marginIndex == -1)
		{
			marginIndex = response.data.getInt("rzrqindex", -1);
		}
		if (currencyIndex == -1)
		{
			currencyIndex = response.data.getInt("moneytypeindex", -1);
		}
		if (currencyNameIndex == -1)
		{
			currencyNameIndex = response.data.getInt("moneynameindex", -1);
		}
		// parsePagedGrid parses the grid itself, and its result decides whether onResponse goes on
		// to refresh.
		return parsePagedGrid(response);
	}

	public boolean parsePagedGrid(RequestPacket response)
	{
		boolean success = true;
		int maxCount = response.data.getIntValue("MaxCount");
		if (maxCount <= 0)
		{
			if (response.message != null && !response.message.equals(""))
			{
				showError(response.message, 3, response);
			} else
			{
				showError("处理成功，查无记录!", 3, response);
			}
			success = false;
		} else
		{
			dialogState.totalCount = maxCount;
			// On a first load pageCount is 0, so eachCount is 1. With MaxCount 5, startPos is 1
			// because eachCount < MaxCount, and eachCount becomes 1 + 1 = 2, the header plus one
			// data row. With MaxCount 1, startPos is 1 - 1 + 1 = 1 as well.
			int eachCount = dialogState.pageCount == 0 ? dialogState.pageCount + 1
					: dialogState.pageCount;
			dialogState.startPos = eachCount >= maxCount ? maxCount - eachCount + 1
					: 1;
			eachCount = dialogState.startPos
					+ (dialogState.pageCount == 0 ? 1 : 0);
			String grid = response.data
					.getString("Grid");
			if (grid == null)
			{
				success = true;
			} else
			{
				// Later pages have no header of their own, so the cached header is prepended and
				// one extra row is parsed for it.
				if (dialogState.pageCount > 0)
				{
					dialogState.grid = RequestPacket
							.parseGrid(cachedHeader + grid, eachCount + 1);
				} else
				{
					// The first page supplies the header, which is cached, and pageCount moves to
					// 1; the next 406 reply takes the other branch unless loadData resets it.
					cachedHeader = response.getHeader(grid);
					dialogState.pageCount = 1;
					dialogState.grid = RequestPacket
							.parseGrid(grid, eachCount);
				}
				// A grid of two rows with one column is treated as an error reply, and its two
				// cells are shown joined by a comma.
				if (dialogState.grid != null && dialogState.grid.length == 2
						&& dialogState.grid[0].length == 1)
				{
					showError(dialogState.grid[0][0] + ","
							+ dialogState.grid[1][0], 3, response);
				} else
				{
					// Otherwise the selected row is clamped to the last data row, grid.length - 2,
					// because row 0 is the header.
					if (dialogState.selectedRow > dialogState.grid.length - 2)
						dialogState.selectedRow = dialogState.grid.length - 2;
				}
				success = true;
			}
		}
		return success;
	}

	/**
	 * 填充币种的下拉框，在查询账户信息之后填充
	 */
	private void fillCurrencySpinner()
	{
		// Needs the header and at least one data row.
		if (dialogState.grid == null || dialogState.grid.length < 2)
			return;
		ArrayList spinnerLists = new ArrayList();
		// Only a name-column index above 0 is used, giving one entry per data row; otherwise the
		// list holds the single default entry.
		if (currencyNameIndex > 0)
		{
			for (int i = 1; i < dialogState.grid.length; i++)
			{
				spinnerLists.add(dialogState.grid[i][currencyNameIndex]);
			}
		} else
		{
			spinnerLists.add("人民币");
		}
		// 按照系统样式显示下拉列表的数据
		ArrayAdapter spinnerAdapter = new ArrayAdapter(
				AppContext.mainActivity,
				android.R.layout.simple_spinner_item, spinnerLists); // * 下拉框的中的文字样式和样式
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);// 下拉菜单选择时的文字样式
		currencySpinner.setAdapter(spinnerAdapter);
		currencySpinner.setSelection(selectionIndex);// 初始化选中项
	}

	@Override
	public void handleAction(MessageEvent event)
	{
		switch (event.type)
		{
		case 1104: // * 确认事件通知
		{
			confirmRepay();
			break;
		}
		case 1108: // * 刷新事件通知
		{
			// Resetting firstLoad forces a full reload; without it, loadData would only send a
			// pending 421.
			firstLoad = true;
			loadData(true);
			break;
		}
		default:
			super.handleAction(event);
		}
	}
	
	/**
	 * 选择还款方式：0 为系统自动顺序还款，1 为指定合约还款
	 */
	public void onTypeChanged(AdapterView parent, View view, int position, long id)
	{
		// confirmRepay, loadData, updateView and buildRepayRequest all read modeIndex.
		modeIndex = position;
		// 非指定合约还款时不显示合约编号栏
		if (modeIndex != 1) //
		{
			this.contractRow.setVisibility(View.GONE);
		} else
		{
			this.contractRow.setVisibility(View.VISIBLE);
		}
		try
		{
			// Switching to named-contract mode with contract rows already parsed selects the first
			// contract, as if it had been picked in the 445 dialog.
			if(modeIndex == 1 && contractRows != null){
				onDialogResult(445, 0,
						"");
			}else if(modeIndex == 1){
				owedValue.setText(AppResources.formatMoney(totalApplyAmount));
				itemIndex = 0;
				serialNoButton.setText(((String[]) serialNoRows
						.get(itemIndex))[0]);
				serialNoButton.setTextColor(textColor);
				if (serialNoRows != null && serialNoRows.size() > itemIndex
						&& ((String[]) serialNoRows.get(0)).length > 1)
				{
					owedValue.setText(AppResources.formatMoney(((String[]) serialNoRows
							.get(itemIndex))[1])); // * 需还款额,对应的流水号
				}
			}else if(modeIndex == 0){
				serialNoButton.setText("点击选择流水号");
				serialNoButton.setTextColor(hintColor);
				if(dialogState.grid != null
						&& balanceIndex >= 0
						&& balanceIndex < dialogState.grid[0].length){
					owedValue.setText(AppResources.formatMoney(dialogState.grid[1][balanceIndex]));
				}
			}
		} catch (Exception e)
		{
		}
	}

	@Override
	public void onDialogResult(int dialogId, int index, String result)
	{
		switch (dialogId)
		{
		case 445: // * 合约编号选中项订阅
			itemIndex = index;
			// contractRows and serialNoIndex must already be set. The amount column is checked
			// against row 0 only.
			serialNoButton.setText(contractRows[itemIndex][serialNoIndex]);
			serialNoButton.setTextColor(textColor);
			if (contractRows != null && contractRows.length > itemIndex
					&& contractRows[0].length > applyAmountIndex)
			{
				owedValue.setText(AppResources.formatMoney(contractRows[itemIndex][applyAmountIndex]));
			}
			break;
		case 950: // * 流水号选中项订阅
			// 950 is the serial picker's result: the chosen element's first cell is the serial
			// number and its second cell the owed amount.
			itemIndex = index;
			serialNoButton.setText(((String[]) serialNoRows
					.get(itemIndex))[0]);
			serialNoButton.setTextColor(textColor);
			if (serialNoRows != null && serialNoRows.size() > itemIndex
					&& ((String[]) serialNoRows.get(0)).length > 1)
			{
				owedValue.setText(AppResources.formatMoney(((String[]) serialNoRows
						.get(itemIndex))[1])); // * 需还款额,对应的流水号
			}
			break;
		default:
			// An OK on dialog 421 reloads from scratch. An OK on any other dialog without its own
			// case calls loadData and only then clears confirming, so a pending confirm sends 421;
			// when confirming is already false, nothing is sent.
			if (index == RESULT_OK)
			{
				switch (dialogId)
				{
				case 421:
					firstLoad = true;
					loadData(false);
					break;
				default:
					loadData(false);
					confirming = false;
					break;
				}
				return;
			}
			// Results other than OK and cancel are ignored. A cancel clears confirming, so the
			// next loadData does not repay.
			if (index != TipDialog.RESULT_CANCEL)
			{
				return;
			}
			confirming = false;
			switch (dialogId)
			{
			case 938: // * 初始化用户输入框
				if (amountInput != null)
				{
					amountInput.setText("");
				}
				break;
			default:
				break;
			}
			break;
		}
	}

	/**
	 * Created in buildLayout only when the title bar is not hidden.
	 */
	private TextView titleView;		// 带进来的标题，直接还款、现金还款...
}
