/*
 * Provides the abstract base for label controls: position, size, direction, alignment, selection
 * and colors live in observable properties, and the class maps them through the chain of parent
 * containers to draw, hit-test and drag the control. Changes reported to notifyChanged, markDirty
 * and markChangedProperty record a marker in pendingProperty and drop the cached Snapshot. Later,
 * draw, drawSelection, hitTest, hitTestInset and writeHeader call syncProperties, which clears the
 * marker and captures a new Snapshot that the position, size, visibility and selection getters
 * read. Image helpers decode, shrink or copy picture files into temporary files next to the
 * document and return ImportResult values. importFile and exportFile turn "name*****Base64"
 * property text into files on disk.
 */
package com.syrovia.editor.label.control;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.syrovia.common.DzBitmap;
import com.syrovia.common.DzConfig;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.common.TextCodec;
import com.syrovia.editor.DzProvider;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.editor.label.manager.SelectionManager;
import com.syrovia.editor.label.utils.EditorLength;

import app.observe.ItemCollection;
import app.observe.Property;
import app.observe.PropertyObject;
import app.observe.PropertyType;
import app.res4.ColorResource;
import app.res4.DrawableIds;

import com.syrovia.editor.label.data.PageInfo;
import com.syrovia.editor.label.data.ImportResult;
import app.storage.Controller;
import app.storage.GlobalManager2;
import com.syrovia.editor.label.manager.Guides;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

public abstract class BaseControl extends PropertyObject {

    /**
     * These colors are read from DzConfig once, when the class loads, so later configuration
     * changes do not reach them. createHandlePaint chooses among the single, first and others
     * colors according to the selection role.
     */
    public static final int labelBorderColor = DzConfig.getInt(ColorResource.editor_border_label);
    public static final int singleBorderColor = DzConfig.getInt(ColorResource.editor_border_single);
    public static final int firstBorderColor = DzConfig.getInt(ColorResource.editor_border_first);
    public static final int othersBorderColor = DzConfig.getInt(ColorResource.editor_border_others);

    /**
     * Tells the drawing code which output it is producing. applyPaintDefaults treats Print and
     * Share as printing, which means a black fill. paintOverlay draws the lock icon and the resize
     * handles only for Editor.
     */
    public enum DrawResult {
        Editor,
        Trigger,
        Preview,
        Print,
        Simple,
        Share,
    }

    public enum Visibility {
        Visible,
        Invisible,
        Gone,
    }

    public enum HorizontalAlignment {
        Left, // 靠左显示
        Center, // 居中显示
        Right, // 靠右显示
        Stretch, // 拉伸
        LaShen, // 拉伸
    }

    public enum VerticalAlignment {
        Top, // 靠上显示
        Center, // 居中显示
        Bottom, // 靠下显示
        Stretch, // 拉伸
        LaShen, // 拉伸
    }

    /**
     * Visible is the default, and setVisibility removes the stored value rather than writing
     * Visible, so a visible control carries no explicit entry.
     */
    public static final Property visibilityProperty = new Property(BaseControl.class, "Visibility", Visibility.values(), Visibility.Visible, 1);
    public static final Property xProperty = new Property(BaseControl.class, "x", 0.0, 4102);
    public static final Property yProperty = new Property(BaseControl.class, "y", 0.0, 4102);
    /**
     * A new control starts 20 wide and 10 high, in the same units as x and y. getWidthValue and
     * getHeightValue can still report more when setStoredSize has stored a larger size.
     */
    public static final Property widthProperty = new Property(BaseControl.class, "width", 20.0, 4106);
    public static final Property heightProperty = new Property(BaseControl.class, "height", 10.0, 4106);
    /**
     * Holds an int array whose default is null. getFillColors and getBackgroundColors use it only
     * when it is non-null and non-empty; otherwise they fall back to the document or manager
     * colors.
     */
    public static final Property drawColorProperty = new Property(BaseControl.class, "drawColorHex", null, 3, PropertyType.INT_ARRAY_TYPE);
    /**
     * getDirection reads this value as a DzBitmap.Direction. Changing it through setDirection may
     * also swap width and height, so writing the property directly skips that adjustment.
     */
    public static final Property directionProperty = new Property(BaseControl.class, "orientation;direction", DzBitmap.Direction.values(), DzBitmap.Direction.Normal, 4354);
    public static final Property horAlignmentProperty = new Property(BaseControl.class, "horAlignment", HorizontalAlignment.values(), HorizontalAlignment.Left, 4098);
    public static final Property verAlignmentProperty = new Property(BaseControl.class, "verAlignment", VerticalAlignment.values(), VerticalAlignment.Top, 4098);
    public static final Property lockMovementProperty = new Property(BaseControl.class, "lockMovement", false, 4366);
    public static final Property printingProperty = new Property(BaseControl.class, "printing", true, 4098);
    public static final Property antiColorProperty = new Property(BaseControl.class, "antiColor", false, 4098);
    /**
     * None is the default, and setSelectedType removes the stored value for None, so only selected
     * controls carry an entry.
     */
    public static final Property selectedTypeProperty = new Property(BaseControl.class, "selectedType", SelectionManager.SelectedType.values(), SelectionManager.SelectedType.None, 32);
    public static final Property mirrorIndexProperty = new Property(BaseControl.class, "mirrorIndex", 0, 4099);

    public static final Property mirroringProperty = new Property(BaseControl.class, "mirroring", false, 0);
    public static final Property isMirrorProperty = new Property(BaseControl.class, "isMirror", false, 0);
    public static final Property indexOfMirrorProperty = new Property(BaseControl.class, "indexOfMirror", 0, 0);
    public static final Property supportSelectProperty = new Property(BaseControl.class, "supportSelect", true, 0);

    /**
     * These descriptor properties are registered on BaseDescriptor with an empty default. xOrY,
     * multiple, internal, environment, create and loaded are stored in pendingProperty as change
     * markers, and childInfo is sent to the parent by notifyChanged.
     */
    public static final Property xOrYProperty = new Property(BaseDescriptor.class, "__XorY", "", 0);
    public static final Property multipleProperty = new Property(BaseDescriptor.class, "__Multiple", "", 0);
    public static final Property internalProperty = new Property(BaseDescriptor.class, "__Internal", "", 0);

    public static final Property childInfoProperty = new Property(BaseDescriptor.class, "__ChildInfo", "", 0);

    public static final Property createProperty = new Property(BaseDescriptor.class, "__Create", "", 0);
    public static final Property loadedProperty = new Property(BaseDescriptor.class, "__Loaded", "", 0);
    public static final Property environmentProperty = new Property(BaseDescriptor.class, "__Environment", "", 0);
    public static final Property resetCacheProperty = new Property(BaseDescriptor.class, "__ResetCache", "", 0);

    /**
     * Holds one slot per ModifierType and is shared by every control. getModifierBitmap fills a
     * slot lazily, on its first successful load.
     */
    protected static final Bitmap[] modifierBitmaps = new Bitmap[ModifierType.values().length];

    /**
     * 判断某个旋转值是否为正常或180度（宽高不互换）。
     *
     * @param rotate 旋转值
     * @return true 表示宽高不需要互换。
     */
    public static boolean isUprightRotation(int rotate) {
        // setDirection calls this with the difference between two direction values, so fromDegrees
        // decides how that difference, including its sign, is read.
        return isUprightDirection(DzBitmap.Direction.fromDegrees(rotate));
    }

    /**
     * 判断某个旋转方向是否为正常或180度（宽高不互换）。
     *
     * @param direction 旋转方向
     * @return true 表示宽高不需要互换。
     */
    public static boolean isUprightDirection(DzBitmap.Direction direction) {
        // Left90, Right90 and any other direction fall through to false, which means width and
        // height trade places.
        switch (direction) {
            case Normal:
            case Rotate180:
                return true;
        }
        return false;
    }

    // 返回 "名称*****文件内容Base64" 形式的文本。
    public static String encodePassword(String fileName, String password) {
        // The password argument becomes the name part before the ***** separator, and the file's
        // bytes become the Base64 part. Returns null when readFileBytes gives null or encoding
        // fails. importFile and exportFile split such text at the first ***** within its first 300
        // characters.
        byte[] pwdBytes = FileUtils.readFileBytes(fileName);
        if (pwdBytes == null) {
            return null;
        }

        try {
            String encodedPwd = Base64.encodeToString(pwdBytes, Base64.DEFAULT);
            if (encodedPwd != null) {
                // Base64.DEFAULT wraps lines. importFile's duplicate check compares digests of
                // this exact encoding, so text built here matches an identical file already on
                // disk.
                return StringUtils.nullToEmpty(password) + "*****" + encodedPwd;
            }
            return null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    // *********************************************************************************************
    // Properties
    // *********************************************************************************************

    public /*sync*/ SelectionManager.SelectedType getSelectedType() {
        // While a Snapshot exists, the getter returns the value captured at the last sync rather
        // than the live property. notifyChanged, markDirty and markChangedProperty drop the
        // snapshot, so reads are live until the next syncProperties.
        if (snapshot != null) {
            return snapshot.selectedType;
        }
        return (SelectionManager.SelectedType) getEnumOf(SelectionManager.SelectedType.values(), selectedTypeProperty);
    }

    /**
     * 返回标签控件的可视化状态。
     *
     * @return 标签控件的可视化状态
     */
    public /*sync*/ Visibility getVisibility() {
        if (snapshot != null) {
            return snapshot.visibility;
        }
        return (Visibility) getEnumOf(Visibility.values(), visibilityProperty);
    }

    /**
     * 返回标签控件的X坐标原始数值。
     *
     * @return 标签控件的X坐标
     */
    public /*sync*/ float getX() {
        if (snapshot != null) {
            return snapshot.x;
        }
        return getFloat(xProperty);
    }

    /**
     * 返回标签控件的Y坐标原始数值。
     *
     * @return 标签控件的Y坐标
     */
    public /*sync*/ float getY() {
        if (snapshot != null) {
            return snapshot.y;
        }
        return getFloat(yProperty);
    }

    /**
     * 返回标签控件的高度，不小于已存储的高度。
     *
     * @return 标签控件的高度
     */
    public /*sync*/ float getHeightValue() {
        if (snapshot != null) {
            return snapshot.height;
        }
        // A layout pass can raise the effective height through setStoredSize, but it can never
        // push it below the height property. Example: a height property of 10 and a stored height
        // of 12 give 12.
        return Math.max(storedHeight, getFloat(heightProperty));
    }

    /**
     * 返回标签控件的宽度，不小于已存储的宽度。
     *
     * @return 标签控件的宽度
     */
    public /*sync*/ float getWidthValue() {
        if (snapshot != null) {
            return snapshot.width;
        }
        return Math.max(storedWidth, getFloat(widthProperty));
    }

    /**
     * 返回标签控件的坐标系统下的边界矩形。
     *
     * @return 标签控件的边界矩形
     */
    public /*sync*/ RectF getBounds() {
        // The origin is the control's own top-left in its unrotated local frame. Width and height
        // are the logical ones, so a quarter-turned control reports its sides swapped.
        return new RectF(0, 0, getLogicalWidth(), getLogicalHeight());
    }

    /**
     * 返回标签控件在画布中的图形尺寸。（和 getLogicalWidth/Height 不同，考虑偏移旋转控件对坐标系的影响）
     *
     * @return 标签控件的图形尺寸
     */
    public /*sync*/ RectF getAbsoluteRect() {
        // Walks up the parents. At each level the rectangle, given in that parent's local frame,
        // is turned into the frame the parent sits in according to the parent's direction, then
        // shifted by the parent's x and y. The control's own direction plays no part here.
        float _x = getX(), _y = getY(), _w = getWidthValue(), _h = getHeightValue();
        BaseControl pc = this.parentControl;
        while (pc != null) {
            switch (pc.getDirection()) {
                // Example: a child at x 2, y 3, size 10 by 4, in a parent 20 high, becomes x 3, y
                // 20-10-2 = 8, size 4 by 10.
                case Left90: {
                    float _t = _x;
                    _x = _y;
                    _y = pc.getHeightValue() - _w - _t;
                    _t = _h;
                    _h = _w;
                    _w = _t;
                    break;
                }
                // Example: a child at x 2, y 3, size 10 by 4, in a parent 30 wide, becomes x
                // 30-4-3 = 23, y 2, size 4 by 10.
                case Right90: {
                    float _t = pc.getWidthValue() - _h - _y;
                    _y = _x;
                    _x = _t;
                    _t = _h;
                    _h = _w;
                    _w = _t;
                    break;
                }
                // Example: a child at x 2, y 3, size 10 by 4, in a 30 by 20 parent, mirrors to x
                // 30-10-2 = 18, y 20-4-3 = 13. Width and height stay the same.
                case Rotate180: {
                    _x = pc.getWidthValue() - _w - _x;
                    _y = pc.getHeightValue() - _h - _y;
                    break;
                }
                default:
                    break;
            }
            _x += pc.getX();
            _y += pc.getY();
            pc = pc.parentControl;
        }
        return new RectF(_x, _y, _x + _w, _y + _h);
    }

    /**
     * 返回标签控件布局方式的对齐方式（水平方向）。
     *
     * @return 标签控件布局方式的对齐方式（水平方向）
     */
    public /*sync*/ HorizontalAlignment getHorAlignment() {
        return (HorizontalAlignment) getEnumOf(HorizontalAlignment.values(), horAlignmentProperty);
    }

    /**
     * 返回标签控件布局方式的对齐方式（垂直方向）。
     *
     * @return 标签控件布局方式的对齐方式（垂直方向）
     */
    public /*sync*/ VerticalAlignment getVerAlignment() {
        return (VerticalAlignment) getEnumOf(VerticalAlignment.values(), verAlignmentProperty);
    }

    /**
     * 判断父容器的子控件标志是否包含 0x8。
     */
    public /*sync*/ boolean isMovementLocked() {
        // A control with no parent is never locked by this test. The result is independent of
        // lockMovementProperty, which isLockMovement reads instead.
        return (getParent() != null) && ((getParent().getMaxChildren() & 8) != 0);
    }

    public /*sync*/ boolean isLockMovement() {
        return getBoolean(lockMovementProperty);
    }

    /**
     * 判断父容器的子控件标志是否包含 0x200。
     */
    public /*sync*/ boolean isChildLocked() {
        return (getParent() != null) && ((getParent().getMaxChildren() & 0x200) != 0);
    }

    /**
     * 判断父容器的子控件标志是否包含 0x100。
     */
    public /*sync*/ boolean isFixedSize() {
        return (getParent() != null) && ((getParent().getMaxChildren() & 0x100) != 0);
    }

    /**
     * 判断父容器的子控件标志是否包含 0x4。
     */
    public /*sync*/ boolean isAutoSized() {
        return (getParent() != null) && (((getParent()).getMaxChildren() & 4) != 0);
    }

    /**
     * 判断父容器的子控件标志是否包含 0x4 或 0x8。
     */
    public /*sync*/ boolean isGrouped() {
        return (getParent() != null) && ((getParent().getMaxChildren() & 0xc) != 0);
    }

    /**
     * 判断标签控件是否被选中（可能多个标签）。
     *
     * @return true 表示标签控件已被选中。
     */
    public /*sync*/ boolean isSelected() {
        return getSelectedType() != SelectionManager.SelectedType.None;
    }

    /**
     * 判断当前控件是否允许被选择。
     *
     * @return true 表示当前控件可以被选择
     */
    public /*sync*/ boolean isSupportSelect() {
        return getBoolean(supportSelectProperty);
    }

    public /*sync*/ boolean isUpright() {
        return isUprightDirection(getDirection());
    }

    /**
     * 判断是否进行反色绘制。
     *
     * @return true 表示该标签控件要进行反色绘制。
     */
    public /*sync*/ boolean isAntiColor() {
        return getBoolean(antiColorProperty);
    }

    protected /*sync*/ int getSelectionFlags() {
        // In the flags, bit 1 draws the dashed border, bit 2 the horizontal resize handle and bit
        // 4 the vertical one. paintOverlay and hitTest both test these bits.
        return getHandleFlags(getSelectedType());
    }

    public /*sync*/ boolean isPrinting() {
        return getBoolean(printingProperty);
    }

    public /*sync*/ int getIndexOfMirror() {
        return getInt(indexOfMirrorProperty);
    }

    public /*sync*/ boolean setIndexOfMirror(int property) {
        return setInt(indexOfMirrorProperty, property);
    }

    public /*sync*/ int getMirrorIndex() {
        return getInt(mirrorIndexProperty);
    }

    public /*sync*/ boolean setMirrorIndex(int property) {
        return setInt(mirrorIndexProperty, property);
    }

    public /*sync*/ boolean setMirrorValue(boolean property) {
        return setBoolean(isMirrorProperty, property);
    }

    public /*sync*/ int[] getDrawColors() {
        return getIntArray(drawColorProperty);
    }

    public /*sync*/ boolean setDrawColors(int[] property) {
        return setIntArray(drawColorProperty, property);
    }

    public /*sync*/ boolean setDrawColor(int drawColor) {
        return setSingleInt(drawColorProperty, drawColor);
    }

    // 0度正，90度, 180度反，270度侧。
    public /*sync*/ DzBitmap.Direction getDirection() {
        return (DzBitmap.Direction) getEnumOf(DzBitmap.Direction.values(), directionProperty);
    }

    /**
     * 返回标签控件相对直接父容器的X轴坐标，单位：像素。
     *
     * @return 标签控件的X轴坐标，单位：像素。
     */
    public /*sync*/ float getPixelX() {
        // Converts through the manager's pixelsToMm, the same conversion that getPixelWidth and
        // getPixelHeight use. applyTransform positions the canvas with these four values.
        return getManager().pixelsToMm(getX());
    }

    /**
     * 返回标签控件相对直接父容器的Y轴坐标，单位：像素。
     *
     * @return 标签控件的Y轴坐标，单位：像素。
     */
    public /*sync*/ float getPixelY() {
        return getManager().pixelsToMm(getY());
    }

    /**
     * 返回标签控件的逻辑宽度，单位：像素。
     *
     * @return 标签控件的逻辑宽度。
     */
    public /*sync*/ float getPixelWidth() {
        return getManager().pixelsToMm(getLogicalWidth());
    }

    /**
     * 返回标签控件的逻辑高度，单位：像素。
     *
     * @return 标签控件的逻辑高度。
     */
    public /*sync*/ float getPixelHeight() {
        return getManager().pixelsToMm(getLogicalHeight());
    }

    /**
     * 返回标签控件的逻辑宽度。旋转90度或270度后，逻辑宽度为实际高度。
     *
     * @return 标签控件的逻辑宽度。
     */
    public /*sync*/ float getLogicalWidth() {
        // Example: a control with width 20 and height 10, turned Right90, has a logical width of
        // 10 and a logical height of 20.
        return isUpright() ? getWidthValue() : getHeightValue();
    }

    /**
     * 返回标签控件的逻辑高度。旋转90度或270度后，逻辑高度为实际宽度。
     *
     * @return 标签控件的逻辑高度。
     */
    public /*sync*/ float getLogicalHeight() {
        return isUpright() ? getHeightValue() : getWidthValue();
    }

    // 取标签控件所属的编辑数据文档。
    public /*sync*/ Guides getDocument() {
        // The manager's Guides object serves as the document. paintOverlay casts it to
        // BaseControl, and getFillColors and getBackgroundColors cast it to LabelControl, so those
        // casts require it to be a LabelControl.
        return editorManager.getGuides();
    }

    public /*sync*/ PageInfo getDataSource() {
        // The base control has no data source, so getPageRange returns null unless a subclass
        // overrides this method.
        return null;
    }

    /**
     * The pages this control spans: those of its data source (an incrementing sequence), or null.
     */
    public PageInfo getPageRange() {
        return getDataSource();
    }

    /**
     * 判断文本是否合法，默认返回 false。
     */
    public boolean isTextValid(String text) {
        return false;
    }

    /**
     * 判断文本是否可编辑，默认返回 false。
     */
    public boolean canEditText(String text) {
        return false;
    }

    /**
     * 返回转换后的文本，默认返回 null。
     */
    public String translateText(String text) {
        return null;
    }

    /**
     * 子类可在此收集子控件，默认不做任何事。
     *
     * @param collector 收集用的映射表。
     */
    protected void collectChildren(Map<String, BaseControl> collector) {
    }

    public boolean turnPage(int type) {
        return false;
    }

    protected enum ModifierType {
        Horizontal,
        Vertical,
    }

    /**
     * Returns 0 for an unselected control, which draws no overlay. It returns 1, the dashed border
     * only, when lockMovement is set. It returns 7 otherwise, which adds both resize handles that
     * paintOverlay draws and hitTest accepts.
     */
    protected int getHandleFlags(SelectionManager.SelectedType selectedType) {
        switch (selectedType) {
            case None:
                return 0;
            default:
                if (isLockMovement()) {
                    return 1; // 锁定后，不能调整标签大小。
                }
                return 7;
        }
    }

    protected Paint createHandlePaint(int flags) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(false);
        paint.setSubpixelText(true);
        paint.setDither(true);

        // The color follows the selection role. A First control uses the first-border color only
        // while the selection manager is in Multiple mode, so in single mode it looks like an
        // unselected one.
        SelectionManager.SelectedType selectedType = getSelectedType();
        switch (selectedType) {
            case None:
                paint.setColor(singleBorderColor);
                break;
            case First: {
                if (getSelectionManager().getMode() == SelectionManager.SelectionMode.Multiple) {
                    paint.setColor(firstBorderColor);
                } else {
                    paint.setColor(singleBorderColor);
                }
            }
            break;
            case Others:
                paint.setColor(othersBorderColor);
                break;
            default:
                break;
        }

        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    protected void paintOverlay(DrawContext drawContext) {
        int flags = getSelectionFlags();
        if (flags != 0) {
            Paint paint = createHandlePaint(flags);
            Guides pageInfo = getDocument();
            // The dash length and lock-icon size scale with the document: the larger converted
            // logical side of the document control, divided by 40. Example: converted sides of 400
            // and 250 give 10, which means dashes 10 on and 10 off and a lock icon 20 across.
            float grideWidth = Math.max(getManager().pixelsToMm(((BaseControl) pageInfo).getLogicalWidth()), getManager().pixelsToMm(((BaseControl) pageInfo).getLogicalHeight())) / 40;

            Canvas canvas = drawContext.canvas;
            if ((flags & 1) != 0) {
                paint.setStrokeWidth(editorManager.scaleToScreen(2));
                paint.setStyle(Paint.Style.STROKE);
                // This overrides the selection color chosen in createHandlePaint, so the dashed
                // border always uses the manager's modifier border color.
                paint.setColor(getManager().getModifierBorderColor());
                paint.setPathEffect(new DashPathEffect(new float[]{grideWidth, grideWidth}, 0));
                RectF t = getManager().rectToMm(getAbsoluteRect());
                // Each edge is drawn as its own line starting from its left or top end, so the
                // dash pattern starts fresh at those ends.
                canvas.drawLine(t.left, t.top, t.left, t.bottom, paint);
                canvas.drawLine(t.left, t.top, t.right, t.top, paint);
                canvas.drawLine(t.right, t.top, t.right, t.bottom, paint);
                canvas.drawLine(t.left, t.bottom, t.right, t.bottom, paint);
            }

            if (LabelViewSettings.defaultInstance.isShownLockIcon() && drawContext.result == DrawResult.Editor && isLockMovement()) {
                Bitmap bitmap = DzBitmap.loadResource(DrawableIds.label_editor_child_lock);
                if (bitmap != null) {
                    RectF t = getManager().rectToMm(getAbsoluteRect());
                    // The icon is a square with sides of twice grideWidth, centered on the
                    // top-left corner of the converted absolute rectangle.
                    canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect((int) (t.left - grideWidth), (int) (t.top - grideWidth), (int) (t.left + grideWidth), (int) (t.top + grideWidth)), paint);
                }
            }

            // The resize handles appear only for the Editor result. The dashed border above does
            // not depend on the result at all.
            if (drawContext.result == DrawResult.Editor) {
                if ((flags & 2) != 0) {
                    drawModifier(drawContext, ModifierType.Horizontal);
                }
                if ((flags & 4) != 0) {
                    drawModifier(drawContext, ModifierType.Vertical);
                }
            }

        }
    }

    protected boolean hasSelectionDecoration() {
        return getSelectionFlags() != 0;
    }

    protected static Bitmap getModifierBitmap(ModifierType modifierType) {
        int index = modifierType.ordinal();
        Bitmap bitmap;

        // Locking the shared array keeps two callers from loading the same resource at once. A
        // failed load leaves the slot null, so the next call tries again.
        synchronized (modifierBitmaps) {
            if (modifierBitmaps[index] == null) {
                switch (modifierType) {
                    case Horizontal:
                        modifierBitmaps[index] = DzBitmap.loadResource(DrawableIds.modifier_horizontal);
                        break;
                    case Vertical:
                        modifierBitmaps[index] = DzBitmap.loadResource(DrawableIds.modifier_vertical);
                        break;
                }
            }
            bitmap = modifierBitmaps[index];
        }
        return bitmap;
    }

    protected void drawModifier(DrawContext drawContext, ModifierType modifierType) {
        Bitmap bitmap = getModifierBitmap(modifierType);
        if (bitmap != null) {
            LabelViewSettings settings = getManager();
            RectF rect = getAbsoluteRect();
            switch (modifierType) {
                case Horizontal:
                    // Example: with a converted side of 20 and a right edge at 100, left becomes
                    // 90 and right 110. centerY reads only top and bottom, which are still the
                    // control's own edges, so it is unaffected by the changes just made.
                    rect.left = rect.right - settings.unitToMm(28) / 2;
                    rect.right = rect.left + settings.unitToMm(28);
                    rect.top = rect.centerY() - settings.unitToMm(28) / 2;
                    rect.bottom = rect.top + settings.unitToMm(28);
                    break;
                case Vertical:
                    // Top and bottom move first. centerX reads only left and right, which are
                    // still the control's own edges at that point.
                    rect.top = rect.bottom - settings.unitToMm(28) / 2;
                    rect.bottom = rect.top + settings.unitToMm(28);
                    rect.left = rect.centerX() - settings.unitToMm(28) / 2;
                    rect.right = rect.left + settings.unitToMm(28);
                    break;
                default:
                    return;
            }
            // The handle rectangle is converted by rectToMm, like the border in paintOverlay. The
            // converted values are then cut to integers for the destination Rect.
            rect = settings.rectToMm(rect);
            drawContext.canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom), drawContext.paint);
        }
    }

    protected Paint createPaint(DrawResult result) {
        return applyPaintDefaults(new Paint(), result);
    }

    protected Paint applyPaintDefaults(Paint paint, DrawResult result) {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(false);
        paint.setSubpixelText(true);
        paint.setDither(true);
        // Print and Share pass true for isPrinting, and only the first entry of the returned array
        // reaches the paint.
        paint.setColor(getFillColors(result == DrawResult.Print || result == DrawResult.Share)[0]);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    /**
     * Picks the fill in this order. An anti-color control uses the manager's copies value;
     * printing uses black; a document for which isRibbonCandidate is true forces its own draw
     * color. After that comes the control's color array, then the document's draw color if it is
     * non-zero, and last the manager's background color.
     */
    protected int[] getFillColors(boolean isPrinting) {
        if (isAntiColor()) {
            return new int[]{getManager().copies};
        }

        if (isPrinting) {
            return new int[]{Color.BLACK};
        }

        LabelControl labelControl = (LabelControl) getDocument();

        if (labelControl.isRibbonCandidate()) {
            return new int[]{labelControl.getDrawColor()};
        }

        int customColors[] = getDrawColors();
        if (customColors != null && customColors.length > 0) {
            return customColors;
        }
        int drawColor = ((LabelControl) getDocument()).getDrawColor();
        if (drawColor != 0) {
            return new int[]{drawColor};
        }

        return new int[]{getManager().backgroundColor};
    }

    /**
     * When printing, the background is black for an anti-color control and white otherwise. On
     * screen a normal control gets the manager's copies value. An anti-color control falls through
     * to its own colors, the document color or the background color, so anti-color swaps the roles
     * getFillColors gives.
     */
    protected int[] getBackgroundColors(boolean isPrinting) {
        if (isPrinting) {
            if (isAntiColor()) {
                return new int[]{Color.BLACK};
            }
            return new int[]{Color.WHITE};
        }

        if (!isAntiColor()) {
            return new int[]{getManager().copies};
        }

        int customColors[] = getDrawColors();
        if (customColors != null && customColors.length > 0) {
            return customColors;
        }
        int drawColor = ((LabelControl) getDocument()).getDrawColor();
        if (drawColor != 0) {
            return new int[]{drawColor};
        }

        return new int[]{getManager().backgroundColor};
    }

    protected void onDraw(DrawContext context) {
        // The base implementation draws nothing and only syncs. Subclasses draw into
        // context.canvas, which applyTransform has already moved to the control's top-left and
        // rotated by its direction.
        syncProperties();
    }
    // *********************************************************************************************
    // Public interfaces
    // *********************************************************************************************

    /**
     * 标签控件在指定的画布上进行图像绘制。
     *
     * @param canvas     需要绘制的画布。
     * @param drawResult 绘制结果。
     */
    public /*sync*/ void draw(Canvas canvas, DrawResult drawResult) {
        // Syncing before the DrawContext is built makes the snapshot getters, and the pixel sizes
        // derived from them, reflect the latest changes.
        syncProperties();

        // Saving before applyTransform and restoring in finally keeps this control's rotation and
        // translation from reaching later controls on the same canvas, even when onDraw throws.
        // Any exception is printed and swallowed.
        int sc = canvas.save();
        try {
            canvas = applyTransform(canvas);

            onDraw(new DrawContext(canvas, drawResult));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            canvas.restoreToCount(sc);
        }
    }

    /**
     * 标签控件在指定的画布上进行图像绘制（仅绘制标签选择时的图形）。
     *
     * @param canvas 需要绘制的画布。
     */
    public /*sync*/ void drawSelection(Canvas canvas, DrawResult drawResult) {
        syncProperties();

        // drawSelection draws on the canvas as given, without applyTransform, because paintOverlay
        // places everything through getAbsoluteRect.
        if (!hasSelectionDecoration()) {
            return;
        }

        DrawContext drawContext = new DrawContext(canvas, drawResult);
        paintOverlay(drawContext);
    }

    /**
     * 判断指定的坐标点是否在标签控件对象的边界或调整手柄之内。
     *
     * @param pt 需要判断的坐标点。
     * @return 命中结果；未命中时返回 null。
     */
    public /*sync*/ HitTestResult hitTest(PointF pt) {
        syncProperties();

        // The point must be in the same units as getAbsoluteRect. The control's own direction is
        // not applied, only its ancestors' directions.
        RectF rect = getAbsoluteRect();
        float modifierSize = editorManager.unitToMm(28);
        int selectionFlags = getSelectionFlags();
        // The handle hit boxes match the ones drawModifier draws: a square of 28 dp of the
        // screen, in mm, centered on the right edge's midpoint and on the bottom edge's midpoint. Handles are
        // checked before the body, so a handle wins where they overlap.
        if ((selectionFlags & 2) != 0) {
            if (new RectF(rect.right - modifierSize / 2, rect.top + rect.height() / 2 - modifierSize / 2, rect.right + modifierSize / 2, rect.top + rect.height() / 2 + modifierSize / 2).contains(pt.x, pt.y)) {
                return new HitTestResult(HitTestPosition.ResizeHorizontal, this);
            }
        }
        if ((selectionFlags & 4) != 0) {
            if (new RectF(rect.left + rect.width() / 2 - modifierSize / 2, rect.bottom - modifierSize / 2, rect.left + rect.width() / 2 + modifierSize / 2, rect.bottom + modifierSize / 2).contains(pt.x, pt.y)) {
                return new HitTestResult(HitTestPosition.ResizeVertical, this);
            }
        }

        // Controls thinner than 16 dp of the screen get their hit box grown evenly around the center.
        // Example: width 4 with a minimum of 16 grows by 6 on each side.
        float minSize = editorManager.unitToMm(16);
        if (rect.width() < minSize) {
            float _t = (minSize - rect.width()) / 2;
            rect.left -= _t;
            rect.right += _t;
        }
        if (rect.height() < minSize) {
            float _t = (minSize - rect.height()) / 2;
            rect.top -= _t;
            rect.bottom += _t;
        }

        // An unselected control can still be hit through this body test. Only the handle tests
        // above depend on the selection flags.
        return rect.contains(pt.x, pt.y) ? new HitTestResult(HitTestPosition.Inside, this) : null;
    }

    /**
     * 判断指定的坐标点是否在向内缩进后的标签控件边界之内。
     *
     * @param pt         需要判断的坐标点。
     * @param dragInset  向内缩进的距离。
     * @return 命中结果；未命中时返回 null。
     */
    public /*sync*/ HitTestResult hitTestInset(PointF pt, float dragInset) {
        syncProperties();

        RectF rect = getAbsoluteRect();
        // A positive inset shrinks each side, so points within dragInset of an edge miss. Example:
        // a span of 0 to 10 with an inset of 2 accepts 2 to 8. An inset over half a side inverts
        // the rectangle, and RectF.contains then accepts nothing.
        rect.left += dragInset;
        rect.top += dragInset;
        rect.right -= dragInset;
        rect.bottom -= dragInset;

        return rect.contains(pt.x, pt.y) ? new HitTestResult(HitTestPosition.Inside, this) : null;
    }

    /**
     * 返回标签控件所属的标签选择管理器对象。
     *
     * @return 标签控件所属的标签选择管理器对象
     */
    public SelectionManager getSelectionManager() {
        return editorManager.getSelectionManager();
    }

    public SelectionManager.SelectionMode getSelectionMode() {
        return getSelectionManager().getMode();
    }

    /**
     * 返回选择管理器中的控件集合。
     *
     * @return 控件集合。
     */
    public ItemCollection getLabelSetting() {
        return getSelectionManager().getControls();
    }

    public Controller getEditorSettings() {
        return editorManager.getController();
    }

    public GlobalManager2 getStyle() {
        return editorManager.getPainter();
    }

    /**
     * 返回标签控件所属的标签视图设置。
     *
     * @return 标签控件所属的标签视图设置
     */
    public LabelViewSettings getManager() {
        return editorManager;
    }

    public ContainerControl getParent() {
        return parentControl;
    }

    /**
     * 通过鼠标或手指拖动标签控件的坐标位置或大小。
     *
     * @param type     鼠标或手指的命中类型。
     * @param mmDeltaX X轴方向的移动量。
     * @param mmDeltaY Y轴方向的移动量。
     * @param dragInfo 拖动信息记录。
     * @return 实际被拖动的控件对象。
     */
    public /*sync*/ BaseControl dragBy(HitTestPosition type, final float mmDeltaX, final float mmDeltaY, Map<BaseControl, Boolean> dragInfo) {
        // When the body of a child is dragged, the parent container first gets a chance to handle
        // the drag through hitTestChild. A non-null result is returned as the dragged control, and
        // this control does nothing further.
        if (type == HitTestPosition.Inside && getParent() != null) {
            final ContainerControl parentControl = getParent();
            BaseControl target = parentControl.hitTestChild(this, type, mmDeltaX, mmDeltaY, dragInfo);

            if (target != null) {
                return target;
            }
        }

        // dragInfo records controls already handled in this drag, so each one moves once even if
        // it is reached several times. The entry is added even for a locked control, which stays
        // where it is.
        if (dragInfo == null || !dragInfo.containsKey(this)) {
            if (!isLockMovement()) {
                switch (type) {
                    case ResizeHorizontal:
                        // The resize starts from getWidthValue, which may be the stored width.
                        // Example: a width property of 10, a stored width of 14 and a delta of 2
                        // set the property to 16.
                        setWidth(getWidthValue() + mmDeltaX);
                        break;
                    case ResizeVertical:
                        setHeight(getHeightValue() + mmDeltaY);
                        break;
                    case Inside:
                    default:
                        setX(getX() + mmDeltaX);
                        setY(getY() + mmDeltaY);
                        break;
                }
            }
            if (dragInfo != null) {
                dragInfo.put(this, true);
            }
        }
        return this;
    }

    protected /*sync*/ String getFileNamePrefix() {
        // Returns the base name of the document file. The import methods strip this many leading
        // characters from a temporary file's name to form the suffix they place in ImportResult.
        String fileName = getDocument().getFileName();
        return FileUtils.getBaseName(fileName);
    }

    /**
     * 从指定的文件中导入图片（不缩放、不旋转、默认颜色黑色）。
     *
     * @param fileName 图片文件路径。
     * @return 导入结果；失败时返回 null。
     */
    public ImportResult loadImageNamed(String fileName, String thumbFileName) {
        // Passes 0, 0 and Color.BLACK through loadBitmapFile to DzBitmap.decodeFile as maxWidth,
        // rotation and crop.
        return loadBitmapFile(fileName, thumbFileName, 0, 0, Color.BLACK);
    }

    /**
     * 从指定的图标或文件中导入图片。
     *
     * @param imageNamedOrFileName Bitmap 名字或文件名。
     * @return 导入结果；失败时返回 null。
     */
    public ImportResult loadImageOrTemp(String imageNamedOrFileName) {
        return loadImageNamed(imageNamedOrFileName, null);
    }

    /**
     * 从指定的 Uri 导入图片。
     *
     * @param imageNamedOrFileName 图片的 Uri。
     * @return 导入结果；失败时返回 null。
     */
    public ImportResult loadImage(Uri imageNamedOrFileName) {
        // The Uri is first resolved to a file path. The picture then goes through
        // loadScaledBitmap's size-based shrinking rather than loadBitmapFile's copy rules.
        return loadScaledBitmap(FileUtils.resolveUriPath(null, imageNamedOrFileName, true), null, false);
    }


    /**
     * 从指定的文件中导入图片。
     *
     * @param fileName 图片文件路径。
     * @return 导入结果；失败时返回 null。
     */
    public ImportResult loadImageFile(String fileName) {
        return loadScaledBitmap(fileName, null, false);
    }

    /***
     * 加载图片文件；文档目录外的文件会复制（或压缩保存）为文档的临时文件。
     *
     * @param filePath          图片文件路径
     * @param thumbFilePath     原样放入返回结果
     * @return 导入结果；失败时返回 null。
     */
    protected ImportResult loadBitmapFile(String filePath, String thumbFilePath, int maxWidth, int rotation, int crop) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        Guides pageInfo = getDocument();
        if (pageInfo == null) {
            return null;
        }

        Bitmap bitmap;
        // Three cases decide the source and the name kept. A bare file name is looked up in the
        // document directory. A path inside that directory is loaded in place. Any other path is
        // copied or re-encoded into a new temporary file next to the document. In the first two
        // cases a sibling with _dtmp appended is preferred, and its name is kept.
        String curDir = FileUtils.getParentPath(pageInfo.getFileName());
        if (TextUtils.isEmpty(FileUtils.getParentPath(filePath))) {
            bitmap = DzBitmap.decodeFile(curDir + filePath + "_dtmp", maxWidth, rotation, crop); // 优先加载临时文件。
            if (bitmap == null) {
                bitmap = DzBitmap.decodeFile(curDir + filePath, maxWidth, rotation, crop);
            } else {
                filePath = filePath + "_dtmp";
            }
        } else if (curDir.equalsIgnoreCase(FileUtils.getParentPath(filePath)) /*当前目录*/) {
            String fileName = FileUtils.getFileName(filePath);
            bitmap = DzBitmap.decodeFile(filePath + "_dtmp", maxWidth, rotation, crop); // 优先加载临时文件。
            if (bitmap == null) {
                bitmap = DzBitmap.decodeFile(filePath, maxWidth, rotation, crop);
                // Only the file name is kept, since the file already lives in the document
                // directory.
                filePath = fileName;
            } else {
                filePath = fileName + "_dtmp";
            }
        } else {
            // A file whose size is 0 or less fails without being decoded.
            final long filesize = FileUtils.getFileSize(filePath);
            if (filesize <= 0) {
                filePath = null;
                bitmap = null;
            } else {
                bitmap = DzBitmap.decodeFile(filePath, maxWidth, rotation, crop);
                if (bitmap == null) {
                    filePath = null;
                } else if (filesize <= 30720) {
                    String tempFilePath = pageInfo.newImageFileName(StringUtils.removeSuffixIgnoreCase(FileUtils.getExtension(filePath), "_dtmp") + "_dtmp");
                    filePath = !TextUtils.isEmpty(tempFilePath) && FileUtils.copyFile(filePath, tempFilePath)
                            ? FileUtils.getFileName(tempFilePath) : null;
                } else {
                    // Larger sources are saved as PNG into a new temporary file instead of being
                    // copied.
                    String tempFilePath = pageInfo.newImageFileName(".png_dtmp");
                    if (TextUtils.isEmpty(tempFilePath)) {
                        filePath = null;
                    } else {
                        final int width = bitmap.getWidth();
                        final int height = bitmap.getHeight();
                        final int pixels = width * height;
                        // saveBitmap 为要保存的图片，newBitmap 为另外生成的缩小图片。
                        Bitmap saveBitmap = bitmap;
                        Bitmap newBitmap = null;
                        // Example: a 1600 by 1200 picture has 1,920,000 pixels, so the ratio is
                        // the square root of 3, about 1.732. It is resized to 923 by 692, about
                        // 638,716 pixels, which fits under the 640000 limit.
                        if (pixels > 640000) {
                            final double ratio = Math.sqrt(pixels / 640000.0);
                            Bitmap resized = DzBitmap.resize(bitmap, (int) (width / ratio), (int) (height / ratio), Bitmap.Config.ARGB_8888);
                            // When resize gives null or the same bitmap, the original is saved
                            // unchanged and nothing extra needs recycling.
                            if (resized != null && resized != bitmap) {
                                saveBitmap = resized;
                                newBitmap = resized;
                            }
                        }
                        // The PNG is kept only when it is smaller than the source. In that case
                        // the resized bitmap replaces the decoded one, which is recycled.
                        // Otherwise the resized copy is recycled, the decoded bitmap is kept, and
                        // the source bytes are copied over the temporary file.
                        if (DzBitmap.save(saveBitmap, tempFilePath) && FileUtils.getFileSize(tempFilePath) < filesize) {
                            if (newBitmap != null) {
                                bitmap.recycle();
                                bitmap = saveBitmap;
                            }
                            filePath = FileUtils.getFileName(tempFilePath);
                        } else {
                            if (newBitmap != null) {
                                newBitmap.recycle();
                            }
                            filePath = FileUtils.copyFile(filePath, tempFilePath) ? FileUtils.getFileName(tempFilePath) : null;
                        }
                    }
                }
            }
        }

        // On success the bitmap goes to the caller inside the ImportResult. On any failure it is
        // recycled here, so no decoded bitmap is left behind.
        if (!TextUtils.isEmpty(filePath)) {
            return new ImportResult(thumbFilePath, StringUtils.substringFrom(filePath, getFileNamePrefix().length()), bitmap);
        }

        if (bitmap != null) {
            bitmap.recycle();
        }
        return null;
    }

    /**
     * 从指定的文件中导入图片。
     *
     * @param fileName 图片文件路径。
     * @return 导入结果；失败时返回 null。
     */
    public /*sync*/ ImportResult loadThumbnail(String fileName) {
        return loadScaledBitmap(fileName, null, true);
    }

    /**
     * 加载图片文件，并保存（必要时缩小、压缩）为文档的临时文件。
     *
     * @param filePath      图片文件路径
     * @param thumbFilePath 原样放入返回结果
     * @param isThumb
     * @return 导入结果；失败时返回 null。
     */
    protected ImportResult loadScaledBitmap(String filePath, String thumbFilePath, boolean isThumb) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        Guides pageInfo = getDocument();
        if (pageInfo == null) {
            return null;
        }

        // Unlike loadBitmapFile, every source is written to a new temporary file, wherever it
        // lives.
        final long filesize = FileUtils.getFileSize(filePath);
        if (filesize <= 0) {
            return null;
        }

        // loadFile is used rather than decodeFile, so no maxWidth, rotation or crop applies here.
        Bitmap bitmap = DzBitmap.loadFile(filePath);
        if (bitmap == null) {
            return null;
        }
        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight();

        String tempFilePath;
        // Files up to 61440 bytes are saved again through DzBitmap.save without resizing. They use
        // the source extension, minus any _dtmp ending, plus _dtmp.
        if (filesize <= 61440) {
            tempFilePath = pageInfo.newImageFileName(StringUtils.removeSuffixIgnoreCase(FileUtils.getExtension(filePath), "_dtmp") + "_dtmp");
            if (TextUtils.isEmpty(tempFilePath) || !DzBitmap.save(bitmap, tempFilePath)) {
                return null;
            }
        } else {
            String extension = FileUtils.getExtension(filePath);
            tempFilePath = pageInfo.newImageFileName(extension + "_dtmp");
            {
                final int pixels = w * h;
                // Example: a 2400 by 1800 picture has 4,320,000 pixels, giving a ratio of the
                // square root of 3. It shrinks to 1385 by 1039, about 1,439,015 pixels, which is
                // under 1,440,000.
                if (pixels > 1440000) {
                    final double ratio = Math.sqrt(pixels / 1.44E06);
                    bitmap = DzBitmap.resize(bitmap, (int) (w / ratio), (int) (h / ratio), Bitmap.Config.ARGB_8888);
                }
            }
            // JPEG sources, matched by extension, are also passed to compressToSize with a target
            // of 61440.
            if (StringUtils.equalsLoose(extension, ".jpg") || StringUtils.equalsLoose(extension, ".jpeg")) {
                bitmap = DzBitmap.compressToSize(bitmap, 61440);
            }
            if (TextUtils.isEmpty(tempFilePath) || bitmap == null) {
                return null;
            }
            // If saving fails, or the result is not smaller than the source, the source bytes are
            // copied over the temporary file instead. The bitmap returned is still the decoded and
            // possibly resized one.
            if (!DzBitmap.save(bitmap, tempFilePath) || FileUtils.getFileSize(tempFilePath) >= filesize) {
                if (!FileUtils.copyFile(filePath, tempFilePath)) {
                    bitmap.recycle();
                    return null;
                }
            }
        }
        // Even when the copy path was taken, the bitmap in the result is the one held in memory,
        // not a decode of the copied file.
        filePath = FileUtils.getFileName(tempFilePath);
        if (!TextUtils.isEmpty(filePath)) {
            return new ImportResult(thumbFilePath, StringUtils.substringFrom(filePath, getFileNamePrefix().length()), bitmap);
        }

        bitmap.recycle();
        return null;
    }

    public boolean setPrinting(boolean value) {
        return setBoolean(printingProperty, value);
    }

    public boolean setVisibility(Visibility value) {
        // Visible is stored as the absence of a value. Hiding a selected control deselects it
        // first, so a hidden or gone control does not stay in the selection.
        if (value == null || value == Visibility.Visible) {
            return removeValueOf(visibilityProperty);
        } else {
            SelectionManager selectionManager = getSelectionManager();
            if (selectionManager != null && isSelected()) {
                selectionManager.deselect(this);
            }
            return setPropertyValue(visibilityProperty, value);
        }
    }

    public boolean setX(float value) {
        return setFloat(xProperty, value);
    }

    public boolean setXValue(double value) {
        return setDouble(xProperty, value);
    }

    public boolean setY(float value) {
        return setFloat(yProperty, value);
    }

    public boolean setYValue(double value) {
        return setDouble(yProperty, value);
    }

    /**
     * 设置标签控件的宽度属性。
     *
     * @param width 标签控件的宽度
     * @return true 表示属性发生了变化；否则返回 false。
     */
    public boolean setWidth(float width) {
        return setFloat(widthProperty, width);
    }

    /**
     * 设置标签控件的高度属性。
     *
     * @param height 标签控件的高度
     * @return true 表示属性发生了变化；否则返回 false。
     */
    public boolean setHeight(float height) {
        return setFloat(heightProperty, height);
    }

    public boolean setWidthValue(double widthValue) {
        // Both value setters write the logical side. On a quarter-turned control, setWidthValue
        // changes the height property and setHeightValue changes the width property.
        return setLogicalWidth((float) widthValue);
    }

    /**
     * Writes the height when upright and the width when rotated a quarter turn.
     */
    public boolean setHeightValue(double heightValue) {
        return setSize((float) heightValue);
    }

    /**
     * Example: on a Right90 control, setSize(8) sets the width property to 8.
     */
    public boolean setSize(float size) {
        return isUpright() ? setHeight(size) : setWidth(size); // 0度\180度代表正常正方向显示
    }

    public boolean setLogicalWidth(float size) {
        return isUpright() ? setWidth(size) : setHeight(size);
    }

    public boolean setDirection(DzBitmap.Direction value) {
        DzBitmap.Direction oldDirection = getDirection();
        // When the stored value does not change, nothing is swapped and the method returns false.
        if (!setPropertyValue(directionProperty, value)) {
            return false;
        }
        // Width and height are swapped only when isUprightRotation rejects the difference between
        // the new and old direction values, which means a quarter turn relative to the previous
        // direction.
        if (!isUprightRotation(getDirection().value() - oldDirection.value())) {
            swapWidthHeight();
        }
        return true;
    }

    // 交换宽高，并保持控件中心位置不变。
    protected void swapWidthHeight() {
        // Example: x 0, y 0, width 10, height 4 become x 3, y -3, width 4, height 10. The center
        // stays at 5, 2.
        float x = getFloat(xProperty);
        float y = getFloat(yProperty);
        float width = getFloat(widthProperty);
        float height = getFloat(heightProperty);
        float halfWidth = width / 2;
        float halfHeight = height / 2;
        setFloat(xProperty, x + halfWidth - halfHeight);
        setFloat(yProperty, y + halfHeight - halfWidth);
        setFloat(widthProperty, height);
        setFloat(heightProperty, width);
    }

    /**
     * Holds a layout-derived minimum size in the unrotated frame. getWidthValue and getHeightValue
     * report the larger of this and the property. Both start at 0, so until setStoredSize runs the
     * properties alone decide.
     */
    protected float storedWidth = 0, storedHeight = 0; // 0度下的宽高。
    protected boolean setStoredSize(float width, float height) {
        // Refuses any change while the parent's 0x8 child flag is set. Changes are detected to
        // three decimals, and markDirty then schedules a new snapshot. Example: on a Left90
        // control, setStoredSize(4, 10) stores a width of 10 and a height of 4.
        if (isMovementLocked()) {
            return false;
        }
        if (isUpright()) {
            if (!EditorLength.equalsThreeDecimals(storedWidth, width) || !EditorLength.equalsThreeDecimals(storedHeight, height)) {
                storedWidth = width;
                storedHeight = height;
                markDirty();
                return true;
            }
        } else {
            if (!EditorLength.equalsThreeDecimals(storedWidth, height) || !EditorLength.equalsThreeDecimals(storedHeight, width)) {
                storedWidth = height;
                storedHeight = width;
                markDirty();
                return true;
            }
        }
        return false;
    }

    public float getStoredWidth() {
        return storedWidth;
    }

    public float getStoredHeight() {
        return storedHeight;
    }

    public boolean setSelectedType(SelectionManager.SelectedType value) {
        // None and null remove the stored value instead of writing None, which matches the
        // property default.
        return (value == null || value == SelectionManager.SelectedType.None) ? removeValueOf(selectedTypeProperty) : setPropertyValue(selectedTypeProperty, value);
    }

    public /*sync*/ boolean setLockMovement(boolean value) {
        return setBoolean(lockMovementProperty, value);
    }

    public /*sync*/ boolean setSupportSelect(boolean value) {
        return setBoolean(supportSelectProperty, value);
    }

    public /*sync*/ boolean setAntiColor(boolean value) {
        return setBoolean(antiColorProperty, value);
    }

    public /*sync*/ boolean setDirectionIndex(int value) {
        // Degrees are mapped through fromDegrees, so this setter also swaps the sizes on a quarter
        // turn.
        return setDirection(DzBitmap.Direction.fromDegrees(value));
    }

    public /*sync*/ boolean setHorAlignment(HorizontalAlignment value) {
        return setPropertyValue(horAlignmentProperty, value);
    }

    public /*sync*/ boolean setVerAlignment(VerticalAlignment value) {
        return setPropertyValue(verAlignmentProperty, value);
    }

    /**
     * 将属性中 "文件名*****Base64" 形式的数据写入 outputDir，并把属性值改为文件名。
     * 同名但内容不同的文件会改名为 "名称(n).扩展名"。
     *
     * @param property 保存文件数据的属性。
     * @return true 表示该操作成功执行；否则返回 false。
     */
    protected boolean importFile(Property property, String outputDir) {
        Object propertyValue = getPropertyValue(property);
        if (!(propertyValue instanceof String)) {
            return false;
        }

        String text = (String) propertyValue, fileName = null;
        // Only the first 300 characters are searched for the ***** separator, so a longer name
        // part is not found. The data part is everything after the first separator.
        String headText = StringUtils.substringRange(text, 0, 300);
        int pos = headText.indexOf("*****");
        if (pos < 0) {
            return false;
        }

        // plainFileName strips any directory part and rejects . and .., so the file lands directly
        // in outputDir.
        fileName = plainFileName(headText.substring(0, pos).trim());
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }

        text = text.substring(pos + 5);
        // The digest is taken over the Base64 text, not the decoded bytes. An existing file counts
        // as identical only if encoding its bytes with Base64.DEFAULT gives exactly the same text.
        String fileMD5 = TextCodec.digest(text);
        try {
            String extension = FileUtils.getExtension(fileName);
            String baseName = FileUtils.getBaseName(fileName);
            boolean isNeedWriteFile = false;

            // Tries the name, then name(1), name(2) and so on. A free name is written to; a name
            // whose file matches the digest is reused without writing. Example: logo.png existing
            // with other content leads to logo(1).png.
            for (int i = 0; fileName != null; ++i) {
                String fullFileName = FileUtils.appendSeparator(outputDir) + fileName;
                if (!FileUtils.isExistingFile(fullFileName)) {
                    isNeedWriteFile = true;
                    break;
                }

                byte[] origin = FileUtils.readFileBytes(fullFileName);
                String encodeStr = Base64.encodeToString(origin, Base64.DEFAULT);
                String fileMD5Origin = TextCodec.digest(encodeStr);
                if (StringUtils.equalsNullable(fileMD5, fileMD5Origin)) {
                    break;
                }

                fileName = baseName + "(" + (i + 1) + ")" + extension;
                isNeedWriteFile = true;
            }

            if (isNeedWriteFile) {
                byte[] data = Base64.decode(text, Base64.DEFAULT);
                String outputFileName = FileUtils.appendSeparator(outputDir) + fileName;
                if (FileUtils.writeFileBytes(outputFileName, data, true)) {
                    // After a successful write the property holds only the file name, not the
                    // Base64 text. A failed write or any exception sets it to null.
                    setPropertyValue(property, fileName);
                    return true;
                }
                setPropertyValue(property, null);
            } else {
                setPropertyValue(property, fileName);
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            setPropertyValue(property, null);
        }

        return false;
    }

    protected boolean exportFile(Property property, boolean isTemp) {
        Object propertyValue = getPropertyValue(property);
        if (!(propertyValue instanceof String)) {
            return false;
        }

        String text = (String) propertyValue, fileName = null;
        String headText = StringUtils.substringRange(text, 0, 300);
        int pos = headText.indexOf("*****");
        if (pos < 0) {
            return false;
        }

        fileName = plainFileName(headText.substring(0, pos).trim());
        text = text.substring(pos + 5);
        try {
            byte[] data = Base64.decode(text, Base64.DEFAULT);
            // newImageFileName picks the target path next to the document. For temporary exports,
            // _dtmp is added to the requested name and then removed from the stored property
            // value, so the property names the file without _dtmp while the file on disk keeps it.
            String fullFileName = getDocument().newImageFileName(fileName + (isTemp ? "_dtmp" : ""));
            if (FileUtils.writeFileBytes(fullFileName, data, true)) {
                fileName = FileUtils.getFileName(fullFileName);
                fileName = StringUtils.removeSuffixIgnoreCase(fileName, "_dtmp");
                setPropertyValue(property, fileName);
                return true;
            }
            setPropertyValue(property, null);
        } catch (Throwable e) {
            e.printStackTrace();
            setPropertyValue(property, null);
        }

        return false;
    }

    // 只保留文件名部分，去掉目录。
    private static String plainFileName(String name) {
        String result = FileUtils.getFileName(name);
        if (result == null || ".".equals(result) || "..".equals(result)) {
            return "";
        }
        return result;
    }

    protected boolean loadImageProperty(Property imageProperty) {
        return loadImageFromProperty(imageProperty, 0, 0, Color.BLACK);
    }

    protected boolean loadImageFromProperty(Property imageProperty, int maxWidth, int rotation, int crop) {
        // exportFile first turns embedded name*****Base64 text into a temporary file and puts that
        // file's name into the property. A plain file name has no separator and passes through
        // unchanged.
        exportFile(imageProperty, true);
        Object propertyValue = getPropertyValue(imageProperty);
        if (!(propertyValue instanceof String)) {
            return false;
        }

        String text = (String) propertyValue;
        // The property now names a file in the document directory. For such paths loadBitmapFile
        // tries the _dtmp variant first, which is where exportFile left the data.
        ImportResult result = loadBitmapFile(getDocument().getDirectory() + text, null, maxWidth, rotation, crop);
        // On success the property becomes the document base name plus the returned suffix; on
        // failure it becomes the empty string. The bitmap is only a by-product and is recycled.
        // True is returned whenever the property held a String.
        String fileName = result == null ? "" : FileUtils.getBaseName(getDocument().getFileName()) + result.suffix;
        setPropertyValue(imageProperty, fileName);
        if (result != null) {
            DzBitmap.recycleSafely(result.bitmap);
        }
        return true;
    }

    // *********************************************************************************************
    // Overrides
    // *********************************************************************************************

    @Override
    public /*sync*/ boolean isSerializable() {
        // Gone controls are left out of serialization, while Invisible ones are still written.
        return getVisibility() != Visibility.Gone && super.isSerializable();
    }

    @Override
    public /*sync*/ void setDirty(boolean value) {
        super.setDirty(value);
        // true sets the marker to loadedProperty and false to createProperty, replacing whatever
        // was pending. The next syncProperties then clears it and takes a new snapshot.
        pendingProperty = value ? loadedProperty : createProperty;
    }

    public /*sync*/ BaseControl copy() {
        try {
            // Creates a new instance of the same type with the same editor manager, then fills it
            // with copyFrom. Any failure is printed and null is returned.
            BaseControl result = (BaseControl) getTypeInfo().createObject(editorManager);
            result.copyFrom(this);
            return result;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public /*sync*/ void writeHeader(XmlSerializer xmlSerializer, String tagName, Iterable objects) throws IOException {
        // Syncing first clears pending markers and refreshes the snapshot before the header is
        // written.
        syncProperties();
        super.writeHeader(xmlSerializer, tagName, objects);
    }

    @Override
    public String toString() {
        // x and y go through the snapshot-aware getters. Width and height are read straight from
        // the properties, so the stored layout size does not show here.
        return String.format("%s (%s, %s)-(%s, %s), %s", getClass().getSimpleName(), EditorLength.formatTwoDecimals(getX()), EditorLength.formatTwoDecimals(getY()), EditorLength.formatTwoDecimals(getFloat(widthProperty)), EditorLength.formatTwoDecimals(getFloat(heightProperty)), getDirection());
    }

    @Override
    protected boolean canChangeProperty(Property property) {
        // Required properties are frozen while the parent's 0x4 flag is set, and element
        // properties while its 0x8 flag is set. Anything else follows the superclass rule.
        if (property.isRequired() && isAutoSized()) {
            return false;
        }
        if (property.isElement() && isMovementLocked()) {
            return false;
        }
        return super.canChangeProperty(property);
    }

    @Override
    protected void notifyChanged(Property property, Object oldValue, Object newValue, DzProvider.ChangedType changedType) {
        super.notifyChanged(property, oldValue, newValue, changedType);

        // 记录待同步的属性；多个不同属性变化时记为 multipleProperty。
        if (property.isRequired()) {
            if (pendingProperty == null) {
                pendingProperty = xOrYProperty;
            } else if (pendingProperty != xOrYProperty) {
                pendingProperty = multipleProperty;
            }
        } else if (property.isEditable()) {
            if (pendingProperty == null) {
                pendingProperty = property;
            } else if (pendingProperty != property) {
                pendingProperty = multipleProperty;
            }
        }

        ContainerControl parent = this.parentControl;
        // When property.hasFlag accepts the parent's getMaxChildren value, the parent is told
        // through childInfoProperty that one of its children changed.
        if (parent != null && property.hasFlag(parent.getMaxChildren())) {
            parentControl.notifyChanged(childInfoProperty, null, null, changedType);
        }

        // Dropping the snapshot makes the getters read live values until the next syncProperties.
        snapshot = null;
    }

    /**
     * Captures visibility, position, size and selection through the public getters at construction
     * time. The fields are final, so a changed control gets a new Snapshot rather than an update.
     */
    protected class Snapshot {

        protected final Visibility visibility = getVisibility();
        protected final float x = getX();
        protected final float y = getY();
        protected final float width = getWidthValue();
        protected final float height = getHeightValue();
        protected final SelectionManager.SelectedType selectedType = getSelectedType();
    }

    protected boolean ensureSynced() {
        return syncProperties();
    }

    public boolean syncProperties() {
        // Returns false without doing anything when nothing is pending. Without a manager the
        // marker is kept and true is still returned, so a later call tries again.
        if (pendingProperty == null) {
            return false;
        }
        if (getManager() != null) {
            // clearPropertyState clears the marker and builds a new snapshot. Subclasses can
            // override it to rebuild state for the pending property.
            clearPropertyState(pendingProperty);
            pendingProperty = null;
            if (snapshot == null) {
                snapshot = new Snapshot();
            }
        }
        return true;
    }

    /**
     * 清除待同步状态，并重新生成快照。
     */
    protected void clearPropertyState(Property prop) {
        pendingProperty = null;
        snapshot = new Snapshot();
    }

    protected /*sync*/ void markChangedProperty(Property property) {
        if (pendingProperty == null) {
            // Changes from outside the control's own properties are marked with
            // environmentProperty, or with multipleProperty if another marker is already pending.
            pendingProperty = environmentProperty;
        } else if (pendingProperty != environmentProperty) {
            pendingProperty = multipleProperty;
        }
        snapshot = null;
    }

    protected /*sync*/ void markDirty() {
        if (pendingProperty == null) {
            // Internal size changes such as setStoredSize are marked with internalProperty,
            // merging into multipleProperty the same way notifyChanged does.
            pendingProperty = internalProperty;
        } else if (pendingProperty != internalProperty) {
            pendingProperty = multipleProperty;
        }
        snapshot = null;
    }

    public void markAsInternal() {
        // Overwrites any pending marker with internalProperty. Unlike markDirty, it keeps the
        // current snapshot.
        pendingProperty = internalProperty;
    }


    /**
     * Moves the canvas origin to the control's top-left in pixel units and turns it by the
     * control's own direction, so onDraw draws an upright box of logical width by logical height
     * from 0, 0. For quarter turns the box is first shifted so that its center matches the center
     * of the screen area, then rotated about that point.
     */
    protected Canvas applyTransform(Canvas canvas) {
        DzBitmap.Direction orientation = getDirection();
        float _x = getPixelX(), _l = getPixelWidth(), _y = getPixelY(), _h = getPixelHeight();
        switch (orientation) {
            case Left90:
                // Example: with x and y at 0, _l 10 and _h 4, the translate moves the local box
                // from 0,0–10,4 to -3,3–7,7, centered on 2,5. The 270-degree turn about 2,5 then
                // lands it on 0,0–4,10.
                canvas.rotate(270, _x + _h / 2, _y + _l / 2);
                canvas.translate(_x + (_h - _l) / 2, _y + (_l - _h) / 2);
                break;
            case Right90:
                canvas.rotate(90, _x + _h / 2, _y + _l / 2);
                canvas.translate(_x + (_h - _l) / 2, _y + (_l - _h) / 2);
                break;
            case Rotate180:
                // A half turn leaves the box in place and rotates it about its own center.
                canvas.rotate(180, _x + _l / 2, _y + _h / 2);
                canvas.translate(_x, _y);
                break;
            default:
                canvas.translate(_x, _y);
                break;
        }
        return canvas;
    }

    /**
     * Smallest width the size rows accept; 0 unless a control type sets one.
     */
    public double getMinWidth() {
        return 0;
    }

    /**
     * Smallest height the size rows accept; 0 unless a control type sets one (text: font size + 2).
     */
    public double getMinHeight() {
        return 0;
    }

    /**
     * What RootContainer.collectDataNames reports for one used data name.
     */
    public static class UsedDataNameInfo {
    }

    public static class HitTestResult {

        public final HitTestPosition position;
        public final BaseControl control;
        public final boolean keepHistory;

        /**
         * The two-argument form passes false for keepHistory.
         */
        public HitTestResult(HitTestPosition _position, BaseControl _control) {
            this(_position, _control, false);
        }

        public HitTestResult(HitTestPosition _position, BaseControl _control, boolean convertTableToTextIfNeeded) {
            position = _position;
            control = _control;
            keepHistory = convertTableToTextIfNeeded;
        }
    }

    /**
     * hitTest reports a miss as null, not as Outside.
     */
    public enum HitTestPosition {
        Outside,
        Inside,
        ResizeHorizontal,
        ResizeVertical,
    }

    protected class DrawContext {

        public final Canvas canvas;
        public final Paint paint;
        public final DrawResult result;
        public final DzBitmap.Direction direction;
        public final float pixelWidth, pixelHeight;
        public final boolean isEmpty;
        public final int flags;

        public DrawContext(Canvas _canvas, DrawResult _result) {
            // The short form builds a fresh paint through createPaint and captures the current
            // direction and pixel size. It sets isEmpty to false and flags to 0.
            this(_canvas, createPaint(_result), _result, getDirection(), getPixelWidth(), getPixelHeight(), false, 0);
        }

        public DrawContext(Canvas _canvas, Paint _paint, DrawResult _result, DzBitmap.Direction _direction, float _pixelWidth, float _pixelHeight, boolean _isEmpty, int _flags) {
            canvas = _canvas;
            paint = _paint;
            result = _result;
            direction = _direction;
            pixelWidth = _pixelWidth;
            pixelHeight = _pixelHeight;
            isEmpty = _isEmpty;
            flags = _flags;
        }
    }

    public static abstract class BaseDescriptor extends PropertyObject {
    }

    /**
     * Set once in the constructor. It supplies unit conversions, the selection manager, guides and
     * colors. Most methods use it without a null check; syncProperties is the one that checks
     * getManager first.
     */
    protected final LabelViewSettings editorManager;
    /**
     * getAbsoluteRect walks this link, the parent-flag tests query it, and notifyChanged reports
     * to it. Null marks a control with no parent.
     */
    protected ContainerControl parentControl;
    public float startValue = 0;
    /**
     * Starts as createProperty, so the first syncProperties after construction takes a snapshot.
     * Null means nothing is pending.
     */
    protected Property pendingProperty = createProperty;
    /**
     * Null means the getters read the live properties. It is non-null only between a sync and the
     * next recorded change.
     */
    protected Snapshot snapshot = null;

    public BaseControl(LabelViewSettings _editorManager) {
        editorManager = _editorManager;
    }
}
