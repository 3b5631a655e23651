/*
 * Builds a text control whose layout is handed to ArcTextLayout and whose background is a filled
 * circle. Its height comes from the root label's size: getMaxHeight computes it, getMinHeight
 * returns the same value, and setDirty reapplies it whenever the control is marked clean while a
 * manager is attached. Several text properties are excluded from persistence.
 */
package com.syrovia.editor.label.control;

import android.graphics.Paint;

import com.syrovia.common.DzConfig;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.editor.label.utils.FontSizes;

import com.syrovia.editor.label.utils.ArcTextLayout;
import app.observe.ClassRegistry;
import app.observe.Property;
import app.observe.XmlTagSerializer;
import app.res4.StringResourceIds;

public class ArcTextControl extends TextControl {
	public static final String EMPTY_TEXT_HINT = DzConfig.getString(StringResourceIds.DzLabelEditor_empty_text_hint);
	public static final Property ARC_OFFSET_PROP = new Property(ArcTextControl.class, BaseControl.heightProperty, 20.0);
	public static final Property REVERSE_PROP = new Property(ArcTextControl.class, FontControl.autoHeightProperty, false);

	public enum ArcAlignment {
		Out, In
	}

	public static final Property ARC_ALIGNMENT_PROP = new Property(ArcTextControl.class, "arcAlignment", ArcAlignment.values(), ArcAlignment.Out, 4098);

	protected static final ClassRegistry.ClassInfo classInfo = new ClassRegistry.ClassInfo(ArcTextControl.class, new XmlTagSerializer.TagCreator() {
		@Override
		public String getTagName() {
			return "ArcText";
		}

		@Override
		public Object create(XmlTagSerializer.TypeContext context) {
			return new ArcTextControl((LabelViewSettings) context);
		}
	});

	public ArcTextControl(LabelViewSettings manager) {
		super(manager);
	}

	@Override
	public FontControl.FontTextLayout createLayout(Paint paint, String text, boolean design, boolean migrated, boolean magnifing,
			boolean dynamic, boolean forDisplay, boolean drawGuides, boolean drawSelection) {
		// The alignment is passed as its ordinal (Out is 0, In is 1), so reordering the enum
		// changes what the layout receives.
		return new ArcTextLayout(getManager(), paint, text, 0.0F, 0.0F,//
							  getLineWidth(), getLogicalWidth(), getLogicalHeight(),//
							  getFontHeight(), getArcAlignment().ordinal(), isAntiColor());
	}

	@Override
	public boolean setAutoHeight(boolean value) {
		return super.setAutoHeight(value);
	}

	@Override
	public ClassRegistry.ClassInfo getTypeInfo() {
		return classInfo;
	}

	@Override
	public String getPlaceholderText() {
		return DzConfig.getString(StringResourceIds.DzLabelEditor_empty_text_hint);
	}

	@Override
	public double getDefaultFontSize() {
		LabelViewSettings dv = LabelViewSettings.defaultInstance;
		// With auto font height, the size is 15% of the height snapped to a font size. For a 40 by
		// 40 label, the height is 16, so 2.4 is snapped. Otherwise the configured height is used
		// when positive, falling back to the FontControl default.
		double fontHeight = dv.isAutoFontHeight()//
				? FontSizes.snapToFontSize((float) (getMinHeight() * 0.15)) //
				: dv.getFontHeight() > 0 ? dv.getFontHeight() : FontControl.defaultFontHeight;
		return fontHeight;
	}

	@Override
	public double getMinHeight() {
		// Minimum and maximum are equal, so the control's height is fixed by the label size.
		return getMaxHeight();
	}

	@Override
	public double getMaxHeight() {
		double ret;
		// Assumes the document's root control is a LabelControl; any other root makes the cast
		// fail.
		LabelControl label = (LabelControl) getDocument().getRootControl();
		// A wide label of height 30 gives 18. A 50 by 50 label that is neither wide nor tall gives
		// min(50, 50) × 0.4 = 20.
		if (label.isWide()) {
			ret = label.getHeight() * 0.6;
		} else if (label.isTall()) {
			ret = label.getWidth() * 0.6;
		} else {
			ret = Math.min(label.getWidth(), label.getHeight()) * 0.4;
		}
		return ret;
	}

	@Override
	protected void drawBackground(DrawContext ctx) {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getBackgroundColors(ctx.result == DrawResult.Print)[0]);
		// Inset by half the line width. For 100 by 80 pixels with line width 2, the radius is 40 -
		// 1 = 39.
		float radius = Math.min(ctx.pixelWidth / 2.0f, ctx.pixelHeight / 2.0f) - getLineWidth() / 2.0f;
		ctx.canvas.drawCircle(ctx.pixelWidth / 2.0f, ctx.pixelHeight / 2.0f, radius, paint);
	}

	@Override
	protected String getDisplayText(boolean design) {
		return getDisplayContent();
	}

	@Override
	protected boolean isPersistable(Property property) {
		// These layout properties are never saved for this control.
		if (property == verticalAlign
			|| property == autoFit
			|| property == FontControl.charSpaceProperty
			|| property == FontControl.autoReturnProperty
			|| property == REVERSE_PROP
			|| property == FontControl.lineSpaceProperty) {
			return false;
		}
		return super.isPersistable(property);
	}

	public float getArcStep() {
		float arcStep = 0.25f; // 圆弧文本步长
		// The result is a multiple of 0.25 and at least 0.25. A height of 20 gives floor(0.8 /
		// 0.25) = 3 steps, which is 0.75.
		int steps = Math.max(1, (int) Math.floor(0.04 * getMinHeight() / arcStep));
		return arcStep * steps;
	}

	public ArcAlignment getArcAlignment() {
		return (ArcAlignment) getEnumOf(ArcAlignment.values(), ARC_ALIGNMENT_PROP);
	}

	@Override
	public void setDirty(boolean value) {
		super.setDirty(value);

		// 已关联管理器时，按标签尺寸重新设置圆弧文本控件的高度
		if (!value && getManager() != null) {
			// Both calls apply the same value, since the minimum height returns the maximum.
			setHeightValue(getMaxHeight());
			setHeightValue(getMinHeight());
		}
	}
}
