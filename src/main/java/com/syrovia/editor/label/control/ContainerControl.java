/*
 * Holds an ordered list of child objects, which may include objects that are not BaseControl, and
 * makes the container answer for itself together with its children. Adding, inserting and parsing
 * set each BaseControl child's parentControl to this container, and the single removals clear it,
 * so parent links stay in step with the list. Drawing, dirty state, change marks, syncing, data
 * sources and date updates are passed on to every BaseControl child. Hit testing walks the
 * children from last to first. The list is written under the name given to the constructor, read
 * back through addUnknownTag, and the nested ChildList turns undo and redo events back into
 * insertions and removals.
 */
package com.syrovia.editor.label.control;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.syrovia.common.ObjectUtils;
import com.syrovia.data.DzTagObject;
import com.syrovia.editor.DzProvider;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.editor.label.manager.SelectionManager;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import com.syrovia.editor.label.data.PageInfo;
import app.observe.ChangeEvent;
import app.observe.ChangeListener;
import app.observe.ChangeRequestListener;
import app.observe.ItemCollection;
import app.observe.Property;
import app.observe.XmlTagSerializer;

import org.xmlpull.v1.XmlSerializer;

import com.syrovia.editor.label.utils.DateTimeChanged;

/**
 * <b>功能：</b>包含若干子控件的容器控件<br>
 */
public abstract class ContainerControl extends BaseControl implements Iterable<Object> {
    /**
     * <b>功能：</b>子控件的列表<br>
     */
    public class ChildList extends ItemCollection {
        public ChildList(String name, int flags) {
            super(name, flags);
        }

        @Override
        public Object parseChild(DzTagObject tag, XmlTagSerializer.TypeContext context) {
            // Deserialised children get their parent link here because they enter the list through
            // parsing rather than through addChild or insertChild; objects that are not
            // BaseControl are kept as they are.
            Object result = createChild(tag, context);
            if (result instanceof BaseControl) {
                ((BaseControl) result).parentControl = ContainerControl.this;
            }
            return result;
        }

        @Override
        public void notifyChange(ChangeEvent event, boolean redo) {
            // Events owned by any other collection are ignored, including a nested container's own
            // list, so each ChildList acts only on changes to itself.
            if ((event == null) || !(this.equals(event.owner))) {
                return;
            }

            // Redo and undo apply opposite actions to the same event: on redo a Set entry is
            // removed and a Clear entry is put back, while on undo a Set entry is put back and a
            // Clear entry is removed.
            if (redo) {
                switch (event.changeType) {
                    case Set: {
                        // Removal happens only when the slot still holds the event's value, so a
                        // repeated event, or one whose index is out of range, does nothing; with
                        // three children an index of 3 is skipped.
                        if ((event.index >= 0) && (event.index < size()) && ObjectUtils.isEqual(ContainerControl.this.getChild(event.index), event.value)) {
                            ContainerControl.this.removeChildAt(event.index);
                            return;
                        }
                        break;
                    }
                    case Clear: {
                        // Insertion happens only when the value is not already at that index,
                        // which keeps a repeated event from adding a duplicate; insertChild and
                        // removeChildAt keep parent links in step.
                        if ((event.index < 0) || (event.index >= size()) || !ObjectUtils.isEqual(ContainerControl.this.getChild(event.index), event.value)) {
                            ContainerControl.this.insertChild(event.index, event.value);
                            // When the restored child is itself a container, its children are
                            // deselected in that container's selection manager, so nested controls
                            // come back unselected; a null manager skips this step.
                            if (event.value instanceof ContainerControl) {
                                ContainerControl cc = (ContainerControl) event.value;
                                SelectionManager sm = cc.getSelectionManager();
                                if (sm != null) {
                                    for (int i = 0; i < cc.getChildCount(); i++) {
                                        Object child = cc.getChild(i);
                                        if (child instanceof BaseControl) {
                                            sm.deselect((BaseControl) child);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            } else {
                switch (event.changeType) {
                    case Set: {
                        // Same guard and deselection as the redo Clear case, here applied when
                        // undoing a Set.
                        if ((event.index < 0) || (event.index >= size()) || !ObjectUtils.isEqual(ContainerControl.this.getChild(event.index), event.value)) {
                            ContainerControl.this.insertChild(event.index, event.value);
                            if ((event.value instanceof ContainerControl)) {
                                ContainerControl cc = (ContainerControl) event.value;
                                SelectionManager sm = cc.getSelectionManager();
                                if (sm != null) {
                                    for (int i = 0; i < cc.getChildCount(); i++) {
                                        Object child = cc.getChild(i);
                                        if ((child instanceof BaseControl)) {
                                            sm.deselect((BaseControl) child);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case Clear: {
                        if ((event.index >= 0) && (event.index < size()) && ObjectUtils.isEqual(ContainerControl.this.getChild(event.index), event.value)) {
                            ContainerControl.this.removeChildAt(event.index);
                            return;
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public BaseControl copy() {
        // If super.copy gives null or something that is not a ContainerControl, null is returned
        // and no children are copied.
        BaseControl result = super.copy();
        if ((result == null) || !(result instanceof ContainerControl)) {
            return null;
        }

        ContainerControl parent = (ContainerControl) result;
        // Children are copied from last to first and each copy is inserted at index 0, which keeps
        // the order: for A, B, C the list grows C, then B C, then A B C. Entries that are not
        // BaseControl and children whose copy returns null are left out.
        for (int i = children.size() - 1; i >= 0; i--) {
            Object child = children.get(i);
            if (child instanceof BaseControl) {
                BaseControl copy = ((BaseControl) child).copy();
                if (copy != null) {
                    parent.insertChild(0, copy);
                }
            }
        }
        return parent;
    }

    @Override
    protected void collectChildren(Map children) {
        super.collectChildren(children);
        // Each BaseControl child fills the same map after this control has, and nested containers
        // carry this down through their own children.
        for (Object child : this.children) {
            if ((child instanceof BaseControl)) {
                ((BaseControl) child).collectChildren(children);
            }
        }
    }

    /**
     * <b>功能：</b>判断当前控件能够接收指定类型的拖拽操作<br>
     *
     * @param dropTarget 拖拽目标类型
     * @return 如果本控件或子控件接收指定的拖拽类型，则返回true；否则返回false
     */
    @Override
    public boolean turnPage(int dropTarget) {
        // Starts from this control's own answer and ORs in each BaseControl child's answer; the
        // loop does not stop at the first true, so turnPage is called on every child.
        boolean result = super.turnPage(dropTarget);
        for (Object child : children) {
            if (!(child instanceof BaseControl)) {
                continue;
            }

            if (((BaseControl) child).turnPage(dropTarget)) {
                result = true;
            }
        }
        return result;
    }

    @Override
    protected void onDraw(DrawContext context) {
        // The container's own content is drawn first and its children after, so children paint
        // over it.
        super.onDraw(context);
        drawChildren(context);
    }

    /**
     * <b>功能：</b>判断当前控件是否需要绘制选中效果<br>
     *
     * @return 如果当前控件或可见的子控件需要绘制，则返回true；否则返回false
     */
    @Override
    protected boolean hasSelectionDecoration() {
        // Hidden children are ignored, and the first visible child reporting a decoration ends the
        // search.
        if (super.hasSelectionDecoration()) {
            return true;
        }

        for (Object child : children) {
            if (!(child instanceof BaseControl)) {
                continue;
            }

            BaseControl control = (BaseControl) child;
            if (control.getVisibility() == Visibility.Visible) {
                if (control.hasSelectionDecoration()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * <b>功能：</b>判断指定的位置落在哪个控件上<br>
     * <p>
     * 本方法从后往前遍历可见的子控件，返回第一个不为{@link HitTestPosition#Outside}的结果；
     * 如果没有子控件包含该位置，则由当前控件自身判断<br>
     * </p>
     *
     * @param position 需要判断的位置
     * @return HitTestResult对象，包含对应控件及对应位置信息
     */
    @Override
    public HitTestResult hitTest(PointF position) {
        syncProperties();
        // Children are tested from last to first, the reverse of the drawing order in
        // drawChildren, so the child painted on top is found first; the container tests itself
        // only when no visible child returns a position other than Outside.
        for (int i = children.size() - 1; i >= 0; i--) {
            Object child = children.get(i);
            if (!(child instanceof BaseControl)) {
                continue;
            }

            BaseControl cc = (BaseControl) child;
            if (cc.getVisibility() != Visibility.Visible) {
                continue;
            }

            HitTestResult result = hitTestControl(cc, position);
            if ((result != null) && (result.position != HitTestPosition.Outside)) {
                return result;
            }
        }
        return super.hitTest(position);
    }

    /**
     * <b>功能：</b>向当前容器添加子控件<br>
     * <p>
     * 添加成功后将自动关联子控件“父控件”属性为当前容器<br>
     * </p>
     *
     * @param child 子控件
     * @return 如果添加成功，则返回true；否则返回false
     * @see #insertChild(int, Object)
     */
    public boolean addChild(Object child) {
        // Null is rejected; any other object is appended, including ones that are not controls,
        // and only BaseControl children get their parent link.
        if (child == null) {
            return false;
        }

        if (child instanceof BaseControl) {
            ((BaseControl) child).parentControl = this;
        }
        children.append(child);
        return true;
    }

    @Override
    protected void paintOverlay(DrawContext context) {
        // The children's selection marks are drawn through drawForeground after the container's
        // own overlay.
        super.paintOverlay(context);
        drawForeground(context);
    }

    /**
     * <b>功能：</b>判断控件是否允许添加若干子控件<br>
     *
     * @return 如果允许添加若干子控件，则返回true；否则返回false
     */
    public boolean allowsChildren() {
        // Every container here accepts children; subclasses can return false.
        return true;
    }

    /**
     * <b>功能：</b>对指定的子控件进行拖拽处理<br>
     * <p>
     * 如果子控件未处于“移动锁定”，则返回null；否则由当前控件进行拖拽<br>
     * </p>
     *
     * @param child    子控件
     * @param position 拖拽的位置
     * @param sx       水平位置
     * @param sy       垂直位置
     * @return 拖拽处理后的控件，或者null
     */
    protected BaseControl hitTestChild(BaseControl child, HitTestPosition position, float sx, float sy, Map elements) {
        // Only a child with locked movement is handled; the container then moves itself through
        // dragBy with the same position, offsets and element map, so the drag acts on the
        // container rather than on the child.
        if (!child.isLockMovement()) {
            return null;
        }
        return dragBy(position, sx, sy, elements);
    }

    @Override
    protected boolean ensureSynced() {
        // Every child is synced before the container, and none is skipped once one reports true;
        // the result is true if the container or any child did.
        boolean synced = false;
        for (Object child : children) {
            if (!(child instanceof BaseControl)) {
                continue;
            }

            if (((BaseControl) child).ensureSynced()) {
                synced = true;
            }
        }

        if (super.ensureSynced()) {
            return true;
        }
        return synced;
    }

    /**
     * Override point for drawing one child; by default the child draws itself onto the canvas.
     */
    protected void drawChild(BaseControl cc, Canvas canvas, DrawResult result) {
        cc.draw(canvas, result);
    }

    protected void drawChildren(DrawContext context) {
        for (Object child : children) {
            if (!(child instanceof BaseControl)) {
                continue;
            }

            BaseControl cc = (BaseControl) child;
            // Mirror value and index are pushed before the visibility check, so hidden children
            // receive them too.
            cc.setMirrorValue(context.isEmpty);
            cc.setIndexOfMirror(context.flags);
            if (cc.getVisibility() != Visibility.Visible) {
                continue;
            }

            // when printing, skip children that are not printable
            if ((context.result == DrawResult.Print) && !cc.isPrinting()) {
                continue;
            }

            drawChild(cc, context.canvas, context.result);
        }
    }

    protected void drawForeground(DrawContext context) {
        // The first pass draws selection decoration only for visible children that are not
        // selected.
        syncProperties();

        for (Object child : children) {
            if (!(child instanceof BaseControl)) {
                continue;
            }

            BaseControl cc = (BaseControl) child;
            if (cc.getVisibility() != Visibility.Visible) {
                continue;
            }

            if (cc.isSelected()) {
                continue;
            }

            cc.drawSelection(context.canvas, context.result);
        }

        // selected controls belonging to this container are drawn last
        ItemCollection labelControls = getLabelSetting();
        // The collection from getLabelSetting is walked from last to first and only entries whose
        // parent is this container are drawn; running after the first pass puts them above the
        // other children's decoration. Visibility is not checked in this pass.
        for (int i = labelControls.size() - 1; i >= 0; i--) {
            Object child = labelControls.get(i);
            if (!(child instanceof BaseControl)) {
                continue;
            }

            BaseControl cc = (BaseControl) child;
            if (cc.parentControl != this) {
                continue;
            }
            cc.drawSelection(context.canvas, context.result);
        }
    }

    /**
     * <b>功能：</b>获取当前控件下指定索引的子控件<br>
     *
     * @param index 子控件索引
     * @return 对应的子控件
     * @see #getChildren2()
     * @see #getChildCount()
     */
    public Object getChild(int index) {
        // The index goes straight to the list, so out-of-range behaviour is that of
        // ItemCollection.get.
        return children.get(index);
    }

    /**
     * <b>功能：</b>获取当前控件下子控件的个数<br>
     * <p>
     * 注意：获取到的控件包含序列化工程中可能存在类型错误等情况的子控件<br>
     * </p>
     *
     * @return 对应的子控件个数
     * @see #getChild(int)
     * @see #getChildren2()
     */
    public int getChildCount() {
        return children.size();
    }

    /**
     * <b>功能：</b>获取当前控件下的所有子控件列表<br>
     * <p>
     * 注意：返回的ChildList中可能存在并非{@link BaseControl}的对象<br>
     * </p>
     *
     * @return 子控件列表
     * @see #getChild(int)
     * @see #getChildCount()
     */
    public ChildList getChildren2() {
        // Returns the live list, not a copy; items added or removed through it directly skip the
        // parent-link and deselection handling of this class's add and remove methods.
        return children;
    }

    /**
     * <b>功能：</b>获取当前控件下处于最后的子控件<br>
     *
     * @return 对应的子控件
     */
    public BaseControl getLastChild() {
        // Trailing entries that are not BaseControl are skipped, so for [A, x, B, y] with x and y
        // not controls the result is B; an empty list or one without controls gives null.
        Object result = null;
        for (int i = children.size() - 1; i >= 0; i--) {
            result = children.get(i);
            if (result instanceof BaseControl) {
                return (BaseControl) result;
            }
        }
        return null;
    }

    /**
     * <b>功能：</b>获取当前控件及子控件中优先级最高的数据源<br>
     * <p>
     * 如果多个数据源具备相同的优先级，使用最先找到的数据源<br>
     * </p>
     *
     * @param visibleOnly 只筛选可见元素，其它数据源将不计入
     * @return 数据源对象，如果指定范围内数据源都无效，则返回null
     * @see #getDataSource()
     */
    public PageInfo getBounds(boolean visibleOnly) {
        // Starts from this control's own data source via super.getDataSource, since this class's
        // getDataSource calls this method. A child replaces the current result only on a strictly
        // higher mLevel, so ties keep the earlier one: own level 1 with children at 3 and 3 gives
        // the first child's source. Children without a source are skipped, as are hidden ones when
        // visibleOnly is set; nested containers recurse through their own getDataSource.
        PageInfo result = super.getDataSource();
        for (Object child : children) {
            if (!(child instanceof BaseControl)) {
                continue;
            }
            BaseControl cc = (BaseControl) child;
            if (visibleOnly && (cc.getVisibility() != Visibility.Visible)) {
                continue;
            }

            PageInfo ds = cc.getDataSource();
            if (ds == null) {
                continue;
            }

            if ((result == null) || (ds.mLevel > result.mLevel)) {
                result = ds;
            }
        }
        return result;
    }

    /**
     * <b>功能：</b>判断指定的子控件是否包含指定的位置<br>
     * <p>
     * 默认调用指定子控件的hitTest方法<br>
     * </p>
     *
     * @param control  指定的子控件
     * @param position 需要判断的位置
     * @return 子控件的hitTest结果
     */
    protected HitTestResult hitTestControl(BaseControl control, PointF position) {
        return control.hitTest(position);
    }

    /**
     * <b>功能：</b>查询指定控件的位置索引信息<br>
     *
     * @param child 需要查询的指定控件，通常是该容器控件的直接子控件
     * @return 如果该容器没有包含该子控件，则返回-1；否则返回对应的索引值
     * @see #getChild(int)
     * @see #getChildCount()
     * @see #removeChildAt(int)
     */
    public int indexOfChild(Object child) {
        return children.indexOf(child);
    }

    @Override
    protected void markChangedProperty(Property property) {
        // The mark is passed to every BaseControl child, and nested containers pass it on to
        // theirs.
        super.markChangedProperty(property);
        for (Object child : children) {
            if ((child instanceof BaseControl)) {
                ((BaseControl) child).markChangedProperty(property);
            }
        }
    }

    /**
     * <b>功能：</b>向当前容器插入子控件<br>
     *
     * @param child 子控件
     * @return 如果插入控件，则返回true；否则返回false
     * @see #addChild(Object)
     */
    public final boolean insertChild(int index, Object child) {
        // Null is rejected and the parent link is set before the object enters the list. Being
        // final, this insert path used by copy and ChildList.notifyChange cannot be replaced by
        // subclasses.
        if (child == null) {
            return false;
        }
        if (child instanceof BaseControl) {
            ((BaseControl) child).parentControl = this;
        }
        children.insert(index, child);
        return true;
    }

    /**
     * <b>功能：</b>获取当前容器可最大允许的子控件个数<br>
     *
     * @return 可最大允许的子控件个数
     */
    public int getMaxChildren() {
        // Fixed at 16 here; subclasses may return another limit, and addChild and insertChild do
        // not read it.
        return 16;
    }

    /**
     * <b>功能：</b>删除指定索引的子控件<br>
     *
     * @param index 子控件索引
     * @return 如果删除掉对应的对象，则返回true；其他情况返回false
     * @see #getChild(int)
     * @see #getChildCount()
     */
    public boolean removeChildAt(int index) {
        // An out-of-range index returns false without touching the list. The child is read before
        // removal so it can be deselected and unlinked afterwards; if removeAt fails, selection
        // and parent link stay as they were.
        if ((index < 0) || (index >= children.size())) {
            return false;
        }

        Object child = children.get(index);
        if (!children.removeAt(index)) {
            return false;
        }
        if (child instanceof BaseControl) {
            BaseControl control = (BaseControl) child;
            getSelectionManager().deselect(control);
            control.parentControl = null;
        }
        return true;
    }

    /**
     * <b>功能：</b>删除指定的子控件<br>
     *
     * @param child 子控件对象
     * @return 如果删除掉对应的对象，则返回true；其他情况返回false
     */
    public boolean removeChild(Object child) {
        // Removes by object rather than index; returns false for null or an object not in the
        // list, and otherwise deselects and unlinks a BaseControl as removeChildAt does.
        if (child == null) {
            return false;
        }
        if (!children.remove(child)) {
            return false;
        }
        if (child instanceof BaseControl) {
            BaseControl control = (BaseControl) child;
            getSelectionManager().deselect(control);
            control.parentControl = null;
        }
        return true;
    }

    /**
     * <b>功能：</b>从当前容器删除所有的子控件<br>
     *
     * @see #getChild(int)
     * @see #getChildCount()
     * @see #removeChildAt(int)
     */
    public void removeAllChildren() {
        // Parent links are cleared before the list is emptied, since afterwards the children can
        // no longer be reached from here; unlike the single removals, the selection manager is not
        // called.
        for (Object child : children) {
            if (child instanceof BaseControl) {
                ((BaseControl) child).parentControl = null;
            }
        }
        children.clear();
    }

    /**
     * <b>功能：</b>根据指定的标签对象创建子控件<br>
     *
     * @param tag     子控件标签对象
     * @param context 创建上下文
     * @return 创建的子控件对象
     */
    protected Object createChild(DzTagObject tag, XmlTagSerializer.TypeContext context) {
        // ChildList.parseChild calls this for each parsed tag; subclasses can override it to build
        // children their own way.
        return XmlTagSerializer.fromTag(tag, context);
    }

    /**
     * <b>功能：</b>写入当前控件下的所有子控件<br>
     * <p>
     * <item>子类通过重载本方法控制序列化子控件的实现流程<br></item>
     * </p>
     *
     * @param writer 序列化写入对象
     * @throws IOException 写文件失败时，引发该异常
     */
    protected void writeChildren(XmlSerializer writer, String tag, ChildList children) throws IOException {
        // The list writes itself under the given tag name; writeTagObjects passes the name it
        // received.
        children.writeXml(writer, tag);
    }

    /**
     * <b>功能：</b>当前控件需要从标签对象中读入子控件列表信息<br>
     * <p>
     * <item>子类通过重载本方法控制反序列化子控件的实现流程<br></item>
     * </p>
     *
     * @param tag      子控件标签对象
     * @param children 标签集合
     * @return 如果子控件列表不为空，则返回false；否则读入后返回true
     */
    protected boolean readChildren(DzTagObject tag, ChildList children) {
        // Parsing only fills an empty list, so a second tag with the same name returns false and
        // falls through to the base addUnknownTag; getManager supplies the context for creating
        // children.
        if (!children.isEmpty()) {
            return false;
        }
        children.parseChildren(tag, getManager());
        return true;
    }

    /**
     * <b>功能：</b>获取当前容器下符合“移动锁定”设置的子控件个数<br>
     *
     * @param matching 是否匹配“移动锁定”设置值
     * @return 在当前元素下，“移动锁定”设置与matching相同的子控件个数
     */
    public int countMatching(boolean matching) {
        // A grouped container returns 0 without visiting its children.
        if (isGrouped()) {
            return 0;
        }

        int count = 0;
        for (Object child : children) {
            // A nested container adds the count from its own children through recursion and then,
            // being a BaseControl too, goes through setLockMovement below like any other child.
            if (child instanceof ContainerControl) {
                count += ((ContainerControl) child).countMatching(matching);
            }
            if (!(child instanceof BaseControl)) {
                continue;
            }

            // Each child receives setLockMovement(matching), and only those for which it returns
            // true are counted; three children of which two return true give 2.
            if (((BaseControl) child).setLockMovement(matching)) {
                ++count;
            }
        }
        return count;
    }

    @Override
    public void onAttached(ChangeRequestListener listener) {
        // The base is attached first and the child list only for a ChangeListener; onDetached
        // undoes this in reverse order.
        super.onAttached(listener);
        if (listener instanceof ChangeListener) {
            this.children.onAttached(listener);
        }
    }

    /**
     * <b>功能：</b>用指定的时间更新当前控件及所有子控件中的日期内容<br>
     *
     * @return 如果有任何控件被更新，则返回true；否则返回false
     */
    public boolean updateTime(Date now, boolean forceUpdate, boolean cloneNow) {
        // The container updates itself only when it also implements IDateTimeChangedObserver.
        boolean result = (this instanceof DateTimeChanged.IDateTimeChangedObserver) && ((DateTimeChanged.IDateTimeChangedObserver) this).onDateTimeChanged(now, forceUpdate, cloneNow);
        for (Object child : children) {
            if (child instanceof ContainerControl) {
                // The call stands before || result so every child is updated even after an earlier
                // one returned true; nested containers go through updateTime and so recurse, even
                // if they are observers themselves.
                result = ((ContainerControl) child).updateTime(now, forceUpdate, cloneNow) || result;
            } else if (child instanceof DateTimeChanged.IDateTimeChangedObserver) {
                result = ((DateTimeChanged.IDateTimeChangedObserver) child).onDateTimeChanged(now, forceUpdate, cloneNow) || result;
            }
        }
        return result;
    }

    @Override
    protected void notifyChanged(Property key, Object data, Object value, DzProvider.ChangedType changedType) {
        // Changes to childInfoProperty are recorded in pendingProperty: the first sets it to the
        // key, and a different key already pending turns it into multipleProperty. Optional
        // properties are marked changed here and on every child instead. The base handler runs
        // afterwards in every case.
        if (key == childInfoProperty) {
            if (pendingProperty == null) {
                pendingProperty = key;
            } else if (pendingProperty != key) {
                pendingProperty = multipleProperty;
            }
        } else if (key.isOptional()) {
            markChangedProperty(key);
        }
        super.notifyChanged(key, data, value, changedType);
    }

    public boolean hasMatchingChild(boolean allVisible) {
        // Returns at the first match, checking nested containers recursively and any child that
        // reports a date or time through hasDateTime; the container itself is not tested.
        for (Object child : children) {
            if ((child instanceof ContainerControl) && ((ContainerControl) child).hasMatchingChild(allVisible)) {
                return true;
            }
            if ((child instanceof DateTimeChanged.IDateTimeChangedObserver) && ((DateTimeChanged.IDateTimeChangedObserver) child).hasDateTime(allVisible)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setDirty(boolean dirty) {
        // Children take the new dirty state before the container itself.
        for (Object child : children) {
            if (child instanceof BaseControl) {
                ((BaseControl) child).setDirty(dirty);
            }
        }
        super.setDirty(dirty);
    }

    /**
     * <b>功能：</b>子控件列表<br>
     */
    protected final ChildList children;

    /**
     * <b>功能：</b>创建新的“容器样式”控件<br>
     *
     * @param settings 界面设置对象
     * @param name     子控件标签名称<br>
     *                 该标签名称用于输出子控件时使用<br>
     */
    public ContainerControl(LabelViewSettings settings, String name) {
        this(settings, name, 2);
    }

    /**
     * <b>功能：</b>创建新的“容器样式”控件<br>
     *
     * @param settings 界面设置对象
     * @param name     子控件标签名称<br>
     *                 该标签名称用于输出子控件时使用<br>
     * @param flags    子控件列表的标志
     */
    public ContainerControl(LabelViewSettings settings, String name, int flags) {
        super(settings);
        children = new ChildList(name, flags);
    }

    @Override
    protected void writeTagObjects(XmlSerializer writer, String name) throws IOException {
        // Children are written before the base class's tag objects, so the child list comes first
        // in the output.
        writeChildren(writer, name, children);
        super.writeTagObjects(writer, name);
    }

    @Override
    public PageInfo getDataSource() {
        // Gives the highest-level data source among this control and its visible children.
        return getBounds(true);
    }

    @Override
    public void onDetached(ChangeRequestListener listener) {
        if (listener instanceof ChangeListener) {
            this.children.onDetached(listener);
        }
        super.onDetached(listener);
    }

    @Override
    public void addUnknownTag(DzTagObject tag) {
        // Tag names match the list name ignoring case; any other tag, or a matching tag arriving
        // when the list is already filled, goes to the base class.
        if (tag.name.equalsIgnoreCase(children.getName()) && readChildren(tag, children)) {
            return;
        }
        super.addUnknownTag(tag);
    }

    @Override
    public Iterator<Object> iterator() {
        // Iterates the raw list, including entries that are not BaseControl, so callers must
        // filter with instanceof as this class does.
        return children.iterator();
    }

    @Override
    public String toString() {
        return super.toString() + ", Children " + children.size();
    }

    @Override
    public void markAsInternal() {
        // Propagates to every BaseControl child, and through nested containers to their children.
        super.markAsInternal();
        for (Object child : children) {
            if (child instanceof BaseControl) {
                ((BaseControl)child).markAsInternal();
            }
        }
    }
}
