package com.selviria.leautocamera.ui.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * An on/off switch of the settings screen.
 */
public class SelectButton extends CheckBox {

    public SelectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
