package com.syrovia.weida.view;

import android.text.TextWatcher;

/**
 * A TextWatcher of the search boxes of versions A and B: only the text after a change matters.
 */
public abstract class AfterTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
