/*
 * Supplies the text a label control prints, taken from its stored content, from an incrementing
 * sequence parsed out of that content, or from a data-source column resolved through the document.
 * Values are read and written through the inherited property store. DegreeSequence is rebuilt from
 * the current content and offset each time it is needed rather than cached. It splits the content
 * into prefix, trailing number and suffix, then moves the number by offset times page index,
 * clamped to a range. notifyChanged invalidates the document's page range when any of these
 * sources change, and subclasses supply the placeholder shown when there is no text.
 */
package com.syrovia.editor.label.control;

import android.graphics.Color;
import android.text.TextUtils;

import com.syrovia.common.EnumUtils;
import com.syrovia.common.IntValue;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.DzProvider.ChangedType;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.excel.DataInfo;

import java.util.List;

import app.label.formula.FormulaUtils;

import app.observe.Property;

import com.syrovia.editor.label.data.PageInfo;

/**
 * 提供标签文本内容的控件抽象类。
 * 内容的具体属性可以由输入内容、递增序列、表格数据获取
 *
 */
public abstract class ContentControl extends BaseControl {
    // 内容的来源类型
    public enum ContentType {
        Input,         // 用户手动录入的文本
        Degree,        // 递增序列
        Excel;        // 数据源传入

        private ContentType() {
        }
    }

    // 递增序列的解析方式
    public enum DegreeType {
        /**
         * OnePart is a single trailing number; BigLeading is set when a digit run and one
         * separator come before that number.
         */
        OnePart,
        BigLeading,
        BigTailing;

        private DegreeType() {
        }
    }

    /**
     * Tells how content is entered; value() returns each constant's fixed code through
     * EnumUtils.HasValue.
     */
    public enum ContentInputType implements EnumUtils.HasValue {
        CITText(16777216),
        CITTextChar(android.R.attr.theme),
        CITTextInt(android.R.id.background),
        CITTextFloat(android.R.string.cancel),

        CITScan(33554432),
        CITScanBarcode(33619968),
        CITScanBarcode128(33619969),
        CITScanBarcodeEAN13(33619970),
        CITScanQrcode(33685504),
        CITScanQrcodePDF417(33685505),
        CITScanQrcodeDataMatrix(33685506),

        CITImage(67108864),
        CITImageCamera(67174400),
        CITImagePhoto(67239936);

        private final int code;

        private ContentInputType(int code) {
            this.code = code;
        }

        @Override
        public int value() {
            return code;
        }
    }

    /** Paging flags the older program versions set before turning pages (A: sJumpPage, B: sAutoPage). */
    public static boolean sAutoPage = true;
    public static boolean sJumpPage = false;

    /**
     * Property descriptors shared by every instance; contentType defaults to Input and
     * degreeOffset to 1, and the trailing int is passed to Property as given.
     */
    public static final Property contentProperty = new Property(ContentControl.class, "content", null, 4098);
    public static final Property contentTypeProperty = new Property(ContentControl.class, "contentType", ContentType.values(), ContentType.Input, 4130);
    public static final Property degreeOffsetProperty = new Property(ContentControl.class, "degreeOffset", 1, 4098);
    public static final Property degreeLengthProperty = new Property(ContentControl.class, "degreeLength", 0, 4098);
    public static final Property degreeTypeProperty = new Property(ContentControl.class, "degreeType", DegreeType.values(), DegreeType.OnePart, 2);
    public static final Property dataColumnProperty = new Property(ContentControl.class, "dataColumn", 0, 4098);
    // 也可用名称 dataName
    public static final Property dataColumnNameProperty = new Property(ContentControl.class, "dataColumnName;dataName", null, 4098);
    public static final Property contentIdProperty = new Property(ContentControl.class, "contentId", "", 4098);
    public static final Property contentInputTypeProperty = new Property(ContentControl.class, "contentInputType", ContentInputType.values(), ContentInputType.CITText, 4098);

    /**
     * DegreeSequence 表示递增序列打印的文本信息
     */
    public class DegreeSequence {
        protected String prefix; // 数字前面的部分字符串
        protected String suffix; // 数字后面的部分字符串
        protected int value; // 当前递增序列的当前值
        protected int maxValue; // 当前递增序列的最大值
        protected int length; // 数字的长度
        protected int step; // 递增序列的步长
        protected DegreeType degreeType;

        /**
         * Uses the outer control's content, its degree offset as the step, and its stored length
         * and type, so each instance reflects the properties at the moment it is built.
         */
        public DegreeSequence() {
            this(getContent(), getDegreeOffset(), getDegreeLength(), getDegreeType());
        }

        /**
         * A length of 0 makes the digit count come from the content itself; resetDegreeParams
         * relies on this to detect the natural length.
         */
        public DegreeSequence(int length) {
            this(getContent(), getDegreeOffset(), length, DegreeType.OnePart);
        }

        /**
         * Parses arbitrary text with the control's offset, as getDisplayContent does for the
         * stored content.
         */
        public DegreeSequence(String content) {
            this(content, getDegreeOffset(), getDegreeLength(), getDegreeType());
        }

        /**
         * 解析文本末尾的数字，得到前缀、当前值、数字长度以及后缀。
         *
         * @param content     递增序列打印的文本信息
         * @param step        递增序列的步长
         * @param length      数字的长度，不大于 0 时按文本中的数字位数
         * @param parsingType 解析方式（未使用）
         */
        public DegreeSequence(String content, int step, int length, DegreeType parsingType) {
            // pos0 ends on the last digit of the content and pos1 on the first digit of the
            // trailing number.
            int pos0, pos1;

            // Empty or digit-free content leaves step at 0, so isValid reports false and the other
            // fields keep their defaults.
            if (!TextUtils.isEmpty(content)) {
                // 1、这里查找最后一个数字的位置
                for (pos0 = content.length() - 1; pos0 >= 0; --pos0) {
                    char ch = content.charAt(pos0);
                    if (Character.isDigit(ch)) {
                        break;
                    }
                }

                if (pos0 >= 0) {// 有数字
                    int p;
                    // 找到数字的个数（最多 9 位），并计算出数字的起始位置
                    for (p = pos0 - 1; p >= 0 && pos0 - p < 9 && Character.isDigit(content.charAt(p)); --p) {
                    }
                    // The loop takes at most 9 digits because it requires pos0 - p < 9. For
                    // "AB-12-0034X" it stops at the second '-', so pos1 is 6 and the number is
                    // "0034".
                    pos1 = p + 1;

                    // sep stays '\0' unless a single separator character, possibly repeated and
                    // mixed with whitespace, sits before the number.
                    char sep = '\0';
                    // 跳过空白，检查数字前面的分隔符是否为同一个字符
                    scan:
                    for (; p >= 0; --p) {
                        char ch = content.charAt(p);
                        switch (ch) {
                            case '\t':
                            case '\n':
                            case '\r':
                            case ' ':
                                break;
                            case '#':
                            case '*':
                            case '-':
                            case '/':
                            case '\\':
                            case '_':
                            case '|':
                            case '~':
                            case '\u2014':
                            case '\u2016':
                            case '\u203b':
                            case '\u2225':
                            case '\uff03':
                            case '\uff0a':
                            case '\uff0d':
                            case '\uff0f':
                            case '\uff3c':
                            case '\uff3f':
                            case '\uff5c':
                            case '\uff5e':
                                // Two different separators, such as "-_", are treated as no
                                // separator at all.
                                if (sep != '\0' && sep != ch) {
                                    sep = '\0';
                                    break scan;
                                }
                                sep = ch;
                                break;
                            default:
                                break scan;
                        }
                    }

                    // A second digit run before a single separator marks the two-part form.
                    // "AB-12-0034X" takes this branch with sep '-' and p on the '2', giving
                    // BigLeading with value 34.
                    if (sep != '\0' && p >= 0 && Character.isDigit(content.charAt(p))) {
                        // 分隔符前面还有一段数字
                        int start;
                        for (start = p - 1; start >= 0 && p - start < 9 && Character.isDigit(content.charAt(start)); --start) {
                        }
                        Integer.parseInt(content.substring(start + 1, p + 1));
                        this.value = Integer.parseInt(content.substring(pos1, pos0 + 1));
                        // The upper bound is the largest 9-digit number, whatever the digit count
                        // of the content.
                        this.maxValue = 999999999;
                        this.degreeType = DegreeType.BigLeading;
                    } else {
                        this.value = Integer.parseInt(content.substring(pos1, pos0 + 1));
                        this.maxValue = 999999999;
                        this.degreeType = DegreeType.OnePart;
                    }

                    // Everything before the digits, including any separator and leading number,
                    // becomes the prefix, so stepping rebuilds the text around the new number.
                    this.prefix = content.substring(0, pos1);
                    // An explicit length above 9 is capped at 9; a length of 0 or less takes the
                    // digit count found, which is 4 for "0034".
                    this.length = length > 0 ?
                            length > 9 ? 9 : length : //强制限制位数 最大为9
                            pos0 - pos1 + 1; //自动获取长度位数
                    this.suffix = content.substring(pos0 + 1);
                    // Setting step marks the sequence valid, except when the offset itself is 0.
                    this.step = step;
                }
            }
        }


        /**
         * 获取内容
         */
        public String formatValue() {
            // Returns null for an invalid sequence; otherwise value is formatted at length digits
            // through IntValue.formatDecimalPadded.
            if (!isValid()) {
                return null;
            }
            return IntValue.formatDecimalPadded(value, length);
        }

        /**
         * 判断当前递增序列是否为有效的序列
         *
         * @return 有效的序列返回 true，否则返回 false
         */
        public boolean isValid() {
            // Validity depends only on step: content without a trailing number leaves it 0, and a
            // stored offset of 0 gives 0 as well.
            return step != 0;
        }

        /**
         * 将当前递增序列的当前值，限定在有效的区间之内。
         *
         * @param value 当前递增序列的当前值
         * @return 当前递增序列的当前值, 超出区间则返回起始位置或者最大值
         */
        protected int clampValue(int value) {
            // The floor is 0 while the document has a data source and 1 otherwise. For value 1,
            // step 1 and page index -5, the sum -4 becomes 1; any sum over 999999999 becomes
            // 999999999.
            int min = getDocument().hasDataSource(true) ? 0 : 1;
            if (value > this.maxValue) {
                return this.maxValue;
            } else if (value < min) {
                return min;
            } else {
                return value;
            }
        }

        /**
         * 按步数推进当前值
         *
         * @return 推进后的文本
         */
        public String stepValue(int pageIndex) {
            // Changes value in place, so two calls on one instance advance twice; callers here
            // build a fresh sequence for each step.
            this.value = clampValue(this.value + this.step * pageIndex);
            return toString();
        }

        @Override
        public String toString() {
            // An invalid sequence falls back to Object.toString, not to the content.
            return this.isValid() ? this.prefix + this.formatValue() + this.suffix : super.toString();
        }
    }

    public ContentControl(LabelViewSettings ownerManager) {
        super(ownerManager);
    }

    // 递增序列按步数推进内容
    @Override
    public boolean turnPage(int step) {
        // Writes the stepped text back into the content, so turns accumulate. "No.5" with offset 2
        // and step 1 becomes "No.7", then "No.9". When content is written, the setString result is
        // returned instead of the base result.
        boolean changed = super.turnPage(step);
        if (step != 0 && this.getContentType() == ContentType.Degree) {
            DegreeSequence degreeSequence = new DegreeSequence();
            if (degreeSequence.isValid()) {
                return this.setString(contentProperty, degreeSequence.stepValue(step));
            }
        }
        return changed;
    }

    public boolean isContentValid() {
        // False only for a data-column control while the document reports hasDataSource(false).
        return this.getContentType() != ContentType.Excel || !this.getDocument().hasDataSource(false);
    }

    public String getContent() {
        return this.getString(contentProperty);
    }

    public String getContentId() {
        return this.getString(contentIdProperty);
    }

    public ContentInputType getContentInputType() {
        return (ContentInputType) this.getEnumOf(ContentInputType.values(), contentInputTypeProperty);
    }

    public ContentType getContentType() {
        return (ContentType) this.getEnumOf(ContentType.values(), contentTypeProperty);
    }

    public int getDataColumn() {
        return this.getInt(dataColumnProperty);
    }

    public String getDataColumnName() {
        return this.getString(dataColumnNameProperty);
    }

    public int getDegreeLength() {
        return this.getInt(degreeLengthProperty);
    }

    public int getDegreeOffset() {
        return this.getInt(degreeOffsetProperty);
    }

    public DegreeType getDegreeType() {
        return (DegreeType) this.getEnum(DegreeType.class, degreeTypeProperty);
    }

    /**
     * 根据数据列及字段名称从文档中获取对应的数值
     */
    public int getDataValue() {
        // Passes both the column number and its name to the document's findColumn.
        return getDocument().findColumn(this.getDataColumn(), this.getDataColumnName());
    }

    public String getDisplayContent() {
        // Computes the display text without storing it, unlike turnPage.
        switch (this.getContentType()) {
            case Degree: {
                String ret = this.getContent();
                // Page 0 shows the stored content unchanged. On page 3 with offset 2, "No.005"
                // parses to 5 and is shown as value 11 at 3 digits.
                if (this.getManager().currentPage != 0) {
                    DegreeSequence seq = new DegreeSequence(ret);
                    if (seq.isValid()) {
                        ret = seq.stepValue(this.getManager().currentPage);
                    }
                }
                // 如果没有文字
                return TextUtils.isEmpty(ret) ? getPlaceholderText() : ret;
            }
            // Data-bound text never falls back to the placeholder; without a data source or
            // template data the raw stored content is shown.
            case Excel: {
                if (this.getDocument().hasDataSource(true) || //
                        this.getDocument().hasTemplateData()) {
                    String columnName = this.getDataColumnName();
                    // The column name is first resolved to text, then FormulaUtils combines it
                    // with the column number and this control's mirror position.
                    String dataValue  = this.getDocument().resolveText(columnName);
                    return FormulaUtils.resolveText(getDocument(), getDataColumn(), dataValue, getMirrorIndex(), getIndexOfMirror());
                }
                return this.getContent();
            }
            default:
                // 输入内容为空时显示提示文字
                String ret = this.getContent();
                return TextUtils.isEmpty(ret) ? getPlaceholderText() : ret;
        }
    }

    public boolean hasDataSource() {
        return this.getDocument().hasDataSource(false) ||
                this.getDocument().hasTemplateData();
    }

    public boolean isContentEmpty() {
        // Data-column content never counts as empty, since its text comes from the data source.
        return this.getContentType() != ContentControl.ContentType.Excel ? TextUtils.isEmpty(this.getContent()) : false;
    }

    @Override
    protected int[] getFillColors(boolean isFillColor) {
        // A fill request gets one color, white for anti-color and black otherwise. Other requests
        // get the manager's highlight color for data-bound controls when highlighting is on, and
        // the base colors otherwise.
        LabelViewSettings manager = this.getManager();

        if (isFillColor) {
            if (this.isAntiColor()) {
                // Anti-color fills with white.
                return new int[]{Color.WHITE};
            } else {
                return new int[]{Color.BLACK};
            }
        } else if (manager.isDataColumnNameHighlight() && this.getContentType() == ContentType.Excel) {
            return new int[]{manager.getDataColumnNameHighlightColor()};
        } else {
            return super.getFillColors(false);
        }
    }

    /**
     * 检测当前内容能否解析为有效的递增序列
     *
     * @return 有效的递增序列返回 true，否则返回 false
     */
    public boolean isDegreeValid() {
        // Builds a sequence from the current content and offset, so an offset of 0 reports invalid
        // even when the content ends in digits.
        return new DegreeSequence().isValid();
    }

    public boolean setContent(String content) {
        // Degree parameters are recomputed only when the stored content actually changed.
        if (!this.setString(contentProperty, content)) {
            return false;
        } else {
            this.resetDegreeParams();
            return true;
        }
    }

    public boolean setContentId(String contentId) {
        // An empty id is not stored and reports false.
        return !StringUtils.isEmpty(contentId) ? this.setString(contentIdProperty, contentId) : false;
    }

    public boolean setContentInputType(ContentInputType t) {
        return this.setPropertyValue(contentInputTypeProperty, t);
    }

    public boolean setContentType(ContentType t) {
        // An unchanged type stops here with false and skips all follow-up.
        if (!this.setPropertyValue(contentTypeProperty, t)) {
            return false;
        } else {
            DataInfo dataInfo;
            switch (t) {
                case Degree:
                    // An offset of 0 would make every sequence invalid, so it is raised to 1
                    // before the length and type are detected.
                    if (this.getDegreeOffset() == 0) {
                        this.setDegreeOffset(1);
                    }

                    this.resetDegreeParams();
                    break;
                case Excel:
                    // 如果当前没有绑定数据字段，就为其选择一个字段
                    if (!TextUtils.isEmpty(this.getDataColumnName()) || !this.getDocument().hasDataSource(true)) {
                        break;
                    }

                    dataInfo = this.getDocument().getDataInfo(); //取数据源的文件;
                    // Without data info or a sheet the method returns false, although the new type
                    // itself was already stored.
                    if (dataInfo != null && dataInfo.mSheet != null) {
                        if (!dataInfo.mSheet.hasText(this.getDataColumn())) {
                            // Columns are 1-based: a result of 0 or less means none was found, and
                            // the header is read at dataColumn - 1.
                            int dataColumn = dataInfo.mSheet.getFirstTextCol();
                            if (dataColumn > 0) {
                                this.setDataColumn(dataColumn);
                                // 使用表头作为字段名称
                                this.setDataColumnName(dataInfo.mSheet.headers.get(dataColumn - 1));
                            }
                        }

                        // A second pass then falls back to an image column when the chosen column
                        // has neither text nor image; an image control prefers an image column.
                        if (dataInfo.mSheet.hasImage(this.getDataColumn()) || (!(this instanceof ImageControl) && dataInfo.mSheet.hasText(this.getDataColumn()))) {
                            break;
                        }

                        int dataColumn = dataInfo.mSheet.getFirstImageCol();
                        if (dataColumn <= 0) {
                            break;
                        }

                        this.setDataColumn(dataColumn);
                        // 使用表头作为字段名称
                        this.setDataColumnName(dataInfo.mSheet.headers.get(dataColumn - 1));
                        break;
                    }

                    return false;
            }

            return true;
        }
    }

    public boolean setDataColumn(int dataColumn) {
        return this.setInt(dataColumnProperty, dataColumn);
    }

    public boolean setDataColumnName(String dataColumnName) {
        return this.setString(dataColumnNameProperty, dataColumnName);
    }

    public boolean setDegreeLength(int degreeLength) {
        return this.setInt(degreeLengthProperty, degreeLength);
    }

    @Override
    protected void notifyChanged(Property property, Object oldValue, Object newValue, ChangedType changedType) {
        super.notifyChanged(property, oldValue, newValue, changedType);
        // Each of these properties changes what a page prints, so the document's page range must
        // be recomputed.
        if (property == contentTypeProperty || property == degreeOffsetProperty || property == dataColumnProperty || property == dataColumnNameProperty || property == contentProperty) {
            this.getDocument().invalidatePageRange();
        }

        String idText = this.getContentId();
        if (property == contentProperty && !StringUtils.isEmpty(idText)) {
            // When content with a non-empty id changes, every child whose data column name
            // contains that id is flagged to reset its cached value. This treats the document as a
            // LabelControl.
            for (BaseControl ctrl : (List<BaseControl>) ((LabelControl) this.getDocument()).getChildren2().getItems()) {
                if (ctrl.canEditText(idText)) {
                    ctrl.pendingProperty = resetCacheProperty;
                }
            }
        }

    }

    public boolean setDegreeOffset(int degreeOffset) {
        return this.setInt(degreeOffsetProperty, degreeOffset);
    }

    public boolean setDegreeType(DegreeType degreeType) {
        return this.setPropertyValue(degreeTypeProperty, degreeType);
    }


    @Override
    public boolean isTextValid(String idText) {
        return StringUtils.equalsNullable(this.getContentId(), idText);
    }

    @Override
    public boolean canEditText(String ctrlText) {
        // A substring test: any control whose data column name contains the text qualifies, which
        // is how notifyChanged finds dependents.
        return StringUtils.contains(this.getDataColumnName(), ctrlText);
    }

    @Override
    public String translateText(String text) {
        if (StringUtils.isEmpty(text)) {
            return null;
        } else {
            // Yields this control's stored content only for a non-empty text matching its content
            // id, and null otherwise.
            return this.isTextValid(text) ? this.getContent() : null;
        }
    }

    /**
     * 获取未指派数据源时的提示性字符串。
     *
     * @return 未指派数据源时的提示性字符串。
     */
    public abstract String getPlaceholderText();

    /**
     * 内容类型为递增序列时，按当前内容重新计算数字长度与解析方式。
     */
    protected void resetDegreeParams() {
        // Only sequence content is affected. A valid parse stores the detected digit count and the
        // OnePart or BigLeading form; an invalid one removes both stored values.
        if (this.getContentType() == ContentType.Degree) {
            DegreeSequence degreeSequence = new DegreeSequence(0);
            if (degreeSequence.isValid()) {
                this.setDegreeLength(degreeSequence.length);
                this.setDegreeType(degreeSequence.degreeType);
            } else {
                this.removeValueOf(degreeLengthProperty);
                this.removeValueOf(degreeTypeProperty);
            }

        }
    }


    @Override
    public void setDirty(boolean value) {
        super.setDirty(value);
        // A stored offset of 0 is removed; the property is declared with 1 as its default.
        if (this.getDegreeOffset() == 0) {
            this.removeValueOf(degreeOffsetProperty);
        }

        // A missing or non-positive length is detected again from the content.
        if (this.getDegreeLength() <= 0) {
            this.resetDegreeParams();
        }

    }


    /**
     * 内容类型为递增序列且序列有效时，返回其当前值、最大值与数字长度。
     *
     * @return 递增序列的取值信息，否则返回 null
     */
    @Override
    public PageInfo getDataSource() {
        if (this.getContentType() != ContentControl.ContentType.Degree) {
            return null;
        } else {
            ContentControl.DegreeSequence degreeSequence = new ContentControl.DegreeSequence();
            // Reports the parsed current value, the 999999999 ceiling and the digit count; other
            // content types and invalid sequences give null.
            return degreeSequence.isValid() ? new PageInfo(this, degreeSequence.value, degreeSequence.maxValue, degreeSequence.length) : null;
        }
    }

    @Override
    public String toString() {
        return super.toString() + ", " + this.getContent();
    }

}
