/*
 * Progress bridge from the web view to InfoWebPanel. Both start callbacks call showProgress(true,
 * true, 0), and both stop callbacks call showProgress(false, true, 100), so page loads and other
 * loads drive one indicator.
 */
package com.zalravel.android.simple.config.tebonscuiphone;

import com.zalravel.android.simple.tool.web.TztWebViewProgressListener;

class InfoProgressListener implements TztWebViewProgressListener {
    final InfoWebPanel owner;

    InfoProgressListener(InfoWebPanel owner) {
        this.owner = owner;
    }

    @Override
    public void StartPageProgress() {
        owner.showProgress(true, true, 0);
    }

    @Override
    public void StartProgress() {
        owner.showProgress(true, true, 0);
    }

    @Override
    public void StopPageProgress() {
        owner.showProgress(false, true, 100);
    }

    @Override
    public void StopProgress() {
        owner.showProgress(false, true, 100);
    }
}
