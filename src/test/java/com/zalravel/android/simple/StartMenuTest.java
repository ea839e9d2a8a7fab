/*
 * Checks start-menu navigation. One case opens the trade login page from the general page and goes
 * back. The other logs in, walks every clickable row of the start page, and requires each row to
 * open a different page and back to restore that same view.
 */
package com.zalravel.android.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.zalravel.android.simple.config.tebonscuiphone.TradeLoginPage;
import com.zalravel.android.simple.layout.GeneralPageView;

import org.junit.Test;

public class StartMenuTest extends AppTestBase {
    @Test
    public void startMenuOpensAPageAndBackReturns() throws Exception {
        assertTrue(page() instanceof GeneralPageView);
        assertEquals("证券交易", activity.getTitle().toString());
        click("交易登录");
        assertTrue(page() instanceof TradeLoginPage);
        activity.onBackPressed();
        assertTrue(page() instanceof GeneralPageView);
    }

    @Test
    public void everyMenuEntryOpensAPage() throws Exception {
        login("12345", "123456");
        View start = page();
        int entries = 0;
        for (TextView row : texts(start)) {
            if (!row.hasOnClickListeners()) {
                continue;
            }
            row.performClick();
            settle();
            assertNotSame(row.getText() + " opens no page", start, page());
            activity.onBackPressed();
            settle();
            // assertSame is used because back must bring back the very same start view instance,
            // so a page that rebuilt the menu would fail here.
            assertSame(row.getText().toString(), start, page());
            entries++;
        }
        assertTrue(entries + " entries on " + start, entries > 90);
    }
}
