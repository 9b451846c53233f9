/*
 * A TextView subclass whose three constructors only pass their arguments to TextView, so it keeps
 * all TextView behavior and can be named in XML layouts.
 */
package com.elravia.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 多行说明文字 (升级说明), 按宽度自动换行
 */
public class AutoWrapTextView extends TextView {

    public AutoWrapTextView(Context context) {
        super(context);
    }

    public AutoWrapTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoWrapTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
