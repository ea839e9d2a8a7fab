/*
 * An EditText that keeps a link to its owning BasePage, a partner field and a TaskCallback panel,
 * and sends its touch and click handling through listener objects built around itself. Each
 * constructor installs the default touch and click listeners through super, because the overridden
 * setOnTouchListener only records a caller's listener in userTouchListener and never replaces the
 * installed one. The class also remembers the last input type it was given and never hands out a
 * null Editable.
 */
package com.zalravel.android.simple.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.zalravel.android.simple.tool.TaskCallback;

//带所属页面的输入框
public class tztEditText extends EditText
{
	String hint = "";
	public boolean selectable;
	public boolean drawableFlag;
	public TaskCallback panel;
    public long touchDownTime, touchUpTime;
    int inputType;
    View.OnTouchListener userTouchListener;
	private long lastClickTime = 0;
    private boolean touchHandled = false;
    tztEditText partnerEdit;
    /**
     * Only the BasePage constructor sets this; the two AttributeSet constructors leave it null.
     */
    private Context context;
    BasePage page;

    public tztEditText(Context context, BasePage page)
    {
        super(context);
        super.setOnTouchListener(defaultTouchListener);
        super.setOnClickListener(defaultClickListener);
        this.context = context;
        this.page = page;
        // The field starts as its own partner, and bindPage can replace it only if the page passed
        // here was null.
        this.partnerEdit = this;
    }

    /**
     * This constructor leaves page and partnerEdit null until bindPage is called.
     */
    public tztEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        super.setOnTouchListener(defaultTouchListener);
        super.setOnClickListener(defaultClickListener);
    }

    public tztEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        super.setOnTouchListener(defaultTouchListener);
        super.setOnClickListener(defaultClickListener);
        partnerEdit = this;
    }

    /**
	 * 设置当前输入框的右侧显示图标
	 * @param drawable  要显示的图标
	 * @param drawableFlag  是否显示图标
	 */
	public void setRightDrawable(Drawable drawable, boolean drawableFlag)
	{
        // getCompoundDrawables returns left, top, right and bottom. Indices 0, 1 and 3 are passed
        // back unchanged, so only the right-hand drawable is replaced.
        setCompoundDrawablesWithIntrinsicBounds(getCompoundDrawables()[0],
                getCompoundDrawables()[1], drawable, getCompoundDrawables()[3]);
		this.drawableFlag = drawableFlag;
	}

    //仅在尚未绑定页面时绑定页面和关联输入框
    public void bindPage(BasePage page, tztEditText partner)
    {
        // Only the first non-null page is kept. Later calls change neither page nor partner.
        if (page != null && this.page == null)
        {
            this.page = page;
            this.partnerEdit = partner;
        }
    }
	/**绑定当前控件的面板 */
	public void setPanel(TaskCallback panel) {
		this.panel = panel;
	}

	// 同一设置的其他名字
	public void setFieldBackground(Drawable drawable, boolean drawableFlag) { setRightDrawable(drawable, drawableFlag); }

	public void setPopupBackground(Drawable drawable, boolean drawableFlag) { setRightDrawable(drawable, drawableFlag); }

	public void setDropDownCallback(TaskCallback panel) { setPanel(panel); }

	public void setSubmitCallback(TaskCallback panel) { setPanel(panel); }

    //是否为文本密码输入类型
    public boolean isPasswordType(int inputType)
    {
        // Both the class bits and the variation bits must match. TYPE_CLASS_TEXT |
        // TYPE_TEXT_VARIATION_PASSWORD gives true, while a numeric password (TYPE_CLASS_NUMBER
        // with its password variation) gives false because its class is not text.
        return (inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT &&
                (inputType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PASSWORD;
    }

    @Override
    public Editable getText() {
        Editable ret = super.getText();
        // Substitutes an EmptyEditable bound to this field, so callers can chain
        // getText().toString() without a null check.
        if( null==ret ){
            return new EmptyEditable(this);
        }
        else{
            return ret;
        }
    }

    @Override
    public void setInputType(int inputType)
    {
        super.setInputType(inputType);
        // Keeps the raw type value in the inputType field as well as applying it to the view.
        this.inputType = inputType;
    }

    @Override
    public void setOnTouchListener(OnTouchListener userTouchListener)
    {
        this.userTouchListener = userTouchListener;
    }

    /**
     * Field initializers run after the super constructor returns and before the constructor body,
     * so these listeners already exist when the constructors pass them to super.
     */
    View.OnTouchListener defaultTouchListener = new EditTextTouchListener(this);

    View.OnClickListener defaultClickListener = new EditTextClickListener(this);

    View.OnTouchListener panelTouchListener = new EditTextPanelTouchListener(this);

}
