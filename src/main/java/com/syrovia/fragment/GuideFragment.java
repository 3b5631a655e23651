/*
 * Shows one guide step at a time, as an icon plus description text. onCreateView inflates the
 * guide layout, and initView caches the icon and text views and shows step 0. showStep may be
 * called again later to switch steps. Each element of steps is cast to GuideStep, so any other
 * element type throws ClassCastException when shown. GuideStep.title is stored but never displayed
 * by this fragment.
 */
package com.syrovia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.view.DzBaseFragment;
import app.resources2.LayoutRes;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.StringResources;
import com.syrovia.view.ViewIds;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.ios.IOSImageView;

import java.util.List;

/**
 * @ClassName GuideFragment
 * @Description 使用引导
 */
public class GuideFragment extends DzBaseFragment {
    private final List steps; // 步骤列表

    /**
     * Assigned in initView; null until onCreateView has run, which is why showStep checks both
     * views.
     */
    private IOSImageView iconView;
    private AutoScaleTextView descView;

    /**
     * onCancel has an empty default, so an implementation only has to supply onConfirm.
     */
    public interface GuideDialogListener {
        void onConfirm();

        default void onCancel() {
        }
    }

    /**
     * 步骤数据类
     */
    public static class GuideStep {
        public final String text;
        public final int iconRes;
        public final String title;

        /**
         * Resolves textRes to a string, then chains through the two-argument constructor. A step
         * built this way ends with title set to the DzCommon_tutorial string.
         */
        public GuideStep(int textRes, int iconRes) {
            this(ResourceUtils.getString(textRes), iconRes);
        }

        public GuideStep(String text, int iconRes) {
            this(text, iconRes, ResourceUtils.getString(StringResources.DzCommon_tutorial));
        }

        public GuideStep(String text, int iconRes, String title) {
            this.text = text;
            this.iconRes = iconRes;
            this.title = title;
        }
    }

    public GuideFragment(List steps) {
        this.steps = steps;
    }

    private void initView(View rootView) {
        iconView = rootView.findViewById(ViewIds.tip_dialog_icon);
        descView = rootView.findViewById(ViewIds.tip_dialog_desc);

        showStep(0);
    }

    public void showStep(int index) {
        // Invalid input returns silently. With three steps, showStep(-1) and showStep(3) both
        // leave the shown content unchanged, and an empty or null list makes initView's
        // showStep(0) a no-op that leaves the layout's default content.
        if (index < 0 || steps == null || index >= steps.size()) {
            return;
        }

        // 更新步骤内容
        GuideStep step = (GuideStep) steps.get(index);
        // If showStep runs before onCreateView, nothing is drawn and the index is not remembered,
        // so initView still starts at step 0.
        if (null != descView) {
            descView.setText(step.text);
        }
        if (null != iconView) {
            iconView.setImageResource(step.iconRes);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = (View) inflater.inflate(LayoutRes.layout_guide_dialog, container, false);
        initView(rootView);
        return rootView;
    }
}
