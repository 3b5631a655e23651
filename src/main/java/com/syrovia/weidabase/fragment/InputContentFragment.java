/*
 * Single text-input screen: an edit box prefilled with the given text and hint, a clear button
 * shown only while there is text, the keyboard opened on creation, and each edit reported to
 * TextChangeListener.
 */
package com.syrovia.weidabase.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import app.res.Layout2;
import app.res.ViewIds;

import com.syrovia.common.ScreenUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DzSoftInput;
import com.syrovia.view.DzBaseFragment;

public class InputContentFragment extends DzBaseFragment {

    private final String hint;
    private EditText editText;
    private ImageView clearButton;
    /**
     * Latest text; after any edit it is never null, because empty input is stored as "".
     */
    private String text;
    private final boolean singleLine;
    private final InputContentFragment.TextChangeListener listener;

    public interface TextChangeListener {
        void onChanged(final String text);
    }

    public InputContentFragment(String hint, String text, boolean singleLine, InputContentFragment.TextChangeListener listener) {
        this.text = text;
        this.hint = hint;
        this.singleLine = singleLine;
        this.listener = listener;
    }

    /**
     * The initial text is set before the watcher is added, so it is never reported to the
     * listener.
     */
    private void initView(View view) {
        clearButton = view.findViewById(ViewIds.view_edit_clear);
        // Clearing fires the watcher, which hides the button and reports "".
        clearButton.setOnClickListener(v -> editText.setText(""));
        editText = view.findViewById(ViewIds.view_edittext);
        ScreenUtils.setupEditText(editText, hint, text, singleLine, false);
        if (!StringUtils.isEmpty(text)) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }
        editText.setText(text);
        DzSoftInput.showKeyboard(editText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
                // Null or empty input is normalized to "" before notifying, so the listener never
                // receives null from an edit.
                if (sequence != null && !StringUtils.isEmpty(sequence.toString())) {
                    clearButton.setVisibility(View.VISIBLE);
                    text = sequence.toString();
                } else {
                    clearButton.setVisibility(View.GONE);
                    text = "";
                }
                if (listener != null) {
                    listener.onChanged(text);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(Layout2.fragment_input_content, container, false);
        initView(view);
        return view;
    }
}
