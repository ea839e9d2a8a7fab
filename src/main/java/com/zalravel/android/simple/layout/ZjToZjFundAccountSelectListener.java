/*
 * Whenever an item is selected, clears the trade_zj2zj_zhuanrufundaccount field of the owning
 * MoreTransferPage by writing an empty string with mode 2. A null adapter view, or no selection,
 * changes nothing.
 */
package com.zalravel.android.simple.layout;

import android.view.View;
import android.widget.AdapterView;

class ZjToZjFundAccountSelectListener implements AdapterView.OnItemSelectedListener {
    final MoreTransferPage page;

    ZjToZjFundAccountSelectListener(
            MoreTransferPage page) {
        this.page = page;
    }

    public void onItemSelected(AdapterView<?> adapterview, View view, int i,
            long l) {
        if (adapterview != null) {
            page.setViewValue(page.findViewWithTag("trade_zj2zj_zhuanrufundaccount"),
                    2, "");
        }
    }

    public void onNothingSelected(AdapterView<?> adapterview) {
    }
}
