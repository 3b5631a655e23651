package com.syrovia.weida;

import static com.syrovia.weida.VersionScreens.follow;
import static com.syrovia.weida.VersionScreens.idle;
import static com.syrovia.weida.VersionScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import com.syrovia.android.weida.R;
import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.cloud.user.User;
import com.syrovia.common.DzApplication;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.weida.adapter.OnlineUserAdapter;
import com.syrovia.weida.main.CreateNewLabelActivity;
import com.syrovia.weida.main.HomeFragment;
import com.syrovia.weida.main.MainActivity;
import com.syrovia.weida.main.MyApplication;
import com.syrovia.weida.main.SearchLabelActivity;
import com.syrovia.weida.main.TemplateFragment;
import com.syrovia.weida_label.data.OnlineUserMsg;
import com.syrovia.weidacore.main.EditorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.resources2.ViewIds;
import app.storage.AppPaths;

/**
 * Version A's Template tab: a saved label is listed among the local templates, and the search
 * finds it by name (and shows its "nothing found" tip for another name); a found label is picked.
 * An online user row shows the user's group name in the program's language.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class TemplateJobsTest {

    @Before
    public void agreed() {
        VersionScreens.agreed();
    }

    /** Saves a new label from Home's "new"; returns its shown name. */
    public static String savedLabelName(Class<? extends FragmentActivity> main, Class<? extends Fragment> home,
                                 Class<? extends android.app.Activity> newLabelPage) {
        EditorActivity editor = VersionFlows.newLabelInEditor(main, home, newLabelPage);
        String name = ((LabelView) editor.findViewById(ViewIds.labelview_editor)).getLabelControl().getLabelName();
        VersionFlows.save(editor);
        return name;
    }

    /** Searches on the search screen (typed, then the search button). */
    static View search(SearchLabelActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.edit_search)).setText(text);
        screen.onSearchClick(null);
        idle();
        return VersionScreens.laidOut(screen);
    }

    /** Lists the local templates, then searches them from the tab's search box. */
    public static void listedAndSearched(FragmentActivity main, Class<? extends Fragment> template, String name) {
        // the version reads its local labels at its start (LabelsManager.init), before this test
        // saved one with the main program's editor: read them again, as a new start does
        LabelsManager.sLocalLabels.loadLabelInfos(AppPaths.LOCAL_DIR);
        idle();
        View tab = VersionScreens.fragment(main, template).getView();
        tab.findViewById(R.id.pager_radio_local).performClick();
        idle();
        assertNotNull(VersionScreens.texts(VersionScreens.laidOut(tab)), VersionScreens.findText(VersionScreens.laidOut(tab), name));

        tab.findViewById(R.id.rl_search).performClick();
        SearchLabelActivity search = follow(main, SearchLabelActivity.class);
        View found = search(search, "zz" + name + "zz");
        assertTrue(search.findViewById(R.id.search_empty_view).isShown());
        assertEquals(search.getString(R.string.message_no_matching_template_was_found),
                ((android.widget.TextView) found.findViewById(R.id.search_nothing_tip_view)).getText().toString());

        found = search(search, name);
        tap(found.findViewById(R.id.searched_label_list), name);
        assertTrue("the picked label closes the search", search.isFinishing());
    }

    /** A closed Template tab is no longer updated when the local labels change. */
    public static <T extends FragmentActivity> void closedTabIsLeftAlone(Class<T> main, Class<? extends Fragment> template) {
        ActivityController<T> screen = Robolectric.buildActivity(main).setup();
        screen.get().findViewById(R.id.btn_template).performClick();
        View tab = VersionScreens.fragment(screen.get(), template).getView();
        tab.findViewById(R.id.pager_radio_local).performClick();
        View localList = tab.findViewById(R.id.template_local_list);
        screen.pause().stop().destroy();
        localList.setVisibility(View.INVISIBLE);
        LabelsManager.sLocalLabels.piLabelChanged.sendCode(LabelsManager.WhatLabelList);
        idle();
        assertEquals(View.INVISIBLE, localList.getVisibility());
    }

    @Test
    public void closedTabIsLeftAlone() {
        closedTabIsLeftAlone(MainActivity.class, TemplateFragment.class);
    }

    /**
     * The name an online user row shows for a user whose group names are given per language
     * ("language/.../name" entries joined by "|=|"), the program's language in the second entry.
     */
    public static String onlineUserRowName(Function<List<OnlineUserMsg>, RecyclerView.Adapter> adapter) {
        User.UserInfo user = new User.UserInfo();
        user.groupNameF = "xx/team/group/Other|=|" + DzApplication.getLanguage().code + "/team/group/Sales";
        RecyclerView.Adapter rows = adapter.apply(new ArrayList<>(Collections.singletonList(new OnlineUserMsg(2, null, user))));
        RecyclerView.ViewHolder row = rows.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), rows.getItemViewType(0));
        rows.bindViewHolder(row, 0);
        return ((TextView) row.itemView.findViewById(R.id.item_user_name)).getText().toString();
    }

    @Test
    public void onlineUserShowsTheGroupNameOfTheLanguage() {
        assertEquals("Sales", onlineUserRowName(users -> new OnlineUserAdapter(RuntimeEnvironment.getApplication(), users)));
    }

    @Test
    public void savedLabelIsListedSearchedAndPicked() {
        String name = savedLabelName(MainActivity.class, HomeFragment.class, CreateNewLabelActivity.class);
        MainActivity main = VersionFlows.mainOn(MainActivity.class, R.id.btn_template);
        listedAndSearched(main, TemplateFragment.class, name);
        // the picked template is shown on Home
        assertNotNull(VersionScreens.fragment(main, HomeFragment.class));
    }

    @Test
    public void scannedCodeIsSearchedAtOnce() {
        String name = savedLabelName(MainActivity.class, HomeFragment.class, CreateNewLabelActivity.class);
        LabelsManager.sLocalLabels.loadLabelInfos(AppPaths.LOCAL_DIR);
        MainActivity main = VersionFlows.mainOn(MainActivity.class, R.id.btn_template);
        // as the Template tab's scan does with the scanned code
        SearchLabelActivity.start(main, name, null);
        SearchLabelActivity search = follow(main, SearchLabelActivity.class);
        tap(VersionScreens.laidOut(search).findViewById(R.id.searched_label_list), name);
        assertTrue("the found label is picked", search.isFinishing());
    }

    @Test
    public void deletedLabelLeavesTheLabelWhoseNameStartsLikeIt() throws Exception {
        File shelf = new File(AppPaths.LOCAL_DIR, "Shelf.wdfx"), shelf2 = new File(AppPaths.LOCAL_DIR, "Shelf2.wdfx");
        Files.write(shelf.toPath(), "<label/>".getBytes());
        Files.write(shelf2.toPath(), "<label/>".getBytes());
        LabelsManager.deleteLabel(LabelsManager.sLocalLabels, shelf.getPath(), null);
        assertFalse(shelf.exists());
        assertTrue("the other label stays", shelf2.exists());
    }
}
