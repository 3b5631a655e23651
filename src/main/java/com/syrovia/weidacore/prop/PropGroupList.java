/*
 * Builds the grouped property rows that an editor panel shows for the selected label controls,
 * then turns them into a menu adapter. The public constructor collects the selection and calls
 * prepare(). prepare() builds the full list for the first control, then intersects it, by property
 * class, with a list built for each other selected control. For a multi-selection it then adds
 * groups from builders registered per class, and finally primes every group with change flag 2.
 * Each per-type builder emits a different subset of groups, chosen by the tab index read from the
 * bundle. Builders register themselves in a static map guarded by its own lock, and lookup walks
 * up the class hierarchy.
 */
package com.syrovia.weidacore.prop;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzClass;
import com.syrovia.common.FloatConfigValue;
import com.syrovia.common.DzImage;
import com.syrovia.editor.DzCollection;
import com.syrovia.editor.label.control.ArcTextControl;
import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.DateTimeControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.LineControl;
import com.syrovia.editor.label.control.LogoControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.editor.label.control.RectangleControl;
import com.syrovia.editor.label.control.TableControl;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.editor.label.manager.RootContainer;
import com.syrovia.view.CmActivity;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsAdapter;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.weidabase.prop.DzPropGroupList;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;
import com.syrovia.weidabase.prop.arctext.PFontStyle;
import com.syrovia.weidabase.prop.barcode.PBarcodeType;
import com.syrovia.weidabase.prop.barcode.PBarcodeType_New;
import com.syrovia.weidabase.prop.barcode.PShowStartStop;
import com.syrovia.weidabase.prop.barcode.PTextAlignment;
import com.syrovia.weidabase.prop.barcode.PTextPosition;
import com.syrovia.weidabase.prop.base.PAntiColor;
import com.syrovia.weidabase.prop.base.PHeight;
import com.syrovia.weidabase.prop.base.PHorAlignment;
import com.syrovia.weidabase.prop.base.PLocation1;
import com.syrovia.weidabase.prop.base.PLocation2;
import com.syrovia.weidabase.prop.base.PLocation3;
import com.syrovia.weidabase.prop.base.PLocation4;
import com.syrovia.weidabase.prop.base.PLockMovement;
import com.syrovia.weidabase.prop.base.POrientation;
import com.syrovia.weidabase.prop.base.PPrinting;
import com.syrovia.weidabase.prop.base.PVerAlignment;
import com.syrovia.weidabase.prop.base.PWidth;
import com.syrovia.weidabase.prop.base.PX;
import com.syrovia.weidabase.prop.base.PY;
import com.syrovia.weidabase.prop.content.PContentId;
import com.syrovia.weidabase.prop.content.PContentInputType;
import com.syrovia.weidabase.prop.content.PDegreeOffset;
import com.syrovia.weidabase.prop.content.PVerDisplay;
import com.syrovia.weidabase.prop.date.PDateFormat;
import com.syrovia.weidabase.prop.date.PDateOffset;
import com.syrovia.weidabase.prop.date.PHourOffset;
import com.syrovia.weidabase.prop.date.PMinuteOffset;
import com.syrovia.weidabase.prop.date.PSecondOffset;
import com.syrovia.weidabase.prop.date.PTimeFormat;
import com.syrovia.weidabase.prop.empty.PEmpty;
import com.syrovia.weidabase.prop.font.PAutoHeight;
import com.syrovia.weidabase.prop.font.PAutoReturn;
import com.syrovia.weidabase.prop.font.PCharSpace;
import com.syrovia.weidabase.prop.font.PFontHeight;
import com.syrovia.weidabase.prop.font.PFontHeightSeekBar;
import com.syrovia.weidabase.prop.font.PFontName;
import com.syrovia.weidabase.prop.font.PLineSpace;
import com.syrovia.weidabase.prop.font.PLineSpaceF;
import com.syrovia.weidabase.prop.image.PColorMode;
import com.syrovia.weidabase.prop.image.PContentType;
import com.syrovia.weidabase.prop.image.PDataColumn;
import com.syrovia.weidabase.prop.image.PHalftoneMode;
import com.syrovia.weidabase.prop.image.PIsTile;
import com.syrovia.weidabase.prop.image.PPreviewImage;
import com.syrovia.weidabase.prop.image.PThreshold;
import com.syrovia.weidabase.prop.label.PMultirowPrinting;
import com.syrovia.weidabase.prop.line.PDashGap;
import com.syrovia.weidabase.prop.line.PLineHeight;
import com.syrovia.weidabase.prop.line.PLineType;
import com.syrovia.weidabase.prop.logo.PContent;
import com.syrovia.weidabase.prop.qrcode.PCodeShape;
import com.syrovia.weidabase.prop.qrcode.PCodeType;
import com.syrovia.weidabase.prop.qrcode.PEccLevel;
import com.syrovia.weidabase.prop.qrcode.PWaterMarkMode;
import com.syrovia.weidabase.prop.qrcode.PWaterMarkSeed;
import com.syrovia.weidabase.prop.qrcode.PZoneSize;
import com.syrovia.weidabase.prop.rectangle.PCornerWidth;
import com.syrovia.weidabase.prop.rectangle.PFilled;
import com.syrovia.weidabase.prop.rectangle.PRectangleType;
import com.syrovia.weidabase.prop.table.PColCount;
import com.syrovia.weidabase.prop.table.PColWidth;
import com.syrovia.weidabase.prop.table.PColWidthDivided;
import com.syrovia.weidabase.prop.table.PLineWidth;
import com.syrovia.weidabase.prop.table.PRowCount;
import com.syrovia.weidabase.prop.table.PRowHeight;
import com.syrovia.weidabase.prop.table.PRowHeightDivided;
import com.syrovia.weidabase.prop.table.PTableCellLocation1;
import com.syrovia.weidabase.prop.table.PTableCellLocation2;
import com.syrovia.weidabase.prop.table.PTableCellLocation3;
import com.syrovia.weidabase.prop.table.PTableCellLocation4;
import com.syrovia.weidabase.prop.table.PTableCellType;
import com.syrovia.weidacore.prop.base.PPaintColor;
import com.syrovia.weidacore.prop.content.PPrintLineOrder;
import com.syrovia.weidacore.prop.qrcode.PQrMask;
import com.syrovia.weidacore.prop.qrcode.PQrMode;
import com.syrovia.weidacore.prop.qrcode.PQrVersion;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the DzPropGroupList sink that property items and registered builders write into. A
 * group is opened with beginGroup, filled by constructing property items against it, and kept only
 * if endGroup finds at least one item in it.
 */
public class PropGroupList implements DzPropGroupList {
    /**
     * Bundle key for the int tab index. A missing key reads as 0 through Bundle.getInt, which
     * selects the full property set in every per-type builder.
     */
    public static final String RADIO_BUTTON_INDEX = "RADIO_BUTTON_INDEX";
    /**
     * Bundle key for a boolean that switches barcode type editing to PBarcodeType_New. When the
     * bundle is null or the key is absent, PBarcodeType is used instead.
     */
    public static final String BARCODE_TYPE_NEW_UI = "BARCODE_TYPE_NEW_UI";
    /**
     * Passed to every property item whose constructor takes an activity, and to the album lookup
     * that supplies image previews.
     */
    private final CmActivity mActivity;
    /**
     * The controls being edited. Index 0 is the control whose type decides which builder runs, and
     * this same list object is handed to every group that beginGroup creates.
     */
    public final List<BaseControl> mControls;
    /**
     * Groups in display order. getAdapter renders them in this order, and join prunes them in
     * place.
     */
    public final List<PropertyGroup> mGroups;

    /**
     * Chooses which subset the builders emit: 0 gives everything, 1 location, 2 content, and 3 or
     * 4 type-specific groups. A value a builder does not handle produces no groups for that
     * control.
     */
    private final int mRadioBtnIndex;

    /**
     * Null in lists made through the protected constructor, so every barcode read of it checks for
     * null before calling getBoolean.
     */
    private Bundle mBundle;

    /**
     * 所有指定类型对象的组属性的属性组创建器。
     */
    public static abstract class PropGroupListBuilder {
        /**
         * The class this builder was registered under. Lookup matches it against a queried class
         * or one of that class's superclasses.
         */
        public final Class<?> Owner;

        /**
         * Constructing a builder registers it immediately. A second builder created for the same
         * class replaces the first, because HashMap.put overwrites the existing entry.
         */
        public PropGroupListBuilder(Class<?> owner) {
            Owner = owner;
            // The map is static and shared by all instances, so both registration and lookup hold
            // its lock while touching it.
            synchronized (sMPropGroupsBuilders) {
                sMPropGroupsBuilders.put(owner, this);
            }
        }

        /**
         * 创建该组属性。
         *
         * @param aPropGroupList 创建好的属性组添加到该属性组列表中。
         * @param objClass       对象类。
         */
        public abstract void preparePropGroupList(final DzPropGroupList aPropGroupList, final Class<?> objClass);
    }

    /**
     * 保存所有对象类型及其属性组的创建器的映射表。
     */
    private static final HashMap<Class<?>, PropGroupListBuilder> sMPropGroupsBuilders = new HashMap<Class<?>, PropGroupListBuilder>();

    /**
     * 创建指定对象的组属性列表。
     *
     * @param activity 所属的 Activity。
     * @param manager  当前编辑的根容器。
     * @param bundle   包含选项卡索引等参数。
     */
    public PropGroupList(CmActivity activity, RootContainer manager, Bundle bundle) {
        // Both arguments are dereferenced below, so a null for either is rejected up front with
        // InvalidParameterException.
        if (activity == null || manager == null) {
            throw new InvalidParameterException();
        }
        // The selection manager supplies the controls to describe, so a root container without one
        // is rejected before any state is set.
        if (manager.getSelectionManager() == null) {
            throw new InvalidParameterException();
        }
        this.mActivity = activity;
        this.mBundle = bundle;
        // The bundle must be non-null here because getInt is called on it directly. Lists built
        // for join use the other constructors and skip this read.
        mRadioBtnIndex = mBundle.getInt(RADIO_BUTTON_INDEX);
        mControls = new ArrayList<>();
        mGroups = new ArrayList<>();
        DzCollection selItems = manager.getSelectionManager().getControls().getItems();
        if (selItems != null && !selItems.isEmpty()) {
            // Only BaseControl instances are collected; any other object in the selection is
            // skipped silently.
            for (Object obj : selItems) {
                if (obj instanceof BaseControl) {
                    mControls.add((BaseControl) obj);
                }
            }
        } else {
            // With a null or empty selection, the container's root control is described instead,
            // so the panel shows properties of the whole document.
            mControls.add(manager.getRootControl());
        }
        // Rejects a selection whose items were all non-BaseControl, which leaves the list empty,
        // and also rejects a null root control.
        if (mControls.isEmpty() || mControls.get(0) == null) {
            throw new InvalidParameterException();
        }
        // Runs only after mControls, mGroups and the tab index are set, because prepare and every
        // builder read them.
        prepare();
    }

    /**
     * This builds the property list for one control only, used as the other side of join(). The
     * control is moved to the front so that PropertyGroup owners and the builders refer to it. If
     * the control is not in the list, remove() does nothing and the control is still inserted at
     * index 0. mBundle is the given bundle, which is null when none is passed.
     */
    protected PropGroupList(CmActivity activity, List<BaseControl> controls, BaseControl control, int index) {
        this(activity, controls, control, index, null);
    }

    /**
     * Carries the outer list's bundle, so the barcode-type flag yields the same property class on
     * both sides of join. A mismatch would make join drop the barcode type row.
     */
    private PropGroupList(CmActivity activity, List<BaseControl> controls, BaseControl control, int index, Bundle bundle) {
        this.mActivity = activity;
        this.mBundle = bundle;
        mControls = new ArrayList<>();
        // Copies the caller's list, so moving the control to the front here leaves the order of
        // the outer list untouched.
        mControls.addAll(controls);
        mControls.remove(control);          // 将 control 移到第一个位置。
        mControls.add(0, control);
        mGroups = new ArrayList<>();
        mRadioBtnIndex = index;
        // Calls only the per-control builder, not prepare. Nested lists therefore do no joins of
        // their own, run no registered builders and get no initial flag-2 refresh.
        preparePropGroupList(control);
    }

    /**
     * 静态函数：用所有对象共同祖先类的属性组创建器构造属性列表。
     *
     * @param objs        需要构造组属性列表的对象。
     * @param otherJoined 为 true 时，只有所有对象类型都相同才构造。
     * @param groupList   创建好的属性组添加到该属性组列表中。
     */
    public static void preparePropGroupList(List<?> objs, boolean otherJoined, DzPropGroupList groupList) {
        // A null or empty list leaves groupList untouched.
        if (objs != null && !objs.isEmpty()) {
            // Finds the most specific class shared by all objects. Builder lookup may then climb
            // further up to the nearest class that has a registered builder.
            Class<?> cls = getObjectsAncestor(objs);
            PropGroupListBuilder builder = getPropGroupListBuilder(cls);
            if (builder == null) {
                return;
            }
            // 要求类型相同时，有不同类型的对象就不构造。
            if (otherJoined && !objs.isEmpty()) {
                for (Object obj : objs) {
                    if (cls != obj.getClass()) {
                        return;
                    }
                }
            }
            // The builder receives the common ancestor class, which may be a subclass of the
            // builder's own Owner.
            builder.preparePropGroupList(groupList, cls);
        }
    }

    /**
     * 静态函数：查找所有对象的共同祖先类。
     *
     * @param objs 对象列表
     * @return 返回共同祖先类，如果没有找到，则返回 Object.class。
     */
    public static Class<?> getObjectsAncestor(List<?> objs) {
        // A null or empty list falls back to Object.class.
        if (objs == null || objs.isEmpty()) {
            return Object.class;
        }
        Class<?> ancestor = null;
        for (Object obj : objs) {
            // Null entries take no part. A list holding only nulls ends with ancestor still null
            // and returns Object.class.
            if (obj == null) {
                continue;
            }
            Class<?> cls = obj.getClass();
            if (ancestor != null) {
                // Climbs the current ancestor's superclass chain until DzClass.isSubclassOf
                // accepts the new object's class against it. Example: for objects of classes C1
                // and C2 that both extend P, ancestor starts at C1, and the C2 object moves it
                // from C1 up to P.
                while (ancestor != null && !DzClass.isSubclassOf(cls, ancestor)) {
                    ancestor = ancestor.getSuperclass();
                }
            } else {
                ancestor = cls;
            }
            // Running off the top of the chain means no shared class passed the test, and later
            // objects cannot change that, so the loop stops.
            if (ancestor == null) {
                break;
            }
        }
        return ancestor != null ? ancestor : Object.class;
    }

    /**
     * 静态函数：查找指定类的属性组构造器。
     *
     * @param objClass 对象类
     * @return 返回找到的第一个属性组构造器，如果没有找到，则返回null。
     */
    public static PropGroupListBuilder getPropGroupListBuilder(Class<?> objClass) {
        synchronized (sMPropGroupsBuilders) {
            // Checks the exact class first, then each superclass in turn, so a builder registered
            // for a subclass wins over one registered for its parent.
            while (objClass != null) {
                if (sMPropGroupsBuilders.containsKey(objClass)) {
                    return sMPropGroupsBuilders.get(objClass);
                }
                objClass = objClass.getSuperclass();
            }
        }
        // Reached when no class in the chain, up to and including Object, has a builder. The
        // static preparePropGroupList then adds nothing.
        return null;
    }

    /**
     * 实现 DzPropGroupList 接口：开始一个属性组。
     *
     * @return 返回新的属性组（尚未加入属性组列表，需要在调用 endGroup 添加到属性列表）。
     */
    public PropertyGroup beginGroup() {
        // The new group receives the shared mControls list, so its items act on the whole
        // selection. Nothing is added to mGroups until endGroup is called.
        return new PropertyGroup(mControls);
    }

    /**
     * 实现 DzPropGroupList 接口：开始一个指定头部信息的属性组。
     *
     * @param header 指定属性组的组头部信息。
     * @return 返回新的属性组（尚未加入属性组列表，需要在调用 endGroup 添加到属性列表）。
     */
    public PropertyGroup beginGroup(Object header) {
        return new PropertyGroup(mControls, header);
    }

    /**
     * 实现 DzPropGroupList 接口：在完成属性组属性的添加后，结束当前属性组。
     *
     * @param group 需要添加的属性组。
     */
    public void endGroup(PropertyGroup group) {
        // Empty groups are dropped. A builder can therefore open a group, add items conditionally
        // and end it without checking whether anything was added. A null group is ignored as well.
        if (group != null && !group.mAllItems.isEmpty()) {
            mGroups.add(group);
        }
    }

    /**
     * 实现 DzPropGroupList 接口：根据指定类型查找已存在的属性。
     *
     * @param propClass 属性对象类。
     * @return 返回第一个属于指定类的属性。如果没有找到，则返回null。
     */
    public PropertyItem findProperty(Class<?> propClass) {
        for (PropertyGroup group : mGroups) {
            for (PropertyItem item : group.mAllItems) {
                // Compares exact classes, so an item whose class is a subclass of propClass does
                // not match. The search follows group order, then item order within each group.
                if (item.getClass() == propClass) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * 实现 DzPropGroupList 接口：移除指定的属性组。
     *
     * @param group 需要移除的属性组。
     */
    public void removeGroup(PropertyGroup group) {
        // Removes by equality through List.remove(Object). A group that was never added leaves the
        // list unchanged.
        mGroups.remove(group);
    }

    /**
     * 获取包含所有属性组的适配器。
     *
     * @return 返回包含所有属性组的适配器。
     */
    public ItemsAdapter getAdapter() {
        // Each group becomes one divider-free section: its header hint, one rectangle-style row
        // per item, then its footer hint.
        ItemsBuilder builder = new ItemsBuilder();
        for (PropertyGroup group : mGroups) {
            // 忽略没有属性的属性组。
            if (group.mAllItems.isEmpty()) {
                // Keeps sections with no rows out of the adapter, even though endGroup and join
                // already filter out empty groups.
                continue;
            }
            builder.beginNoDividerGroup(group.mHeaderHint);
            for (PropertyItem item : group.mAllItems) {
                builder.addNoDivider(item.getItemBase(), ItemMode.Rectangle);
                // Stores the first non-null footer hint found among the items on the group itself.
                // For example, items with footer hints null, A, B give A. Because the value is
                // written back to the group, later adapters keep it as long as it is non-null.
                if (group.mFooterHint == null) {
                    group.mFooterHint = item.getFooterHint();
                }
            }
            builder.endNoDividerGroup(group.mFooterHint);
        }
        return builder.getAdapter();
    }

    /**
     * 通知属性列表已经有属性值发生了改变。
     *
     * @param flags 改变事务的标志位组合。
     */
    public void onPropertyChanged(int flags) {
        // Every group receives the same flag set. prepare uses this same per-group call with flag
        // 2 to load starting values.
        for (PropertyGroup g : mGroups) {
            g.onPropertyChanged(flags);
        }
    }

    protected void prepare() {
        // Builds the full list for the first control, using the tab index to choose which groups
        // to include.
        preparePropGroupList(mControls.get(0));

        if (mControls.size() > 1) {
            // Visits the other controls from the last down to index 1. Each nested list puts its
            // control first so that control's type picks the builder, and join keeps only property
            // classes present in both lists. Example: with three controls, the list for control 0
            // is cut by control 2's classes, then by control 1's.
            for (int i = mControls.size() - 1; i >= 1; --i) {
                join(new PropGroupList(mActivity, mControls, mControls.get(i), mRadioBtnIndex, mBundle));
            }
            // Runs after the joins, so groups added by registered builders are not trimmed.
            // Passing otherJoined false lets a mixed selection still use the builder for its
            // common ancestor. A single control never reaches the registered builders.
            preparePropGroupList(mControls, false, this);
        }
        // Flag 2 is sent once the group list is final, so items removed by join are not
        // initialised. Nested join lists do not receive this call.
        for (PropertyGroup g : mGroups) {
            // 初始化属性列表项的属性值。
            g.onPropertyChanged(2);
        }
    }

    /**
     * 将构造好的属性列表与当前的属性列表取交集。
     *
     * @param group 另一个对象的属性列表。
     */
    protected void join(PropGroupList group) {
        // 将 group 中所有的属性类增加到查找表中。
        HashMap<Class<?>, Boolean> propTypeMap = new HashMap<Class<?>, Boolean>();
        // Records only classes, so a property that sits in a different group in the other list
        // still counts as shared.
        for (PropertyGroup g : group.mGroups) {
            for (PropertyItem item : g.mAllItems) {
                propTypeMap.put(item.getClass(), true);
            }
        }
        // 将当前对象的属性组中不属于 group 属性类查找表中的属性项删除掉。
        for (int i = mGroups.size() - 1; i >= 0; --i) {
            // Walks groups and items from the end, so a removal does not shift any index still to
            // be visited.
            PropertyGroup g = mGroups.get(i);
            for (int j = g.mAllItems.size() - 1; j >= 0; --j) {
                Class<?> c = g.mAllItems.get(j).getClass();
                // Items are matched by class alone; their current values are not compared.
                if (!propTypeMap.containsKey(c)) {
                    g.mAllItems.remove(j);   // 删除掉当前集合中有，但是 group 集合中没有的属性。
                }
                // 表格控件合并时，移除线宽及行列相关属性。
                if (g.mOwner instanceof TableControl) {
                    // When the group's owner is a table, the line width, row and column counts,
                    // per-row heights, per-column widths and both divided toggles are removed as
                    // well. This happens whether or not the other list has them. The size check
                    // keeps the index in range when the item was already removed just above.
                    if (c == PLineWidth.class || c == PRowCount.class || c == PRowHeight.class || c == PRowHeightDivided.class
                            || c == PColCount.class || c == PColWidth.class || c == PColWidthDivided.class) {
                        if (g.mAllItems.size() > j) {
                            g.mAllItems.remove(j);
                        }
                    }
                }
            }
            // A group emptied by the pruning is removed, so findProperty, later joins and the flag
            // refresh see only populated groups.
            if (g.mAllItems.isEmpty()) {
                mGroups.remove(i);
            }
        }
    }


    /**
     * 其他属性：
     * LockMovement
     * Printing
     * AntiColor
     * PaintColor
     *
     * @param bAntiPan 是否包含反色属性。
     */
    protected void buildOthersPropGroupList(boolean bAntiPan) {
        PropertyGroup group = beginGroup();
        // Movement locking is offered only when the group's owner returns false from
        // parentArrangePositionOrDimension.
        if (!group.getOwner().parentArrangePositionOrDimension()) {
            new PLockMovement(group);
        }
        new PPrinting(group);
        // Callers pass true for arc text, QR code, date and text controls, and false for logo,
        // image, barcode, table, line and rectangle controls.
        if (bAntiPan) {
            new PAntiColor(group);
        }
        new PPaintColor(group);
        endGroup(group);
        // Every call appends a PEmpty group right after this one, so the full list of each type
        // that calls it ends with that group.
        emptyPropGroupList();
    }

    protected void emptyPropGroupList() {
        PropertyGroup group = beginGroup();
        // PEmpty counts as an item, so endGroup keeps this group instead of discarding it.
        new PEmpty(group);
        endGroup(group);
    }

    /**
     * 构造指定对象的属性列表。
     *
     * @param control
     */
    protected void preparePropGroupList(BaseControl control) {
        // The branch order matters for subclasses. For example, ArcTextControl and DateTimeControl are
        // tested before TextControl, so they get their own layouts if they are subclasses of it.
        // Image, barcode, QR code and text controls whose parent is neither a table nor a label
        // get no properties. Unknown control types also get none.
        if (control instanceof ContentControl) {
            // Logo is tested before Image, so a LogoControl gets the logo layout even if it is
            // also an ImageControl.
            if (control instanceof LogoControl) {
                buildLogoControlPropGroupList(((LogoControl) control));
            } else if (control instanceof ImageControl) {
                // A table parent passes true, which hides the geometry group and switches the
                // location tab to cell properties. A label parent passes false.
                if (control.getParent() instanceof TableControl) {
                    buildImageControlPropGroupList(((ImageControl) control), true);
                } else if (control.getParent() instanceof LabelControl) {
                    buildImageControlPropGroupList(((ImageControl) control), false);
                }
            } else if (control instanceof ArcTextControl) {
                buildArcTextControlPropGroupList(((ArcTextControl) control));
            } else if (control instanceof BarcodeControl) {
                if (control.getParent() instanceof TableControl) {
                    buildBarcodeControlPropGroupList(((BarcodeControl) control), true);
                } else if (control.getParent() instanceof LabelControl) {
                    buildBarcodeControlPropGroupList(((BarcodeControl) control), false);
                }
            } else if (control instanceof QRCodeControl) {
                if (control.getParent() instanceof TableControl) {
                    buildQRCodeControlPropGroupList(((QRCodeControl) control), true);
                } else if (control.getParent() instanceof LabelControl) {
                    buildQRCodeControlPropGroupList(((QRCodeControl) control), false);
                }
            } else if (control instanceof DateTimeControl) {
                buildDateControlPropGroupList(((DateTimeControl) control));
            } else if (control instanceof TextControl) {
                if (control.getParent() instanceof TableControl) {
                    buildTextControlPropGroupList(((TextControl) control), true);
                } else if (control.getParent() instanceof LabelControl) {
                    buildTextControlPropGroupList(((TextControl) control), false);
                }
            }
        } else if (control instanceof TableControl) {
            // Tables, lines and rectangles are described whatever their parent is.
            buildTableControlPropGroupList((TableControl) control);
        } else if (control instanceof LineControl) {
            buildLineControlPropGroupList(((LineControl) control));
        } else if (control instanceof RectangleControl) {
            buildRectangleControlPropGroupList((RectangleControl) control);
        }
    }

    /**
     * 位置属性。
     *
     * @param tableType 是否为表格中的控件。
     */
    private void buildLocationPropGroupList(boolean tableType) {
        // For a table cell, the cell type goes alone in one group, followed by a group of four
        // cell-location items. A free control gets three location items in one group and the
        // fourth in its own group.
        PropertyGroup group = beginGroup();
        if (tableType) {
            new PTableCellType(group);
            endGroup(group);
            group = beginGroup();
            new PTableCellLocation1(group);
            new PTableCellLocation2(group);
            new PTableCellLocation3(group);
            new PTableCellLocation4(group);
        } else {
            new PLocation1(group);
            new PLocation2(group);
            new PLocation3(group);
            endGroup(group);
            group = beginGroup();
            new PLocation4(group);
        }
        endGroup(group);
    }

    /**
     * Logo
     * Content
     * IsTile
     * ColorMode
     * Threshold
     * Orientation
     * X
     * Y
     * Width
     * Height
     *
     * @param control
     */
    private void buildLogoControlPropGroupList(LogoControl control) {
        // Tab 0 gives content, style, geometry and the shared trailing groups; tab 1 gives
        // location; tab 2 gives content only; tab 3 gives style only.
        if (mRadioBtnIndex == 0) {  //所有属性
            PropertyGroup group = beginGroup();
            new PContent(group);
            endGroup(group);

            group = beginGroup();
            new PIsTile(group);
            new PColorMode(group);
            // 如果不是原色类型，打印灰度黑白化（阈值）属性。
            if (control.getColorMode() != ImageControl.ColorMode.Original) {
                // The threshold row is offered for every color mode except Original.
                new PThreshold(mActivity, group);
            }
            endGroup(group);

            group = beginGroup();
            new POrientation(group);
            new PX(mActivity, group);
            new PY(mActivity, group);
            new PWidth(mActivity, group);
            new PHeight(mActivity, group);
            endGroup(group);

            buildOthersPropGroupList(false);
        } else if (mRadioBtnIndex == 1) {
            // 位置
            buildLocationPropGroupList(false);
        } else if (mRadioBtnIndex == 2) {
            // 内容
            PropertyGroup group = beginGroup();
            new PContent(group);
            endGroup(group);
        } else if (mRadioBtnIndex == 3) {
            //风格
            PropertyGroup group = beginGroup();
            new PIsTile(group);
            new PColorMode(group);
            // 如果不是原色类型，打印灰度黑白化（阈值）属性。
            if (control.getColorMode() != ImageControl.ColorMode.Original) {
                new PThreshold(mActivity, group);
            }
            endGroup(group);
        }
    }

    /**
     * Image
     * ContentType
     * DataColumn/Content
     * IsTile
     * ColorMode
     * X
     * Y
     * Width
     * Height
     * Orientation
     *
     * @param control
     * @param table
     */
    private void buildImageControlPropGroupList(ImageControl control, boolean table) {

        // Tabs here match the logo builder, except that content depends on the content type and
        // geometry is skipped inside tables.
        if (mRadioBtnIndex == 0) {
            PropertyGroup group = beginGroup();
            new PContentType(mActivity, group);
            // 如果是从Excel中取值，才能显示列绑定属性。
            if (control.getContentType() == ContentControl.ContentType.Excel) {
                new PDataColumn(mActivity, group);
            } else {
                // 否则就显示其他类型的图片编辑属性。
                new com.syrovia.weidabase.prop.image.PContent(group);
            }
            endGroup(group);

            group = beginGroup();
            new PIsTile(group);
            new PColorMode(group);
            // 如果创建的是半色调类型，打印点阵（半色调填充模式）属性。
            if (DzApplication.isDebuggable() && control.getColorMode() == ImageControl.ColorMode.HalfTone) {
                new PHalftoneMode(group);
            }
            // 如果不是原色类型，打印灰度黑白化（阈值）属性。
            if (control.getColorMode() != ImageControl.ColorMode.Original) {
                new PThreshold(mActivity, group);
            }
            endGroup(group);

            // Images inside table cells get no orientation, position or size rows.
            if (!table) {
                // 只有不是表格中的图片才有方向、位置和尺寸属性。
                group = beginGroup();
                new POrientation(group);
                new PX(mActivity, group);
                new PY(mActivity, group);
                new PWidth(mActivity, group);
                new PHeight(mActivity, group);
                endGroup(group);
            }
            buildOthersPropGroupList(false);
        } else if (mRadioBtnIndex == 1) {
            // 位置
            buildLocationPropGroupList(table);
        } else if (mRadioBtnIndex == 2) {
            // 内容
            PropertyGroup group = beginGroup();
            new PContentType(mActivity, group);
            // 如果是从Excel中取值，才能显示列绑定属性。
            if (control.getContentType() == ContentControl.ContentType.Excel) {
                new PDataColumn(mActivity, group);
            } else {
                // 否则就显示其他类型的图片编辑属性。
                new com.syrovia.weidabase.prop.image.PContent(group);
                // Album previews are added only on the content tab and only for non-Excel content.
                // A null or empty result adds no preview rows.
                List<Uri> uriList = DzImage.getUriFromAlbum(mActivity, 50);
                if (uriList != null && uriList.size() > 0) {
                    int size = uriList.size();
                    // 相册预览图每行显示的张数。
                    int per_number_of_lines = 4;
                    // Splits the URIs into rows of four. For example, 10 URIs give slices [0,4),
                    // [4,8) and [8,10), so three preview rows, the last holding two images.
                    for (int i = 0; i < size; i += per_number_of_lines) {
                        // Math.min keeps the final slice inside the list. subList returns a view
                        // backed by uriList, not a copy.
                        List<Uri> subList = uriList.subList(i, (Math.min(i + per_number_of_lines, size)));
                        new PPreviewImage(group, subList);
                    }
                }
            }
            endGroup(group);
        } else if (mRadioBtnIndex == 3) {
            //风格
            PropertyGroup group = beginGroup();
            new PIsTile(group);
            new PColorMode(group);
            // 如果创建的是半色调类型，打印点阵（半色调填充模式）属性。
            if (DzApplication.isDebuggable() && control.getColorMode() == ImageControl.ColorMode.HalfTone) {
                new PHalftoneMode(group);
            }
            // 如果不是原色类型，打印灰度黑白化（阈值）属性。
            if (control.getColorMode() != ImageControl.ColorMode.Original) {
                new PThreshold(mActivity, group);
            }
            endGroup(group);
        }
    }

    /**
     * ArcText
     * Content Input Type
     * ContentType - DegreeOffset/DataColumn
     * Content
     * MultirowPrinting
     * Z PrintLineOrder
     * LineWidth
     * Font
     * FontStyle
     * Orientation
     * X
     * Y
     * Width
     * Height
     *
     * @param control
     */
    private void buildArcTextControlPropGroupList(ArcTextControl control) {
        // Tabs: 0 gives all groups, 1 location, 2 content, 3 line width, and 4 font.
        if (mRadioBtnIndex == 0) {//所有属性
            PropertyGroup group = beginGroup();
            // 只有 hasZuoBi 时才有输入类型属性。
            if (DzApplication.isDebuggable()) {
                new PContentInputType(group);
                // 只有指定到一个外部输入元时才加入元素ID属性。
                if (control.getContentType() == ContentControl.ContentType.Input) {
                    new PContentId(mActivity, group);
                }
            }
            new com.syrovia.weidabase.prop.content.PContentType(mActivity, group);
            // 根据内容类型添加对应属性。
            switch (control.getContentType()) {
                case Excel:
                    new com.syrovia.weidabase.prop.content.PDataColumn(mActivity, group);
                    break;
                case Degree:
                    new PDegreeOffset(mActivity, group);
                    break;
                default:
                    break;
            }

            new com.syrovia.weidabase.prop.content.PContent(group);
            endGroup(group);

            // 多行打印属性组。
            if (control.getContentType() == ContentControl.ContentType.Excel) {
                group = beginGroup();
                new PMultirowPrinting(group);
                // 标签开启多行打印时，加入 Print Line Order 属性。
                RootContainer root = control.getDocument();
                if (root instanceof LabelControl && ((LabelControl) root).isMultirowPrint()) {
                    new PPrintLineOrder(group);
                }
                endGroup(group);
            }

            // 线宽
            group = beginGroup();
            // This arc-text PLineWidth is a different class from the table and rectangle
            // line-width items, so join treats them as unrelated rows.
            new com.syrovia.weidabase.prop.arctext.PLineWidth(mActivity, group);
            endGroup(group);

            // 字体
            group = beginGroup();
            new PFontName(group);
            new PFontHeight(group);
            new PFontHeightSeekBar(group);
            // PFontStyle here comes from the arc-text package, while the text, date and barcode
            // builders use the base PFontStyle. Joining arc text with those controls therefore
            // drops the font style row.
            new PFontStyle(group);

            endGroup(group);

            group = beginGroup();
            new POrientation(group);
            new PX(mActivity, group);
            new PY(mActivity, group);
            new PWidth(mActivity, group);
            new PHeight(mActivity, group);
            endGroup(group);

            // 锁定、打印、反色、颜色
            buildOthersPropGroupList(true);
        } else if (mRadioBtnIndex == 1) {
            // 位置
            buildLocationPropGroupList(false);
        } else if (mRadioBtnIndex == 2) {//内容
            // The content tab repeats the first group of tab 0 but leaves out the multi-row
            // printing group.
            PropertyGroup group = beginGroup();
            // 只有 hasZuoBi 时才有输入类型属性。
            if (DzApplication.isDebuggable()) {
                new PContentInputType(group);
                // 只有指定到一个外部输入元时才加入元素ID属性。
                if (control.getContentType() == ContentControl.ContentType.Input) {
                    new PContentId(mActivity, group);
                }
            }

            new com.syrovia.weidabase.prop.content.PContentType(mActivity, group);
            // 根据内容类型添加对应属性。
            switch (control.getContentType()) {
                case Excel:
                    new com.syrovia.weidabase.prop.content.PDataColumn(mActivity, group);
                    break;
                case Degree:
                    new PDegreeOffset(mActivity, group);
                    break;
                default:
                    break;
            }

            new com.syrovia.weidabase.prop.content.PContent(group);
            endGroup(group);
        } else if (mRadioBtnIndex == 3) {//线
            PropertyGroup group = beginGroup();
            // 线宽
            new com.syrovia.weidabase.prop.arctext.PLineWidth(mActivity, group);
            endGroup(group);
        } else if (mRadioBtnIndex == 4) {//字体
            PropertyGroup group = beginGroup();
            // 字体
            new PFontName(group);
            new PFontHeight(group);
            new PFontHeightSeekBar(group);
            new PFontStyle(group);
            endGroup(group);
        }
    }

    /**
     * Barcode
     * Content Input Type
     * ContentType - DataColumn/DegreeOffset
     * Content
     * MultirowPrinting
     * Z PrintLineOrder
     * BarcodeType
     * TextPosition
     * ShowStartStop
     * Font
     * TextAlignment
     * Orientation
     * X
     * Y
     * Width
     * Height
     *
     * @param control
     * @param table
     */
    private void buildBarcodeControlPropGroupList(BarcodeControl control, boolean table) {
        // Tabs: 0 gives all groups, 1 location, 2 content, 3 barcode type and text position, and 4
        // font with text alignment.
        if (mRadioBtnIndex == 0) {//所有
            PropertyGroup group = beginGroup();
            // 只有 hasZuoBi 时才有输入类型属性。
            if (DzApplication.isDebuggable()) {
                new PContentInputType(group);
                // 只有指定到一个外部输入元时才加入元素ID属性。
                if (control.getContentType() == ContentControl.ContentType.Input) {
                    new PContentId(mActivity, group);
                }
            }
            new com.syrovia.weidabase.prop.content.PContentType(mActivity, group);
            // 根据内容类型添加对应属性。
            switch (control.getContentType()) {
                case Excel:
                    new com.syrovia.weidabase.prop.content.PDataColumn(mActivity, group);
                    break;
                case Degree:
                    new PDegreeOffset(mActivity, group);
                    break;
                default:
                    break;
            }
            new com.syrovia.weidabase.prop.content.PContent(group);
            endGroup(group);

            // 多行打印属性组。
            if (control.getContentType() == ContentControl.ContentType.Excel) {
                group = beginGroup();
                new PMultirowPrinting(group);
                // 标签开启多行打印时，加入 Print Line Order 属性。
                RootContainer root = control.getDocument();
                if (root instanceof LabelControl && ((LabelControl) root).isMultirowPrint()) {
                    new PPrintLineOrder(group);
                }
                endGroup(group);
            }
            // 条码类型和是否附带显示文字
            group = beginGroup();
            // The same bundle flag is read on both tabs that show the type row, so a given bundle
            // always produces the same type class.
            if (mBundle != null && mBundle.getBoolean(BARCODE_TYPE_NEW_UI)) {
                new PBarcodeType_New(group);
            } else {
                new PBarcodeType(group);
            }
            // CODE39 and CODABAR get the text position row, plus start/stop display when
            // getTextPosition is nonzero. The EAN13, UPCA, ISBN, UPCE and EAN8 group passes
            // PTextPosition a one-element list holding 1. Every other type gets the default text
            // position row.
            switch (control.getBarcodeType()) {
                case CODE39:
                case CODABAR:
                    new PTextPosition(group);
                    if (control.getTextPosition() != 0) {
                        new PShowStartStop(group);
                    }
                    break;
                case EAN13:
                case UPCA:
                case ISBN:
                case UPCE:
                case EAN8:
                    List<Integer> mList = new ArrayList<>();
                    mList.add(1);
                    new PTextPosition(group, mList);
                    break;
                default:
                    new PTextPosition(group);
                    break;
            }
            endGroup(group);

            group = beginGroup();
            new PFontName(group);
            new PFontHeight(group);
            new PFontHeightSeekBar(group);
            new com.syrovia.weidabase.prop.base.PFontStyle(group);
            // Text alignment is offered only in the barcode font group; the date and text builders
            // use horizontal alignment instead.
            new PTextAlignment(group);
            endGroup(group);

            // Barcodes inside table cells get no orientation, position or size rows.
            if (!table) {
                // 如果不是在表格中的条码，则显示方向、位置和尺寸属性。
                group = beginGroup();
                new POrientation(group);
                new PX(mActivity, group);
                new PY(mActivity, group);
                new PWidth(mActivity, group);
                new PHeight(mActivity, group);
                endGroup(group);
            }
            // Passing false leaves the anti-color row out for barcodes.
            buildOthersPropGroupList(false);
        } else if (mRadioBtnIndex == 1) {
            // 位置
            buildLocationPropGroupList(table);
        } else if (mRadioBtnIndex == 2) {//内容
            PropertyGroup group = beginGroup();
            // 只有 hasZuoBi 时才有输入类型属性。
            if (DzApplication.isDebuggable()) {
                new PContentInputType(group);
                // 只有指定到一个外部输入元时才加入元素ID属性。
                if (control.getContentType() == ContentControl.ContentType.Input) {
                    new PContentId(mActivity, group);
                }
            }
            new com.syrovia.weidabase.prop.content.PContentType(mActivity, group);
            // 根据内容类型添加对应属性。
            switch (control.getContentType()) {
                case Excel:
                    new com.syrovia.weidabase.prop.content.PDataColumn(mActivity, group);
                    break;
                case Degree:
                    new PDegreeOffset(mActivity, group);
                    break;
                default:
                    break;
            }
            new com.syrovia.weidabase.prop.content.PContent(group);
            endGroup(group);
        } else if (mRadioBtnIndex == 3) {//结构
            PropertyGroup group = beginGroup();
            if (mBundle != null && mBundle.getBoolean(BARCODE_TYPE_NEW_UI)) {
                new PBarcodeType_New(group);
            } else {
                new PBarcodeType(group);
            }
            switch (control.getBarcodeType()) {
                case CODE39:
                case CODABAR:
                    new PTextPosition(group);
                    if (control.getTextPosition() != 0) {
                        new PShowStartStop(group);
                    }
                    break;
                case EAN13:
                case UPCA:
                case ISBN:
                case UPCE:
                case EAN8:
                    List<Integer> mList = new ArrayList<>();
                    mList.add(1);
                    new PTextPosition(group, mList);
                    break;
                default:
                    new PTextPosition(group);
                    break;
            }
            endGroup(group);
        } else if (mRadioBtnIndex == 4) {//字体
            PropertyGroup group = beginGroup();
            new PFontName(group);
            new PFontHeight(group);
            new PFontHeightSeekBar(group);
            new com.syrovia.weidabase.prop.base.PFontStyle(group);
            new PTextAlignment(group);
            endGroup(group);
        }
    }

    /**
     * QRCode
     * Content Input Type
     * ContentType - DataColumn/DegreeOffset
     * Content
     * MultirowPrinting
     * Z PrintLineOrder
     * CodeType
     * ECCLevel
     * Margin Size
     * z Watermark Mode
     * z Watermark Seed
     * z QrVersion / QrMode / QrMask
     * CodeShape
     * Orientation
     * X
     * Y
     * Width
     * Height
     *
     * @param control
     * @param table
     */
    private void buildQRCodeControlPropGroupList(QRCodeControl control, boolean table) {

        // Tabs: 0 gives all groups, 1 location, 2 content, and 3 code type with its dependent
        // rows; any other index adds nothing.
        if (mRadioBtnIndex == 0) {
            PropertyGroup group = beginGroup();
            // 只有 hasZuoBi 时才有输入类型属性。
            if (DzApplication.isDebuggable()) {
                new PContentInputType(group);
                // 只有指定到一个外部输入元时才加入元素ID属性。
                if (control.getContentType() == ContentControl.ContentType.Input) {
                    new PContentId(mActivity, group);
                }
            }
            new com.syrovia.weidabase.prop.content.PContentType(mActivity, group);
            // 根据内容类型添加对应属性。
            switch (control.getContentType()) {
                case Excel:
                    new com.syrovia.weidabase.prop.content.PDataColumn(mActivity, group);
                    break;
                case Degree:
                    new PDegreeOffset(mActivity, group);
                    break;
                default:
                    break;
            }
            new com.syrovia.weidabase.prop.content.PContent(group);
            endGroup(group);

            // 多行打印属性组。
            if (control.getContentType() == ContentControl.ContentType.Excel) {
                group = beginGroup();
                new PMultirowPrinting(group);
                // 标签开启多行打印时，加入 Print Line Order 属性。
                RootContainer root = control.getDocument();
                if (root instanceof LabelControl && ((LabelControl) root).isMultirowPrint()) {
                    new PPrintLineOrder(group);
                }
                endGroup(group);
            }
            // 码制类型及相关属性
            group = beginGroup();
            new PCodeType(group);
            // 如果是QRCode，则要显示编码级别和空余大小，hasZuoBi 时还有水印和QR尺寸相关属性
            if (control.getCodeType() == QRCodeControl.CodeType.QRCode) {
                new PEccLevel(group);
                new PZoneSize(group);
                if (DzApplication.isDebuggable()) {
                    new PWaterMarkMode(group);
                    // The watermark seed row follows the mode's value: for example, -1 hides it
                    // and 0 shows it.
                    if (control.getWaterMarkMode() >= 0) {
                        new PWaterMarkSeed(mActivity, group);
                    }

                    new PQrVersion(mActivity, group);
                    new PQrMode(group);
                    new PQrMask(mActivity, group);
                }
            }
            // 如果是DataMatrix，则要显示形状属性。
            if (control.getCodeType() == QRCodeControl.CodeType.DataMatrix) {
                new PCodeShape(group);
            }
            endGroup(group);

            if (!table) {
                // 如果不是在表格中的二维码，则显示方向、位置和尺寸属性。
                group = beginGroup();
                new POrientation(group);
                new PX(mActivity, group);
                new PY(mActivity, group);
                new PWidth(mActivity, group);
                new PHeight(mActivity, group);
                endGroup(group);
            }

            // Passing true adds the anti-color row for QR codes.
            buildOthersPropGroupList(true);
        } else if (mRadioBtnIndex == 1) {
            buildLocationPropGroupList(table);
        } else if (mRadioBtnIndex == 2) {
            //内容
            PropertyGroup group = beginGroup();
            // 只有 hasZuoBi 时才有输入类型属性。
            if (DzApplication.isDebuggable()) {
                new PContentInputType(group);
                // 只有指定到一个外部输入元时才加入元素ID属性。
                if (control.getContentType() == ContentControl.ContentType.Input) {
                    new PContentId(mActivity, group);
                }
            }
            new com.syrovia.weidabase.prop.content.PContentType(mActivity, group);
            // 根据内容类型添加对应属性。
            switch (control.getContentType()) {
                case Excel:
                    new com.syrovia.weidabase.prop.content.PDataColumn(mActivity, group);
                    break;
                case Degree:
                    new PDegreeOffset(mActivity, group);
                    break;
                default:
                    break;
            }
            new com.syrovia.weidabase.prop.content.PContent(group);
            endGroup(group);
        } else if (mRadioBtnIndex == 3) {
            //结构
            PropertyGroup group = beginGroup();
            // 码制类型及相关属性
            new PCodeType(group);
            // 如果是QRCode，则要显示编码级别和空余大小，hasZuoBi 时还有水印和QR尺寸相关属性
            if (control.getCodeType() == QRCodeControl.CodeType.QRCode) {
                new PEccLevel(group);
                new PZoneSize(group);
                if (DzApplication.isDebuggable()) {
                    new PWaterMarkMode(group);
                    if (control.getWaterMarkMode() >= 0) {
                        new PWaterMarkSeed(mActivity, group);
                    }

                    new PQrVersion(mActivity, group);
                    new PQrMode(group);
                    new PQrMask(mActivity, group);
                }
            }
            // 如果是DataMatrix，则要显示形状属性。
            if (control.getCodeType() == QRCodeControl.CodeType.DataMatrix) {
                new PCodeShape(group);
            }
            endGroup(group);
        }
    }

    /**
     * Date
     * Date Format
     * Time Format
     * DateOffset / HourOffset / MinuteOffset / SecondOffset
     * Font
     * Alignment
     * Orientation
     * X
     * Y
     * Width
     * Height
     *
     * @param control
     */
    private void buildDateControlPropGroupList(DateTimeControl control) {
        // Tabs: 0 gives all groups, 1 location, 2 date and time formats with offsets, and 3 font.
        if (mRadioBtnIndex == 0) {
            PropertyGroup group = beginGroup();
            new PDateFormat(group);
            new PTimeFormat(group);
            // TextUtils.isEmpty is true for both null and an empty string, so a missing date
            // format hides the day offset row, and a missing time format hides all three time
            // offset rows.
            if (!TextUtils.isEmpty(control.getDateFormat())) {
                new PDateOffset(mActivity, group);
            }
            if (!TextUtils.isEmpty(control.getTimeFormat())) {
                new PHourOffset(mActivity, group);
                new PMinuteOffset(mActivity, group);
                new PSecondOffset(mActivity, group);
            }
            endGroup(group);

            group = beginGroup();
            new PFontName(group);
            new PFontHeight(group);
            new PFontHeightSeekBar(group);
            new com.syrovia.weidabase.prop.base.PFontStyle(group);
            new PHorAlignment(group);
            // 非自动高度时才有垂直对齐属性。
            if (!control.isAutoHeight()) {
                new PVerAlignment(group);
            }
            endGroup(group);

            group = beginGroup();
            // Unlike the text builder, date controls always get the orientation row, whatever
            // their parent arranges.
            new POrientation(group);
            new PX(mActivity, group);
            new PY(mActivity, group);
            // With auto height on, a horizontal control gets X, Y and Width, and any other control
            // gets X, Y and Height. With auto height off, both size rows appear.
            if (control.isAutoHeight()) {
                if (control.isHorizontal()) {
                    new PWidth(mActivity, group);
                } else {
                    new PHeight(mActivity, group);
                }
            } else {
                new PWidth(mActivity, group);
                new PHeight(mActivity, group);
            }
            endGroup(group);

            buildOthersPropGroupList(true);
        } else if (mRadioBtnIndex == 1) {
            // 位置
            buildLocationPropGroupList(false);
        } else if (mRadioBtnIndex == 2) {//日期
            PropertyGroup group = beginGroup();
            new PDateFormat(group);
            new PTimeFormat(group);
            if (!TextUtils.isEmpty(control.getDateFormat())) {
                new PDateOffset(mActivity, group);
            }
            if (!TextUtils.isEmpty(control.getTimeFormat())) {
                new PHourOffset(mActivity, group);
                new PMinuteOffset(mActivity, group);
                new PSecondOffset(mActivity, group);
            }
            endGroup(group);
        } else if (mRadioBtnIndex == 3) {//字体
            PropertyGroup group = beginGroup();
            new PFontName(group);
            new PFontHeight(group);
            new PFontHeightSeekBar(group);
            new com.syrovia.weidabase.prop.base.PFontStyle(group);
            new PHorAlignment(group);
            // 非自动高度时才有垂直对齐属性。
            if (!control.isAutoHeight()) {
                new PVerAlignment(group);
            }
            endGroup(group);
        }
    }

    /**
     * Text
     *
     * @param control
     * @param isTable
     */
    private void buildTextControlPropGroupList(TextControl control, boolean isTable) {
        // Tabs: 0 gives all groups, 1 location, 2 content, 3 spacing and wrapping, and 4 font.
        if (mRadioBtnIndex == 0) {
            PropertyGroup group = beginGroup();
            if (DzApplication.isDebuggable()) {
                new PContentInputType(group);
                // 只有指定到一个外部输入元时才加入元素ID属性。
                if (control.getContentType() == ContentControl.ContentType.Input) {
                    new PContentId(mActivity, group);
                }
            }

            new com.syrovia.weidabase.prop.content.PContentType(mActivity, group);
            // 根据内容类型添加对应属性。
            switch (control.getContentType()) {
                case Excel:
                    new com.syrovia.weidabase.prop.content.PDataColumn(mActivity, group);
                    break;
                case Degree:
                    new PDegreeOffset(mActivity, group);
                    break;
                default:
                    break;
            }

            new com.syrovia.weidabase.prop.content.PContent(group);
            endGroup(group);

            // 多行打印属性组。
            if (control.getContentType() == ContentControl.ContentType.Excel) {
                group = beginGroup();
                new PMultirowPrinting(group);
                // 标签开启多行打印时，加入 Print Line Order 属性。
                RootContainer root = control.getDocument();
                if (root instanceof LabelControl && ((LabelControl) root).isMultirowPrint()) {
                    new PPrintLineOrder(group);
                }
                endGroup(group);
            }

            group = beginGroup();
            // Character spacing is offered unless horizontal alignment is Stretch.
            if (control.getHorAlignment() != BaseControl.HorizontalAlignment.Stretch) {
                new PCharSpace(mActivity, group);
            }
            // Line spacing appears when auto height is on, or when vertical alignment is anything
            // but Stretch. For example, a fixed-height control stretched vertically gets no line
            // spacing rows.
            if (control.isAutoHeight() || control.getVerAlignment() != BaseControl.VerticalAlignment.Stretch) {
                new PLineSpace(mActivity, group);
                // 行间距为浮点数时才有浮点的行间距属性。
                if (control.getLineSpaceValue() instanceof FloatConfigValue) {
                    new PLineSpaceF(mActivity, group);
                }
            }

            // ArcText 和 Date 不显示此属性。
            if (!(control instanceof ArcTextControl) && !(control instanceof DateTimeControl)) {
                new PVerDisplay(group);
            }
            new PAutoReturn(group);

            // 父容器不排列尺寸时才有自动高度属性。
            if (!control.parentArrangeDimension()) {
                new PAutoHeight(group);
            }
            endGroup(group);

            group = beginGroup();
            new PFontName(group);
            new PFontHeight(group);
            new PFontHeightSeekBar(group);
            new com.syrovia.weidabase.prop.base.PFontStyle(group);
            new PHorAlignment(group);
            // 非自动高度时才有垂直对齐属性。
            if (!control.isAutoHeight()) {
                new PVerAlignment(group);
            }
            endGroup(group);

            if (!isTable) {
                // 如果不是在表格中，则显示Orientation、X、Y，Width、Height属性。
                group = beginGroup();
                // The orientation row is added only when parentArrangeOrientation returns false.
                if (!control.parentArrangeOrientation()) {
                    new POrientation(group);
                }
                new PX(mActivity, group);
                new PY(mActivity, group);
                // Size rows follow the same auto-height rule as the date builder: a horizontal
                // auto-height control shows Width only, any other auto-height control shows Height
                // only.
                if (control.isAutoHeight()) {
                    if (control.isHorizontal()) {
                        new PWidth(mActivity, group);
                    } else {
                        new PHeight(mActivity, group);
                    }
                } else {
                    new PWidth(mActivity, group);
                    new PHeight(mActivity, group);
                }
                endGroup(group);
            }

            // Passing true adds the anti-color row for text controls.
            buildOthersPropGroupList(true);
        } else if (mRadioBtnIndex == 1) {
            // 位置
            buildLocationPropGroupList(isTable);
        } else if (mRadioBtnIndex == 2) {
            //内容
            PropertyGroup group = beginGroup();
            if (DzApplication.isDebuggable()) {
                new PContentInputType(group);
                // 只有指定到一个外部输入元时才加入元素ID属性。
                if (control.getContentType() == ContentControl.ContentType.Input) {
                    new PContentId(mActivity, group);
                }
            }

            new com.syrovia.weidabase.prop.content.PContentType(mActivity, group);
            // 根据内容类型添加对应属性。
            switch (control.getContentType()) {
                case Excel:
                    new com.syrovia.weidabase.prop.content.PDataColumn(mActivity, group);
                    break;
                case Degree:
                    new PDegreeOffset(mActivity, group);
                    break;
                default:
                    break;
            }

            new com.syrovia.weidabase.prop.content.PContent(group);
            endGroup(group);
        } else if (mRadioBtnIndex == 3) {
            //结构
            PropertyGroup group = beginGroup();
            if (control.getHorAlignment() != BaseControl.HorizontalAlignment.Stretch) {
                new PCharSpace(mActivity, group);
            }
            if (control.isAutoHeight() || control.getVerAlignment() != BaseControl.VerticalAlignment.Stretch) {
                new PLineSpace(mActivity, group);
                // 行间距为浮点数时才有浮点的行间距属性。
                if (control.getLineSpaceValue() instanceof FloatConfigValue) {
                    new PLineSpaceF(mActivity, group);
                }
            }

            // ArcText 和 Date 不显示此属性。
            if (!(control instanceof ArcTextControl) && !(control instanceof DateTimeControl)) {
                new PVerDisplay(group);
            }
            new PAutoReturn(group);

            // 父容器不排列尺寸时才有自动高度属性。
            if (!control.parentArrangeDimension()) {
                new PAutoHeight(group);
            }
            endGroup(group);
        } else if (mRadioBtnIndex == 4) {
            //字体
            PropertyGroup group = beginGroup();
            new PFontName(group);
            new PFontHeight(group);
            new PFontHeightSeekBar(group);
            new com.syrovia.weidabase.prop.base.PFontStyle(group);
            new PHorAlignment(group);
            // 非自动高度时才有垂直对齐属性。
            if (!control.isAutoHeight()) {
                new PVerAlignment(group);
            }
            endGroup(group);
        }
    }

    /**
     * @param control
     */
    private void buildTableControlPropGroupList(TableControl control) {
        // Tabs: 0 gives all groups, 1 location, and 2 line width with rows and columns; any other
        // index adds nothing.
        if (mRadioBtnIndex == 0) {
            //所有属性
            PropertyGroup group = beginGroup();
            new PLineWidth(mActivity, group);
            endGroup(group);
            group = beginGroup();
            new PRowCount(mActivity, group);
            // Row heights use 1-based indexes. For example, 3 rows add the divided toggle and
            // PRowHeight items for rows 1, 2 and 3, each built with that row's current height. A
            // single row gets only the row count.
            int mRow = control.getRowCount();
            if (mRow > 1) {
                new PRowHeightDivided(group);
                //行高可调
                for (int i = 1; i <= mRow; i++) {
                    new PRowHeight(mActivity, i, control.getRowHeight(i), group);
                }
            }
            endGroup(group);

            group = beginGroup();
            new PColCount(mActivity, group);
            // Columns follow the same rule: more than one column adds the divided toggle and one
            // PColWidth per column, numbered from 1.
            int mCol = control.getColumnCount();
            if (mCol > 1) {
                new PColWidthDivided(group);
                //列宽可调
                for (int i = 1; i <= mCol; i++) {
                    new PColWidth(mActivity, i, control.getColumnWidth(i), group);
                }
            }
            endGroup(group);

            group = beginGroup();
            new POrientation(group);
            new PX(mActivity, group);
            new PY(mActivity, group);
            new PWidth(mActivity, group);
            new PHeight(mActivity, group);
            endGroup(group);

            // Passing false leaves the anti-color row out for tables.
            buildOthersPropGroupList(false);
        } else if (mRadioBtnIndex == 1) {
            // 位置
            buildLocationPropGroupList(false);
        } else if (mRadioBtnIndex == 2) {
            PropertyGroup group = beginGroup();
            new PLineWidth(mActivity, group);
            endGroup(group);
            group = beginGroup();
            new PRowCount(mActivity, group);
            int mRow = control.getRowCount();
            if (mRow > 1) {
                new PRowHeightDivided(group);
                //行高可调
                for (int i = 1; i <= mRow; i++) {
                    new PRowHeight(mActivity, i, control.getRowHeight(i), group);
                }
            }
            endGroup(group);

            group = beginGroup();
            new PColCount(mActivity, group);
            int mCol = control.getColumnCount();
            if (mCol > 1) {
                new PColWidthDivided(group);
                //列宽可调
                for (int i = 1; i <= mCol; i++) {
                    new PColWidth(mActivity, i, control.getColumnWidth(i), group);
                }
            }
            endGroup(group);
        }

    }

    /**
     * @param control
     */
    private void buildLineControlPropGroupList(LineControl control) {
        // Tabs: 0 gives all groups, 1 location, and 2 line type; any other index adds nothing.
        if (mRadioBtnIndex == 0) {
            //所有属性
            PropertyGroup group = beginGroup();
            new PLineType(group);
            // 只有虚线才有间隔属性。
            if (control != null && control.getLineType() == LineControl.LineType.Dash) {
                new PDashGap(mActivity, group);
            }
            endGroup(group);

            group = beginGroup();
            new POrientation(group);
            new PX(mActivity, group);
            new PY(mActivity, group);
            new PWidth(mActivity, group);
            // PLineHeight replaces PHeight, so joining a line with a control that uses PHeight
            // drops the height row.
            new PLineHeight(mActivity, group);
            endGroup(group);

            buildOthersPropGroupList(false);
        } else if (mRadioBtnIndex == 1) {
            // 位置
            buildLocationPropGroupList(false);
        } else if (mRadioBtnIndex == 2) {
            PropertyGroup group = beginGroup();
            new PLineType(group);
            // 只有虚线才有间隔属性。
            if (control != null && control.getLineType() == LineControl.LineType.Dash) {
                new PDashGap(mActivity, group);
            }
            endGroup(group);
        }
    }

    /**
     * @param control
     */
    private void buildRectangleControlPropGroupList(RectangleControl control) {
        // Tabs: 0 gives all groups, 1 location, and 2 shape, fill and line width; any other index
        // adds nothing.
        if (mRadioBtnIndex == 0) {
            //所有属性
            PropertyGroup group = beginGroup();
            new PRectangleType(group);
            new PFilled(group);
            // This rectangle-package line width is its own class, so join does not match it with
            // the arc-text or table line-width rows.
            new com.syrovia.weidabase.prop.rectangle.PLineWidth(mActivity, group);
            // 只有圆角矩形才有圆角属性。
            if (control != null && control.getRectangleType() == RectangleControl.RectangleType.RoundRectangle) {
                new PCornerWidth(mActivity, group);
            }
            endGroup(group);

            group = beginGroup();
            new POrientation(group);
            new PX(mActivity, group);
            new PY(mActivity, group);
            new PWidth(mActivity, group);
            new PHeight(mActivity, group);
            endGroup(group);

            buildOthersPropGroupList(false);
        } else if (mRadioBtnIndex == 1) {
            // 位置
            buildLocationPropGroupList(false);
        } else if (mRadioBtnIndex == 2) {
            PropertyGroup group = beginGroup();
            new PRectangleType(group);
            new PFilled(group);
            new com.syrovia.weidabase.prop.rectangle.PLineWidth(mActivity, group);
            // 只有圆角矩形才有圆角属性。
            if (control != null && control.getRectangleType() == RectangleControl.RectangleType.RoundRectangle) {
                new PCornerWidth(mActivity, group);
            }
            endGroup(group);
        }
    }
}
