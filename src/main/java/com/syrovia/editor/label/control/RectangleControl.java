/*
 * Draws a label shape, either a plain rectangle, rounded rectangle, ellipse or circle, chosen by
 * the rectangle-type property, with a stroke width and optional fill. Every shape is inset by half
 * the stroke width so the stroke stays inside the control's pixel box. The getDefault methods
 * derive a starting size, corner width and line width from the root label's dimensions, rounding
 * the corner and line widths down to steps of 0.25. Alignment properties are left out of
 * persistence.
 */
package com.syrovia.editor.label.control;

import android.graphics.Paint;
import android.graphics.RectF;

import com.syrovia.editor.label.manager.LabelViewSettings;

import app.observe.ClassRegistry;
import app.observe.Property;
import app.observe.XmlTagSerializer;

/**
 * 矩形
 */
public class RectangleControl extends BaseControl {
    /**
     * 宽度
     */
    public static final Property rectWidthProperty = new Property(RectangleControl.class, widthProperty, 10.0);
    /**
     * 高度
     */
    public static final Property rectHeightProperty = new Property(RectangleControl.class, heightProperty, 10.0);

    /**
     * 矩形类型
     */
    public static final Property rectangleTypeProperty = new Property(RectangleControl.class, "type;rectangleType", RectangleType.values(), RectangleType.Rectangle, 4130);
    /**
     * 线宽
     */
    public static final Property lineWidthProperty = new Property(RectangleControl.class, "lineWidth", 0.25f, 4098);
    /**
     * 圆角
     */
    public static final Property cornerWidthProperty = new Property(RectangleControl.class, "cornerWidth", 1.0, 4098);
    /**
     * 是否填充
     */
    public static final Property filledProperty = new Property(RectangleControl.class, "filled", false, 4098);
    /**
     * 类型信息
     */
    protected static final ClassRegistry.ClassInfo classInfo = new ClassRegistry.ClassInfo(RectangleControl.class, new XmlTagSerializer.TagCreator() {
        // Any of the four tag names builds this same control; the shape drawn comes from the type
        // property.
        @Override
        public String getTagName() {
            return "Rectangle;Rect;Circle;Ellipse";
        }

        @Override
        public Object create(XmlTagSerializer.TypeContext ctx) {
            return new RectangleControl((LabelViewSettings) ctx);
        }
    });

    public RectangleControl(LabelViewSettings settings) {
        super(settings);
    }

    @Override
    protected void onDraw(DrawContext context) {
        super.onDraw(context);

        LabelViewSettings settings = getManager();

        // The stored line width goes through pixelsToMm before it becomes the stroke width, and
        // the corner width is converted the same way below.
        float lineWidth = settings.pixelsToMm(getLineWidth());
        context.paint.setStrokeWidth(lineWidth);
        // Filled shapes use FILL_AND_STROKE so the outline keeps its full width around the fill.
        context.paint.setStyle(isFilled() ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);

        // Android strokes are centred on the path, so insetting by half the stroke keeps it in the
        // box; e.g. a 4 px stroke in a 100x60 box draws the rect from 2,2 to 98,58.
        float halfLineWidth = lineWidth / 2;
        switch (getRectangleType()) {
            case Ellipse:
                context.canvas.drawOval(new RectF(halfLineWidth, halfLineWidth, context.pixelWidth - halfLineWidth, context.pixelHeight - halfLineWidth), context.paint);
                break;
            case RoundRectangle:
                float cornerWidth = settings.pixelsToMm(getCornerWidth());
                context.canvas.drawRoundRect(new RectF(halfLineWidth, halfLineWidth, context.pixelWidth - halfLineWidth, context.pixelHeight - halfLineWidth),
                        cornerWidth, cornerWidth, context.paint);
                break;
            case Circle:
                // The circle is centred in the box, with a radius of half the shorter side minus
                // half the stroke, so in a non-square box it leaves space along the longer side.
                context.canvas.drawCircle(context.pixelWidth / 2, context.pixelHeight / 2,
                        Math.min(context.pixelWidth / 2, context.pixelHeight / 2) - halfLineWidth, context.paint);
                break;
            // Rectangle, the default type, takes this branch.
            default:
                context.canvas.drawRect(halfLineWidth, halfLineWidth, context.pixelWidth - halfLineWidth, context.pixelHeight - halfLineWidth, context.paint);
                break;
        }
    }

    /**
     * Takes 10% of the smaller of the two default sizes, floors it to a multiple of 0.25 and keeps
     * it at 0 or more; e.g. a base of 18 gives 1.8, which is 7 quarters, or 1.75.
     */
    public double getDefaultCornerWidth() {
        return Math.max(0, (int) Math.floor(Math.min(getDefaultMinSize(), getDefaultSize()) * 0.1 / 0.25)) * 0.25;
    }

    /**
     * Outside a group: 80% of height for wide labels, 40% of width for tall ones, otherwise 60% of
     * the smaller side. Inside a group it is 30.
     */
    public double getDefaultSize() {
        if (!isGrouped()) {
            LabelControl root = (LabelControl) getDocument().getRootControl();
            double size;
            double r;
            if (root.isWide()) {
                size = root.getHeight();
                r = 0.8;
            } else if (root.isTall()) {
                size = root.getWidth();
                r = 0.4;
            } else {
                size = Math.min(root.getWidth(), root.getHeight());
                r = 0.6;
            }

            return size * r;
        } else
            return 30;
    }

    /**
     * Takes 4% of the same base, floored to a multiple of 0.25 with at least one step; e.g. a base
     * of 18 gives 0.72, which becomes 0.5, and a base of 5 gives 0.2, which is raised to 0.25.
     */
    public double getDefaultLineWidth() {
        return Math.max(1, (int) Math.floor(Math.min(getDefaultMinSize(), getDefaultSize()) * 0.04 / 0.25)) * 0.25;
    }

    /**
     * Same as getDefaultSize except that wide labels use 40% of width and tall ones 80% of width.
     */
    public double getDefaultMinSize() {
        if (!isGrouped()) {
            LabelControl root = (LabelControl) getDocument().getRootControl();
            double size;
            double r;
            if (root.isWide()) {
                size = root.getWidth();
                r = 0.4;
            } else if (root.isTall()) {
                size = root.getWidth();
                r = 0.8;
            } else {
                size = Math.min(root.getWidth(), root.getHeight());
                r = 0.6;
            }

            return size * r;
        } else
            return 30;
    }

    public float getCornerWidth() {
        return getFloat(cornerWidthProperty);
    }

    public boolean isFilled() {
        return getBoolean(filledProperty);
    }

    public float getLineWidth() {
        return getFloat(lineWidthProperty);
    }

    @Override
    public ClassRegistry.ClassInfo getTypeInfo() {
        return classInfo;
    }

    @Override
    protected boolean isPersistable(Property prop) {
        // 对齐属性不参与序列化
        if (prop == horAlignmentProperty || prop == verAlignmentProperty)
            return false;

        return super.isPersistable(prop);
    }

    public RectangleType getRectangleType() {
        return (RectangleType) getEnumOf(RectangleType.values(), rectangleTypeProperty);
    }

    public boolean setCornerWidth(double value) {
        return setDouble(cornerWidthProperty, value);
    }

    public boolean setCornerWidth(float value) {
        return setFloat(cornerWidthProperty, value);
    }

    public boolean setFilled(boolean b) {
        return setBoolean(filledProperty, b);
    }

    public boolean setLineWidth(double value) {
        return setDouble(lineWidthProperty, value);
    }

    public boolean setLineWidth(float value) {
        return setFloat(lineWidthProperty, value);
    }

    public boolean setRectangleType(RectangleType value) {
        return setPropertyValue(rectangleTypeProperty, value);
    }

    public static enum RectangleType {
        Rectangle, RoundRectangle, Ellipse, Circle
    }
}
