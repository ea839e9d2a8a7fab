package com.zalravel.android.simple.layout;

import android.view.View;
import android.widget.AdapterView;

/**
 * On account selection, fills the fund account and kequjine values for the chosen bank and money
 * type, and clears the password fields.
 */
class MoreAccountSelectListener implements AdapterView.OnItemSelectedListener {
    final MoreTransferPage page;

    MoreAccountSelectListener(MoreTransferPage page) {
        this.page = page;
    }

    public void onItemSelected(AdapterView<?> adapterview, View view, int i,
            long l) {
        // A null adapter view changes nothing. The key is the bank joined to the money type with
        // no separator: bank "X" with type "1" gives "X1". Because there is no separator, "1"+"23"
        // and "12"+"3" give the same key.
        if (adapterview != null) {
            // account data is keyed by selected bank plus money type
            page.setViewValue(page.findViewWithTag("trade_bank2scmore_zjaccount"),
                    2,
                    page.accountStore.getFundAccount(page.getSelectedBank() + page.getSelectedMoneyType()));
            // The key is rebuilt for each view, so both getters are called once per field, not
            // once per selection.
            page.setViewValue(page.findViewWithTag("trade_sc2bankmore_zjaccount"),
                    2,
                    page.accountStore.getFundAccount(page.getSelectedBank() + page.getSelectedMoneyType()));
            page.setViewValue(page.findViewWithTag("trade_bankbalance_zjaccount"),
                    2,
                    page.accountStore.getFundAccount(page.getSelectedBank() + page.getSelectedMoneyType()));
            page.setViewValue(page.findViewWithTag("trade_bank2scmore_kequjine"),
                    2,
                    page.accountStore.getAvailableAmount(page.getSelectedBank() + page.getSelectedMoneyType()));
            page.setViewValue(page.findViewWithTag("trade_sc2bankmore_kequjine"),
                    2,
                    page.accountStore.getAvailableAmount(page.getSelectedBank() + page.getSelectedMoneyType()));
            page.setViewValue(page.findViewWithTag("trade_bankbalance_kequjine"), 2,
                    page.accountStore.getAvailableAmount(page.getSelectedBank() + page.getSelectedMoneyType()));
            // Password values get -1 rather than 2, and they are cleared on every account change.
            page.setViewValue(page.findViewWithTag("trade_bank2scmore_bankpwd"), -1,
                    "");
            page.setViewValue(page.findViewWithTag("trade_sc2bankmore_bankpwd"), -1,
                    "");
            page.setViewValue(page.findViewWithTag("trade_bankbalance_bankpwd"), -1,
                    "");
            page.setViewValue(page.findViewWithTag("trade_bank2scmore_zjpwd"), -1, "");
            page.setViewValue(page.findViewWithTag("trade_sc2bankmore_zjpwd"), -1, "");
            page.setViewValue(page.findViewWithTag("trade_bankbalance_zjpwd"), -1, "");
            // The zj2zj available amount uses the same key, and the zj2zj bank-to-fund account is
            // cleared.
            page.setViewValue(page.findViewWithTag("trade_zj2zj_kequjine"), 2,
                    page.accountStore.getAvailableAmount(page.getSelectedBank() + page.getSelectedMoneyType()));
            page.setViewValue(page.findViewWithTag("trade_zj2zj_banktofundaccount"),
                    2, "");
        }
    }

    public void onNothingSelected(AdapterView<?> adapterview) {
    }
}
