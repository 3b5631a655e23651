/*
 * Edit dialog with a title, an optional message, and one or two text fields, each with its own
 * clear button. The constructor seeds primaryValue and secondaryValue from the initial texts.
 * initView fills the views, asks DzSoftInput to show the keyboard for the primary field, and
 * attaches TextWatchers. These keep each value and the visibility of its clear button in step with
 * the field. Each edit of either field reports both current values together to the listener. When
 * the second field is hidden, secondaryValue keeps its constructor value.
 */
package com.syrovia.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syrovia.common.ScreenUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DzSoftInput;
import com.syrovia.view.DzBaseFragment;
import app.resources2.LayoutRes;
import com.syrovia.view.ViewIds;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;

/**
 * @ClassName InputFragment
 * @Description 输入内容
 */
public class InputFragment extends DzBaseFragment {
    /**
     * Set in initView; the clear-button lambda reads it at click time, by which point it is
     * assigned.
     */
    private EditText primaryEdit;
    private EditText secondaryEdit;
    private final String title;
    private final String message;
    private final String primaryHint;
    private final String primaryText;
    private final boolean primarySingleLine;
    private final boolean showSecondary;
    private final String secondaryHint;
    private final String secondaryText;
    private final boolean secondarySingleLine;
    private final TextChangeListener listener;

    /**
     * Latest primary text. It starts as the constructor's primaryText, which may be null, and
     * becomes "" rather than null once an edit empties the field.
     */
    private String primaryValue;
    private String secondaryValue;

    public interface TextChangeListener {
        void onTextChanged(String primaryText, String secondaryText);
    }

    public InputFragment(String title, String message,
                         String primaryHint, String primaryText, boolean primarySingleLine,
                         boolean showSecondary,
                         String secondaryHint, String secondaryText, boolean secondarySingleLine,
                         TextChangeListener listener) {
        super();
        this.title = title;
        this.message = message;
        this.primaryHint = primaryHint;
        this.primaryText = primaryText;
        this.primarySingleLine = primarySingleLine;
        this.showSecondary = showSecondary;
        this.secondaryHint = secondaryHint;
        this.secondaryText = secondaryText;
        this.secondarySingleLine = secondarySingleLine;
        this.listener = listener;

        this.primaryValue = primaryText;
        this.secondaryValue = secondaryText;
    }

    private void initView(View rootView) {
        AutoScaleTextView titleView = rootView.findViewById(ViewIds.tv_title);
        titleView.setText(title);

        AutoScaleTextView messageView = rootView.findViewById(ViewIds.tv_message);
        // An empty message hides the message row entirely instead of leaving a blank line.
        if (StringUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }

        // 主输入框
        ImageView primaryClear = rootView.findViewById(ViewIds.view_edit_clear1);
        // Clearing sets "", which fires the watcher attached below. The watcher then hides this
        // button and reports "" for the primary value to the listener.
        primaryClear.setOnClickListener(view -> {
            primaryEdit.setText("");
        });
        primaryEdit = rootView.findViewById(ViewIds.view_edittext1);
        // ScreenUtils.initEditText is given primaryText too, and setText below writes it again.
        ScreenUtils.initEditText(primaryEdit, primaryHint, primaryText, primarySingleLine);
        if (!StringUtils.isEmpty(primaryText)) {
            primaryClear.setVisibility(View.VISIBLE);
        } else {
            primaryClear.setVisibility(View.GONE);
        }
        // The text is set before the TextWatcher is added, so filling in the initial value does
        // not call the listener. Only user edits and clear taps do.
        primaryEdit.setText(primaryText);
        DzSoftInput.showSoftInput(primaryEdit);
        primaryEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Null and empty input are treated alike: the clear button is hidden and the
                // stored value is normalised to "".
                if (charSequence == null || StringUtils.isEmpty(charSequence.toString())) {
                    primaryClear.setVisibility(View.GONE);
                    primaryValue = "";
                } else {
                    primaryClear.setVisibility(View.VISIBLE);
                    primaryValue = charSequence.toString();
                }

                if (null != listener) {
                    // Both values go out on each change. With secondaryText "x", typing "a" into
                    // the primary field gives onTextChanged("a", "x").
                    listener.onTextChanged(primaryValue, secondaryValue);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // 副输入框
        LinearLayout layout2 = rootView.findViewById(ViewIds.ll_edit_layout2);
        // When showSecondary is false, secondaryEdit stays null, no watcher is added, and listener
        // calls keep the original secondaryText as the second argument.
        if (showSecondary) {
            layout2.setVisibility(View.VISIBLE);

            ImageView secondaryClear = rootView.findViewById(ViewIds.view_edit_clear2);
            secondaryClear.setOnClickListener(view -> {
                secondaryEdit.setText("");
            });
            secondaryEdit = rootView.findViewById(ViewIds.view_edittext2);
            ScreenUtils.initEditText(secondaryEdit, secondaryHint, secondaryText, secondarySingleLine);
            // As with the primary field, the text is filled in before the watcher exists, so the
            // listener is not called for the initial value.
            secondaryEdit.setText(secondaryText);
            if (!StringUtils.isEmpty(secondaryText)) {
                secondaryClear.setVisibility(View.VISIBLE);
            } else {
                secondaryClear.setVisibility(View.GONE);
            }
            secondaryEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Mirrors the primary watcher: empty text becomes "" and hides this field's
                    // clear button.
                    if (charSequence == null || StringUtils.isEmpty(charSequence.toString())) {
                        secondaryClear.setVisibility(View.GONE);
                        secondaryValue = "";
                    } else {
                        secondaryClear.setVisibility(View.VISIBLE);
                        secondaryValue = charSequence.toString();
                    }

                    if (null != listener) {
                        // The primary value sent here is the last one the primary watcher saw, or
                        // the constructor's primaryText if that field was never edited.
                        listener.onTextChanged(primaryValue, secondaryValue);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        } else {
            layout2.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = (View) inflater.inflate(LayoutRes.fragment_input, container, false);
        initView(rootView);
        return rootView;
    }
}
