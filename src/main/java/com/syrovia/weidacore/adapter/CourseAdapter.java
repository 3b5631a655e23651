/*
 * Shows course names as text rows with a rounded background and forwards taps to onCourseClick,
 * which is empty here and only acts when overridden. The list given to the constructor is the only
 * data source, since nothing here replaces it.
 */
package com.syrovia.weidacore.adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.resources2.ColorResources;
import app.resources2.LayoutRes;
import app.resources2.ViewIds;

import com.syrovia.common.ShapeDrawables;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;

import java.util.List;

public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.CourseViewHolder> {

    static class CourseViewHolder extends RecyclerView.ViewHolder {

        public AutoScaleTextView nameView;

        public CourseViewHolder(View view) {
            super(view);
            nameView = view.findViewById(ViewIds.course_name);
        }
    }

    private List courses;

    public CourseAdapter(List courses) {
        this.courses = courses;
    }

    /**
     * A new drawable is built on each bind, with both rounding flags true and radius 4 passed to
     * ShapeDrawables.createPartialRoundedDrawable.
     */
    private GradientDrawable createItemBackground() {
        int color = ResourceUtils.getColor(ColorResources.iOS_separateBackgroundNormal);
        boolean rounded  = true;
        int cornerRadius = 4;
        return ShapeDrawables.createPartialRoundedDrawable(color, rounded, rounded, cornerRadius);
    }

    @Override
    public void onBindViewHolder(CourseViewHolder holder, int position) {
        List courses = this.courses;
        // A null list returns early, although getItemCount already reports zero in that case.
        if (courses == null) return;
        holder.nameView.setTextSize(13.0f);
        String course = (String) courses.get(position);
        holder.nameView.setText(course);
        holder.nameView.setBackground(createItemBackground());
        // The position is captured at bind time, so it can go stale if items move without a
        // rebind.
        holder.nameView.setOnClickListener(v -> onCourseClick(position, course));
    }

    public void onCourseClick(int position, String course) {

    }

    @Override
    public CourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.layout_course_adapter_item, parent, false);
        return new CourseViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return courses == null ? 0 : courses.size();
    }

    @Override
    public long getItemId(int position) {
        // Item ids equal positions.
        return position;
    }
}
