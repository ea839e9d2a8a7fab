/*
 * Starts both servers on their default ports and builds StartActivity. It then logs in and opens a
 * page if asked, prints the visible text and saves a screenshot. The finally block stops both
 * servers even when a step throws. The local settle pumps the main looper until no RequestPacket
 * is pending, so each step's replies are applied before the next step runs.
 */
package com.zalravel.android.simple;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.zalravel.android.simple.app.RequestPacket;
import com.zalravel.android.simple.app.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;
import standin.WebStandIn;

/**
 * 启动命令(不是测试): 在 Robolectric 里启动 StartActivity、替身服务器和资讯网页替身, 打开首页或 -Dpage 指定的页面,
 * 打印屏幕上的文字, 把屏幕画成 target/screen-页面号.png.
 * mvn -q test -Dtest=StartApp [-Dpage=2103] [-Daccount=12345 -Dpassword=123456]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(StandInServer.DEFAULT_PORT);
        // The web server is given the same state object as the main server.
        WebStandIn web = WebStandIn.start(WebStandIn.DEFAULT_PORT, server.state()); // 设置 webServer 的端口
        try {
            StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
            settle();
            String account = System.getProperty("account", "");
            // The login on 2050 runs only for a non-empty -Daccount, and the password defaults to
            // empty.
            if (!account.isEmpty()) {
                activity.viewGroup.openPage(2050, true);
                settle();
                View page = activity.viewGroup.currentView;
                ((android.widget.EditText) page.findViewById(com.tebonsc.R.id.tzt_login_account)).setText(account);
                ((android.widget.EditText) page.findViewById(com.tebonsc.R.id.tzt_login_password)).setText(System.getProperty("password", ""));
                page.findViewById(com.tebonsc.R.id.tzt_login_button).performClick();
                settle();
            }
            String pageId = System.getProperty("page", "");
            if (!pageId.isEmpty()) {
                activity.viewGroup.openPage(Integer.parseInt(pageId), true);
                settle();
            }
            View root = activity.getWindow().getDecorView();
            System.out.println("== " + activity.getTitle());
            // Only text views that are shown and hold some text are printed.
            for (android.widget.TextView v : AppTestBase.texts(activity.viewGroup)) {
                if (v.isShown() && v.getText().length() > 0) System.out.println(v.getText());
            }
            // The window is measured at exactly 960 by 1600 pixels, twice 480 by 800, so the
            // bitmap has that size.
            root.measure(View.MeasureSpec.makeMeasureSpec(480 * 2, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800 * 2, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Without -Dpage the file is target/screen-start.png.
            File png = new File("target/screen-" + (pageId.isEmpty() ? "start" : pageId) + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== " + png.getAbsolutePath());
        } finally {
            web.stop();
            server.stop();
        }
    }

    private static void settle() throws InterruptedException {
        // It runs up to 2000 rounds of idling with 5 ms sleeps, about ten seconds plus the idling
        // time, then returns quietly even if requests are still pending.
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (RequestPacket.pending() == 0) return;
            Thread.sleep(5);
        }
    }
}
