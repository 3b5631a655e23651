/*
 * Shows the ribbon colors known to ConsumableManager as a picker and returns the chosen one to the
 * caller. loadRibbonColors filters and deduplicates the list, and buildMenu then turns it into
 * custom rows. Tapping a row joins that item's color hex strings with commas, passes the text to
 * notifyResult and closes the host activity.
 */
package app.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.syrovia.cloud.consumable.ConsumableInfo;
import com.syrovia.cloud.consumable.ConsumableManager;
import com.syrovia.view.DzActivity;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.weidacore.base.ListViewDelegate;
import com.syrovia.weidacore.base.MyListViewActivity;

import java.util.ArrayList;
import java.util.List;

import app.ui.item.RibbonColorItem;

/**
 * 色带列表
 */
public class RibbonColorListActivity extends ListViewDelegate {
    /**
     * Stays null when the manager returns null or an empty list; in that case buildMenu adds no
     * group and the adapter is empty.
     */
    private List ribbonColors;

    private RibbonColorListActivity(DzActivity.ActivityCallback callback) {
        super(callback);
    }

    private void loadRibbonColors() {
        List<ConsumableInfo.RibbonColor> colors = ConsumableManager.getRibbonColors();
        if ((colors != null) && !colors.isEmpty()) {
            ribbonColors = new ArrayList<>();
            // Holds the hex strings already kept; each new entry is checked against it with a
            // linear contains.
            List colorHexes = new ArrayList<>();
            for (ConsumableInfo.RibbonColor ribbonColor : colors) {
                // Entries flagged as not used are skipped before the duplicate check, so they
                // never claim a hex value.
                if (ribbonColor.getNotUsed()) {
                    continue;
                }
                String colorHex = ribbonColor.getColorHex();
                // 相同颜色只保留第一个
                if (!colorHexes.contains(colorHex)) {
                    colorHexes.add(colorHex);
                    ribbonColors.add(ribbonColor);
                }
            }
        }
    }

    private void setupTitle() {
        listActivity.showSearchText(null);
    }

    private void buildMenu() {
        ItemsBuilder menuBuilder = new ItemsBuilder(ItemMode.RoundedRectangle);

        // 色带列表
        if (ribbonColors != null) {
            menuBuilder.beginGroup();
            {
                for (final ConsumableInfo.RibbonColor ribbonColor : (List<ConsumableInfo.RibbonColor>) ribbonColors) {
                    menuBuilder.addWithMode(new RibbonColorItem(null, null, ribbonColor) {
                        @Override
                        public void onClick(View v) {
                            // Uses the item's own getColorHexes rather than ribbonColor directly;
                            // two hexes a and b become "a,b".
                            String colorHexes = TextUtils.join(",", getColorHexes());
                            RibbonColorListActivity.this.notifyResult(listActivity, colorHexes);
                            // Finishing right after reporting means one tap both returns the value
                            // and closes the page.
                            listActivity.finish();
                        }
                    }, ItemMode.Customize);
                }
            }
            menuBuilder.endGroup();
        }

        listView.setAdapter(menuBuilder.createAdapter());
    }

    public static void start(Context context, DzActivity.ActivityCallback callback) {
        MyListViewActivity.start(context, new RibbonColorListActivity(callback));
    }

    @Override
    public void onActivityCreated(DzActivity activity, final Bundle savedInstanceState) {
        super.onActivityCreated(activity, savedInstanceState);

        if (listActivity == null) {
            return;
        }

        // Title setup here only hides the search field; no title text is set.
        setupTitle();
        loadRibbonColors();
        buildMenu();
    }
}
