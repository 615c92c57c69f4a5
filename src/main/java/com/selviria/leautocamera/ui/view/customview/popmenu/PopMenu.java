/*
 * A dark popup holding a vertical column of text items. addItem appends one item, and a tap on
 * that item closes the popup and reports the item's position to the listener.
 */
package com.selviria.leautocamera.ui.view.customview.popmenu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup menu: a column of text items; a tap closes the menu and tells the listener which item.
 */
public class PopMenu extends PopupWindow {

    private final LinearLayout mItems;
    private PopMenuItemListener mListener;

    public PopMenu(Context context) {
        super(context);
        mItems = new LinearLayout(context);
        mItems.setOrientation(LinearLayout.VERTICAL);
        setContentView(mItems);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable lets a tap outside the popup, or the back key, close
        // it.
        setFocusable(true);
        setOutsideTouchable(true);
        // A background is set so that outside touches close the popup on older platform releases.
        setBackgroundDrawable(new ColorDrawable(0xff20232a));
    }

    public void addItem(int id, String text) {
        // The position is the item's index at the moment it is added: the first item gets 0 and
        // the second gets 1.
        final int position = mItems.getChildCount();
        TextView item = new TextView(mItems.getContext());
        item.setId(id);
        item.setText(text);
        item.setTextColor(0xffffffff);
        item.setPadding(40, 24, 40, 24);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the listener runs, so a listener that opens
                // another window finds this one already closed.
                dismiss();
                if (mListener != null) {
                    mListener.onItemClick(PopMenu.this, position);
                }
            }
        });
        mItems.addView(item);
    }

    public void setOnItemClickListener(PopMenuItemListener listener) {
        mListener = listener;
    }
}
