/*
 * A click handler that makes its MenuPageView open page 1107, passing true, each time the view is
 * clicked.
 */
package com.zalravel.android.simple.config.tebonscuiphone;

import android.view.View;

class Page1107ClickListener implements View.OnClickListener {
    final MenuPageView menuView;
    Page1107ClickListener(MenuPageView menuView) {
        this.menuView = menuView;
        }

    @Override
    public void onClick(View v) {
        menuView.openPage(1107, true);
    }
}
