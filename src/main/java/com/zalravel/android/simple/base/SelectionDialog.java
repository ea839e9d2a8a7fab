/*
 * Wraps an AlertDialog that the constructor builds and shows. The constructor arguments choose one
 * of three forms: a message box, a single-choice list or a numeric interval input. Results go to
 * the owning BasePage through onDialogResult, and with a null owner they are dropped. The list
 * form clears the owner's lockState when dismissed, pairing with BasePage.onDialogShown, which
 * sets it to 1.
 */
package com.zalravel.android.simple.base;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.zalravel.android.simple.app.AppResources;
import com.zalravel.android.simple.tool.alert.TipDialog;

/**
 * 选择框: 构造时即显示. 带字符串数组的是单选列表, 选中项的序号和文字交给所属页面
 * (onDialogResult); 带文字的是消息框.
 */
public class SelectionDialog {
    public EditText inputField;
    public final AlertDialog dialog;

    /** 消息框 */
    public SelectionDialog(Context context, View anchor, int id, String title, String message, int style) {
        // An anchor that is not a BasePage leaves owner null, so OK only closes the dialog.
        final BasePage owner = anchor instanceof BasePage ? (BasePage) anchor : null;
        dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("确定", (d, which) -> {
                    if (owner != null) owner.onDialogResult(id, TipDialog.RESULT_OK, message);
                }).create();
        dialog.show();
    }

    /** 单选列表 */
    public SelectionDialog(Context context, BasePage owner, int id, String title, String[] items) {
        dialog = new AlertDialog.Builder(context).setTitle(title)
                .setItems(items, (d, which) -> {
                    // which is the tapped row index, so tapping the third item reports 2 with
                    // items[2] as the text.
                    if (owner != null) owner.onDialogResult(id, which, items[which]);
                }).create();
        // Runs on any dismissal, whether by picking an item or cancelling, so the page is unlocked
        // either way.
        dialog.setOnDismissListener(d -> {
            if (owner != null) owner.lockState = 0;
        });
        dialog.show();
    }

    /**
     * 推送间隔(分钟, 1-10)的输入框: 输入时 IntervalTextWatcher 提示超出范围; "确定"时在范围内的值
     * 以 (id, 23, 文字) 交给所属页面.
     */
    public SelectionDialog(Context context, BasePage owner, int id, String title, int minutes) {
        inputField = new EditText(context);
        inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
        inputField.setText(String.valueOf(minutes));
        inputField.addTextChangedListener(new IntervalTextWatcher(this, context, owner));
        dialog = new AlertDialog.Builder(context).setTitle(title).setView(inputField)
                .setPositiveButton("确定", (d, which) -> {
                    String text = inputField.getText().toString().trim();
                    int value = AppResources.parseInt(text);
                    // Values outside 1 to 10 send nothing, though the dialog still closes. "5"
                    // reports (id, RESULT_OK, "5"), while "12" or "0" report nothing.
                    if (owner != null && value >= 1 && value <= 10) owner.onDialogResult(id, TipDialog.RESULT_OK, text);
                })
                .setNegativeButton("取消", (d, which) -> {
                    // Cancel reports RESULT_CANCEL with empty text.
                    if (owner != null) owner.onDialogResult(id, TipDialog.RESULT_CANCEL, "");
                }).create();
        dialog.show();
    }
}
