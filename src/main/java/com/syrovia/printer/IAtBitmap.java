/*
 * Supplies a print job's pages, with one bitmap for each page.
 */
package com.syrovia.printer;

import android.graphics.Bitmap;

import java.util.List;

/**
 * 以位图打印的任务对象，每一页一个位图（DzPrinter.print(IAtBitmap, Bundle)）。
 */
public interface IAtBitmap {
    List<Bitmap> getJobPages();
}
