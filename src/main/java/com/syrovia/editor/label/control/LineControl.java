/*
 * Defines a straight line on a label, with its length and thickness held in the inherited width
 * and height properties and its style set by a line type and a dash gap. onDraw fills the
 * control's pixel box as a solid bar, draws alternating dash rectangles, or strokes a 0.5 mm
 * diagonal across the box. setChildren turns the x1/y1/x2/y2 tags into a position plus deltas, and
 * writeBody writes the same four tags back from position and deltas. isPersistable keeps those
 * values and the alignments out of generic property output, so they appear only as the four tags.
 */
package com.syrovia.editor.label.control;

import android.graphics.Color;
import android.graphics.Paint;

import com.syrovia.common.FloatConfigValue;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.editor.label.utils.EditorLength;

import java.io.IOException;

import app.observe.ClassRegistry;
import app.observe.Property;
import app.observe.XmlTagSerializer;

import org.xmlpull.v1.XmlSerializer;

/**
 * 直线
 */
public class LineControl extends BaseControl {

    /**
     * X方向长度
     */
    public static final Property deltaXProperty = new Property(LineControl.class, widthProperty, 10.0);
    /**
     * Y方向长度
     */
    public static final Property deltaYProperty = new Property(LineControl.class, heightProperty, 0.5);
    /**
     * 直线类型
     */
    public static final Property lineTypeProperty = new Property(LineControl.class, "type;lineType", LineType.values(), LineType.Solid, 4130);
    /**
     * 虚线间距
     */
    public static final Property dashGapProperty = new Property(LineControl.class, "dashGap", 1.0, 4098);
    /**
     * Maps the XML tag Line to a new LineControl, passing the serializer's type context in as the
     * label settings.
     */
    protected static final ClassRegistry.ClassInfo classInfo = new ClassRegistry.ClassInfo(LineControl.class, new XmlTagSerializer.TagCreator() {
        @Override
        public String getTagName() {
            return "Line";
        }

        @Override
        public Object create(XmlTagSerializer.TypeContext ctx) {
            return new LineControl((LabelViewSettings) ctx);
        }
    });

    public LineControl(LabelViewSettings settings) {
        super(settings);
    }

    /**
     * Solid, and Dash with a gap below 0.01, both reach the plain filled-rectangle branch of
     * onDraw.
     */
    public static enum LineType {
        Solid,
        Dash,
        LB_RT,//左下到右上
        LT_RB//左上到右下
    }

    @Override
    protected void onDraw(DrawContext context) {
        super.onDraw(context);

        context.paint.setStyle(Paint.Style.FILL);

        // The gap is converted from millimetres to pixels and used as both dash length and space;
        // e.g. a 40 px box with a 10 px gap fills 0-10 and 20-30 and skips 10-20 and 30-40.
        if (getLineType() == LineType.Dash && getDashGap() >= 0.01f) {
            float gap = getManager().mmToPixels(getDashGap());
            float cur = 0;
            boolean draw = true;
            while (cur < context.pixelWidth) {
                if (draw) {
                    // Printing always draws black dashes; on screen each dash takes the first fill
                    // color.
                    context.paint.setColor(context.result == DrawResult.Print ? Color.BLACK : getFillColors(false)[0]);
                    // The min clips the last dash so it never runs past the right edge of the box.
                    context.canvas.drawRect(cur, 0, Math.min(cur + gap, context.pixelWidth), context.pixelHeight, context.paint);
                }
                draw = !draw;
                cur += gap;
            }
        } else {
            if (getLineType() == LineType.LB_RT) {
                // Both diagonals use a fixed 0.5 mm stroke width, whatever the control's height.
                context.paint.setStrokeWidth(getManager().mmToPixels(0.5));
                context.canvas.drawLine(0, context.pixelHeight, context.pixelWidth, 0, context.paint);
            } else if (getLineType() == LineType.LT_RB) {
                context.paint.setStrokeWidth(getManager().mmToPixels(0.5));
                context.canvas.drawLine(0, 0, context.pixelWidth, context.pixelHeight, context.paint);
            } else {
                // The whole box is filled, so the height property acts as the line's thickness.
                context.canvas.drawRect(0, 0, context.pixelWidth, context.pixelHeight, context.paint);
            }
        }
    }

    /**
     * Matches the 0.5 default of the Y-delta property.
     */
    public double getDefaultThickness() {
        return 0.5;
    }

    /**
     * Outside a group the length scales the root label: 40% of width for wide labels, 80% of width
     * for tall ones, otherwise 60% of the smaller side; e.g. a 50x30 label that is neither gives
     * 18. Inside a group it is 10.
     */
    public double getDefaultLength() {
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
            return 10;
    }

    @Override
    protected boolean isPersistable(Property prop) {
        // 以下属性不单独序列化：坐标和长度以 x1/y1/x2/y2 写出
        if (prop == xProperty || prop == yProperty || prop == deltaXProperty ||
                prop == deltaYProperty || prop == horAlignmentProperty ||
                prop == verAlignmentProperty)
            return false;

        return super.isPersistable(prop);
    }

    /**
     * 从xml解析过来之后，解析初步的数据
     *
     * @param children 当前控件的子控件
     */
    @Override
    public void setChildren(Iterable children) {
        super.setChildren(children);

        // Each tag is parsed with 0 as the default. The first point becomes the position and each
        // delta is end minus start, so x1=5, x2=25 gives x=5 and deltaX=20; an end point before
        // the start gives a negative delta.
        float deltaX = FloatConfigValue.parse(getTagValue("x1"), 0f);
        float deltaY = FloatConfigValue.parse(getTagValue("y1"), 0f);
        float width = FloatConfigValue.parse(getTagValue("x2"), 0f);
        float height = FloatConfigValue.parse(getTagValue("y2"), 0f);

        setFloat(xProperty, deltaX);
        setFloat(yProperty, deltaY);
        setFloat(deltaXProperty, width - deltaX);
        setFloat(deltaYProperty, height - deltaY);
    }

    @Override
    public void writeBody(XmlSerializer writer, String nsUri, Iterable children) throws IOException {
        // The end point is rebuilt as position plus delta, with three decimals, which is the
        // inverse of setChildren; the base body is written after the four tags.
        XmlTagSerializer.writeTextTag(writer, "x1", EditorLength.formatThreeDecimals(getX()), nsUri);
        XmlTagSerializer.writeTextTag(writer, "y1", EditorLength.formatThreeDecimals(getY()), nsUri);
        XmlTagSerializer.writeTextTag(writer, "x2", EditorLength.formatThreeDecimals(getX() + getFloat(deltaXProperty)), nsUri);
        XmlTagSerializer.writeTextTag(writer, "y2", EditorLength.formatThreeDecimals(getY() + getFloat(deltaYProperty)), nsUri);

        super.writeBody(writer, nsUri, children);
    }

    public float getDashGap() {
        return getFloat(dashGapProperty);
    }

    public LineType getLineType() {
        return (LineType) getEnumOf(LineType.values(), lineTypeProperty);
    }

    @Override
    public ClassRegistry.ClassInfo getTypeInfo() {
        return classInfo;
    }

    public boolean setDashGap(float value) {
        return setFloat(dashGapProperty, value);
    }

    public boolean setLineType(LineType value) {
        return setPropertyValue(lineTypeProperty, value);
    }
}
