/*
 * An AppCompatEditText whose input connection is wrapped in an inner wrapper. The wrapper's
 * finishComposingText override passes straight to the target, so the editor keeps its default
 * input behaviour.
 */
package com.syrovia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.appcompat.widget.AppCompatEditText;

public class DzEditText extends AppCompatEditText {

    /**
     * Declares no methods, and the setter below stores nothing.
     */
    public interface OnFinishComposingListener {
    }

    protected DzEditText() {
        super(null);
    }

    public DzEditText(Context context) {
        super(context);
    }

    public DzEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFinishComposingListener(OnFinishComposingListener onFinishComposingListener) {
    }

    /**
     * Wraps only a non-null connection, and the wrapper is created as not mutable.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
        if (inputConnection != null) {
            return new FinishComposingInputConnection(inputConnection, false);
        }
        return null;
    }

    /**
     * Forwards every call to the wrapped connection; finishComposingText is overridden but returns
     * the superclass result unchanged.
     */
    class FinishComposingInputConnection extends InputConnectionWrapper {
        public FinishComposingInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean finishComposingText() {
            return super.finishComposingText();
        }
    }
}
