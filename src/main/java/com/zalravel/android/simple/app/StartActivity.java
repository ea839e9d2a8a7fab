/*
 * Entry activity: sets up the shared app state with one Config object acting as provider, page
 * factory and dialog settings, then opens the start page in a phone host. Back presses go to the
 * host first and close the activity only when the host is on its first page.
 */
package com.zalravel.android.simple.app;

import android.app.Activity;
import android.os.Bundle;

import com.zalravel.android.simple.config.tebonscuiphone.Config;

/** 启动界面: 以 Config 为配置、页面工厂和提示框, 打开首页(或 Intent 里 "pageId" 指定的页面) */
public class StartActivity extends Activity {
    public PhoneViewGroup viewGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Config config = new Config();
        // This must run before the host opens a page, because page creation reads
        // AppContext.viewFactory.
        AppContext.setup(this, config, config, config);
        viewGroup = new PhoneViewGroup(this);
        setContentView(viewGroup);
        viewGroup.openPage(getIntent().getIntExtra("pageId", config.getDefaultMenuId()), true);
    }

    @Override
    public void onBackPressed() {
        if (!viewGroup.back()) {
            super.onBackPressed();
        }
    }
}
