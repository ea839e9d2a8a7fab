/*
 * Whenever an item is selected, clears twelve password fields on the owning BankTransferPage. Each
 * field is found by its view tag and given an empty string with mode 1. A null adapter view, or no
 * selection, leaves them unchanged.
 */
package com.zalravel.android.simple.layout;

import android.view.View;
import android.widget.AdapterView;

class BankPasswordSelectListener implements AdapterView.OnItemSelectedListener {
    /**
     * The owning page, used both to find each field by tag and to write its value.
     */
    final BankTransferPage page;

    BankPasswordSelectListener(BankTransferPage page) {
        this.page = page;
    }

    /**
     * The position and id are never read, so any selection clears the same twelve fields.
     */
    public void onItemSelected(AdapterView<?> adapterview, View view, int i,
            long l) {
        if (adapterview != null) {
            // The trade prefix has six fields: bankpwd and zjpwd for each of bank2sc, sc2bank and
            // bankbalance.
            page.setTagViewValue(page.findViewWithTag("trade_bank2sc_bankpwd"),
                            1, "");
            page.setTagViewValue(page.findViewWithTag("trade_bank2sc_zjpwd"), 1, "");
            page.setTagViewValue(page.findViewWithTag("trade_sc2bank_bankpwd"), 1, "");
            page.setTagViewValue(page.findViewWithTag("trade_sc2bank_zjpwd"), 1, "");
            page.setTagViewValue(page.findViewWithTag("trade_bankbalance_bankpwd"),
                            1, "");
            page.setTagViewValue(page.findViewWithTag("trade_bankbalance_zjpwd"), 1, "");
            // The same six fields again, this time under the traderzrq prefix.
            page.setTagViewValue(page.findViewWithTag("traderzrq_bank2sc_bankpwd"),
                            1, "");
            page.setTagViewValue(page.findViewWithTag("traderzrq_bank2sc_zjpwd"), 1,
                            "");
            page.setTagViewValue(page.findViewWithTag("traderzrq_sc2bank_bankpwd"),
                            1, "");
            page.setTagViewValue(page.findViewWithTag("traderzrq_sc2bank_zjpwd"), 1, "");
            page.setTagViewValue(page.findViewWithTag("traderzrq_bankbalance_bankpwd"),
                            1, "");
            page.setTagViewValue(page.findViewWithTag("traderzrq_bankbalance_zjpwd"), 1,
                            "");
        }
    }

    /**
     * When nothing is selected, the fields keep their current values.
     */
    public void onNothingSelected(AdapterView<?> adapterview) {
    }
}
