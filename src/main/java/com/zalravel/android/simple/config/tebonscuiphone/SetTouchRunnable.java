/*
 * Runnable that finds a FundSplitMergeView's account view by tag, with the tag chosen by business
 * kind 4652 or 4653, and attaches AccountTouchListener. Any other kind, or a missing view, changes
 * nothing.
 */
package com.zalravel.android.simple.config.tebonscuiphone;

import android.view.View;

class SetTouchRunnable implements Runnable {
    final FundSplitMergeView owner;

    SetTouchRunnable(FundSplitMergeView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        View view = null;
        if (owner.businessKind.kind == 4652) {
            view = owner.findViewWithTag("fundpanhou_fenchai_account");
        } else if (owner.businessKind.kind == 4653) {
            view = owner.findViewWithTag("fundpanhou_hebing_account");
        }
        if (view != null) view.setOnTouchListener(new AccountTouchListener(this));
    }
}
