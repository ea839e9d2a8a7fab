/*
 * A Spinner fixed to dialog mode, so its choices open in a dialog instead of a drop-down.
 */
package com.zalravel.android.simple.tool;

import android.content.Context;
import android.widget.Spinner;

/** 下拉选择框 */
public class tztSpinner extends Spinner {
    public tztSpinner(Context context) {
        super(context, MODE_DIALOG);
    }
}
