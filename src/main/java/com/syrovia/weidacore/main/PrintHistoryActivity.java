/*
 * Lists the print history kept on disk under AppPaths.HISTORY_DIR, one directory per day, and
 * shows either a grid of days or the labels of a single day. reloadDates scans the day directories
 * on a WorkThread and hands the result to the main looper, where loadCurrentLabels picks the first
 * day that still has labels and refreshUi switches between the two views. The static filterKey,
 * set by launch before the activity starts, limits both days and labels to file names that contain
 * its base name. A handler registered with HistoryManager.piLabelChanged in onCreate and removed
 * in onDestroy rescans after label-list changes and after a whole day is deleted.
 */
package com.syrovia.weidacore.main;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.cloud.history.HistoryManager;
import com.syrovia.cloud.label.OpenedLabels;
import com.syrovia.common.PathUtils;
import com.syrovia.common.ScreenUtils;
import com.syrovia.common.WorkThread;
import com.syrovia.common.StringUtils;
import com.syrovia.common.FileUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidacore.adapter.HistoryDatesAdapter;
import com.syrovia.weidacore.adapter.HistoryLabelsAdapter;
import com.syrovia.weidacore.base.MyActivity;
import app.resources2.ColorResources;
import app.resources2.DimensionResources;
import app.resources2.DrawableIds;
import app.resources2.LayoutRes;
import app.resources2.StringIds;
import app.resources2.ViewIds;
import com.syrovia.weidabase.view.HistoryImagePopupView;
import app.storage.AppPaths;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class PrintHistoryActivity extends MyActivity {
   /**
    * Message code for refreshHandler; any message with it runs refreshUi on the main thread.
    */
   private final int refreshMessage = 0;
   /**
    * Sent by onDeleteButtonClick to labelChangedHandler so that a deleted day causes the same
    * rescan as a label-list change from HistoryManager.
    */
   private final int deleteMessage = 2;
   /**
    * Both accepted message codes lead to reloadDates; returning true marks the message as handled.
    */
   private final Handler labelChangedHandler = ViewHandlers.createHandler(msg -> {
      if (msg.what == HistoryManager.WhatHistoryLabelList || msg.what == deleteMessage) {
         this.reloadDates();
      }

      return true;
   });
   /**
    * Bound to the main looper, so runnables posted from the WorkThread in reloadDates touch fields
    * and views on the UI thread.
    */
   private final Handler refreshHandler = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
         if (msg.what == refreshMessage) {
            PrintHistoryActivity.this.refreshUi();
         }
      }
   };
   /**
    * Day directory names, sorted descending so that index 0 is the newest day.
    */
   private List<String> dates;
   /**
    * File names for the day at dateIndex; loadLabels can set this to null.
    */
   private List<String> labels;
   /**
    * Static, so it outlives one activity instance and stays in force until the next launch call;
    * null or empty means no filter.
    */
   private static String filterKey;
   /**
    * True shows the labels of one day, false shows the grid of days.
    */
   private boolean showingLabels;
   /**
    * Index into dates; higher values are older days because of the descending sort.
    */
   private int dateIndex;
   private LinearLayout emptyView;
   private AutoScaleTextView historyNumView;
   private FrameLayout labelLayout;
   private RecyclerView dateRecycler;
   private LinearLayout deleteLayout;
   private TextView deleteButton;
   private ImageView prevDateButton;
   private ImageView nextDateButton;
   private TextView tipView;
   private HistoryLabelsAdapter labelsAdapter;
   private HistoryDatesAdapter datesAdapter;
   private String title;

   public PrintHistoryActivity() {
      this.dates = new ArrayList<>();
      this.labels = new ArrayList<>();
      this.showingLabels = true;
      this.dateIndex = 0;
   }

   private void initViews() {
      LinearLayout titleBarView = findViewById(ViewIds.title_layout_view);
      titleBarView.setVisibility(View.VISIBLE);
      titleBarView.setOnClickListener(v -> {
         this.showingLabels = !this.showingLabels;
         this.refreshUi();
      });
      this.historyNumView = findViewById(ViewIds.history_num_view);
      this.emptyView = findViewById(ViewIds.history_empty_view);
      this.tipView = findViewById(ViewIds.tip_content);
      this.labelLayout = findViewById(ViewIds.history_label_layout);
      this.prevDateButton = findViewById(ViewIds.title_date_left);
      // Moves to an older day: the index rises but is clamped at the last entry, so with three
      // days index 2 stays 2.
      this.prevDateButton.setOnClickListener(v -> {
         this.showingLabels = true;
         if (this.dateIndex < this.dates.size() - 1) {
            ++this.dateIndex;
         }

         this.loadCurrentLabels();
         this.refreshUi();
      });
      this.prevDateButton.setVisibility(View.VISIBLE);
      this.nextDateButton = findViewById(ViewIds.title_date_right);
      // Moves to a newer day, stopping at index 0.
      this.nextDateButton.setOnClickListener(v -> {
         this.showingLabels = true;
         if (this.dateIndex > 0) {
            --this.dateIndex;
         }

         this.loadCurrentLabels();
         this.refreshUi();
      });
      this.nextDateButton.setVisibility(View.VISIBLE);
      this.deleteLayout = findViewById(ViewIds.btn_delete_layout);
      this.deleteButton = findViewById(ViewIds.btn_delete);
      RecyclerView labelRecycler = findViewById(ViewIds.recycler_label);
      float labelItemWidth = ResourceUtils.getDimension(DimensionResources.dp_155);
      int labelSpanCount = this.calcColumnCount(labelItemWidth);
      labelRecycler.setLayoutManager(new GridLayoutManager(this, labelSpanCount));
      // The adapter starts with the list held in labels now; because loadLabels later replaces
      // that field, updateLabelsView hands the new list over with setLabels.
      this.labelsAdapter = new HistoryLabelsAdapter(this, this.labels) {
         @Override
         public void onEdit(String label) {
            OpenedLabels.onLabelOpened(label);
            EditorActivity.startEditorForSelect(PrintHistoryActivity.this, label);
         }

         @Override
         public void onPrint(HistoryManager.HistoryInfo h) {
            PrintHistoryTemplateActivity.launch(PrintHistoryActivity.this, h, null);
         }

         @Override
         public void onPreview(String label) {
            PrintHistoryActivity.this.runLabelTask(label);
         }

         @Override
         public void onDelete(HistoryManager.HistoryInfo h) {
            // Only the first action (position 0) deletes; no reload happens here, the list changes
            // only when labelChangedHandler receives a message.
            new AlertView(ResourceUtils.getString(StringIds.wd_tip_operation_cannot_resumed), null, ResourceUtils.getString(StringIds.DzCommon_cancel), new String[]{ResourceUtils.getString(StringIds.wd_delete_print_history)}, null, PrintHistoryActivity.this, AlertView.Style.ActionSheet, (o, position) -> {
               if (position == 0) {
                  HistoryManager.deleteHistoryLabel(h);
               }

            }).setOnDismissListener(o -> {
            }).show();
         }
      };
      labelRecycler.setAdapter(this.labelsAdapter);
      this.dateRecycler = findViewById(ViewIds.recycler_date);
      float dateItemWidth = ResourceUtils.getDimension(DimensionResources.dp_76);
      int dateSpanCount = this.calcColumnCount(dateItemWidth);
      GridLayoutManager layout = new GridLayoutManager(this, dateSpanCount);
      this.dateRecycler.setLayoutManager(layout);
      // The position refers to this.dates, which updateDatesView passes to the adapter, so grid
      // positions and dateIndex share one order.
      this.datesAdapter = new HistoryDatesAdapter(this.dates) {
         @Override
         public void onDateClick(int position) {
            PrintHistoryActivity.this.showingLabels = true;
            PrintHistoryActivity.this.dateIndex = position;
            PrintHistoryActivity.this.loadCurrentLabels();
            PrintHistoryActivity.this.refreshUi();
         }
      };
      this.dateRecycler.setAdapter(this.datesAdapter);
   }

   /**
    * Subtracts 16dp of padding from the screen width and truncates the quotient. Example: 1080px
    * at density 3 gives padding 48, and 155dp is 465px, so 1032 / 465 = 2.21 becomes 2 columns. A
    * non-positive item width yields 0.
    */
   private int calcColumnCount(float totalItemWidth) {
      int screenWidth = ScreenUtils.getScreenWidth(this);
      float padding = ScreenUtils.getDensity(this) * 16.0F;
      return totalItemWidth > 0.0F ? (int)(((float)screenWidth - padding) / totalItemWidth) : 0;
   }

   /**
    * Returns null when the day directory is missing or holds no matching history file, but an
    * empty list when files exist and none contain the filter text; loadCurrentLabels deletes the
    * directory only in the null case. The root path is joined with no separator, so it must
    * already end with one.
    */
   private List<String> loadLabels(String dateDir) {
      String rootDir = AppPaths.HISTORY_DIR;
      String dir = rootDir + dateDir;
      if (!PathUtils.exists(dir)) {
         return null;
      } else {
         List<String> labels = new ArrayList<>();
         Pattern labelPattern = FileUtils.wildcardToPattern("*#1#*.png_dtmp");
         List<String> allLabels = FileUtils.listFilesFiltered(dir, s -> {
            if (!labelPattern.matcher(s).matches()) return false;
            return HistoryManager.HistoryInfo.isValid(s);
         });
         if (allLabels != null && allLabels.size() != 0) {
            if (StringUtils.isEmpty(filterKey)) {
               labels.addAll(allLabels);
            } else {
               String fileName = FileUtils.getBaseName(filterKey);
               for (String label : allLabels) {
                  if (StringUtils.contains(label, fileName)) {
                     labels.add(label);
                  }
               }
            }

            if (labels.size() > 1) {
               labels.sort(StringUtils.descendingIgnoreCaseComparator);
            }

            return labels;
         } else {
            return null;
         }
      }
   }

   /**
    * Keeps only names of exactly eight digits. With a filter, a day is kept if any of its file
    * names contains the base name of filterKey. Never returns null: on any Throwable the list
    * collected so far is returned, unsorted.
    */
   private List<String> loadDates() {
      List<String> dates = new ArrayList<>();

      try {
         // history is stored in one directory per day, named yyyyMMdd
         Pattern datePattern = Pattern.compile("^[0-9]{8}$", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
         ArrayList<String> allDates = FileUtils.listFilesFiltered(AppPaths.HISTORY_DIR,
               s -> datePattern.matcher(s).matches());
         if (allDates != null) {
            if (StringUtils.isEmpty(filterKey)) {
               dates.addAll(allDates);
            } else {
               String fileName = FileUtils.getBaseName(filterKey);
               for (String date : allDates) {
                  // This check lists every file name, not just the png_dtmp entries, so a day can
                  // pass here and still yield no labels. loadCurrentLabels then skips that day.
                  List<String> allLabels = FileUtils.listFileNames(AppPaths.HISTORY_DIR + date);
                  if (allLabels != null && allLabels.size() != 0) {
                     boolean containsFound = false;
                     for (String label : allLabels) {
                        if (StringUtils.contains(label, fileName)) {
                           containsFound = true;
                           break;
                        }
                     }

                     if (containsFound) {
                        dates.add(date);
                     }
                  }
               }
            }

            // Eight-digit names sort descending as text in the same order as newest first.
            if (dates.size() > 1) {
               dates.sort(StringUtils.descendingIgnoreCaseComparator);
            }

            return dates;
         } else {
            return dates;
         }
      } catch (Throwable e) {
         e.printStackTrace();
         return dates;
      }
   }

   /**
    * Inserts dashes after the fourth and sixth digits, so "12345678" becomes "1234-56-78"; any
    * other name falls back to the generic history title.
    */
   private String formatDateTitle(String date) {
      Pattern datePattern = Pattern.compile("^[0-9]{8}$", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
      return !datePattern.matcher(date).matches() ? ResourceUtils.getString(StringIds.wd_printing_history) : date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
   }

   /**
    * Shows the labels of dates[dateIndex], or switches to the date grid when the index is past the
    * end. A day whose label list comes back null is deleted from disk, one that comes back empty
    * is only skipped, and the call recurses from index 0. Each pass removes one entry from dates,
    * so the recursion ends once
    * dates is empty or a day with labels is found.
    */
   private void loadCurrentLabels() {
      // Past the end, only the view mode changes; title keeps its previous value.
      if (this.dates == null || this.dates.size() <= this.dateIndex) {
         this.showingLabels = false;
      } else {
         String date = this.dates.get(this.dateIndex);
         this.labels = this.loadLabels(date);
         // This replaces labels, while labelsAdapter still holds the old list until
         // updateLabelsView runs.
         if (this.labels != null && this.labels.size() != 0) {
            this.title = this.formatDateTitle(date);
         } else {
            // a day with no usable history left has its directory dropped; either way retry with the first day
            if (this.labels == null) {
               PathUtils.delete(AppPaths.HISTORY_DIR + date);
            }
            this.dates.remove(this.dateIndex);
            this.dateIndex = 0;
            this.loadCurrentLabels();
         }
      }
   }

   /**
    * Runs the disk scan on a WorkThread and posts message 0 so that refreshUi runs on the main
    * looper. The fields dates, labels and showingLabels are written on the main looper from the
    * result of the scan.
    */
   private void reloadDates() {
      (new WorkThread() {
         @Override
         public void loop() {
            List<String> newDates = PrintHistoryActivity.this.loadDates();
            // Runs after onCreate returns when called from there, because onCreate itself runs on
            // the main looper, so the views from initViews already exist.
            PrintHistoryActivity.this.refreshHandler.post(() -> {
               PrintHistoryActivity.this.dates = newDates;
               if (PrintHistoryActivity.this.dates != null && PrintHistoryActivity.this.dates.size() != 0) {
                  PrintHistoryActivity.this.loadCurrentLabels();
                  // Both branches post refreshMessage so refreshUi runs after the fields are
                  // updated.
                  PrintHistoryActivity.this.refreshHandler.sendEmptyMessage(refreshMessage);
               } else {
                  PrintHistoryActivity.this.showingLabels = false;
                  PrintHistoryActivity.this.refreshHandler.sendEmptyMessage(refreshMessage);
               }
            });

         }
      }).start(4);
   }

   private void updateDatesView() {
      // The field may have been replaced by reloadDates, so the adapter gets the current list each
      // time.
      this.datesAdapter.setDates(this.dates);
      this.datesAdapter.notifyDataSetChanged();
   }

   /**
    * Rereads the current day from disk even when loadCurrentLabels has just done so. When
    * dateIndex is out of range the title is cleared but labels keeps its last list, and
    * historyNumView keeps its old text whenever the list is empty.
    */
   private void updateLabelsView() {
      if (this.dates != null && this.dates.size() > this.dateIndex) {
         String date = this.dates.get(this.dateIndex);
         this.title = this.formatDateTitle(date);
         this.labels = this.loadLabels(date);
      } else {
         this.title = "";
      }

      this.setTitle(this.title);
      if (this.labels != null && this.labels.size() > 0) {
         this.historyNumView.setText(StringUtils.formatString(StringIds.wd_history_date_print_num, this.labels.size()));
      }

      this.labelsAdapter.setLabels(this.labels);
      this.labelsAdapter.notifyDataSetChanged();
   }

   private void initTexts() {
      this.deleteButton.setText(ResourceUtils.getString(StringIds.wd_tip_delete_allday_printer_history));
      this.tipView.setText(ResourceUtils.getString(StringIds.wd_message_no_history_was_found));
   }

   /**
    * With no days only the empty view and generic title are shown; the label and date areas keep
    * their last visibility.
    */
   private void refreshUi() {
      if (this.dates != null && this.dates.size() != 0) {
         this.emptyView.setVisibility(View.GONE);
         this.historyNumView.setVisibility(View.VISIBLE);
         this.prevDateButton.setVisibility(View.VISIBLE);
         this.nextDateButton.setVisibility(View.VISIBLE);

         this.prevDateButton.setImageDrawable(ResourceUtils.getDrawable(DrawableIds.nav_prev));
         this.nextDateButton.setImageDrawable(ResourceUtils.getDrawable(DrawableIds.nav_next));

         // Gray marks a direction that cannot move: with one day both arrows are gray, at index 0
         // (newest) the next arrow is gray, at the last index the previous arrow is gray.
         if (this.dates.size() == 1) {
            this.prevDateButton.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR)));
            this.nextDateButton.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR)));
         } else if (this.dateIndex == 0) {
            this.prevDateButton.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(ColorResources.DZ_WHITE_COLOR)));
            this.nextDateButton.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR)));
         } else if (this.dateIndex == this.dates.size() - 1) {
            this.prevDateButton.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR)));
            this.nextDateButton.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(ColorResources.DZ_WHITE_COLOR)));
         } else {
            this.prevDateButton.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(ColorResources.DZ_WHITE_COLOR)));
            this.nextDateButton.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(ColorResources.DZ_WHITE_COLOR)));
         }

         if (this.showingLabels) {
            this.historyNumView.setVisibility(View.VISIBLE);
            this.labelLayout.setVisibility(View.VISIBLE);
            this.dateRecycler.setVisibility(View.GONE);
            this.deleteLayout.setVisibility(View.VISIBLE);
            this.updateLabelsView();
         } else {
            this.historyNumView.setVisibility(View.GONE);
            this.labelLayout.setVisibility(View.GONE);
            this.dateRecycler.setVisibility(View.VISIBLE);
            this.deleteLayout.setVisibility(View.GONE);
            this.updateDatesView();
         }

         // Set again because the date-grid branch does not touch title and reuses the last day
         // title.
         this.setTitle(this.title);
      } else {
         this.emptyView.setVisibility(View.VISIBLE);
         this.historyNumView.setVisibility(View.GONE);
         this.prevDateButton.setVisibility(View.GONE);
         this.nextDateButton.setVisibility(View.GONE);
         this.setTitle(ResourceUtils.getString(StringIds.wd_printing_history));
      }
   }

   /**
    * filterKey must be set before the activity starts, since the new instance reads it during its
    * first scan.
    */
   public static void launch(Context context, String filterStr, DzActivity.ActivityCallback callback) {
      filterKey = filterStr;
      DzActivity.launchActivity(PrintHistoryActivity.class, context, callback);
   }

   public void runLabelTask(String label) {
      // Opens a popup built from the label file name passed by the adapter's preview callback.
      showPopup(new HistoryImagePopupView(this, label));
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(LayoutRes.activity_print_history);
      // Starts the scan first; until its result arrives, refreshUi below sees an empty dates list
      // and shows the empty view.
      this.reloadDates();
      this.initViews();
      this.initTexts();
      this.refreshUi();
      // Must be paired with the removal in onDestroy so HistoryManager stops delivering to this
      // instance.
      HistoryManager.piLabelChanged.addHandler(this.labelChangedHandler);
   }

   /**
    * Deletes the whole directory of the day at dateIndex after confirmation. Only a successful
    * delete resets the index to 0 and triggers the rescan; a failed delete leaves everything
    * unchanged.
    */
   public void onDeleteButtonClick(View v) {
      new AlertView(ResourceUtils.getString(StringIds.wd_tip_operation_cannot_resumed), null, ResourceUtils.getString(StringIds.DzCommon_cancel), new String[]{ResourceUtils.getString(StringIds.wd_tip_delete_allday_printer_history)}, null, this, AlertView.Style.ActionSheet, (o, position) -> {
         if (position == 0) {
            String label = AppPaths.HISTORY_DIR + this.dates.get(this.dateIndex);
            if (PathUtils.delete(label)) {
               this.dateIndex = 0;
               this.labelChangedHandler.sendEmptyMessage(deleteMessage);
            }
         }

      }).setOnDismissListener(o -> {
      }).show();
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // Detaches the handler so later label changes no longer reach this destroyed activity.
      HistoryManager.piLabelChanged.removeHandler(this.labelChangedHandler);
   }
}
