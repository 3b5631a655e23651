/*
 * Shows the property panel for the controls selected in a LabelView. It has up to five radio tabs
 * named after property groups, a sliding indicator under the checked tab, and a list whose menu is
 * built by ControlMenuBuilder. Change and selection events call scheduleTabUpdate, which after a
 * short delay recomputes the tabs shared by all selected items and refreshes the menu. selectedTab
 * is static, so the chosen tab index is shared by every instance of the fragment. setLabelView
 * must be called before any event or tab update, since those read labelView and labelControl.
 */
package com.syrovia.weidacore.fragment;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.syrovia.editor.DzProperty;
import com.syrovia.editor.label.control.ArcTextControl;
import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.DateTimeControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.LineControl;
import com.syrovia.editor.label.control.LogoControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.editor.label.control.RectangleControl;
import com.syrovia.editor.label.control.TableControl;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.view.DzBaseFragment;
import com.syrovia.view.DzFrameLayout;
import com.syrovia.view.DzListView;
import com.syrovia.view.OnSelectListener;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.MenuAdapter;
import com.syrovia.weidacore.main.EditorActivity;

import editor.menu.ControlMenuBuilder;

import app.observe.ChangeEvent;
import app.observe.ChangeEvent2;
import app.observe.ItemCollection;

import app.resources2.ColorResources;
import app.resources2.LayoutRes;
import app.resources2.StringIds;
import app.resources2.ViewIds;

import verify.VerifyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class EditorPropListFragment extends DzBaseFragment implements OnSelectListener {

  /**
   * Five fixed tab slots. updateTabs fills them in order from the group-name list and hides any
   * slot past the list's size.
   */
  private RadioButton pagerRadio1;
  private RadioButton pagerRadio2;
  private RadioButton pagerRadio3;
  private RadioButton pagerRadio4;
  private RadioButton pagerRadio5;
  private RadioGroup radioGroup;
  private View indicatorBar;

  private DzListView listView;
  private MenuAdapter adapter;
  /**
   * Null until the first rebuild that carries AffectProp. Later calls without that flag only
   * update sections of this builder.
   */
  private ControlMenuBuilder propPanel;

  private LabelControl labelControl;
  private LabelView labelView;
  private EditorActivity activity;
  private boolean newBarcodeUi = false;
  /**
   * Set of control classes from the last full rebuild, used only as keys. rebuildMenu compares
   * against it to decide whether the list must reload.
   */
  private HashMap controlClasses;

  /**
   * Index into radioGroup's children, 0 to 4, kept in step with the checked tab by selectTab.
   */
  private static int selectedTab = 0;

  private void initData() {
  }


  private void initViews(View rootView) {
      radioGroup = rootView.findViewById(ViewIds.editor_prop_radio_group);
      radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
          onTabChecked(group, checkedId);
      });

      pagerRadio1 = rootView.findViewById(ViewIds.pager_radio_1);
      pagerRadio2 = rootView.findViewById(ViewIds.pager_radio_2);
      pagerRadio3 = rootView.findViewById(ViewIds.pager_radio_3);
      pagerRadio4 = rootView.findViewById(ViewIds.pager_radio_4);
      pagerRadio5 = rootView.findViewById(ViewIds.pager_radio_5);

      DzFrameLayout pager = rootView.findViewById(ViewIds.pbar_container);
      // Keeps the indicator as wide as the first tab whenever the container resizes. indicatorBar
      // is read only when the listener fires, which happens after initViews has assigned it below.
      pager.setOnSizeChangedListener((v, w, h, ow, oh) -> {
          int width = pagerRadio1.getWidth();
          FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams)indicatorBar.getLayoutParams();
          if (flp.width != width) {
              flp.width = width;
              indicatorBar.setLayoutParams(flp);
          }
      });

      indicatorBar = rootView.findViewById(ViewIds.pager_bar);
      listView = rootView.findViewById(ViewIds.list_editor_param);
      // This adapter instance stays attached. rebuildMenu copies new content into it rather than
      // swapping in another adapter.
      adapter = new MenuAdapter();
      listView.setAdapter(adapter);
  }

  private void scheduleTabUpdate(int mask) {
      // Defers the update by 10 ms through labelView's message queue. A zero mask is ignored when
      // the delay runs out.
      labelView.postDelayed(() -> {
          if (mask != 0) {
              updateTabs(mask);
          }
      }, 10);
  }


  /**
   * Recomputes the tab names from the current selection: it starts with the first item's groups
   * and intersects them with each later item's groups. Example: a TextControl plus a
   * BarcodeControl share regular, position, content and font, so four tabs show and the fifth is
   * hidden, while paragraph and encoding drop out.
   */
  private void updateTabs(int mask) {
      ItemCollection selectedItems = labelView.getSelectedItems();
      if (selectedItems != null && selectedItems.size() > 0) {
          List groupNames = getGroupNames(selectedItems.get(0));
          if (selectedItems.size() > 1) {
              for (int i = 1; i < selectedItems.size(); i++){
                  Object selected = selectedItems.get(i);
                  List newTabNums = getGroupNames(selected);
                  // An item with no groups, such as an object that is not a BaseControl, leaves
                  // the list unchanged instead of emptying it.
                  if (!newTabNums.isEmpty()){
                      //求交集
                      ArrayList list = new ArrayList(groupNames);
                      // Iterates over a copy so that removing from groupNames does not disturb the
                      // loop.
                      for (Object name : list) {
                          if (!newTabNums.contains(name)) {
                              groupNames.remove(name);
                          }
                      }

                  }

                  //多选中含有表格时不显示表格头部
                  String label = ResourceUtils.getString(StringIds.DzLabelEditor_propHeaderHint_table);
                  // Runs for every item after the first, so with two tables selected the table tab
                  // is dropped even though both tables have it.
                  if (groupNames.contains(label) && selected instanceof TableControl){
                      groupNames.remove(label);
                  }
              }

          }



          if (!groupNames.isEmpty()){
              if (pagerRadio1 != null) {
                  pagerRadio1.setVisibility(View.VISIBLE);
                  pagerRadio1.setText((CharSequence)groupNames.get(0));
              }
              if (pagerRadio2 != null) {
                  if (groupNames.size() > 1) {
                      pagerRadio2.setVisibility(View.VISIBLE);
                      pagerRadio2.setText((CharSequence)groupNames.get(1));
                  } else {
                      pagerRadio2.setVisibility(View.GONE);
                  }
              }
              if (pagerRadio3 != null) {
                  if (groupNames.size() > 2) {
                      pagerRadio3.setVisibility(View.VISIBLE);
                      pagerRadio3.setText((CharSequence) groupNames.get(2));
                  } else {
                      pagerRadio3.setVisibility(View.GONE);
                  }
              }


              if (pagerRadio4 != null) {
                  if (groupNames.size() > 3) {
                      pagerRadio4.setVisibility(View.VISIBLE);
                      pagerRadio4.setText((CharSequence)groupNames.get(3));
                  } else {
                      pagerRadio4.setVisibility(View.GONE);
                  }
              }

              if (pagerRadio5 != null) {
                  if (groupNames.size() > 4) {
                      pagerRadio5.setVisibility(View.VISIBLE);
                      pagerRadio5.setText((CharSequence)groupNames.get(4));
                  } else {
                      pagerRadio5.setVisibility(View.GONE);
                  }
              }


              // Re-checks the tab at selectedTab, which runs onTabChecked if the checked button
              // changes. It then sizes and places the indicator on that tab.
              if (radioGroup.getChildCount() > 0){
                  RadioButton firstRadioButton = (RadioButton) radioGroup.getChildAt(selectedTab);
                  radioGroup.check(firstRadioButton.getId());
                  // Posted so the button's width and left edge are read after layout.
                  indicatorBar.post(() ->{
                      ViewGroup.LayoutParams firstParams = indicatorBar.getLayoutParams();
                      firstParams.width = firstRadioButton.getWidth();
                      indicatorBar.setLayoutParams(firstParams);
                      indicatorBar.setX(firstRadioButton.getLeft());
                      animateIndicatorTo(selectedTab);
                  });
              }
              // Passes the event mask on, so only AffectProp causes a full menu rebuild here.
              refresh(mask);
          } else {
              // With no shared groups, only the second slot is hidden and the menu is not
              // refreshed.
              pagerRadio2.setVisibility(View.GONE);
          }
      }
  }

  /**
   * Returns localized group names for a control in tab order. The first matching instanceof check
   * decides, so DateTimeControl and ArcTextControl are tested before TextControl. Unknown types
   * and objects that are not BaseControl give an empty list.
   */
  private List getGroupNames(Object object) {
      List types = new ArrayList();
      if (object instanceof BaseControl) {
          if (object instanceof DateTimeControl){
              types.add(ResourceUtils.getString(StringIds.editor_prop_gropname_regular));
              types.add(ResourceUtils.getString(StringIds.DzCommon_position));
              types.add(ResourceUtils.getString(StringIds.editor_prop_gropname_format));
              types.add(ResourceUtils.getString(StringIds.DzLabelEditor_font));
          } else if (object instanceof ArcTextControl) {
              types.add(ResourceUtils.getString(StringIds.editor_prop_gropname_regular));
              types.add(ResourceUtils.getString(StringIds.DzCommon_position));
              types.add(ResourceUtils.getString(StringIds.editor_prop_gropname_content));
              types.add(ResourceUtils.getString(StringIds.editor_prop_gropname_style));
              types.add(ResourceUtils.getString(StringIds.DzLabelEditor_font));
          } else if (object instanceof TextControl) {
              types.add(ResourceUtils.getString(StringIds.editor_prop_gropname_regular));
              types.add(ResourceUtils.getString(StringIds.DzCommon_position));
              types.add(ResourceUtils.getString(StringIds.editor_prop_gropname_content));
              types.add(ResourceUtils.getString(StringIds.editor_prop_gropname_paragraph));
              types.add(ResourceUtils.getString(StringIds.DzLabelEditor_font));
          } else if (object instanceof BarcodeControl) {
              types.add(ResourceUtils.getString(StringIds.editor_prop_gropname_regular));
              types.add(ResourceUtils.getString(StringIds.DzCommon_position));
              types.add(ResourceUtils.getString(StringIds.editor_prop_gropname_content));
              types.add(ResourceUtils.getString(StringIds.editor_prop_gropname_encoding));
              types.add(ResourceUtils.getString(StringIds.DzLabelEditor_font));
          } else if (object instanceof QRCodeControl) {
              types.add(ResourceUtils.getString(StringIds.editor_prop_gropname_regular));
              types.add(ResourceUtils.getString(StringIds.DzCommon_position));
              types.add(ResourceUtils.getString(StringIds.editor_prop_gropname_content));
              types.add(ResourceUtils.getString(StringIds.editor_prop_gropname_encoding));
          } else if (object instanceof LogoControl) {
              types.add(ResourceUtils.getString(StringIds.editor_prop_gropname_regular));
              types.add(ResourceUtils.getString(StringIds.DzCommon_position));
              types.add(ResourceUtils.getString(StringIds.DzLabelEditor_propHeaderHint_logo));
              types.add(ResourceUtils.getString(StringIds.editor_prop_gropname_effect));
          } else if (object instanceof ImageControl) {
              types.add(ResourceUtils.getString(StringIds.editor_prop_gropname_regular));
              types.add(ResourceUtils.getString(StringIds.DzCommon_position));
              types.add(ResourceUtils.getString(StringIds.DzLabelEditor_propHeaderHint_image));
              types.add(ResourceUtils.getString(StringIds.editor_prop_gropname_effect));
          } else if (object instanceof LineControl) {
              types.add(ResourceUtils.getString(StringIds.editor_prop_gropname_regular));
              types.add(ResourceUtils.getString(StringIds.DzCommon_position));
              types.add(ResourceUtils.getString(StringIds.editor_prop_gropname_style));
          } else if (object instanceof RectangleControl) {
              types.add(ResourceUtils.getString(StringIds.editor_prop_gropname_regular));
              types.add(ResourceUtils.getString(StringIds.DzCommon_position));
              types.add(ResourceUtils.getString(StringIds.editor_prop_gropname_style));
          } else if (object instanceof TableControl) {
              types.add(ResourceUtils.getString(StringIds.editor_prop_gropname_regular));
              types.add(ResourceUtils.getString(StringIds.DzCommon_position));
              types.add(ResourceUtils.getString(StringIds.DzLabelEditor_propHeaderHint_table));
          }
      }
      return types;
  }


  private void refresh(int updateMask) {
      updateTabColors();
      rebuildMenu(updateMask);
  }

  private void rebuildMenu(int updateMask) {
      boolean listSelected = false;
      // AffectProp asks for a full rebuild with a new ControlMenuBuilder. Any other mask only
      // updates sections of the existing builder.
      if ((updateMask & DzProperty.AffectProp) != 0) {
          Bundle bundle = new Bundle();
          bundle.putBoolean("BARCODE_TYPE_NEW_UI", newBarcodeUi);
          bundle.putInt("RADIO_BUTTON_INDEX", selectedTab);
          propPanel = new ControlMenuBuilder(activity, labelControl, bundle);
          // Collects the distinct classes of the builder's controls. The Boolean values are only
          // markers.
          HashMap hashMap = new HashMap();
          for (Object object : propPanel.controls) {
              hashMap.put(object.getClass(), Boolean.TRUE);
          }
          // The list reloads when the class set differs from the last rebuild in size or in any
          // member. For example, moving from one text to a text plus a line adds a class, while
          // swapping one text control for another keeps the set.
          if (controlClasses == null || controlClasses.size() != hashMap.size()) {
              listSelected = true;
          } else {
              Iterator iterator = hashMap.keySet().iterator();
              while (iterator.hasNext()) {
                  if (controlClasses.containsKey((Class) iterator.next())) continue;
                  listSelected = true;
                  break;
              }
          }

          // Saved before building, so the next rebuild compares against this selection.
          controlClasses = hashMap;
          MenuAdapter newAdapter = propPanel.buildMenu();
          if (newAdapter != null) {
              newAdapter.bindActivity(activity);
          }
          if (adapter != null && newAdapter != null) {
              // Copies into the attached adapter, so listView keeps the same adapter object.
              adapter.copyFrom(newAdapter);
          }
          if (listSelected) {
              if (listView != null) {
                  listView.setAdapter(adapter);
              }
          } else if (listView != null) {
              // The control classes are the same, so the list refreshes in place. It then restores
              // the first visible row and that row's pixel offset so the list does not jump.
              int firstpos = listView.getFirstVisiblePosition();
              View fitstView = listView.getChildAt(0);
              int top = fitstView != null ? fitstView.getTop() : 0;
              listView.refreshList();
              listView.setSelectionFromTop(firstpos, top);
          }
      } else {
          // Partial update, which requires propPanel to exist from an earlier AffectProp rebuild.
          propPanel.updateSections(updateMask);
      }
  }

  /**
   * Handles a tab tap. A tap on the third tab while the label's items are all non-logo images is
   * gated behind VerifyDialog; any other tap goes straight to selectTab.
   */
  private void onTabChecked(RadioGroup group, int checkedId) {
      int tabIndex = 0;

      // Finds the checked button's position among the group's children. tabIndex stays 0 if no
      // child matches.
      for (int i = 0; i < group.getChildCount(); i++) {
          if (group.getChildAt(i).getId() == checkedId) {
              animateIndicatorTo(i);
              tabIndex = i;
              break;
          }
      }

     if (labelControl != null && labelControl.getLabelSetting() != null){
         List selectedControl = labelControl.getLabelSetting().getItems();
         if (selectedControl != null && selectedControl.size() > 0){
             //只选中图片（非LOGO）且切到第三页时先弹出对话框
             boolean onlyImages = true;
             for (Object control : selectedControl){
                  // Any item that is not an image, or that is a LogoControl, clears the flag.
                  if (!(control instanceof ImageControl) || control instanceof LogoControl){
                      onlyImages = false;
                      break;
                  }
             }
             // Checking the previous tab again re-enters this method for that tab, so the gated
             // tab is not applied until verification succeeds.
             if (onlyImages && tabIndex == 2){
                 int checkedTab = tabIndex;
                 group.check(group.getChildAt(selectedTab).getId());
                 VerifyDialog.show(activity, new VerifyDialog.Callback(){
                     @Override
                     public void onInput(String password) {
                         super.onInput(password);
                     }

                     @Override
                     public void onVerified() {
                         // Detaching the listener keeps this check from re-entering onTabChecked,
                         // which would open the dialog again. selectTab then applies the tab
                         // directly.
                         group.setOnCheckedChangeListener(null);
                         group.check(group.getChildAt(checkedTab).getId());
                         group.setOnCheckedChangeListener(EditorPropListFragment.this::onTabChecked);
                         selectTab(group,checkedTab);
                     }
                 });

                 // Skips selectTab below, because the tab is applied only in onVerified.
                 return;
             }
         }
     }
     selectTab(group,tabIndex);
  }

  /**
   * Moves the indicator, stores the index and rebuilds the menu. rebuildMenu also passes the index
   * to ControlMenuBuilder in its bundle.
   */
  private void selectTab(RadioGroup group, int tabIndex){
      animateIndicatorTo(tabIndex);
      selectedTab = tabIndex;
      // AllAffectViews holds AffectProp, so switching tabs always rebuilds the menu for the group.
      refresh(DzProperty.AllAffectViews);
  }

  /**
   * Gives the visible tab at selectedTab the base color and every other visible tab dark gray.
   * Hidden tabs are left as they are.
   */
  private void updateTabColors() {
      if (pagerRadio1 != null && pagerRadio1.getVisibility() == View.VISIBLE) {
          if (selectedTab == 0) {
              pagerRadio1.setTextColor(ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR));

          } else {
              pagerRadio1.setTextColor(ResourceUtils.getColor(ColorResources.DZ_DARK_GRAY_COLOR));

          }
      }
      if (pagerRadio2 != null && pagerRadio2.getVisibility() == View.VISIBLE) {
          if (selectedTab == 1) {
              pagerRadio2.setTextColor(ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR));

          } else {
              pagerRadio2.setTextColor(ResourceUtils.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
          }
      }

      if (pagerRadio3 != null && pagerRadio3.getVisibility() == View.VISIBLE) {
          if (selectedTab == 2) {
              pagerRadio3.setTextColor(ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR));
          } else {
              pagerRadio3.setTextColor(ResourceUtils.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
          }
      }

      if (pagerRadio4 != null && pagerRadio4.getVisibility() == View.VISIBLE) {
          if (selectedTab == 3) {
              pagerRadio4.setTextColor(ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR));
          } else {
              pagerRadio4.setTextColor(ResourceUtils.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
          }
      }

      if (pagerRadio5 != null && pagerRadio5.getVisibility() == View.VISIBLE) {
          if (selectedTab == 4) {
              pagerRadio5.setTextColor(ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR));
          } else {
              pagerRadio5.setTextColor(ResourceUtils.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
          }
      }
  }


  /**
   * Slides the indicator from its current x to the target button's left edge over 200 ms, resizing
   * it to the target's width on every frame. Example: moving to a tab whose left is 240 while the
   * bar sits at 0 animates x from 0 to 240. Returns early when the group has no children.
   */
  private void animateIndicatorTo(int tabIndex) {
      if (radioGroup.getChildCount() == 0) { return;}
      View targetRadioButton = radioGroup.getChildAt(tabIndex);
      float startX = indicatorBar.getX();
      float endX = targetRadioButton.getLeft();

      ValueAnimator animator = ValueAnimator.ofFloat(startX, endX);
      animator.setDuration(200);
      animator.setInterpolator(new AccelerateDecelerateInterpolator());
      animator.addUpdateListener(animation -> {
          float x = (float) animation.getAnimatedValue();
          indicatorBar.setX(x);
          ViewGroup.LayoutParams params = indicatorBar.getLayoutParams();
          params.width = targetRadioButton.getWidth();
          indicatorBar.setLayoutParams(params);
      });
      animator.start();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initData();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The host must be an EditorActivity, or the cast throws. The activity is later handed to
    // ControlMenuBuilder and to the adapter.
    activity = (EditorActivity) getActivity();
    View mView = inflater.inflate(LayoutRes.layout_editor_prop, container, false);
    initViews(mView);
    refreshContentWidthLanguage();
    return mView;
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    if (!hidden) {
      // Each time the fragment is shown again, it starts on the first tab.
      selectedTab = 0;
      refreshContentWidthLanguage();
    }
  }

  public void onLabelChanged(ChangeEvent2 changeEvent) {
    // Only events passing the AllAffectViews check cause an update, and the source flags become
    // the refresh mask.
    if (changeEvent.hasFlag(DzProperty.AllAffectViews)) {
        scheduleTabUpdate(changeEvent.source.flags);
    }
  }

  @Override
  public void onSelect(int id) {
  }

  public void refreshContentWidthLanguage() {
    initData();
  }

  public void selectSecondTab() {
      selectedTab = 1;
      // Runs at once rather than through the delayed scheduleTabUpdate.
      updateTabs(DzProperty.AllAffectViews);
  }

  public void selectFirstTab() {
      selectedTab = 0;
      updateTabs(DzProperty.AllAffectViews);
  }

  /**
   * Must run before any event arrives, because updates read labelView and labelControl.
   */
  public void setLabelView(LabelView labelView) {
    this.labelView = labelView;
    labelControl = labelView.getLabelControl();
  }

  public void onSelectionChanged(ChangeEvent changeEvent) {
    if (changeEvent.matchesFlags(DzProperty.AllAffectViews)) {
      // Keeps indices 0 and 1 and resets any higher index to 0 before the deferred update.
      if (selectedTab > 1) {
        selectedTab = 0;
      }
        scheduleTabUpdate(changeEvent.mask);
    }
  }

  public void onLabelSelected(ChangeEvent2 changeEvent) {
    if (changeEvent.hasFlag(DzProperty.AllAffectViews)) {
        scheduleTabUpdate(changeEvent.source.flags);
    }
  }

  /**
   * The flag is read only during a full rebuild, where it goes into the builder's bundle.
   */
  public void setNewBarcodeUi(boolean newBarcodeUi) {
    this.newBarcodeUi = newBarcodeUi;
    // AffectProp forces a full menu rebuild so the barcode UI choice takes effect.
    rebuildMenu(DzProperty.AffectProp);
  }

}
