/*
 * Click handler for the title bar's edit button; it opens page 1518 through
 * TitleBarLayout.openPage with true.
 */
package com.zalravel.android.simple.config.tebonscuiphone;

import android.view.View;

class EditClickListener implements View.OnClickListener {
    final TitleBarLayout owner;

    EditClickListener(TitleBarLayout owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.openPage(1518, true);
    }
}
