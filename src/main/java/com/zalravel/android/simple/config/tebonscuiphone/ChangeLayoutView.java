/*
 * Row layout for a query list that picks one of two arrangements by page type. Pages 12333, 12334,
 * 15031 and 15032 get two half-width rows, with only the status view and both labels showing.
 * Every other page gets full-width rows with fixed-width labels, and then the base layout runs.
 */
package com.zalravel.android.simple.config.tebonscuiphone;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.zalravel.android.simple.base.PageCallback;
import com.zalravel.android.simple.layout.QueryListLayout;

public class ChangeLayoutView extends QueryListLayout {



    public ChangeLayoutView(Activity context, View oldView, int type, PageCallback ac) {
        super(context, oldView, type, ac);
        // Set after super(...) returns, so it overrides whatever value the base constructor left.
        extraText = "";
    }

    @Override
    protected void updateRowLayout(int pageType) {
        if(pageType == 12333 || pageType == 12334 || pageType == 15031 || pageType == 15032
                ){
            // Only these two of the four types relabel the second label; 12334 and 15032 keep its
            // current text.
            if(pageType == 15031|| pageType == 12333){
                secondLabel.setText(" 已发");
            }
            firstLabel.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            secondLabel.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // One params object is shared by both rows. With a rowWidth of 720 px, each row gets
            // 360 px of width and 40 dp of height.
            LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(rowWidth / 2,
                    responseParser.dip(40));
            firstRow.setLayoutParams(lllp);
            secondRow.setLayoutParams(lllp);

            rightView.setVisibility(View.GONE);
            leftView.setVisibility(View.GONE);
            middleView.setVisibility(View.GONE);
            headerView.setVisibility(View.GONE);
            footerView.setVisibility(View.GONE);
            statusView.setVisibility(View.VISIBLE);
            firstLabel.setVisibility(View.VISIBLE);
            secondLabel.setVisibility(View.VISIBLE);
        } else {
            LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(rowWidth,
                    responseParser.dip(40));
            firstRow.setLayoutParams(lllp);
            secondRow.setLayoutParams(lllp);

            LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(labelWidth,LinearLayout.LayoutParams.WRAP_CONTENT);
            firstLabel.setLayoutParams(lllp2);
            secondLabel.setLayoutParams(lllp2);
            // Only this branch defers to the base layout; the four special types skip it entirely.
            super.updateRowLayout(pageType);
        }
    }

}
