package com.zalravel.tebonkh.android.app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the broker's account-opening module (开户): one screen that points there, and nothing more.
 */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("开户");
        TextView text = new TextView(this);
        text.setText("开户由券商的开户模块办理");
        setContentView(text);
    }
}
