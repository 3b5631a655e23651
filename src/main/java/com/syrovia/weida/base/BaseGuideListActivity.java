/*
 * Builds a guide screen as one group of rows, one per title, each row carrying its own list of
 * image resources; tapping a view whose tag is an Integer opens that tag in an enlarged image
 * dialog. Subclasses fill mItemTitles and mItemImages in loadItems and supply the title text in
 * getTitleText. Both onCreate and refresh run updateTitle, which calls loadItems, before
 * bindAdapter, so the lists exist by the time the rows are built.
 */
package com.syrovia.weida.base;

import android.os.Bundle;
import android.view.View;

import com.syrovia.android.weida.R;
import com.syrovia.view.DzListView;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.weida.view.GuideItem;

import java.util.List;

/**
 * 帮助显示ListView界面使用的activity父类
 */
public class BaseGuideListActivity extends BaseActivity {
    private DzListView mListView;
    public List<String> mItemTitles;//保存标题
    public List<List<Integer>> mItemImages;//保存每个标题对应的图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guidelist);

        initViews();
        updateTitle();
        bindAdapter();
    }

    private void initViews() {
        findViewById(R.id.title_mainicon).setVisibility(View.GONE);
        findViewById(R.id.title_backicon).setVisibility(View.GONE);
        findViewById(R.id.title_backtext).setVisibility(View.GONE);
        findViewById(R.id.title_backicon_only).setVisibility(View.VISIBLE);
        mListView = (DzListView) findViewById(R.id.guide_listview);
    }

    private void bindAdapter() {
        ItemsBuilder itemsBuilder = new ItemsBuilder();
        // When the titles are null or empty nothing is bound, and the list keeps whatever adapter
        // it had. mItemImages must hold at least as many entries as mItemTitles, because entry i
        // is paired with title i.
        if (mItemTitles != null && mItemTitles.size() > 0) {
            itemsBuilder.beginGroup();
            for (int i=0; i<mItemTitles.size(); i++) {
                String itemTitle = mItemTitles.get(i);
                List<Integer> imageResList = mItemImages.get(i);
                itemsBuilder.addItem(new GuideItem(this, itemTitle, imageResList, new GuideItemClickListener(this)));
            }
            itemsBuilder.endGroup();
            mListView.setAdapter(itemsBuilder.createAdapter());
        }
    }

    private void updateTitle() {
        setTitle(getTitleText());
        // The item lists are reloaded on every title update, so the bindAdapter call that follows
        // sees fresh titles and images.
        loadItems();
    }

    @Override
    public void refresh() {
        super.refresh();
        updateTitle();
        bindAdapter();
    }

    /**
     * 获取当前界面标题文字
     */
    public String getTitleText() {
        return "";
    }

    /**
     * 初始化这个界面的所有item
     */
    public void loadItems() { }

    /**
     * A tapped screenshot is shown enlarged.
     */
    static class GuideItemClickListener implements View.OnClickListener {
        private final BaseGuideListActivity activity;

        GuideItemClickListener(BaseGuideListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof Integer) {
                new com.syrovia.view.ShowImageDialog(activity, v.getTag()).setShow();
            }
        }
    }
}
