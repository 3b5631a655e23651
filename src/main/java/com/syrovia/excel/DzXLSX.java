/*
 * Reads an xlsx-style workbook zip and replays its sheets into a DzExcel as text and image
 * callbacks. loadFile opens the zip and runs the readers in a fixed order: shared strings, then
 * styles, then in-cell pictures, then the workbook's sheet list. It then reads each sheet's cells
 * and, when an image folder is set, that sheet's drawing. Cell values become display text through
 * their style's number format, either a built-in id or a custom format code, with Excel serial
 * numbers turned into dates. Pictures are copied from xl/media into the image folder and reported
 * by file name. An exception that reaches loadFile makes it return null.
 */
package com.syrovia.excel;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.syrovia.common.DzArrays;
import com.syrovia.common.DzLogger;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.data.DzTagObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Instance state is the image folder, fixed at construction, and the in-cell picture map, rebuilt
 * on each load; the static loadFile makes a fresh instance for every call.
 */
@SuppressLint({"SimpleDateFormat", "DefaultLocale", "UseSparseArrays"})
public class DzXLSX {
	public static final DzLogger Log				= DzLogger.getLogger("DzXLSX");

	private static final String RELS_FOLDER			= "_rels/";
	private static final String RELS_EXT			= ".rels";

	// Accepted file extensions, checked by isSupportedExtName through DzExcel.isSupportedExtName.
	public static final String[] SupportedExtNames	= new String[]{
		".xlsx", ".xlsm", ".xltx"
	};

	// Maps a picture name from xl/cellimages.xml to its media target path. loadDispimg fills it
	// and loadSheet reads it to resolve DISPIMG formulas. When the relationship file lacks an
	// embed id, that raw id stays as the value.
	private Map<String, String> mDispimgMap			= new HashMap<>();
	// Folder that extracted pictures are written to, passed through FileUtils.appendSeparator so a
	// file name can be appended directly; loadFile skips drawings when it is empty.
	protected final String mImagePath;

	protected DzXLSX() {
		this(null);
	}

	protected DzXLSX(String imagePath) {
		mImagePath = FileUtils.appendSeparator(imagePath);
	}

	// Per-sheet data from workbook.xml: path is the zip entry of the sheet XML, and drawing is the
	// drawing file name that loadSheet sets and loadDrawing later opens.
	class SheetInfo {
		public String sheetName;
		public String rid;
		public String path;
		public String drawing;
	}

	// One drawing anchor's top-left cell, zero-based as stored in the drawing XML, plus the
	// relationship id of its picture.
	class ExcelImage {
		public int startRow;
		public int startCol;
		public String rId;
	}

	/**
	 * 将Excel的时间转为date
	 */
	private static Date dateWithXLSNumber(double d) {
		// Values below 1 are times of day only; adding 1 keeps the fraction intact, so 0.75 still
		// carries its 0.75 of a day and formats as 18:00.
		if (d < 1) {
			d += 1;
		}
		double correDays;

		// Excel序列日期换算为1970年起的秒数
		double seconds = 0;
		if (d > 31) {
			// 25569 is the serial day number of 1970-01-01 in Excel's 1900 date system;
			// subtracting it gives days since the Unix epoch. The default time zone's offset is
			// then removed, so formatting in that zone shows the same wall-clock time.
			correDays = 25569;
			d = d - correDays;
			seconds = d * 24 * 60 * 60;
		} else if (d <= 31) {
			correDays = 25568;
			d = d - correDays;
			seconds = d * 24 * 60 * 60;
		}

		// Fractions of a day survive the conversion: 25569.5 gives 43200 seconds, which is
		// 43,200,000 ms, noon on the epoch day before the zone shift.
		long millis = (long) (seconds * 1000);
		return new Date(millis - TimeZone.getDefault().getOffset(millis));
	}

	/**
	 * 获取文档语言种类，由日期格式设置
	 */
	private static Locale getLocale(String dateFormat) {
		if (dateFormat == null || dateFormat.isEmpty()) {
			return Locale.getDefault();
		}
		String scriptName = "";
		// Reads the code between "[$-" and the next "]": for "[$-804]yyyy" the bracket is at 6 in
		// the substring, which gives "804". An empty tag "[$-]" leaves the code empty.
		int scriptIdex = dateFormat.indexOf("[$-");
		if (scriptIdex >= 0) {
			String temp = dateFormat.substring(scriptIdex);
			int count = temp.indexOf("]");
			if (count > 3) {
				scriptName = temp.substring(3, count);
			}
		}

		// Only these three codes are recognized; any other code, or none, gives the device locale.
		if (scriptName.equals("804")) {
			// 中文
			return Locale.CHINA;
		}
		if (scriptName.equals("409")) {
			// 美国
			return Locale.US;
		}
		if (scriptName.equals("809")) {
			return Locale.ENGLISH;
		}
		return Locale.getDefault();
	}

	// Turns one _xHHHH_ escape back into its character. The checks run in the order shown, and
	// only the first escape found is replaced, in every place it occurs; other escapes in the same
	// text stay as written. Null or empty input gives an empty string.
	private String getValidContent(String content) {
		if (StringUtils.isEmpty(content)) {
			return "";
		}

		if (StringUtils.contains(content, "_x0021_")) {
			return content.replace("_x0021_", "!");
		} else if (StringUtils.contains(content, "_x0022_")) {
			return content.replace("_x0022_", "\"");
		} else if (StringUtils.contains(content, "_x0026_")) {
			return content.replace("_x0026_", "&");
		} else if (StringUtils.contains(content, "_x003C_")) {
			return content.replace("_x003C_", "<");
		} else if (StringUtils.contains(content, "_x003E_")) {
			return content.replace("_x003E_", ">");
		} else if (StringUtils.contains(content, "_x007E_")) {
			return content.replace("_x007E_", "~");
		}

		return content;
	}

	/**
	 * Excel的日期格式小写为月
	 */
	private static String getValidFormat(String format) {
		if (TextUtils.isEmpty(format)) {
			return format;
		}
		// Works token by token on spaces. A token that holds h or s is a time part and keeps its
		// lowercase m as minutes. Every other token has m turned into the month letter M, so
		// "yyyy-mm-dd h:mm" becomes "yyyy-MM-dd h:mm".
		String[] formatList = format.split(" ");
		int count = formatList.length;
		String[] results = new String[count];
		for (int i = 0; i < count; ++i) {
			String item = formatList[i];
			if (item.contains("H") || item.contains("h") ||
				item.contains("S") || item.contains("s")) {
				// 时间格式
				results[i] = item;
			} else {
				// 日期格式
				results[i] = item.replace("m", "M");
			}
		}

		return TextUtils.join(" ", results);
	}

	/**
	 * 该文件扩展名是否属于Excel文件
	 */
	public static boolean isSupportedExtName(String extName) {
		return DzExcel.isSupportedExtName(extName, SupportedExtNames);
	}

	// Builds mDispimgMap from xl/cellimages.xml in two passes: picture name to embed id, then each
	// embed id swapped for its relationship Target. Pictures without a name or embed id are
	// skipped. The map is replaced only when something was found, and any exception is printed and
	// dropped, so a broken cellimages part does not stop the workbook load.
	private void loadDispimg(ZipFile zipFile) {
		if (zipFile == null) {
			return;
		}
		try {
			Map<String, String> dispimgMap = new HashMap<>();
			ZipEntry entry = zipFile.getEntry("xl/cellimages.xml");
			if (entry != null) {
				DzTagObject tag = DzTagObject.parseStream(zipFile.getInputStream(entry));
				ArrayList<DzTagObject> images = tag.getChildren("cellImage");
				for (DzTagObject item : images) {
					DzTagObject pic = item.getChild("pic");
					if (pic == null) {
						continue;
					}

					String id = null;
					DzTagObject nvPicPr = pic.getChild("nvPicPr");
					if (nvPicPr != null) {
						DzTagObject cNvPr = nvPicPr.getChild("cNvPr");
						if (cNvPr != null) {
							id = cNvPr.getValue("name");
						}
					}

					if (TextUtils.isEmpty(id)) {
						continue;
					}

					String rId = null;
					DzTagObject blipFill = pic.getChild("blipFill");
					if (blipFill != null) {
						DzTagObject blip = blipFill.getChild("blip");
						if (blip != null) {
							rId = blip.getValue("embed");
						}
					}

					if (!TextUtils.isEmpty(rId)) {
						dispimgMap.put(id, rId);
					}
				}
			}

			// The relationship file is read only when cellimages.xml listed at least one image.
			if (!DzArrays.isEmptyMap(dispimgMap)) {
				Map<String, String> relsMap = new HashMap<>();
				entry = zipFile.getEntry("xl/" + RELS_FOLDER + "cellimages.xml" + RELS_EXT);
				if (entry != null) {
					DzTagObject tag = DzTagObject.parseStream(zipFile.getInputStream(entry));
					ArrayList<DzTagObject> rels = tag.getChildren("Relationship");
					for (DzTagObject item : rels) {
						String id = item.getValue("Id");
						String target = item.getValue("Target");
						relsMap.put(id, target);
					}

					for (Map.Entry<String, String> iter : dispimgMap.entrySet()) {
						String embed = iter.getValue();
						if (relsMap.containsKey(embed)) {
							iter.setValue(relsMap.get(embed));
						}
					}
				}
			}

			if (!DzArrays.isEmptyMap(dispimgMap)) {
				mDispimgMap = dispimgMap;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	// Extracts the pictures of one sheet's drawing. It depends on si.drawing, which loadSheet
	// sets, so it must run after loadSheet for the same sheet. Nothing is read unless the
	// drawing's relationship file exists; each relationship id maps to a target whose file name is
	// then looked up under xl/media.
	private void loadDrawing(ZipFile zipFile, SheetInfo si, DzExcel.DzSheet sheet) throws XmlPullParserException, IOException {
		Map<String, String> rels = new HashMap<>();
		ZipEntry entry = zipFile.getEntry("xl/drawings/" + RELS_FOLDER + si.drawing + RELS_EXT);
		if (entry != null) {
			DzTagObject relsTag = DzTagObject.parseStream(zipFile.getInputStream(entry));
			if (!DzArrays.isEmptyCollection(relsTag.getChildren("Relationship"))) {
				for (DzTagObject relChild: relsTag.getChildren("Relationship")) {
					if (!StringUtils.isEmpty(relChild.getValue("Id"))) {
						rels.put(relChild.getValue("Id"), relChild.getValue("Target"));
					}
				}
			}

			entry = zipFile.getEntry("xl/drawings/" + si.drawing);
			if (entry != null) {
				DzTagObject drawingTag = DzTagObject.parseStream(zipFile.getInputStream(entry));
				if (drawingTag == null) {
					return;
				}

				// Each top-level child of the drawing root is treated as one anchor.
				ArrayList<DzTagObject> anchors = drawingTag.children;
				if (anchors == null) {
					return;
				}

				for (DzTagObject anchor : anchors) {
					ExcelImage img = new ExcelImage();
					DzTagObject from = anchor.getChild("from");
					if (from != null) {
						for (DzTagObject child : from.getChildrenOrEmpty()) {
							// col and row must be integers; a non-numeric value throws out to
							// loadFile, which then returns null.
							if (child.name.equalsIgnoreCase("col")) {
								img.startCol = Integer.parseInt(child.text);
							} else if (child.name.equalsIgnoreCase("row")) {
								img.startRow = Integer.parseInt(child.text);
							}
						}
					}
					DzTagObject pic = anchor.getChild("pic");
					if (pic != null) {
						// 只取第一个blipFill
						for (DzTagObject child : pic.getChildrenOrEmpty()) {
							if (!child.name.equalsIgnoreCase("blipFill")) {
								continue;
							}

							DzTagObject blip = child.getChild("blip");
							if (blip != null) {
								img.rId = blip.getValue("embed");
							}
							break;
						}
					}

					// Anchors without a picture, or whose id has no relationship, produce no
					// image; a null rId never matches, because only non-empty ids were stored.
					if (!rels.containsKey(img.rId)) {
						continue;
					}
					String path = rels.get(img.rId);
					if (path != null) {
						// Only the file name after the last slash is kept, so
						// "../media/image1.png" becomes "image1.png", and that name is looked up
						// in xl/media/.
						path = path.substring(path.lastIndexOf('/') + 1);
					}
					entry = zipFile.getEntry("xl/media/" + path);
					if (entry == null) {
						continue;
					}

					FileUtils.ensureDirExists(mImagePath);
					path = mImagePath + path;
					boolean savePicture = false;
					if (DzExcel.savePicture(zipFile.getInputStream(entry), path)) {
						savePicture = true;
					}
					if (savePicture) {
						// Anchor positions are zero-based, so one is added before reporting: an
						// anchor at col 0, row 2 is reported at row 3, column 1.
						sheet.onImage(img.startRow + 1, img.startCol + 1, FileUtils.getFileName(path));
					}
				}
			}
		}
	}

	// Makes a reader bound to the given image folder and loads one file with it; returns null on
	// any failure.
	public static DzExcel loadFile(String filePath, String mImagePath) {
		return new DzXLSX(mImagePath).loadFile(filePath);
	}

	// Returns the shared string table in document order, so a cell's t="s" value is an index into
	// this list. Each si entry becomes one string: a plain t child is taken as is, rich-text runs
	// r have their t parts joined, and other children are ignored. A missing sharedStrings.xml
	// gives an empty list.
	private List<String> loadSharedStrings(ZipFile zipFile) throws IOException, XmlPullParserException {
		List<String> strings = new ArrayList<>();
		ZipEntry entry = zipFile.getEntry("xl/sharedStrings.xml");
		if (entry != null) {
			DzTagObject sharedStringsTag = DzTagObject.parseStream(zipFile.getInputStream(entry));
			for (DzTagObject si : sharedStringsTag.getChildren("si")) {
				StringBuilder stringBuilder = new StringBuilder("");
				for (DzTagObject rPr : si.getChildrenOrEmpty()) {
					if (rPr.name.equalsIgnoreCase("t")) {
						stringBuilder.append(StringUtils.nullToEmpty(rPr.getContent()));
					} else if (rPr.name.equalsIgnoreCase("r")) {
						for (DzTagObject sst : rPr.getChildren("t")) {
							stringBuilder.append(StringUtils.nullToEmpty(sst.getContent()));
						}
					}
				}
				strings.add(stringBuilder.toString());
			}
		}

		return strings;
	}

	// Walks every c cell in sheetData and reports it to the sheet as text or as an image. Inline
	// strings are used as written; other cells need a v child or are skipped. It also finds the
	// sheet's drawing file name for loadDrawing.
	private void loadSheet(ZipFile zipFile, List<String> sharedStrings, List<Integer> cellNumDates, Map<Integer, String> formatStrings, SheetInfo si, DzExcel.DzSheet sheet) throws IOException, XmlPullParserException {
		// Builds the relationship path next to the sheet, so "xl/worksheets/sheet1.xml" gives
		// "xl/worksheets/_rels/sheet1.xml.rels".
		String sheetRelsPath = si.path.substring(0, si.path.lastIndexOf('/') + 1) + RELS_FOLDER + si.path.substring(si.path.lastIndexOf('/') + 1) + RELS_EXT;
		Map<String, String> sheetRels = new HashMap<>();
		ZipEntry entry = zipFile.getEntry(sheetRelsPath);
		if (entry != null) {
			DzTagObject relTag = DzTagObject.parseStream(zipFile.getInputStream(entry));
			for(DzTagObject rs : relTag.getChildren("Relationship")) {
				sheetRels.put(rs.getValue("Id"), rs.getValue("Target"));
			}
		}

		DzTagObject sheetTag = DzTagObject.parseStream(zipFile.getInputStream(zipFile.getEntry(si.path)));
		DzTagObject sheetData = sheetTag.getChild("sheetData");

		for (DzTagObject item : sheetData.getChildrenOrEmpty()) {
			ArrayList<DzTagObject> cells = item.getChildren("c");
			if (DzArrays.isEmptyCollection(cells)) {
				continue;
			}
			for (DzTagObject cs : cells) {
				String type = cs.getValue("t");
				String s = cs.getValue("s");
				String name = cs.getValue("r");
				int[] cellPos = DzExcel.parseCellPos(name);
				if ("inlineStr".equalsIgnoreCase(type)) {
					DzTagObject is = cs.getChild("is");
					String inlineContent = "";
					if (is != null) {
						DzTagObject inlineText = is.getChild("t");
						if (inlineText != null) {
							inlineContent = getValidContent(inlineText.getContent());
						}
					}

					sheet.onText(cellPos[0], cellPos[1], inlineContent);
				} else {
					DzTagObject v = cs.getChild("v");
					if (v == null) {
						continue;
					}

					String content = getValidContent(v.getContent());
					// A DISPIMG formula marks a picture stored in cellimages.xml. Its name is
					// looked up in mDispimgMap, and the media file is copied into the image
					// folder.
					if (StringUtils.contains(content, "DISPIMG(")) {
						boolean loaded = false;
						int start = content.indexOf("DISPIMG(");
						int end = content.indexOf(",");
						if (start >= 0 && end > start) {
							// Skips the opening quote after "DISPIMG(" and drops the quote before
							// the first comma: for DISPIMG("ID_1",1) the key is ID_1.
							String key = content.substring(start + 9, end - 1);
							String value = mDispimgMap.get(key);
							if (value != null) {
								value = value.substring(value.lastIndexOf('/') + 1);
							}
							entry = zipFile.getEntry("xl/media/" + value);
							if (entry != null) {
								FileUtils.ensureDirExists(mImagePath);
								String path = mImagePath + value;
								boolean savePicture = false;
								// The picture is written on every load, over a same-named file
								// left by an earlier workbook.
								if (DzExcel.savePicture(zipFile.getInputStream(entry), path)) {
									savePicture = true;
								}
								if (savePicture) {
									loaded = true;
									sheet.onImage(cellPos[0], cellPos[1], FileUtils.getFileName(path));
								}
							}
						}

						// When the picture cannot be resolved or saved, the formula text itself is
						// reported as the image value.
						if (!loaded) {
							sheet.onImage(cellPos[0], cellPos[1], content);
						}
						continue;
					}

					// Shared-string cells use the value as an index into the table. A custom
					// format, id 164 or above, is then applied to the string text, while built-in
					// ids leave it as is.
					if ("s".equalsIgnoreCase(type)) {
						content = sharedStrings.get(Integer.parseInt(content));
						if (!TextUtils.isEmpty(s)) {
							// s is the style index into cellNumDates; an index past the end leaves
							// the content unformatted.
							int numStyle = Integer.parseInt(s);
							if (numStyle < DzArrays.sizeOf(cellNumDates)) {
								int cellNumDate = cellNumDates.get(numStyle);
								if (cellNumDate >= 164) {
									content = stringWithString(content, formatStrings.get(cellNumDate));
								}
							}
						}
					} else if (!TextUtils.isEmpty(s)) {
						// Styled non-string cells use the custom code for ids 164 and up and the
						// built-in table otherwise; a style whose numFmtId is 14, for example,
						// turns a serial date into yyyy/M/d text.
						int numStyle = Integer.parseInt(s);
						if (numStyle < DzArrays.sizeOf(cellNumDates)) {
							int cellNumDate = cellNumDates.get(numStyle);
							if (cellNumDate >= 164) {
								content = stringWithString(content, formatStrings.get(cellNumDate));
							} else {
								content = stringWithString(content, cellNumDate);
							}
						}
					} else {
						// Cells with no style are given id 0, the general number display.
						content = stringWithString(content, 0);
					}

					sheet.onText(cellPos[0], cellPos[1], content);
				}
			}
		}

		// Read after the cells: the drawing's relationship id is resolved to a target, and that
		// target's file name goes into si.drawing. Nothing is set when the sheet has no
		// relationships.
		DzTagObject drawing = sheetTag.getChild("drawing");
		if (drawing != null && !sheetRels.isEmpty()) {
			String drawingPath = drawing.getValue("id");
			String path = sheetRels.get(drawingPath);
			if (path != null) {
				si.drawing = path.substring(path.lastIndexOf('/') + 1);
			}
		}
	}

	// Fills two caller-owned collections from styles.xml. formatStrings maps each custom numFmtId
	// to its formatCode. cellNumDates lists the numFmtId of each cellXfs xf in order, so a cell's
	// style index s addresses it directly. An xf without numFmtId counts as 0, so later indexes
	// don't shift.
	private void loadStyles(ZipFile zipFile, List<Integer> cellNumDates, Map<Integer, String> formatStrings) throws IOException, XmlPullParserException {
		ZipEntry entry = zipFile.getEntry("xl/styles.xml");
		if (entry != null) {
			DzTagObject stylesTag = DzTagObject.parseStream(zipFile.getInputStream(entry));
			for (DzTagObject item : stylesTag.getChildrenOrEmpty()) {
				if (item.name.equalsIgnoreCase("numFmts")) {
					for (DzTagObject subItem : item.getChildrenOrEmpty()) {
						if (subItem.name.equalsIgnoreCase("numFmt")) {
							String numFmtId = subItem.getValue("numFmtId");
							if (numFmtId != null) {
								formatStrings.put(Integer.parseInt(numFmtId), subItem.getValue("formatCode"));
							}
						}
					}
				} else if (item.name.equalsIgnoreCase("cellXfs")) {
					for (DzTagObject subItem : item.getChildrenOrEmpty()) {
						if (subItem.name.equalsIgnoreCase("xf")) {
							String numFmtId = subItem.getValue("numFmtId");
							if (numFmtId != null) {
								cellNumDates.add(Integer.parseInt(numFmtId));
							} else {
								cellNumDates.add(0);
							}
						}
					}
				}
			}
		}
	}

	// Lists sheets in workbook order. Relationship targets get an "xl/" prefix to form zip paths,
	// and each sheet's path is looked up in that map by its id attribute.
	private List<SheetInfo> loadWorkBook(ZipFile zipFile) throws IOException, XmlPullParserException {
		List<SheetInfo> sheets = new ArrayList<>();
		ZipEntry entry = zipFile.getEntry("xl/" + RELS_FOLDER + "workbook.xml" + RELS_EXT);
		InputStream inputStream = zipFile.getInputStream(entry);
		Map<String, String> rels = new HashMap<>();
		DzTagObject relsTag = DzTagObject.parseStream(inputStream);
		for (DzTagObject tag : relsTag.getChildrenOrEmpty()) {
			if (tag.name.equalsIgnoreCase("Relationship")) {
				rels.put(tag.getValue("Id"), "xl/" + tag.getValue("Target"));
			}
		}

		entry = zipFile.getEntry("xl/workbook.xml");
		inputStream = zipFile.getInputStream(entry);
		DzTagObject workBookTag = DzTagObject.parseStream(inputStream);
		DzTagObject sheetsTag = workBookTag.getChild("sheets");
		for (DzTagObject item : sheetsTag.getChildrenOrEmpty()) {
			SheetInfo si = new SheetInfo();
			si.sheetName = item.getValue("name");
			si.rid = item.getValue("r:id");
			si.path = rels.get(item.getValue("id"));
			sheets.add(si);
		}

		return sheets;
	}

	// Formats a numeric cell by its built-in format id. Text that is empty or not a number comes
	// back unchanged, as does any id without a branch here. Date and time ids go through
	// dateWithXLSNumber and a fixed SimpleDateFormat pattern.
	public static String stringWithString(String value, int numFmt) {
		if (TextUtils.isEmpty(value)) {
			return value;
		}

		double number;
		try {
			number = Double.parseDouble(value);
		} catch (Exception e) {
			e.printStackTrace();
			return value;
		}

		// General display: short values only lose trailing zeros, so "2.50" becomes "2.5" and
		// "2.0" becomes "2".
		if (numFmt == 0 || numFmt == 49) {
			if (value.length() >= 12) {
				if (value.indexOf(".") > 0) {
					value = value.split("\\.")[0];
				}

				// Integer parts of 12 or more digits switch to scientific notation with five
				// decimals, so 123456789012 gives "1.23457E+11".
				if (value.length() >= 12) {
					value = String.format("%.5e", number);
					value = value.replace("e", "E");
				} else if (value.length() >= 10) {
					DecimalFormat df = new DecimalFormat("0");
					value = df.format(number);
				} else {
					// Shorter integer parts keep 10 digits in all: an integer part of length L
					// gets 10 − L decimals, so "3.14159265358979" becomes "3.141592654".
					int count = 9 - value.length();
					StringBuilder sb = new StringBuilder();
					sb.append("0.");
					for (int i = 0; i <= count; ++i) {
						sb.append("0");
					}
					DecimalFormat df = new DecimalFormat(sb.toString());
					value = df.format(number);
				}
			}
			return trimEnd0(value);

		} else if (numFmt == 1) {
			// Rounds to a whole number with US digits, so 2.5 gives "3".
			value = String.format(Locale.US, "%.0f", number);
			String[] results = value.split("\\.");
			if(results.length > 0) {
				value = results[0];
			}
		} else if (numFmt == 2) {
			value = String.format(Locale.US, "%.2f", number);
			String[] results = value.split("\\.");
			if(results.length > 1) {
				// The fraction is rounded to two places on its own, for example 3.456 gives 3.46.
				// The whole value is rounded first, so a carry reaches the integer part.
				String sDecimal = String.format("%.2f", Double.parseDouble("0." + results[1]));
				sDecimal = sDecimal.substring(1);
				value = results[0] + sDecimal;
			}
		} else if (numFmt == 3) {
			value = String.format(Locale.US, "%.0f", number);
			String[] results = value.split("\\.");
			if(results.length > 0) {
				value = results[0];
				// The minus sign is not counted as a digit, so -1234 becomes -1,234 while -123
				// stays as it is.
				if (value.length() > 3) {
					LinkedList<String> queue = new LinkedList<>();
					// Groups digits in threes from the right, so 1234567 becomes 1,234,567. The
					// fraction is rounded away first.
					while (value.replace("-", "").length() > 3) {
						String s = value.substring(value.length() - 3);
						queue.addFirst(s);
						value = value.substring(0, value.length() - 3);
					}

					for (String s : queue) {
						value = value + "," + s;
					}
				}

			}
		} else if (numFmt == 4) {
			// Same rounding as id 2, then the integer part is grouped in threes, so 1234567.891
			// becomes "1,234,567.89".
			value = String.format(Locale.US, "%.2f", number);
			String[] results = value.split("\\.");
			if(results.length > 1) {
				String sDecimal = String.format("%.2f", Double.parseDouble("0." + results[1]));
				sDecimal = sDecimal.substring(1);
				String sValue = results[0];
				if (sValue.length() > 3) {
					LinkedList<String> queue = new LinkedList<>();
					while (sValue.replace("-", "").length() > 3) {
						String s = sValue.substring(sValue.length() - 3);
						queue.addFirst(s);
						sValue = sValue.substring(0, sValue.length() - 3);
					}

					for (String s : queue) {
						sValue = sValue + "," + s;
					}
				}

				value = sValue + sDecimal;
			}
		} else if (numFmt == 9) {
			// Percent ids scale by 100: 0.256 gives "26%" for id 9 and "25.60%" for id 10.
			value = String.format("%.0f%%", number * 100);
		} else if (numFmt == 10) {
			value = String.format("%.2f%%", number * 100);
		} else if (numFmt == 41) {
			// Ids 41 and 43 use the default locale's grouping separator, unlike ids 3 and 4, which
			// always insert commas.
			value = String.format("%,.0f", number);
		} else if (numFmt == 43) {
			value = String.format("%,.2f", number);
		} else if (numFmt == 14) {
			// Date ids start here: 14 formats a serial date as year/month/day without zero
			// padding.
			Date date = dateWithXLSNumber(number);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/d");
			value = sdf.format(date);
		} else if (numFmt == 22) {
			Date date = dateWithXLSNumber(number);
			SimpleDateFormat sdf = new SimpleDateFormat("M/d/yy H:mm");
			value = sdf.format(date);
		} else if (numFmt == 15) {
			Date date = dateWithXLSNumber(number);
			SimpleDateFormat sdf = new SimpleDateFormat("d-MMM-yy");
			value = sdf.format(date);
		} else if (numFmt == 16) {
			Date date = dateWithXLSNumber(number);
			SimpleDateFormat sdf = new SimpleDateFormat("d-MMM");
			value = sdf.format(date);
		} else if (numFmt == 17) {
			Date date = dateWithXLSNumber(number);
			SimpleDateFormat sdf = new SimpleDateFormat("MMM-yy");
			value = sdf.format(date);
		} else if (numFmt == 18) {
			// 国际化
			Date date = dateWithXLSNumber(number);
			SimpleDateFormat sdf = new SimpleDateFormat("h:mma", Locale.US);
			value = sdf.format(date);
		} else if (numFmt == 19) {
			// 国际化
			Date date = dateWithXLSNumber(number);
			SimpleDateFormat sdf = new SimpleDateFormat("h:mm:ssa", Locale.US);
			value = sdf.format(date);
		} else if (numFmt == 20) {
			Date date = dateWithXLSNumber(number);
			SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
			value = sdf.format(date);
		} else if (numFmt == 21) {
			Date date = dateWithXLSNumber(number);
			SimpleDateFormat sdf = new SimpleDateFormat("H:mm:ss");
			value = sdf.format(date);
		} else if (numFmt == 30) {
			Date date = dateWithXLSNumber(number);
			SimpleDateFormat sdf = new SimpleDateFormat("M-d-yy");
			value = sdf.format(date);
		} else if (numFmt == 45) {
			Date date = dateWithXLSNumber(number);
			SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
			value = sdf.format(date);
		} else if (numFmt == 46) {
			Date date = dateWithXLSNumber(number);
			SimpleDateFormat sdf = new SimpleDateFormat("[H]:mm:ss");
			value = sdf.format(date);
		} else if (numFmt == 47) {
			Date date = dateWithXLSNumber(number);
			SimpleDateFormat sdf = new SimpleDateFormat("mmss.0");
			value = sdf.format(date);
		} else if(numFmt == 27) {
			// The ids from 27 onward use fixed patterns with 年, 月, 日, 时, 分 and 秒, and several ids
			// share the same pattern.
			Date date = dateWithXLSNumber(number);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月");
			value = sdf.format(date);
		} else if(numFmt == 28) {
			Date date = dateWithXLSNumber(number);
			SimpleDateFormat sdf = new SimpleDateFormat("M月d日");
			value = sdf.format(date);
		} else if(numFmt == 29) {
			Date date = dateWithXLSNumber(number);
			SimpleDateFormat sdf = new SimpleDateFormat("M月d日");
			value = sdf.format(date);
		} else if(numFmt == 36) {
			Date date = dateWithXLSNumber(number);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月");
			value = sdf.format(date);
		} else if(numFmt == 50) {
			Date date = dateWithXLSNumber(number);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月");
			value = sdf.format(date);
		} else if(numFmt == 31) {
			Date date = dateWithXLSNumber(number);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日");
			value = sdf.format(date);
		} else if(numFmt == 51) {
			Date date = dateWithXLSNumber(number);
			SimpleDateFormat sdf = new SimpleDateFormat("M月d日");
			value = sdf.format(date);
		} else if(numFmt == 52) {
			Date date = dateWithXLSNumber(number);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月");
			value = sdf.format(date);
		} else if(numFmt == 53) {
			Date date = dateWithXLSNumber(number);
			SimpleDateFormat sdf = new SimpleDateFormat("M月d日");
			value = sdf.format(date);
		} else if(numFmt == 32) {
			Date date = dateWithXLSNumber(number);
			SimpleDateFormat sdf = new SimpleDateFormat("H时mm分");
			value = sdf.format(date);
		} else if(numFmt == 33) {
			Date date = dateWithXLSNumber(number);
			SimpleDateFormat sdf = new SimpleDateFormat("H时mm分ss秒");
			value = sdf.format(date);
		} else if(numFmt == 34) {
			Date date = dateWithXLSNumber(number);
			// The letter a prints the default locale's AM/PM marker ahead of the hour.
			SimpleDateFormat sdf = new SimpleDateFormat("ah时mm分");
			value = sdf.format(date);
		} else if(numFmt == 35) {
			Date date = dateWithXLSNumber(number);
			SimpleDateFormat sdf = new SimpleDateFormat("ah时mm分ss秒");
			value = sdf.format(date);
		} else if(numFmt == 55) {
			Date date = dateWithXLSNumber(number);
			SimpleDateFormat sdf = new SimpleDateFormat("ah时mm分");
			value = sdf.format(date);
		} else if(numFmt == 56) {
			Date date = dateWithXLSNumber(number);
			SimpleDateFormat sdf = new SimpleDateFormat("ah时mm分ss秒");
			value = sdf.format(date);
		} else if(numFmt == 58) {
			Date date = dateWithXLSNumber(number);
			SimpleDateFormat sdf = new SimpleDateFormat("M月d日");
			value = sdf.format(date);
		} else if(numFmt == 57) {
			Date date = dateWithXLSNumber(number);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月");
			value = sdf.format(date);
		} else if(numFmt == 54) {
			Date date = dateWithXLSNumber(number);
			SimpleDateFormat sdf = new SimpleDateFormat("M月d日");
			value = sdf.format(date);
		}

		return value;
	}

	/**
	 * 去掉小数点后结尾的0
	 */
	private static String trimEnd0(String num) {
		if (num == null) {
			return num;
		}
		// Only strings with a point after the first character are trimmed. Zeros come off the
		// right, and the point too once it is reached, so "1.500" gives "1.5" and "3.000" gives
		// "3"; "100" has no point and is left alone.
		if (num.indexOf(".") > 0) {
			int site = num.length();

			for (int i = site - 1; i >= 0; --i) {
				char item = num.charAt(i);
				if (item == '.') {
					--site;
					break;
				}
				if (item != '0') {
					break;
				}
				if (i == 0) {
					site -= 2;
				} else {
					--site;
				}
			}

			return num.substring(0, site);
		}
		return num;
	}

	// Applies a custom format code to a cell value. The code is tried in a fixed order: General
	// substitution, then @ text placeholders for non-numbers, then a number pattern when any 0
	// remains, and otherwise a date pattern. An empty value or code returns the value unchanged.
	private static String stringWithString(String value, String formatString) {
		if (TextUtils.isEmpty(value) || TextUtils.isEmpty(formatString)) {
			return value;
		}

		// For example, General"kg" with value 12 gives 12kg.
		if (StringUtils.startsWith(formatString, "General")) {
			// 通用，不做校验验证
			return formatString.replace("General", value).replace("\"", "");
		}

		double number;
		try {
			number = Double.parseDouble(value);
		} catch (Exception e) {
			// 如果是@，需要替换掉之间的内容
			if (formatString.contains("@") &&
				!formatString.contains("@_") &&
				!formatString.contains(";@") &&
				!formatString.contains("\\")) {
				// For example, "Name: "@ with value Bob gives Name: Bob; codes containing @_, ;@
				// or a backslash leave the text unchanged.
				return formatString.replace("@", value).replace("\"", "");
			}
			return value;
		}

		// The locale comes from a [$-...] tag, so 804 gives Chinese month and day names.
		Locale locale = getLocale(formatString);
		String dateFormat = formatString;
		// Codes tagged [$-F800] or [$-F400] are replaced whole by a fixed date or time pattern.
		if (formatString.contains("[$-F800]")) {
			dateFormat = "yyyy年M月d日";
		} else if (formatString.contains("[$-F400]")) {
			dateFormat = "H:mm:ss";
		}

		// Every bracketed tag is dropped, which removes locale and color codes from the
		// pattern.
		int index = dateFormat.lastIndexOf(']');
		if (index > 0) {
			dateFormat = dateFormat.replaceAll("\\[[^\\]]*\\]", "");
		}
		// 去除#
		dateFormat = dateFormat.replace("#", "");

		// Any 0 left marks a number format. Only the first ;-separated section is used. For
		// example, "#,##0.00" loses its # signs above and becomes ",0.00", which
		// formatFromXLSNumber turns into "%,.2f", so 1234.5 prints "1,234.50".
		if (dateFormat.indexOf('0') >= 0) {
			// 数值格式

			// 去除空格
			String[] results = dateFormat.replace("_ ", "").split(";");

			// A percent pattern is formatted without its % and the number is scaled by 100, so
			// "0.00%" with 0.1234 gives "12.34%".
			if (results[0].indexOf('%') >= 0) {
				String s = results[0].replace("%", "");
				String numberFormat = formatFromXLSNumber(s);
				return String.format(numberFormat + "%%", number * 100);
			}

			String numberFormat = formatFromXLSNumber(results[0]);
			return String.format(numberFormat, number);
		}

		// Otherwise the code is a date or time pattern applied to the serial value.
		Date date = dateWithXLSNumber(number);

		// Backslash escapes and the ;@ text section are stripped, and AM/PM or 上午/下午 become the
		// marker letter a.
		String format = dateFormat.replace("\\", "").replace(";@", "");
		format = format.replace("AM/PM", "a").replace("上午/下午", "a");
		if (!format.contains("a")) {
			// 没有上下午标记时按24小时制
			format = format.replace('h', 'H');
		}
		format = getValidFormat(format);
		format = format.replace("@", value);

		// 将format中""之间的内容单独处理
		StringBuffer buffer = new StringBuffer();
		// Splitting on double quotes leaves patterns at even positions and quoted literal text at
		// odd ones. Each pattern is formatted with the chosen locale and literals are copied, so
		// yyyy"年"m"月" prints the year, 年, the month, then 月.
		String[] results = format.split("\"");
		for (int i = 0; i < results.length; ++i) {
			if (i % 2 == 0) {
				if (results[i].isEmpty()) {
					continue;
				}
				SimpleDateFormat sdf = new SimpleDateFormat(results[i], locale);
				buffer.append(sdf.format(date));
			} else {
				buffer.append(results[i]);
			}
		}

		return buffer.toString();
	}

	// An empty path returns null without touching the file system.
	public DzExcel loadFile(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return null;
		}

		return loadFile(new File(filePath));
	}

	// Returns null for a missing file or a directory. The steps run in this order because
	// loadSheet needs the strings, styles and picture map already read, and loadDrawing needs the
	// drawing name loadSheet stores. Any exception ends the load with null, and the zip is closed
	// in every case.
	public DzExcel loadFile(File file) {
		if (file == null || !file.exists() || file.isDirectory()) {
			return null;
		}
		ZipFile zipFile = null;
		// Cleared first so pictures from a workbook loaded earlier by this instance are not
		// resolved in this one.
		mDispimgMap.clear();
		try {
			zipFile = new ZipFile(file);
			// 获取sharedStrings
			List<String> sharedStrings = loadSharedStrings(zipFile);

			// 获取样式
			List<Integer> cellNumDates = new ArrayList<>();
			Map<Integer, String> formatStrings = new HashMap<>();
			loadStyles(zipFile, cellNumDates, formatStrings);
			loadDispimg(zipFile);

			// 读取workbook
			List<SheetInfo> sheets = loadWorkBook(zipFile);

			DzExcel instance = new DzExcel();
			instance.beginLoad(file.getPath(), DzExcel.Type.XLSX);
			for (int i = 0; i < sheets.size(); ++i) {
				SheetInfo si = sheets.get(i);
				// The second argument is the sheet's 1-based position as text, so the first sheet
				// gets "1".
				DzExcel.DzSheet sheet = instance.onSheet(si.sheetName, "" + (i + 1));
				loadSheet(zipFile, sharedStrings, cellNumDates, formatStrings, si, sheet);
				// Drawings are extracted only when an image folder was given.
				if (!TextUtils.isEmpty(mImagePath)) {
					loadDrawing(zipFile, si, sheet);
				}
			}

			instance.endLoad(false);
			return instance;
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	// Turns the number section of a format code into a String.format pattern. A comma anywhere
	// adds grouping, and the count of 0, # or ? right after the point sets the decimals, so
	// "0.0##" gives "%.3f", "0" gives "%.0f" and ",0.00" gives "%,.2f".
	private static String formatFromXLSNumber(String numFmt) {
		String format = "%";
		String tmp = ".";
		int index = numFmt.indexOf(',');
		if (index >= 0) {
			// 存在千分位
			numFmt = numFmt.replace(",", "");
			tmp = ",.";
		}
		index = numFmt.indexOf('.');
		if (index >= 0) {
			int count = 0;
			while (index + 1 + count < numFmt.length() && "0#?".indexOf(numFmt.charAt(index + 1 + count)) >= 0) {
				++count;
			}
			tmp += count;
		} else {
			tmp += "0";
		}
		format += tmp;
		format += "f";
		return format;
	}
}
