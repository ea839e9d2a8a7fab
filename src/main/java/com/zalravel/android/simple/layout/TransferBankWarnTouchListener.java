/*
 * On each touch, shows an alert on the owning BankTransferPage when the page reports no transfer
 * bank. It returns false, so the touch is not consumed and still reaches the view's normal
 * handling.
 */
package com.zalravel.android.simple.layout;

import android.view.MotionEvent;
import android.view.View;

class TransferBankWarnTouchListener implements View.OnTouchListener {
    final BankTransferPage page;

    TransferBankWarnTouchListener(BankTransferPage page) {
        this.page = page;
    }

    public boolean onTouch(View view, MotionEvent event) {
        if (page.hasNoTransferBank()) {
            page.showAlert(page.pageInfo.pageId,
                            "\u6e29\u99a8\u63d0\u793a",
                            "\u6682\u65e0\u8f6c\u8d26\u94f6\u884c", 3);
        }
        return false;
    }
}
