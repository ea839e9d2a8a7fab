/*
 * A click handler that makes its MenuPageView open page 50524, passing true, on every click.
 */
package com.zalravel.android.simple.config.tebonscuiphone;

import android.view.View;

class Page50524ClickListener implements View.OnClickListener {

    final MenuPageView menuView;

    Page50524ClickListener(MenuPageView menuView) {
        this.menuView = menuView;
    }

    @Override
    public void onClick(View v) {
        menuView.openPage(50524, true);
    }
}
