/*
 * Click handler for the title bar's search button; it opens page 1107 through
 * TitleBarLayout.openPage with true.
 */
package com.zalravel.android.simple.config.tebonscuiphone;

import android.view.View;

class SearchClickListener implements View.OnClickListener {
    final TitleBarLayout owner;

    SearchClickListener(TitleBarLayout owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.openPage(1107, true);
    }
}
