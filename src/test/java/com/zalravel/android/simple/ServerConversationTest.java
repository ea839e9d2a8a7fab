/*
 * Sends a request with the unknown action 99999 from the page opened on 2050, then checks that the
 * dialog shown afterwards names that action.
 */
package com.zalravel.android.simple;

import static org.junit.Assert.assertTrue;

import com.zalravel.android.simple.app.RequestPacket;
import com.zalravel.android.simple.base.BasePage;

import org.junit.Test;

public class ServerConversationTest extends AppTestBase {
    @Test
    public void unknownActionEndsInThePagesErrorPath() throws Exception {
        open(2050);
        new RequestPacket(99999, 1, (BasePage) page()).send();
        settle();
        assertTrue(dialogText(), dialogText().contains("99999"));
    }
}
