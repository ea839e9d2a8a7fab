/*
 * Frame layout that shows one page at a time and keeps a back stack of page views. openPage builds
 * a view through the configured factory, then PageFactory, and either pushes it or replaces the
 * top before showing it. goBack and back pop the stack and restore the window title that was saved
 * when the covered page was pushed. Pages reach the host through the PageCallback methods it
 * implements.
 */
package com.zalravel.android.simple.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zalravel.android.simple.base.BasePage;
import com.zalravel.android.simple.base.PageCallback;
import com.zalravel.android.simple.tool.web.TztWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 页面的宿主: 按页面号建立页面并显示, 保存返回栈. 页面先交给 Config.createView 建立, 它不建立的由
 * PageFactory 建立.
 */
public class ViewGroupBase extends FrameLayout implements PageCallback {
    /** 底部标签栏(手机上就是本视图组) */
    public ViewGroupBase tabBarManager = this;
    /** 正在显示的页面 */
    public View currentView;

    protected final Activity activity;
    /**
     * The bottom entry is the first page opened, and the last element is the page on screen.
     */
    private final List<View> stack = new ArrayList<>();
    /** 盖住的页面当时的窗口标题, 返回时恢复 */
    private final Map<View, CharSequence> titles = new HashMap<>();

    public ViewGroupBase(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /** 建立页面; 没有这个页面时为 null */
    public View createPage(int pageId) {
        View view = AppContext.viewFactory.createView(activity, this, pageId, this, false, false);
        // Null from the configured factory means it does not build this page number.
        return view != null ? view : PageFactory.create(activity, this, pageId, this);
    }

    /** 打开页面: push 时当前页面留在返回栈里, 否则替换当前页面 */
    @Override
    public void openPage(int pageId, boolean push) {
        // 页面在构造或显示时设自己的标题
        if (push) titles.put(currentView, activity.getTitle());
        // Reset to the app label before the page is built, so a page that sets no title of its own
        // shows the app name rather than the covered page's title.
        activity.setTitle(activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
        View view = createPage(pageId);
        if (view == null) {
            Toast.makeText(activity, "暂不支持该功能(" + pageId + ")", Toast.LENGTH_SHORT).show();
            return;
        }
        // Without push, the top page is dropped and its title is not saved, so back skips over it;
        // an empty stack simply receives the first page.
        if (!push && !stack.isEmpty()) {
            stack.remove(stack.size() - 1);
        }
        stack.add(view);
        show(view);
    }

    private void show(View view) {
        // Only the current page is attached; the views below it stay detached in the stack and
        // keep their state.
        removeAllViews();
        currentView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (view instanceof BasePage) {
            ((BasePage) view).onShow();
        }
    }

    /** 关闭当前页面, 回到上一页 */
    @Override
    public void goBack() {
        // The first page is never popped.
        if (stack.size() > 1) {
            stack.remove(stack.size() - 1);
            View view = stack.get(stack.size() - 1);
            // Restores the title that was saved when this page was covered by a push.
            activity.setTitle(titles.remove(view));
            show(view);
        }
    }

    /** 返回键: 页面先得到 onDetach(网页有历史时只在网页里后退); 已在第一页时为 false */
    public boolean back() {
        if (stack.size() <= 1) {
            return false;
        }
        if (currentView instanceof BasePage) {
            // Cleared first, so only a step back made during this onDetach counts.
            TztWebView.steppedBack = false;
            ((BasePage) currentView).onDetach();
            // The web view went back in its own history, so the page stays open.
            if (TztWebView.steppedBack) {
                return true;
            }
        }
        goBack();
        return true;
    }

    /** 页面组(手机上只有本视图组) */
    public ViewGroupBase getPageGroup(int index) {
        return this;
    }

    /** 打开页面; 配置给出 Intent 的(如开户 10048)启动相应的界面 */
    public void changePage(BasePage page, int pageId, String param) {
        // For example, the provider can return an Intent for account opening (10048), which starts
        // another screen; otherwise the page is pushed onto the stack.
        Intent intent = AppContext.provider.getIntent(page, pageId, param);
        if (intent != null) {
            activity.startActivity(intent);
        } else {
            openPage(pageId, true);
        }
    }

    public void refreshCurrent() {
        if (currentView instanceof BasePage) {
            ((BasePage) currentView).refresh();
        }
    }

    public View getCurrentTabBarPanel() {
        return currentView;
    }

    public void showPanel(Object panel, String pageId, boolean push) {
        // A non-numeric pageId parses to 0, and the page is always pushed.
        openPage(AppResources.parseInt(pageId), true);
    }
}
