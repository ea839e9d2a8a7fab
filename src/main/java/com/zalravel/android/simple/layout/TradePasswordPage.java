/*
 * Builds a password-change form with three numeric password fields and a confirm button whose
 * enabled state follows passwordReady through refreshState. submit() checks the inputs in order
 * and sends function 7206. buildRequest fills in the old and new passwords from the fields.
 * onDataReceived marks the change as accepted, empties every field and shows the server message.
 */
package com.zalravel.android.simple.layout;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalravel.android.simple.app.RequestPacket;
import com.zalravel.android.simple.base.BasePage;
import com.zalravel.android.simple.base.PageCallback;
import com.zalravel.android.simple.base.tztEditText;

/**
 * 修改交易密码: 原密码、新密码(至少6位, PasswordTextWatcher 看着)、确认新密码; 确定后发功能号 7206,
 * 成功后下次登录要用新密码.
 */
public class TradePasswordPage extends BasePage {
    public static final int ACTION_CHANGE_PASSWORD = 7206;

    public tztEditText oldEdit, passwordEdit, confirmEdit;
    public Button submitButton;
    /** 最后一次接受的新密码 */
    public String lastPassword = "";
    /** 新密码已经被服务器接受 */
    public boolean passwordChecked;
    /** 新密码已经输入完整 */
    public boolean passwordReady;

    public TradePasswordPage(Activity activity, View parent, int pageId, PageCallback callback) {
        super(activity, parent, callback, pageId, true);
        pageInfo.title = "修改交易密码";
    }

    @Override
    public void rebuildView() {
        removeAllViews();
        addView(createTitleView(pageInfo.title));
        // Fields appear on screen in call order (old, new, confirm), and only the new-password
        // field gets the length watcher.
        oldEdit = passwordInput("原交易密码");
        passwordEdit = passwordInput("新密码(至少6位)");
        passwordEdit.addTextChangedListener(new PasswordTextWatcher(this, passwordEdit));
        confirmEdit = passwordInput("确认新密码");
        submitButton = new Button(getContext());
        submitButton.setText("确定");
        submitButton.setOnClickListener(v -> submit());
        addView(submitButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Called last, so the button starts disabled unless passwordReady was already true from an
        // earlier build.
        refreshState();
    }

    private tztEditText passwordInput(String hint) {
        tztEditText edit = createInput(hint, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Number class with the password variation gives a digit keypad and masked text.
        edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        addView(edit, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return edit;
    }

    @Override
    public void onPageShown() {
        super.onPageShown();
        setTitle(pageInfo.title, "", "");
    }

    public void setPasswordReady(boolean ready) {
        // Only stores the flag; the button changes on the next refreshState call.
        passwordReady = ready;
    }

    /** 新密码不完整(少于6位); 没改动的完整密码仍算完整 */
    public void onPasswordIncomplete() {
        String text = passwordEdit.getText().toString();
        // Ready needs six or more characters and an exact match with lastPassword: with
        // lastPassword "123456", "123456" gives true and "12345" gives false, and while
        // lastPassword is "" every call gives false.
        setPasswordReady(text.length() >= 6 && text.equals(lastPassword));
    }

    @Override
    public void refreshState() {
        if (submitButton != null) {
            submitButton.setEnabled(passwordReady);
        }
    }

    /** 确定: 检查后发出修改请求 */
    public void submit() {
        String oldPwd = oldEdit.getText().toString();
        String newPwd = passwordEdit.getText().toString();
        if (oldPwd.length() == 0) {
            showMessage(941, "", "请输入原交易密码", 1);
        } else if (!passwordReady || newPwd.length() < 6) {
            showMessage(941, "", "新密码至少6位", 1);
        } else if (!newPwd.equals(confirmEdit.getText().toString())) {
            showMessage(941, "", "两次输入的新密码不一致", 1);
        } else {
            RequestPacket packet = new RequestPacket(ACTION_CHANGE_PASSWORD, 1, this);
            packet.showProgress = true;
            packet.send();
        }
    }

    @Override
    public byte[] buildRequest(RequestPacket packet) {
        packet.addCommonParams();
        packet.put("OldPassword", oldEdit.getText().toString());
        packet.put("NewPassword", passwordEdit.getText().toString());
        return null;
    }

    @Override
    public void onDataReceived(RequestPacket packet) {
        // Every reply that reaches here is taken as accepted. Clearing the fields also empties the
        // old password, so a second submit stops at the first check.
        passwordChecked = true;
        oldEdit.setText("");
        passwordEdit.setText("");
        confirmEdit.setText("");
        showMessage(941, "温馨提示", packet.message, 1);
    }
}
