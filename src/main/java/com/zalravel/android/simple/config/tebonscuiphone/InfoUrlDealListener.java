/*
 * URL action handler for InfoWebPanel's web view. Only page-type actions are taken over: they go
 * to the host's phone view group with the panel as the source view, and true is returned. Every
 * other callback returns false.
 */
package com.zalravel.android.simple.config.tebonscuiphone;

import com.zalravel.android.simple.tool.web.TztWebViewClientUrlDealListener;

import java.util.Map;

class InfoUrlDealListener implements TztWebViewClientUrlDealListener {
    final InfoWebPanel owner;

    InfoUrlDealListener(InfoWebPanel owner) {
        this.owner = owner;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public boolean OnActionCall(String tel, Map map) {
        return false;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public boolean OnActionPageType(int type, String url, Map map) {
        // The view group is looked up again for the call. If none is found, the action stays
        // unhandled and false is returned.
        if (owner.responseParser.getViewGroup(owner.hostContext) != null) {
            owner.responseParser.getViewGroup(owner.hostContext).handlePageAction(owner, type, url);
            return true;
        } else
            return false;
    }

    @Override
    public boolean OnActionStock(String stkcode, String stkname) {
        return false;
    }

    @Override
    public boolean OnFinishCurrentView() {
        return false;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public boolean OnLoadingUrl(String url, Map map) {
        return false;
    }

    @Override
    public boolean OnReturenBack() {
        return false;
    }
}
