/*
 * Records each print as a pair of image files in a history folder, and reads their names back into
 * records, since every print setting is encoded in the file name. onPrinted builds the name from
 * the label controls, returns the record at once and writes the print and preview images on a
 * worker thread. Listeners on piLabelChanged get WhatHistoryLabelList when both saves succeed, and
 * after any delete. A name is a 19-character timestamp followed by '#'-separated fields; the field
 * after the timestamp is '1' for the preview image, and the print image's name replaces it with
 * '2'.
 */
package com.syrovia.cloud.history;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.syrovia.common.DzBitmap;
import com.syrovia.common.DzTime;
import com.syrovia.common.HandlerRegistry;
import com.syrovia.common.IntValue;
import com.syrovia.common.DzBoolean;
import com.syrovia.common.WorkThread;
import com.syrovia.common.StringUtils;
import com.syrovia.common.EnumUtils;
import com.syrovia.common.FileUtils;
import com.syrovia.common.FloatConfigValue;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.utils.EditorLength;

import java.io.File;
import java.sql.Date;
import java.util.Locale;

import app.storage.AppPaths;

public class HistoryManager {
    /**
     * One history entry, parsed from its preview file name; its fields are final, but both bitmaps
     * load lazily and recycle frees them.
     */
    public static class HistoryInfo {
        public final String labelName;
        public final String historyFile;
        public final int printPages;
        public final String printDate;
        public final String printTime;
        public final String location;
        public final String userID;
        public final String templateID;
        public final DzBitmap.Direction orientation;
        public final EditorLength labelWidth;
        public final EditorLength labelHeight;
        public final LabelControl.GapType gapType;
        public final float gapLength;
        public final int printDarkness;
        public final int printSpeed;
        public final float horizontalOffset;
        public final float verticalOffset;
        public final boolean antiColor;
        public final boolean horFlip;
        protected Bitmap bitmapPreview;
        protected Bitmap bitmapPrint;

        /**
         * info is the '#'-split name: 0 timestamp, 2 copies, 3 location, 4 user ID, 5 template ID,
         * 6 escaped label name, 7 orientation, 8–9 size, 10–11 gap, 12–13 darkness and speed,
         * 14–15 offsets, and 16–17 optional flags; index 1, the image kind, is not stored.
         */
        protected HistoryInfo(String file, String[] info) {
            this.historyFile = file;
            // Timestamp characters 0–7 are the date digits, so yyyyMMdd becomes yyyy-MM-dd;
            // characters 9–14 become HH:mm:ss, and the milliseconds at 16–18 are not kept.
            this.printDate = info[0].substring(0, 4) + "-" + info[0].substring(4, 6) + "-" + info[0].substring(6, 8);
            this.printTime = info[0].substring(9, 11) + ":" + info[0].substring(11, 13) + ":" + info[0].substring(13, 15);
            this.printPages = IntValue.parseIntOrDefault(info[2], 1);
            this.location = info[3];
            this.userID = info[4];
            this.templateID = info[5];
            this.labelName = FileUtils.unescapeFileName(info[6]);
            this.orientation = EnumUtils.parse(DzBitmap.Direction.class, info[7], DzBitmap.Direction.Normal);
            this.labelWidth = new EditorLength(info[8]);
            this.labelHeight = new EditorLength(info[9]);
            this.gapType = EnumUtils.parse(LabelControl.GapType.class, info[10], LabelControl.GapType.Gap);
            this.gapLength = FloatConfigValue.parse(info[11], 3f);
            // The writer leaves darkness and speed empty when they equal 255, which is this
            // default.
            this.printDarkness = IntValue.parseIntOrDefault(info[12], 255);
            this.printSpeed = IntValue.parseIntOrDefault(info[13], 255);
            this.horizontalOffset = FloatConfigValue.parse(info[14], 0f);
            this.verticalOffset = FloatConfigValue.parse(info[15], 0f);
            // Names with fewer fields lack the two flags, which then read as false.
            this.antiColor = info.length > 16 && DzBoolean.parse(info[16]);
            this.horFlip = info.length > 17 && DzBoolean.parse(info[17]);
        }

        /**
         * Loads the requested image on the first call and caches it, so later calls return the
         * same bitmap until recycle clears it; if loadFile gives null, nothing is cached and the
         * next call tries again.
         */
        public Bitmap getBitmap(boolean isPrint) {
            if (isPrint) {
                if (bitmapPrint == null) {
                    bitmapPrint = DzBitmap.loadFile(getFullName(true));
                }
                return bitmapPrint;
            } else {
                if (bitmapPreview == null) {
                    bitmapPreview = DzBitmap.loadFile(getFullName(false));
                }
                return bitmapPreview;
            }
        }

        public String getFullName(boolean isPrint) {
            return getFullName(historyFile, isPrint);
        }

        /**
         * Rebuilds the template path from the layout that valueOf(main, sub, copies) parsed:
         * ROOT_DIR, the location, an optional user folder, then the template ID with a .wdfx
         * extension.
         */
        public String getTemplateFile() {
            if (TextUtils.isEmpty(userID)) {
                return AppPaths.ROOT_DIR + location + File.separator + templateID + ".wdfx";
            } else {
                return AppPaths.ROOT_DIR + location + File.separator + userID + File.separator + templateID + ".wdfx";
            }
        }

        /**
         * Releases both cached bitmaps; a later getBitmap reloads them from disk.
         */
        public void recycle() {
            if (bitmapPreview != null) {
                bitmapPreview.recycle();
                bitmapPreview = null;
            }
            if (bitmapPrint != null) {
                bitmapPrint.recycle();
                bitmapPrint = null;
            }
        }

        /**
         * Accepts only preview names: at least 33 characters, with "#1#" right after the
         * 19-character timestamp, so a print name, which has '2' there, is rejected.
         */
        public static boolean isValid(String file) {
            if (TextUtils.isEmpty(file)) {
                return false;
            }
            if (file.length() < 33) {
                return false;
            }
            if (file.charAt(19) != '#') {
                return false;
            }
            if (file.charAt(20) != '1') {
                return false;
            }
            if (file.charAt(21) != '#') {
                return false;
            }
            return true;
        }

        public static HistoryInfo valueOf(String file) {
            if (!isValid(file)) {
                return null;
            }
            String fileName = FileUtils.buildFilePath(file, "", "");
            String[] info = StringUtils.splitByChar(fileName, '#');
            return info != null && info.length >= 15 ? new HistoryInfo(file, info) : null;
        }

        /**
         * A print name keeps the timestamp and '#', puts '2' in place of all the rest, then
         * re-adds the extension. Both images go under HISTORY_DIR in a folder named by the first 8
         * timestamp characters, the date, so each day's prints share one folder.
         */
        public static String getFullName(String file, boolean isPrint) {
            if (isPrint) {
                file = file.substring(0, 20) + "2" + FileUtils.getExtension(file);
            }
            return AppPaths.HISTORY_DIR + file.substring(0, 8) + File.separator + file;
        }

        /**
         * Re-stamps a valid name with createTime and keeps everything from the first '#' on, so
         * the entry takes that time instead of the one in the name.
         */
        public static HistoryInfo valueOf(String file, Date createTime) {
            if (!isValid(file)) {
                return null;
            }
            int pos = file.indexOf('#');
            if (pos < 0) {
                return null;
            }
            return valueOf(DzTime.formatTimeWithPattern(createTime, "yyyyMMdd-HHmmss-SSS") + file.substring(pos));
        }

        /**
         * Builds an entry for a print about to be saved. Returns null without main, or when the
         * label's folder is not ROOT_DIR/location or ROOT_DIR/location/userID.
         */
        public static HistoryInfo valueOf(LabelControl main, LabelControl sub, int copies) {
            if (main == null) {
                return null;
            }
            // The sub control's file, when given, decides the folder; the template ID below still
            // comes from main.
            String fileName = FileUtils.getParentPath(sub != null ? sub.getFileName() : main.getFileName());
            String basePath = AppPaths.ROOT_DIR;
            if (!StringUtils.startsWithIgnoreCase(fileName, basePath)) {
                return null;
            }

            // For example, a parent of ROOT_DIR + "a/b" splits into location "a" and user "b"; a
            // third part is allowed only when it is empty.
            String[] info = StringUtils.splitByChar(fileName.substring(basePath.length()), File.separatorChar);
            if (info == null || info.length < 1 || info.length > 3) {
                return null;
            }
            String location;
            String userID;
            if (info.length == 1) {
                location = StringUtils.nullToEmpty(info[0]);
                userID = "";
            } else {
                if (info.length != 2 && (info.length != 3 || !TextUtils.isEmpty(info[2]))) {
                    return null;
                }
                location = StringUtils.nullToEmpty(info[0]);
                userID = StringUtils.nullToEmpty(info[1]);
            }
            String name = FileUtils.buildFilePath(main.getFileName(), "", "");
            int number = main.getPrintDarkness();
            // A darkness or speed of 255 is written as an empty field.
            String darkness = (number == 255) ? "" : "" + number;
            number = main.getPrintSpeed();
            String speed = (number == 255) ? "" : "" + number;
            // Locale.ROOT keeps '.' as the decimal mark in the %f fields whatever the device
            // locale. The field order must match the constructor's indices, and the result is
            // parsed back through valueOf(String), so a name it rejects gives null.
            return valueOf(String.format(Locale.ROOT, "%s#%d#%d#%s#%s#%s#%s#%s#%s#%s#%s#%f#%s#%s#%f#%f#%d#%d%s",
                    DzTime.getCurrentTimeWithPattern("yyyyMMdd-HHmmss-SSS"),
                    1,
                    copies,
                    location,
                    userID,
                    name,
                    FileUtils.escapeFileName(main.getLabelName()),
                    main.getOrientation(),
                    new EditorLength(main.getWidth()).toSimpleString(),
                    new EditorLength(main.getHeight()).toSimpleString(),
                    main.getGapType(),
                    main.getGapLength(),
                    darkness,
                    speed,
                    main.getHorOffset(),
                    main.getPrintVerOffset(),
                    main.isAntiColor() ? 1 : 0,
                    main.isHorFlip() ? 1 : 0,
                    ".png_dtmp"
            ));
        }
    }

    public static final int WhatHistoryLabelList = 1;
    public static final HandlerRegistry piLabelChanged = new HandlerRegistry();
    /**
     * Matches the extension appended to names built in valueOf(main, sub, copies).
     */
    public static final String ExtName = ".png_dtmp";

    public static void init(Context context) {
    }

    public static void fini() {
    }

    /**
     * Deletes the print image first; the preview is deleted, and the bitmaps freed, only if that
     * succeeds, since && stops early. Listeners are notified whatever the outcome.
     */
    public static void deleteHistoryLabel(HistoryInfo hi) {
        if (hi != null) {
            if (FileUtils.deleteFile(hi.getFullName(true))
                    && FileUtils.deleteFile(hi.getFullName(false))) {
                hi.recycle();
            }
            piLabelChanged.sendCode(WhatHistoryLabelList);
        }
    }

    /**
     * Takes ownership of both bitmaps: every path recycles them, so callers must not use them
     * after this call. Returns null unless both bitmaps are present and a record can be built.
     */
    public static HistoryInfo onPrinted(LabelControl main, LabelControl sub, final Bitmap bitmapPreview, final Bitmap bitmapPrint, int copies) {
        if (bitmapPreview == null) {
            if (bitmapPrint != null) {
                bitmapPrint.recycle();
            }
            return null;
        }
        if (bitmapPrint == null) {
            bitmapPreview.recycle();
            return null;
        }
        final HistoryInfo hi = HistoryInfo.valueOf(main, sub, copies);
        if (hi != null) {
            // The entry is returned before the files exist; the worker saves them and only then
            // notifies listeners, so readers should wait for WhatHistoryLabelList.
            new WorkThread() {
                @Override
                public void loop() {
                    String bmpOut = hi.getFullName(false);
                    String bmpPrint = hi.getFullName(true);
                    // Both paths share one day folder, so creating the preview's parent folder
                    // also covers the print file.
                    FileUtils.ensureDirExists(FileUtils.getParentPath(bmpOut));
                    // The print image is saved first. If that fails, the preview is not written
                    // and no notification is sent, but both bitmaps are still recycled.
                    if (DzBitmap.save(bitmapPrint, bmpPrint) && DzBitmap.save(bitmapPreview, bmpOut)) {
                        piLabelChanged.sendCode(WhatHistoryLabelList);
                    }
                    bitmapPreview.recycle();
                    bitmapPrint.recycle();
                }
            }.start(4);
            return hi;
        } else {
            bitmapPreview.recycle();
            bitmapPrint.recycle();
            return null;
        }
    }
}
