/*
 * Text-entry dialog built on InputFragment, which can hold one or two values. The fragment reports
 * every edit through a callback that overwrites primaryValue and secondaryValue. Confirm passes
 * the latest pair to the listener, while cancel reports nothing from this class. The shorter
 * constructors chain to the full one with a null hint, single line, no suffix, no second value and
 * no select-all.
 */
package com.syrovia.view.dialog;

import androidx.fragment.app.Fragment;

import com.syrovia.fragment.InputFragment;
import com.syrovia.view.DzDialogFragment;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.StringResources;

public class InputDialog extends DzDialogFragment {

    private final String title;
    private final String message;
    private final String hint;
    private final boolean numeric;
    private final boolean multiLine;
    private final String suffix;
    private final boolean selectAllOnShow;
    private final InputResultListener listener;
    /**
     * Starts as the initial text and is replaced on each fragment callback. If the user never
     * edits, confirm reports the initial value.
     */
    private String primaryValue;
    private String secondaryValue;

    public InputDialog(String title, String message, String input, boolean numeric, InputResultListener listener) {
        this(title, message, null, input, numeric, listener);
    }

    public InputDialog(String title, String message, String hint, String input, boolean numeric, InputResultListener listener) {
        this(title, message, hint, input, numeric, false, null, null, false, listener);
    }

    public InputDialog(String title, String message, String hint, String primaryValue, boolean numeric, boolean multiLine, String suffix, String secondaryValue, boolean selectAllOnShow, InputResultListener listener) {
        this.title = title;
        this.message = message;
        this.hint = hint;
        this.primaryValue = primaryValue;
        this.numeric = numeric;
        this.multiLine = multiLine;
        this.suffix = suffix;
        this.secondaryValue = secondaryValue;
        this.selectAllOnShow = selectAllOnShow;
        this.listener = listener;
    }

    @Override
    protected boolean shownTopLine() {
        return false;
    }

    @Override
    protected boolean shownBottomLine() {
        return true;
    }

    @Override
    protected Fragment getFragment() {
        // Passing the fields rather than the original arguments means a fragment built again
        // starts from the latest entered text.
        return new InputFragment(title, message, hint, primaryValue, numeric, multiLine, suffix, secondaryValue, selectAllOnShow, (input1, input2) -> {
            this.primaryValue = input1;
            this.secondaryValue = input2;
        });
    }

    @Override
    protected String getCancelButtonText() {
        return ResourceUtils.getString(StringResources.DzCommon_cancel);
    }

    @Override
    protected String getConfirmButtonText() {
        return ResourceUtils.getString(StringResources.DzCommon_confirm);
    }

    @Override
    protected float getWidthRatio() {
        return 0.7F;
    }

    @Override
    protected void onConfirmClick() {
        // The listener runs only after the base confirm handling.
        super.onConfirmClick();
        if (listener != null) {
            listener.onInput(primaryValue, secondaryValue);
        }
    }

    public interface InputResultListener {
        /**
         * 输入回调
         */
        void onInput(String input1, String input2);
    }

    /**
     * 只接收第一个输入值的监听接口。
     */
    public interface OnDialogStringListener extends InputResultListener {
        void onOKClick(String value);

        @Override
        default void onInput(String input1, String input2) {
            // The second value is dropped. Because only onOKClick is abstract, a one-argument
            // lambda can serve as an InputResultListener.
            onOKClick(input1);
        }
    }
}
