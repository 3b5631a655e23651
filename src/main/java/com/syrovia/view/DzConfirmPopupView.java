/*
 * A popup shows a title, a single-choice checkable list and OK/cancel actions. The constructor
 * wraps each given object as a checkable item, checks and scrolls to the preselected one, and
 * wires both actions. OK calls onOk with the checked index and sets mOkConfirmed before closing.
 * onCloseEnter reads that flag so that any other close reports onCancel instead.
 */
package com.syrovia.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syrovia.view.menu.CheckableLayout;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.view.menu.ItemsAdapter;
import com.syrovia.view.menu.ItemsBuilder;

import java.util.ArrayList;
import java.util.List;

public class DzConfirmPopupView extends DzPopupViews.PopupView {
    protected List<ItemBase>        mItemList;
    protected DzListView            mListView;
    protected boolean               mOkConfirmed;

    public DzConfirmPopupView(DzActivity in, Object title, Iterable<?> items, int selectItem) {
        this(in, title, null, null, items, selectItem);
    }

    /**
     * A null ok or cancel keeps the layout's own label for that action.
     */
    public DzConfirmPopupView(DzActivity in, Object title, Object ok, Object cancel, Iterable<?> items, int selectItem) {
        super(LayoutInflater.from(in).inflate(R.layout.popup_view_list_confirm, null));

        DzView.setViewContent((TextView) mRoot.findViewById(R.id.tv_confirm_title), title);
        if (ok != null) {
            DzView.setViewContent((TextView) mRoot.findViewById(R.id.tv_confirm_ok), ok);
        }
        if (cancel != null) {
            DzView.setViewContent((TextView) mRoot.findViewById(R.id.tv_confirm_cancel), cancel);
        }

        mItemList = new ArrayList<ItemBase>();
        if (items != null) {
            for (Object text : items) {
                ItemBase item = CheckableLayout.buildCheckable(text);
                mItemList.add(item);
            }
        }

        mListView = (DzListView) mRoot.findViewById(R.id.lv_opt_container);
        ItemsAdapter adapter = CheckableLayout.buildAdapter(mItemList, false, true);
        mListView.setAdapter(adapter);
        // An index out of range, including -1, selects the last item. If the list is empty this
        // gives -1, and nothing is checked.
        if (selectItem < 0 || selectItem >= mItemList.size()) {
            selectItem = mItemList.size() - 1;
        }

        List<ItemBase> itemList = adapter.getItemList();
        // Adapter positions may differ from mItemList, so the chosen item is looked up in the
        // adapter's own list before it is checked.
        selectItem = selectItem < 0 ? -1 : itemList.indexOf(mItemList.get(selectItem));
        if (selectItem >= 0) {
            mListView.setItemChecked(selectItem, true);
            selectItem = ItemsBuilder.findPrevShown(itemList, selectItem);
            // The list scrolls to the index findPrevShown returns only when that index is above 0.
            if (selectItem > 0) {
                mListView.setSelection(selectItem);
            }
        }

        ((TextView) mRoot.findViewById(R.id.tv_confirm_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object item = mListView.getCheckedItem();
                // onOk gets the index in mItemList, the given order, not the adapter position.
                // With nothing checked the click does nothing and the popup stays open.
                int selectItem = mItemList.indexOf(item);
                if (selectItem >= 0) {
                    mOkConfirmed = true;
                    onOk(selectItem);
                    pop();
                }
            }
        });
        mRoot.findViewById(R.id.tv_confirm_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
    }

    @Override
    protected void onCloseEnter() {
        // Any close that is not from OK, including the cancel button, calls onCancel before the
        // base close handling.
        if (!mOkConfirmed) {
            onCancel();
        }
        super.onCloseEnter();
    }

    /**
     * onOk and onCancel are hooks with empty bodies, for subclasses to override.
     */
    public void onOk(int selectItem) {
    }

    public void onCancel() {
    }
}
