/*
 * Builds the advanced editing settings screen as a list delegate hosted by the shared list
 * activity. start wraps a new instance in MyListViewActivity, and once the host reports creation
 * the delegate sets the title and fills the list with two grouped rows. Each row opens a further
 * settings page, either the editor settings or the label default-parameter list, with a tip shown
 * under its group.
 */
package app.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.syrovia.view.DzActivity;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidacore.base.ListViewDelegate;
import com.syrovia.weidacore.base.MyListViewActivity;

import app.resources2.StringIds;

public class AdvancedEditingActivity extends ListViewDelegate {
    private AdvancedEditingActivity(DzActivity.ActivityCallback callback) {
        super(callback);
    }

    private void setupTitle() {
        listActivity.setTitle(StringIds.wd_advantced_editing_settings);
        listActivity.showSearchText(null);
    }

    /**
     * Each group holds a single navigation row followed by its tip text. The finished adapter is
     * set on listView in one call, so the whole list content is supplied at once.
     */
    private void buildMenu() {
        ItemsBuilder menuBuilder = new ItemsBuilder(ItemMode.RoundedRectangle);

        menuBuilder.beginGroup();
        {
            menuBuilder.add(new ValueItem(null, ResourceUtils.getString(StringIds.wd_editor_settings), null, true) {
                @Override
                public void onClick(View v) {
                    EditorSettingsActivity.start(listActivity, null);
                }
            });
            menuBuilder.endGroupWithTip(ResourceUtils.getString(StringIds.wd_editor_settings_tip));
        }

        menuBuilder.beginGroup();
        {
            menuBuilder.add(new ValueItem(null, ResourceUtils.getString(StringIds.wd_advantced_label_default_param_setting), null, true) {
                @Override
                public void onClick(View v) {
                    LabelParamListPage.launch(listActivity, null);
                }
            });
            menuBuilder.endGroupWithTip(ResourceUtils.getString(StringIds.wd_advantced_default_property_setting_tip_content));
        }

        listView.setAdapter(menuBuilder.createAdapter());
    }

    private void showContent() {
        setupTitle();
        buildMenu();
    }

    /**
     * The constructor is private, so this is the way to open the page; the callback is handed to
     * the delegate's superclass.
     */
    public static void start(Context context, DzActivity.ActivityCallback callback) {
        MyListViewActivity.start(context, new AdvancedEditingActivity(callback));
    }

    @Override
    public void onActivityCreated(DzActivity activity, final Bundle savedInstanceState) {
        super.onActivityCreated(activity, savedInstanceState);

        // When listActivity is still null after the superclass call, nothing is shown, since both
        // setupTitle and buildMenu dereference it.
        if (listActivity == null) {
            return;
        }

        showContent();
    }
}
