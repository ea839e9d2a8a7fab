/*
 * An empty SpannableStringBuilder. The owner argument is not stored.
 */
package com.zalravel.android.simple.base;

import android.text.SpannableStringBuilder;

/** 输入框没有内容时返回的空文本 */
public class EmptyEditable extends SpannableStringBuilder {
    public EmptyEditable(tztEditText owner) {
        super("");
    }
}
