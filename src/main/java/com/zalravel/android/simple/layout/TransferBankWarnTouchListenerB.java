package com.zalravel.android.simple.layout;

import android.view.MotionEvent;
import android.view.View;

class TransferBankWarnTouchListenerB implements View.OnTouchListener {
    final BankTransferPage page;

    TransferBankWarnTouchListenerB(BankTransferPage tzt_BankTransferPage) {
        this.page = tzt_BankTransferPage;
    }

    /**
     * Same check as the other warn listeners. The alert shows, and returning false lets the view
     * still receive the touch.
     */
    public boolean onTouch(View v, MotionEvent event) {
        if (page.hasNoTransferBank()) {
            page.showAlert(page.pageInfo.pageId,
                            "\u6e29\u99a8\u63d0\u793a",
                            "\u6682\u65e0\u8f6c\u8d26\u94f6\u884c", 3);
        }
        return false;
    }
}
