/*
 * Builds and configures a themed dialog from an inflated layout with a title, an optional image,
 * share icons, a content area, up to three text buttons, a cancel button and an optional
 * caller-supplied button. Callers chain the Builder's setters, which only record values. create()
 * then inflates the layout, binds the views, applies the recorded values and wires click
 * listeners. The view getters and the background and clickability methods act on the views bound
 * by the most recent create(), so they only have effect after it has run.
 */
package com.ixdeto.sdk.ui.window;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdeto.sdk.ui.R;
import com.ixdeto.sdk.ui.view.RoundImageView;

public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * Collects dialog settings in fields. create() later reads them all, so setters can be called
     * in any order before it. Each create() makes a new dialog and rebinds every view field.
     */
    public static class Builder {
        private Context context;
        private String title;
        /**
         * A drawable resource id; 0 means no image, and create() then hides the image view.
         */
        private int image;
        private boolean canceledOnOutside;
        private String contentText;
        private View contentView;
        /**
         * 0 for color or size means "not set", so the layout's own styling is kept; as a result a
         * color value of exactly 0 can never be applied.
         */
        private int contentTextColor;
        private float contentTextSize;
        private String leftButtonText;
        private String rightButtonText;
        private String middleButtonText;
        private OnClickListener leftBtnClickListener;
        private OnClickListener rightBtnClickListener;
        private OnClickListener middleBtnClickListener;
        private OnClickListener cancelBtnClickListener;
        OnClickListener imageClickListener;
        /**
         * Whether the cancel button is shown. When false, create() makes it INVISIBLE, so it still
         * keeps its space in the layout.
         */
        private boolean isShow;
        private Button mCancelButton;
        private RoundImageView mImageCI;
        private TextView mTitleTV;
        private LinearLayout mContentLL;
        private TextView mContentTV;

        private OnClickListener viewBtnClickListener;
        private Button viewBtn;

        private ImageView mTwitterIV;
        private ImageView mFacebookIV;
        private boolean isShareShow = false;
        private boolean isUnderBtn = false;
        private LinearLayout underBtnLL;
        private TextView underBtnTV;

        /**
         * Null until create() runs; replaced by a new dialog on every create().
         */
        CustomDialog dialog;
        /**
         * Index 0 is left, 1 is middle and 2 is right. setButtonsBg and setButtonDisabled rely on
         * this order.
         */
        Button[] mButtons = new Button[3];

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog title from String
         */
        public Builder setTitle(String str) {
            this.title = str;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean isCanceledOnOutside) {
            canceledOnOutside = isCanceledOnOutside;
            return this;
        }

        /**
         * The listener is only attached if the id is non-zero, and it is called with
         * BUTTON_NEGATIVE as the which value.
         */
        public Builder setImage(int i, OnClickListener onClickListener) {
            this.image = i;
            this.imageClickListener = onClickListener;
            return this;
        }

        public Builder setShare(boolean isShare) {
            this.isShareShow = isShare;
            return this;
        }

        /**
         * Set the Dialog message from String
         */
        public Builder setContent(String message) {
            this.contentText = message;
            return this;
        }

        public Builder setContent(View contentView) {
            this.contentView = contentView;
            return this;
        }

        /**
         * Set the Dialog message from String, with its color, size and placement
         */
        public Builder setContent(String message, int color, float size, boolean isUnderbtn) {
            this.contentText = message;
            this.contentTextColor = color;
            this.contentTextSize = size;
            this.isUnderBtn = isUnderbtn;
            return this;
        }

        /**
         * title TextView
         */
        public TextView getmTitleTV() {
            return mTitleTV;
        }

        public RoundImageView getmImageCI() {
            return mImageCI;
        }

        public ImageView getmTwitterIV() {
            return mTwitterIV;
        }

        public String getContentText() {
            return contentText;
        }

        public String getTitle() {
            return title;
        }

        public Builder setLeftButton(String text, OnClickListener listener) {
            this.leftButtonText = text;
            this.leftBtnClickListener = listener;
            return this;
        }

        public Builder setMiddleButton(String text, OnClickListener listener) {
            this.middleButtonText = text;
            this.middleBtnClickListener = listener;
            return this;
        }

        public Builder setRightButton(String text, OnClickListener listener) {
            this.rightButtonText = text;
            this.rightBtnClickListener = listener;
            return this;
        }

        /**
         * Unlike the text buttons, visibility is decided by the flag, not by text, and the
         * listener receives BUTTON2.
         */
        public Builder setCancelButton(boolean i, OnClickListener listener) {
            this.isShow = i;
            this.cancelBtnClickListener = listener;
            return this;
        }


        /**
         * Returns null until create() has been called.
         */
        public CustomDialog getDialog() {
            return dialog;
        }

        /**
         * The builder does not inflate or look up this button. Its listener is attached in
         * create() only when the listener is non-null, and it receives BUTTON_NEGATIVE.
         */
        public Builder setViewButton(Button btn, OnClickListener listener) {
            viewBtn = btn;
            viewBtnClickListener = listener;
            return this;
        }

        /**
         * Acts on the content area bound by the last create(), so it must be called after
         * create(); a later create() inflates a fresh layout that does not carry this change.
         */
        public Builder setContentViewGone() {
            mContentLL.setVisibility(View.GONE);
            return this;
        }

        public CustomDialog create() {
            dialog = new CustomDialog(context, R.style.Dialog);

            LayoutInflater mLayoutInflater = LayoutInflater.from(context);
            View dialogView = mLayoutInflater.inflate(R.layout.dialog_style, null);
            // The view is attached here, before the lookups, so that dialog.findViewById below can
            // find the cancel button inside it.
            dialog.addContentView(dialogView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

            mCancelButton = (Button) dialog.findViewById(R.id.dialog_cancel_btn);
            mTitleTV = (TextView) dialogView.findViewById(R.id.dialog_title);
            mImageCI = (RoundImageView) dialogView.findViewById(R.id.dialog_title_icon);
            mTwitterIV = (ImageView) dialogView.findViewById(R.id.dialog_title_twitter);
            mFacebookIV = (ImageView) dialogView.findViewById(R.id.dialog_title_facebook);
            mContentLL = (LinearLayout) dialogView.findViewById(R.id.dialog_content);
            mContentTV = (TextView) dialogView.findViewById(R.id.dialog_content_tv);
            mButtons[0] = (Button) dialogView.findViewById(R.id.dialog_left_btn);
            mButtons[1] = (Button) dialogView.findViewById(R.id.dialog_middle_btn);
            mButtons[2] = (Button) dialogView.findViewById(R.id.dialog_right_btn);

            underBtnLL = (LinearLayout) dialogView.findViewById(R.id.dialog_content_underbtns);
            underBtnTV = (TextView) dialogView.findViewById(R.id.dialog_content_tv_underbtns);

            // A null title passed to setText shows an empty title rather than throwing.
            mTitleTV.setText(title);

            if (image != 0) {
                mImageCI.setImageResource(image);
                if (imageClickListener != null) {
                    mImageCI.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            imageClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                mImageCI.setVisibility(View.GONE);
            }

            if(!isShareShow){
                mTwitterIV.setVisibility(View.GONE);
                mFacebookIV.setVisibility(View.GONE);
            }

            // A custom content view takes priority; content text is used only when no view was
            // set. If neither was set, the content area keeps its layout defaults.
            if (contentView != null) {
                mContentLL.removeAllViews();
                // A View may have only one parent, so it is detached from any earlier parent (for
                // example, the dialog from a previous create()) before being added here.
                if (contentView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) contentView.getParent()).removeView(contentView);
                }
                mContentLL.addView(contentView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            } else if (contentText != null) {
                if (isUnderBtn) { // 在按钮下方的区域显示
                    mContentLL.setVisibility(View.GONE);
                    underBtnLL.setVisibility(View.VISIBLE);
                    underBtnTV.setText(contentText);
                    // Color and size are applied only when non-zero. The size uses TextView's
                    // default unit (sp); for example, 14f gives 14sp.
                    if (contentTextColor != 0) {
                        underBtnTV.setTextColor(contentTextColor);
                    }
                    if (contentTextSize != 0) {
                        underBtnTV.setTextSize(contentTextSize);
                    }
                } else {
                    mContentLL.setVisibility(View.VISIBLE);
                    underBtnLL.setVisibility(View.GONE);
                    mContentTV.setText(contentText);
                    if (contentTextColor != 0) {
                        mContentTV.setTextColor(contentTextColor);
                    }
                    if (contentTextSize != 0) {
                        mContentTV.setTextSize(contentTextSize);
                    }
                }
            }

            // Each button passes a distinct which code to its listener: left BUTTON1, middle
            // BUTTON3, right BUTTON_NEGATIVE. A button with null text is removed from the layout.
            addButton(leftButtonText, mButtons[0], leftBtnClickListener,
                    dialog, DialogInterface.BUTTON1);
            addButton(middleButtonText, mButtons[1], middleBtnClickListener,
                    dialog, DialogInterface.BUTTON3);
            addButton(rightButtonText, mButtons[2], rightBtnClickListener,
                    dialog, DialogInterface.BUTTON_NEGATIVE);
            addCancelButton(isShow, mCancelButton, cancelBtnClickListener,
                    dialog);
            addViewButton(viewBtnClickListener, dialog);

            // Applied on every create(), so the default false holds unless the setter was called.
            dialog.setCanceledOnTouchOutside(canceledOnOutside);

            dialog.setContentView(dialogView);
            return dialog;
        }

        /**
         * Text alone makes a button visible; with a null listener it is shown but has no click
         * handler set here.
         */
        private void addButton(String btnText, Button mButton,
                               final OnClickListener listener, final CustomDialog dialog, final int place) {
            if (null != btnText) {
                mButton.setText(btnText);
                if (listener != null) {
                    mButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onClick(dialog, place);
                        }
                    });
                }
            } else {
                // if no text, hide the button
                mButton.setVisibility(View.GONE);
            }
        }

        /**
         * When shown without a listener, the button is visible but no click handler is set here.
         */
        private void addCancelButton(boolean isShow, Button mButton,
                                     final OnClickListener listener, final CustomDialog dialog) {
            if (isShow) {
                if (listener != null) {
                    mCancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onClick(dialog, DialogInterface.BUTTON2);
                        }
                    });
                }
            } else {
                mButton.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * With a null listener nothing is done and viewBtn is not touched; with a listener,
         * viewBtn must have been given via setViewButton.
         */
        private void addViewButton(final OnClickListener listener, final CustomDialog dialog) {
            if (listener != null) {
                viewBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }
        }

        /**
         * 设置按钮背景
         */
        public void setButtonsBg(String checkedBtn) {
            if (checkedBtn.equals("left")) {
                mButtons[0].setBackgroundResource(R.drawable.dialog_left_btn_bg_nm);
                mButtons[1].setBackgroundResource(R.drawable.dialog_right_btn_bg_nm);
                mButtons[2].setBackgroundResource(R.drawable.dialog_right_btn_bg_nm);
            } else if (checkedBtn.equals("right")) {
                mButtons[0].setBackgroundResource(R.drawable.dialog_right_btn_bg_nm);
                mButtons[1].setBackgroundResource(R.drawable.dialog_right_btn_bg_nm);
                mButtons[2].setBackgroundResource(R.drawable.dialog_left_btn_bg_nm);
            } else if (checkedBtn.equals("middle")) {
                mButtons[0].setBackgroundResource(R.drawable.dialog_right_btn_bg_nm);
                mButtons[1].setBackgroundResource(R.drawable.dialog_left_btn_bg_nm);
                mButtons[2].setBackgroundResource(R.drawable.dialog_right_btn_bg_nm);
            }
        }

        public void setButtonsBg(final String checkedBtn, boolean isSelected) {
            final String[] flag = {"left", "middle", "right"};
            // When selected, all three buttons show the selector first; after 100 ms the Handler,
            // bound to the calling thread's Looper, runs the one-argument version to restore the
            // named button's background. This requires that the thread has a Looper.
            if (isSelected) {
                // 设置按钮背景为选择器
                for (int i = 0; i < mButtons.length; i++) {
                    mButtons[i].setBackgroundResource(R.drawable.dialog_btn_selector);
                }
                // 延时后恢复选中按钮的背景
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setButtonsBg(checkedBtn);
                    }
                }, 100);
            } else {
                // flag and mButtons share index order. Unlike the one-argument version, an unknown
                // name here gives all three buttons dialog_right_btn_bg_nm.
                for (int i = 0; i < mButtons.length; i++) {
                    if (flag[i].equals(checkedBtn)) {
                        mButtons[i].setBackgroundResource(R.drawable.dialog_left_btn_bg_nm);
                    } else {
                        mButtons[i].setBackgroundResource(R.drawable.dialog_right_btn_bg_nm);
                    }
                }
            }
        }

        public void setDefaultCheckedButton(String checkedBtn, boolean isSelected) {
            setButtonsBg(checkedBtn, isSelected);
        }

        /**
         * Bits map to buttons: 0x4 left, 0x2 middle, 0x1 right. A set bit makes the button
         * clickable. For example, 0x5 (binary 101) leaves left and right clickable and the middle
         * unclickable, and 0 disables all three.
         */
        public void setButtonDisabled(byte btnStatus) {
            mButtons[0].setClickable((btnStatus & 0x4) == 0x4);
            mButtons[1].setClickable((btnStatus & 0x2) == 0x2);
            mButtons[2].setClickable((btnStatus & 0x1) == 0x1);
        }
    }
}
