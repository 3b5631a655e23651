/*
 * Inflates the message hint layout with no parent and sets the given message on its text view
 * through DzView.setViewContent; the Context overload first gets a LayoutInflater from the
 * context.
 */
package com.syrovia.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public abstract class DzMessageHint {

    public static View createMessageHint(Context context, Object msg) {
        return createMessageHint(LayoutInflater.from(context), msg);
    }

    public static View createMessageHint(LayoutInflater inflater, Object msg) {
        View view = inflater.inflate(R.layout.layout_message_hint, null);
        DzView.setViewContent((TextView) view.findViewById(R.id.tv_message_hint), msg);

        return view;
    }
}
