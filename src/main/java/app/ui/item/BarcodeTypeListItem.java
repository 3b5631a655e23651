/*
 * Shows a titled grid of barcode-type buttons, three per row, and hands a tapped type to the
 * subclass through onBarcodeTypeSelected. The current selection is held as a type name; each bind
 * looks that name up in the supplied list to tell the adapter which type is selected, and
 * setSelectedValue redraws the row only when the name actually changes.
 */
package app.ui.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.Layout2;
import app.res.ViewIds;

import com.syrovia.common.DzApplication;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.BarcodeControl.BarcodeType;
import com.syrovia.view.ViewUtils;
import com.syrovia.view.ios.IOSTextView;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.weidabase.adapter.GridButtonAdapter;

import java.util.Iterator;
import java.util.List;

public abstract class BarcodeTypeListItem extends ItemBase
{

    private Object selectedValue;
    /**
     * Held by reference, so changes the caller makes to this list show up at the next bind;
     * entries are cast to BarcodeType and may be null.
     */
    private final List barcodeTypes;

    protected int getLayoutId()
    {
        return Layout2.layout_item_grid_button;
    }

    /**
     * Returns the first non-null entry whose name() equals the given string, or null when the
     * string is null or empty, the list is null or empty, or nothing matches. For example, a list
     * of [null, X] searched for X's name skips the null entry and returns X.
     */
    private BarcodeType findBarcodeType(String barcodeType)
    {
        if (!StringUtils.isEmpty(barcodeType) && barcodeTypes != null)
        {
            if (barcodeTypes.size() != 0)
            {
                Iterator iterator = barcodeTypes.iterator();

                BarcodeType type;

                do
                {
                    if (!iterator.hasNext())
                    {
                        return null;
                    }

                    type = (BarcodeType) iterator.next();
                }
                while (type == null || !StringUtils.equalsNullable(type.name(), barcodeType));

                return type;
            }
            else
            {
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    public abstract void onBarcodeTypeSelected(BarcodeType type);

    /**
     * selectedValue is kept as a String (read back with a cast in initView) and is matched against
     * BarcodeType.name(), not against a label.
     */
    protected BarcodeTypeListItem(Object icon, Object name, String selectedValue, List barcodeTypes)
    {
        super(icon, name);
        this.selectedValue = selectedValue;
        this.barcodeTypes = barcodeTypes;
    }

    /**
     * Null clears the selection; refreshView runs only when the stored value differs, so setting
     * the same name twice causes one redraw. Returns this for chaining.
     */
    public BarcodeTypeListItem setSelectedValue(String barcodeType)
    {
        if (barcodeType == null)
        {
            if (selectedValue != null)
            {
                selectedValue = null;
                refreshView();
            }
        }
        else if (!barcodeType.equals(selectedValue))
        {
            selectedValue = barcodeType;
            refreshView();
        }

        return this;
    }

    @Override
    protected View initView(View view, ViewGroup viewGroup)
    {
        if (view == null)
        {
            // A recycled view is reused as it is; only a missing one is inflated.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(getLayoutId(), null);
        }

        IOSTextView tx_grid_button = (IOSTextView) view.findViewById(ViewIds.tx_grid_button);
        RecyclerView rcv_grid_button = (RecyclerView) view.findViewById(ViewIds.rcv_grid_button);
        // The layout manager and adapter are rebuilt on every bind, so the grid always matches the
        // current list and selection; with three columns, seven types fill rows of 3, 3 and 1.
        GridLayoutManager gridLayoutManager =
            new GridLayoutManager(DzApplication.getContext(), 3);
        rcv_grid_button.setLayoutManager(gridLayoutManager);
        GridButtonAdapter gridButtonAdapter =
            new GridButtonAdapter(this::onBarcodeTypeSelected);
        // An unknown or empty selected name reaches the adapter as null.
        gridButtonAdapter.setData(barcodeTypes, findBarcodeType((String) selectedValue));
        rcv_grid_button.setAdapter(gridButtonAdapter);
        ViewUtils.setTextContent(tx_grid_button, getShownName());
        return view;
    }
}
