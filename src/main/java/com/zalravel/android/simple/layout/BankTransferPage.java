/*
 * Sets up the shared transfer form page with three jobs and their actions. Page 4030 becomes the
 * credit variant by changing the tag prefix, the channel and the title. Each job switch looks up
 * the currency and bank spinners in the newly shown form and attaches their relays. The remaining
 * methods expose base-class helpers under public names.
 */
package com.zalravel.android.simple.layout;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;

import com.zalravel.android.simple.base.PageCallback;

/**
 * 银证转账: 银行转证券、证券转银行、查询银行余额. 表单随应用发布(布局 tzt_trade_bank2sc、
 * tzt_trade_sc2bank、tzt_trade_bankbalance), 控件按 tag "trade_业务_字段" 找. 银行和币种来自服务器的
 * 银行列表(功能号 7201); 换币种时重排银行(BankTypeSelectListener), 换银行时清掉密码
 * (BankPasswordSelectListener); 没有转账银行时点银行提示"暂无转账银行".
 */
public class BankTransferPage extends TransferFormPage {
    /** 业务: 名称、tag 中的业务名、布局 */
    static final String[] JOB_NAMES = { "银行转证券", "证券转银行", "银行余额" };
    /**
     * JOB_NAMES, JOBS, LAYOUTS and the action array are matched by index, so adding a job means
     * extending all four in the same order.
     */
    static final String[] JOBS = { "bank2sc", "sc2bank", "bankbalance" };
    static final String[] LAYOUTS = { "tzt_trade_bank2sc", "tzt_trade_sc2bank", "tzt_trade_bankbalance" };

    public BankTransferPage(Activity activity, View parent, int pageId, PageCallback callback) {
        super(activity, parent, pageId, callback, JOB_NAMES, JOBS, LAYOUTS,
                new int[] { ACTION_BANK_TO_SC, ACTION_SC_TO_BANK, ACTION_BANK_BALANCE });
        pageInfo.title = "银证转账";
        if (pageId == 4030) {
            prefix = "traderzrq_";
            channel = 1;
            pageInfo.title = "信用银证转账";
        }
    }

    /** 换业务: 换上该业务的表单, 币种和银行是表单里的下拉框 */
    @Override
    public void showJob(int index) {
        super.showJob(index);
        // The spinners must be looked up again after super.showJob, because each job brings its
        // own form and the previous spinners are no longer shown.
        moneySpinner = (Spinner) view("moneytype");
        accountSpinner = (Spinner) view("banktype");
        moneyRelay = new SelectionRelay(null, new BankTypeSelectListener(this));
        moneySpinner.setOnItemSelectedListener(moneyRelay);
        accountRelay = new SelectionRelay(null, new BankPasswordSelectListener(this));
        accountSpinner.setOnItemSelectedListener(accountRelay);
        accountSpinner.setOnTouchListener(new TransferBankWarnTouchListener(this));
        // The currency list is filled only after both spinners and their relays refer to the new
        // form.
        fillMoneyTypes();
    }

    /** 银行下拉框以当前币种的银行重排, value 为空时选第一家 */
    @Override
    void fillSpinner(Spinner spinner, String value) {
        // Only the value is passed on: fillBanks reorders the bank list for the current currency,
        // whatever spinner is given.
        fillBanks(value);
    }

    public void setTagViewValue(View v, int mode, String value) {
        setViewValue(v, mode, value);
    }

    /** 银行列表到了而且是空的 */
    public boolean hasNoTransferBank() {
        // Before the list has loaded this stays false, so an unfetched list is never reported as
        // having no banks.
        return banksLoaded && banks.isEmpty();
    }

    public void showAlert(int dialogId, String title, String text, int style) {
        showMessage(dialogId, title, text, style);
    }
}
