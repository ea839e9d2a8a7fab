/*
 * Whenever an item is selected, clears five fields on the owning MoreTransferPage by writing an
 * empty string with mode 2. These are the banktype fields of bank2scmore, sc2bankmore, bankbalance
 * and zj2zj, plus the zj2zj zhuanrubank field.
 */
package com.zalravel.android.simple.layout;

import android.view.View;
import android.widget.AdapterView;

class MoreBankTypeSelectListener implements AdapterView.OnItemSelectedListener {
    final MoreTransferPage page;

    MoreBankTypeSelectListener(MoreTransferPage page) {
        this.page = page;
    }

    public void onItemSelected(AdapterView<?> adapterview, View view, int i,
            long l) {
        // A null adapter view leaves all five fields unchanged.
        if (adapterview != null) {
            page.setViewValue(page.findViewWithTag("trade_bank2scmore_banktype"), 2,
                    "");
            page.setViewValue(page.findViewWithTag("trade_sc2bankmore_banktype"), 2,
                    "");
            page.setViewValue(page.findViewWithTag("trade_bankbalance_banktype"), 2,
                    "");
            page.setViewValue(page.findViewWithTag("trade_zj2zj_banktype"), 2, "");
            page.setViewValue(page.findViewWithTag("trade_zj2zj_zhuanrubank"), 2, "");
        }
    }

    public void onNothingSelected(AdapterView<?> adapterview) {
    }
}
