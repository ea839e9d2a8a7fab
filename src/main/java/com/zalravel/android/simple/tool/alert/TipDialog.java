/*
 * Builds an AlertDialog whose OK button, and for style 0 a Cancel button, report to the owning
 * BasePage through onDialogResult with the dialog id, the result code and a payload. The dialog is
 * created in the constructor; show displays it and getDialog exposes it.
 */
package com.zalravel.android.simple.tool.alert;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.zalravel.android.simple.base.BasePage;

/** 提示框: 风格0为确认框(确定/取消), 其余只有确定; 按钮结果(23确定, 4取消)交给所属页面 */
public class TipDialog {
    public static final int RESULT_OK = 23;
    public static final int RESULT_CANCEL = 4;

    private final AlertDialog dialog;

    public TipDialog(Context context, View view, int id, String title, String text, int style) {
        this(context, view, id, title, text, style, null);
    }

    public TipDialog(Context context, View view, int id, String title, String text, int style, String tag) {
        // A view that is not a BasePage gets no callback, though the buttons still close the
        // dialog.
        final BasePage owner = view instanceof BasePage ? (BasePage) view : null;
        // The payload is the tag when one is given, else the message text.
        final String result = tag != null ? tag : text;
        // A null or empty title becomes the default title.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title == null || title.length() == 0 ? "提示" : title)
                .setMessage(text)
                .setPositiveButton("确定", (d, which) -> {
                    if (owner != null) owner.onDialogResult(id, RESULT_OK, result);
                });
        if (style == 0) {
            builder.setNegativeButton("取消", (d, which) -> {
                if (owner != null) owner.onDialogResult(id, RESULT_CANCEL, result);
            });
        }
        dialog = builder.create();
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void show() {
        dialog.show();
    }
}
