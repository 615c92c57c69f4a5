package com.selviria.leautocamera.ui.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The camera page's action buttons (take a photo, go live).
 */
public class MyButton extends Button {

    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
