/*
 * Reads a label image from disk, decodes one QR code and one one-dimensional barcode locally with
 * ZXing, and sends the image twice to an online OCR service: first in "accurate" mode for text
 * lines, then in "table" mode for tables. When both JSON replies arrive, Gson parses them and the
 * results go onto the current LabelControl. Either new text, table, QR and barcode controls are
 * created, or recognized text is written into existing controls that contain the centre of each
 * recognized region. Every image-pixel coordinate is scaled to label units by multiplying by the
 * label width or height and dividing by the image width or height. The label and activity live in
 * fields of one shared instance, so parse must set the label before results are applied.
 */
package ai.parse;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.syrovia.cloud.ocr.OCROnline;
import com.syrovia.cloud.ocr.OnResultListener;
import com.syrovia.cloud.ocr.model.OcrError;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContainerControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.editor.label.control.TableControl;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.dialog.SelectImageButtonDialog;
import com.syrovia.weidacore.data.OCRNormalData;
import com.syrovia.weidacore.data.OCRTableData;
import com.syrovia.weidacore.data.OnAiRecognizeCallback;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.gson.Gson;

import app.observe.ItemCollection;
import app.resources2.DrawableIds;
import app.resources2.StringIds;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

import com.google.zxing.common.HybridBinarizer;

import com.google.zxing.qrcode.QRCodeReader;

import com.google.zxing.oned.MultiFormatOneDReader;

/**
 * One shared helper whose fields carry state between parse and the asynchronous OCR callbacks.
 * labelControl is read when the results arrive, so it is whichever label the most recent parse
 * call stored.
 */
public class AiParseHelper {
  /**
   * Created lazily by getInstance and reused by every later caller.
   */
  private static AiParseHelper instance;
  private final String tag = "AiParseHelper";
  /**
   * Used only to reach the fragment manager when the mode dialog is shown; replaced by each
   * getInstance call.
   */
  private static CmActivity activity;
  /**
   * Target label for all results. Its width and height are the label units every image coordinate
   * is scaled into, and each fill or build method returns without changes while it is null.
   */
  private LabelControl labelControl;
  /**
   * When true, parse never asks the user and always creates new controls through
   * applyResultsToLabel.
   */
  private boolean manualMode;

  public AiParseHelper() {

  }

  /**
   * Offers two choices: index 0 fills existing controls, index 1 creates new ones. Index 1 always
   * goes to applyResultsToLabel. Index 0 goes to applyAllResults, unless the label holds no
   * content control at the moment of the tap; then new controls are created, because there would
   * be nothing to fill.
   */
  private void showModeDialog(OCRNormalData normalData, OCRTableData tableData, Result qrCode, Result barCode,
      int width, int height) {
    ArrayList<Drawable> drawables = new ArrayList<>();
    drawables.add(ResourceUtils.getDrawable(DrawableIds.edit_ai_auto));
    drawables.add(ResourceUtils.getDrawable(DrawableIds.edit_ai_new));
    ArrayList<String> texts = new ArrayList<>();
    texts.add(ResourceUtils.getString(StringIds.wd_select_mode_of_use_auto));
    texts.add(ResourceUtils.getString(StringIds.wd_select_mode_of_use_new));
    SelectImageButtonDialog dialog = new SelectImageButtonDialog(ResourceUtils.getString(StringIds.wd_select_mode_of_use),
        drawables, texts, i -> {
      boolean hasContentControl = this.containsContentControl(this.labelControl);
      // && binds tighter than ||, so this reads as (no content control and choice 0) or choice 1.
      if (!hasContentControl && i == 0 || i == 1) {
        this.applyResultsToLabel(normalData, tableData, qrCode, barCode, width, height);
      } else {
        this.applyAllResults(normalData, tableData, qrCode, barCode, width, height);
      }
    });
    // The dialog is posted with a 500 ms delay on the shared handler, using the activity last
    // passed to getInstance.
    ViewHandlers.getHandler().postDelayed(() -> {
      dialog.show(activity.getSupportFragmentManager(), "InsertAiFragment");
    }, 500);
  }

  /**
   * Order matters when regions overlap: table words are written first, then OCR lines. A content
   * control whose area holds both a table cell centre and a line centre ends up with the line's
   * words.
   */
  private void applyAllResults(OCRNormalData normalData, OCRTableData tableData, Result qrCode, Result barCode, int width,
      int height) {
    this.fillTables(tableData, width, height);
    this.fillNormalData(normalData, this.labelControl, width, height);
    this.applyQrResult(qrCode, width, height);
    this.applyBarcodeResult(barCode, width, height);
  }

  /**
   * Works like applyQrResult but for non-QR results. It takes the bounding box of the result
   * points, maps a hit point into label units, and sets the decoded text on every BarcodeControl
   * among the label's direct children that reports Inside for that point.
   */
  private void applyBarcodeResult(Result barCode, int width, int height) {
    if (barCode != null && this.labelControl != null && barCode.getBarcodeFormat() != BarcodeFormat.QR_CODE) {
      float labelWidth = this.labelControl.getWidth();
      float labelHeight = this.labelControl.getHeight();
      String info = barCode.getText();
      ResultPoint[] points = barCode.getResultPoints();
      // With no result points there is nothing to locate, so no control is changed.
      if (points != null && points.length != 0) {
        ResultPoint p = points[0];
        float minx = p.getX();
        float maxx = p.getX();
        float miny = p.getY();
        float maxy = p.getY();
        if (points.length > 1) {
          for (int i = 1; i < points.length; i++) {
            p = points[i];
            minx = Math.min(minx, p.getX());
            maxx = Math.max(maxx, p.getX());
            miny = Math.min(miny, p.getY());
            maxy = Math.max(maxy, p.getY());
          }
        }
        // Example: an image 1000 px wide and 500 px high, a 50 x 25 label, and points spanning x
        // 300..700 at y 200. Then pw = 400, lx = 15, ly = 10, and lw = max(50*400/1000,
        // 25*133.3/500) = max(20, 6.67) = 20. The hit point is (25, 10).
        float pw = maxx - minx;
        float lx = minx * labelWidth / width;
        float ly = miny * labelHeight / height;
        // barcode height is estimated as a third of its width
        float lw = Math.max(labelWidth * pw / width, labelHeight * (pw / 3.0F) / height);
        PointF pointF = new PointF();
        // The hit-test point is centred horizontally on a span of lw and vertically on the scan line.
        pointF.x = lx + lw / 2.0F;
        pointF.y = ly + (maxy - miny) * labelHeight / height / 2.0F;
        // Only direct children of the label are checked, so a BarcodeControl nested inside another
        // container is not reached. Every matching control receives the same text.
        List<BaseControl> children = this.labelControl.getChildren2().getItems();
        if (children != null) {
          for (Object child : children) {
            if (child instanceof BarcodeControl) {
              BarcodeControl bc = (BarcodeControl) child;
              BaseControl.HitTestResult result = bc.hitTest(pointF);
              if (result != null && result.position == BaseControl.HitTestPosition.Inside) {
                bc.setContent(info);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Finds the bounding box of the QR result points in image pixels, turns it into a square in
   * label units, and hit-tests the square's centre against each QRCodeControl among the label's
   * direct children. Each control that reports Inside receives the decoded text.
   */
  private void applyQrResult(Result qrCode, int width, int height) {
    if (qrCode == null) {
      return;
    }

    if (this.labelControl == null) {
      return;
    }

    ResultPoint[] points = qrCode.getResultPoints();
    if (points != null && points.length != 0) {
      float scaleWidth = this.labelControl.getWidth();
      float scaleHeight = this.labelControl.getHeight();
      String content = qrCode.getText();
      ResultPoint p = points[0];
      float minx = p.getX();
      float maxx = p.getX();
      float miny = p.getY();
      float maxy = p.getY();
      if (points.length > 1) {
        for (int i = 1; i < points.length; i++) {
          p = points[i];
          minx = Math.min(minx, p.getX());
          maxx = Math.max(maxx, p.getX());
          miny = Math.min(miny, p.getY());
          maxy = Math.max(maxy, p.getY());
        }
      }
      float oriX = minx * scaleWidth / width;
      float oriY = miny * scaleHeight / height;
      // The square's side is the larger of the scaled horizontal and vertical spans. Example:
      // points spanning x 100..300 and y 50..250 in a 1000 x 1000 image on a 40 x 40 label give
      // origin (4, 2), side 8 and hit point (8, 6).
      float oriWidth = Math.max(scaleWidth * (maxx - minx) / width, scaleHeight * (maxy - miny) / height);
      PointF pointF = new PointF();
      pointF.x = oriX + oriWidth / 2.0F;
      pointF.y = oriY + oriWidth / 2.0F;
      List<BaseControl> children = this.labelControl.getChildren2().getItems();
      if (children == null) {
        return;
      }

      // Controls are not removed or added here; only the content of every hit QRCodeControl
      // changes.
      for (Object child : children) {
        if (child instanceof QRCodeControl) {
          QRCodeControl ctl = (QRCodeControl) child;
          BaseControl.HitTestResult result = ctl.hitTest(pointF);
          if (result != null && result.position == BaseControl.HitTestPosition.Inside) {
            ctl.setContent(content);
          }
        }
      }
    }
  }

  /**
   * Walks the control tree depth first. Content controls are filled from the table result,
   * containers are descended into, and any other control type is ignored. The ContentControl test
   * comes first, so a control matching both types is treated as content.
   */
  private void fillTableResult(OCRTableData.TableResult result, BaseControl control, int oriWidth, int oriHeight) {
    if (control == null) {
      return;
    }
    if (control instanceof ContentControl) {
      fillTableControl(result, (ContentControl) control, oriWidth, oriHeight);
    } else {
      if (control instanceof ContainerControl) {
        List<BaseControl> children = ((ContainerControl) control).getChildren2().getItems();
        if (children == null || children.isEmpty()) {
          return;
        }

        for (BaseControl ctl : children) {
          fillTableResult(result, ctl, oriWidth, oriHeight);
        }
      }
    }
  }

  /**
   * Tries body cells, then footer cells, then header cells. It returns at the first region whose
   * centre, scaled into label units, lies inside the control. Each control therefore gets at most
   * one string per table result, and body text wins over footer and header text at the same spot.
   */
  private void fillTableControl(OCRTableData.TableResult result, ContentControl contentControl, int oriWidth, int oriHeight) {
    if (contentControl == null || result == null || labelControl == null) {
      return;
    }

    float labelWidth = labelControl.getWidth();
    float labelHeight = labelControl.getHeight();

    // 填充表体
    List<OCRTableData.TableCell> tableCells = result.body;
    if (tableCells != null && !tableCells.isEmpty()) {
      for (OCRTableData.TableCell tableCell : tableCells) {
        RectF bodyRect = tableCell.getRectF();
        RectF rect = new RectF();
        // Each edge is divided by the image size and then multiplied by the label size. For
        // example, a left edge at 400 px in a 1000 px image on a 50-unit label becomes 20.
        rect.left = bodyRect.left / oriWidth * labelWidth;
        rect.right = bodyRect.right / oriWidth * labelWidth;
        rect.top = bodyRect.top / oriHeight * labelHeight;
        rect.bottom = bodyRect.bottom / oriHeight * labelHeight;
        PointF pointFTCell = new PointF();
        // Only the cell centre is tested, so a control that overlaps a cell without containing its
        // centre keeps its content.
        pointFTCell.x = (rect.left + rect.right) / 2.0F;
        pointFTCell.y = (rect.top + rect.bottom) / 2.0F;
        BaseControl.HitTestResult result1 = contentControl.hitTest(pointFTCell);
        if (result1 != null && result1.position == BaseControl.HitTestPosition.Inside) {
          contentControl.setContent(tableCell.words);
          return;
        }
      }
    }

    // Footer cells are reached only when no body cell centre fell inside the control.
    List<OCRTableData.TableFooter> tableFoots = result.footer;
    if (tableFoots != null && !tableFoots.isEmpty()) {
      for (OCRTableData.TableFooter tableFoot : tableFoots) {
        RectF bodyRect = tableFoot.getRectF();
        RectF rect = new RectF();
        rect.left = bodyRect.left / oriWidth * labelWidth;
        rect.right = bodyRect.right / oriWidth * labelWidth;
        rect.top = bodyRect.top / oriHeight * labelHeight;
        rect.bottom = bodyRect.bottom / oriHeight * labelHeight;
        PointF pointFTCell = new PointF();
        pointFTCell.x = (rect.left + rect.right) / 2.0F;
        pointFTCell.y = (rect.top + rect.bottom) / 2.0F;
        BaseControl.HitTestResult result1 = contentControl.hitTest(pointFTCell);
        if (result1 != null && result1.position == BaseControl.HitTestPosition.Inside) {
          contentControl.setContent(tableFoot.words);
          return;
        }
      }
    }

    // 填充表头
    List<OCRTableData.TableHeader> tableHeaders = result.header;
    // Headers are the last fallback; with none, the control keeps whatever it had.
    if (tableHeaders == null || tableHeaders.isEmpty()) {
      return;
    }

    for (OCRTableData.TableHeader tableHeader : tableHeaders) {
        RectF headerRect = tableHeader.getRectF();
        RectF rect = new RectF();
        rect.left = headerRect.left / oriWidth * labelWidth;
        rect.right = headerRect.right / oriWidth * labelWidth;
        rect.top = headerRect.top / oriHeight * labelHeight;
        rect.bottom = headerRect.bottom / oriHeight * labelHeight;
        PointF pointFTCell = new PointF();
        pointFTCell.x = (rect.left + rect.right) / 2.0F;
        pointFTCell.y = (rect.top + rect.bottom) / 2.0F;
        BaseControl.HitTestResult result1 = contentControl.hitTest(pointFTCell);
        if (result1 != null && result1.position == BaseControl.HitTestPosition.Inside) {
          contentControl.setContent(tableHeader.words);
          return;
        }
      }
  }

  /**
   * Each table result is matched against the whole label tree. With several tables, a later
   * table's match replaces text written by an earlier one in the same control.
   */
  private void fillTables(OCRTableData imageTableData, int oriWidth, int oriHeight) {
    if (imageTableData == null) {
      return;
    }

    List<OCRTableData.TableResult> tableResults = imageTableData.tables_result;
    if (tableResults != null && !tableResults.isEmpty()) {
      for (OCRTableData.TableResult tr : tableResults) {
          fillTableResult(tr, this.labelControl, oriWidth, oriHeight);
      }
    }
  }

  /**
   * Same depth-first walk as fillTableResult, filling content controls from the general OCR lines
   * instead of table cells.
   */
  private void fillNormalData(OCRNormalData normalData, BaseControl control, int oriWidth, int oriHeight) {
    if (control == null) {
      return;
    }

    if (control instanceof ContentControl) {
      fillLineData(normalData, (ContentControl) control, oriWidth, oriHeight);
    } else if (control instanceof ContainerControl) {
      List<BaseControl> children = ((ContainerControl) control).getChildren2().getItems();
      if (children == null || children.isEmpty()) {
        return;
      }

      for (BaseControl ctl : children) {
        fillNormalData(normalData, ctl, oriWidth, oriHeight);
      }
    }
  }

  /**
   * Tests every OCR line against the control with no early exit. When several line centres fall
   * inside one control, the last such line in words_result order is the content left behind.
   */
  private void fillLineData(OCRNormalData normalData, ContentControl control, int oriWidth, int oriHeight) {
    if (control == null || normalData == null) {
      return;
    }

    List<OCRNormalData.LineData> lineDatas = normalData.words_result;
    if (lineDatas != null && !lineDatas.isEmpty()) {
      if (labelControl == null) {
        return;
      }

      float labelWidth = labelControl.getWidth();
      float labelHeight = labelControl.getHeight();
      ArrayList<OCRNormalData.LineData> lines = new ArrayList<>(normalData.words_result);
      Iterator lineIterator = lines.iterator();
      while (lineIterator.hasNext()) {
        OCRNormalData.LineData lineData = (OCRNormalData.LineData) lineIterator.next();

        // The OCR location is left, top, width and height in image pixels. The right and bottom
        // edges are built as left + width and top + height, then scaled and truncated to int. For
        // example, left 100 and width 200 in a 1000 px image on a 50-unit label give left 5 and
        // right 15, with centre x = 10.
        Rect contentRect = new Rect((int) (lineData.location.left * labelWidth / oriWidth),
            (int) (lineData.location.top * labelHeight / oriHeight),
            (int) ((lineData.location.left + lineData.location.width) * labelWidth / oriWidth),
            (int) ((lineData.location.top + lineData.location.height) * labelHeight / oriHeight));
        PointF pointF = new PointF();
        pointF.x = (contentRect.left + contentRect.right) / 2.0F;
        pointF.y = (contentRect.top + contentRect.bottom) / 2.0F;
        BaseControl.HitTestResult result = control.hitTest(pointF);
        if (result != null && result.position == BaseControl.HitTestPosition.Inside) {
          control.setContent(lineData.words);
        }
      }
    }
  }

  /**
   * The activity is updated on every call, so the latest caller's activity is used.
   */
  public static AiParseHelper getInstance(CmActivity cmActivity) {
    // The object is created on the first call; every later call returns that same object and only
    // replaces the activity.
    if (instance == null) {
      synchronized (AiParseHelper.class) {
        if (instance == null) {
          instance = new AiParseHelper();
        }
      }
    }
    activity = cmActivity;
    return instance;
  }

  /**
   * Builds a new TableControl from one OCR table. Body cells give the grid extent, the cell words,
   * single-span column widths and row heights, and merged ranges. Widths left over by spanning
   * cells fill unknown columns or rows, the merges are applied, and the table is placed at the
   * scaled table frame and added to the label. Nothing is added when body is null or empty.
   */
  private void buildTable(OCRTableData.TableResult result, int oriWidth, int oriHeight) {
    if (result == null) {
      return;
    }

    if (this.labelControl == null) {
      return;
    }

    float labelWidth = this.labelControl.getWidth();
    float labelHeight = this.labelControl.getHeight();
    TableControl tableControl = (TableControl) this.labelControl.createControl("Table");
    float x = result.getTableX();
    float y = result.getTableY();
    float w = result.getTableWidth();
    float h = result.getTableHeight();
    // The table frame moves from image pixels to label units; the same scaling is used for widths
    // and heights below.
    x = x / oriWidth * labelWidth;
    y = y / oriHeight * labelHeight;
    w = w / oriWidth * labelWidth;
    h = h / oriHeight * labelHeight;
    List<OCRTableData.TableCell> datas = result.body;
    if (datas != null) {
      if (!datas.isEmpty()) {
        int minCol = 0;
        int maxRow = 0;
        int minRow = 0;
        int maxCol = 0;
        ArrayList<Rect> mergeCells = new ArrayList<>();
        Map<Integer, Float> columnWidthMap = new HashMap<>();
        Map<Integer, Float> rowHeightMap = new HashMap<>();
        // First pass: start indices set the grid minimum and end indices set the grid maximum.
        // Ends are exclusive, since a single-column cell has col_end - col_start == 1. If two
        // single-span cells share a column or row, the later cell's size is kept.
        for (int i = 0; i < datas.size(); i++) {
          OCRTableData.TableCell tableCell = datas.get(i);
          int colStart = tableCell.col_start;
          int colEnd = tableCell.col_end;
          int rowStart = tableCell.row_start;
          int rowEnd = tableCell.row_end;
          if (i == 0) {
            minCol = colStart;
            maxRow = rowEnd;
            minRow = rowStart;
            maxCol = colEnd;
          } else {
            minCol = Math.min(minCol, colStart);
            maxCol = Math.max(maxCol, colEnd);
            minRow = Math.min(minRow, rowStart);
            maxRow = Math.max(maxRow, rowEnd);
          }

          // Example: a cell with rows 1..3 and columns 0..2 is stored as left = 1, top = 0, right
          // = 2, bottom = 1, meaning inclusive last row 2 and last column 1.
          if (colEnd - colStart > 1 || rowEnd - rowStart > 1) {
            // merged cell: left/right hold rows, top/bottom hold columns
            Rect rect = new Rect();
            rect.left = rowStart;
            rect.top = colStart;
            rect.right = rowEnd - 1;
            rect.bottom = colEnd - 1;
            mergeCells.add(rect);
          }
          float cw = tableCell.getWidth();
          float ch = tableCell.getHeight();
          if (colEnd - colStart == 1) {
            columnWidthMap.put(colStart, cw);
          }

          if (rowEnd - rowStart == 1) {
            rowHeightMap.put(rowStart, ch);
          }
        }

        // Counts are end minus start. Column indices 0..4 give 4 columns, and a grid starting at
        // column 1 still counts only the columns between its minimum and maximum.
        int columnCount = maxCol - minCol;
        int rowCount = maxRow - minRow;
        tableControl.setColumnCount(columnCount);
        tableControl.setRowCount(rowCount);
        List<BaseControl> children = tableControl.getChildren2().getItems();
        AbstractCollection columnWidths = tableControl.getColumnWidths();
        AbstractCollection rowHeights = tableControl.getRowHeights();

        for (int i = 0; i < datas.size(); i++) {
          OCRTableData.TableCell tableCell = datas.get(i);
          String words = tableCell.words;
          int rowStart = tableCell.row_start;
          int colStart = tableCell.col_start;
          // Children are taken in row-major order: rowStart * columnCount + colStart. When the
          // table's column or row collections do not match the requested counts, the actual size
          // of the column-widths collection is used as the row stride. Indices use the raw OCR row
          // and column without subtracting the minimum. Example: 3 columns, row 2, column 1 gives
          // index 7. An index past the end of children skips the words.
          int cellIndex = (columnCount == columnWidths.size() && rowCount == rowHeights.size() ? rowStart * columnCount
              : columnWidths.size() * rowStart) + colStart;
          if (!StringUtils.isEmpty(words) && children != null && children.size() > cellIndex) {
            ((TextControl) children.get(cellIndex)).setContent(words);
          }
          float cWidth = tableCell.getWidth();
          float cHeight = tableCell.getHeight();
          int rowEnd = tableCell.row_end;
          int colEnd = tableCell.col_end;

          // a spanning cell gives the width left over by its known single columns to its last column
          if (colEnd - colStart > 1) {
            // Example: a cell spanning columns 1..3 that is 300 px wide, with column 1 known at
            // 100 px and column 2 unknown. restWidth becomes 200, which is stored for column 2.
            // The remainder is stored only when it is positive and smaller than the cell, so at
            // least one spanned column must already be known.
            float restWidth = cWidth;
            for (int col = colStart; col < colEnd; ++col) {
              if (columnWidthMap.containsKey(col)) {
                Float colWidth = columnWidthMap.get(col);
                if (colWidth != null) {
                  restWidth -= colWidth;
                }
              }
            }

            if (restWidth > 0.0F && restWidth < cWidth) {
              columnWidthMap.put(colEnd - 1, restWidth);
            }
          }

          // Rows follow the same rule: the height left after subtracting known single rows is
          // stored for the last spanned row.
          if (rowEnd - rowStart > 1) {
            float restHeight = cHeight;
            for (int row = rowStart; row < rowEnd; ++row) {
              if (rowHeightMap.containsKey(row)) {
                Float rowHeight = rowHeightMap.get(row);
                if (rowHeight != null) {
                  restHeight -= rowHeight;
                }
              }
            }

            if (restHeight > 0.0F && restHeight < cHeight) {
              rowHeightMap.put(rowEnd - 1, restHeight);
            }
          }
        }

        // Map keys are zero-based grid indices passed as key + 1, so the table setters take
        // one-based positions. Values move from image pixels to label units here, after all
        // spanning cells have adjusted them.
        if (!columnWidthMap.isEmpty()) {
          for (Map.Entry<Integer, Float> entry : columnWidthMap.entrySet()) {
            tableControl.setColumnWidth(entry.getKey() + 1, entry.getValue() / oriWidth * labelWidth);
          }
        }

        if (!rowHeightMap.isEmpty()) {
          for (Map.Entry<Integer, Float> entry : rowHeightMap.entrySet()) {
            tableControl.setRowHeight(entry.getKey() + 1, entry.getValue() / oriHeight * labelHeight);
          }
        }

        // Each merged range becomes the child indices of its top-left and bottom-right cells, row
        // * columnCount + column. Example: with 4 columns, left = 1, top = 0, right = 2, bottom =
        // 1 gives indices 4 and 9. The merge runs only when both indices exist in children.
        if (!mergeCells.isEmpty()) {
          for (Rect cell : mergeCells) {
            int startIndex = cell.left * columnCount + cell.top;
            int endIndex = cell.right * columnCount + cell.bottom;
            List<BaseControl> mContents = new ArrayList<>();
            if (children != null && children.size() > startIndex) {
              mContents.add(children.get(startIndex));
            }

            if (children != null && children.size() > endIndex) {
              mContents.add(children.get(endIndex));
            }

            if (mContents.size() == 2) {
              tableControl.mergeSelection(mContents);
            }
          }
        }

        // The frame is applied after the grid, widths, heights and merges are set, followed by
        // fitToSizeFloat(0.25F), before the table joins the label.
        tableControl.setX(x);
        tableControl.setY(y);
        tableControl.setWidth(w);
        tableControl.setHeight(h);
        tableControl.fitToSizeFloat(0.25F);
        this.labelControl.addChild(tableControl);
      }
    }
  }

  /**
   * Copies the bitmap's ARGB pixels into an int array, converts them to luminance, binarizes them
   * with HybridBinarizer, and decodes at most one one-dimensional barcode. Any failure is logged
   * and turned into null, including the case where no barcode is found, so callers only test for
   * null. The pixel array holds width * height ints and is allocated on each call.
   */
  private Result getBarCodeResult(Bitmap bitmap) {
    try {
      int width = bitmap.getWidth();
      int height = bitmap.getHeight();
      int[] pixels = new int[width * height];
      bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
      RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
      BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
      Map<DecodeHintType, Object> hints = new HashMap<>();
      // The value stored for TRY_HARDER is not a Boolean; ZXing readers check only that the key is
      // present.
      hints.put(DecodeHintType.TRY_HARDER, DecodeHintType.TRY_HARDER);
      List<BarcodeFormat> list = new ArrayList<>();
      list.add(BarcodeFormat.EAN_13);
      list.add(BarcodeFormat.UPC_A);
      list.add(BarcodeFormat.EAN_8);
      list.add(BarcodeFormat.UPC_E);
      list.add(BarcodeFormat.CODE_39);
      list.add(BarcodeFormat.CODE_93);
      list.add(BarcodeFormat.CODE_128);
      list.add(BarcodeFormat.ITF);
      list.add(BarcodeFormat.CODABAR);
      list.add(BarcodeFormat.RSS_14);
      list.add(BarcodeFormat.RSS_EXPANDED);
      hints.put(DecodeHintType.POSSIBLE_FORMATS, list);
      return (new MultiFormatOneDReader(null)).decode(binaryBitmap, hints);
    } catch (Throwable catchThrowable) {
      Log.w(tag, "getBarCodeResult error : " + catchThrowable);
      return null;
    }
  }

  /**
   * Returns the OCR lines that do not mostly lie inside any table. A line is dropped when its
   * intersection with a table's bounds covers more than 80% of the smaller of the two rectangles.
   * Null data or no lines give null. With no tables, the original words_result list itself is
   * returned.
   */
  private List<OCRNormalData.LineData> filterSomeResults(OCRNormalData normalData, List<OCRTableData.TableResult> tables) {
    if (normalData != null) {
      List<OCRNormalData.LineData> lines = normalData.words_result;
      if (lines == null || lines.isEmpty()) {
        return null;
      }

      if (tables != null && !tables.isEmpty()) {
        List<OCRNormalData.LineData> linesOutsideTables = new ArrayList<>();
        Iterator lineIterator = lines.iterator();

        while (lineIterator.hasNext()) {
          OCRNormalData.LineData lineData = (OCRNormalData.LineData) lineIterator.next();
          OCRNormalData.OCRLocation location = lineData.location;
          int left = location.left;
          int top = location.top;
          int right = left + location.width;
          int bottom = top + location.height;
          Rect wordRect = new Rect(left, top, right, bottom);
          boolean insideTable = false;
          Iterator tableIterator = tables.iterator();

          while (tableIterator.hasNext()) {
            OCRTableData.TableResult tableResult = (OCRTableData.TableResult) tableIterator.next();
            // Table bounds are recomputed for every line. A table without usable body points
            // yields null, which isOverlapping treats as no overlap, so that table never removes a
            // line.
            Rect tableRect = this.computeTableBounds(tableResult);
            // Example: a 100 x 20 line (area 2000) that shares 1800 px² with a much larger table
            // has ratio 0.9 > 0.8, so it is dropped as table text.
            if (this.isOverlapping(tableRect, wordRect, 0.8F)) {
              insideTable = true;
              break;
            }
          }

          if (!insideTable) {
            linesOutsideTables.add(lineData);
          }
        }

        return linesOutsideTables;
      } else {
        return lines;
      }
    } else {
      return null;
    }
  }

  /**
   * Same pixel-to-luminance pipeline as getBarCodeResult, but decodes at most one QR code with no
   * hints. Any failure, including no QR code found, is logged and returns null.
   */
  private Result getQrCodeResult(Bitmap bitmap) {
    try {
      int width = bitmap.getWidth();
      int height = bitmap.getHeight();
      int[] pixels = new int[width * height];
      bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
      RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
      BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
      return (new QRCodeReader()).decode(binaryBitmap);
    } catch (Throwable catchThrowable) {
      Log.w(tag, "getQrCodeResult error : " + catchThrowable);
      return null;
    }
  }

  /**
   * Returns the smallest rectangle, in image pixels, that holds every corner point of every body
   * cell. It returns null when the result is null, the body is empty, or the first cell is null or
   * has no points. Later cells without points are skipped.
   */
  private Rect computeTableBounds(OCRTableData.TableResult result) {
    if (result == null) {
      return null;
    } else {
      List<OCRTableData.TableCell> tableCells = result.body;
      if (tableCells != null && !tableCells.isEmpty()) {
        OCRTableData.TableCell cell = tableCells.get(0);
        if (cell == null) {
          return null;
        } else {
          List<OCRTableData.LocationPoint> points = cell.cell_location;
          if (points != null && !points.isEmpty()) {
            OCRTableData.LocationPoint p = points.get(0);
            int minx = p.x;
            int miny = p.y;
            int maxx = minx;
            int maxy = miny;
            for (int i = 0; i < tableCells.size(); i++) {
              OCRTableData.TableCell c = tableCells.get(i);
              List<OCRTableData.LocationPoint> point = c.cell_location;
              if (point != null && !point.isEmpty()) {
                for (OCRTableData.LocationPoint p2 : point) {
                  minx = Math.min(minx, p2.x);
                  miny = Math.min(miny, p2.y);
                  maxx = Math.max(maxx, p2.x);
                  maxy = Math.max(maxy, p2.y);
                }
              }
            }
            return new Rect(minx, miny, maxx, maxy);
          }
        }
      }
    }
    return null;
  }

  /**
   * Depth-first search that returns true at the first ContentControl it finds. Null controls,
   * containers with null or empty children, and leaves of other types all count as false.
   */
  private boolean containsContentControl(BaseControl control) {
    if (control == null) {
      return false;
    }

    if (control instanceof ContainerControl) {
      ItemCollection dz_children = ((ContainerControl) control).getChildren2();
      if (dz_children == null) {
        return false;
      } else {
        List<BaseControl> children = dz_children.getItems();
        if (children == null || children.isEmpty()) {
          return false;
        }

        for (BaseControl ctl : children) {
          if (this.containsContentControl(ctl)) {
            return true;
          }
        }
        return false;
      }
    } else {
      return control instanceof ContentControl;
    }
  }

  /**
   * Creates a new BarcodeControl instead of filling one. Its top-left is the scaled minimum of the
   * result points, its width is the scaled horizontal span, and its height is one third of that
   * width. QR results are ignored. Without result points it is placed at the origin with zero
   * width.
   */
  private void applyBarcodeFallback(Result barcodeResult, int width, int height) {
    if (barcodeResult != null && labelControl != null) {
      float labelWidth = labelControl.getWidth();
      float labelHeight = labelControl.getHeight();
      BarcodeFormat f = barcodeResult.getBarcodeFormat();
      if (f != BarcodeFormat.QR_CODE) {
        String info = barcodeResult.getText();
        ResultPoint[] points = barcodeResult.getResultPoints();
        float minx;
        float miny;
        float pw = 0.0F;
        if (points != null && points.length > 0) {
          ResultPoint p = points[0];
          float minx1 = p.getX();
          float maxx1 = p.getX();
          float miny1 = p.getY();
          float maxy1 = p.getY();
          if (points.length > 1) {
            int i = 1;
            while(i < points.length) {
              p = points[i];
              minx1 = Math.min(minx1, p.getX());
              maxx1 = Math.max(maxx1, p.getX());
              miny1 = Math.min(miny1, p.getY());
              maxy1 = Math.max(maxy1, p.getY());
              ++i;
            }
          }
          minx = minx1;
          miny = miny1;
          pw = maxx1 - minx1;
        } else {
          minx = 0.0F;
          miny = 0.0F;
        }

        float lx = minx * labelWidth / width;
        float ly = miny * labelHeight / height;
        // Example: a 400 px span in a 1000 px wide image on a 50-unit label gives width 20 and
        // height 6.67.
        float lw = pw * labelWidth / width;
        BarcodeControl barcodeControl = (BarcodeControl)labelControl.createControl("Barcode");
        barcodeControl.setContent(info);
        barcodeControl.setX(lx);
        barcodeControl.setY(ly);
        barcodeControl.setWidth(lw);
        barcodeControl.setHeight(lw / 3.0F);
        barcodeControl.setTextPosition(0);
        // Inserted at index 0, ahead of existing children, while tables and QR codes are appended
        // with addChild.
        labelControl.insertChild(0, barcodeControl);
      }
    }
  }

  /**
   * Creates new controls: one table per OCR table, one text control per line outside every table,
   * plus at most one QR control and one barcode control. The table list is handed to
   * filterSomeResults so lines already shown inside a table are not added again as separate text.
   */
  private void applyResultsToLabel(OCRNormalData normalData, OCRTableData ocrTables, Result qrCodeResult,
      Result barCodeResult, int width, int height) {
    List<OCRTableData.TableResult> tableResults = null;
    if (ocrTables != null && ocrTables.tables_result != null && !ocrTables.tables_result.isEmpty()) {
      tableResults = ocrTables.tables_result;
      for (int i = 0; i < tableResults.size(); i++) {
        this.buildTable(tableResults.get(i), width, height);
      }
    }
    // When there are no tables, tableResults stays null and every OCR line is kept.
    List<OCRNormalData.LineData> results = this.filterSomeResults(normalData, tableResults);
    if (results != null) {
      for (int i = 0; i < results.size(); i++) {
        this.fillTextControl(results.get(i), width, height);
      }
    }
    if (qrCodeResult != null) {
      this.applyQrCode(qrCodeResult, width, height);
    }
    if (barCodeResult != null) {
      this.applyBarcodeFallback(barCodeResult, width, height);
    }
  }

  /**
   * Adds a new QR control at the scaled top-left of the result points. Its width is the larger of
   * the scaled horizontal and vertical spans; no height is set here.
   */
  private void applyQrCode(Result qrCodeResult, int width, int height) {
    if (qrCodeResult == null) {
      return;
    }

    if (this.labelControl == null) {
      return;
    }

    ResultPoint[] points = qrCodeResult.getResultPoints();
    if (points != null && points.length != 0) {
      float scaleWidth = this.labelControl.getWidth();
      float scaleHeight = this.labelControl.getHeight();
      String content = qrCodeResult.getText();
      ResultPoint p = points[0];
      float minx = p.getX();
      float maxx = p.getX();
      float miny = p.getY();
      float maxy = p.getY();
      if (points.length > 1) {
        for(int i = 1; i < points.length; ++i) {
          p = points[i];
          minx = Math.min(minx, p.getX());
          maxx = Math.max(maxx, p.getX());
          miny = Math.min(miny, p.getY());
          maxy = Math.max(maxy, p.getY());
        }
      }

      float qrPx = maxx - minx;
      float qrPy = maxy - miny;
      float qrLx = minx * scaleWidth / width;
      float qrLy = miny * scaleHeight / height;
      float size = Math.max(scaleWidth * qrPx / width, scaleHeight * qrPy / height);
      QRCodeControl qrItem = (QRCodeControl)this.labelControl.createControl("Qrcode");
      qrItem.setContent(content);
      qrItem.setX(qrLx);
      qrItem.setY(qrLy);
      qrItem.setWidth(size);
      this.labelControl.addChild(qrItem);
    }
  }

  /**
   * Adds one text control per OCR line, with word wrapping and a fixed height since auto height is
   * turned off. It goes in at index 0 like the fallback barcode. Nothing is added when the line or
   * the label is null.
   */
  private void fillTextControl(OCRNormalData.LineData lineData, int width, int height) {
    if (lineData != null) {
      if (this.labelControl != null) {
        float labelWidth = this.labelControl.getWidth();
        float labelHeight = this.labelControl.getHeight();
        TextControl textItem = (TextControl)this.labelControl.createControl("Text");
        textItem.setContent(lineData.words);
        // The position is multiplied by the label size here and divided by the image size in
        // the setX/setY calls. The result is the same pixel-to-label scaling used for width and height.
        float lx = lineData.location.left * labelWidth;
        float ly = lineData.location.top * labelHeight;
        float lw = lineData.location.width * labelWidth / width;
        float lh = lineData.location.height * labelHeight / height;
        textItem.setX(lx / width);
        textItem.setY(ly / height);
        textItem.setWidth(lw);
        textItem.setHeight(lh);
        textItem.setAutoReturnMode(FontControl.AutoReturnMode.Word);
        textItem.setAutoHeight(false);
        this.labelControl.insertChild(0, textItem);
      }
    }
  }

  /**
   * Sends the image with the given mode and language_type set to auto_detect. Success and error
   * are both delivered through the shared handler. Success passes the reply as a JSON string; an
   * error shows its message as a toast and passes null, so the caller always gets exactly one
   * callback per request.
   */
  private void recognizeOnline(String imagePath, String key, OnAiRecognizeCallback callback) {
    OCROnline.Builder builder = (new OCROnline.Builder()).setMode(key);
    Map<String, String> params = new HashMap<>();
    params.put("language_type", "auto_detect");
    builder.setParams(params);
    OCROnline.getInstance().newBuilder(builder).startRecognize(imagePath, new OnResultListener() {
      @Override
      public void onResult(Object result) {
        // The result object is cast to String and treated as the raw JSON reply.
        onRecognized((String) result);
      }

      public void onRecognized(String json) {
        ViewHandlers.getHandler().post(() -> {
          if (callback != null) {
            callback.onRecognize(json);
          }
        });
      }

      @Override
      public void onError(OcrError error) {
        ViewHandlers.getHandler().post(() -> {
          ToastUtils.show(error.getErrorMessage());
          if (callback != null) {
            callback.onRecognize(null);
          }
        });
      }
    });
  }

  /**
   * Controls whether parse may ask the user how to apply results; see the manualMode field.
   */
  public void setManualMode(boolean manual) {
    this.manualMode = manual;
  }

  /**
   * Overlap is the intersection area divided by the smaller of the two areas, and it must be
   * strictly greater than the threshold. Example: a 50 x 50 rectangle fully inside a 100 x 100 one
   * gives 2500 / 2500 = 1.0. Null input or no intersection gives false.
   */
  public boolean isOverlapping(Rect a, Rect b, float threshold) {
    if (a != null && b != null) {
      int areaA = a.width() * a.height();
      int areaB = b.width() * b.height();
      Rect intersection = new Rect();
      // setIntersect reports false when the rectangles do not overlap, and the intersection is
      // then not used.
      if (!intersection.setIntersect(a, b)) {
        return false;
      } else {
        int areaIntersection = intersection.width() * intersection.height();
        double overlapRatio = (double)areaIntersection / (double)(areaA <= areaB ? areaA : areaB);
        return overlapRatio > (double)threshold;
      }
    } else {
      return false;
    }
  }

  /**
   * Does nothing, and never calls back, when the file is missing or the bitmap cannot be loaded.
   * QR and barcode decoding run on the calling thread. The "table" request starts only after the
   * "accurate" reply arrives, and both replies are handled together in the inner lambda.
   */
  public void parse(LabelControl label, String imagePath, ParseCallback callback) {
    if (FileUtils.isExistingFile(imagePath)) {
      // Stored before any request starts so that the asynchronous steps, and the dialog's choice,
      // act on this label.
      this.labelControl = label;
      Bitmap bitmap = DzBitmap.loadFile(imagePath);
      if (bitmap != null) {
        // The bitmap's pixel size is the denominator for every later scaling, so OCR and ZXing
        // coordinates are treated as pixels of this loaded bitmap.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Result qrCodeResult = this.getQrCodeResult(bitmap);
        Result barCodeResult = this.getBarCodeResult(bitmap);
        this.recognizeOnline(imagePath, "accurate", (normalData) -> {
          this.recognizeOnline(imagePath, "table", (tableData) -> {
            try {
              Gson gson = new Gson();
              // After a failed request the JSON is null, and Gson returns null for it. The apply
              // methods then skip that kind of data, and success is still reported.
              OCRNormalData normalData2 = gson.fromJson(normalData, OCRNormalData.class);
              OCRTableData tableData2 = gson.fromJson(tableData, OCRTableData.class);
              if (callback != null) {
                callback.onResult(true);
              }

              // The dialog appears only when choosing is allowed and the label has content
              // controls to fill; otherwise new controls are created directly.
              if (!this.manualMode && this.containsContentControl(this.labelControl)) {
                this.showModeDialog(normalData2, tableData2, qrCodeResult, barCodeResult, width,
                    height);
              } else {
                this.applyResultsToLabel(normalData2, tableData2, qrCodeResult, barCodeResult, width,
                    height);
              }
            } catch (Throwable catchThrowable) {
              // Any exception from parsing or from applying results ends here and is reported as
              // failure; controls changed before the exception remain changed.
              Log.w("aa", "parse OCRData error: " + catchThrowable);
              if (callback != null) {
                callback.onResult(false);
              }
            }

          });
        });
      }
    }
  }

  /**
   * Receives true once both OCR replies have been parsed, before the results are applied, and
   * false when parsing or applying throws.
   */
  public interface ParseCallback {
    void onResult(boolean success);
  }
}
