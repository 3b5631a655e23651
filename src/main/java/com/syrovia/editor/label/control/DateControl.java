/*
 * Shows a date and time as the text of a label element instead of typed text. The date and time
 * patterns come from resource arrays, and four offsets (days, hours, minutes, seconds) are added
 * to the incoming date. The adjusted date is then formatted with SimpleDateFormat and stored as
 * the content. onDateTimeChanged does this work, and endInit calls it with the current time for
 * controls not loaded from XML. CREATOR registers the class for creation and serialization.
 */
package com.syrovia.editor.label.control;

import android.text.TextUtils;

import com.syrovia.common.DzString;
import com.syrovia.editor.DzFactory;
import com.syrovia.editor.DzProperty;
import com.syrovia.editor.DzSerializer;
import com.syrovia.editor.label.R;
import com.syrovia.editor.label.manager.EnvironmentManager;
import com.syrovia.editor.label.utils.DateTimeChanged;
import com.syrovia.editor.label.utils.FontPoundList;
import com.syrovia.view.ResourceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateControl extends TextControl implements DateTimeChanged.IDateTimeChangedObserver {
    ///////////////////////////////////////////////////////////////////////////
    /// 初始化静态成员变量
    ///////////////////////////////////////////////////////////////////////////

    public static String sEmptyHintContent = ResourceUtils.getString(R.string.DzLabelEditor_date_time);
    /**
     * The default formats below read index 1, so both resource arrays must hold at least two
     * entries.
     */
    public static final String[] sDateFormats = ResourceUtils.getStringArray(R.array.DateFormat);
    public static final String[] sTimeFormats = ResourceUtils.getStringArray(R.array.TimeFormat);

    ///////////////////////////////////////////////////////////////////////////
    /// 日期时间的各个属性
    ///////////////////////////////////////////////////////////////////////////
    public static final DzProperty pDateFormat = new DzProperty(DateControl.class, "dateFormat",    sDateFormats[1], 4258);
    public static final DzProperty pTimeFormat = new DzProperty(DateControl.class, "timeFormat",    sTimeFormats[1], 4258);
    /**
     * Each offset name holds two semicolon-separated names, in the same form as the creator's tag
     * name.
     */
    public static final DzProperty pDateOffset = new DzProperty(DateControl.class, "dateOffset;dateDiff",  0, 4226);
    public static final DzProperty pHourOffset = new DzProperty(DateControl.class, "hourOffset;hourDiff",  0, 4226);
    public static final DzProperty pMinuteOffset = new DzProperty(DateControl.class, "minuteOffset;minuteDiff",  0, 4226);
    public static final DzProperty pSecondOffset = new DzProperty(DateControl.class, "secondOffset;secondDiff", 0, 4226);
    public static final DzProperty pContent = new DzProperty(DateControl.class, 1, TextControl.pContent);
    public static final DzProperty pHorAlignment = new DzProperty(DateControl.class, TextControl.pHorAlignment, HorizontalAlignment.Center);

    ///////////////////////////////////////////////////////////////////////////
    /// 用于元件的创建和序列化
    ///////////////////////////////////////////////////////////////////////////
    protected static final DzFactory.ClassCreator CREATOR = new DzFactory.ClassCreator(DateControl.class, new DzSerializer.DzSerializeClass() {
        @Override
        public String getTagName() {
            // One class serves two semicolon-separated tag names.
            return "Time;Date";
        }

        @Override
        public Object createInstance(DzSerializer.DzEnvironment environment) {
            return new DateControl((EnvironmentManager) environment);
        }
    });

    public DateControl(EnvironmentManager environment) {
        super(environment);
    }

    @Override
    public double defaultWidth() {
        // Width is ten font heights, so a 3.0 font height gives a default width of 30.0.
        return defaultFontHeight() * 10;
    }

    @Override
    public double defaultFontHeight() {
        // A fixed global font height is used only when auto font height is off and the value is
        // positive; otherwise the size is derived from the label.
        if (!EnvironmentManager.sGlobalEnvironmentManager.getAutoFontHeight()) {
            double fontHeight = EnvironmentManager.sGlobalEnvironmentManager.getFontHeight();

            if (fontHeight > 0) {
                return fontHeight;
            }
        }

        double maxHeight;

        if (parentArrangePositionOrDimension()) {
            // A fixed height is used when the parent arranges this control's position or size.
            maxHeight = 2.469;
        } else {
            LabelControl labelControl = (LabelControl) getRootContainer().getRootControl();
            if (labelControl.defaultHorizontalLayout()) {
                // A horizontal layout gives a label height of 40 a raw height of 6.0.
                maxHeight = labelControl.getLabelHeight() * 0.15;
            } else if (labelControl.defaultVerticallayout()) {
                maxHeight = labelControl.getLabelWidth() * 0.08;
            } else {
                // A 50 by 30 label takes the smaller side, 30, times 0.08, for 2.4.
                maxHeight = Math.min(labelControl.getLabelWidth(), labelControl.getLabelHeight()) * 0.08;
            }
        }

        // The raw height is narrowed to float before validMM receives it.
        return FontPoundList.validMM((float) maxHeight);
    }

    ///////////////////////////////////////////////////////////////////////////
    /// 日期时间的各个属性设置
    ///////////////////////////////////////////////////////////////////////////

    public String getDateFormat() {
        return getString(pDateFormat);
    }

    public boolean setDateFormat(String dateFormat) {
        return setString(pDateFormat, dateFormat);
    }

    public String getTimeFormat() {
        // Every 'h' becomes 'H', so SimpleDateFormat reads hours as 0–23; "hh:mm" reads as
        // "HH:mm". The getter also applies this to values stored without the setter.
        return DzString.noNull(getString(pTimeFormat)).replace('h', 'H');
    }

    public boolean setTimeFormat(String timeFormat) {
        timeFormat = DzString.noNull(timeFormat).replace('h', 'H');
        return setString(pTimeFormat, timeFormat);
    }

    public int getDateOffset() {
        return getInteger(pDateOffset);
    }

    public boolean setDateOffset(int dateOffset) {
        return setInteger(pDateOffset, dateOffset);
    }

    public int getHourOffset() {
        return getInteger(pHourOffset);
    }

    public boolean setHourOffset(int hourOffset) {
        return setInteger(pHourOffset, hourOffset);
    }

    public int getMinuteOffset() {
        return getInteger(pMinuteOffset);
    }

    public boolean setMinuteOffset(int minuteOffset) {
        return setInteger(pMinuteOffset, minuteOffset);
    }

    public int getSecondOffset() {
        return getInteger(pSecondOffset);
    }

    public boolean setSecondOffset(int secondOffset) {
        return setInteger(pSecondOffset, secondOffset);
    }

    ///////////////////////////////////////////////////////////////////////////
    /// 日期时间的内容编辑
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public boolean canInputContent() {
        // Content always comes from the formatted date, never from typing.
        return false;
    }

    @Override
    public String getEmptyContent() {
        return sEmptyHintContent;
    }

    @Override
    public boolean hasDateTime(boolean isTime) {
        // For a time request only the time pattern counts; otherwise either pattern being
        // non-empty is enough.
        return isTime ? !TextUtils.isEmpty(getTimeFormat()) : !TextUtils.isEmpty(getDateFormat()) || !TextUtils.isEmpty(getTimeFormat());
    }

    @Override
    public boolean onDateTimeChanged(Date date, boolean isTime, boolean hasTime) {
        // With both patterns empty, the hint text becomes the content and the call still reports
        // success.
        if (TextUtils.isEmpty(getDateFormat()) && TextUtils.isEmpty(getTimeFormat())) {
            setContent(getEmptyContent());
            return true;
        }

        // Returns false without touching the content when the change concerns neither a time nor a
        // date with time.
        if (!isTime && !hasTime) return false;
        // The date and time patterns are joined by a space and trimmed, so "yyyy-MM-dd" with an
        // empty time pattern stays "yyyy-MM-dd".
        String timeString = DzString.noNull(getDateFormat()) + " " + getTimeFormat();
        timeString = timeString.trim();
        // The long factors make each product long, so large offsets don't overflow int; a date
        // offset of 1 and an hour offset of -2 add 79,200,000 ms.
        Date dstDate = new Date(date.getTime() + getDateOffset() * 24L * 3600 * 1000 + getHourOffset() * 3600L * 1000 + getMinuteOffset() * 60L * 1000 + getSecondOffset() * 1000L);

        try {
            // If the pattern is invalid, the exception is printed, and the unformatted pattern
            // text is stored as the content.
            SimpleDateFormat format = new SimpleDateFormat(timeString);
            timeString = format.format(dstDate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContent(timeString);
        return true;
    }

    protected String getFinallyShownContent() {
        return getShownContent();
    }

    @Override
    protected boolean needSerialize(DzProperty property) {
        // These text-layout and data-binding properties are never written for this control; the
        // rest go to the parent's rules.
        if (property == pContentType) return false;
        if (property == pContentId) return false;
        if (property == pCharSpace) return false;
        if (property == pAutoReturn) return false;
        if (property == pLineSpace) return false;
        if (property == pVerDisplay) return false;
        if (property == pDegreeOffset) return false;
        if (property == pDegreeLength) return false;
        if (property == pDataColumn) return false;
        if (property == pDataName) return false;
        return super.needSerialize(property);
    }

    @Override
    public void endInit(boolean xmlInited) {
        // A control not loaded from XML gets the current time formatted before the parent finishes
        // initialization.
        if (!xmlInited) {
            onDateTimeChanged(new Date(), true, true);
        }
        super.endInit(xmlInited);
    }

    @Override
    public DzFactory.ClassCreator getCreator() {
        return CREATOR;
    }
}
