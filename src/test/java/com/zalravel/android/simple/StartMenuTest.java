package com.zalravel.android.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalravel.android.simple.config.tebonscuiphone.TradeLoginPage;
import com.zalravel.android.simple.layout.GeneralPageView;

import org.junit.Test;

public class StartMenuTest extends AppTestBase {
    @Test
    public void startMenuOpensAPageAndBackReturns() throws Exception {
        assertTrue(page() instanceof GeneralPageView);
        click("交易登录");
        assertTrue(page() instanceof TradeLoginPage);
        activity.onBackPressed();
        assertTrue(page() instanceof GeneralPageView);
        assertEquals("证券交易", activity.getTitle().toString());
    }
}
