/*
 * Shows a label inside an Android view, either for editing or for preview only. It loads a
 * LabelControl, fits and scrolls it in the view, draws it, and turns touch gestures into
 * selection, dragging, panning and pinch zoom. The editing flag comes from the edit mode and
 * decides whether initEditing creates an undo change engine, a gesture detector and a repaint
 * listener; initEditing then loads a label built from null data. On screen, the label's position
 * is scrollX/scrollY plus the environment manager's screen scale, and layoutLabel recomputes both.
 * Change callbacks are merged through the pendingFlags bits and 10 ms delayed runnables into one
 * relayout or one date-listener refresh.
 */
package com.syrovia.editor.label.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;

import app.observe.ChangeEvent;
import app.observe.ChangeEvent2;
import app.observe.ChangeListener;
import app.observe.ChangeObserver;
import app.observe.ChangeRequestListener;
import app.observe.ItemCollection;
import app.observe.PropertyObject;
import app.res.view.attrs.Styleable;

import app.editor.actions.TextApplier;

import com.syrovia.common.DzBitmap;
import com.syrovia.editor.engine.DzChangeEngine;
import com.syrovia.editor.engine.UndoChangeEngine;
import com.syrovia.editor.gesture.DzGestureDetector;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContainerControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.editor.label.manager.SelectionManager;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.storage.Controller;
import app.storage.GlobalManager2;

import com.syrovia.editor.label.utils.DateTimeChanged;
import com.syrovia.editor.label.utils.PictureAdsorptionHelper;

/**
 * 标签编辑视图
 */
public class LabelView extends View implements ChangeObserver {
    /**
     * Each mode carries the DrawResult that drawLabel passes to label.draw. Full and Simple make
     * the view editable, and Trigger reports taps. The constructor picks a mode by indexing
     * values() with the integer editMode attribute, so reordering the constants changes which
     * attribute value maps to which mode.
     */
    public enum LabelEditMode {
        None(BaseControl.DrawResult.Preview),
        Trigger(BaseControl.DrawResult.Trigger),
        Full(BaseControl.DrawResult.Editor),
        Simple(BaseControl.DrawResult.Simple),
        Share(BaseControl.DrawResult.Share),
        ;
        public final BaseControl.DrawResult drawResult;

        LabelEditMode(BaseControl.DrawResult drawResult) {
            this.drawResult = drawResult;
        }
    }

    /**
     * Vertical placement used by layoutLabel. Top leaves scrollY as it is; Bottom and Center
     * position the label only when its height fits the view, and otherwise keep the anchor point
     * in place.
     */
    public enum AlignmentMode {
        Top,
        Center,
        Bottom,
    }

    /**
     * Returned by getOperationMode and handed to the label on every drawLabel call.
     */
    public enum OperationMode {
        /** 自由操作模式 */
        Freedom,
        /** 基于单元格对齐的操作模式 */
        CellAlignment
    }

    /**
     * onControlChanged arrives in pairs, first (old, null) and then (null, new), whenever the
     * label or the listener is replaced. onControlTapped fires only in Trigger mode, on ACTION_UP,
     * after less than 5 px of vertical travel.
     */
    public interface LabelEventListener {
        void onControlChanged(LabelView view, LabelControl from, LabelControl to);

        void onControlTapped(LabelView view, BaseControl.HitTestResult hitTestResult);
    }

    public interface SelectListener {

    }

    /**
     * Receives the pinch factor pinchZoom, not the absolute screen scale, which also includes
     * fitScale.
     */
    public interface ZoomChangeListener {
        void onZoomChanged(double zoom);
    }

    /**
     * Assigning this field directly does not recompute editing; setEditable does.
     */
    public LabelEditMode editMode;
    /**
     * When this is set and the label is turned 90 degrees, layoutLabel swaps its width and height.
     * Outside Full mode, drawLabel also asks the label to apply the rotation.
     */
    public final boolean rotatePreview;
    /**
     * True for Full or Simple at construction, or whatever setEditable passes. onTouchEvent hands
     * events to the gesture detector only while this is true.
     */
    protected boolean editing;
    protected GlobalManager2 globalManager;
    protected Controller editorManager;
    protected LabelControl labelControl;
    protected LabelEventListener eventListener;
    /**
     * Null when not editing. Every undo, redo and dirty wrapper checks for null and returns false
     * in that case.
     */
    protected DzChangeEngine changeEngine;
    /**
     * Created only when editing. loadLabelWith registers it on the label's selection manager, and
     * any event it receives repaints the view.
     */
    protected ChangeListener changeListener;
    protected ZoomChangeListener zoomListener;
    /**
     * Created by scheduleUpdate(false) while the label reports a matching child; stopped and
     * cleared once it no longer does.
     */
    protected DateTimeChanged dateListener;
    protected DzGestureDetector gestureDetector;
    private AlignmentMode alignmentMode = AlignmentMode.Center;
    /**
     * Drag distance, in label units, that has built up but has not yet been applied as a whole
     * grid step. Reset to zero when a scroll over a control ends.
     */
    private float offsetX = 0;
    private float offsetY = 0;

    /**
     * Last nonzero screen scale seen in onMeasure, captured before fitToView recomputes the scale.
     */
    private float cachedZoomRate = 1;   // 缓存的缩放倍率

    /**
     * Pinch factor committed when the previous pinch ended. A new pinch multiplies the gesture's
     * factor by this value.
     */
    private float baseZoom = 1;  // 用于捏合缩放的基准值
    private float pinchZoom = 1;  // 捏合缩放中的当前缩放倍率
    /**
     * Screen scale that makes the label fit the view. Zoom values are multiplied by it, so a pinch
     * factor of 1 means "fitted".
     */
    private float fitScale = 1;  //使留边处于合理范围，需要计算一个比例值

    private final float dampingFactor = 0.5f;

    /**
     * Upper bound on the pinch factor; the lower bound of 0.5 is written inline at each use.
     */
    private final float maxScale = 2f;

    public LabelView(Context context) {
        this(context, null);
    }

    public LabelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, Styleable.LabelView);
        // An absent attribute gives index 0, which is LabelEditMode.None.
        editMode = LabelEditMode.values()[ta.getInteger(Styleable.LabelView_editMode, 0)];
        rotatePreview = ta.getBoolean(Styleable.LabelView_rotatePreview, false);
        ta.recycle();

        // Puts this view on a software layer, so its drawing is not hardware-accelerated.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        // Must run before initEditing, because initEditing branches on the editing flag that this
        // sets.
        updateEditMode();
        initEditing();
    }

    /**
     * Builds the editing machinery or clears the change engine, then reloads the label. Each call,
     * including the one from setEditable, replaces the current label with a new one built from
     * null data.
     */
    private void initEditing() {
        if (editing) {
            changeEngine = new UndoChangeEngine();

            gestureDetector = new DzGestureDetector(getContext(), false) {

                // Per-gesture state. pressedResult is set by onDown2 and cleared in onFinished.
                BaseControl.HitTestResult pressedResult = null;
                boolean wasFirstSelected = false;
                boolean moveApplied = false;
                // Press position in label units. Each scroll step moves it by the converted delta
                // so the tail test follows the finger.
                PointF pointerDown = null;
                // Screen position where a drag first left the label. When the finger comes back
                // inside, the delta from this point replaces the scroll delta for that step.
                float buffer0X = 0;
                float buffer0Y = 0;
                boolean isBuffer0 = false;

                // Checks that the pressed control is still one of the label's direct children,
                // comparing with equals. Returns false when there is no press or the child list is
                // null or empty. Dragging a control only happens when this is true.
                private boolean isPressedControlListed() {
                    if (pressedResult == null) return false;
                    List<?> all = getLabelControl().getChildren2().getItems();
                    if (all == null || all.size() == 0) return false;
                    for (Object ctl : all) {
                        if (ctl instanceof BaseControl && ((BaseControl) ctl).equals(pressedResult.control)) {
                            return true;
                        }
                    }
                    return false;
                }

                // Subtracts the scroll offset, converts to label units with toUnitPoint, then
                // compares against the label's width and height. A null event counts as outside.
                // Example: with scrollX 40, a touch at x 30 becomes -10 before conversion, which
                // is outside.
                private boolean isOutside(MotionEvent event) {
                    if (event == null) {
                        return true;
                    }
                    PointF point = screenToLabel(event.getX(), event.getY());
                    point = getEnvironmentManager().toUnitPoint(point);
                    float width = getLabelControl().getWidth();
                    float height = getLabelControl().getHeight();
                    if (point.x < 0 || point.x > width || point.y < 0 || point.y > height) {
                        return true;
                    }
                    return false;
                }

                /**
                 * 双击
                 *
                 * @param event MotionEvent
                 */
                @Override
                public void onDoubleTap2(MotionEvent event) {
                    super.onDoubleTap2(event);
                    if (isOutside(event)) {
                        return;
                    }
                    // In Multiple mode with at most one control selected, a double tap applies the
                    // text action to the selection. With more than one selected, it removes the
                    // pressed control from the selection instead.
                    if (getSelectionManager().getMode() == SelectionManager.SelectionMode.Multiple) {
                        ItemCollection items = getSelectionManager().getControls();
                        if (items.getItems().size() <= 1) {
                            TextApplier.SelectionActions.applyToControls(getSelectedItems());
                        }else {
                            if (pressedResult != null) {
                                getSelectionManager().deselect(pressedResult.control);
                            }
                        }
                    } else {
                        TextApplier.SelectionActions.applyToControls(getSelectedItems());
                    }
                }

                @Override
                public void onDown2(MotionEvent event) {
                    // The detector stays registered with the change engine for the whole gesture;
                    // onFinished unregisters it.
                    if (changeEngine != null) {
                        changeEngine.register(this);
                    }

                    super.onDown2(event);
                    wasFirstSelected = false;
                    moveApplied = false;
                    // The hit test runs in label units, so the screen point is first un-scrolled
                    // and then converted.
                    pointerDown = screenToLabel(event.getX(), event.getY());
                    pointerDown = getEnvironmentManager().toUnitPoint(pointerDown);
                    pressedResult = getLabelControl().hitTest(pointerDown);
                    // Pressing empty space or the label's own background clears the selection and
                    // forgets the press, so the scroll that follows pans instead of dragging.
                    if (pressedResult == null || pressedResult.control == null || pressedResult.control == getLabelControl()) {
                        getSelectionManager().clearSelection();
                        pressedResult = null;
                    } else {
                        // Records whether the control was already the First selection before
                        // select runs. onSingleTap uses this to toggle it off in Multiple mode.
                        wasFirstSelected = pressedResult.control.getSelectedType() == SelectionManager.SelectedType.First;
                        getSelectionManager().select(pressedResult.control);
                        playSoundEffect(SoundEffectConstants.CLICK);
                    }
                }

                @Override
                public void onFinished(MotionEvent event) {
                    super.onFinished(event);
                    pressedResult = null;
                    if (changeEngine != null) {
                        changeEngine.unregister(this);
                    }
                }

                /**
                 * 滚动发生
                 *
                 * @param event  触发滚动的 event
                 * @param deltaX X 方向上的偏移大小
                 * @param deltaY Y 方向上的偏移大小
                 */
                @Override
                public void onScroll2(MotionEvent event, float deltaX, float deltaY) {
                    super.onScroll2(event, deltaX, deltaY);
                    // Scrolling is handled only in Full mode; other modes ignore it.
                    if (editMode == LabelEditMode.Full) {
                        if (isOutside(event)) {
                            // 在标签外滑动时只记录起点，不做处理
                            if (!isBuffer0) {
                                isBuffer0 = true;
                                buffer0X = event.getX();
                                buffer0Y = event.getY();
                            }
                            return;
                        } else {
                            if (isBuffer0) {
                                isBuffer0 = false;
                                // Example: the finger left the label at screen x 100 and comes
                                // back in at x 130. This step then uses deltaX = 100 - 130 = -30,
                                // covering the whole time spent outside.
                                deltaX = buffer0X - event.getX();
                                deltaY = buffer0Y - event.getY();
                            }
                        }
                        boolean doDraw = false;
                        // A press on a control that is still a child of the label drags the
                        // selection; anything else pans the view.
                        if (pressedResult != null && pressedResult.control != null && pressedResult.control != getLabelControl()
                                && isPressedControlListed()) {
                            // A movement-locked label consumes the drag without moving anything.
                            if (getLabelControl().isLockMovement()) {
                                if (!moveApplied) {
                                    moveApplied = true;
                                }
                                return;
                            }
                            // pointerDown is advanced before the tail check, so a step rejected in
                            // the tail region still moves the tracked pointer.
                            pointerDown.x -= getEnvironmentManager().screenToMm(deltaX);
                            pointerDown.y -= getEnvironmentManager().screenToMm(deltaY);
                            if (isInTail(pointerDown)) {
                                return;
                            }
                            // Converts to millimetres and negates, so positive values follow the
                            // finger to the right and down. A hit result with keepHistory set
                            // flips the sign back.
                            deltaX = -getEnvironmentManager().screenToMm(deltaX);
                            deltaY = -getEnvironmentManager().screenToMm(deltaY);
                            if (pressedResult.keepHistory) {
                                deltaX = -deltaX;
                                deltaY = -deltaY;
                            }
                            // One map is shared by every dragBy call in this step, across all
                            // selected controls.
                            HashMap<BaseControl, Boolean> backend = new HashMap<>();
                            LabelViewSettings manager = LabelViewSettings.defaultInstance;
                            float GRID_SIZE = manager.getGridSize();
                            offsetX += deltaX;
                            offsetY += deltaY;

                            // Grid mode first snaps each selected control to the nearest grid
                            // multiple. It then moves the selection by at most one grid step per
                            // axis per call, once the accumulated offset reaches the grid size.
                            // Example with grid 1: offsetX 0.4 plus 0.7 gives 1.1, so the
                            // selection moves +1 and offsetX becomes 0.1.
                            if (manager.isSupportGrid()) {
                                for (Object obj : getSelectedItems()) {
                                    if (obj instanceof BaseControl) {
                                        BaseControl ctl = (BaseControl) obj;
                                        ctl.setX(Math.round(ctl.getX() / GRID_SIZE) * GRID_SIZE);
                                        ctl.setY(Math.round(ctl.getY() / GRID_SIZE) * GRID_SIZE);
                                    }
                                }

                                float deltaXPow = 0;
                                float deltaYPow = 0;
                                if (Math.abs(offsetX) >= GRID_SIZE) {
                                    if (offsetX >= 0) {
                                        deltaXPow = GRID_SIZE;
                                    } else {
                                        deltaXPow = -GRID_SIZE;
                                    }
                                }
                                if (Math.abs(offsetY) >= GRID_SIZE) {
                                    if (offsetY >= 0) {
                                        deltaYPow = GRID_SIZE;
                                    } else {
                                        deltaYPow = -GRID_SIZE;
                                    }
                                }
                                // An axis that has not reached a full step is passed 0, so a
                                // diagonal drag can move along one axis only. A larger remainder,
                                // such as 2.5, is worked off one step per later call.
                                if (Math.abs(offsetX) >= GRID_SIZE || Math.abs(offsetY) >= GRID_SIZE) {
                                    for (Object obj : getSelectedItems()) {
                                        if (obj instanceof BaseControl) {
                                            BaseControl ctl = (BaseControl) obj;
                                            ctl = ctl.dragBy(pressedResult.position, deltaXPow, deltaYPow, backend);
                                            if (ctl != null && ctl.isLockMovement() && !doDraw) {
                                                doDraw = true;
                                            }
                                        }
                                    }
                                    if (Math.abs(offsetX) >= GRID_SIZE) {
                                        if (offsetX >= 0) {
                                            offsetX -= GRID_SIZE;
                                        } else {
                                            offsetX += GRID_SIZE;
                                        }
                                    }
                                    if (Math.abs(offsetY) >= GRID_SIZE) {
                                        if (offsetY >= 0) {
                                            offsetY -= GRID_SIZE;
                                        } else {
                                            offsetY += GRID_SIZE;
                                        }
                                    }
                                }
                            } else {
                                // Without the grid, the converted delta is applied in full to each
                                // selected control.
                                for (Object obj : getSelectedItems()) {
                                    if (obj instanceof BaseControl) {
                                        BaseControl ctl = (BaseControl) obj;
                                        ctl = ctl.dragBy(pressedResult.position, deltaX, deltaY, backend);
                                        if (ctl != null && ctl.isLockMovement() && !doDraw) {
                                            doDraw = true;
                                        }
                                    }
                                }
                            }
                            if (doDraw && !moveApplied) {
                                moveApplied = true;
                            }
                        } else {
                            // 标签超出范围可滚动
                            if (getLabelControl().getWidthPx() > getWidth() && Math.abs(getLabelControl().getWidthPx() - getWidth()) > 0.001) {
                                doDraw = true;
                                int scrollXRangeX = (int) (getWidth() - getLabelControl().getWidthPx());
                                if (scrollX <= 0 && scrollX >= scrollXRangeX) {
                                    //在有效滚动范围内正常滚动
                                    scrollX -= deltaX;
                                } else {
                                    // 在超出移动范围后带阻力滚动
                                    scrollX -= deltaX * 0.3;
                                }
                            }
                            // Same rubber-band panning vertically, with the range [view height -
                            // label height, 0].
                            if (getLabelControl().getHeightPx() > getHeight() && Math.abs(getLabelControl().getHeightPx() - getHeight()) > 0.001) {
                                doDraw = true;
                                int scrollYRangeY = (int) (getHeight() - getLabelControl().getHeightPx());
                                if (scrollY <= 0 && scrollY >= scrollYRangeY) {
                                    //在有效滚动范围内正常滚动
                                    scrollY -= deltaY;
                                } else {
                                    // 在超出移动范围后带阻力滚动
                                    scrollY -= deltaY * 0.3;
                                }
                            }
                            // Repaints only when one of the axes actually panned.
                            if (doDraw) {
                                invalidate();
                            }
                        }
                    }
                }

                @Override
                public void onScrollEnd(MotionEvent event, float deltaX, float deltaY) {
                    super.onScrollEnd(event, deltaX, deltaY);
                    // A scroll that ends outside the label drops any pending re-entry point.
                    if (isOutside(event)) {
                        if (isBuffer0) {
                            isBuffer0 = false;
                        }
                    }
                    if (pressedResult != null && pressedResult.control != null && pressedResult.control != getLabelControl()) {
                        // After a control drag, any leftover sub-grid offset is thrown away. In
                        // Full mode, PictureAdsorptionHelper then runs on the label if picture
                        // adsorption is enabled.
                        offsetX = 0;
                        offsetY = 0;
                        if (editMode == LabelEditMode.Full && getEnvironmentManager().isPictureAdsorption()) {
                            new PictureAdsorptionHelper(getLabelControl()).adsorption();
                        }
                    } else {
                        /*
                         * 非标签元素的移动；
                         * 都需要在结束滚动时进行校准。
                         */
                        if (getLabelControl().getWidthPx() > getWidth()) { //当标签的宽高大于可视范围时才需要
                            int scrollXRangeX = (int) (getWidth() - getLabelControl().getWidthPx());
                            if (scrollX >= 0) {
                                scrollX = 0; //在左右边界时，左右移动边缘对齐
                            } else if (scrollX < scrollXRangeX) {
                                //控件的在当前位置没即将要画的矩阵没有全部覆盖矩阵框的范围时，需要对齐右边边缘
                                //当控件位置在控件右边边界时，其右边缘等于画布的右边缘
                                scrollX = scrollXRangeX;
                            }
                        }
                        if (getLabelControl().getHeightPx() > getHeight()) {
                            int scrollYRangeY = (int) (getHeight() - getLabelControl().getHeightPx());
                            if (scrollY >= 0) {
                                scrollY = 0; //在上下边界时，上下移动边缘对齐
                            } else if (scrollY < scrollYRangeY) {
                                //超出下边界时，标签的下边缘对齐画布的下边缘
                                scrollY = scrollYRangeY;
                            }
                            invalidate();
                        }
                    }
                }

                @Override
                public void onSingleTap(MotionEvent event, boolean doubleTap) {
                    super.onSingleTap(event, doubleTap);
                    if (isOutside(event)) {
                        return;
                    }
                    // onDown2 has just selected the control. If it was already First in Multiple
                    // mode, the tap toggles it off.
                    if (pressedResult != null && wasFirstSelected
                            && getSelectionManager().getMode() == SelectionManager.SelectionMode.Multiple) {
                        getSelectionManager().deselect(pressedResult.control);
                    }
                }

                @Override
                public void onZoom(MotionEvent event, float deltaX, float deltaY) {
                    super.onZoom(event, deltaX, deltaY);
                    // deltaY is the gesture's scale factor relative to where the pinch started.
                    // Example: baseZoom 1.5 times 1.6 gives 2.4, which is clamped to 2; the
                    // applied screen scale is then 2 × fitScale.
                    pinchZoom = Math.max(Math.min(baseZoom * deltaY, maxScale), 0.5f);
                    applyZoom(pinchZoom * fitScale);
                }

                @Override
                public void onZoomEnd(MotionEvent event, float deltaX, float deltaY) {
                    super.onZoomEnd(event, deltaX, deltaY);
                    // Commits the clamped factor so the next pinch continues from it.
                    baseZoom = Math.max(Math.min(pinchZoom, maxScale), 0.5f);
                    // A pinch that began on a control skips the scroll clamping below.
                    if (pressedResult != null && pressedResult.control != null && pressedResult.control != getLabelControl()) {
                        return;
                    } else {
                        /*
                         * 非标签元素的移动；
                         * 都需要在结束缩放时进行校准。
                         */
                        if (getLabelControl().getWidthPx() > getWidth()) { //当标签的宽高大于可视范围时才需要
                            int scrollXRangeX = (int) (getWidth() - getLabelControl().getWidthPx());
                            if (scrollX >= 0) {
                                scrollX = 0; //在左右边界时，左右移动边缘对齐
                            } else if (scrollX < scrollXRangeX) {
                                //控件的在当前位置没即将要画的矩阵没有全部覆盖矩阵框的范围时，需要对齐右边边缘
                                //当控件位置在控件右边边界时，其右边缘等于画布的右边缘
                                scrollX = scrollXRangeX;
                            }
                        }
                        if (getLabelControl().getHeightPx() > getHeight()) {
                            int scrollYRangeY = (int) (getHeight() - getLabelControl().getHeightPx());
                            if (scrollY >= 0) {
                                scrollY = 0; //在上下边界时，上下移动边缘对齐
                            } else if (scrollY < scrollYRangeY) {
                                //超出下边界时，标签的下边缘对齐画布的下边缘
                                scrollY = scrollYRangeY;
                            }
                        } else {
                            scrollY = 0;
                        }
                        invalidate();
                    }
                }
            };

            // Repaints on any change reported by the selection manager it is registered with.
            changeListener = new ChangeListener() {
                @Override
                public void onChanged(ChangeEvent event) {
                    invalidate();
                }
            };
        } else {
            // With no engine, undo, redo, canUndo, canRedo, getDirty and commitEdit all return
            // false.
            changeEngine = null;
        }
        loadLabelFromName(null);
    }

    /**
     * Bit set of Pending_Update and Pending_LayTemp. A set bit means a delayed runnable is already
     * posted, so repeated requests within 10 ms collapse into one.
     */
    protected int pendingFlags = 0;
    /**
     * While true, the next layoutLabel fits the label to the view. applyZoom clears it and
     * fitToView sets it.
     */
    protected boolean fitPending = true;
    /**
     * FIT_WIDTH and FIT_HEIGHT bits marking the axes that fit, which are centered rather than
     * anchored.
     */
    protected int fitMode = FIT_BOTH;
    /**
     * View-pixel offset of the label's top-left corner; drawLabel translates the canvas by it.
     */
    protected int scrollX = 0;
    protected int scrollY = 0;

    /**
     * Vertical travel between ACTION_DOWN and ACTION_UP, used to tell taps from swipes in Trigger
     * mode. Horizontal travel is not counted.
     */
    private float touchDownY = 0;
    private float touchMoveDistance = 0;

    /**
     * Reports whether a label-unit point lies on the tail side of the tail region's inner edge.
     * Example: with a Left tail whose region has right = 8, x = 5 is in the tail. Returns false
     * with no label, no tail, a null point or region, or an unmatched direction.
     */
    private boolean isInTail(PointF point) {
        LabelControl control = getLabelControl();
        if (control == null) return false;
        if (!control.hasTail()) return false;
        if (point == null) return false;
        float x = point.x;
        float y = point.y;
        RectF region = control.getTailRegion();
        if (region != null) {
            LabelControl.TailDirection dir = control.getTailDirection();
            if (dir == LabelControl.TailDirection.Left) {
                if (x < region.right) return true;
            } else if (dir == LabelControl.TailDirection.Up) {
                if (y < region.bottom) return true;
            } else if (dir == LabelControl.TailDirection.Right) {
                if (x > region.left) return true;
            } else if (dir == LabelControl.TailDirection.Down) {
                if (y > region.top) return true;
            }
        }
        return false;
    }

    private void updateEditMode() {
        // Only Full and Simple count as editing.
        editing = editMode == LabelEditMode.Full || editMode == LabelEditMode.Simple;
    }

    /**
     * plugin must be null, a PropertyObject or a String. Any other type throws ClassCastException
     * at the String cast. Returns false and leaves the current label and its listeners untouched
     * when creation yields null.
     */
    protected boolean loadLabelWith(Object plugin, LabelViewSettings settings) {
        if (settings == null) {
            // Default settings are built with true for the editing modes and false otherwise.
            if (editMode == LabelEditMode.Full || editMode == LabelEditMode.Simple) {
                settings = new LabelViewSettings(true);
            } else {
                settings = new LabelViewSettings(false);
            }
        }
        // New settings receive the managers held now; later setGlobalManager or setEditorManager
        // calls push replacements into them.
        settings.setPainter(globalManager);
        settings.setController(editorManager);
        LabelControl ctl;
        if (plugin == null || plugin instanceof PropertyObject) {
            ctl = LabelControl.create((PropertyObject) plugin, settings);
        } else {
            ctl = LabelControl.loadLabel((String) plugin, settings);
        }
        if (ctl == null) return false;

        // The new label is stored before the old one is detached, so callbacks fired during detach
        // already see the new label.
        LabelControl old = labelControl;
        labelControl = ctl;

        // Undoes each link made when the old label was attached: the view, the environment
        // manager, the selection listener and the change engine.
        if (old != null) {
            /// 解除旧的控件的关联
            old.onDetached(this);
            old.getManager().onDetached(this);

            // 取消环境管理器与标签控件的关联
            old.getManager().notifyParentChanged();

            // 解除监听标记改变
            old.getSelectionManager().removeListener(changeListener);

            // 解除监听改变
            old.onDetached(changeEngine);
        }

        ctl.onAttached(this);
        ctl.getManager().onAttached(this);

        if (changeListener != null) {
            ctl.getSelectionManager().addListener(changeListener);
        }

        /// 关联环境管理器与标签控件
        if (getWindowToken() != null) {
            ctl.getManager().syncFromParent();
        }

        ctl.onAttached(changeEngine);
        if (changeEngine != null) {
            changeEngine.setUndoType(DzChangeEngine.UndoType.None);
        }
        /// 调整视图显示模式
        fitToView();
        scheduleUpdate(false);

        // The listener is told twice through onControlChanged that the label switched from the
        // old to the new one.
        if (eventListener != null) {
            // On the first load old is null, so the first call receives (null, null).
            eventListener.onControlChanged(this, old, null);
            eventListener.onControlChanged(this, null, ctl);
        }
        return true;
    }

    /**
     * null creates a label from null data; a String loads it by that name.
     */
    public boolean loadLabelFromName(String plugin) {
        return loadLabelWith(plugin, null);
    }

    /**
     * 标签坐标 -&gt; 显示坐标
     *
     * @param pointInLabel 标签坐标
     * @return 显示坐标
     */
    protected PointF labelToView(PointF pointInLabel) {
        // Adds the scroll only, with no scaling. Callers pass points already scaled by
        // toScreenPoint.
        return new PointF(pointInLabel.x + scrollX, pointInLabel.y + scrollY);
    }

    public boolean loadLabelFromData(PropertyObject root) {
        return loadLabelWith(root, null);
    }

    protected void relayout() {
        // Lays out again with the view's current size.
        layoutLabel(getWidth(), getHeight());
    }

    /**
     * Computes the screen scale and the scroll offsets. It subtracts margins, enforces a 20 dp
     * minimum, and either fits the label or keeps its size, holding an anchor point still on axes
     * that overflow.
     */
    protected void layoutLabel(int width, int height) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int marginTop = 0;
        int marginRight = 0;
        int marginBottom = 0;
        int marginLeft = 0;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            marginTop = margins.topMargin;
            marginRight = margins.rightMargin;
            marginBottom = margins.bottomMargin;
            marginLeft = margins.leftMargin;
            width -= marginRight + marginLeft;
            height -= marginBottom + marginTop;
        }
        // Example: at density 2 the minimum is 40 px per axis.
        int minWidth = (int) (20 * metrics.density);
        int minHeight = (int) (20 * metrics.density);
        float labelWidth = getLabelControl().getPixelWidth();
        float labelHeight = getLabelControl().getPixelHeight();

        PointF anchorView;
        PointF anchorLabel;
        // The anchor is the selection's center if anything is selected, otherwise the view's
        // center. Its label-unit position is taken before the scale changes, so the anchor can be
        // returned to the same view pixel afterwards.
        if (getSelectionManager().getControlCount() > 0) {
            anchorLabel = getSelectionManager().getCenter();
            anchorView = labelToView(getEnvironmentManager().toScreenPoint(anchorLabel));
        } else {
            anchorView = new PointF(getWidth() / 2f, getHeight() / 2f);
            anchorLabel = getEnvironmentManager().toUnitPoint(screenToLabel(anchorView.x, anchorView.y));
        }
        // When rotated, the label's width runs along the view's height, so the aspect ratios are
        // compared crosswise.
        boolean isRotated = rotatePreview && (getLabelControl().getOrientation() == DzBitmap.Direction.Right90
                || getLabelControl().getOrientation() == DzBitmap.Direction.Left90);
        float actualWidth = 0;
        float actualHeight = 0;
        if (fitPending) {
            actualWidth = width;
            actualHeight = height;
            fitMode = FIT_BOTH;
            // An axis below the minimum is removed from fitMode and sized to the minimum, so it is
            // anchored instead of centered.
            if (actualWidth < minWidth) {
                fitMode &= ~FIT_WIDTH;
                actualWidth = minWidth;
            }
            if (actualHeight < minHeight) {
                fitMode &= ~FIT_HEIGHT;
                actualHeight = minHeight;
            }
            if (isRotated) {
                // Example: a label of 400×200 px in a view of 300×600. 300/600 = 0.5 is not
                // greater than 200/400, so the height becomes 300×400/200 = 600 and fitScale =
                // 300/200 = 1.5.
                if (actualWidth / actualHeight <= labelHeight / labelWidth) { // 以宽铺满为主
                    actualHeight = actualWidth * labelWidth / labelHeight;
                } else {
                    actualWidth = actualHeight * labelHeight / labelWidth;
                }
                /// 记录画布适配视窗的缩放比例
                fitScale = actualWidth / labelHeight;
                /// 缩放
                getEnvironmentManager().setScreenScale(fitScale);
            } else {
                // Example: a label of 400×200 px in a view of 1000×1000. 1 ≤ 2, so the height
                // becomes 1000×200/400 = 500 and fitScale = 1000/400 = 2.5.
                if (actualWidth / actualHeight <= labelWidth / labelHeight) { // 以宽铺满为主
                    actualHeight = actualWidth * labelHeight / labelWidth;
                } else {
                    actualWidth = actualHeight * labelWidth / labelHeight;
                }
                /// 记录画布适配视窗的缩放比例
                fitScale = actualWidth / labelWidth;
                /// 缩放
                getEnvironmentManager().setScreenScale(fitScale);
            }
        } else {
            // When keeping the zoom, the on-screen size is pixel size × screen scale (axes swapped
            // when rotated). Only axes that fit within the margin-reduced view are centered.
            if (isRotated) {
                actualWidth = labelHeight * getZoomRate();
                actualHeight = labelWidth * getZoomRate();
            } else {
                actualWidth = labelWidth * getZoomRate();
                actualHeight = labelHeight * getZoomRate();
            }
            fitMode = 0;
            if (actualWidth <= width) {
                fitMode |= FIT_WIDTH;
            }
            if (actualHeight <= height) {
                fitMode |= FIT_HEIGHT;
            }
        }
        // A fitting axis is centered and the margin added. Example: width 1000, extent 600,
        // marginLeft 16 gives scrollX = 16 + 200 = 216.
        if ((fitMode & FIT_WIDTH) != 0) {
            if (isRotated) {
                scrollX = marginLeft + (int) ((width - actualHeight) / 2);
            } else {
                scrollX = marginLeft + (int) ((width - actualWidth) / 2);
            }
        } else {
            // An overflowing axis shifts so the anchor's label point returns to its earlier view
            // pixel. Example: anchor at x 500, now mapped to 620, so scrollX changes by -120.
            PointF ptTmp = labelToView(getEnvironmentManager().toScreenPoint(anchorLabel));
            scrollX += anchorView.x - ptTmp.x;
        }
        // Top leaves scrollY unchanged.
        if (getAlignmentMode() == AlignmentMode.Top) {
            scrollY = scrollY;
        } else if (getAlignmentMode() == AlignmentMode.Bottom) {
            // A label that fits vertically sits with its bottom edge on the view's bottom edge,
            // offset by the top margin.
            if ((fitMode & FIT_HEIGHT) != 0) {
                if (isRotated) {
                    scrollY = marginTop + (int) (height - actualWidth);
                } else {
                    scrollY = marginTop + (int) (height - actualHeight);
                }
            } else {
                PointF ptTmp = labelToView(getEnvironmentManager().toScreenPoint(anchorLabel));
                // Bottom alignment with overflow applies the anchor correction once, like center
                // alignment below.
                scrollY += anchorView.y - ptTmp.y;
            }
        } else {
            // Center alignment centers a fitting label vertically, offset by the top margin.
            if ((fitMode & FIT_HEIGHT) != 0) {
                if (isRotated) {
                    scrollY = marginTop + (int) ((height - actualWidth) / 2);
                } else {
                    scrollY = marginTop + (int) ((height - actualHeight) / 2);
                }
            } else {
                PointF ptTmp = labelToView(getEnvironmentManager().toScreenPoint(anchorLabel));
                scrollY += anchorView.y - ptTmp.y;
            }
        }
        invalidate();
    }

    /**
     * 显示坐标 -&gt; 标签坐标
     *
     * @param screenX 显示坐标 X
     * @param screenY 显示坐标 Y
     * @return 标签坐标
     */
    protected PointF screenToLabel(float screenX, float screenY) {
        // The result is in scaled screen pixels; callers apply toUnitPoint to get label units.
        return viewToLabel(new PointF(screenX, screenY));
    }

    /**
     * 显示坐标 -&gt; 标签坐标
     *
     * @param pointInView 显示坐标
     * @return 标签坐标
     */
    protected PointF viewToLabel(PointF pointInView) {
        return new PointF(pointInView.x - scrollX, pointInView.y - scrollY);
    }

    /**
     * With relayout true, posts one 10 ms runnable (guarded by Pending_Update) that calls this
     * again with false. With false, while the view is attached and the label has a matching child,
     * it creates the date listener on the first call and calls updateDateTime(true) on later ones;
     * otherwise it stops and drops the listener.
     */
    protected void scheduleUpdate(boolean relayout) {
        if (relayout) {
            if ((pendingFlags & Pending_Update) == 0) {
                pendingFlags |= Pending_Update;
                final Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        pendingFlags &= ~Pending_Update;
                        scheduleUpdate(false);
                    }
                };
                postDelayed(r, 10);
            }
        } else if (getWindowToken() != null && getLabelControl().hasMatchingChild(false)) {
            if (dateListener == null) {
                dateListener = new DateTimeChanged() {
                    @Override
                    public void onDateTimeChanged(Date now, boolean isDateChanged, boolean isTimeChanged) {
                        getLabelControl().updateTime(now, isDateChanged, isTimeChanged);
                    }
                };
            } else {
                dateListener.updateDateTime(true);
            }
        } else {
            if (dateListener != null) {
                dateListener.stop();
            }
            dateListener = null;
        }
    }

    public void refreshView(boolean relayout) {
        // Lays out again when asked, then fires the label's change notification and repaints.
        if (relayout) {
            relayout();
        }
        getLabelControl().fireChanged();
        invalidate();
    }

    /**
     * Ignored when not editing, because there is no engine to attach to.
     */
    public void addChangeListener(ChangeRequestListener listener) {
        if (changeEngine != null) {
            changeEngine.onAttached(listener);
        }
    }

    public boolean renameLabel(String fileName) {
        return getLabelControl().saveToFile(fileName, false);
    }

    public boolean saveLabel() {
        return getLabelControl().saveWithResources(false);
    }

    public boolean commitEdit(boolean byUser) {
        // Without an engine this returns false; otherwise it returns the engine's setDirty2
        // result.
        return changeEngine != null && changeEngine.setDirty2(byUser);
    }

    public boolean undoTo(DzChangeEngine.UndoType undoType) {
        return changeEngine != null && changeEngine.setUndoType(undoType);
    }

    /**
     * zoom is the absolute screen scale, usually pinch factor × fitScale. A scale the manager
     * rejects returns false with nothing else changed. Success clears fitPending, so layoutLabel
     * keeps the size and anchors, and the listener receives pinchZoom rather than zoom.
     */
    public boolean applyZoom(double zoom) {
        if (!getEnvironmentManager().setScreenScaleDouble(zoom)) return false;
        fitPending = false;
        if (zoomListener != null) {
            zoomListener.onZoomChanged(pinchZoom);
        }
        relayout();
        return true;
    }

    /**
     * Pauses the change engine; pair each call with endUpdate, which resumes it.
     */
    public void beginUpdate() {
        if (changeEngine != null) {
            changeEngine.pause();
        }
    }

    public void endUpdate() {
        if (changeEngine != null) {
            changeEngine.resume();
        }
    }

    public AlignmentMode getAlignmentMode() {
        return alignmentMode;
    }

    public boolean getDirty() {
        return changeEngine != null && changeEngine.isDirty();
    }

    public final Controller getEditorManager() {
        return editorManager;
    }

    /**
     * Requires a loaded label. labelControl stays null until loadLabelWith succeeds, and most
     * getters below go through it.
     */
    public final LabelViewSettings getEnvironmentManager() {
        return getLabelControl().getManager();
    }

    public final GlobalManager2 getGlobalManager() {
        return globalManager;
    }

    public final LabelControl getLabelControl() {
        return labelControl;
    }

    public final String getLabelName() {
        return getLabelControl().getLabelName();
    }

    public final String getLabelShownName() {
        return getLabelControl().getLabelNameLocalized();
    }

    public final String getFileName() {
        return getLabelControl().getFileName();
    }

    public OperationMode getOperationMode() {
        // Grid alignment applies only in Full mode with grid support on.
        if (editMode == LabelEditMode.Full && getEnvironmentManager().isSupportGrid()) {
            return OperationMode.CellAlignment;
        }
        return OperationMode.Freedom;
    }

    public final ItemCollection getSelectedItems() {
        return getSelectionManager().getControls();
    }

    public final SelectionManager getSelectionManager() {
        return getEnvironmentManager().getSelectionManager();
    }

    /**
     * Absolute screen scale, which already includes fitScale.
     */
    public float getZoomRate() {
        return getEnvironmentManager().getScreenScale();
    }

    @Override
    public void onChanged(ChangeEvent event) {
        // A child-list change schedules a date-listener update, but only when no update is pending
        // and the attached label has a matching child.
        if ((pendingFlags & Pending_Update) == 0 && event.owner instanceof ContainerControl.ChildList) {
            if (getWindowToken() != null && getLabelControl().hasMatchingChild(false)) {
                scheduleUpdate(true);
            }
        }
        // A clear change fires the label's notification; any change repaints.
        if (event.isClearChange()) {
            getLabelControl().fireChanged();
        }
        if (event.isAnyChange()) {
            invalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Order matters: schedule the date check, sync the settings from the parent, then lay out
        // with the synced values.
        super.onAttachedToWindow();
        scheduleUpdate(true);
        getEnvironmentManager().syncFromParent();
        relayout();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Notifies the settings that the parent changed, schedules a date re-check, and marks the
        // label as internal.
        getEnvironmentManager().notifyParentChanged();
        scheduleUpdate(true);
        getLabelControl().markAsInternal();
    }

    /**
     * 画布绘制
     *
     * @param canvas 画布
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // When editing, drawing is bracketed by beginGroup and endGroup on the change engine.
        if (changeEngine != null) {
            changeEngine.beginGroup();
        }
        drawLabel(canvas, 0);

        if (changeEngine != null) {
            changeEngine.endGroup();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every measure pass refits the label, replacing any user zoom, after saving the previous
        // scale in cachedZoomRate.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 缓存原始比例
        if (getZoomRate() != 0) {
            cachedZoomRate = getZoomRate();
        }
        fitToView();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Lays out with the new size before the next draw.
        super.onSizeChanged(w, h, oldw, oldh);
        layoutLabel(w, h);
    }

    /**
     * 触摸事件回调
     *
     * @param event 触摸事件
     * @return 是否消耗
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Records the Y position at down and the vertical travel at up, before the gesture
        // detector sees the event.
        float currentDy = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = currentDy;
                break;

            case MotionEvent.ACTION_UP:
                // 计算真实滑动距离
                touchMoveDistance = Math.abs(currentDy - touchDownY);

                break;
        }
        // While editing, the detector gets the event first and a handled event stops here.
        if (editing && gestureDetector.handleTouch(event)) {
            return true;
        }

        // In Trigger mode, every ACTION_UP clicks, but only an up with less than 5 px of vertical
        // travel reports a hit test in label units.
        if (editMode == LabelEditMode.Trigger && eventListener != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
            playSoundEffect(SoundEffectConstants.CLICK);
            PointF pt = screenToLabel(event.getX(), event.getY());
            pt = getEnvironmentManager().toUnitPoint(pt);
            if (touchMoveDistance < 5) { // 点击事件的移动阈值
                //划动方式不触发控件事件
                eventListener.onControlTapped(this, getLabelControl().hitTest(pt));
            }
        }
        return super.onTouchEvent(event);
    }

    public boolean redo() {
        return changeEngine != null && changeEngine.redo();
    }

    public boolean undo() {
        return changeEngine != null && changeEngine.undo();
    }

    public boolean canRedo() {
        return changeEngine != null && changeEngine.canRedo();
    }

    public void setAlignmentMode(AlignmentMode alignment) {
        alignmentMode = alignment;
    }

    /**
     * Stored for labels loaded later and pushed into the current label's settings.
     */
    public final void setEditorManager(Controller manager) {
        editorManager = manager;
        if (labelControl != null) {
            getEnvironmentManager().setController(manager);
        }
    }

    /**
     * The old listener is told the label left, and the new one that it arrived, so each listener
     * sees a balanced pair.
     */
    public void setEventListener(LabelEventListener newListener) {
        LabelEventListener oldListener = eventListener;
        if (oldListener != null) {
            oldListener.onControlChanged(this, getLabelControl(), null);
        }
        eventListener = newListener;
        if (newListener != null) {
            newListener.onControlChanged(this, null, getLabelControl());
        }
    }

    public final void setGlobalManager(GlobalManager2 manager) {
        globalManager = manager;
        if (labelControl != null) {
            getEnvironmentManager().setPainter(manager);
        }
    }

    public void setSelectListener(SelectListener l) {
    }

    public void setZoomChangeListener(ZoomChangeListener listener) {
        zoomListener = listener;
    }

    @Override
    public void onChangeRequest(ChangeEvent2 event) {
        // A request from the label itself, or a selection change, triggers one relayout 10 ms
        // later. Pending_LayTemp absorbs repeats until that relayout runs.
        if ((pendingFlags & Pending_LayTemp) == 0) {
            if (event.listener == getLabelControl() || event.isSelectionChanged()) {
                pendingFlags |= Pending_LayTemp;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pendingFlags &= ~Pending_LayTemp;
                        relayout();
                    }
                }, 10);
            }
        }
        // Events carrying flag 128 whose listener observes date/time changes schedule a
        // date-listener update.
        if (event.hasFlag(128)) {
            if (event.listener instanceof DateTimeChanged.IDateTimeChangedObserver) {
                scheduleUpdate(true);
            }
        }
        if (event.isSelectionChanged()) {
            getLabelControl().fireChanged();
        }
        // Content changes repaint; selection changes also fire the label's notification.
        if (event.isContentChanged()) {
            invalidate();
        }
    }

    /**
     * scale is relative to the fitted size. The scroll is reset, then both baseZoom and pinchZoom
     * take the scale. Example: scale 2 with fitScale 1.5 applies a screen scale of 3.
     */
    public void setZoomRate(float scale) {
        scrollY = 0;
        scrollX = 0;
        baseZoom = scale;
        pinchZoom = scale;
        applyZoom((double) scale * fitScale);
    }

    public boolean canUndo() {
        return changeEngine != null && changeEngine.canUndo();
    }

    /**
     * 绘制标签
     *
     * @param canvas 画布
     * @param currentPage 当前页
     */
    public void drawLabel(Canvas canvas, int currentPage) {
        LabelViewSettings manager = getEnvironmentManager();
        LabelControl label = getLabelControl();
        int cs = canvas.save();
        try {
            if (currentPage != 0) {
                manager.currentPage = currentPage;
                label.fireChanged();
            }
            canvas.translate(scrollX, scrollY);
            canvas.scale(manager.getScreenScale(), manager.getScreenScale());
            // In Full mode rotation is left as the label has it; other modes follow rotatePreview.
            if (editMode != LabelEditMode.Full) {
                label.setApplyRotation(rotatePreview);
            }
            label.setOperationMode(getOperationMode());
            label.draw(canvas, editMode.drawResult);
            // The selection overlay is clipped to the label's own rectangle, in the already-scaled
            // canvas.
            if (editMode == LabelEditMode.Full || editMode == LabelEditMode.Simple) {
                int cs2 = canvas.save();
                try {
                    canvas.clipRect(0, 0, getLabelControl().getPixelWidth(), getLabelControl().getPixelHeight());
                    label.drawSelection(canvas, editMode.drawResult);
                } finally {
                    canvas.restoreToCount(cs2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            manager.currentPage = 0;
            if (currentPage != 0) {
                label.fireChanged();
            }
            canvas.restoreToCount(cs);
        }
    }

    /**
     * Bits of pendingFlags, one per kind of delayed runnable.
     */
    private static final int Pending_Update = 1;
    private static final int Pending_LayTemp = 2;

    /**
     * Bits of fitMode; FIT_BOTH means both axes fit.
     */
    private static final int FIT_WIDTH = 1;
    private static final int FIT_HEIGHT = 2;
    private static final int FIT_BOTH = FIT_WIDTH | FIT_HEIGHT;

    /**
     * Sets editMode to Full whatever editable is, sets editing to the argument, then rebuilds
     * through initEditing, which reloads the label.
     */
    public void setEditable(boolean editable) {
        editing = editable;
        editMode = LabelEditMode.Full;
        initEditing();
    }

    /**
     * The next layout fits the label to the view, discarding the zoom.
     */
    public void fitToView() {
        fitPending = true;
        relayout();
    }

    /**
     * 渲染图片
     *
     * @param drawResult 绘图结果配置
     * @param currentPage 当前页
     * @return 图片
     */
    public Bitmap renderBitmap(BaseControl.DrawResult drawResult, int currentPage) {
        if (dateListener != null) {
            scheduleUpdate(true);
        }
        LabelViewSettings manager = getEnvironmentManager();
        LabelControl label = getLabelControl();
        manager.copyFromParent();
        label.syncProperties();

        int imageWidth = (int) (label.getPixelWidth() + 0.5);
        int imageHeight = (int) (label.getPixelHeight() + 0.5);
        Bitmap bmp = null;
        try {
            bmp = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        try {
            Canvas canvas = new Canvas(bmp);
            if (currentPage != 0) {
                manager.currentPage = currentPage;
                label.fireChanged();
            }
            label.draw(canvas, drawResult);
        } catch (Exception e) {
            e.printStackTrace();
            if (bmp != null) {
                bmp.recycle();
            }
            bmp = null;
        } finally {
            manager.currentPage = 0;
            if (currentPage != 0) {
                label.fireChanged();
            }
        }
        return bmp;
    }
}
