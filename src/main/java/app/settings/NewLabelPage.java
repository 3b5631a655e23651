/*
 * Shows the new-label screen: a list of name, width, height, alignment and gap settings bound to a
 * fresh LabelControl, plus a bottom-bar button that hands the label to the editor. One of three
 * static openers records the mode in static fields before the host activity starts.
 * onActivityCreated then reads a template's name and key, adds the bottom bar, sets the title,
 * creates the label and builds the list, in that order. Change requests from the label refresh the
 * settings rows through the shared PropertyContext, and the observer is detached again on destroy.
 */
package app.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.view.DzActivity;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.weidacore.base.ListViewDelegate;
import com.syrovia.weidacore.base.MyListViewActivity;
import com.syrovia.weidacore.main.EditorActivity;

import app.observe.ChangeEvent;
import app.observe.ChangeEvent2;
import app.observe.ChangeObserver;
import app.resources2.LayoutRes;
import app.resources2.StringIds;
import app.resources2.ViewIds;

import com.syrovia.excelview.SheetSelection;

import editor.base.PropertyContext;

import app.label.settings.LabelNameSetting;
import app.label.settings.LabelAlignMenu;
import app.label.settings.GapTypeMenu;
import app.label.settings.LabelHeightSetting;
import app.label.settings.LabelWidthSetting;

public class NewLabelPage extends ListViewDelegate {
    private LabelControl labelControl;
    private PropertyContext labelHelper;
    private String templateName;
    private String templateCode;
    /**
     * Static, so the mode set by an opener applies to whichever instance is created next; each
     * opener sets both fields before starting the activity.
     */
    private static boolean editDirectly;
    private static SheetSelection template;
    private AutoScaleTextView searchButton;

    private NewLabelPage(DzActivity.ActivityCallback callback) {
        super(callback);
    }

    private void buildItems() {
        ItemsBuilder ib = new ItemsBuilder(ItemMode.RoundedRectangle);
        // One PropertyContext is shared by every settings row and by labelListener, so
        // labelControl must already be set; initLabel ensures this by calling buildItems last.
        labelHelper = new PropertyContext(labelControl);
        ib.beginGroup();
        ib.addItem(new LabelNameSetting(listActivity, labelHelper, true).getMenuItem());
        ib.endGroup();
        ib.beginGroup();
        ib.addItem(new LabelWidthSetting(listActivity, labelHelper, true).getMenuItem());
        ib.addItem(new LabelHeightSetting(listActivity, labelHelper, true).getMenuItem());
        ib.endGroup();
        ib.beginGroup();
        ib.addItem(new LabelAlignMenu(labelHelper).getMenuItem());
        ib.endGroup();
        ib.beginGroup();
        ib.addItem(new GapTypeMenu(labelHelper).getMenuItem());
        ib.endGroup();
        // The same refresh(2) call is what labelListener makes on each change request.
        labelHelper.refresh(2);
        listView.setAdapter(ib.build());
    }

    /**
     * Uses searchButton, so addSearchBar must have run before this.
     */
    private void initTitle() {
        listActivity.setTitle(StringIds.wd_new_label);
        searchButton.setText(StringIds.DzCommon_new_create);
        listActivity.setBottomSettingVisible(true);
    }

    public static void openNew(Context context, DzActivity.ActivityCallback callback) {
        editDirectly = false;
        template = null;
        MyListViewActivity.start(context, new NewLabelPage(callback));
    }

    public static void openEditDirectly(Context context, DzActivity.ActivityCallback callback) {
        editDirectly = true;
        template = null;
        MyListViewActivity.start(context, new NewLabelPage(callback));
    }

    public static void openTemplate(Context context, SheetSelection sheetSelection, DzActivity.ActivityCallback callback) {
        editDirectly = false;
        template = sheetSelection;
        MyListViewActivity.start(context, new NewLabelPage(callback));
    }

    /**
     * Inflates the tab-bar layout, takes its tabLayout child and pins it to the bottom of the
     * title bar's listviewLayout with a 48-pixel bottom margin; its btn_search view becomes the
     * create button.
     */
    private void addSearchBar() {
        LinearLayout bottomView = (LinearLayout) LayoutInflater.from(listActivity).inflate(LayoutRes.layout_tabbar, null).findViewById(ViewIds.tabLayout);
        LinearLayout listViewLayout = listActivity.getTitleBar().findViewById(ViewIds.listviewLayout);
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomParams.bottomMargin = 48;
        listViewLayout.addView(bottomView, bottomParams);
        searchButton = listViewLayout.findViewById(ViewIds.btn_search);
        searchButton.setOnClickListener(view -> openEditor());
    }

    /**
     * Only the template opener stores a file name and sheet key; with the other openers both
     * fields stay null.
     */
    private void loadTemplate() {
        if (template == null) {
            return;
        }
        templateName = template.getFileName();
        templateCode = template.getSheetKey();
    }

    private void initLabel() {
        LabelView labelView = new LabelView(listActivity);
        labelView.setGlobalManager(GlobalManager.sGlobalManager);
        labelControl = labelView.getLabelControl();
        // The same name becomes both the label name and the international name;
        // checkLabelTemplateName is given null here.
        String labelName = WdAccountConfiguration.getWdLocalAccount().checkLabelTemplateName(null);
        labelControl.setLabelName(labelName);
        labelControl.setInternationalName(labelName);
        labelControl.onAttached(labelListener);
        buildItems();
    }

    /**
     * Three exits. Direct mode opens the editor with preview and closes this screen at once.
     * Template mode passes the template's name and key and closes at once. Otherwise the editor
     * gets a callback that forwards its result through notifyResult and closes this screen only
     * then. editDirectly is checked first, though openEditDirectly also clears template.
     */
    private void openEditor() {
        if (editDirectly) {
            EditorActivity.startEditorWithPreview(listActivity, labelControl);
            listActivity.finish();
        } else if (template != null) {
            EditorActivity.startEditorWithLabelData(listActivity, labelControl, templateName, templateCode);
            listActivity.finish();
        } else {
            EditorActivity.startEditorWithLabel(listActivity, labelControl, new DzActivity.ActivityCallback() {
                @Override
                public void onOk(Activity activity, Object data) {
                    NewLabelPage.this.notifyResult(listActivity, data);
                    listActivity.finish();
                }
            });
        }
    }

    /**
     * onChanged does nothing; only change requests trigger refresh(2) on the shared
     * PropertyContext.
     */
    private final ChangeObserver labelListener = new ChangeObserver() {
        @Override
        public void onChanged(ChangeEvent changeEvent) {

        }

        @Override
        public void onChangeRequest(ChangeEvent2 changeEvent) {
            labelHelper.refresh(2);
        }
    };

    @Override
    public void onDestroy(DzActivity activity) {
        super.onDestroy(activity);
        // labelControl is still null if onActivityCreated returned before initLabel ran, so
        // detaching is skipped in that case.
        if (labelControl != null) {
            labelControl.onDetached(labelListener);
        }
    }

    @Override
    public void onActivityCreated(DzActivity activity, Bundle savedInstanceState) {
        super.onActivityCreated(activity, savedInstanceState);
        // Without a host activity, none of the setup steps below run, and the page stays without
        // bar, title or label.
        if (listActivity == null) {
            return;
        }
        loadTemplate();
        addSearchBar();
        initTitle();
        initLabel();
    }
}
