/*
 * Shows a date, a time or both as text, built from a date pattern, a time pattern and day, hour,
 * minute and second offsets added to a given moment. A container's updateTime reaches this control
 * through IDateTimeChangedObserver, and setDirty(false) refreshes it with the current time. When
 * both patterns are empty the placeholder label is shown instead. The control also derives a
 * default font size from the label's dimensions and keeps several inherited properties out of
 * saved output.
 */
package com.syrovia.editor.label.control;

import android.text.TextUtils;

import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.editor.label.utils.FontSizes;
import com.syrovia.view.ResourceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.observe.ClassRegistry;
import app.observe.Property;
import app.observe.XmlTagSerializer;
import res.ArrayResourceIds;
import app.res4.StringResourceIds;
import com.syrovia.editor.label.utils.DateTimeChanged;

public class DateTimeControl extends TextControl implements DateTimeChanged.IDateTimeChangedObserver {
    /**
     * Resource text shown as the placeholder when both patterns are empty.
     */
    public static String defaultLabel = ResourceUtils.getString(StringResourceIds.DzLabelEditor_date_time);
    public static final String[] dateFormats = ResourceUtils.getStringArray(ArrayResourceIds.DateFormat);
    public static final String[] timeFormats = ResourceUtils.getStringArray(ArrayResourceIds.TimeFormat);


    /**
     * Defaults come from the second entries of the date and time format arrays, so those arrays
     * need at least two items.
     */
    public static final Property dateFormatProp = new Property(DateTimeControl.class, "dateFormat", dateFormats[1], 4258);
    public static final Property timeFormatProp = new Property(DateTimeControl.class, "timeFormat", timeFormats[1], 4258);
    public static final Property dateOffsetProp = new Property(DateTimeControl.class, "dateOffset;dateDiff", 0 , 4226);
    public static final Property hourOffsetProp = new Property(DateTimeControl.class, "hourOffset;hourDiff", 0, 4226);
    public static final Property minuteOffsetProp = new Property(DateTimeControl.class, "minuteOffset;minuteDiff", 0, 4226);
    public static final Property secondOffsetProp = new Property(DateTimeControl.class, "secondOffset;secondDiff", 0, 4226);

    public static final Property defaultProp = new Property(DateTimeControl.class, 1, ContentControl.contentProperty);
    /**
     * Text is centred horizontally by default for this control.
     */
    public static final Property horizontalAlignProp = new Property(DateTimeControl.class, TextControl.horizontalAlign, BaseControl.HorizontalAlignment.Center);

    /**
     * <b>功能：</b>已注册的序列化类型信息<br>
     */
    protected static final ClassRegistry.ClassInfo classInfo = new ClassRegistry.ClassInfo(DateTimeControl.class, new XmlTagSerializer.TagCreator() {
        @Override
        public Object create(XmlTagSerializer.TypeContext context) {
            // The type context must be a LabelViewSettings, as it is cast to one.
            return new DateTimeControl((LabelViewSettings) context);
        }

        @Override
        public String getTagName() {
            return "Time;Date";
        }
    });

    public DateTimeControl(LabelViewSettings settings) {
        super(settings);
    }

    /**
     * <b>功能：</b>按日期和时间格式及偏移量，用指定的时间更新显示内容<br>
     * <p>
     * 如果日期和时间格式都为空，则显示默认文本<br>
     * </p>
     */
    @Override
    public boolean onDateTimeChanged(Date value, boolean force, boolean cloneNow) {
        // Empty patterns take priority over both flags: the placeholder is set and true returned
        // even when neither force nor cloneNow is set.
        if (TextUtils.isEmpty(getDateFormat()) && TextUtils.isEmpty(getTimeFormat())) {
            setContent(getPlaceholderText());
            return true;
        }
        // Otherwise the content changes only when one of the two flags is set.
        if (!cloneNow && !force) {
            return false;
        }

        // The patterns are joined with one space and trimmed, so with only one pattern no stray
        // space remains: an empty date pattern and HH:mm give HH:mm.
        String format = (StringUtils.nullToEmpty(getDateFormat()) + " " + getTimeFormat()).trim();
        // Offsets become milliseconds through long factors, so large int offsets do not overflow:
        // a day offset of 1 and an hour offset of -2 add 86,400,000 minus 7,200,000, that is
        // 79,200,000 ms or 22 hours.
        Date offsetDate = new Date(value.getTime() + getDateOffset() * 86400000L + getHourOffset() * 3600000L + getMinuteOffset() * 60000L + getSecondOffset() * 1000L);
        String text = format;
        try {
            // An invalid pattern makes SimpleDateFormat throw; the exception is printed and the
            // pattern text itself becomes the content.
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            text = sdf.format(offsetDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContent(text);
        return true;
    }

    @Override
    public boolean isContentValid() {
        return false;
    }

    @Override
    public ClassRegistry.ClassInfo getTypeInfo() {
        return classInfo;
    }

    @Override
    public String getPlaceholderText() {
        return defaultLabel;
    }

    /**
     * <b>功能：</b>获取默认字体大小<br>
     * <p>
     * 优先使用设置中的字体高度，否则根据标签尺寸计算<br>
     * </p>
     */
    @Override
    public double getDefaultFontSize() {
        // A fixed font height from the shared default settings wins when auto height is off and
        // the value is positive; this control's own settings object is not read here.
        if (!LabelViewSettings.defaultInstance.isAutoFontHeight()) {
            double fontHeight = LabelViewSettings.defaultInstance.getFontHeight();
            if (fontHeight > 0) {
                return fontHeight;
            }
        }

        double size;
        // Ungrouped controls size from the label document, which must be a LabelControl: wide
        // labels use 15% of the height, tall ones 8% of the width, others 8% of the smaller side,
        // so a 40 by 30 label gives 2.4 before snapping. Grouped controls use 2.469.
        if (!isGrouped()) {
            LabelControl label = (LabelControl) getDocument();
            if (label.isWide()) {
                size = label.getHeight() * 0.15d;
            } else {
                if (label.isTall()) {
                    size = label.getWidth() * 0.08d;
                } else {
                    size = label.getWidth();
                    if (size > label.getHeight()) {
                        size = label.getHeight();
                    }
                    size *= 0.08d;
                }
            }
        } else {
            size = 2.469d;
        }
        return (double)FontSizes.snapToFontSize((float)size);
    }

    @Override
    public double getMaxHeight() {
        // Ten times whatever getDefaultFontSize returns.
        return getDefaultFontSize() * 10d;
    }

    @Override
    protected boolean isPersistable(Property key) {
        // These inherited content, font-layout, data-column and degree properties are not saved
        // for this control.
        if ((key == contentTypeProperty) || (key == ContentControl.contentIdProperty) || (key == FontControl.charSpaceProperty) || (key == FontControl.autoReturnProperty)
                || (key == FontControl.lineSpaceProperty) || (key == verDisplayProp) || (key == degreeOffsetProperty) || (key == degreeLengthProperty)
                || (key == ContentControl.dataColumnProperty) || (key == ContentControl.dataColumnNameProperty)) {
            return false;
        }
        return super.isPersistable(key);
    }

    /**
     * <b>功能：</b>获取日期格式<br>
     *
     * @return If this value is null or empty, the date number will not appender
     */
    public String getDateFormat() {
        return getString(dateFormatProp);
    }

    /**
     * <b>功能：</b>获取时间格式<br>
     *
     * @return If this value is null or empty, the time number will not appender
     */
    public String getTimeFormat() {
        // Every 'h' becomes 'H', so hh:mm is read by SimpleDateFormat as HH:mm on the 24-hour
        // clock; null becomes an empty string.
        return StringUtils.nullToEmpty(getString(timeFormatProp)).replace('h', 'H');
    }

    /**
     * <b>功能：</b>获取日期差异<br>
     *
     * @return date = now + dateDiff
     */
    public int getDateOffset() {
        return getInt(dateOffsetProp);
    }

    /**
     * <b>功能：</b>获取小时差异<br>
     *
     * @return date = now + hourDiff
     */
    public int getHourOffset() {
        return getInt(hourOffsetProp);
    }

    @Override
    public void setDirty(boolean dirty) {
        // Clearing the dirty flag forces a refresh with the current time before the base handler
        // runs.
        if (!dirty) {
            onDateTimeChanged(new Date(), true, true);
        }
        super.setDirty(dirty);
    }

    /**
     * <b>功能：</b>获取分的差异<br>
     *
     * @return date = now + minuteDiff
     */
    public int getMinuteOffset() {
        return getInt(minuteOffsetProp);
    }

    /**
     * <b>功能：</b>获取秒差异<br>
     *
     * @return date = now + secondDiff
     */
    public int getSecondOffset() {
        return getInt(secondOffsetProp);
    }

    @Override
    public boolean hasDateTime(boolean showTime) {
        // With showTime set only the time pattern counts; otherwise either pattern does.
        if (showTime) {
            return !TextUtils.isEmpty(getTimeFormat());
        }
        return !TextUtils.isEmpty(getDateFormat()) || !TextUtils.isEmpty(getTimeFormat());
    }

    /**
     * <b>功能：</b>设置日期格式<br>
     *
     * @param dateFormat 设置为null或empty，表示不添加日期显示
     * @return 如果调整了日期格式（新的日期格式不等于老的日期格式），则返回true，表示需要更新文本字符串
     * @see #getDateFormat()
     */
    public boolean setDateFormat(String dateFormat) {
        return setString(dateFormatProp, dateFormat);
    }

    /**
     * <b>功能：</b>设置时间格式<br>
     *
     * @param timeFormat 设置为null或empty，表示不添加时间显示
     * @return 如果调整了时间格式（新的时间格式不等于老的时间格式），则返回true，表示需要更新文本字符串
     * @see #getTimeFormat()
     */
    public boolean setTimeFormat(String timeFormat) {
        // Stored in the same normalised form the getter returns, so setting hh:mm when HH:mm is
        // stored is seen as no change.
        timeFormat = StringUtils.nullToEmpty(timeFormat).replace('h', 'H');
        return setString(timeFormatProp, timeFormat);
    }

    /**
     * <b>功能：</b>设置日期差异<br>
     *
     * @param diff date = now + dateDiff
     */
    public boolean setDateOffset(int diff) {
        return setInt(dateOffsetProp, diff);
    }

    /**
     * <b>功能：</b>设置小时差异<br>
     *
     * @param diff date = now + hourDiff
     */
    public boolean setHourOffset(int diff) {
        return setInt(hourOffsetProp, diff);
    }

    /**
     * <b>功能：</b>设置分的差异<br>
     *
     * @param diff date = now + minuteDiff
     */
    public boolean setMinuteOffset(int diff) {
        return setInt(minuteOffsetProp, diff);
    }

    /**
     * <b>功能：</b>设置秒的差异<br>
     *
     * @param diff date = now + secondDiff
     */
    public boolean setSecondOffset(int diff) {
        return setInt(secondOffsetProp, diff);
    }
}
