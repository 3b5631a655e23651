/*
 * An AppCompatImageView subclass that adds nothing and forwards its single three-argument
 * constructor unchanged.
 */
package com.syrovia.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class DzImageView extends AppCompatImageView {

    public DzImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
