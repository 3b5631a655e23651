/*
 * Shows an image on a label and produces the bitmap for it. The image comes from a file named by
 * the content string, from an image folder next to a data file, or from a spreadsheet cell. It is
 * converted to the chosen color mode (original, gray, black-and-white, or error-diffusion
 * halftone), then drawn scaled to fit with alignment, or stretched when tiled. Screen renders are
 * cached in bitmapCache, keyed by color mode and first fill color. markAsInternal recycles and
 * drops that cache, and clearPropertyState calls it for most property changes, so the next draw
 * renders again. Print draws skip the cache and render at the control's own pixel size.
 */
package com.syrovia.editor.label.control;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.IntValue;
import com.syrovia.common.StringUtils;
import com.syrovia.common.PathUtils;
import com.syrovia.common.FileUtils;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.excel.DataInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.observe.ClassRegistry;
import app.observe.Property;
import app.observe.XmlTagSerializer;
import app.res4.DrawableIds;
import app.storage.AppPaths;

import org.xmlpull.v1.XmlSerializer;

public class ImageControl extends ContentControl {
	/**
	 * 全局有用常量
	 */

	public static final ColorMode DEFAULT_COLOR_MODE = ColorMode.HalfTone;

	/**
	 * 目前已知的控件特性
	 */

	public static final Property widthProperty2 = new Property(ImageControl.class, widthProperty, 10.0);
	public static final Property heightProperty2 = new Property(ImageControl.class, heightProperty, 10.0);

	/**
	 * 目前已知的控件特性（隐含）
	 */

	public static final Property horizontalAlignmentProperty = new Property(ImageControl.class, BaseControl.horAlignmentProperty, BaseControl.HorizontalAlignment.Center);
	/**
	 * Image placement defaults to centered on both axes; isPersistable keeps these two alignment
	 * properties out of the saved output.
	 */
	public static final Property verticalAlignmentProperty = new Property(ImageControl.class, BaseControl.verAlignmentProperty, BaseControl.VerticalAlignment.Center);

	/**
	 * 目前已知的控件特性（隐式构造）
	 */

	public static final Property contentProperty = new Property(ImageControl.class, "content", (Object) null, 4098);

	/**
	 * 目前已知的控件特性（隐式构造）
	 */

	public static enum ColorMode {
		Original,	// 原色
		Gray256,	// 256级灰度
		BlackWhite,	// 黑白二值
		HalfTone,	// 半调图像
	}

	/**
	 * Defaults to HalfTone through DEFAULT_COLOR_MODE; getColorMode reads it back as an enum by
	 * matching against ColorMode.values().
	 */
	public static final Property colorModeProperty = new Property(ImageControl.class, "colorMode", ColorMode.values(), DEFAULT_COLOR_MODE, 4130);

	/**
	 * onUnmatchedProperties sets this back to false whenever it is reported as unmatched.
	 */
	public static final Property tileProperty = new Property(ImageControl.class, "tile;imageTile", false, 4098);

	/**
	 * Default 128. toBlackWhite turns gray strictly above it white, while the dither routines turn
	 * gray at or above it white; zero and negative values get their own handling in those methods.
	 */
	public static final Property thresholdProperty = new Property(ImageControl.class, "threshold", 128, 4098);

	/**
	 * Default 3, which toHalftone maps to sierraDither; toHalftone also uses sierraDither for any
	 * value outside 1 to 5.
	 */
	public static final Property halftoneModeProperty = new Property(ImageControl.class, "halftoneMode", 3, 34);

	/**
	 * 目前已知的控件特性（隐含）
	 */

	protected static final ClassRegistry.ClassInfo classInfo = new ClassRegistry.ClassInfo(ImageControl.class, new XmlTagSerializer.TagCreator() {
		@Override
		public Object create(XmlTagSerializer.TypeContext typeContext) {
			// The type context handed to the creator must be a LabelViewSettings, or this cast
			// throws.
			return new ImageControl((LabelViewSettings)typeContext);
		}

		@Override
		public String getTagName() {
			return "Image;Photo";
		}
	});

	/**
	 * 类成员变量
	 */

	protected Map bitmapCache;

	/**
	 * 构造对象
	 */
	public ImageControl(LabelViewSettings viewSettings) {
		super(viewSettings);
	}

	/**
	 * 重载基类方法
	 */

	@Override
	protected void collectChildren(Map childMap) {
		super.collectChildren(childMap);
		// Only a non-empty String content is added, keyed by StringUtils.upperKey of it with the
		// original string as value; null or non-string content adds nothing.
		Object content = getPropertyValue(contentProperty);
		if (content instanceof String) {
			String s = (String)content;
			if (!TextUtils.isEmpty(s))
				childMap.put(StringUtils.upperKey(s), s);
		}
	}

	@Override
	protected void onDraw(DrawContext drawContext) {
		super.onDraw(drawContext);

		// 获得需要绘制的位图
		Bitmap bmp = getCachedBitmap();
		// Printing replaces the cached screen bitmap with a fresh render at this control's pixel
		// size; that render is not stored in bitmapCache.
		if (drawContext.result == DrawResult.Print)
			bmp = renderBitmap(this, getColorMode(), true);

		// An Excel-bound image with a data source and no bitmap draws nothing at all, so it gets
		// no placeholder either.
		if (bmp == null && hasDataSource() && (getContentType() == ContentType.Excel)) {
			return ;
		} else if (bmp == null && (drawContext.result != DrawResult.Print)) {
			// Only on screen, and only when the manager allows it, a placeholder resource is drawn
			// after the color mode is forced to Original.
			if (getDocument().getManager().isShownNullImageIfContentNull()) {
				setColorMode(ColorMode.Original);
				bmp = DzBitmap.loadResource(DrawableIds.label_null_image);
			}
		}

		if (bmp == null)
			return ;

		// Tiled images are stretched over the whole control rectangle, ignoring aspect ratio and
		// both alignments.
		if (isTile()) {
			drawContext.canvas.drawBitmap(bmp, null, new RectF(0, 0, drawContext.pixelWidth, drawContext.pixelHeight), drawContext.paint);
			return ;
		}

		int pw = bmp.getWidth();
		int ph = bmp.getHeight();
		// hh is the height the bitmap would have at the control's width, and ww is the width it
		// would have at the control's height. Example: a 200x100 bitmap in a 300x300 control gives
		// hh=150 and ww=600.
		float hh = (float)ph * drawContext.pixelWidth / pw;
		float ww = (float)pw * drawContext.pixelHeight / ph;
		int rw = 0, rh = 0, rx = 0, ry = 0;
		// When scaling to full width still fits the height, the image fills the width and vertical
		// alignment picks ry. In the 200x100 example it is drawn 300x150, and centered gives
		// ry=(300-150)/2=75.
		if (hh < drawContext.pixelHeight) {
			rw = (int)drawContext.pixelWidth;
			rh = (int)hh;
			switch (getVerAlignment()) {
			case Top:
				break;
			case Bottom:
				ry = (int)(drawContext.pixelHeight - rh);
				break;
			default:
				ry = (int)((drawContext.pixelHeight - rh) / 2);
				break;
			}
		} else {
			// Otherwise the image fills the height and horizontal alignment picks rx. Example: a
			// 100x200 bitmap in 300x300 gives ww=150, so centered gives rx=75.
			rw = (int)ww;
			rh = (int)drawContext.pixelHeight;
			switch (getHorAlignment()) {
			case Left:
				break;
			case Right:
				rx = (int)(drawContext.pixelWidth - rw);
				break;
			default:
				rx = (int)((drawContext.pixelWidth - rw) / 2);
				break;
			}
		}
		// A null source rectangle draws the whole bitmap into the computed destination.
		drawContext.canvas.drawBitmap(bmp, null, new Rect(rx, ry, rx + rw, ry + rh), drawContext.paint);
	}

	@Override
	protected void clearPropertyState(Property property) {
		super.clearPropertyState(property);
		// Every property except position, draw color and color mode flushes the bitmap cache. The
		// cache key already contains the color mode, so a mode change selects a different entry
		// instead.
		if ((property != xOrYProperty) && (property != drawColorProperty) && (property != colorModeProperty))
			markAsInternal();
	}

	@Override
	public String getContent() {
		return (String)getPropertyValue(contentProperty);
	}
	/**
	 * 重载基类虚拟方法
	 */

	@Override
	protected boolean ensureSynced() {
		// Both syncs are evaluated into separate variables so neither is skipped by
		// short-circuiting; the result is true if either one reports a change.
		boolean changed1 = loadImageProperty(contentProperty);
		boolean changed2 = super.ensureSynced();
		return changed1 || changed2;
	}

	@Override
	public ClassRegistry.ClassInfo getTypeInfo() {
		return classInfo;
	}

	@Override
	public String getPlaceholderText() {
		return null;
	}

	@Override
	public boolean setContent(String value) {
		// A trailing "_dtmp" is stripped, ignoring case, before storing. loadBitmap appends it
		// again when building the template file path.
		value = StringUtils.removeSuffixIgnoreCase(value, "_dtmp");
		return setPropertyValue(contentProperty, value);
	}

	@Override
	public void onUnmatchedProperties(List unmatchedProperties) {
		// Only tileProperty is acted on; any other unmatched property is ignored, and a null list
		// does nothing.
		if (unmatchedProperties != null)
		for (Property property : (List<Property>)unmatchedProperties) {
			if (property == tileProperty)
				setTile(false);
		}
	}



	@Override
	protected boolean isPersistable(Property property) {
		// The two alignment properties and contentIdProperty are never persisted; all other
		// properties defer to the base class.
		if ((property == horizontalAlignmentProperty)
				|| (property == verticalAlignmentProperty)
				|| (property == contentIdProperty))
			return false;
		return super.isPersistable(property);
	}

	/**
	 * The default size is square: height reuses getDefaultWidth.
	 */
	public double getDefaultHeight() {
		return getDefaultWidth();
	}

	/**
	 * 类无特性方法
	 */

	/**
	 * 计算点大小
	 */
	public double getDefaultWidth() {
		// Ungrouped example: a wide 50x30 label gives 30*0.4=12, and a label that is neither wide
		// nor tall, 40x40, gives min(40,40)*0.3=12. A grouped image always gets 10.0.
		if (!isGrouped()) {
			LabelControl label = (LabelControl)getDocument().getRootControl();
			return (label.isWide() ? label.getHeight() : label.isTall() ? label.getWidth() : Math.min(label.getWidth(), label.getHeight())) * (label.isWide() || label.isTall() ? 0.4 : 0.3);
		} else {
			return 10.0;
		}
	}

	/**
	 * 获得缓存的位图渲染对象
	 */
	protected Bitmap getCachedBitmap() {
		// The map is created lazily here; markAsInternal sets it back to null after recycling its
		// bitmaps.
		if (bitmapCache == null)
			bitmapCache = new HashMap();

		int[] drawColor = getFillColors(false);
		// One entry exists per pair of color mode and first fill color, for example "HalfTone_"
		// followed by IntValue.intToHex of that color.
		String key = getColorMode().toString() + "_" + IntValue.intToHex(drawColor[0]);
		Bitmap bmp = (Bitmap)bitmapCache.get(key);
		// A null render is stored but reads back as null, so rendering is retried on every draw
		// until a bitmap is produced.
		if (bmp == null) {
			bmp = renderBitmap(this, getColorMode(), false);
			bitmapCache.put(key, bmp);
		}
		return bmp;
	}
	/**
	 * 加载外部图像
	 */
	public Bitmap loadBitmap() {
		String imageFile = "";
		// 不能直接获取的特殊用法
		if (getDocument().hasDataSource(true) && (getContentType() == ContentType.Excel)) {
			DataInfo di = getDocument().getDataInfo(); //检查对应的字段信息
			if (di != null) {
				String imageDir = PathUtils.ensureTrailingSeparator(AppPaths.DATA_DIR + FileUtils.getBaseName(di.mFileName) + ".images");
				imageFile = imageDir + getDisplayContent();
			} else {
				return null;
			}
		} else if (getContentType() == ContentType.Excel) {
			return loadExcelImage();
		} else { // 默认从模板文件中加载位图
			// The suffix is removed before being appended, so it appears exactly once even if the
			// content already ends with it.
			imageFile = StringUtils.removeSuffixIgnoreCase(getDocument().getDirectory() + getContent(), "_dtmp" ) + "_dtmp";
		}

		if (FileUtils.isExistingFile(imageFile)) {
			// The file is decoded at the control's logical size converted to screen units. A
			// missing file returns null.
			return DzBitmap.decodeFile(imageFile, (int)getManager().lengthToScreen(getLogicalWidth()), (int)getManager().lengthToScreen(getLogicalHeight()), Color.BLACK);
		}

		return null;
	}

	/**
	 * 渲染指定控件的位图
	 */
	public Bitmap renderBitmap(ImageControl imageControl, ColorMode colorMode, boolean isPixel) {
		// A null mode falls back to HalfTone.
		if (colorMode == null)
			colorMode = DEFAULT_COLOR_MODE;

		// On the print path the given control's pixel size is used, and the converted bitmap is
		// returned without recoloring or blur.
		if (isPixel) {
			Bitmap bmp = loadBitmap();
			bmp = applyColorMode(bmp, colorMode, (int)imageControl.getPixelWidth(), (int)imageControl.getPixelHeight(), imageControl.getThreshold(), getHalftoneMode(), isPixel);
			return bmp;
		}

		// On the screen path the conversion is sized to the whole label in screen units, not to
		// this control.
		LabelControl label = (LabelControl)getDocument().getRootControl();
		Bitmap bmp = loadBitmap();
		bmp = applyColorMode(bmp, colorMode, (int)getManager().lengthToScreen(label.getWidth()), (int)getManager().lengthToScreen(label.getHeight()), imageControl.getThreshold(), getHalftoneMode(), false);
		// In the two two-level modes, every non-transparent pure black pixel is replaced by the
		// first fill color, and the result is then blurred with DzBitmap.blur at 0.1f; all other
		// pixels keep their value.
		if ((colorMode == ColorMode.BlackWhite) || (colorMode == ColorMode.HalfTone)) {
			int[] drawColors = getFillColors(false);
			// The fill colors are read first, but a missing bitmap still returns null before any
			// pixel work.
			if (bmp == null)
				return null;
			int pw = bmp.getWidth(), ph = bmp.getHeight();
			int[] pixels = new int[ph * pw];
			bmp.getPixels(pixels, 0, pw, 0, 0, pw, ph);
			for (int i = 0; i < pixels.length; ++i) {
				int color = pixels[i];
				if ((Color.alpha(color) != 0) && (Color.red(color) == 0) && (Color.green(color) == 0) && (Color.blue(color) == 0))
					pixels[i] = drawColors[0];
			}
			bmp = Bitmap.createBitmap(pixels, pw, ph, Bitmap.Config.ARGB_8888);
			bmp = DzBitmap.blur(DzApplication.getContext(), bmp, 0.1f);
			return bmp;
		}
		return bmp;
	}

	public ColorMode getColorMode() {
		return (ColorMode)getEnumOf(ColorMode.values(), colorModeProperty);
	}

	public int getHalftoneMode() {
		return getInt(halftoneModeProperty);
	}

	@Override
	public void writeTypedProperty(XmlSerializer ser, Property property, String ns) throws IOException {
		// Only content is written specially. When the manager's dirty flag is set, the document
		// directory is prefixed and the text goes through BaseControl.encodePassword with the
		// extension of the suffix-free content. Otherwise the content is written without its
		// suffix. All other properties go to the base class.
		if (property == contentProperty) {
			final String v = getDisplayContent();
			if (getManager().dirty) {
				String content = getDocument().getDirectory() + v;
				content = BaseControl.encodePassword(content, FileUtils.getExtensionOf(StringUtils.removeSuffixIgnoreCase(v, "_dtmp"), false, false));
				XmlTagSerializer.writeTextTag(ser, property.name, content, ns);
			} else {
				// we must remove _dtmp
				String value = StringUtils.removeSuffixIgnoreCase(v, "_dtmp");
				XmlTagSerializer.writeTextTag(ser, property.name, value, ns);
			}
		} else {
			super.writeTypedProperty(ser, property, ns);
		}
	}

	public boolean isTile() {
		return getBoolean(tileProperty);
	}

	/**
	 * 加载Excel图片字段对应的图片数据
	 */
	public Bitmap loadExcelImage() {
		// The cell is read for getDataColumn under the resolved column name. A String is loaded as
		// a file path, a Bitmap is returned as it is, a Drawable is drawn into a new bitmap, and
		// anything else gives null.
		if (getContentType() != ContentType.Excel)
			return null;

		try {
			String column = getDataColumnName();
			column = getDocument().resolveText(column);

			Object v = getDocument().getCellValue(getDataColumn(), column);
			if (v instanceof String)
				return DzBitmap.loadFile((String)v);
			else if (v instanceof Bitmap)
				return (Bitmap)v;
			else if (v instanceof Drawable)
				return DzBitmap.drawableToNewBitmap((Drawable)v);
			else
				return null;
		} catch (Throwable e) {
			// Any Throwable is printed, and the method then falls through to return null.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 类无特性方法（隐含）
	 */

	/**
	 * 对图像应用指定的颜色模式（宽高不小于0时先缩放位图）
	 */
	public static Bitmap applyColorMode(Bitmap bitmap, ColorMode colorMode, int minWidth, int minHeight, int threshold, int halftoneMode, boolean isPixcel) {
		// Null input gives null. Gray256 and BlackWhite scale and convert through the helpers, and
		// HalfTone returns directly. Original or a null mode returns the bitmap unchanged and
		// unscaled.
		if (bitmap == null)
			return null;

		if (colorMode != null) {
			switch (colorMode) {
			case Gray256:
				bitmap = toGray(bitmap, minWidth, minHeight);
				break;
			case BlackWhite:
				bitmap = toBlackWhite(bitmap, minWidth, minHeight, threshold);
				break;
			case HalfTone:
				bitmap = toHalftone(bitmap, minWidth, minHeight, threshold, halftoneMode, isPixcel);
				return bitmap;
			case Original:
			default:
				break;
			}
		}

		return bitmap;
	}

	/**
	 * 在像素数组中增加整数误差值，并且保证不溢出
	 */
	public static boolean addPixelError(int[] pixels, int index, double error) {
		// Only the upper bound is checked here; the dither callers keep the index non-negative
		// through their row and column tests.
		if ((pixels == null) || (pixels.length <= index))
			return false;

		int color = pixels[index];
		int R = Color.red(color);
		// This keeps pixels already at 0 to 4 or 251 to 255 fixed, so values that are near black
		// or near white do not drift.
		if ((R < 5) || (R > 250)) // 过白或者过黑的颜色不处理
			return false;

		// Only the red channel is read, because the pixels were already made gray. The result is
		// clamped to 0..255. For example, 200 plus an error of 70
		// gives 270, which becomes 255.
		R += (int)Math.round(error);
		R = Math.max(0, Math.min(0xff, R));
		pixels[index] = Color.argb(Color.alpha(color), R, R, R);
		return true;
	}

	/**
	 * 将图像转换为黑白二值图像
	 * @param bmp 要转换的位图对象
	 * @param minWidth 新的位图的宽度
	 * @param minHeight 新的位图的高度
	 * @return
	 */
	public static Bitmap toBlackWhite(Bitmap bmp, int minWidth, int minHeight, int threshold) {
		// A negative width or height skips scaling; otherwise DzBitmap.scaleWithAspect is called
		// with true.
		bmp = minWidth < 0 || minHeight < 0 ? bmp : DzBitmap.scaleWithAspect(bmp, minWidth, minHeight, true);
		if (bmp == null)
			return null;

		try {
			int pw = bmp.getWidth(), ph = bmp.getHeight();
			int[] pixels = new int[pw * ph];
			bmp.getPixels(pixels, 0, pw, 0, 0, pw, ph);

			// With a positive threshold, weighted gray above it becomes white and anything else
			// becomes black, keeping alpha; with 128, gray 129 gives 255 and gray 128 gives 0. A
			// threshold of zero makes every pixel transparent white. A negative threshold leaves
			// pixels unchanged.
			for (int i = pixels.length - 1; i >= 0; --i) {
				int color = pixels[i];
				int gray = DzBitmap.weightedGray(Color.red(color), Color.green(color), Color.blue(color));
				if (threshold > 0) {
					gray = gray > threshold ? 0xFF : 0;
					pixels[i] = Color.argb(Color.alpha(pixels[i]), gray, gray, gray);
				} else if (threshold == 0) {
					pixels[i] = Color.argb(0, 0xFF, 0xFF, 0xFF);
				}
			}
			// Success always yields a new ARGB_8888 bitmap; any Throwable during conversion yields
			// null.
			bmp = Bitmap.createBitmap(pixels, pw, ph, Bitmap.Config.ARGB_8888);
		} catch (Throwable e) {
			bmp = null;
			e.printStackTrace();
		}

		return bmp;
	}

	/**
	 * 将图像转换为256级灰度位图
	 * @param bmp 要转换的位图对象
	 * @param minWidth 新的位图的宽度
	 * @param minHeight 新的位图的高度
	 * @return
	 */
	public static Bitmap toGray(Bitmap bmp, int minWidth, int minHeight) {
		bmp = minWidth < 0 || minHeight < 0 ? bmp : DzBitmap.scaleWithAspect(bmp, minWidth, minHeight, true);
		if (bmp == null)
			return null;

		try {
			int pw = bmp.getWidth(), ph = bmp.getHeight();
			int[] pixels = new int[pw * ph];
			bmp.getPixels(pixels, 0, pw, 0, 0, pw, ph);

			for (int i = pixels.length - 1; i >= 0; --i) {
				int color = pixels[i];
				int gray = DzBitmap.weightedGray(Color.red(color), Color.green(color), Color.blue(color));
				// The weighted gray is written to all three channels and alpha is kept. Later
				// helpers such as addPixelError rely on this when they read only the red channel.
				pixels[i] = Color.argb(Color.alpha(pixels[i]), gray, gray, gray);
			}
			bmp = Bitmap.createBitmap(pixels, pw, ph, Bitmap.Config.ARGB_8888);
		} catch (Throwable e) {
			bmp = null;
			e.printStackTrace();
		}

		return bmp;
	}

	/**
	 * 将图像转换为半调位图
	 * @param bmp 要转换的位图对象
	 * @param minWidth 新的位图的宽度
	 * @param minHeight 新的位图的高度
	 * @return
	 */
	public static Bitmap toHalftone(Bitmap bmp, int minWidth, int minHeight, int threshold, int halftoneMode, boolean isPixel) {
		bmp = minWidth < 0 || minHeight < 0 ? bmp : DzBitmap.scaleWithAspect(bmp, minWidth, minHeight, true);
		if (bmp == null)
			return null;

		try {
			int pw = bmp.getWidth(), ph = bmp.getHeight();
			int[] pixels = new int[pw * ph];
			bmp.getPixels(pixels, 0, pw, 0, 0, pw, ph);

			for (int i = pixels.length - 1; i >= 0; --i) {
				// With a positive threshold, pixels are first made gray with alpha kept. With zero
				// or below, every pixel becomes transparent white before dithering.
				if (threshold > 0) {
					int gray = DzBitmap.weightedGray(Color.red(pixels[i]), Color.green(pixels[i]), Color.blue(pixels[i]));
					pixels[i] = Color.argb(Color.alpha(pixels[i]), gray, gray, gray);
				} else
					pixels[i] = Color.argb(0, 0xFF, 0xFF, 0xFF);
			}

			// Values 1 to 5 select the kernel; 3 and any other value use sierraDither.
			switch(halftoneMode) {
			case 1:
				floydSteinbergDither(pixels, pw, ph, threshold);
				break;
			case 2:
				burkesDither(pixels, pw, ph, threshold);
				break;
			case 3:
				sierraDither(pixels, pw, ph, threshold);
				break;
			case 4:
				stuckiDither(pixels, pw, ph, threshold);
				break;
			case 5:
				jarvisDither(pixels, pw, ph, threshold);
				break;
			default:
				sierraDither(pixels, pw, ph, threshold);
				break;
			}
			bmp = Bitmap.createBitmap(pixels, pw, ph, Bitmap.Config.ARGB_8888);
		} catch (Throwable e) {
			bmp = null;
			e.printStackTrace();
		}

		return bmp;
	}

	/**
	 * Rows are scanned from the top and each row from the left. Each pixel's gray becomes 255 if
	 * it is at or above the threshold, else 0. The difference is pushed forward with weights 7, 3,
	 * 5 and 1 over 16 to the right, below-left, below and below-right. Example: gray 100 at
	 * threshold 128 becomes 0 and adds round(100*7/16)=44 to its right neighbor.
	 */
	protected static void floydSteinbergDither(int[] pixels, int pw, int ph, int threshold) {
		for(int i = 0; i < ph; ++i)
			for(int j = 0; j < pw; ++j) {
				int p = i * pw + j;
				int color = pixels[p];
				int oldColor = DzBitmap.weightedGray(Color.red(color), Color.green(color), Color.blue(color));
				int newColor = oldColor >= threshold ? 0xFF : 0;
				double error_diffusion = (double)(oldColor - newColor);
				// 抖动扩散
				if (j < pw - 1)
					addPixelError(pixels, p + 1, error_diffusion * 7D / 16D);
				// The j >= 1 test is needed because at j=0 the index p-1+pw would land on the last
				// pixel of the current row instead of the next row.
				if (j >= 1 && i < ph - 1)
					addPixelError(pixels, p - 1 + pw, error_diffusion * 3D / 16D);
				if (i < ph - 1)
					addPixelError(pixels, p + pw, error_diffusion * 5D / 16D);
				if (j < pw - 1 && i < ph - 1)
					addPixelError(pixels, p + pw + 1, error_diffusion * 1D / 16D);
				// The pixel is written only after its error has been spread, and its alpha is
				// kept.
				pixels[p] = Color.argb(Color.alpha(pixels[p]), newColor, newColor, newColor);
			}
	}

	/**
	 * Same scan and threshold as floydSteinbergDither, spreading over 32: weights 8 and 4 to the
	 * right, and 2, 4, 8, 4, 2 across the next row from two columns left to two columns right.
	 */
	protected static void burkesDither(int[] pixels, int pw, int ph, int threshold) {
		for(int i = 0; i < ph; ++i)
			for(int j = 0; j < pw; ++j) {
				int p = i * pw + j;
				int color = pixels[p];
				int oldColor = DzBitmap.weightedGray(Color.red(color), Color.green(color), Color.blue(color));
				int newColor = oldColor >= threshold ? 0xFF : 0;
				double error_diffusion = (double)(oldColor - newColor);
				// 抖动扩散
				if (j < pw - 1)
					addPixelError(pixels, p + 1, error_diffusion * 8D / 32D);
				if (j < pw - 2)
					addPixelError(pixels, p + 2, error_diffusion * 4D / 32D);
				if (j >= 2 && i < ph - 1)
					addPixelError(pixels, p - 2 + pw, error_diffusion * 2D / 32D);
				if (j >= 1 && i < ph - 1)
					addPixelError(pixels, p - 1 + pw, error_diffusion * 4D / 32D);
				if (i < ph - 1)
					addPixelError(pixels, p + pw, error_diffusion * 8D / 32D);
				if (j < pw - 1 && i < ph - 1)
					addPixelError(pixels, p + pw + 1, error_diffusion * 4D / 32D);
				if (j < pw - 2 && i < ph - 1)
					addPixelError(pixels, p + pw + 2, error_diffusion * 2D / 32D);
				pixels[p] = Color.argb(Color.alpha(pixels[p]), newColor, newColor, newColor);
			}
	}

	/**
	 * Reaches three rows, over 32: weights 5 and 3 to the right, then 2, 4, 5, 4, 2 on the next
	 * row, then 2, 3, 2 on the row after, centered on the pixel.
	 */
	protected static void sierraDither(int[] pixels, int pw, int ph, int threshold) {
		for(int i = 0; i < ph; ++i)
			for(int j = 0; j < pw; ++j) {
				int p = i * pw + j;
				int color = pixels[p];
				int oldColor = DzBitmap.weightedGray(Color.red(color), Color.green(color), Color.blue(color));
				int newColor = oldColor >= threshold ? 0xFF : 0;
				double error_diffusion = (double)(oldColor - newColor);
				// 抖动扩散
				if (j < pw - 1)
					addPixelError(pixels, p + 1, error_diffusion * 5D / 32D);
				if (j < pw - 2)
					addPixelError(pixels, p + 2, error_diffusion * 3D / 32D);

				if (j >= 2 && i < ph - 1)
					addPixelError(pixels, p - 2 + pw, error_diffusion * 2D / 32D);
				if (j >= 1 && i < ph - 1)
					addPixelError(pixels, p - 1 + pw, error_diffusion * 4D / 32D);
				if (i < ph - 1)
					addPixelError(pixels, p + pw, error_diffusion * 5D / 32D);
				if (j < pw - 1 && i < ph - 1)
					addPixelError(pixels, p + pw + 1, error_diffusion * 4D / 32D);
				if (j < pw - 2 && i < ph - 1)
					addPixelError(pixels, p + pw + 2, error_diffusion * 2D / 32D);

				if (j >= 1 && i < ph - 2)
					addPixelError(pixels, p - 1 + pw * 2, error_diffusion * 2D / 32D);
				if (i < ph - 2)
					addPixelError(pixels, p + pw * 2, error_diffusion * 3D / 32D);
				if (j < pw - 1 && i < ph - 2)
					addPixelError(pixels, p + pw * 2 + 1, error_diffusion * 2D / 32D);

				pixels[p] = Color.argb(Color.alpha(pixels[p]), newColor, newColor, newColor);
			}
	}

	/**
	 * Uses the same neighbor weights as jarvisDither, but divides them by 42 instead of 48.
	 */
	protected static void stuckiDither(int[] pixels, int pw, int ph, int threshold) {
		for(int i = 0; i < ph; ++i)
			for(int j = 0; j < pw; ++j) {
				int p = i * pw + j;
				int color = pixels[p];
				int oldColor = DzBitmap.weightedGray(Color.red(color), Color.green(color), Color.blue(color));
				int newColor = oldColor >= threshold ? 0xFF : 0;
				double error_diffusion = (double)(oldColor - newColor);
				// 抖动扩散
				if (j < pw - 1)
					addPixelError(pixels, p + 1, error_diffusion * 7D / 42D);
				if (j < pw - 2)
					addPixelError(pixels, p + 2, error_diffusion * 5D / 42D);
				if (j >= 2 && i < ph - 1)
					addPixelError(pixels, p - 2 + pw, error_diffusion * 3D / 42D);
				if (j >= 1 && i < ph - 1)
					addPixelError(pixels, p - 1 + pw, error_diffusion * 5D / 42D);
				if (i < ph - 1)
					addPixelError(pixels, p + pw, error_diffusion * 7D / 42D);
				if (j < pw - 1 && i < ph - 1)
					addPixelError(pixels, p + pw + 1, error_diffusion * 5D / 42D);
				if (j < pw - 2 && i < ph - 1)
					addPixelError(pixels, p + pw + 2, error_diffusion * 3D / 42D);

				if (j >= 2 && i < ph - 2)
					addPixelError(pixels, p - 2 + pw * 2, error_diffusion * 1D / 42D);
				if (j >= 1 && i < ph - 2)
					addPixelError(pixels, p - 1 + pw * 2, error_diffusion * 3D / 42D);
				if (i < ph - 2)
					addPixelError(pixels, p + pw * 2, error_diffusion * 5D / 42D);
				if (j < pw - 1 && i < ph - 2)
					addPixelError(pixels, p + pw * 2 + 1, error_diffusion * 3D / 42D);
				if (j < pw - 2 && i < ph - 2)
					addPixelError(pixels, p + pw * 2 + 2, error_diffusion * 1D / 42D);

				pixels[p] = Color.argb(Color.alpha(pixels[p]), newColor, newColor, newColor);
			}
	}

	/**
	 * Reaches two columns each side over three rows, over 48: weights 7 and 5 to the right, then
	 * 3, 5, 7, 5, 3, then 1, 3, 5, 3, 1.
	 */
	protected static void jarvisDither(int[] pixels, int pw, int ph, int threshold) {
		for(int i = 0; i < ph; ++i)
			for(int j = 0; j < pw; ++j) {
				int p = i * pw + j;
				int color = pixels[p];
				int oldColor = DzBitmap.weightedGray(Color.red(color), Color.green(color), Color.blue(color));
				int newColor = oldColor >= threshold ? 0xFF : 0;
				double error_diffusion = (double)(oldColor - newColor);
				// 抖动扩散
				if (j < pw - 1)
					addPixelError(pixels, p + 1, error_diffusion * 7D / 48D);
				if (j < pw - 2)
					addPixelError(pixels, p + 2, error_diffusion * 5D / 48D);
				if (j >= 2 && i < ph - 1)
					addPixelError(pixels, p - 2 + pw, error_diffusion * 3D / 48D);
				if (j >= 1 && i < ph - 1)
					addPixelError(pixels, p - 1 + pw, error_diffusion * 5D / 48D);
				if (i < ph - 1)
					addPixelError(pixels, p + pw, error_diffusion * 7D / 48D);
				if (j < pw - 1 && i < ph - 1)
					addPixelError(pixels, p + pw + 1, error_diffusion * 5D / 48D);
				if (j < pw - 2 && i < ph - 1)
					addPixelError(pixels, p + pw + 2, error_diffusion * 3D / 48D);

				if (j >= 2 && i < ph - 2)
					addPixelError(pixels, p - 2 + pw * 2, error_diffusion * 1D / 48D);
				if (j >= 1 && i < ph - 2)
					addPixelError(pixels, p - 1 + pw * 2, error_diffusion * 3D / 48D);
				if (i < ph - 2)
					addPixelError(pixels, p + pw * 2, error_diffusion * 5D / 48D);
				if (j < pw - 1 && i < ph - 2)
					addPixelError(pixels, p + pw * 2 + 1, error_diffusion * 3D / 48D);
				if (j < pw - 2 && i < ph - 2)
					addPixelError(pixels, p + pw * 2 + 2, error_diffusion * 1D / 48D);

				pixels[p] = Color.argb(Color.alpha(pixels[p]), newColor, newColor, newColor);
			}
	}

	/**
	 * 获取阈值
	 */
	public int getThreshold() {
		return getInt(thresholdProperty);
	}

	/**
	 * 清除缓存的位图
	 */

	@Override
	public void markAsInternal() {
		// Every non-null cached bitmap is recycled and the map is dropped, so getCachedBitmap
		// renders again; bitmaps handed out from the cache earlier must not be drawn after this.
		super.markAsInternal();

		if (bitmapCache != null) {
			for (Map.Entry e : (Set<Map.Entry>)bitmapCache.entrySet()) {
				Bitmap bmp = (Bitmap)e.getValue();
				if (bmp != null)
					bmp.recycle();
			}
			bitmapCache = null;
		}
	}

	/**
	 * 设置颜色模式
	 */
	public boolean setColorMode(ColorMode colorMode) {
		return setPropertyValue(colorModeProperty, colorMode);
	}

	/**
	 * 设置半调模式
	 */
	public boolean setHalftoneMode(int index) {
		// The index follows toHalftone's switch: 1 to 5 choose a kernel, and any other value
		// behaves like 3.
		return setInt(halftoneModeProperty, index);
	}

	/**
	 * 设置是否将图片单独展现为平铺图片
	 */
	public boolean setTile(boolean istile) {
		return setBoolean(tileProperty, istile);
	}

	/**
	 * 设置阈值（用于颜色模式转化）
	 */
	public boolean setThreshold(int threshold) {
		// A value of zero or below changes the conversion itself rather than just the cut point,
		// as described in toBlackWhite and toHalftone.
		return setInt(thresholdProperty, threshold);
	}
}
