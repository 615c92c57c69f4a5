/*
 * An EditText that shows a clear icon at its right edge only while it has focus and holds text,
 * and empties itself when a touch is released over that icon. The constructor loads and sizes the
 * icon. A text watcher and the focus callback both call updateClearIcon, which rewrites only the
 * right compound drawable. onTouchEvent reads that same right slot to tell whether the icon is
 * showing.
 */
package com.letv.loginsdk.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 有内容时在右侧显示清除按钮, 点击清空
 */
public class ClearEditText extends EditText {

    /**
     * Bounds are set once in the constructor because setCompoundDrawables draws each drawable with
     * the bounds it already has.
     */
    private Drawable mClearDrawable;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    /**
     * getCompoundDrawables gives left, top, right, bottom in that order; only index 2 is replaced,
     * so other drawables stay. Focused with "ab" shows the icon; unfocused with "ab", or focused
     * and empty, hides it.
     */
    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        boolean show = hasFocus() && length() > 0;
        setCompoundDrawables(drawables[0], drawables[1], show ? mClearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The total right padding includes the icon and its padding. With width 400 and total
        // right padding 60, a release at x > 340 clears. The setText("") call fires
        // afterTextChanged, which hides the icon again. Returning true keeps the touch from
        // reaching EditText.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
