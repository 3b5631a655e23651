/*
 * On/off switch view drawn entirely in code: a pill-shaped track in the checked or unchecked
 * color, with a white round knob at the right or left end. Clicks call toggle, which flips the
 * state through setChecked. setChecked redraws and tells the listener only when the value actually
 * changes.
 */
package com.syrovia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * iOS风格的开关：圆角底槽和圆形滑块，点击切换开关状态并通知监听器。
 */
public class SwitchButton extends View implements Checkable {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    private boolean checked;
    private int checkedColor = 0xFF4CD964;
    private int uncheckedColor = 0xFFE5E5E5;
    private OnCheckedChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(v -> toggle());
    }

    /**
     * 设置打开和关闭时底槽的颜色。
     */
    public void setColors(int checkedColor, int uncheckedColor) {
        this.checkedColor = checkedColor;
        this.uncheckedColor = uncheckedColor;
        invalidate();
    }

    public void setColor(int checkedColor, int uncheckedColor) {
        setColors(checkedColor, uncheckedColor);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the same value again neither redraws nor notifies, so a listener that calls
        // setChecked with the new value does not loop.
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
            if (listener != null) {
                listener.onCheckedChanged(this, checked);
            }
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        // A disabled switch keeps its state on toggle; setChecked itself still works when
        // disabled.
        if (isEnabled()) {
            setChecked(!checked);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 51 by 31 dp, e.g. 102 by 62 px at density 2; resolveSize lets an
        // exact or smaller parent limit override it.
        setMeasuredDimension(resolveSize((int) (51 * density), widthMeasureSpec), resolveSize((int) (31 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        // Half the height is both the track's corner radius and the knob's center height, so the
        // track ends are semicircles.
        float radius = h / 2;
        paint.setColor(checked ? checkedColor : uncheckedColor);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // The knob is 6% of the height smaller than the track radius: with h = 62 it has radius 31
        // - 3.72 = 27.28, leaving a thin colored ring.
        float inset = h * 0.06f;
        float cx = checked ? w - radius : radius;
        canvas.drawCircle(cx, radius, radius - inset, paint);
    }
}
