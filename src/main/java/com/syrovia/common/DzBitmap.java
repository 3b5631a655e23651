/*
 * Static helpers that turn Android bitmaps into new bitmaps, encoded bytes or files: scaling,
 * resizing onto a white canvas, config conversion, rotation by the nested quarter-turn Direction,
 * flipping, blurring, tinting and whitening. They also decode from resources, files, streams and
 * URLs and encode to Base64 or to files. Many transforms return null on null input or on a caught
 * failure, and several return the input instance itself when nothing needs to change, so callers
 * must compare references before recycling. rotateAndConvert chains rotate and convertConfig and
 * frees the intermediate, and saveTo picks the encoder through extensionOf and
 * formatFromExtension, which map between formats and dotted suffixes.
 */
package com.syrovia.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.util.Base64;

import com.syrovia.view.ResourceUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A class to manipulate bitmap.
 */
public abstract class DzBitmap {
	/**
	 * Quarter-turn orientation whose value() is its angle in degrees; rotate feeds that angle
	 * straight into the rotation matrix.
	 */
	public static enum Direction implements EnumUtils.HasValue {
		Normal(0), Right90(90), Rotate180(180), Left90(270);

		private final int degrees;

		private Direction(int degrees) {
			this.degrees = degrees;
		}

		/**
		 * The angle is first brought into 0..359: -90 gives 360 - 90 = 270, so Left90, and 450
		 * gives 90, so Right90. The cases 1, 2 and 3 also map to the quarter turns, so
		 * quarter-turn counts are accepted too. Anything else falls back to Normal, including
		 * -360, which normalises to 360 and matches no case.
		 */
		public static Direction fromDegrees(int degrees) {
			switch (degrees < 0 ? 360 - (-degrees) % 360 : degrees % 360) {
				case 1:
				case 90:
					return Right90;
				case 2:
				case 180:
					return Rotate180;
				case 3:
				case 270:
					return Left90;
				default:
					return Normal;
			}
		}

		@Override
		public int value() {
			return degrees;
		}

		/**
		 * Adds the two angles: Left90 plus Rotate180 gives 450 % 360 = 90, which is Right90.
		 */
		public Direction rotateBy(Direction o) {
			return fromDegrees((this.degrees + o.degrees) % 360);
		}
	}

	/**
	 * Stretches to exactly w by h and ignores the aspect ratio.
	 */
	public static final Bitmap scale(Bitmap b, int w, int h) {
		return scaleWithAspect(b, w, h, false);
	}

	/**
	 * A width or height of zero or less keeps that source dimension. When size and config already
	 * match, the same instance comes back, so a caller must not recycle both input and result.
	 * Otherwise the source is stretched onto a new bitmap that was first filled white, so
	 * transparent source pixels come out white; any exception gives null.
	 */
	public static final Bitmap resize(Bitmap b, int w, int h, Bitmap.Config newConfig) {
		if (b == null) {
			return null;
		}
		if (w <= 0) {
			w = b.getWidth();
		}
		if (h <= 0) {
			h = b.getHeight();
		}
		if (w == b.getWidth() && h == b.getHeight() && b.getConfig() == newConfig) {
			return b;
		}

		try {
			Bitmap bitmap = Bitmap.createBitmap(w, h, newConfig);

			Rect oldRect = new Rect(0, 0, b.getWidth(), b.getHeight());
			Rect newRect = new Rect(0, 0, w, h);

			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			paint.setAntiAlias(true);
			paint.setFilterBitmap(false);
			paint.setSubpixelText(true);
			paint.setDither(true);

			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(Color.WHITE);
			canvas.drawBitmap(b, oldRect, newRect, paint);

			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Each scale factor is target over source, and keepAspect uses the smaller one on both axes: a
	 * 200 by 100 bitmap asked for 100 by 100 gets factors 0.5 and 1.0, uses 0.5 and comes out 100
	 * by 50. Throwable is caught, so an out-of-memory error also yields null.
	 */
	public static final Bitmap scaleWithAspect(Bitmap b, int w, int h, boolean keepAspect) {
		if (b == null) {
			return null;
		}
		try {
			int width = b.getWidth();
			int height = b.getHeight();

			float scaleWidth = ((float) w) / width;
			float scaleHeight = ((float) h) / height;
			if (keepAspect) {
				scaleWidth = scaleHeight = Math.min(scaleWidth, scaleHeight);
			}

			// 取得想要缩放的matrix参数
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);

			// 得到新的图片
			return Bitmap.createBitmap(b, 0, 0, width, height, matrix, true);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Redraws the pixels over a white fill into a new bitmap of the target config, so transparency
	 * is lost as in resize; the input itself is returned when its config already matches.
	 */
	public static final Bitmap convertConfig(Bitmap b, Bitmap.Config newConfig) {
		if (b == null) {
			return null;
		}
		if (b.getConfig() == newConfig) {
			return b;
		}

		try {
			Bitmap bitmap = Bitmap.createBitmap(b.getWidth(), b.getHeight(), newConfig);

			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			paint.setAntiAlias(true);
			paint.setFilterBitmap(false);
			paint.setSubpixelText(true);
			paint.setDither(true);

			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(Color.WHITE);
			canvas.drawBitmap(b, 0, 0, paint);

			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static final Bitmap rotateAndConvert(Bitmap b, Direction direction, Bitmap.Config newConfig) {
		Bitmap d = rotate(b, direction);
		Bitmap r = convertConfig(d, newConfig);
		// rotate and convertConfig may each hand back their argument, so the intermediate is
		// recycled only when it is neither the caller's input nor the result, which keeps both
		// usable.
		if (d != null && d != b && d != r) {
			d.recycle();
		}
		return r;
	}

	/**
	 * 图片转base64
	 */
	public static String toBase64Jpeg(Bitmap bit) {
		// Encodes at JPEG quality 100; Base64.DEFAULT inserts line breaks into the text, and a
		// null bitmap or an IOException leaves the result null.
		String fileBase64 = null;
		ByteArrayOutputStream baos = null;
		try {
			if (bit != null) {
				baos = new ByteArrayOutputStream();
				int options = 100;
				bit.compress(Bitmap.CompressFormat.JPEG, options, baos);
				baos.flush();
				baos.close();
				byte[] imageByte = baos.toByteArray();

				fileBase64 = Base64.encodeToString(imageByte, Base64.DEFAULT);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (baos != null) {
				try {
					baos.flush();
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return fileBase64;
	}


	/**
	 * 按Bitmap压缩格式获取文件后缀名
	 *
	 * @param format Bitmap压缩格式
	 * @return 文件后缀名
	 */
	public static String extensionOf(Bitmap.CompressFormat format) {
		// The suffixes carry a leading dot, the form formatFromExtension reads back, and a null or
		// unlisted format also gives .png.
		if (format != null) {
			switch (format) {
				case PNG:
					return ".png";
				case JPEG:
					return ".jpg";
				case WEBP:
				case WEBP_LOSSY:
				case WEBP_LOSSLESS:
					return ".webp";
			}
		}
		return ".png";
	}

	/**
	 * Encoder used by compressToSize for every attempt.
	 */
	public final static Bitmap.CompressFormat jpegFormat = Bitmap.CompressFormat.JPEG;

	/**
	 * maxSize is a byte limit on the JPEG encoding, and zero or less returns the input untouched.
	 * The bytes of the last attempt are decoded back into a new bitmap, so the result keeps its
	 * dimensions but carries the JPEG loss and no transparency.
	 */
	public static Bitmap compressToSize(Bitmap bitmap, int maxSize) {

		if (maxSize <= 0) return bitmap;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(jpegFormat, 100, baos);
		int options = 90;

		while (true) {

			// Quality starts at 100, then 90, 80 and so on; options reaches 0 only right after the
			// quality-10 encoding, so at most ten encodings run and the quality-10 one is kept
			// even if still above maxSize.
			if (baos.toByteArray().length <= maxSize || options <= 0) break;

			baos.reset();
			bitmap.compress(jpegFormat, options, baos);
			options -= 10;
		}

		ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
		Bitmap newBitmap = BitmapFactory.decodeStream(bais, null, null);
		try {
			baos.close();
			bais.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newBitmap;
	}

	/**
	 * Works on a mutable ARGB_8888 copy, leaving the input as is, and turns every pixel with any
	 * alpha into white at that same alpha, so a shape keeps its outline and soft edges but loses
	 * its colour; fully transparent pixels stay untouched. Pixels are read and written one at a
	 * time.
	 */
	public static Bitmap whiteOut(Bitmap srcOrigin) {
		Bitmap src = srcOrigin.copy(Bitmap.Config.ARGB_8888, true);
		int picw = src.getWidth();
		int pich = src.getHeight();
		for (int x = 0; x < picw; x++) {
			for (int y = 0; y < pich; y++) {

				//获取源图像对应位置像素点的ARGB值
				int color = src.getPixel(x, y);

				//解析
				int a = Color.alpha(color);
				if (a > 0) {
					src.setPixel(x, y, Color.argb(a, 0xFF, 0xFF, 0xFF));
				}
			}
		}
		return src;
	}

	/**
	 * A BitmapDrawable hands back its own bitmap, shared with the drawable, so recycling it
	 * affects the drawable; drawableToNewBitmap gives a private one. Other drawables are drawn at
	 * their intrinsic size into ARGB_8888, or RGB_565 when the drawable reports itself opaque.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}

		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawable.draw(canvas);

		return bitmap;
	}

	/**
	 * Always renders into a new bitmap, even for a BitmapDrawable, with the same size and config
	 * rules as drawableToBitmap.
	 */
	public static Bitmap drawableToNewBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}

		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawable.draw(canvas);

		return bitmap;
	}

	/**
	 * Reverse of extensionOf: expects the leading dot, ignores case and treats .jpeg like .jpg; an
	 * empty or unrecognised suffix gives PNG.
	 */
	public static Bitmap.CompressFormat formatFromExtension(String ext) {
		Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
		if (!StringUtils.isEmpty(ext)) {
			if (ext.equalsIgnoreCase(".jpg") || ext.equalsIgnoreCase(".jpeg")) {
				format = Bitmap.CompressFormat.JPEG;
			} else if (ext.equalsIgnoreCase(".png")) {
				format = Bitmap.CompressFormat.PNG;
			} else if (ext.equalsIgnoreCase(".webp")) {
				format = Bitmap.CompressFormat.WEBP;
			}
		}
		return format;
	}

	/**
	 * 将一个bitmap水平(flipMode=0)、垂直(flipMode=1)或同时水平竖直(flipMode=2)翻转
	 *
	 * @param b        bitmap图形
	 * @param flipMode 取值[0,1,2]
	 * @return 返回一个bitmap图形，失败返回null
	 */
	public static final Bitmap flip(Bitmap b, int flipMode) {
		if (b == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		if (flipMode == 0) {
			// 水平翻转
			matrix.postScale(-1, 1);
		} else if (flipMode == 1) {
			// 竖直翻转
			matrix.postScale(1, -1);
		} else if (flipMode == 2) {
			// 水平，竖直翻转
			matrix.postScale(-1, -1);
		} else {
			// Modes outside 0 to 2 yield null rather than an unflipped copy.
			return null;
		}
		try {
			// The negative scale mirrors around the origin, and createBitmap shifts the
			// transformed bounds back to start at zero, so the result has the input's size.
			return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Runs the RenderScript intrinsic blur from an allocation of the input into a new bitmap of
	 * the same size and config, so the input pixels are not written. Element.U8_4 expects four
	 * bytes per pixel, as ARGB_8888 provides, and ScriptIntrinsicBlur accepts radii above 0 up to
	 * 25. The RenderScript context is created per call and destroyed only after the result is
	 * copied out.
	 */
	public static Bitmap blur(Context context, Bitmap image, float radius) {
		if (image == null) {
			return null;
		}

		final Bitmap inputBitmap = image;
		final Bitmap outputBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), image.getConfig());
		final RenderScript rs = RenderScript.create(context);
		final ScriptIntrinsicBlur intrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
		final Allocation inAlloc = Allocation.createFromBitmap(rs, inputBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
		final Allocation outAlloc = Allocation.createFromBitmap(rs, outputBitmap);

		intrinsicBlur.setRadius(radius);
		intrinsicBlur.setInput(inAlloc);
		intrinsicBlur.forEach(outAlloc);
		outAlloc.copyTo(outputBitmap);
		rs.destroy();

		return outputBitmap;
	}

	/**
	 * 从Drawable资源文件加载Bitmap
	 *
	 * @param id Drawable资源Id
	 * @return 返回一个bitmap图形，失败返回null
	 */
	public static Bitmap loadResource(int id) {
		try {
			// Decodes through the context held by ResourceUtils; an exception gives null.
			return BitmapFactory.decodeResource(ResourceUtils.getContext().getResources(), id);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 从文件加载Bitmap
	 *
	 * @param path 文件路径
	 * @return 返回一个bitmap图形，失败返回null
	 */
	public static Bitmap loadFile(String path) {
		// The zero size and black fill only matter for the SVG branch of decodeFile.
		return decodeFile(path, 0, 0, Color.BLACK);
	}

	public static Bitmap decodeFile(String path, int width, int height, int fillColor) {
		if (!FileUtils.isExistingFile(path)) {
			return null;
		}

		// A path ending in svg_dtmp is rendered by SVGParser at width by height with fillColor;
		// for other files the size and colour are unused.
		if (StringUtils.endsWith(path, "svg_dtmp")) {
			return new SVGParser().parSVGFile(path, width, height, fillColor);
		}

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inTempStorage = new byte[4 * 1024];
		// On OutOfMemoryError the sample size grows by one and decoding retries, so the image is
		// read at a coarser scale each time; the loop ends on the first decode that returns,
		// bitmap or null, or on another exception, which gives null.
		long count = 1L;
		while (true) {
			try {
				opts.inSampleSize = (int) count;
				return BitmapFactory.decodeFile(path, opts);
			} catch (OutOfMemoryError e) {
				++count;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * Decodes as RGB_565, two bytes per pixel with no alpha channel; a missing file or any
	 * exception gives null.
	 */
	public static Bitmap decodeLowMemory(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;   //表示16位位图,565代表对应三原色占的位数
		options.inPurgeable = true;
		options.inInputShareable = true;
		FileInputStream is = null;
		Bitmap bitmap = null;
		try {
			if (FileUtils.isExistingFile(filePath)) {
				is = new FileInputStream(filePath);
				bitmap = BitmapFactory.decodeStream(is, null, options);
			}
		} catch (Exception e) {
			//ignore
			return bitmap;
		}
		if (is != null) {
			try {
				is.close();
			} catch (Exception e) {
				//ignore
			}
		}

		return bitmap;
	}

	/**
	 * Skips null and already recycled bitmaps, so calling it twice on the same bitmap is harmless.
	 */
	public static void recycleSafely(final Bitmap bmp) {
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
		}
	}

	/**
	 * 将一个bitmap旋转degrees角度
	 *
	 * @param b       bitmap图形
	 * @param degrees 旋转角度
	 * @return 返回一个bitmap图形，失败返回null
	 */
	public static final Bitmap rotate(Bitmap b, Direction degrees) {
		if (b == null) {
			return null;
		}

		Matrix matrix = new Matrix();
		// Rotating about the centre and letting createBitmap fit the rotated bounds makes Right90
		// and Left90 swap width and height, so 400 by 300 becomes 300 by 400.
		matrix.setRotate(degrees.value(), (float) b.getWidth() / 2, (float) b.getHeight() / 2);
		try {
			return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 把一个bitmap保存为文件
	 *
	 * @param bitmap    要保存的bitmap
	 * @param fileName 文件名
	 */
	public static boolean save(final Bitmap bitmap, final String fileName) {
		// Passes quality 95 and no fallback format, so the extension in fileName picks the encoder
		// and a name without one is saved with .png appended.
		return save(bitmap, fileName, 95);
	}

	/**
	 * 把一个bitmap保存为文件
	 *
	 * @param bitmap  要保存的bitmap
	 * @param fileName 文件名
	 * @param quality 图片质量(0-100) JPEG格式压缩有效
	 */
	public static boolean save(final Bitmap bitmap, final String fileName, int quality) {
		return saveTo(bitmap, fileName, quality, null);
	}

	/**
	 * 把一个bitmap保存为文件
	 *
	 * @param bitmap  要保存的bitmap
	 * @param path 文件名
	 * @param quality 图片质量(0-100) JPEG格式压缩有效
	 * @param format  图片格式
	 * @return 是否保存成功
	 */
	public static boolean saveTo(final Bitmap bitmap, final String path, int quality, Bitmap.CompressFormat format) {
		if (bitmap == null || TextUtils.isEmpty(path)) {
			return false;
		}

		// Out-of-range quality is replaced, not clamped: 150 becomes 95, not 100. PNG encoding
		// ignores quality.
		if (quality < 0 || quality > 100) {
			quality = 95;
		}

		// 修改文件名,必须入参有文件名，如果文件名没有后缀名
		String finalPath = path;
		// A trailing "_dtmp" is stripped from the extension so that temporary names still select
		// the real format. The format comes from the extension in the path, and the format
		// argument only supplies a suffix when the path has no extension. In that case ext takes
		// the suffix of the format argument, so the file is encoded in that format.
		String ext = StringUtils.removeSuffixIgnoreCase(FileUtils.getExtension(finalPath), "_dtmp");
		if (TextUtils.isEmpty(ext)) {
			ext = extensionOf(format);
			finalPath += ext;
		}

		Bitmap.CompressFormat compressFormat = formatFromExtension(ext);

		FileOutputStream fileOutputStream = null;
		try {
			// The parent directory is created when missing, and failure returns false before any
			// file is opened; the result is compress's own success flag, and finally closes the
			// stream on every path that opened it.
			if (!FileUtils.ensureDirExists(FileUtils.getParentPath(finalPath))) {
				return false;
			}
			File file = new File(finalPath);
			fileOutputStream = new FileOutputStream(file);
			return bitmap.compress(compressFormat, quality, fileOutputStream);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * Draws through SRC_IN, so each pixel takes the given colour with its alpha multiplied by the
	 * source pixel's alpha: an opaque icon becomes a solid silhouette and transparent parts stay
	 * transparent. The result is a new bitmap with the source's size and config.
	 */
	public static Bitmap tint(Bitmap sourceBitmap, int color) {
		if (sourceBitmap == null) {
			return null;
		}
		Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(),
				sourceBitmap.getConfig());
		Canvas canvas = new Canvas(resultBitmap);
		Paint paint = new Paint();
		paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(sourceBitmap, 0, 0, paint);
		return resultBitmap;
	}

	/**
	 * Fully transparent colours count as white, 255; the rest go through weightedGray, so the
	 * result stays within 0 to 255.
	 */
	public static int colorLuminance(int c) {
		if (Color.alpha(c) == 0) {
			return 255;
		}
		return weightedGray(Color.red(c), Color.green(c), Color.blue(c));
	}

	public static int weightedGray(int r, int g, int b) {
		// The three weights add up to 65536, so shifting right by 16 gives a weighted average:
		// 255, 255, 255 gives exactly 255, and pure red 255, 0, 0 gives 5013555 >> 16 = 76. The
		// mask keeps one byte.
		return (19661 * r + 38666 * g + 7209 * b) >> 16 & 0xFF;
	}

	// 从网址下载图片（阻塞调用），失败返回null
	public static Bitmap loadUrl(String url) {
		java.io.InputStream is = null;
		try {
			java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
			// Connecting and reading each time out after 15 seconds, and the stream is closed in
			// finally whether decoding succeeds or not; as blocking network I/O this is refused by
			// Android on the main thread.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			is = conn.getInputStream();
			return BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (is != null) is.close();
			} catch (java.io.IOException e) {
				// ignored
			}
		}
	}

	/* 同一操作在调用方使用的其它名称 */
}
