/*
 * Draws one table row on a canvas: an optional select checkbox cell, an optional row-number cell,
 * then maxLine equal-width columns that each show text from contents or a bitmap from bitmaps,
 * keyed by column index. setMaxLine and setLeftWidth derive columnWidth from the screen width,
 * onMeasure turns that into the row's width, and onDraw walks the cells left to right, advancing
 * an x offset and drawing a divider after each one. Setters only store values, so callers set
 * shownRowIndex and leftWidth before setMaxLine and trigger their own relayout or redraw.
 */
package com.syrovia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.syrovia.common.DzBitmap;
import com.syrovia.common.DzConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataItemView extends View {
	/**
	 * Maps column index to the text for that column; a key here wins over the same key in bitmaps.
	 */
	private Map contents;
	private Map bitmaps;
	private int textColor;
	private int maxLine;
	private int currRowIndex;
	private int columnWidth;
	private boolean selected;
	private boolean shownSelectImg;

	DisplayMetrics metrics;
	float density;
	int screenHeight;
	int screenWidth;
	private int leftWidth;
	private final int indexWidth;
	/**
	 * Row height, which is also the measured height; it defaults to indexWidth, 6.7% of the screen
	 * height, until setCellHeight replaces it.
	 */
	private int cellHeight;
	private final int textSize;
	private final int selectImgWidth;
	private final int margin;
	private boolean shownRowIndex;
	private int backgroundColor;

	public DataItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		metrics = getResources().getDisplayMetrics();
		density = metrics.density;
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
		leftWidth = 0;
		columnWidth = 0;
		indexWidth = (int) (screenHeight * 0.067);
		cellHeight = indexWidth;
		textSize = (int) (13.0F * density);
		selectImgWidth = (int) (density * 48.0F);
		margin = (int) (screenWidth * 0.033);
		selected = false;

		TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableRes.DataItemView);
		shownRowIndex = typedArray.getBoolean(StyleableRes.DataItemView_shownRowIndex, false);
		shownSelectImg = typedArray.getBoolean(StyleableRes.DataItemView_shownSelectImg, false);
		typedArray.recycle();

	}

	/**
	 * Breaks text into at most two lines of maxChars width units via clipToWidth, and anything
	 * past the second line's width is not returned. Example with maxChars 11 and eight CJK chars
	 * (16 units): the first line keeps five chars (10 units, since a sixth would make 12), and the
	 * second gets the other three. Returns null for empty text.
	 */
	private List splitLines(String text, int maxChars) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}

		String firstLine = clipToWidth(text, maxChars);
		if (TextUtils.isEmpty(firstLine)) {
			return null;
		}

		List lines = new ArrayList();
		lines.add(firstLine);

		if (firstLine.length() < text.length()) {
			lines.add(clipToWidth(text.substring(firstLine.length()), maxChars));
		}

		return lines;
	}

	public static String clipToWidth(String prev, int width) {
		if (TextUtils.isEmpty(prev)) {
			return "";
		}

		if (width <= 0) {
			return prev;
		}

		// 计算总宽度
		int txtWidth = 0;
		// Chars below 256 count as one unit and all others as two, so "ab中" measures 4.
		for (int i = 0; i < prev.length(); i++) {
			char c = prev.charAt(i);
			if (c < 256) {
				txtWidth += 1;
			} else {
				txtWidth += 2;
			}
		}

		// 没有超出宽度，直接返回
		if (txtWidth <= width) {
			return prev;
		}

		// 超出宽度了，截取出允许宽度
		txtWidth = 0;
		String text = "";
		// Takes chars until the next one would pass width; with width 3, "ab中文" gives "ab" because
		// 中 would bring the total to 4.
		for (int i = 0; i < prev.length(); i++) {
			char c = prev.charAt(i);
			txtWidth += c < 256 ? 1 : 2;
			if (txtWidth > width) {
				break;
			} else {
				text += c;
			}
		}

		return text;
	}

	/**
	 * Only flips the flag; the new state shows on the next draw.
	 */
	public void toggleSelected() {
		selected = !selected;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With no text and no bitmaps nothing is drawn at all, not even the background.
		if ((contents == null || contents.size() == 0) && (bitmaps == null || bitmaps.size() == 0)) {
			return;
		}
		Paint bgPaint = new Paint();
		bgPaint.setColor(backgroundColor);
		Rect bgRect = new Rect(0, 0, getWidth(), getHeight());
		canvas.drawRect(bgRect, bgPaint);

		Paint p = new Paint();
		p.setColor(textColor);
		p.setTextSize(textSize);
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.FILL);
		p.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fontMetrics = p.getFontMetrics();

		Paint linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.FILL);
		linePaint.setColor(DzConfig.getInt(ColorResources.DZ_SYSTEM_LINE_COLOR));

		// top is negative (above the baseline) and bottom is positive, so centerY - (top + bottom)
		// / 2 puts the text's vertical middle on centerY.
		float top = fontMetrics.top;
		float bottom = fontMetrics.bottom;
		int startX = 0;
		if (shownSelectImg) {
			Bitmap bitmap;
			if (selected) {
				bitmap = DzBitmap.tint(
						DzBitmap.loadResource(DrawableIds.button_data_select),
						ResourceUtils.getColor(ColorResources.DZ_SYSTEM_ACTION_COLOR));
			} else {
				bitmap = DzBitmap.loadResource(DrawableIds.button_data_unselect);
			}
			// The icon box is inset by margin on each side. With density 3 on a 1080x2340 screen,
			// margin 35, selectImgWidth 144 and cellHeight 156 give a 74x86 box, so it becomes a
			// 74 square at (35, 41)-(109, 115).
			int left = margin;
			int top2 = margin;
			int right = selectImgWidth - margin;
			int bottom2 = cellHeight - margin;
			if (right - left != bottom2 - top2) // 宽高不相等时按较小边居中成正方形
			{
				int square = Math.min(right - left, bottom2 - top2);
				left = (selectImgWidth - square) / 2;
				top2 = (cellHeight - square) / 2;
				bottom2 = cellHeight - top2;
				right = selectImgWidth - left;
			}
			Rect rect = new Rect(left, top2, right, bottom2);
			Paint imgPaint = new Paint();
			imgPaint.setAntiAlias(true);
			imgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			if (bitmap != null) {
				canvas.drawBitmap(bitmap, null, rect, imgPaint);
			}

			canvas.drawLine(selectImgWidth, 0, selectImgWidth, cellHeight, linePaint);
			startX = selectImgWidth;
		}

		if (shownRowIndex) {
			String index = DzConfig.getString(StringResources.DzCommon_str_index);
			// A row number of zero or below shows the fixed index label instead of a number.
			if (currRowIndex > 0) {
				index = String.valueOf(currRowIndex);
			}
			Rect rect = new Rect(12 + startX, 12, (int) ((indexWidth * 1.3) + startX) - 12, cellHeight - 12);
			int t = (int) ((rect.centerY() - top / 2.0f - bottom / 2.0f));
			canvas.drawText(index, rect.centerX(), t, p);
			startX += (int) (indexWidth * 1.3);
			//立绘线
			canvas.drawLine(startX, 0, startX, cellHeight, linePaint);
		}

		// Each of the maxLine columns advances startX and gets a divider, even when it has no
		// content.
		for (int i = 0; i < maxLine; i++) {
			if (contents != null && contents.containsKey(i)) {
				String text = (String) contents.get(i);
				List lines = splitLines(text, 11);
				if (lines != null) {
					if (lines.size() == 1) {// 单独一行文字居中绘制
						Rect rect = new Rect(12 + startX, 12, columnWidth + startX - 12, cellHeight - 12);
						double y = rect.centerY();
						canvas.drawText((String) lines.get(0), rect.centerX(), (int) (y - top * 0.5 - bottom * 0.5), p);
					} else {// 如果有多行则需要居中换行
						Rect rect = new Rect(12 + startX, 12, columnWidth + startX - 12, cellHeight - 12);
						int y = rect.centerY();
						double halfTop = top * 0.5;
						double halfBottom = bottom * 0.5;
						// The two lines sit 0.66 textSize below and above the single-line
						// baseline, so the pair stays centered in the cell.
						int t = (int) (rect.centerY() - halfTop - halfBottom + textSize * 0.66);
						canvas.drawText((String) lines.get(0), rect.centerX(), (int) (y - halfTop - halfBottom - textSize * 0.66), p);
						canvas.drawText((String) lines.get(1), rect.centerX(), t, p);
					}
				}

			} else if (bitmaps != null && bitmaps.containsKey(i)) {
				Bitmap bitmap = (Bitmap) bitmaps.get(i);
				if (bitmap == null) {
					continue;
				}
				// Fits the bitmap into a box of columnWidth - 24 by cellHeight - 12 and keeps its
				// aspect ratio. For example, 200x100 into 332x144 (columnWidth 356) gives a
				// width-bound height of 166, which is too tall, so the box becomes 288x144 and is
				// centered with left 34 and top 6.
				int bitW = bitmap.getWidth();
				int bitH = bitmap.getHeight();
				int x = columnWidth - 24;
				int y = cellHeight - 12;
				if (bitW / bitH < x / y) {
					int scaled = bitW * y / bitH;
					if (scaled > x) {
						y = bitH * x / bitW;
					} else {
						x = scaled;
					}
				} else {
					int scaled = bitH * x / bitW;
					if (scaled > y) {
						x = bitW * y / bitH;
					} else {
						y = scaled;
					}
				}
				int left = (int) (0.5 * (columnWidth - x));
				int top2 = (int) (0.5 * (cellHeight - y));
				Rect rect = new Rect(left + startX, top2, columnWidth + startX - left, cellHeight - top2);
				Paint bmPaint = new Paint();
				bmPaint.setAntiAlias(true);
				bmPaint.setStyle(Paint.Style.FILL_AND_STROKE);
				canvas.drawBitmap(bitmap, null, rect, bmPaint);
			}
			startX += columnWidth;
			// 立绘线
			canvas.drawLine(startX, 0, startX, cellHeight, linePaint);
		}
		// 画最后一根线
		canvas.drawLine(0, (float) (getMeasuredHeight() - 0.5), getMeasuredWidth(), (float) (getMeasuredHeight() - 0.5),
				linePaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Width is the larger of the parent's offered size and the columns plus the select and
		// index cells, so a row wider than its parent is measured at full width; height is always
		// cellHeight whatever the height spec says.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (maxLine > 0) {
			int measureWidth = columnWidth * maxLine;

			if (shownSelectImg) {
				measureWidth += indexWidth;
			}

			if (shownRowIndex) {
				measureWidth += indexWidth * 1.3;
			}

			if (measureWidth >= width) {
				width = measureWidth;
			}

		}

		setMeasuredDimension(width, cellHeight);
	}

	/**
	 * Only keeps the color for onDraw's background fill; the View's own background is left
	 * unchanged.
	 */
	@Override
	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public void setBitmaps(Map<Integer, Bitmap> map) {
		this.bitmaps = map;
	}

	public void setCellHeight(int cellHeight) {
		this.cellHeight = cellHeight;
	}

	public void setContents(Map<Integer, String> map) {
		this.contents = map;
	}

	public void setCurrRowIndex(int index) {
		this.currRowIndex = index;
	}

	public void setIsSelect(boolean isSelect) {
		this.selected = isSelect;
	}

	public void setIsShownRowIndex(boolean value) {
		this.shownRowIndex = value;
	}

	public void setIsShownSelectImg(boolean value) {
		shownSelectImg = value;
	}

	/**
	 * leftWidth is the screen width minus othersWidth and, when shown, the select cell; it caps
	 * columnWidth in setMaxLine, so call this first.
	 */
	public void setLeftWidth(int othersWidth) {
		if (shownSelectImg) {
			leftWidth = screenWidth - othersWidth - selectImgWidth;
		} else {
			leftWidth = screenWidth - othersWidth;
		}
	}

	public void setMaxLine(int maxLine) {
		this.maxLine = maxLine;
		// Starts at a third of the screen width. If maxLine columns would not fill the screen,
		// they share the screen width instead, minus the index cell or else minus 32 dp. E.g. at
		// 1080 px, density 3, two columns and no index: 356 * 2 = 712 < 1080, so each column gets
		// (1080 - 96) / 2 = 492.
		columnWidth = (int) (screenWidth * 0.33);
		// A leftWidth of 0 means setLeftWidth was never called, and it counts as the whole screen.
		if (leftWidth == 0) {
			leftWidth = screenWidth;
		}

		if (shownRowIndex) {
			if (columnWidth * maxLine + indexWidth * 1.3 < screenWidth) {
				if (maxLine > 0) {
					columnWidth = (int) ((screenWidth - indexWidth * 1.3) / maxLine);
				} else {
					columnWidth = 0;
				}
			}
		} else {
			if (columnWidth * maxLine < screenWidth) {
				if (maxLine > 0) {
					columnWidth = (int) ((screenWidth - 32 * density) / maxLine);
				} else {
					columnWidth = 0;
				}
			}
		}

		// This final cap keeps a column from ever exceeding leftWidth.
		columnWidth = Math.min(leftWidth, columnWidth);
	}

	public void setTextColor(int color) {
		this.textColor = color;
	}

}
