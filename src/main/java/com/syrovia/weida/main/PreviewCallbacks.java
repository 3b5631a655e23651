package com.syrovia.weida.main;

import android.app.Activity;
import android.widget.EditText;

import app.res3.ScanHelper;

import com.syrovia.common.DzArrayList;
import com.syrovia.view.DzActivity;

import java.util.Comparator;

/**
 * Callbacks of the data select preview screens of versions A and B; each screen hands them its
 * search field and its result through Host.
 */
public final class PreviewCallbacks {
    private PreviewCallbacks() {
    }

    /**
     * The pages to print: each picked page as many times as its copy count from the count screen
     * (slot 0 of the counts is the header's); with no counts, each page once.
     */
    public static DzArrayList<Integer> pagesByCount(DzArrayList<Integer> pages, DzArrayList<Integer> counts) {
        // Counts must hold at least pages.size() + 1 entries, slot 0 being skipped.
        DzArrayList<Integer> result = new DzArrayList<>();
        for (int i = 0; i < pages.size(); i++) {
            // Pages [3, 7] with counts [1, 2, 0] give [3, 3]; a count of zero or less leaves the
            // page out.
            for (int n = counts == null ? 1 : counts.get(i + 1); n > 0; n--) result.add(pages.get(i));
        }
        return result;
    }

    /** What the callbacks need from the preview screen. */
    public interface Host {
        EditText searchField();

        void confirm(Object result);
    }

    /**
     * A scanned code becomes the search text.
     */
    public static class ScanResultCallback extends ScanHelper.ScanCallback {
        private final Host host;

        public ScanResultCallback(Host host) {
            this.host = host;
        }

        @Override
        public void onResult(ScanHelper.ScanResult result) {
            // A null result or text leaves the search field as it was.
            if (result != null && result.text != null) {
                host.searchField().setText(result.text);
            }
        }
    }

    /** The selected rows in the sheet's order. */
    public static class SelectOrderComparator implements Comparator<Integer> {
        public SelectOrderComparator(Host host) {
        }

        @Override
        public int compare(Integer lhs, Integer rhs) {
            // Ascending row index, so row 2 comes before row 5.
            return Integer.compare(lhs, rhs);
        }
    }

    /**
     * The copy counts of the selected rows go back to the caller.
     */
    public static class PrintNumCallback extends DzActivity.ResultCallback {
        private final Host host;

        public PrintNumCallback(Host host) {
            this.host = host;
        }

        @Override
        public void onResult(Activity resultActivity, Object data) {
            // The data is passed on unchanged, null included.
            host.confirm(data);
        }
    }
}
