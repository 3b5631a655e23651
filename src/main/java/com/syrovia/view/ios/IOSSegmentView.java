/*
 * Shows a row or column of equally sized text segments, one IOSTextView child per entry in the
 * segments list, with at most one segment selected at a time. Every change to the list or to a
 * background colour ends in refreshSegments. That method makes the child count match the list,
 * sets each child's text, and builds a state background whose corner rounding depends on where the
 * segment sits. Selection is kept in selectedIndex and mirrored onto the child's selected state.
 * Taps go through onClick, which updates the selection and tells the change listener. Programmatic
 * selection through setSelectedIndex does not notify the listener. The container's own rounded
 * background, in the selected colour, shows through the padding and through the separator gaps
 * between children.
 */
package com.syrovia.view.ios;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.syrovia.common.IntValue;
import com.syrovia.common.StringUtils;
import com.syrovia.view.ColorResources;
import com.syrovia.view.DimenResourceIds;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.StyleableRes;
import com.syrovia.view.OnOpeProgressListener;

import java.util.ArrayList;


/**
 * A layout for IOS's segment component.
 */
public class IOSSegmentView extends LinearLayout implements View.OnClickListener {

    /**
     * Gap in pixels between neighbouring segments. It is applied as the top margin (vertical) or
     * left margin (horizontal) of every child except the first, and the container background shows
     * through it.
     */
    protected int seperatorWidth;
    protected int segmentTextSize;
    protected int foregroundNormal;
    protected int backgroundNormal;
    protected int foregroundSelected;
    protected int backgroundSelected;
    protected int backgroundPressed;
    protected int foregroundDisabled;
    /**
     * True while the container background is the one built by createDefaultBackground, so
     * refreshSegments and setOrientation rebuild it with the current colours instead of replacing
     * a background the caller set.
     */
    protected boolean defaultBackground;
    protected IOSStyleView.OnSelectionChanged onChangedListener;
    protected OnOpeProgressListener opeProgressListener;


    /**
     * Source of truth for the segments: child i always shows entry i once refreshSegments has run.
     */
    protected final ArrayList<CharSequence> segments = new ArrayList<CharSequence>();
    /**
     * -1 means nothing is selected; otherwise this is an index into both segments and the child
     * list, and refreshSegments resets it when it falls outside the list.
     */
    protected int selectedIndex = -1;

    public IOSSegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadAttributes(context, attrs, 0);
    }

    /**
     * Each styled attribute falls back to a library resource value. The colours are read before
     * setSegments so that the first backgrounds are built from them.
     */
    private void loadAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableRes.IOSSegmentView);
        Resources res = getResources();
        int defDimen;

        defDimen = res.getDimensionPixelSize(DimenResourceIds.iOS_segment_seperator_width);
        seperatorWidth = ta.getDimensionPixelSize(StyleableRes.IOSSegmentView_segmentSeperatorWidth, defDimen);

        defDimen = res.getDimensionPixelSize(DimenResourceIds.iOS_segment_text_size);
        segmentTextSize = ta.getDimensionPixelSize(StyleableRes.IOSSegmentView_segmentTextSize, defDimen);

        int defColor;
        defColor = res.getColor(ColorResources.iOS_segmentForegroundNormal);
        foregroundNormal = ta.getColor(StyleableRes.IOSSegmentView_segmentForegroundNormal, defColor);
        defColor = res.getColor(ColorResources.iOS_segmentBackgroundNormal);
        backgroundNormal = ta.getColor(StyleableRes.IOSSegmentView_segmentBackgroundNormal, defColor);
        defColor = res.getColor(ColorResources.iOS_segmentForegroundSelected);
        foregroundSelected = ta.getColor(StyleableRes.IOSSegmentView_segmentForegroundSelected, defColor);
        defColor = res.getColor(ColorResources.iOS_segmentBackgroundSelected);
        backgroundSelected = ta.getColor(StyleableRes.IOSSegmentView_segmentBackgroundSelected, defColor);
        defColor = res.getColor(ColorResources.iOS_segmentBackgroundPressed);
        backgroundPressed = ta.getColor(StyleableRes.IOSSegmentView_segmentBackgroundPressed, defColor);
        defColor = res.getColor(ColorResources.iOS_segmentForegroundDisabled);
        foregroundDisabled = ta.getColor(StyleableRes.IOSSegmentView_segmentForegroundDisabled, defColor);

        // The padding acts as a border, because the container's rounded background shows in the
        // ring between the edge and the segments. A layout that already has a positive left
        // padding keeps its own padding.
        if (getPaddingLeft() <= 0) {
            int borderWidth = res.getDimensionPixelSize(DimenResourceIds.iOS_segment_border_width);
            setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
        }

        // With no background from the layout, setBackground(null) goes through
        // setBackgroundDrawable, which builds the default rounded background and sets
        // defaultBackground.
        if (getBackground() == null) {
            setBackground(null);
        }

        // A missing or empty attribute string leaves the view with no segments.
        setSegments(ta.getString(StyleableRes.IOSSegmentView_segmentContentList));

        ta.recycle();
    }

    public IOSTextView appendSegment(CharSequence segment) {
        return appendSegmentWithTag(segment, null);
    }

    /**
     * The tag is stored on the new child view, and it is what selectSegmentByTag compares against.
     */
    public IOSTextView appendSegmentWithTag(CharSequence segment, Object tag) {
        return insertSegment(getSegmentCount(), segment, tag);
    }

    public void clearSegments() {
        segments.clear();

        refreshSegments();
    }

    public IOSTextView getSegmentView(int index) {
        if ((index >= 0) && (index < getChildCount())) {
            return (IOSTextView) getChildAt(index);
        }
        return null;
    }

    /**
     * A null segment returns null and changes nothing. The index must be between 0 and the count,
     * or ArrayList.add throws before any view is touched. If segment 1 is selected and a segment
     * is inserted at 0, selectedIndex becomes 2, which is still the same view because the views
     * shift too.
     */
    public IOSTextView insertSegment(int index, CharSequence segment, Object tag) {
        if (segment == null) {
            return null;
        }

        segments.add(index, segment);
        if (selectedIndex >= index) selectedIndex++;
        // The view is added at the same index as the list entry, so refreshSegments finds the
        // counts equal. It then only resets text and backgrounds, and it does this for every
        // segment, since a neighbour's corner shape can change; for example, the old last segment
        // becomes a middle one after an append.
        IOSTextView tv = createSegmentView(index);
        tv.setTag(tag);
        addView(tv, index);

        refreshSegments();

        return tv;
    }

    @SuppressWarnings("deprecation")
    protected IOSTextView createSegmentView(int index) {
        IOSTextView tv = new IOSTextView(getContext());

        LayoutParams params;
        if (getOrientation() == LinearLayout.VERTICAL) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);
            params.gravity = Gravity.CENTER;
            if (index > 0) params.topMargin = seperatorWidth;
            tv.setLayoutParams(params);
        } else {
            params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
            params.gravity = Gravity.CENTER;
            if (index > 0) params.leftMargin = seperatorWidth;
            tv.setLayoutParams(params);
        }

        // A text size of zero or less keeps IOSTextView's own default size.
        if (segmentTextSize > 0) tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, segmentTextSize);

        // The base text colour is white, and the per-state foreground colours are handed to
        // IOSTextView as lighting colours; the pressed state gets transparent.
        tv.setTextColor(0xffffffff);
        tv.setLightingColorNormal(foregroundNormal);
        tv.setLightingColorPressed(Color.TRANSPARENT);
        tv.setLightingColorSelected(foregroundSelected);
        tv.setLightingColorDisabled(foregroundDisabled);
        tv.setGravity(Gravity.CENTER);
        tv.setSelected(false);
        tv.setOnClickListener(this);
        tv.setSingleLine(true);

        tv.setVisibility(View.VISIBLE);

        return tv;
    }

    public int getBackgroundNormal() {
        return backgroundNormal;
    }

    public int getBackgroundPressed() {
        return backgroundPressed;
    }

    public int getBackgroundSelected() {
        return backgroundSelected;
    }

    public int getForegroundDisabled() {
        return foregroundDisabled;
    }

    public int getForegroundNormal() {
        return foregroundNormal;
    }

    public int getForegroundSelected() {
        return foregroundSelected;
    }

    public int getSegmentCount() {
        return segments.size();
    }

    public CharSequence getSelectedContent() {
        return (selectedIndex < 0) ? null : segments.get(selectedIndex);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getSeperatorWidth() {
        return seperatorWidth;
    }

    /**
     * The default container background is a rectangle with all four corners rounded, painted in
     * backgroundSelected. It uses the same radius as the end segments, so it lines up with them in
     * the padding ring.
     */
    protected Drawable createDefaultBackground() {
        int radius = getResources().getDimensionPixelSize(DimenResourceIds.iOS_segment_corner_radius);
        float[] radii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};

        ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(radii, null, null));
        drawable.getPaint().setColor(backgroundSelected);

        return drawable;
    }

    /**
     * Position 0 is the first segment, 1 a middle segment, and 2 the last. With 3 segments, index
     * 1 gives 2 < 3, so it is middle; index 2 gives 3 < 3 false, so it is last. With 2 segments,
     * index 1 is already last.
     */
    protected Drawable createSegmentBackground(int index) {
        int pos = 0;
        Drawable dawSelected, dawPressed, dawNormal;
        if (index <= 0) pos = 0;
        else if (index + 1 < getSegmentCount()) pos = 1;
        else pos = 2;
        if (pos == 1) {
            dawSelected = new ColorDrawable(backgroundSelected);
            dawPressed = new ColorDrawable(backgroundPressed);
            dawNormal = new ColorDrawable(backgroundNormal);
        } else {
            int radius = getResources().getDimensionPixelSize(DimenResourceIds.iOS_segment_corner_radius);
            float[] radii;
            // RoundRectShape takes x/y radius pairs for top-left, top-right, bottom-right and
            // bottom-left. A lone segment is rounded all round. The first segment rounds its top
            // corners (vertical) or left corners (horizontal), and the last segment rounds the
            // opposite pair.
            if ((pos == 0) && (getSegmentCount() <= 1)) {
                radii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
            } else if (pos == 0) {
                if (getOrientation() == LinearLayout.VERTICAL) {
                    radii = new float[]{radius, radius, radius, radius, 0, 0, 0, 0};
                } else {
                    radii = new float[]{radius, radius, 0, 0, 0, 0, radius, radius};
                }
            } else {
                if (getOrientation() == LinearLayout.VERTICAL) {
                    radii = new float[]{0, 0, 0, 0, radius, radius, radius, radius};
                } else {
                    radii = new float[]{0, 0, radius, radius, radius, radius, 0, 0};
                }
            }

            // One shape is shared by the three state drawables, which differ only in paint colour.
            Shape shape = new RoundRectShape(radii, null, null);
            ShapeDrawable sd;
            sd = new ShapeDrawable(shape);
            sd.getPaint().setColor(backgroundSelected);
            dawSelected = sd;
            sd = new ShapeDrawable(shape);
            sd.getPaint().setColor(backgroundPressed);
            dawPressed = sd;
            sd = new ShapeDrawable(shape);
            sd.getPaint().setColor(backgroundNormal);
            dawNormal = sd;
        }

        // StateListDrawable uses the first entry that matches. Selected comes before pressed, so a
        // pressed selected segment keeps the selected colour. EMPTY_STATE_SET matches any state,
        // so it has to come last.
        StateListDrawable daw = new StateListDrawable();
        daw.addState(View.SELECTED_STATE_SET, dawSelected);
        daw.addState(View.PRESSED_STATE_SET, dawPressed);
        daw.addState(View.EMPTY_STATE_SET, dawNormal);

        return daw;
    }

    /**
     * An index at or beyond the count is silently ignored. Any negative index means "clear" and
     * becomes -1, and it does nothing if nothing is selected. Reselecting the current index does
     * nothing. With 3 segments and segment 1 selected, setSelectedIndex(5) changes nothing, while
     * setSelectedIndex(-7) deselects child 1.
     */
    public void setSelectedIndex(int selectedIndex) {
        if (selectedIndex < getSegmentCount()) {
            if (selectedIndex < 0) {
                if (this.selectedIndex < 0) return;

                selectedIndex = -1;
            } else {
                if (this.selectedIndex == selectedIndex) return;
            }

            int oldIndex = this.selectedIndex;
            if (oldIndex >= 0) setSegmentSelected(oldIndex, false);

            this.selectedIndex = selectedIndex;

            if (selectedIndex >= 0) setSegmentSelected(selectedIndex, true);
        }
    }

    /**
     * 选中指定位置的分段（不通知监听器）。
     */
    public void selectSegment(int index) {
        setSelectedIndex(index);
    }

    /**
     * 选中文字相同的第一个分段，没有时清除选中。
     */
    public void selectSegment(CharSequence segment) {
        // Matching uses the string forms of both values, so a CharSequence with the same
        // characters matches. A null argument never matches and so clears the selection.
        int index = -1;
        for (int i = 0; i < segments.size(); i++) {
            if (segment != null && segment.toString().equals(String.valueOf(segments.get(i)))) {
                index = i;
                break;
            }
        }
        setSelectedIndex(index);
    }

    /**
     * 选中标签相同的第一个分段，没有时清除选中。
     */
    public void selectSegmentByTag(Object tag) {
        // A tag matches by identity or equals. A null tag matches the first child without a tag,
        // such as a view created by refreshSegments rather than insertSegment.
        int index = -1;
        for (int i = 0; i < getChildCount(); i++) {
            Object t = getChildAt(i).getTag();
            if (t == tag || (t != null && t.equals(tag))) {
                index = i;
                break;
            }
        }
        setSelectedIndex(index);
    }

    /**
     * An index outside the child list reports false rather than throwing.
     */
    public boolean isSegmentEnabled(int index) {
        IOSTextView view = getSegmentView(index);
        return view != null && view.isEnabled();
    }

    public void setSegmentEnabled(int index, boolean enabled) {
        IOSTextView view = getSegmentView(index);
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    protected void setSegmentSelected(int index, boolean selected) {
        if ((index >= 0) && (index < getSegmentCount())) {
            getChildAt(index).setSelected(selected);
        }
    }

    /**
     * First makes the child count equal the segment count by appending or removing views at the
     * end. It then resets every child's text and state background, and finally drops a selection
     * the list no longer covers.
     */
    protected void refreshSegments() {
        int segmentCount = getSegmentCount();
        int childCount = getChildCount();

        if (segmentCount != childCount) {
            // Each appended view is created with its final index, so the separator margin is
            // right. Removal takes the last child each time.
            childCount = getChildCount();
            while (childCount < segmentCount) addView(createSegmentView(childCount++));
            while (childCount > segmentCount) removeView(getChildAt(--childCount));
        }

        for (int i = 0; i < segmentCount; i++) {
            IOSTextView tv = (IOSTextView) getChildAt(i);
            tv.setText(segments.get(i));
            tv.setBackgroundDrawable(createSegmentBackground(i));
        }

        // For example, with segment 2 selected and the list cut to two entries, the selection
        // becomes -1; the view that was selected has already been removed.
        if (selectedIndex >= getSegmentCount()) setSelectedIndex(-1);

        // Rebuilds the default background from the current colours. A background set by the
        // caller is kept.
        if (defaultBackground) setBackground(null);
    }

    @Override
    public void onClick(View view) {
        // Only children of this view register this listener, so the index is normally valid.
        int index = indexOfChild(view);
        if (index >= 0) {
            // Tapping the segment that is already selected changes nothing and sends no callback.
            if (index != selectedIndex) {
                int oldIndex = this.selectedIndex;
                if (oldIndex >= 0) {
                    setSegmentSelected(oldIndex, false);
                }

                this.selectedIndex = index;
                setSegmentSelected(index, true);

                if (onChangedListener != null) {
                    // The old index is -1 when nothing was selected before the tap.
                    onChangedListener.onChanged(this, oldIndex, index, IOSStyleView.OnChangeType.UIClick);
                }
            }
        }
    }

    @Override
    public void setBackground(Drawable background) {
        setBackgroundDrawable(background);
    }

    @Override
    public void setBackgroundColor(int color) {
        // A plain colour replaces the default background, so clearing the flag stops
        // refreshSegments from overwriting it.
        defaultBackground = false;

        super.setBackgroundColor(color);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setBackgroundDrawable(Drawable background) {
        // Null means "use the default": a fresh rounded drawable in the current selected colour.
        if (background == null) {
            defaultBackground = true;
            background = createDefaultBackground();
        } else {
            defaultBackground = false;
        }

        super.setBackgroundDrawable(background);
    }

    public void setBackgroundNormal(int backgroundNormal) {
        // Background colours are built into each segment's drawables, so a change rebuilds them
        // through refreshSegments. An unchanged value skips the rebuild.
        if (this.backgroundNormal != backgroundNormal) {
            this.backgroundNormal = backgroundNormal;

            refreshSegments();
        }
    }

    public void setBackgroundPressed(int backgroundPressed) {
        if (this.backgroundPressed != backgroundPressed) {
            this.backgroundPressed = backgroundPressed;

            refreshSegments();
        }
    }

    public void setBackgroundSelected(int backgroundSelected) {
        if (this.backgroundSelected != backgroundSelected) {
            this.backgroundSelected = backgroundSelected;

            refreshSegments();
        }
    }

    public void setBorderWidth(int borderWidth) {
        setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
    }

    public void setForegroundDisabled(int foregroundDisabled) {
        if (this.foregroundDisabled != foregroundDisabled) {
            this.foregroundDisabled = foregroundDisabled;

            // Foreground colours are held by each child view, so they are pushed directly without
            // rebuilding the backgrounds.
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                IOSTextView tv = (IOSTextView) getChildAt(i);

                tv.setLightingColorDisabled(foregroundDisabled);
            }
        }
    }

    public void setForegroundNormal(int foregroundNormal) {
        if (this.foregroundNormal != foregroundNormal) {
            this.foregroundNormal = foregroundNormal;

            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                IOSTextView tv = (IOSTextView) getChildAt(i);

                tv.setLightingColorNormal(foregroundNormal);
            }
        }
    }

    public void setForegroundSelected(int foregroundSelected) {
        if (this.foregroundSelected != foregroundSelected) {
            this.foregroundSelected = foregroundSelected;

            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                IOSTextView tv = (IOSTextView) getChildAt(i);

                tv.setLightingColorSelected(foregroundSelected);
            }
        }
    }

    public void setOnChangedListener(IOSStyleView.OnSelectionChanged onChangedListener) {
        this.onChangedListener = onChangedListener;
    }

    public void setOpeProgressListener(OnOpeProgressListener opeProgressListener) {
        this.opeProgressListener = opeProgressListener;
    }

    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(orientation);
        // This can run from the LinearLayout constructor before field initializers have run;
        // segments is then null and there are no children to update.
        if (segments == null) return;

        boolean vertical = getOrientation() == LinearLayout.VERTICAL;
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            LayoutParams params = (LayoutParams) v.getLayoutParams();
            // Swaps which axis is shared by weight, and moves the separator margin to the matching
            // side; the first child never gets one.
            params.width = vertical ? LayoutParams.MATCH_PARENT : 0;
            params.height = vertical ? 0 : LayoutParams.MATCH_PARENT;
            params.topMargin = (vertical && i > 0) ? seperatorWidth : 0;
            params.leftMargin = (!vertical && i > 0) ? seperatorWidth : 0;
            v.setLayoutParams(params);
        }

        refreshSegments();
        if (defaultBackground) {
            setBackground(null);
        }
        invalidate();
    }

    /**
     * A count of zero or less clears everything. Otherwise entries are removed from the end or
     * padded with empty strings; for example, going from 2 to 4 adds two "" segments and keeps the
     * first two texts.
     */
    public void setSegmentCount(int segmentCount) {
        if (segmentCount <= 0) {
            clearSegments();
        } else if (getSegmentCount() != segmentCount) {
            while (getSegmentCount() > segmentCount) segments.remove(getSegmentCount() - 1);
            while (getSegmentCount() < segmentCount) segments.add("");

            refreshSegments();
        }
    }

    public void setSegments(String segments) {
        // Null or empty text gives an empty list. Otherwise the text is split by
        // StringUtils.splitByDelimiters into one segment per piece.
        if (TextUtils.isEmpty(segments)) setSegments(new String[0]);
        else setSegments(StringUtils.splitByDelimiters(segments));
    }

    public void setSeperatorWidth(int seperatorWidth) {
        if (this.seperatorWidth != seperatorWidth) {
            this.seperatorWidth = seperatorWidth;

            int size = getChildCount();
            // The loop starts at 1 because the first child has no separator. Only the margin for
            // the current orientation is changed, and no backgrounds are rebuilt.
            for (int i = 1; i < size; i++) {
                View v = getChildAt(i);

                LayoutParams params = (LayoutParams) v.getLayoutParams();
                if (getOrientation() == LinearLayout.VERTICAL) {
                    params.topMargin = seperatorWidth;
                } else {
                    params.leftMargin = seperatorWidth;
                }
                v.setLayoutParams(params);
            }
        }
    }

    public void setSegments(CharSequence[] segments) {
        this.segments.clear();
        if (segments != null) {
            for (CharSequence segment : segments) {
                // Null entries are skipped, so the segment count can be less than the array
                // length.
                if (segment != null) {
                    this.segments.add(segment);
                }
            }
        }

        refreshSegments();
    }

    public void setSegments(Iterable<?> segments) {
        this.segments.clear();
        if (segments != null) {
            for (Object segment : segments) {
                if (segment != null) {
                    // Each non-null element is shown through its toString().
                    this.segments.add(segment.toString());
                }
            }
        }

        refreshSegments();
    }

    /**
     * A String[] also matches the CharSequence[] branch, and any List matches the Iterable branch.
     * An Integer or IntValue is passed to ResourceUtils.getString and the result is split as
     * delimited text. Null or any other type clears all segments.
     */
    public void setSegments(Object segments) {
        if (segments instanceof String) {
            setSegments((String) segments);
        } else if (segments instanceof Integer) {
            setSegments(ResourceUtils.getString((Integer) segments));
        } else if (segments instanceof IntValue) {
            setSegments(ResourceUtils.getString(((IntValue) segments).value));
        } else if (segments instanceof CharSequence[]) {
            setSegments((CharSequence[]) segments);
        } else if (segments instanceof Iterable) {
            setSegments((Iterable) segments);
        } else {
            setSegments("");
        }
    }
}
