/*
 * Whenever an item is selected, writes an empty string with mode 2 into nine banktype fields on
 * the owning BankTransferPage. These are bank2sc, sc2bank and bankbalance under each of the trade,
 * traderzrq and tradefutures prefixes.
 */
package com.zalravel.android.simple.layout;

import android.view.View;
import android.widget.AdapterView;

class BankTypeSelectListener implements AdapterView.OnItemSelectedListener {
    /**
     * The owning page, used to look up each field by tag and to set its value.
     */
    final BankTransferPage page;

    BankTypeSelectListener(BankTransferPage page) {
        this.page = page;
    }

    /**
     * The position and id are unused, so every selection clears the same nine fields. A null
     * adapter view clears none of them.
     */
    public void onItemSelected(AdapterView<?> adapterview, View view, int i,
            long l) {
        if (adapterview != null) {
            page.setTagViewValue(page.findViewWithTag("trade_bank2sc_banktype"), 2, "");
            page.setTagViewValue(page.findViewWithTag("trade_sc2bank_banktype"), 2, "");
            page.setTagViewValue(page.findViewWithTag("trade_bankbalance_banktype"), 2, "");
            page.setTagViewValue(page.findViewWithTag("traderzrq_bank2sc_banktype"),
                            2, "");
            page.setTagViewValue(page.findViewWithTag("traderzrq_sc2bank_banktype"),
                            2, "");
            page.setTagViewValue(page.findViewWithTag("traderzrq_bankbalance_banktype"),
                            2, "");
            // The last three fields carry the tradefutures prefix.
            page.setTagViewValue(page.findViewWithTag("tradefutures_bank2sc_banktype"),
                            2, "");
            page.setTagViewValue(page.findViewWithTag("tradefutures_sc2bank_banktype"),
                            2, "");
            page.setTagViewValue(
                            page.findViewWithTag("tradefutures_bankbalance_banktype"),
                            2, "");
        }
    }

    /**
     * When nothing is selected, the fields stay as they are.
     */
    public void onNothingSelected(AdapterView<?> adapterview) {
    }
}
