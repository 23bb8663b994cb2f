/*
 * Builds and shows a configurable alert dialog from one inflated layout. Callers set options on
 * the Builder, then call create or show; create fills the title, buttons in one of two styles, an
 * optional close button, either a message with optional checkbox or a custom view, an optional
 * input field and the listeners, then applies the cancel settings. The dialog keeps its Builder,
 * which holds the created input field and checkbox, so getInputText and isChecked read their live
 * state after the dialog is shown.
 */
package com.soldaren.common.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaren.common.R;
import com.soldaren.common.utils.DensityUtils;

/**
 * 通用Dialog
 */
public class CommonDialog extends Dialog {

    /**
     * Picks the button block create shows: the default pair with a divider, or the light pair; any
     * other value leaves both blocks as the layout declares them and wires no buttons.
     */
    public static final int LAYOUT_STYLE_DEFAULT = 1;
    public static final int LAYOUT_STYLE_LIGHT = 2;

    private Builder builder;

    /**
     * Builder.create passes itself in here so the dialog can later query the input field and
     * checkbox.
     */
    protected CommonDialog(Context context, int themeResId, Builder builder) {
        super(context, themeResId);
        this.builder = builder;
    }

    /**
     * Trimmed text of the input field, or "" when there is no builder or the layout had no such
     * field.
     */
    public String getInputText() {
        if (builder != null) {
            return builder.getInputText();
        } else
            return "";
    }

    public boolean isChecked() {
        return builder != null && builder.isChecked();
    }

    public interface OnDismissListener {
        void onDismiss(CommonDialog dialog, EditText inputEditText);
    }

    public interface OnShowListener {
        void onShow(CommonDialog dialog, EditText inputEditText);
    }

    public interface OnButtonClickListener {
        void onClick(CommonDialog dialog);
    }

    /**
     * create stores the input field and checkbox in the Builder, so calling create twice on one
     * Builder leaves the earlier dialog reading the newer dialog's views.
     */
    public static class Builder {
        private Context context;

        private CharSequence message;
        /**
         * Zero keeps the layout's size; any other value is applied in sp.
         */
        private int messageTextSize; // SP

        private CharSequence title;

        private OnDismissListener dismissListener;
        private OnShowListener showListener;
        private OnButtonClickListener leftButtonListener;
        private OnButtonClickListener rightButtonListener;
        private OnButtonClickListener closeListener;
        private TextWatcher inputWatcher;

        private String leftButtonText;
        private String rightButtonText;

        private int leftButtonColor;
        private int rightButtonColor;

        private View customView;

        private String inputHint;
        /**
         * Any value up to 0, including this default, means no length limit.
         */
        private int inputMaxLength = -1;

        private EditText inputEditText;


        private CheckBox checkBox;
        private String checkBoxText;
        private boolean checkBoxChecked;
        private CompoundButton.OnCheckedChangeListener checkedChangeListener;

        private int layoutStyle = LAYOUT_STYLE_DEFAULT;

        //外界设置逻辑关闭Dialog时，是否可以返回键取消关闭dialog
        private boolean cancelable = true;
        //点击空白处时，是否取消dialog
        private boolean canceledOnTouchOutside = true;
        // 右上角是否显示一个关闭按钮
        private boolean showCloseButton = false;

        /**
         * A close listener replaces the default dismiss, so it must dismiss the dialog itself if
         * it should close.
         */
        private void onCloseClick(final CommonDialog dialog, View v) {
            if (closeListener != null) {
                closeListener.onClick(dialog);
            } else {
                dialog.dismiss();
            }
        }


        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Passes the input field found by the latest create, which is null only when the layout
         * lacks one.
         */
        private void onDismiss(CommonDialog dialog, DialogInterface v) {
            if (dismissListener != null)
                dismissListener.onDismiss(dialog, inputEditText);
        }

        private void onShow(CommonDialog dialog, DialogInterface v) {
            if (showListener != null)
                showListener.onShow(dialog, inputEditText);
        }

        /**
         * Same rule as the close button: a listener replaces the default dismiss.
         */
        private void onLeftClick(final CommonDialog dialog, View v) {
            if (leftButtonListener != null) {
                leftButtonListener.onClick(dialog);
            } else {
                dialog.dismiss();
            }
        }

        private void onRightClick(final CommonDialog dialog, View v) {
            if (rightButtonListener != null)
                rightButtonListener.onClick(dialog);
            else {
                dialog.dismiss();
            }
        }

        public Builder setLeftButtonColor(int color) {
            this.leftButtonColor = color;
            return this;
        }

        /**
         * Passed to setLineSpacing as the multiplier, e.g. 1.5 spaces message lines at one and a
         * half times their height; 0 keeps the layout's spacing.
         */
        private float lineSpacing;

        public Builder setLineSpacing(float lineSpacing) {
            this.lineSpacing = lineSpacing;
            return this;
        }

        public Builder setMessage(int message) {
            // getText keeps any styling in the string resource, unlike getString.
            this.message = context.getText(message);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMessageTextSize(int messageTextSize) {
            this.messageTextSize = messageTextSize;
            return this;
        }

        public Builder setDismissListener(OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public Builder setShowListener(OnShowListener listener) {
            this.showListener = listener;
            return this;
        }

        /**
         * The id is resolved immediately through context; a null listener gives the default
         * dismiss on click.
         */
        public Builder setRightButton(int rightButtonText, OnButtonClickListener listener) {
            this.rightButtonText = context.getString(rightButtonText);
            this.rightButtonListener = listener;
            return this;
        }

        public Builder setRightButton(String rightButtonText, OnButtonClickListener listener) {
            this.rightButtonText = rightButtonText;
            this.rightButtonListener = listener;
            return this;
        }

        public Builder setRightButtonColor(int color) {
            this.rightButtonColor = color;
            return this;
        }

        public Builder setTitle(int title) {
            this.title = context.getText(title);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * Exceptions from building or showing are printed and swallowed, so callers receive null
         * and must check for it.
         */
        public CommonDialog show() {
            try {
                CommonDialog dialog = create();
                dialog.show();
                return dialog;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Builds a new dialog on every call; the title view is shown only when a title was set.
         */
        public CommonDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CommonDialog dialog = new CommonDialog(context,
                    R.style.Common_Dialog, this);
            // Inflated without a parent, then attached at full width and wrapped height.
            View layout = inflater.inflate(R.layout.common_dialog_ddalert, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView nameTV = layout.findViewById(R.id.name);
            if (title != null) {
                nameTV.setVisibility(View.VISIBLE);
                nameTV.setText(title);
            } else {
                nameTV.setVisibility(View.GONE);
            }

            // A layoutStyle other than the two constants skips both branches.
            if (layoutStyle == LAYOUT_STYLE_DEFAULT) {
                applyDefaultButtons(layout, dialog);
            } else if (layoutStyle == LAYOUT_STYLE_LIGHT) {
                applyLightButtons(layout, dialog);
            }

            // 右上角的关闭按钮
            if (showCloseButton) {
                // Shown once setCloseListener has been called, even with a null listener, which
                // then falls back to dismiss.
                View closeIv = layout.findViewById(R.id.close_iv);
                closeIv.setVisibility(View.VISIBLE);
                closeIv.setOnClickListener(v -> onCloseClick(dialog, v));
            }

            LinearLayout content = layout
                    .findViewById(R.id.content);
            // set the message
            if (message != null) {
                // The checkbox is configured only in this branch, so setCheckBox has no effect
                // without a message.
                content.setVisibility(View.VISIBLE);

                TextView messageTV = layout
                        .findViewById(R.id.message);
                messageTV.setText(message);
                // For example 16 gives 16sp text.
                if (messageTextSize != 0) {
                    messageTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, messageTextSize);
                }
                // LinkMovementMethod makes links inside a spanned message clickable.
                messageTV.setMovementMethod(LinkMovementMethod.getInstance());

                if (lineSpacing != 0) {
                    messageTV.setLineSpacing(0, lineSpacing);
                }

                checkBox = layout.findViewById(R.id.check_cb);

                // A null text leaves the checkbox as the layout declares it; an empty text hides
                // it.
                if (checkBoxText != null) {
                    if (!checkBoxText.equalsIgnoreCase("")) {
                        checkBox.setVisibility(View.VISIBLE);
                        checkBox.setChecked(checkBoxChecked);
                        checkBox.setText(checkBoxText);
                        checkBox.setOnCheckedChangeListener(checkedChangeListener);
                    } else {
                        checkBox.setVisibility(View.GONE);
                    }
                }

            } else if (customView != null) {
                // if no message set
                // add the contentView to the dialog body
                content.setVisibility(View.VISIBLE);
                // Clears whatever the layout placed in the container before adding the custom
                // view; that view must not already have a parent or addView throws.
                content.removeAllViews();
                content.addView(customView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            if (dismissListener != null) {
                dialog.setOnDismissListener(v -> onDismiss(dialog, v));
            }


            // Looked up on every create; a layout without text_et leaves it null and getInputText
            // then returns "".
            inputEditText = layout.findViewById(R.id.text_et);
            if (inputEditText != null) {
                // Shown only with a non-empty hint, so setInput("", ...) hides the field.
                if (!TextUtils.isEmpty(inputHint)) {
                    inputEditText.setVisibility(View.VISIBLE);
                    inputEditText.setHint(inputHint);
                    if (inputWatcher != null) {
                        inputEditText.addTextChangedListener(inputWatcher);
                    }
                    if (inputMaxLength > 0) {
                        InputFilter[] filters = new InputFilter[1];
                        filters[0] = new InputFilter.LengthFilter(inputMaxLength);
                        // Replaces any filters from the layout, e.g. setInput(hint, 20, watcher)
                        // caps input at 20 characters.
                        inputEditText.setFilters(filters);
                    }
                } else {
                    inputEditText.setVisibility(View.GONE);
                }
            }

            if (showListener != null) {
                dialog.setOnShowListener(v -> onShow(dialog, v));
            }

            // Dialog.setCanceledOnTouchOutside(true) also turns cancelable back on, so a dialog
            // that must ignore the back key needs both setters set to false.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setContentView(layout);
            return dialog;
        }


        /**
         * Trimmed, so surrounding spaces never count; "" when create has not run or the layout
         * lacks the field.
         */
        public String getInputText() {
            if (inputEditText != null) {
                return inputEditText.getText().toString().trim();
            } else {
                return "";
            }
        }

        /**
         * False until create has run with a message, since the checkbox is looked up only in that
         * case.
         */
        public boolean isChecked() {
            return checkBox != null && checkBox.isChecked();
        }

        private void applyDefaultButtons(View layout, final CommonDialog dialog) {
            View btnView = layout.findViewById(R.id.equity_button_ll);
            View line1View = layout.findViewById(R.id.line1);
            View lightBtnView = layout.findViewById(R.id.light_button_ll);
            // Default style shows the default button block and divider; each button without text
            // is then hidden on its own.
            btnView.setVisibility(View.VISIBLE);
            line1View.setVisibility(View.VISIBLE);
            lightBtnView.setVisibility(View.GONE);

            TextView tv = layout.findViewById(R.id.leftButton);
            if (leftButtonText != null) {
                // Color 0 keeps the layout's text color; button colors apply only in this style,
                // not the light one.
                if (leftButtonColor != 0) {
                    tv.setTextColor(leftButtonColor);
                }

                tv.setText(leftButtonText);
                // Same behaviour as onLeftClick: a listener replaces the default dismiss.
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (leftButtonListener != null)
                            leftButtonListener.onClick(dialog);
                        else {
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                tv.setVisibility(View.GONE);
            }

            tv = layout.findViewById(R.id.rightButton);
            if (rightButtonText != null) {
                if (rightButtonColor != 0) {
                    tv.setTextColor(rightButtonColor);
                }

                tv.setText(rightButtonText);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (rightButtonListener != null)
                            rightButtonListener.onClick(dialog);
                        else {
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                tv.setVisibility(View.GONE);
            }
        }

        /**
         * 浅色样式的按钮布局
         */
        private void applyLightButtons(View layout, final CommonDialog dialog) {
            View btnView = layout.findViewById(R.id.equity_button_ll);
            View line1View = layout.findViewById(R.id.line1);
            View lightBtnView = layout.findViewById(R.id.light_button_ll);

            btnView.setVisibility(View.GONE);
            line1View.setVisibility(View.GONE);
            lightBtnView.setVisibility(View.VISIBLE);

            // Counts visible buttons so a lone button can get a fixed width instead of its layout
            // weight.
            int btnCount = 0;
            TextView leftBtn = null;
            TextView rightBtn = null;
            leftBtn = layout.findViewById(R.id.light_leftButton);
            if (leftButtonText != null) {
                btnCount += 1;
                leftBtn.setText(leftButtonText);
                leftBtn.setOnClickListener(v -> onLeftClick(dialog, v));
            } else {
                leftBtn.setVisibility(View.GONE);
                // Nulled so the single-button branch below picks whichever button is still
                // visible.
                leftBtn = null;
            }

            rightBtn = layout.findViewById(R.id.light_rightButton);
            if (rightButtonText != null) {
                btnCount += 1;
                rightBtn.setText(rightButtonText);
                rightBtn.setOnClickListener(v -> onRightClick(dialog, v));
            } else {
                rightBtn.setVisibility(View.GONE);
                rightBtn = null;
            }

            // 根据按键数目，设置按键宽度
            if (btnCount == 1) {
                // A lone button becomes 120dp wide with weight 0, or gets new 120x36dp params when
                // its params are not LinearLayout ones; with zero or two buttons the layout sizes
                // stay.
                View button = leftBtn != null ? leftBtn : rightBtn;
                ViewGroup.LayoutParams lp = button.getLayoutParams();
                if (lp instanceof LinearLayout.LayoutParams) {
                    ((LinearLayout.LayoutParams) lp).weight = 0;
                    lp.width = (int) DensityUtils.dpToPx(120);
                    button.setLayoutParams(lp);
                } else {
                    button.setLayoutParams(new LinearLayout.LayoutParams((int) DensityUtils.dpToPx(120),
                            (int) DensityUtils.dpToPx(36)));
                }
            }
        }

        public Builder setLayoutStyle(int layoutStyle) {
            this.layoutStyle = layoutStyle;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * Applied only when a message is set; null text leaves the checkbox untouched and "" hides
         * it.
         */
        public Builder setCheckBox(String text, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
            this.checkBoxText = text;
            this.checkBoxChecked = checked;
            this.checkedChangeListener = listener;
            return this;
        }

        /**
         * Calling this, even with null, turns on the close button; null falls back to dismiss.
         */
        public Builder setCloseListener(OnButtonClickListener listener) {
            this.showCloseButton = true;
            this.closeListener = listener;
            return this;
        }

        public Builder setCustomView(View v) {
            customView = v;
            return this;
        }


        public Builder setInput(String hint, TextWatcher watcher) {
            // Delegates with -1, so no LengthFilter is installed.
            return setInput(hint, -1, watcher);
        }

        public Builder setInput(String hint, int maxInputLength, TextWatcher watcher) {
            this.inputMaxLength = maxInputLength;
            this.inputHint = hint;
            this.inputWatcher = watcher;
            return this;
        }

        /**
         * Resolved through getString, so styling in the resource is dropped.
         */
        public Builder setLeftButton(int leftButtonText, OnButtonClickListener listener) {
            this.leftButtonText = context.getString(leftButtonText);
            this.leftButtonListener = listener;
            return this;
        }

        public Builder setLeftButton(String leftButtonText, OnButtonClickListener listener) {
            this.leftButtonText = leftButtonText;
            this.leftButtonListener = listener;
            return this;
        }
    }

}
