/*
 * Per-build fixed settings that the framework reads through AppContext.provider, which
 * AppContext.setup assigns before any page opens. RequestPacket takes its server port from
 * getTcpPort. Page hosts ask getIntent whether a page number should launch a separate screen
 * instead of opening in place. Web-requested page types pass through mapActionId before they are
 * opened.
 */
package com.zalravel.android.simple.app;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.zalravel.android.simple.base.PageHost;
import com.zalravel.android.simple.base.PageStyle;
import com.zalravel.android.simple.data.DataBlock;

/** 本版本的固定配置 */
public interface AppConfigProvider {
    int getLevel(int levelType);

    int getViewMode();

    boolean useFullScreen();

    boolean useSecurityKeyboard();

    int getStyle(int offset, long style);

    boolean isToolbarVisible();

    boolean acceptViewGroup(PhoneViewGroup viewGroup);

    boolean isAutoLogin();

    boolean isTestMode();

    boolean hasTitleBar();

    boolean hasBackButton();

    boolean hasSearchButton();

    boolean hasMenuButton();

    boolean hasCloseButton();

    boolean hasRefreshButton();

    boolean hasShareButton();

    int getTcpPort();

    int getPrimaryColor();

    int getPageLevel();

    int getBackgroundColor();

    int getTextColor();

    String getPlatformName();

    /**
     * Backs AppContext.isQuoteAction.
     */
    boolean isQuotePage(int pageId);

    boolean isTabPage(int pageId);

    int getDefaultMenuId();

    int getPageSize();

    int getDefaultOffset();

    int getFlags();

    int getMaxRows();

    int getDefaultIndex();

    PageStyle getPageStyle();

    int getPageStep();

    int getFontSize();

    View getHeaderView(View view);

    View getFooterView(View view);

    void setupLayout(LinearLayout layout, int id);

    boolean handleData(DataBlock block, byte[] tag, String values, String k, String v);

    /**
     * A non-null Intent makes ViewGroupBase.changePage start another activity; null makes it open
     * the page number inside the host.
     */
    Intent getIntent(PageHost page, int actionId, Object params);

    boolean isHiddenPage(int pageId);

    String getTabBarName(int pageId);

    /**
     * AppResources.mapPageType treats a result of 0 as no mapping and keeps the original number.
     */
    int mapActionId(int key);

    boolean isSkipPage(int pageId);
}
