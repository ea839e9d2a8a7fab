/*
 * A click handler that calls refresh on its MenuPageView whenever the attached view is clicked.
 */
package com.zalravel.android.simple.config.tebonscuiphone;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {

    final MenuPageView menuView;

    RefreshClickListener(MenuPageView menuView) {
        this.menuView = menuView;
    }

    @Override
    public void onClick(View v) {
        menuView.refresh();
    }
}
