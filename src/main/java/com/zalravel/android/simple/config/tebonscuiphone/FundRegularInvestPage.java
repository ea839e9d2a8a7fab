/*
 * Runs a regular fund-investment form in one of three layouts picked by the page type: 2604 uses
 * the funddtkh_ fields, 2605 the funddtmodify_ fields and 2606 the funddtcancel_ fields. Each
 * field is reached by its view tag through applyFieldMode, whose action -1 sets a field up, 1
 * starts a query from it and 2 writes content into it. A tag left in pendingFieldTag makes
 * requestFundInfo send request 145 or 553. onResponse parses the returned grid into detailRows or
 * fundList, and fillFieldsFromResponse copies those into fields. Event 1104 validates the form and
 * builds a confirmation text; confirming it sends request 551, 615 or 552, and the reply shows in
 * dialog 937.
 */
package com.zalravel.android.simple.config.tebonscuiphone;

import android.app.Activity;
import android.app.DatePickerDialog;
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;

/**
 * Members used here but not declared, such as dialogState, requesting, pageFlags, showDialog and
 * findViewWithTag, are inherited from BasePage and shared by all the methods below.
 */
public class FundRegularInvestPage extends BasePage {

	/**
	 * Created again by each rebuildView, but added to the page only when the title bar is not
	 * hidden.
	 */
	private TextView titleView ;
	//临时表示当前操作的是哪个组件发起的查询
	private String pendingFieldTag = "";
	//保存期满类型代码
	private LinkedList qimanTypeCodes = new LinkedList();
	//保存期满类型名称
	private LinkedList qimanTypeNames = new LinkedList();
	//保存扣款日期
	private LinkedList deductDays = new LinkedList();
	//开始日期
	private long startDate = -1;
	/**
	 * pickYear, pickMonth and pickDay hold the date the picker dialog opens on. pickMonth is
	 * zero-based like Calendar.MONTH, so setDateText and every yyyymmdd encoding add 1 to it.
	 */
	int pickYear = -1;
	int pickMonth = -1;
	int pickDay = -1;
	//截止日期
	long endDate = -1;

	/**
	 * Read once when the page is built, so every default start and end date is based on the
	 * construction-time date, not on the moment a field is reset.
	 */
	private Calendar calendar = Calendar.getInstance();

//	保存基金代码
	private String fundCode = "";
//	保存基金公司代码
	private String fundCompanyCode = "";
//	保存查询基金明细返回的信息
	private LinkedList detailRows = new LinkedList();
//	保存修改或撤销查询请求返回包的内容
	//[0]:基金代码
	//[1]:基金名称
	//[2]:定投金额
	//[3]:期满类型
	//[4]:期满参数
	//[5]:扣款日期
	//[6]:ContactID
	LinkedList fundList = new LinkedList();
	/**
	 * Points at the same list object as fundList, so a change made through either name shows in
	 * both.
	 */
	LinkedList planList = fundList;	//监听器调用的名字

	public FundRegularInvestPage(Activity activity, View parent, int pageId, PageCallback callback) {
		super(activity, parent, callback, pageId, false);

		// The page type is stored before initTitle and rebuildView run, because both switch on
		// dialogState.type to pick a title and a layout.
		dialogState.type = pageId;

		// Only client types 1602 and 1502 change the flags here; the value returned by updateFlags
		// replaces pageFlags.
		if( AppContext.settings.clientType == 1602 || AppContext.settings.clientType == 1502 )
		{
			pageFlags = updateFlags( true, pageFlags);
		}


		// initTitle must come before rebuildView, because rebuildView builds its title view from
		// dialogState.title.
		initTitle();

		//重新创建UI
		rebuildView();
	}

	/**
	 * Instance initializers run after the superclass constructor and before the constructor body,
	 * so these four listeners already exist when rebuildView attaches them to the spinners and the
	 * end-date field.
	 */
	private AdapterView.OnItemSelectedListener qimanTypeListener = new FundDateResetListener( this);     //选择期满类型
	private View.OnClickListener dateClickListener = new ConfirmClickListener( this);     //截止日期点击
	private DatePickerDialog.OnDateSetListener dateSetListener = new DateSetListener( this);    //日期控件设置
	private AdapterView.OnItemSelectedListener fundSelectListener = new FundDtItemSelectListener( this);     //选择修改或撤销的基金代码

	/**
	 * Called for event 1104. It picks the message builder matching the page type; any other type
	 * leaves the message empty, so no dialog is shown.
	 */
	private void showValidationResult() {
		String message = "";
		switch( dialogState.type )
		{
			case 2604:
			{
				message = buildSubscribeMessage();
				break;
			}
			case 2605:
			{
				message = buildModifyMessage();
				break;
			}
			case 2606:
			{
				message = buildCancelMessage();
				break;

			}
		}



		// Each builder shows its own error dialog and returns an empty string when a check fails,
		// so the confirmation opens only for a complete message. Its dialog id equals the page
		// type, and onDialogResult uses that id to send the matching request.
		if( !AppResources.isEmpty( message ) )
		{
			showDialog(
					dialogState.type,
					"提示信息", message, 0);
		}
	}

	/**
	 * Returns tomorrow as a yyyymmdd number in text. The modify request uses it as the end date
	 * for the amount and count expiry types.
	 */
	private String getTomorrowDateText() {

		Calendar c = Calendar.getInstance();

		int mYear = c.get(Calendar.YEAR); //获取当前年份
		int mMonth = c.get(Calendar.MONTH);//获取当前月份
		int mDay = c.get(Calendar.DAY_OF_MONTH);//获取当前月份的日期号码

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		try {
			// The day is raised by one in text and parsed back. SimpleDateFormat parses leniently
			// by default, so a day one past the month's end rolls into day 1 of the next month. If
			// parsing throws, the calendar keeps today and today's date is returned.
			c.setTime( dateFormat.parse( mYear + "/" + (mMonth + 1) + "/" + (mDay + 1) ));
		} catch (Exception e) {
		}

		//明天的日期
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		// Packs the date as year*10000 + month*100 + day; for example, zero-based month 2 and day
		// 5 add 305 to the year times 10000.
		mYear = mYear * 10000 + (mMonth + 1) * 100 + mDay;

		return mYear + "";
	}

	//初始化各栏位
	private void resetFieldStates()
	{
		// Runs at the end of rebuildView, once the layout's views exist. It sends action -1 to
		// each field of the current layout. For the modify and cancel layouts it also sends action
		// 1 to the plan selector, which starts the plan query.
		String stockCode = AppResources.getParam("PARAM_STOCKCODE", true);
		switch( dialogState.type )
		{
			case 2604:
			{
				applyFieldMode( findViewWithTag("funddtkh_fundcode"), -1, "" );
				applyFieldMode( findViewWithTag("funddtkh_qimantype"), -1, "" );
				applyFieldMode( findViewWithTag("funddtkh_koukuandate"), -1, "" );
				applyFieldMode( findViewWithTag("funddtkh_jiezhidate"), -1, "" );
				// A code passed in as PARAM_STOCKCODE is written after the field's action -1
				// setup, so the text watcher is already attached when the text is set.
				if( !AppResources.isEmpty( stockCode ) )
				{
					applyFieldMode( findViewWithTag("funddtkh_fundcode"), 2, stockCode );
				}
				break;
			}
			case 2605:
			{
				applyFieldMode( findViewWithTag("funddtmodify_fundcode_edit"), -1, "" );
				// Action 1 on the plan selector parks its tag and calls requestFundInfo, so the
				// existing plans are requested as soon as the modify layout is built.
				applyFieldMode( findViewWithTag("funddtmodify_fundcode"), 1, "" );
				applyFieldMode( findViewWithTag("funddtmodify_qimantype"), -1, "" );
				applyFieldMode( findViewWithTag("funddtmodify_koukuandate"), -1, "" );
				applyFieldMode( findViewWithTag("funddtmodify_jiezhidate"), -1, "" );
				break;
			}
			case 2606:
			{
				// The cancel layout also resets its amount field; its action -1 and the shared
				// tail of that branch disable it.
				applyFieldMode( findViewWithTag("funddtcancel_fundcode_edit"), -1, "" );
				applyFieldMode( findViewWithTag("funddtcancel_fundcode"), 1, "" );
				applyFieldMode( findViewWithTag("funddtcancel_qimantype"), -1, "" );
				applyFieldMode( findViewWithTag("funddtcancel_koukuandate"), -1, "" );
				applyFieldMode( findViewWithTag("funddtcancel_jiezhidate"), -1, "" );
				applyFieldMode( findViewWithTag("funddtcancel_touzijine"), -1, "" );
				break;
			}
		}
	}

	/**
	 * Opens the platform date picker on pickYear, pickMonth and pickDay, which are the default or
	 * last chosen end date; dateSetListener receives the choice.
	 */
	final void showDatePicker() {

		new DatePickerDialog( AppContext.context, dateSetListener, pickYear, pickMonth, pickDay).show();
	}

	/**
	 * Returns row[index], or "" when the row is null or empty, the index is out of range
	 * (including -1 for a column the response did not name), or the cell is empty. This lets
	 * parseDetailGrid copy optional columns without its own checks.
	 */
	private String pickArrayItem(int index, String[] row)
	{
		String result = "";
		if( row != null && row.length > 0 && index >= 0 && index < row.length )
		{
			result = row[ index ];
			result = AppResources.isEmpty(result)?"":result;
		}

		return result;
	}

	//设置日期格式，显示
	void setDateText( View view, int year, int month, int day )
	{
		// Writes the date as year-MM-DD. Month 0 and day 7 become "-01-07", because the zero-based
		// month gets 1 added and both parts are padded to two digits.
		if( view != null && view instanceof TextView )
		{
			((TextView)view).setText( new StringBuilder().append(year).append("-")
					.append(formatTwoDigits( month + 1 )).append("-")
					.append(formatTwoDigits(day)) );
		}
	}

	//action: -1 初始化栏位, 1 取值并发起请求, 2 设置栏位内容
	private void applyFieldMode(View field, int action, String content ){

		// A null view or an untagged view does nothing, so a tag from another layout can be passed
		// without checks. The tag string alone picks the branch, and each branch handles only the
		// actions it knows; an unknown pair such as action 1 on a name field is ignored.
		if( field == null )
		{
			return;
		}

		String tagText = (String)field.getTag();

		if( AppResources.isEmpty( tagText ) )
		{
			return;
		}



		if( tagText.equals("funddtkh_fundcode") )
		{
			//基金代码
			if( action == -1 && field instanceof tztEditText)
			{
				//设置监听器
				addTextWatcher( (tztEditText)field );
			}
			else if( action == 1 && field instanceof tztEditText )
			{
				// fundCode and pendingFieldTag must be set before requestFundInfo. That method
				// picks the request by pendingFieldTag, and buildQueryRequest sends fundCode.
				fundCode = ((tztEditText)field).getText().toString();
				pendingFieldTag = tagText;
				requestFundInfo( false );
			}
			else if( action == 2 )
			{
				FundHelper.setText( this, tagText, content );
			}
		}

		else if( tagText.equals("funddtkh_name") )
		{
			//基金名称
			if( action == 2 )
			{
				FundHelper.setText( this, tagText, content );
			}
		}
		else if( tagText.equals("tradedtkh_jingzhi") )
		{
			//基金净值
			if( action == 2 )
			{
				FundHelper.setText( this, tagText, content );
			}
		}
		else if( tagText.equals("tradedtkh_minmoney") )
		{
			//基金最低申购金额
			if( action == 2 )
			{
				FundHelper.setText( this, tagText, content );
			}
		}
		else if( tagText.equals("funddtkh_touzijine") )
		{
			//投资金额
			if( action == 2 )
			{
				FundHelper.setText( this, tagText, content );
			}
		}
		else if( tagText.equals("funddtkh_qimantype") )
		{
			//期满类型
			if( action == -1 && field instanceof tztSpinner )
			{

				// Both lists are cleared before they are refilled, so running setup again does not
				// duplicate entries. Position i in qimanTypeCodes, qimanTypeNames and the adapter
				// always refers to the same config entry.
				qimanTypeCodes.clear();
				qimanTypeNames.clear();
				//每项为"名称,代码"，以"|"隔开
				String sQimanTypes = FundHelper.getConfig("tzttradefunddtkhqmtj");
				// The config value is a "|"-separated list of "name,code" entries; the name is
				// displayed and stored in qimanTypeNames, and the code goes to qimanTypeCodes.
				String[] sQimanTypeArray = AppResources.split( sQimanTypes, "|");
				ArrayAdapter qimanAdapter = new ArrayAdapter( AppContext.context, android.R.layout.simple_spinner_item);
				qimanAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				for( int i= 0; i < sQimanTypeArray.length; i++ )   //代码：截止日期 0；成功金额 1；成功次数 2。
				{
					qimanAdapter.add( AppResources.split(sQimanTypeArray[ i ], ",")[0]);
					qimanTypeCodes.add( AppResources.split(sQimanTypeArray[ i ], ",")[1]);
					qimanTypeNames.add( AppResources.split(sQimanTypeArray[ i ], ",")[0]);
				}
				//添加完选项，选中第一个，再设置监听器
				((tztSpinner)field).setAdapter( qimanAdapter );
				((tztSpinner)field).setSelection( 0 );
				((tztSpinner)field).setOnItemSelectedListener(qimanTypeListener);
				// The three dependent fields are set up only after the spinner has its adapter and
				// selection. Each reads the selected index against qimanTypeCodes, which was
				// filled just above, to decide whether its container is shown.
				applyFieldMode(  findViewWithTag("funddtkh_jiezhidate"), -1, "" );
				applyFieldMode(  findViewWithTag("funddtkh_succmoney"), -1, "" );
				applyFieldMode(  findViewWithTag("funddtkh_succcount"), -1, "" );
				return;
			}
		}
		else if( tagText.equals("funddtkh_jiezhidate") )
		{
			//截止日期
			if( action == -1 )
			{
				// The container with id 6000 is shown only while the selected expiry code is "0".
				// An index outside qimanTypeCodes leaves its visibility unchanged.
				int qimanTypeIndex = FundHelper.getSelectedIndex( this, "funddtkh_qimantype");
				if( qimanTypeIndex >= 0 && qimanTypeIndex < qimanTypeCodes.size() )
				{
					String sCodeValue = (String)qimanTypeCodes.get( qimanTypeIndex );
					if( sCodeValue.equals("0") )
					{
						findViewById( 6000 ).setVisibility( View.VISIBLE );
					}
					else
					{
						findViewById( 6000 ).setVisibility( View.GONE );
					}
				}

				//默认截止日期为一年后的今天
				pickYear = calendar.get(Calendar.YEAR);
				pickMonth = calendar.get( Calendar.MONTH );
				pickDay = calendar.get( Calendar.DAY_OF_MONTH );

				// startDate is today in yyyymmdd form and endDate is the same month and day one
				// year later. For zero-based month 2 and day 5, startDate is Y*10000+305 and
				// endDate is (Y+1)*10000+305.
				startDate = pickYear * 10000 + (pickMonth + 1) * 100 + pickDay;

				pickYear++;

				endDate = pickYear * 10000 + (pickMonth + 1) * 100 + pickDay;

				// The field shows the default end date, and the pick fields now hold it, so the
				// first picker opens there as well.
				setDateText(field, pickYear, pickMonth, pickDay);

				//添加日期选择事件
				field.setOnClickListener(dateClickListener);
			}
			if( action == 2 )
			{
				FundHelper.setText( this, tagText, content );
			}
		}
		else if( tagText.equals("funddtkh_succmoney") )
		{
			//成功金额
			if( action == -1 )
			{
				int qimanTypeIndex = FundHelper.getSelectedIndex( this, "funddtkh_qimantype");
				if( qimanTypeIndex >= 0 && qimanTypeIndex < qimanTypeCodes.size() )
				{
					String sCodeValue = (String)qimanTypeCodes.get( qimanTypeIndex );
					// The id 7000 container is shown only for code "1", the same way the id 6000
					// one follows code "0".
					if( sCodeValue.equals("1") )
					{
						findViewById( 7000 ).setVisibility( View.VISIBLE );
					}
					else
					{
						findViewById( 7000 ).setVisibility( View.GONE );
					}
				}
			}
			if( action == 2 )
			{
				FundHelper.setText( this, tagText, content );
			}
		}
		else if( tagText.equals("funddtkh_succcount") )
		{
			//成功次数
			if( action == -1 )
			{
				int qimanTypeIndex = FundHelper.getSelectedIndex( this, "funddtkh_qimantype");
				if( qimanTypeIndex >= 0 && qimanTypeIndex < qimanTypeCodes.size() )
				{
					String sCodeValue = (String)qimanTypeCodes.get( qimanTypeIndex );
					// The id 8000 container is shown only for code "2".
					if( sCodeValue.equals("2") )
					{
						findViewById( 8000 ).setVisibility( View.VISIBLE );
					}
					else
					{
						findViewById( 8000 ).setVisibility( View.GONE );
					}
				}
			}
			if( action == 2 )
			{
				FundHelper.setText( this, tagText, content );
			}
		}
		else if( tagText.equals("funddtkh_koukuandate") ) //扣款日期共31天
		{
			//扣款日期
			if( action == -1 && field instanceof tztSpinner )
			{
				// deductDays holds "01" to "31" in step with the 31 spinner entries. Action 2 on
				// the modify and cancel layouts looks a plan's deduction day up in it to find the
				// spinner position.
				deductDays.clear();
				ArrayAdapter dayAdapter = new ArrayAdapter( AppContext.context, android.R.layout.simple_spinner_item);
				dayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				for( int i = 0; i < 31; i++ )
				{
					String day = padTwoDigits( i + 1 );
					dayAdapter.add( "每月" + day + "日" );
					deductDays.add(day);
				}
				((tztSpinner)field).setAdapter( dayAdapter );
				((tztSpinner)field).setSelection( 0 );
				return;
			}
		}
		else if( tagText.equals("funddtmodify_fundcode_edit") )
		{
			//修改中隐藏的基金代码栏位
			if( action == -1 )
			{
				// The hidden code field on the modify layout gets a watcher but is never shown.
				// Action 2 writes the selected plan's code into it, and action 1 reads it back to
				// query that fund's details.
				if( field instanceof tztEditText )
				{
					//设置监听器
					addTextWatcher( (tztEditText)field );
				}

				field.setVisibility( View.GONE );
			}
			if( action == 1 && field instanceof tztEditText )
			{
				pendingFieldTag = tagText;
				fundCode = FundHelper.getText( this, tagText );
				requestFundInfo( false );
			}
			else if( action == 2 )
			{
				FundHelper.setText( this, tagText, content );
			}
		}
		else if( tagText.equals("funddtmodify_fundcode") )
		{
			//修改基金代码选择框
			if( action == 1  )
			{
				// fundCode is not changed here, so the plan query carries whatever fundCode
				// currently holds.
				pendingFieldTag = tagText;
				requestFundInfo( false );
			}
			else if( action == 2 && field instanceof tztSpinner )
			{
				// The selector is rebuilt from fundList on every action 2; column 0 of each plan
				// row, the fund code, becomes its entry. An empty fundList leaves an empty
				// selector and skips the row-0 fill below.
				ArrayAdapter fundAdapter = new ArrayAdapter( AppContext.context, android.R.layout.simple_spinner_item);
				fundAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				if( fundList != null && fundList.size() > 0 )
				{
					for( int i= 0; i < fundList.size(); i++ )
					{
						fundAdapter.add( ((String[])fundList.get( i ))[0] );
					}
				}
				//添加完选项，选中第一个，再设置监听器
				((tztSpinner)field).setAdapter( fundAdapter );
				((tztSpinner)field).setSelection( 0 );
				((tztSpinner)field).setOnItemSelectedListener(fundSelectListener);

				//初始化时显示第一条
				if( fundList.size() > 0 )
				{
					// Position 0 was just selected, and the expiry type and deduction day fields
					// read the row at the selector's current position, so all five fields describe
					// the first plan.
					applyFieldMode( findViewWithTag("funddtmodify_fundcode_edit"), 2, ((String[])fundList.get( 0 ))[0] );
					applyFieldMode( findViewWithTag("funddtmodify_name"), 2, ((String[])fundList.get(0))[1] );
					applyFieldMode( findViewWithTag("funddtmodify_touzijine"), 2, ((String[])fundList.get(0))[2] );
					applyFieldMode( findViewWithTag("funddtmodify_qimantype"), 2, "" );
					applyFieldMode( findViewWithTag("funddtmodify_koukuandate"), 2, "" );
				}
			}
		}
		else if( tagText.equals("funddtmodify_name") )
		{
			//基金名称
			if( action == 2 )
			{
				FundHelper.setText( this, tagText, content );
			}

		}
		else if( tagText.equals("funddtmodify_jingzhi") )
		{
			//基金净值
			if( action == 2 )
			{
				FundHelper.setText( this, tagText, content );
			}
		}
		else if( tagText.equals("funddtmodify_minmoney") )
		{
			//基金最低申购金额
			if( action == 2 )
			{
				FundHelper.setText( this, tagText, content );
			}
		}
		else if( tagText.equals("funddtmodify_touzijine") )
		{
			//投资金额
			if( action == 2 )
			{
				FundHelper.setText( this, tagText, content );
			}
		}
		else if( tagText.equals("funddtmodify_qimantype") )
		{
			//期满类型
			if( action == -1 && field instanceof tztSpinner )
			{

				qimanTypeCodes.clear();
				qimanTypeNames.clear();
				String sQimanTypes = FundHelper.getConfig("tzttradefunddtkhqmtj");
				String[] sQimanTypeArray = AppResources.split( sQimanTypes, "|");
				ArrayAdapter qimanAdapter = new ArrayAdapter( AppContext.context, android.R.layout.simple_spinner_item);
				qimanAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				for( int i= 0; i < sQimanTypeArray.length; i++ )
				{
					qimanAdapter.add( AppResources.split(sQimanTypeArray[ i ], ",")[0]);
					qimanTypeCodes.add( AppResources.split(sQimanTypeArray[ i ], ",")[1]);
					qimanTypeNames.add( AppResources.split(sQimanTypeArray[ i ], ",")[0]);
				}
				//添加完选项，选中第一个，再设置监听器
				((tztSpinner)field).setAdapter( qimanAdapter );
				((tztSpinner)field).setSelection( 0 );
				((tztSpinner)field).setOnItemSelectedListener(qimanTypeListener);


				applyFieldMode(  findViewWithTag("funddtmodify_jiezhidate"), -1, "" );
				applyFieldMode(  findViewWithTag("funddtmodify_succmoney"), -1, "" );
				applyFieldMode(  findViewWithTag("funddtmodify_succcount"), -1, "" );
				return;
			}
			if( action == 2 && field instanceof tztSpinner && fundList.size() > 0 )
			{
				// The plan's expiry type name, column 3, is looked up in qimanTypeNames. Its
				// position is the spinner position to select, and -1 means the name is not in the
				// configured list.
				int selectedStatus = qimanTypeNames.indexOf( ((String[])fundList.get( FundHelper.getSelectedIndex( this, "funddtmodify_fundcode" )))[3] );

				if( selectedStatus >= 0 )
				{
					// A recognised type is selected and the spinner is locked, so an existing
					// plan's expiry type cannot be changed from this page.
					field.setEnabled( false );
					((tztSpinner)field).setSelection( selectedStatus );
				}

				// Column 4 holds the expiry value. The branch below is picked by the spinner
				// position found above, not by the code in qimanTypeCodes.
				String value = ((String[])fundList.get( FundHelper.getSelectedIndex( this, "funddtmodify_fundcode" )))[4];
				if( selectedStatus == 0 )
				{
					//日期
					if( value.length() >= 8 )
					{
						// A value of at least 8 characters is read as yyyymmdd: characters 0-4
						// give the year, 4-6 the month (1 is taken off for Calendar's zero-based
						// month) and the rest the day. endDate and the picker start then follow
						// the plan.
						pickYear = AppResources.toInt( value.substring(0, 4));
						pickMonth = AppResources.toInt( value.substring(4, 6)) - 1;
						pickDay = AppResources.toInt( value.substring( 6 ));

						endDate = pickYear * 10000 + (pickMonth + 1) * 100 + pickDay;

						setDateText( findViewWithTag("funddtmodify_jiezhidate"), pickYear, pickMonth, pickDay);

					}
				}
				else if( selectedStatus == 1 )
				{
					//成功金额
					applyFieldMode( findViewWithTag("funddtmodify_succmoney"), 2, value );
				}
				else if( selectedStatus == 2 )
				{
					//成功次数
					applyFieldMode( findViewWithTag("funddtmodify_succcount"), 2, value );
				}
			}
		}
		else if( tagText.equals("funddtmodify_jiezhidate") )
		{
			//截止日期
			if( action == -1 )
			{
				int qimanTypeIndex = FundHelper.getSelectedIndex( this, "funddtmodify_qimantype");
				if( qimanTypeIndex >= 0 && qimanTypeIndex < qimanTypeCodes.size() )
				{
					String sCodeValue = (String)qimanTypeCodes.get( qimanTypeIndex );
					if( sCodeValue.equals("0") )
					{
						findViewById( 6000 ).setVisibility( View.VISIBLE );
					}
					else
					{
						findViewById( 6000 ).setVisibility( View.GONE );
					}
				}

				//默认截止日期为一年后的今天
				pickYear = calendar.get(Calendar.YEAR);
				pickMonth = calendar.get( Calendar.MONTH );
				pickDay = calendar.get( Calendar.DAY_OF_MONTH );

				startDate = pickYear * 10000 + (pickMonth + 1) * 100 + pickDay;

				pickYear++;

				endDate = pickYear * 10000 + (pickMonth + 1) * 100 + pickDay;

				setDateText(field, pickYear, pickMonth, pickDay);

				//添加日期选择事件
				field.setOnClickListener(dateClickListener);
			}
			if( action == 2 )
			{
				FundHelper.setText( this, tagText, content );
			}
		}
		else if( tagText.equals("funddtmodify_succmoney") )
		{
			//成功金额
			if( action == -1 )
			{
				int qimanTypeIndex = FundHelper.getSelectedIndex( this, "funddtmodify_qimantype");
				if( qimanTypeIndex >= 0 && qimanTypeIndex < qimanTypeCodes.size() )
				{
					String sCodeValue = (String)qimanTypeCodes.get( qimanTypeIndex );
					if( sCodeValue.equals("1") )
					{
						findViewById( 7000 ).setVisibility( View.VISIBLE );
					}
					else
					{
						findViewById( 7000 ).setVisibility( View.GONE );
					}
				}
			}
			if( action == 2 )
			{
				FundHelper.setText( this, tagText, content );
			}
		}
		else if( tagText.equals("funddtmodify_succcount") )
		{
			//成功次数
			if( action == -1 )
			{
				int qimanTypeIndex = FundHelper.getSelectedIndex( this, "funddtmodify_qimantype");
				if( qimanTypeIndex >= 0 && qimanTypeIndex < qimanTypeCodes.size() )
				{
					String sCodeValue = (String)qimanTypeCodes.get( qimanTypeIndex );
					if( sCodeValue.equals("2") )
					{
						findViewById( 8000 ).setVisibility( View.VISIBLE );
					}
					else
					{
						findViewById( 8000 ).setVisibility( View.GONE );
					}
				}
			}
			if( action == 2 )
			{
				FundHelper.setText( this, tagText, content );
			}
		}
		else if( tagText.equals("funddtmodify_koukuandate") ) //扣款日期共31天
		{
			//扣款日期
			if( action == -1 && field instanceof tztSpinner )
			{
				deductDays.clear();
				ArrayAdapter dayAdapter = new ArrayAdapter( AppContext.context, android.R.layout.simple_spinner_item);
				dayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				for( int i = 0; i < 31; i++ )
				{
					String day = padTwoDigits( i + 1 );
					dayAdapter.add( "每月" + day + "日" );
					deductDays.add(day);
				}
				((tztSpinner)field).setAdapter( dayAdapter );
				((tztSpinner)field).setSelection( 0 );
				return;
			}
			if( action == 2 && field instanceof tztSpinner && fundList.size() > 0 )
			{
				// The plan's deduction day, column 5, is normalised through toInt and two-digit
				// padding before the lookup; "5" becomes "05" and selects position 4. A day not in
				// deductDays leaves the selection as it was.
				int koukuanIndex = deductDays.indexOf( formatTwoDigits( AppResources.toInt( ((String[])fundList.get( FundHelper.getSelectedIndex( this,
						"funddtmodify_fundcode" )))[5] ) ) );
				if( koukuanIndex >= 0 )
				{
					((tztSpinner)field).setSelection( koukuanIndex );
				}
			}
		}
		else if( tagText.equals("funddtcancel_fundcode_edit") )
		{
			//注销中隐藏的基金代码栏位
			if( action == -1 )
			{
				if( field instanceof tztEditText )
				{
					//设置监听器
					addTextWatcher( (tztEditText)field );
				}

				field.setVisibility( View.GONE );
			}
			if( action == 1 && field instanceof tztEditText )
			{
				pendingFieldTag = tagText;
				fundCode = FundHelper.getText( this, tagText );
				requestFundInfo( false );
			}
			else if( action == 2 )
			{
				FundHelper.setText( this, tagText, content );
			}
		}
		else if( tagText.equals("funddtcancel_fundcode") )
		{
			//注销基金代码选择框
			if( action == 1  )
			{
				pendingFieldTag = tagText;
				requestFundInfo( false );
			}
			else if( action == 2 && field instanceof tztSpinner )
			{
				ArrayAdapter fundAdapter = new ArrayAdapter( AppContext.context, android.R.layout.simple_spinner_item);
				fundAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				if( fundList != null && fundList.size() > 0 )
				{
					for( int i= 0; i < fundList.size(); i++ )
					{
						fundAdapter.add( ((String[])fundList.get( i ))[0] );
					}
				}
				//添加完选项，选中第一个，再设置监听器
				((tztSpinner)field).setAdapter( fundAdapter );
				((tztSpinner)field).setSelection( 0 );
				((tztSpinner)field).setOnItemSelectedListener(fundSelectListener);

				//初始化时显示第一条
				if( fundList.size() > 0 )
				{
					applyFieldMode( findViewWithTag("funddtcancel_fundcode_edit"), 2, ((String[])fundList.get( 0 ))[0] );
					applyFieldMode( findViewWithTag("funddtcancel_name"), 2, ((String[])fundList.get(0))[1] );
					applyFieldMode( findViewWithTag("funddtcancel_touzijine"), 2, ((String[])fundList.get(0))[2] );
					applyFieldMode( findViewWithTag("funddtcancel_qimantype"), 2, "" );
					applyFieldMode( findViewWithTag("funddtcancel_koukuandate"), 2, "" );
				}
			}
		}
		else if( tagText.equals("funddtcancel_name") )
		{
			//基金名称
			if( action == 2 )
			{
				FundHelper.setText( this, tagText, content );
			}

			// Every cancel-layout field is disabled and made unclickable after any action, so the
			// cancel form stays read-only whatever the action wrote.
			field.setClickable( false );
			field.setEnabled( false );
		}
		else if( tagText.equals("funddtcancel_jingzhi") )
		{
			//基金净值
			if( action == 2 )
			{
				FundHelper.setText( this, tagText, content );
			}
			field.setClickable( false );
			field.setEnabled( false );
		}
		else if( tagText.equals("funddtcancel_minmoney") )
		{
			//基金最低申购金额
			if( action == 2 )
			{
				FundHelper.setText( this, tagText, content );
			}
			field.setClickable( false );
			field.setEnabled( false );
		}
		else if( tagText.equals("funddtcancel_touzijine") )
		{
			//投资金额
			if( action == -1 )
			{
				// The amount field is disabled from setup on; the shared tail repeats this after
				// each action.
				field.setEnabled( false );
			}
			if( action == 2 )
			{
				FundHelper.setText( this, tagText, content );
			}
			field.setClickable( false );
			field.setEnabled( false );
		}
		else if( tagText.equals("funddtcancel_qimantype") )
		{
			//期满类型
			if( action == -1 && field instanceof tztSpinner )
			{

				// Setup has no early return here, unlike the other layouts, so execution reaches
				// the disable lines at the end of the branch.
				qimanTypeCodes.clear();
				qimanTypeNames.clear();
				String sQimanTypes = FundHelper.getConfig("tzttradefunddtkhqmtj");
				String[] sQimanTypeArray = AppResources.split( sQimanTypes, "|");
				ArrayAdapter qimanAdapter = new ArrayAdapter( AppContext.context, android.R.layout.simple_spinner_item);
				qimanAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				for( int i= 0; i < sQimanTypeArray.length; i++ )
				{
					qimanAdapter.add( AppResources.split(sQimanTypeArray[ i ], ",")[0]);
					qimanTypeCodes.add( AppResources.split(sQimanTypeArray[ i ], ",")[1]);
					qimanTypeNames.add( AppResources.split(sQimanTypeArray[ i ], ",")[0]);
				}
				//添加完选项，选中第一个，再设置监听器
				((tztSpinner)field).setAdapter( qimanAdapter );
				((tztSpinner)field).setSelection( 0 );
				((tztSpinner)field).setOnItemSelectedListener(qimanTypeListener);

				applyFieldMode(  findViewWithTag("funddtcancel_jiezhidate"), -1, "" );
				applyFieldMode(  findViewWithTag("funddtcancel_succmoney"), -1, "" );
				applyFieldMode(  findViewWithTag("funddtcancel_succcount"), -1, "" );
			}
			else if( action == 2 && field instanceof tztSpinner && fundList.size() > 0 )
			{
				int selectedStatus = qimanTypeNames.indexOf( ((String[])fundList.get( FundHelper.getSelectedIndex( this, "funddtcancel_fundcode" )))[3] );

				if( selectedStatus >= 0 )
				{
					field.setEnabled( false );
					((tztSpinner)field).setSelection( selectedStatus );
				}

				String value = ((String[])fundList.get( FundHelper.getSelectedIndex( this, "funddtcancel_fundcode" )))[4];
				if( selectedStatus == 0 )
				{
					//日期
					if( value.length() >= 8 )
					{
						pickYear = AppResources.toInt( value.substring(0, 4));
						pickMonth = AppResources.toInt( value.substring(4, 6)) - 1;
						pickDay = AppResources.toInt( value.substring( 6 ));

						endDate = pickYear * 10000 + (pickMonth + 1) * 100 + pickDay;

						setDateText( findViewWithTag("funddtcancel_jiezhidate"), pickYear, pickMonth, pickDay);

					}
				}
				else if( selectedStatus == 1 )
				{
					//成功金额
					applyFieldMode( findViewWithTag("funddtcancel_succmoney"), 2, value );
				}
				else if( selectedStatus == 2 )
				{
					//成功次数
					applyFieldMode( findViewWithTag("funddtcancel_succcount"), 2, value );
				}
			}
			field.setClickable( false );
			field.setEnabled( false );
		}
		else if( tagText.equals("funddtcancel_jiezhidate") )
		{
			//截止日期
			if( action == -1 )
			{
				int qimanTypeIndex = FundHelper.getSelectedIndex( this, "funddtcancel_qimantype");
				if( qimanTypeIndex >= 0 && qimanTypeIndex < qimanTypeCodes.size() )
				{
					String sCodeValue = (String)qimanTypeCodes.get( qimanTypeIndex );
					if( sCodeValue.equals("0") )
					{
						findViewById( 6000 ).setVisibility( View.VISIBLE );
					}
					else
					{
						findViewById( 6000 ).setVisibility( View.GONE );
					}
				}

				//默认截止日期为一年后的今天
				pickYear = calendar.get(Calendar.YEAR);
				pickMonth = calendar.get( Calendar.MONTH );
				pickDay = calendar.get( Calendar.DAY_OF_MONTH );

				startDate = pickYear * 10000 + (pickMonth + 1) * 100 + pickDay;

				pickYear++;

				endDate = pickYear * 10000 + (pickMonth + 1) * 100 + pickDay;

				setDateText(field, pickYear, pickMonth, pickDay);

				//添加日期选择事件
				field.setOnClickListener(dateClickListener);
			}
			if( action == 2 )
			{
				FundHelper.setText( this, tagText, content );
			}
			field.setClickable( false );
			field.setEnabled( false );
		}
		else if( tagText.equals("funddtcancel_succmoney") )
		{
			//成功金额
			if( action == -1 )
			{
				int qimanTypeIndex = FundHelper.getSelectedIndex( this, "funddtcancel_qimantype");
				if( qimanTypeIndex >= 0 && qimanTypeIndex < qimanTypeCodes.size() )
				{
					String sCodeValue = (String)qimanTypeCodes.get( qimanTypeIndex );
					if( sCodeValue.equals("1") )
					{
						findViewById( 7000 ).setVisibility( View.VISIBLE );
					}
					else
					{
						findViewById( 7000 ).setVisibility( View.GONE );
					}
				}
			}
			if( action == 2 )
			{
				FundHelper.setText( this, tagText, content );
			}
			field.setClickable( false );
			field.setEnabled( false );
		}
		else if( tagText.equals("funddtcancel_succcount") )
		{
			//成功次数
			if( action == -1 )
			{
				int qimanTypeIndex = FundHelper.getSelectedIndex( this, "funddtcancel_qimantype");
				if( qimanTypeIndex >= 0 && qimanTypeIndex < qimanTypeCodes.size() )
				{
					String sCodeValue = (String)qimanTypeCodes.get( qimanTypeIndex );
					if( sCodeValue.equals("2") )
					{
						findViewById( 8000 ).setVisibility( View.VISIBLE );
					}
					else
					{
						findViewById( 8000 ).setVisibility( View.GONE );
					}
				}
			}
			if( action == 2 )
			{
				FundHelper.setText( this, tagText, content );
			}
			field.setClickable( false );
			field.setEnabled( false );
		}
		else if( tagText.equals("funddtcancel_koukuandate") ) //扣款日期共31天
		{
			//扣款日期
			if( action == -1 && field instanceof tztSpinner )
			{
				// The deduction day spinner is disabled before it is filled; it only displays the
				// loaded plan's day.
				field.setEnabled( false );

				deductDays.clear();
				ArrayAdapter dayAdapter = new ArrayAdapter( AppContext.context, android.R.layout.simple_spinner_item);
				dayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				for( int i = 0; i < 31; i++ )
				{
					String day = padTwoDigits( i + 1 );
					dayAdapter.add( "每月" + day + "日" );
					deductDays.add(day);
				}
				((tztSpinner)field).setAdapter( dayAdapter );
				((tztSpinner)field).setSelection( 0 );
			}
			else if( action == 2 && field instanceof tztSpinner && fundList.size() > 0 )
			{
				int koukuanIndex = deductDays.indexOf( formatTwoDigits( AppResources.toInt( ((String[])fundList.get( FundHelper.getSelectedIndex( this,
						"funddtcancel_fundcode" )))[5] ) ) );
				if( koukuanIndex >= 0 )
				{
					((tztSpinner)field).setSelection( koukuanIndex );
				}
			}
			field.setClickable( false );
			field.setEnabled( false );
		}
	}

	/**
	 * These static helpers give other classes in this package access to the private setDateText
	 * and applyFieldMode through a page reference.
	 */
	static void setDateTextOf( FundRegularInvestPage page, View view, int year, int month, int day )
	{
		page.setDateText( view, year, month, day );
	}

	static void applyFieldModeOf( FundRegularInvestPage page, View view, int action, String content )
	{
		page.applyFieldMode( view, action, content );
	}

	// 监听器调用的名字: 日期点击, 栏位初始化/设置
	void confirm() { showDatePicker(); }
	/**
	 * setFieldState and dispatchFieldAction both forward to applyFieldMode unchanged, with mode
	 * meaning -1, 1 or 2 as there.
	 */
	void setFieldState( View view, int mode, String content ) { applyFieldModeOf( this, view, mode, content ); }
	void dispatchFieldAction( View view, int mode, String content ) { applyFieldModeOf( this, view, mode, content ); }

	/**
	 * Set only while refillPlan is running.
	 */
	private boolean refilling;
	// 锁定的期满类型属于已载入的计划: 栏位重设后再填回计划的截止日期、成功金额或成功次数(选择事件重入时跳过)
	void refillPlan( View qimanType )
	{
		// A nested call made while a refill is running returns at once, which stops a selection
		// set during the refill from starting another refill.
		if( refilling ) return;
		refilling = true;
		// Action 2 on an expiry type field re-selects the plan's type and rewrites its end date,
		// amount or count; finally clears the flag even if that throws.
		try { applyFieldMode( qimanType, 2, "" ); } finally { refilling = false; }
	}

	//补齐高位为0
	private String padTwoDigits( int value)
	{
		// Pads 1 to 9 with a leading zero: 7 gives "07", 12 gives "12".
		return value < 10 ? ("0" + String.valueOf(value)):String.valueOf(value);
	}

	/**
	 * Fills fundList from a plan query response, one 7-element row per data row in the order that
	 * the comment on fundList lists. Column positions come from the response's index fields, and
	 * -1 means a column is absent.
	 */
	private boolean parseFundGrid( RequestPacket packet )
	{
		int jjdmIndex = packet.fields.getInt("JJDMIndex", -1);
		int jjmcIndex = packet.fields.getInt("JJMCIndex", -1);
		int moneyIndex = packet.fields.getInt("MoneyIndex", -1);
		int sendDayIndex = packet.fields.getInt("SendDayIndex", -1);
		int qimanTypeIndex = packet.fields.getInt("RationTypeIndex", -1);
		int contactIDIndex = packet.fields.getInt("SendSnIndex", -1);
		int qimanValueIndex = packet.fields.getInt("RationParamIndex", -1);

		// An empty result is reported as handled and empties fundList.
		if( packet.fields.getInt("MaxCount") <= 0 )
		{
			fundList.clear();
			return true;
		}

		String sGrid = packet.fields.getString("Grid");

		if( AppResources.isEmpty(sGrid) )
		{
			return true;
		}

		// The grid text is split into rows of cells; row 0 is the header, so a data row exists
		// only when there are more than one rows.
		String[][] gridContents = RequestPacket.splitGrid( sGrid, RequestPacket.getColumnCount( sGrid, 13 ) );

		if( gridContents != null && gridContents.length > 1 )
		{
			// fundList is cleared as soon as data rows exist. If the index check below then fails,
			// the method returns false with fundList empty.
			fundList.clear();

			// Every column is required; one missing index skips the copy and the method returns
			// false.
			if( contactIDIndex >= 0 && jjdmIndex >= 0 && jjmcIndex >= 0 && moneyIndex >= 0 && sendDayIndex >= 0 && qimanTypeIndex >= 0 && contactIDIndex >= 0 && qimanValueIndex >= 0 )
			{
				int maxItemIndex = Math.max(
						jjdmIndex, Math.max(
								jjmcIndex, Math.max(
										moneyIndex, Math.max(
												sendDayIndex, Math.max(
														qimanTypeIndex, Math.max( contactIDIndex, qimanValueIndex ))))));

				// The largest index is checked against the width of the first data row, so the
				// copy below can index each row directly.
				if( maxItemIndex < gridContents[1].length )
				{
					//第0行为表头
					for( int j = 1; j < gridContents.length; j++ )
					{
						String[] row = gridContents[j];
						// The columns are reordered into the fixed layout the rest of the page
						// uses: sendDay goes to position 5 and the contact id to position 6.
						String planRow[] =
								{
										row[jjdmIndex], row[jjmcIndex], row[moneyIndex], row[qimanTypeIndex], row[qimanValueIndex], row[sendDayIndex], row[contactIDIndex]
								}
								;
						fundList.add( planRow );
					}

					return true;
				}
			}
		}

		// Reached when the grid has no data rows or the columns did not fit. The return value is
		// not used by onResponse.
		return false;
	}

	private String formatTwoDigits(int value) {
		// Same padding as padTwoDigits; used for display dates and for the deduction day lookup.
		return value < 10 ? ("0" + String.valueOf(value)):String.valueOf(value);
	}

	/**
	 * Collects fund details from a detail query response for rows whose code column equals
	 * fundCode. Each match appends name, net value, minimum amount and company code, in that
	 * order, to detailRows.
	 */
	private boolean parseDetailGrid( RequestPacket packet )
	{
		int minMoneyIndex = packet.fields.getInt("propriceindex", -1);
		int netValueIndex = packet.fields.getInt("PriceIndex", -1);
		int jjmcIndex = packet.fields.getInt("JJMCIndex", -1);
		int jjdmIndex = packet.fields.getInt("JJDMIndex", -1);
		int jjgsdmIndex = packet.fields.getInt("JJGSDM", -1);

		// With MaxCount zero or no grid, detailRows is not cleared, so fillFieldsFromResponse
		// still sees the values of the previous match.
		if( packet.fields.getInt("MaxCount") <= 0 )
		{
			return true;
		}

		String sGrid = packet.fields.getString("Grid");

		if( sGrid == null )
		{
			return true;
		}

		int rowCount = RequestPacket.getColumnCount( sGrid, 13 );

		String[][] gridContents = RequestPacket.splitGrid( sGrid, rowCount );

		if( gridContents != null && gridContents.length > 1 )
		{
			// Cleared only once data rows exist; a response whose rows all fail to match leaves
			// detailRows empty, so the fields are then filled with empty strings.
			detailRows.clear();
			for( int j = 1; j < gridContents.length; j++ )
			{
				if( gridContents[j] != null && gridContents[j].length > 0 && jjdmIndex >= 0 && jjdmIndex < gridContents[j].length )
				{
					String code = gridContents[j][jjdmIndex];
					code = AppResources.isEmpty(code)?"":code;

					// Several matching rows append several groups of four; fillFieldsFromResponse
					// reads only the first four entries, so the first matching row wins.
					if( fundCode.equals( code ) )
					{
						detailRows.add( pickArrayItem(jjmcIndex, gridContents[j]) );
						detailRows.add( pickArrayItem(netValueIndex, gridContents[j]) );
						detailRows.add( pickArrayItem(minMoneyIndex, gridContents[j]) );

						//基金公司代码
						detailRows.add( pickArrayItem(jjgsdmIndex, gridContents[j]) );
					}
				}
			}
		}

		return true;
	}

	/**
	 * Validates the modify form in order: code, amount, expiry detail, deduction day. The first
	 * failure shows error dialog 941 and returns "". Otherwise it returns the confirmation text,
	 * one "label:value" line per field joined with CRLF.
	 */
	public String buildModifyMessage() {
		String message = "";

		String fundCode = FundHelper.getText( this, "funddtmodify_fundcode");
		// The selected code must be exactly 6 characters; an empty selector also fails here.
		if( AppResources.isEmpty( fundCode ) || fundCode.length() != 6 )
		{
			showDialog(
					941,
					"提示信息", "请选择基金代码", 3);
			return "";
		}

		message = message + "定投修改:\r\n";
		message = message + "基金代码:" + fundCode + "\r\n";

		String fundName = FundHelper.getText( this, "funddtmodify_name");
		fundName = AppResources.isEmpty(fundName)?"":fundName;
		message = message + "基金名称:" + fundName + "\r\n";

		String jingzhi = FundHelper.getText( this, "funddtmodify_jingzhi");
		jingzhi =AppResources.isEmpty(jingzhi)?"":jingzhi;
		message = message + "基金净值:" + jingzhi + "\r\n";

		String minMoney = FundHelper.getText( this, "funddtmodify_minmoney");
		minMoney = AppResources.isEmpty(minMoney)?"":minMoney;
		message = message + "最低金额:" + minMoney + "\r\n";

		String touzijine = FundHelper.getText( this, "funddtmodify_touzijine");
		double dTouzijine = AppResources.toDouble(touzijine, -1.0);
		if( AppResources.isEmpty(touzijine) )
		{
			showDialog(
					941,
					"提示信息", "请输入定投金额", 3);
			return "";
		}

		if( dTouzijine <= 0.0 )
		{
			showDialog(
					941,
					"提示信息", "您输入的定投金额有误", 3);
			return "";
		}

		message = message + "定投金额:" + touzijine + "\r\n";

		String qimanType = FundHelper.getText( this, "funddtmodify_qimantype");
		qimanType = AppResources.isEmpty(qimanType)?"":qimanType;
		message = message + "期满类型:" + qimanType + "\r\n";

		int qimanTypeIndex = FundHelper.getSelectedIndex( this, "funddtmodify_qimantype");

		// The expiry detail is checked only when the spinner position maps to a loaded code;
		// otherwise no expiry line is added and validation continues.
		if( qimanTypeCodes != null && qimanTypeCodes.size() > 0 && qimanTypeIndex >= 0 && qimanTypeIndex < qimanTypeCodes.size() )
		{
			String codeValue = (String)qimanTypeCodes.get( qimanTypeIndex );
			if( codeValue.equals("0") )
			{
				// For the date type the confirmation shows endDate as a yyyymmdd number, the value
				// the request will send.
				String qimanDate = this.endDate + "";
				qimanDate = AppResources.isEmpty(qimanDate)?"":qimanDate;
				message = message + "截止日期:" + qimanDate + "\r\n";
			}
			else if( codeValue.equals("1") )
			{
				String succmoney = FundHelper.getText( this, "funddtmodify_succmoney");
				double succMoney = AppResources.toDouble(succmoney, -1.0);
				if( AppResources.isEmpty(succmoney) )
				{
					showDialog(
							941,
							"提示信息", "请输入成功金额", 3);
					return "";
				}

				if( succMoney <= 0.0 )
				{
					showDialog(
							941,
							"提示信息", "您输入的成功金额有误", 3);
					return "";
				}
				message = message + "成功金额:" + succmoney + "\r\n";
			}
			else if( codeValue.equals("2") )
			{
				String succcount = FundHelper.getText( this, "funddtmodify_succcount");
				int succCount = AppResources.toInt(succcount);
				if( AppResources.isEmpty(succcount) )
				{
					showDialog(
							941,
							"提示信息", "请输入成功次数", 3);
					return "";
				}

				if( succCount <= 0 )
				{
					showDialog(
							941,
							"提示信息", "您输入的成功次数有误", 3);
					return "";
				}
				message = message + "成功次数:" + succcount + "\r\n";
			}
		}


		// The deduction day is the spinner position plus one, so positions 0 to 30 give days 1 to
		// 31; any other position is rejected.
		int koukuanDate = FundHelper.getSelectedIndex( this, "funddtmodify_koukuandate") + 1;

		if( koukuanDate > 0 && koukuanDate < 32 )
		{
			message = message + "扣款日期:" + koukuanDate + "\r\n";
		}
		else
		{
			showDialog(
					941,
					"提示信息", "您选择的扣款日期有误", 3);
			return "";
		}

		//确认输入信息正确性
		return message;
	}

	/**
	 * Same flow as buildModifyMessage for the cancel form, but lighter: the code only has to be
	 * non-empty, the amount is not parsed, and amount and count only have to be non-empty.
	 */
	public String buildCancelMessage()
	{
		String message = "";

		String fundCode = FundHelper.getText( this, "funddtcancel_fundcode");
		if( AppResources.isEmpty( fundCode ) )
		{
			showDialog(
					941,
					"提示信息", "请选择基金代码", 3);
			return "";
		}

		message = message + "定投取消:\r\n";
		message = message + "基金代码:" + fundCode + "\r\n";

		String fundName = FundHelper.getText( this, "funddtcancel_name");
		fundName = AppResources.isEmpty(fundName)?"":fundName;
		message = message + "基金名称:" + fundName + "\r\n";

		String jingzhi = FundHelper.getText( this, "funddtcancel_jingzhi");
		jingzhi =AppResources.isEmpty(jingzhi)?"":jingzhi;
		message = message + "基金净值:" + jingzhi + "\r\n";

		String minMoney = FundHelper.getText( this, "funddtcancel_minmoney");
		minMoney = AppResources.isEmpty(minMoney)?"":minMoney;
		message = message + "最低金额:" + minMoney + "\r\n";

		String touzijine = FundHelper.getText( this, "funddtcancel_touzijine");
		if( AppResources.isEmpty(touzijine) )
		{
			showDialog(
					941,
					"提示信息", "请输入定投金额", 3);
			return "";
		}
		message = message + "定投金额:" + touzijine + "\r\n";

		String qimanType = FundHelper.getText( this, "funddtcancel_qimantype");
		qimanType = AppResources.isEmpty(qimanType)?"":qimanType;
		message = message + "期满类型:" + qimanType + "\r\n";

		int qimanTypeIndex = FundHelper.getSelectedIndex( this, "funddtcancel_qimantype");

		// The expiry detail is also skipped when the displayed type text is not one of the
		// configured names.
		if( qimanTypeCodes != null && qimanTypeCodes.size() > 0 && qimanTypeIndex >= 0 && qimanTypeIndex < qimanTypeCodes.size() &&
				qimanTypeNames.indexOf( qimanType ) >= 0 )
		{
			String codeValue = (String)qimanTypeCodes.get( qimanTypeIndex );
			if( codeValue.equals("0") )
			{
				String qimanDate = this.endDate + "";
				qimanDate = AppResources.isEmpty(qimanDate)?"":qimanDate;
				message = message + "截止日期:" + qimanDate + "\r\n";
			}
			else if( codeValue.equals("1") )
			{
				String succmoney = FundHelper.getText( this, "funddtcancel_succmoney");
				if( AppResources.isEmpty(succmoney) )
				{
					showDialog(
							941,
							"提示信息", "您输入的成功金额有误", 3);
					return "";
				}
				message = message + "成功金额:" + succmoney + "\r\n";
			}
			else if( codeValue.equals("2") )
			{
				String succcount = FundHelper.getText( this, "funddtcancel_succcount");
				if( AppResources.isEmpty(succcount) )
				{
					showDialog(
							941,
							"提示信息", "您输入的成功次数有误", 3);
					return "";
				}
				message = message + "成功次数:" + succcount + "\r\n";
			}
		}


		int koukuanDate = FundHelper.getSelectedIndex( this, "funddtcancel_koukuandate") + 1;

		if( koukuanDate > 0 && koukuanDate < 32 )
		{
			message = message + "扣款日期:" + koukuanDate + "\r\n";
		}
		else
		{
			showDialog(
					941,
					"提示信息", "您选择的扣款日期有误", 3);
			return "";
		}

		//确认输入信息正确性
		return message;
	}

	/**
	 * Marks a request as running and sends request 551 without a progress indicator. buildRequest
	 * fills its parameters from the subscribe form when the packet is built.
	 */
	public void requestOpenAccount()
	{
		RequestPacket packet = new RequestPacket( 551, 1, this );
		requesting = true;
		packet.showProgress = false;
		packet.send();
	}

	/**
	 * Sends request 615; buildModifyRequest fills its parameters from the modify form.
	 */
	public void requestModify()
	{
		RequestPacket packet = new RequestPacket( 615, 1, this );
		requesting = true;
		packet.showProgress = false;
		packet.send();
	}

	/**
	 * Sends request 552; buildCancelRequest fills its parameters from the cancel form.
	 */
	public void requestCancel()
	{
		RequestPacket packet = new RequestPacket( 552, 1, this );
		requesting = true;
		packet.showProgress = false;
		packet.send();
	}

	/**
	 * Pushes the stored title to the page header, with both other header texts empty.
	 */
	public void refreshTitle()
	{
		setTitle(
				dialogState.title, "",
				"");
	}

	/**
	 * Validates the subscribe form with the same checks and the same dialog 941 as
	 * buildModifyMessage: the code must be 6 characters, the amount must be a positive number, the
	 * amount or count of the chosen expiry type must be positive, and the deduction day must be 1
	 * to 31.
	 */
	public String buildSubscribeMessage()
	{
		String message = "";

		String fundCode = FundHelper.getText( this, "funddtkh_fundcode");
		if( AppResources.isEmpty( fundCode ) || fundCode.length() != 6 )
		{
			// Unlike the modify and cancel forms, this code is typed by the user, so the prompt
			// asks for input rather than a selection.
			showDialog(
					941,
					"提示信息", "请输入基金代码", 3);
			return "";
		}

		message = message + "定投开户:\r\n";
		message = message + "基金代码:" + fundCode + "\r\n";

		String fundName = FundHelper.getText( this, "funddtkh_name");
		fundName = AppResources.isEmpty(fundName)?"":fundName;
		message = message + "基金名称:" + fundName + "\r\n";

		String jingzhi = FundHelper.getText( this, "tradedtkh_jingzhi");
		jingzhi =AppResources.isEmpty(jingzhi)?"":jingzhi;
		message = message + "基金净值:" + jingzhi + "\r\n";

		String minMoney = FundHelper.getText( this, "tradedtkh_minmoney");
		minMoney = AppResources.isEmpty(minMoney)?"":minMoney;
		message = message + "最低金额:" + minMoney + "\r\n";

		String touzijine = FundHelper.getText( this, "funddtkh_touzijine");
		double dTouzijine = AppResources.toDouble(touzijine, -1.0);
		if( AppResources.isEmpty(touzijine) )
		{
			showDialog(
					941,
					"提示信息", "请输入定投金额", 3);
			return "";
		}

		if( dTouzijine <= 0.0 )
		{
			showDialog(
					941,
					"提示信息", "您输入的定投金额有误", 3);
			return "";
		}

		message = message + "定投金额:" + touzijine + "\r\n";

		String qimanType = FundHelper.getText( this, "funddtkh_qimantype");
		qimanType = AppResources.isEmpty(qimanType)?"":qimanType;
		message = message + "期满类型:" + qimanType + "\r\n";

		int qimanTypeIndex = FundHelper.getSelectedIndex( this, "funddtkh_qimantype");

		if( qimanTypeCodes != null && qimanTypeCodes.size() > 0 && qimanTypeIndex >= 0 && qimanTypeIndex < qimanTypeCodes.size() )
		{
			String codeValue = (String)qimanTypeCodes.get( qimanTypeIndex );
			if( codeValue.equals("0") )
			{
				String qimanDate = this.endDate + "";
				qimanDate = AppResources.isEmpty(qimanDate)?"":qimanDate;
				message = message + "截止日期:" + qimanDate + "\r\n";
			}
			else if( codeValue.equals("1") )
			{
				String succmoney = FundHelper.getText( this, "funddtkh_succmoney");
				double succMoney = AppResources.toDouble(succmoney, -1.0);
				if( AppResources.isEmpty(succmoney) )
				{
					showDialog(
							941,
							"提示信息", "请输入成功金额", 3);
					return "";
				}

				if( succMoney <= 0.0 )
				{
					showDialog(
							941,
							"提示信息", "您输入的成功金额有误", 3);
					return "";
				}
				message = message + "成功金额:" + succmoney + "\r\n";
			}
			else if( codeValue.equals("2") )
			{
				String succcount = FundHelper.getText( this, "funddtkh_succcount");
				int succCount = AppResources.toInt(succcount);
				if( AppResources.isEmpty(succcount) )
				{
					showDialog(
							941,
							"提示信息", "请输入成功次数", 3);
					return "";
				}

				if( succCount <= 0 )
				{
					showDialog(
							941,
							"提示信息", "您输入的成功次数有误", 3);
					return "";
				}
				message = message + "成功次数:" + succcount + "\r\n";
			}
		}


		int koukuanDate = FundHelper.getSelectedIndex( this, "funddtkh_koukuandate") + 1;

		if( koukuanDate > 0 && koukuanDate < 32 )
		{
			message = message + "扣款日期:" + koukuanDate + "\r\n";
		}
		else
		{
			showDialog(
					941,
					"提示信息", "您选择的扣款日期有误", 3);
			return "";
		}

		//确认输入信息正确性
		return message;
	}

	/**
	 * Acts only on confirmation. Dialog ids 2604, 2605 and 2606 are the confirmations opened by
	 * showValidationResult and send the matching request; any other id or result is ignored.
	 */
	@Override
	public void onDialogResult( int dialogId, int result, String text) {

		if( result == RESULT_OK )
		{
			switch( dialogId )
			{
				// Confirming the 937 result dialog re-queries the plans, so the modify or cancel
				// selector reflects the change.
				case 937:
				{
					//重新查询可修改或可撤销的定投
					applyFieldMode( findViewWithTag("funddtmodify_fundcode"), 1, "" );
					// A tag missing from the current layout gives a null view, which
					// applyFieldMode ignores, so the same two calls serve both the modify and
					// cancel pages.
					applyFieldMode( findViewWithTag("funddtcancel_fundcode"), 1, "" );

					break;
				}
				case 2604:
				{
					requestOpenAccount();
					break;

				}
				case 2605:
				{
					requestModify();
					break;
				}
				case 2606:
				{
					requestCancel();
					break;

				}
			}
		}
	}

	/**
	 * Event 1104 starts validation and confirmation; every other event goes to the base page.
	 */
	@Override
	public void onEvent( MessageEvent event) {

		switch( event.code )
		{
			case 1104:
			{
				//确认前校验输入
				showValidationResult();
				break;
			}
			default:
				super.onEvent(event);
		}
	}

	/**
	 * Chooses a parameter builder by request id; 145 and 553 share the query builder. Each builder
	 * fills the packet's parameters and returns null, which is returned here as well; an unknown
	 * id also returns null.
	 */
	@Override
	public byte[] buildRequest( RequestPacket packet) {

		byte [] bResult = null;

		switch( packet.funcId )
		{


			case 145:
			case 553:

				bResult = buildQueryRequest( packet );

				break;



			case 551:

				bResult = buildOpenRequest( packet );

				break;


			case 552:

				bResult = buildCancelRequest( packet );

				break;

			case 615:

				bResult = buildModifyRequest( packet );

				break;

		}

		return bResult;
	}

	/**
	 * Handles each reply in a fixed order: clear the running state, parse by request id, run
	 * onRequestFinished, reload data with initData, and redraw. Replies 551, 552 and 615 only show
	 * their message, in dialog 937.
	 */
	@Override
	public synchronized void onResponse( RequestPacket packet) {
		endRequest();	// 应答已到: 界面更新时发出的下一个查询不被丢掉

		switch( packet.funcId )
		{
			case 145:
			{
				parseDetailGrid( packet );
				break;
			}
			case 551:

			case 552:

			case 615:
			{
				showReplyMessage( packet );
				break;
			}
			case 553:
			{
				parseFundGrid( packet );
				break;
			}
		}

		// This runs after parsing, so anything it triggers already sees the new detailRows or
		// fundList.
		onRequestFinished( packet );

		try {

			// A failure in initData is printed and swallowed, so refreshView still runs.
			initData();
		} catch (Exception e) {

			System.out.println("initData Error");

			e.printStackTrace();
		}

		refreshView();
	}

	/**
	 * Each call adds one more watcher; the setup action calls it once per code field.
	 */
	@Override
	public void addTextWatcher(tztEditText edit)
	{
		edit.addTextChangedListener( new CodeLengthWatcher(this, edit) );
	}

	/**
	 * A PARAM_TITLE value wins. Otherwise the page type picks a fixed title, and an unknown type
	 * keeps the empty value.
	 */
	@Override
	public void initTitle() {

		dialogState.title = AppResources.getParam("PARAM_TITLE", true);
		if( AppResources.isEmpty( dialogState.title ))
		{
			switch( dialogState.type )
			{

				case 2604:
				{
					dialogState.title = "定投登记";
					break;
				}
				case 2605:
				{
					dialogState.title = "定投修改";
					break;
				}
				case 2606:
				{
					dialogState.title = "定投销户";
					break;
				}
			}
		}
		refreshTitle();
	}

	/**
	 * Copies parsed results into the visible fields by request id. After 551, 615 and 552 it
	 * blanks the form that was just submitted; after 553 it rebuilds the plan selectors.
	 */
	@Override
	public void fillFieldsFromResponse(RequestPacket packet )
	{
		int funcId = packet.funcId;
		if( funcId == 145 )
		{
			// Clearing the parked tag means a later requestFundInfo without a new tag sends
			// nothing.
			pendingFieldTag = "";
			String jjmc = "";
			String netValue = "";
			String minMoney = "";
			//基金公司代码
			fundCompanyCode = "";

			// Fewer than four entries means no fund matched, so every field and fundCompanyCode
			// are set to "". fundCompanyCode is later sent as JJDJGSDM in every submit request.
			if( detailRows != null && detailRows.size() >= 4 )
			{
				jjmc = (String)detailRows.get( 0 );
				netValue = (String)detailRows.get( 1 );
				minMoney = (String)detailRows.get( 2 );

				//基金公司代码
				fundCompanyCode = (String)detailRows.get( 3 );
			}

			switch( dialogState.type )
			{
				case 2604:
				{
					// Only the subscribe layout gets the name here; on the modify and cancel
					// layouts the name comes from the selected plan row.
					applyFieldMode( findViewWithTag("funddtkh_name"), 2, jjmc );
					applyFieldMode( findViewWithTag("tradedtkh_jingzhi"), 2, netValue );
					applyFieldMode( findViewWithTag("tradedtkh_minmoney"), 2, minMoney );

					break;
				}
				case 2605:
				{

					applyFieldMode( findViewWithTag("funddtmodify_jingzhi"), 2, netValue );
					applyFieldMode( findViewWithTag("funddtmodify_minmoney"), 2, minMoney );

					break;
				}

				case 2606:
				{
					applyFieldMode( findViewWithTag("funddtcancel_jingzhi"), 2, netValue );
					applyFieldMode( findViewWithTag("funddtcancel_minmoney"), 2, minMoney );

					break;
				}
			}
		}
		else if( funcId == 551 )
		{
			//开户后清空栏位
			applyFieldMode( findViewWithTag("funddtkh_fundcode"), 2, "" );
			// The code, name, price and amount fields are blanked; the expiry type and deduction
			// day spinners keep their selections.
			applyFieldMode( findViewWithTag("funddtkh_name"), 2, "" );
			applyFieldMode( findViewWithTag("tradedtkh_jingzhi"), 2, "" );
			applyFieldMode( findViewWithTag("tradedtkh_minmoney"), 2, "" );
			applyFieldMode( findViewWithTag("funddtkh_touzijine"), 2, "" );
			applyFieldMode( findViewWithTag("funddtkh_succmoney"), 2, "" );
			applyFieldMode( findViewWithTag("funddtkh_succcount"), 2, "" );
		}
		else if( funcId == 553 )
		{
			//刷新修改或撤销的基金代码选择框
			applyFieldMode( findViewWithTag("funddtmodify_fundcode"), 2, "" );
			// Action 2 on a selector rebuilds it from the new fundList and fills its fields from
			// the first plan. Price and minimum are then blanked on the cancel layout until a
			// detail reply arrives.
			applyFieldMode( findViewWithTag("funddtcancel_fundcode"), 2, "" );
			applyFieldMode( findViewWithTag("funddtcancel_jingzhi"), 2, "" );
			applyFieldMode( findViewWithTag("funddtcancel_minmoney"), 2, "" );
		}
		else if( funcId == 615 )
		{
			//修改后清空栏位
			applyFieldMode( findViewWithTag("funddtmodify_fundcode_edit"), 2, "" );
			applyFieldMode( findViewWithTag("funddtmodify_name"), 2, "" );
			applyFieldMode( findViewWithTag("funddtmodify_jingzhi"), 2, "" );
			applyFieldMode( findViewWithTag("funddtmodify_minmoney"), 2, "" );
			applyFieldMode( findViewWithTag("funddtmodify_touzijine"), 2, "" );
			applyFieldMode( findViewWithTag("funddtmodify_succmoney"), 2, "" );
			applyFieldMode( findViewWithTag("funddtmodify_succcount"), 2, "" );
		}
		else if( funcId == 552 )
		{
			//撤销后清空栏位
			applyFieldMode( findViewWithTag("funddtcancel_fundcode_edit"), 2, "" );
			applyFieldMode( findViewWithTag("funddtcancel_name"), 2, "" );
			applyFieldMode( findViewWithTag("funddtcancel_jingzhi"), 2, "" );
			applyFieldMode( findViewWithTag("funddtcancel_minmoney"), 2, "" );
			applyFieldMode( findViewWithTag("funddtcancel_touzijine"), 2, "" );
			applyFieldMode( findViewWithTag("funddtcancel_succmoney"), 2, "" );
			applyFieldMode( findViewWithTag("funddtcancel_succcount"), 2, "" );
		}
	}

	/**
	 * Returns at once while another request is running, so only one request is in flight at a
	 * time. The request id depends only on pendingFieldTag: code fields send detail query 145 and
	 * plan selectors send plan query 553.
	 */
	@Override
	public void requestFundInfo(boolean showLoading) {

		if( requesting )
		{
			return;
		}

		RequestPacket packet = null;

		// Tags that match none of the branches leave packet null, so nothing is sent and
		// requesting stays false.
		if( pendingFieldTag.equals("funddtkh_fundcode") )
		{
			//查询基金明细和基金公司代码
			packet = new RequestPacket( 145, 1, this );

		}
		else if( pendingFieldTag.equals("funddtmodify_fundcode") )
		{
			//查询已有的定投
			packet = new RequestPacket( 553, 1, this );
		}
		else if( pendingFieldTag.equals("funddtmodify_fundcode_edit") )
		{
			packet = new RequestPacket( 145, 1, this );
		}
		else if( pendingFieldTag.equals("funddtcancel_fundcode") )
		{
			//查询已有的定投
			packet = new RequestPacket( 553, 1, this );
		}
		else if( pendingFieldTag.equals("funddtcancel_fundcode_edit") )
		{
			packet = new RequestPacket( 145, 1, this );
		}

		// A tag that matches none of the cases above leaves packet null, and nothing is sent.
		if( packet != null && packet.funcId > 0 )
		{
			packet.showProgress = showLoading;
			requesting = true;
			packet.send();
		}
	}

	/**
	 * Sends the selected fund code, the account's fund account, the company code from the last
	 * detail reply, and the contact id of the selected plan.
	 */
	protected byte[] buildCancelRequest(RequestPacket packet)
	{
		String fundCode = FundHelper.getText( this, "funddtcancel_fundcode");

		int fundIndex = FundHelper.getSelectedIndex( this, "funddtcancel_fundcode");
		// The contact id is column 6 of the plan row at the selector's position; it is "" when
		// fundList is empty or the position is out of range.
		String contactID = fundList.size() > 0 && fundIndex >= 0 && fundIndex < fundList.size() ? ((String[])fundList.get( fundIndex ))[6] : "";

		try {
			packet.clearParams();

			packet.setParam("FUNDCODE", fundCode);
			packet.setParam("FUNDACCOUNT", AppContext.account.fundAccount);
			packet.setParam("JJDJGSDM", fundCompanyCode);
			packet.setParam("ContactID", contactID);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Parameter errors are printed and swallowed, and the packet is sent with whatever was set
		// before the failure.
		return null;
	}

	/**
	 * Builds the modify request from the modify form. RationType is the expiry spinner's position
	 * as text, not the code from qimanTypeCodes, and it decides which expiry parameters are sent.
	 */
	protected byte[] buildModifyRequest(RequestPacket packet)
	{
		String fundCode = FundHelper.getText( this, "funddtmodify_fundcode");
		// SENDDAY is the spinner position plus one, matching the day shown in the confirmation
		// text.
		String sendDay = (FundHelper.getSelectedIndex( this, "funddtmodify_koukuandate") + 1) + "";
		String rationType = FundHelper.getSelectedIndex( this, "funddtmodify_qimantype") + "";
		String beginDate = "";
		String endDateText = "";
		String maxPrice = "";
		String maxTime = "";
		String volume = FundHelper.getText( this, "funddtmodify_touzijine");
		String contactID = "";
		int fundIndex = FundHelper.getSelectedIndex( this, "funddtmodify_fundcode");
		if( fundList.size() > 0 && fundIndex >= 0 && fundIndex < fundList.size() )
		{
			contactID = ((String[])fundList.get( fundIndex ))[6];
		}

		// Type 0 sends startDate and endDate, both yyyymmdd longs. startDate is the setup-time
		// date, while endDate may come from the picker or from the loaded plan.
		if( rationType.equals("0"))
		{
			maxTime = "";
			maxPrice = "";
			beginDate = startDate + "";
			endDateText = this.endDate + "";
		}
		else if( rationType.equals("1"))
		{
			maxTime = "";
			maxPrice = FundHelper.getText( this, "funddtmodify_succmoney");
			beginDate = "";
			// Types 1 and 2 send tomorrow as ENDDATE together with the amount or count limit.
			endDateText = getTomorrowDateText();
		}
		else if( rationType.equals("2"))
		{
			maxTime = FundHelper.getText( this, "funddtmodify_succcount");
			maxPrice = "";
			beginDate = "";
			endDateText = getTomorrowDateText();
		}

		try {
			packet.clearParams();

			packet.setParam("FUNDCODE", fundCode);
			packet.setParam("FUNDACCOUNT", AppContext.account.fundAccount);
			packet.setParam("JJDJGSDM", fundCompanyCode);
			packet.setParam("Volume", volume);
			packet.setParam("SENDDAY", sendDay);
			packet.setParam("RationType", rationType);
			packet.setParam("ContactID", contactID);
			if( rationType.equals("0"))
			{
				//期满类型为日期
				//开始日期
				packet.setParam("BEGINDATE", beginDate);
				//结束日期
				packet.setParam("ENDDATE", endDateText);
			}
			else if( rationType.equals("1"))
			{
				//成功金额
				packet.setParam("MaxPrice", maxPrice);
				//协议期满日期
				packet.setParam("ENDDATE", endDateText);
			}
			else if( rationType.equals("2"))
			{
				//成功次数
				packet.setParam("MaxTime", maxTime);
				//协议期满日期
				packet.setParam("ENDDATE", endDateText);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Builds the subscribe request the same way as buildModifyRequest, but without a contact id;
	 * types 1 and 2 send no end date.
	 */
	protected byte[] buildOpenRequest(RequestPacket packet)
	{
		String fundCode = FundHelper.getText( this, "funddtkh_fundcode");
		String sendDay = (FundHelper.getSelectedIndex( this, "funddtkh_koukuandate") + 1) + "";
		String rationType = FundHelper.getSelectedIndex( this, "funddtkh_qimantype") + "";
		String beginDate = "";
		String endDateText = "";
		String maxPrice = "";
		String maxTime = "";
		String volume = FundHelper.getText( this, "funddtkh_touzijine");

		if( rationType.equals("0"))
		{
			maxTime = "";
			maxPrice = "";
			beginDate = startDate + "";
			endDateText = this.endDate + "";
		}
		else if( rationType.equals("1"))
		{
			maxTime = "";
			maxPrice = FundHelper.getText( this, "funddtkh_succmoney");
			beginDate = "";
			endDateText = "";
		}
		else if( rationType.equals("2"))
		{
			maxTime = FundHelper.getText( this, "funddtkh_succcount");
			maxPrice = "";
			beginDate = "";
			endDateText = "";
		}

		try {
			packet.clearParams();

			packet.setParam("FUNDCODE", fundCode);
			packet.setParam("FUNDACCOUNT", AppContext.account.fundAccount);
			packet.setParam("JJDJGSDM", fundCompanyCode);
			packet.setParam("Volume", volume);
			packet.setParam("SENDDAY", sendDay);
			packet.setParam("RationType", rationType);
			if( rationType.equals("0"))
			{
				//期满类型为日期
				//开始日期
				packet.setParam("BEGINDATE", beginDate);
				//结束日期
				packet.setParam("ENDDATE", endDateText);
			}
			else if( rationType.equals("1"))
			{
				//成功金额
				packet.setParam("MaxPrice", maxPrice);
			}
			else if( rationType.equals("2"))
			{
				//成功次数
				packet.setParam("MaxTime", maxTime);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Used for both request 145 and request 553. It asks for up to 100 records from position 0 for
	 * fundCode.
	 */
	protected byte[] buildQueryRequest (RequestPacket packet) {

		try {
			packet.clearParams();

			//起始位置
			packet.setParam("StartPos", "0");
			//查询笔数
			packet.setParam("MaxCount", "100");

			// The code is sent as its own parameter when AppContext.directParams is set; otherwise
			// it is packed as a "FUNDCODE=<code>" line, wrapped in CRLFs, inside Hsstring.
			if( AppContext.directParams )
			{
				packet.setParam("FUNDCODE", fundCode);
			}
			else
			{
				packet.setParam("Hsstring", "\r\n" + "FUNDCODE" + "=" + fundCode + "\r\n"  );
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Shows the server's message in dialog 937 when the error code is non-negative and the message
	 * is non-empty; confirming that dialog reloads the plan selectors. The return value is always
	 * true.
	 */
	public boolean showReplyMessage( RequestPacket packet )
	{
		//显示应答信息
		if( packet.errorCode >= 0 && !AppResources.isEmpty( packet.errorMessage ) )
		{
			showDialog( 937,
					"提示信息", packet.errorMessage, 1);
		}

		return true;
	}

	/**
	 * Rebuilds the page from scratch: clears it, adds the title unless it is hidden, builds the
	 * layout for the page type, sets the confirm button, and runs each field's setup.
	 */
	@Override
	public void rebuildView() {

		this.removeAllViews();

		titleView = createTitleView( dialogState.title );

		if( !AppContext.settings.hideTitle )
		{
			addView( this.titleView );
		}

		// The layout comes from FundHelper for dialogState.type, so the tags that later calls look
		// up exist only for that type's layout.
		FundHelper.buildLayout(this, "", dialogState.type, pageHandler);

		FundHelper.setButtonType( this, "commonyes", 3 );

		// Field setup must follow the layout build, because resetFieldStates finds every field
		// through findViewWithTag.
		resetFieldStates();
	}

}
