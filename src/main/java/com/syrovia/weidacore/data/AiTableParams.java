/*
 * Maps a table OCR result, plus optional QR and barcode decode results, onto a label's control
 * tree. Every position from the recognition image is scaled into label units by multiplying by the
 * label size and dividing by the inherited bitmapWidth and bitmapHeight. changeContent walks the
 * existing controls and fills each content control with the text of the first table entry whose
 * scaled centre falls inside it. insertNewControl builds new controls instead: loose text for
 * header and footer entries, a table control for body cells with its widths, heights and merges,
 * then a QR code and a barcode pushed to the front of the child list. parseData turns JSON into
 * the OCRTableData both paths read.
 */
package com.syrovia.weidacore.data;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.common.DzString;
import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContainerControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.editor.label.control.TableControl;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.editor.label.parser.FloatList;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the three recognition inputs. Any of them may be null, and each public entry point and
 * drawing step returns early on the null it depends on.
 */
public class AiTableParams extends AIParams {
    //二维码识别
    @JSONField(serialize = false)
    public Result qrcodeResult;
    //条码识别
    @JSONField(serialize = false)
    public Result barcodeResult;

    /**
     * Excluded from fastjson serialization like the two decode results above; it is the only
     * source of table, header and footer data for both public methods.
     */
    @JSONField(serialize = false)
    public OCRTableData ocrTableData;

    /**
     * Stores the references as given with no validation, so null checks are left to the methods
     * that read each field.
     */
    public AiTableParams(Result qrcodeResult, Result barcodeResult, OCRTableData ocrTableData) {
        this.qrcodeResult = qrcodeResult;
        this.barcodeResult = barcodeResult;
        this.ocrTableData = ocrTableData;
    }

    /**
     * Runs the whole control-tree walk once per recognised table, so when several tables match the
     * same control, the later table's text overwrites what an earlier one set.
     */
    @Override
    public void changeContent(LabelControl rootControl) {
        // No OCR data or an empty table list leaves the label untouched.
        if (this.ocrTableData == null) {
            return;
        }
        List<OCRTableData.TableResult> tables_result = this.ocrTableData.tables_result;
        if (tables_result == null || tables_result.size() == 0) {
            return;
        }
        for (OCRTableData.TableResult tableResult : tables_result) {
            changeContent(tableResult, rootControl, rootControl);
        }
    }

    /**
     * Dispatches on control kind: content controls are filled, containers are recursed into, and
     * any other kind is ignored. The content check comes first, so a control that is both is
     * treated only as content.
     */
    private void changeContent(OCRTableData.TableResult result, LabelControl rootControl, BaseControl control) {
        if (control == null) {
            return;
        }
        // The cast in the next call makes Java pick the ContentControl overload; without it the
        // call would resolve back to this method and recurse without end.
        if (control instanceof ContentControl) {
            // 当前是文本控件---找到所在位置的文本内容，替换
            changeContent(result, rootControl, (ContentControl) control);
        } else if (control instanceof ContainerControl) {
            // Children come back untyped and are cast unchecked; each child, nested container or
            // not, is visited depth first with the same table result and root.
            List<BaseControl> baseControls = (List<BaseControl>) ((ContainerControl) control).getChildren2().getItems();
            if (baseControls != null && baseControls.size()>0) {
                for (BaseControl baseControl : baseControls) {
                    changeContent(result,rootControl, baseControl);
                }
            }
        }
    }

    /**
     * Searches body cells, then footer entries, then header entries, and returns after the first
     * entry whose scaled centre hits inside this control, so at the same spot body text wins over
     * footer text and footer text over header text.
     */
    private void changeContent(OCRTableData.TableResult result, LabelControl rootControl, ContentControl control) {
        if (control == null || result == null || rootControl == null) {
            return;
        }

        // The label size is read once and reused for every scaled rectangle below.
        float labelWidth = rootControl.getWidth();
        float labelHeight = rootControl.getHeight();

        //先找到Body
        List<OCRTableData.TableCell> tableCells = result.body;
        if (tableCells != null && tableCells.size() > 0) {
            for (OCRTableData.TableCell tableCell : tableCells) {
                RectF cellRectF = tableCell.getRectF();
                RectF newRectF = new RectF();
                //这个接口原始是 image宽，要换到当前标签宽的
                newRectF.left = cellRectF.left / bitmapWidth * labelWidth;
                newRectF.right = cellRectF.right / bitmapWidth * labelWidth;
                newRectF.top = cellRectF.top / bitmapHeight * labelHeight;
                newRectF.bottom = cellRectF.bottom / bitmapHeight * labelHeight;

                // Only the centre of the scaled cell is hit-tested, so a cell matches when its
                // midpoint lies in the control even if its edges spill outside. Example: x 100 to
                // 300 in a 1000-wide image on a 50-wide label becomes 5 to 15, centre 10.
                PointF pointF = new PointF();
                pointF.x = (newRectF.left + newRectF.right) / 2.0f;
                pointF.y = (newRectF.top + newRectF.bottom) / 2.0f;

                BaseControl.HitTestResult hittest = control.hitTest(pointF);
                // A null hit test moves on to the next cell; positions other than Inside are
                // passed over as well.
                if (hittest == null) {
                    continue;
                }
                if (hittest.position == BaseControl.HitTestPosition.Inside) {
                    control.setContent(tableCell.words);
                    return;
                }
            }
        }

        //再找Footer
        List<OCRTableData.TableFooter> tableFooters = result.footer;
        // Footer entries are reached only when no body cell matched; the scaling and centre test
        // repeat the body logic exactly.
        if (tableFooters != null && tableFooters.size() > 0) {
            for (OCRTableData.TableFooter tableFooter : tableFooters) {
                RectF cellRectF = tableFooter.getRectF();
                RectF newRectF = new RectF();
                //这个接口原始是 image宽，要换到当前标签宽的
                newRectF.left = cellRectF.left / bitmapWidth * labelWidth;
                newRectF.right = cellRectF.right / bitmapWidth * labelWidth;
                newRectF.top = cellRectF.top / bitmapHeight * labelHeight;
                newRectF.bottom = cellRectF.bottom / bitmapHeight * labelHeight;

                PointF pointF = new PointF();
                pointF.x = (newRectF.left + newRectF.right) / 2.0f;
                pointF.y = (newRectF.top + newRectF.bottom) / 2.0f;

                BaseControl.HitTestResult hittest = control.hitTest(pointF);
                if (hittest == null) {
                    continue;
                }
                if (hittest.position == BaseControl.HitTestPosition.Inside) {
                    control.setContent(tableFooter.words);
                    return;
                }
            }
        }

        //再找Header
        List<OCRTableData.TableHeader> tableHeaders = result.header;
        // Header entries are the last resort; if nothing matches in any section the control keeps
        // its existing content.
        if (tableHeaders != null && tableHeaders.size() > 0) {
            for (OCRTableData.TableHeader tableHeader : tableHeaders) {
                RectF cellRectF = tableHeader.getRectF();
                RectF newRectF = new RectF();
                //这个接口原始是 image宽，要换到当前标签宽的
                newRectF.left = cellRectF.left / bitmapWidth * labelWidth;
                newRectF.right = cellRectF.right / bitmapWidth * labelWidth;
                newRectF.top = cellRectF.top / bitmapHeight * labelHeight;
                newRectF.bottom = cellRectF.bottom / bitmapHeight * labelHeight;

                PointF pointF = new PointF();
                pointF.x = (newRectF.left + newRectF.right) / 2.0f;
                pointF.y = (newRectF.top + newRectF.bottom) / 2.0f;

                BaseControl.HitTestResult hittest = control.hitTest(pointF);
                if (hittest == null) {
                    continue;
                }
                if (hittest.position == BaseControl.HitTestPosition.Inside) {
                    control.setContent(tableHeader.words);
                    return;
                }
            }
        }
    }

    /**
     * Draws headers, body and footer for each table in list order, then the QR code and barcode
     * once after all tables. Both codes are inserted at child index 0 and the barcode goes last,
     * so the barcode ends up first and the QR code second, ahead of every table control.
     */
    @Override
    public void insertNewControl(LabelControl rootControl) {
        if (this.ocrTableData == null) {
            return;
        }
        List<OCRTableData.TableResult> tables_result = this.ocrTableData.tables_result;
        if (tables_result == null || tables_result.size() == 0) {
            return;
        }

        for (int i = 0; i < tables_result.size(); i++) {
            OCRTableData.TableResult tableResult = tables_result.get(i);
            drawHeader(tableResult, rootControl);
            drawBody(tableResult, rootControl);
            drawFooter(tableResult, rootControl);
        }
        drawQrCode(rootControl);
        drawBarcode(rootControl);
    }

    /**
     * A null header list is skipped, while an empty one simply draws nothing; each entry becomes
     * its own text control through drawOther.
     */
    private void drawHeader(OCRTableData.TableResult result, LabelControl rootControl) {
        if (result == null || rootControl == null) {
            return;
        }

        List<OCRTableData.TableHeader> headers = result.header;
        if (headers == null) {
            return;
        }

        for (int i = 0; i < headers.size(); i++) {
            OCRTableData.TableHeader header = headers.get(i);
            drawOther(header, rootControl);
        }
    }

    // 处理 Other 和 Header 和 Footer --- 都是child
    private void drawOther(OCRTableData.TableOther other, LabelControl rootControl) {
        // Entries with empty text or no location points are dropped before any control is created.
        // Once the location list is known to be non-empty, the box comes from the entry's getX,
        // getY, getWidth and getHeight.
        if (other == null || rootControl == null) {
            return;
        }

        float labelWidth = rootControl.getWidth();
        float labelHeight = rootControl.getHeight();

        String word = other.words;
        if (TextUtils.isEmpty(word)) {
            return;
        }

        List<OCRTableData.LocationPoint> locations = other.location;
        if (locations == null || locations.size() == 0) {
            return;
        }

        float otherWidth;
        float otherHeight;
        float otherX = other.getX();
        float otherY = other.getY();
        float otherW = other.getWidth();
        float otherH = other.getHeight();

        // Scaled from image pixels to label units on each axis separately, so a label whose aspect
        // differs from the image stretches the box.
        otherX = otherX / bitmapWidth * labelWidth;
        otherY = otherY / bitmapHeight * labelHeight;
        otherWidth = otherW / bitmapWidth * labelWidth;
        otherHeight = otherH / bitmapHeight * labelHeight;

        // The created control is cast to TextControl; automatic line wrapping is turned off, text
        // is vertically centred, and the control is appended after existing children.
        TextControl textControl = (TextControl) rootControl.createControl("Text");
        textControl.setX(otherX);
        textControl.setY(otherY);
        textControl.setWidth(otherWidth);
        textControl.setHeight(otherHeight);
        textControl.setContent(word);
        textControl.setAutoReturnMode(FontControl.AutoReturnMode.None);
        textControl.setVerAlignment(BaseControl.VerticalAlignment.Center);
        rootControl.addChild(textControl);
    }

    /**
     * The first pass over the body finds the row and column ranges, merged spans and single-span
     * sizes. The table is then sized, filled with words, given adjusted column widths and row
     * heights, merged, and finally placed and appended.
     */
    private void drawBody(OCRTableData.TableResult result, LabelControl rootControl) {
        if (result == null || rootControl == null) {
            return;
        }

        float labelWidth = rootControl.getWidth();
        float labelHeight = rootControl.getHeight();

        TableControl tableControl = (TableControl) rootControl.createControl("Table");

        float tableX = result.getTableX();
        float tableY = result.getTableY();
        float tableW = result.getTableWidth();
        float tableH = result.getTableHeight();

        // Table bounds are scaled like other boxes but applied only at the end, after counts,
        // widths and merges have been set.
        tableX = tableX / bitmapWidth * labelWidth;
        tableY = tableY / bitmapHeight * labelHeight;
        tableW = tableW / bitmapWidth * labelWidth;
        tableH = tableH / bitmapHeight * labelHeight;

        // With no body cells the method returns here, and the table control made above is never
        // added to the label.
        List<OCRTableData.TableCell> body = result.body;
        if (body == null || body.size() == 0) {
            return;
        }

        // Merged spans collected as Rect values whose fields hold grid indices, not pixels: left
        // and right are the first and last row, top and bottom the first and last column.
        List<Rect> mergeCells = new ArrayList<>();

        // Sizes in image units, keyed by column or row index. Single-span cells fill them first,
        // and merged cells may later add a derived size for their last column or row.
        Map<Integer, Float> colWidth = new HashMap();
        Map<Integer, Float> rowHeight = new HashMap();
        int minCol = 0;
        int maCol = 0;
        int minRow = 0;
        int maxRow = 0;

        //循环取最大的行和列
        for (int i = 0; i < body.size(); i++) {
            OCRTableData.TableCell tableCell = body.get(i);
            int col_start = tableCell.col_start;
            int col_end = tableCell.col_end;
            int row_start = tableCell.row_start;
            int row_end = tableCell.row_end;

            // The first cell seeds the ranges, so no sentinel value is needed whatever the
            // starting indices are.
            if (i == 0) {
                minCol = col_start;
                maCol = col_end;
                minRow = row_start;
                maxRow = row_end;
            } else {
                minCol = Math.min(minCol, col_start);
                maCol = Math.max(maCol, col_end);
                minRow = Math.min(minRow, row_start);
                maxRow = Math.max(maxRow, row_end);
            }
            // Ends are exclusive, so a single row and column gives end minus start of 1, and
            // anything larger is recorded as a merge. Example: rows 1 to 3 and columns 0 to 2
            // store left 1, top 0, right 2, bottom 1.
            if (col_end - col_start > 1 || row_end - row_start > 1) {
                //存在合并, row_end 和 col_end 都是开区间，后面画图需要闭区间
                Rect rect = new Rect();
                rect.left = row_start;
                rect.top = col_start;
                rect.right = row_end - 1;
                rect.bottom = col_end - 1;
                mergeCells.add(rect);
            }

            float width = tableCell.getWidth();
            float height = tableCell.getHeight();
            //记录未合并单元格的宽和高
            if (col_end - col_start == 1) {
                colWidth.put(col_start, width);
            }
            if (row_end - row_start == 1) {
                rowHeight.put(row_start, height);
            }
        }

        int maxColLength = 0;
        int maxRowLength = 0;

        //计算表格实际的行和列
        maxColLength = maCol - minCol;
        maxRowLength = maxRow - minRow;

        //填充表格默认的行数和列数
        tableControl.setColumnCount(maxColLength);
        tableControl.setRowCount(maxRowLength);

        // The child list, width list and height list are read after the counts are set, so they
        // reflect what the table control built for those counts.
        List<BaseControl> childControlList = (List<BaseControl>) tableControl.getChildren2().getItems();
        FloatList widthList = tableControl.getColumnWidths();
        FloatList rowList = tableControl.getRowHeights();

        // This pass runs in body order, and merged cells read colWidth and rowHeight as already
        // updated by earlier merged cells in the same pass, so reordering the body can change the
        // derived sizes.
        for (int i = 0; i < body.size(); i++) {
            OCRTableData.TableCell tableCell = body.get(i);
            String word = tableCell.words;
            int row = tableCell.row_start;
            int col = tableCell.col_start;
            int index;
            // Cells are addressed row-major. The column count computed here is the row stride when
            // the table's width and height lists match the counts set above; otherwise the width
            // list size is used. Example: row 2, column 1 in a 4-column table gives index 9.
            if (maxColLength == widthList.size() && maxRowLength == rowList.size()) {
                index = row * maxColLength + col;
            } else {
                index = row * widthList.size() + col;
            }
            //word不为空的话
            if (!DzString.isEmpty(word)) {
                // Indices past the end of the child list are skipped, and each child is cast to
                // TextControl before its text is replaced.
                if (childControlList != null && childControlList.size() > index) {
                    TextControl textControl = (TextControl) childControlList.get(index);
                    textControl.setContent(word);
                }
            }

            //表格内部的宽和高，如果发生了修改，则要对外围进行修改
            float width = tableCell.getWidth();
            float height = tableCell.getHeight();
            int row_end = tableCell.row_end;
            int col_end = tableCell.col_end;

            //relWidth和relHeight 用来测量当前节点应当占用的宽度和高度
            float relWidth = width;
            float relHeight = height;
            // The remainder goes to the last spanned column only when it is positive and below the
            // full width, so nothing is stored when no spanned column is known yet. Example: width
            // 300 over columns 0 to 2, with column 0 at 100 and column 1 at 80, leaves 120 for
            // column 2.
            if (col_end - col > 1) {
                //说明存在col合并，那么长度为width
                for (int x = col; x < col_end; x++) {
                    // 去掉前面已经穷举到的x值
                    if (colWidth.containsKey(x)) {
                        Float colItem = colWidth.get(x);
                        if (colItem != null) {
                            relWidth = relWidth - colItem;
                        }
                    }
                }
                //计算出来的长度大于0且小于合并的实际长度时，重新计算
                if (relWidth > 0 && relWidth < width) {
                    //将计算的成果放在被合并的末尾
                    colWidth.put(col_end - 1, relWidth);
                }
            }
            // Row spans follow the same subtraction, with the remainder stored for the last
            // spanned row. Example: height 90 over rows 3 to 5 with row 3 at 40 leaves 50 for row
            // 4.
            if (row_end - row > 1) {
                //说明存在row合并
                for (int y = row; y < row_end; y++) {
                    if (rowHeight.containsKey(y)) {
                        Float rowItem = rowHeight.get(y);
                        if (rowItem != null) {
                            relHeight = relHeight - rowItem;
                        }
                    }
                }
                if (relHeight > 0 && relHeight < height) {
                    rowHeight.put(row_end - 1, relHeight);
                }
            }
        }

        // Stored sizes are converted from image units to label units here, and each index is
        // shifted up by one before it is passed to the table control.
        if (colWidth.size() > 0) {
            for (Map.Entry<Integer, Float> map : colWidth.entrySet()) {
                tableControl.setColumnWidthFloat(map.getKey() + 1, map.getValue() / bitmapWidth * labelWidth);
            }
        }

        if (rowHeight.size() > 0) {
            for (Map.Entry<Integer, Float> map : rowHeight.entrySet()) {
                tableControl.setRowHeight(map.getKey() + 1, map.getValue() / bitmapHeight * labelHeight);
            }
        }

        // Each merge passes the top-left and bottom-right cells to mergeSelection, using the
        // column count as the row stride; it is skipped if either index lies past the child list.
        // Example: left 1, top 0, right 2, bottom 1 in a 4-column table selects children 4 and 9.
        if (mergeCells.size() > 0) {
            for (Rect rect : mergeCells) {
                int left = rect.left;
                int top = rect.top;
                int right = rect.right;
                int bottom = rect.bottom;

                int cell1Index = left * maxColLength + top;
                int cell2Index = right * maxColLength + bottom;

                List<BaseControl> combineControl = new ArrayList<>();

                if (childControlList != null && childControlList.size() > cell1Index) {
                    combineControl.add(childControlList.get(cell1Index));
                }

                if (childControlList != null && childControlList.size() > cell2Index) {
                    combineControl.add(childControlList.get(cell2Index));
                }

                if (combineControl.size() == 2) {
                    tableControl.mergeSelection(combineControl);
                }
            }
        }

        // Position and overall size are set last, after merges and per-column and per-row sizes;
        // the table is appended after the header text controls drawn for the same table.
        tableControl.setX(tableX);
        tableControl.setY(tableY);
        tableControl.setWidth(tableW);
        tableControl.setHeight(tableH);
        rootControl.addChild(tableControl);
    }

    /**
     * Mirrors drawHeader for footer entries. It runs after drawBody, so footer text controls
     * follow the table in child order.
     */
    private void drawFooter(OCRTableData.TableResult result, LabelControl rootControl) {
        if (result == null || rootControl == null) {
            return;
        }

        List<OCRTableData.TableFooter> footers = result.footer;
        if (footers == null) {
            return;
        }

        for (int i = 0; i < footers.size(); i++) {
            OCRTableData.TableFooter footer = footers.get(i);
            drawOther(footer, rootControl);
        }
    }

    /**
     * Uses the axis-aligned bounding box of the decoded points for position and width only; the
     * height is one third of the scaled width.
     */
    private void drawBarcode(LabelControl rootControl) {
        if (this.barcodeResult == null) {
            return;
        }

        BarcodeFormat barcodeFormat = this.barcodeResult.getBarcodeFormat();
        // QR code results are left to drawQrCode and are not drawn as a barcode.
        if (barcodeFormat == BarcodeFormat.QR_CODE) {
            return;
        }

        String text = this.barcodeResult.getText();
        ResultPoint[] resultPoints = this.barcodeResult.getResultPoints();

        float minX = 0;
        float maxX = 0;
        float minY = 0;
        float maxY = 0;
        float newLeft = 0;
        float newTop = 0;
        float newWidth = 0;
        // With no points all bounds stay zero, placing a zero-width control at the label origin; a
        // single point also gives zero width, but at that point's position.
        if (resultPoints == null || resultPoints.length <= 0) {
        } else if (resultPoints.length == 1) {
            //条形码无长度
            ResultPoint first = resultPoints[0];
            minX = first.getX();
            maxX = first.getX();
            minY = first.getY();
            maxY = first.getY();
            newLeft = minX;
            newTop = minY;
            newWidth = maxX - minX;
        } else {
            //条形码必定有长度
            ResultPoint first = resultPoints[0];
            float firstX = first.getX();
            float firstY = first.getY();
            minX = firstX;
            maxX = firstX;
            minY = firstY;
            maxY = firstY;
            // Minimum and maximum over all points. Example: points at x 40 and 340 give a width of
            // 300 image pixels.
            for (int i = 1; i < resultPoints.length; i++) {
                ResultPoint point = resultPoints[i];
                float currentX = point.getX();
                float currentY = point.getY();

                minX = Math.min(minX, currentX);
                maxX = Math.max(maxX, currentX);

                minY = Math.min(minY, currentY);
                maxY = Math.max(maxY, currentY);
            }
            newLeft = minX;
            newTop = minY;
            newWidth = maxX - minX;
        }

        float labelWidth = rootControl.getWidth();
        float labelHeight = rootControl.getHeight();

        // Created through the root's factory and cast to BarcodeControl; it is inserted at the
        // front of the child list rather than appended.
        BarcodeControl control = (BarcodeControl) rootControl.createControl("Barcode");

        control.setContent(text);
        control.setX(newLeft * labelWidth / bitmapWidth);
        control.setY(newTop * labelHeight / bitmapHeight);
        // Example: width 300 in a 600-pixel-wide image on a 60-unit label gives controlWidth 30
        // and height 10.
        float controlWidth = newWidth * labelWidth / bitmapWidth;
        float controlHeight = controlWidth / 3.0f;
        control.setWidth(controlWidth);
        control.setHeight(controlHeight);
        control.setTextPosition(0);

        //将指定条码插入在0的位置
        rootControl.insertChild(0, control);
    }

    /**
     * Unlike drawBarcode, this returns early when no points are available, so no QR control is
     * created at the origin.
     */
    private void drawQrCode(LabelControl rootControl) {
        if (this.qrcodeResult == null) {
            return;
        }

        ResultPoint[] resultPoints = this.qrcodeResult.getResultPoints();
        if (resultPoints == null || resultPoints.length == 0) {
            return;
        }

        String text = this.qrcodeResult.getText();

        float minX = 0;
        float maxX = 0;
        float minY = 0;
        float maxY = 0;
        float newLeft = 0;
        float newTop = 0;
        float newWidth = 0;
        float newHeight = 0;
        if (resultPoints.length == 1) {
            //二维码无长度
            ResultPoint first = resultPoints[0];
            minX = first.getX();
            maxX = first.getX();
            minY = first.getY();
            maxY = first.getY();
            newLeft = minX;
            newTop = minY;
            newWidth = maxX - minX;
            newHeight = maxY - minY;
        } else {
            //二维码必定有长度
            ResultPoint first = resultPoints[0];
            float firstX = first.getX();
            float firstY = first.getY();
            minX = firstX;
            maxX = firstX;
            minY = firstY;
            maxY = firstY;
            for (int i = 1; i < resultPoints.length; i++) {
                ResultPoint point = resultPoints[i];
                float currentX = point.getX();
                float currentY = point.getY();

                minX = Math.min(minX, currentX);
                maxX = Math.max(maxX, currentX);

                minY = Math.min(minY, currentY);
                maxY = Math.max(maxY, currentY);
            }
            newLeft = minX;
            newTop = minY;
            newWidth = maxX - minX;
            newHeight = maxY - minY;
        }

        float labelWidth = rootControl.getWidth();
        float labelHeight = rootControl.getHeight();

        QRCodeControl control = (QRCodeControl) rootControl.createControl("Qrcode");

        control.setContent(text);
        control.setX(newLeft * labelWidth / bitmapWidth);
        control.setY(newTop * labelHeight / bitmapHeight);
        float newControlWidth = newWidth * labelWidth / bitmapWidth;
        float newControlHeight = newHeight * labelHeight / bitmapHeight;
        // Only the width is set, taken as the larger of the scaled box width and height. Example:
        // a box scaled to 18 by 20 label units gives width 20.
        float controlWidth = Math.max(newControlWidth, newControlHeight);
        control.setWidth(controlWidth);

        //将指定二维码插入在0的位置
        rootControl.insertChild(0, control);
    }

    /**
     * Returns null when parsing throws, since every Throwable is caught and its stack trace
     * printed; Gson also yields null for null input. The result can go straight to the
     * constructor, because both public methods treat a null ocrTableData as nothing to do.
     */
    public static OCRTableData parseData(String jsonString){
        OCRTableData data  = null;
        try {
            Gson gsonIgnoreStyleInfo = new Gson();
            data = gsonIgnoreStyleInfo.fromJson(jsonString, OCRTableData.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return data;
    }
}
