/*
 * Builds the property menu for the controls selected in a label editor. The constructor collects
 * the selection, and buildItems fills an ordered list of PropertyContext sections for the first
 * control according to the tab index read from the Bundle. buildMenu then turns those sections
 * into a MenuAdapter. Each add*Items method handles one control type: tab 0 builds its full set of
 * sections, tab 1 the shared position or table sections, and higher tabs a single group. When
 * several controls are selected, a secondary builder is made for each other control, and only item
 * classes that every builder produced are kept. Property items are constructed against a section
 * and their references are not kept here, so a section's items list decides whether it is kept,
 * shown and refreshed.
 */
package editor.menu;

import android.os.Bundle;
import android.text.TextUtils;

import com.syrovia.common.ClassHelper;
import com.syrovia.common.DzApplication;
import com.syrovia.common.FloatConfigValue;
import com.syrovia.common.ListHelper;
import com.syrovia.editor.label.control.ArcTextControl;
import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.DateTimeControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.LineControl;
import com.syrovia.editor.label.control.LogoControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.editor.label.control.RectangleControl;
import com.syrovia.editor.label.control.TableControl;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.view.CmActivity;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.MenuAdapter;

import advancedprops.AdvancedMenu;

import barcodeprops.BarcodeCheckMenu;
import barcodeprops.BarcodeExtraMenu;
import barcodeprops.BarcodeOptionsMenu;
import barcodeprops.BarcodeTypeMenu;
import barcodeprops.BarcodeTypeNewMenu;

import editor.props.ContentInputTypeProperty;
import editor.props.ContentTextProperty;
import editor.props.ContentTypeProperty;
import editor.props.DataColumnMenu;
import editor.props.DegreeOffsetMenu;
import editor.props.RightToLeftMenu;
import editor.props.ScanActionProperty;
import editor.props.VerticalDisplayMenu;

import editor.property.AlignAction;
import editor.property.AlignMenuProperty;
import app.editor.fontprops.AutoReturnItem;
import editor.property.ColorMenuAction;
import app.editor.fontprops.CustomLineSpaceItem;
import editor.property.FontStyleAction;
import editor.property.HeightPropertyAction;
import editor.property.LockMovementProperty;
import editor.property.PositionAction;
import editor.property.PrintDirectionProperty;
import editor.property.PrintingProperty;
import editor.property.WidthProperty;
import editor.property.XProperty;
import editor.property.YProperty;
import editor.property.ZOrderProperty;

import app.editor.menu.DateOffsetItem;
import app.editor.menu.HourOffsetItem;
import app.editor.menu.LabelDateItem;
import app.editor.menu.LabelTimeItem;
import app.editor.menu.MinuteOffsetItem;
import app.editor.menu.SecondOffsetItem;

import com.syrovia.editor.label.manager.Guides;

import app.label.settings.MultirowPrintingSetting;

import app.editor.fontprops.AutoSizeItem;
import app.editor.fontprops.CharSpaceItem;
import app.editor.fontprops.FontNameItem;
import app.editor.fontprops.FontSizeItem;
import app.editor.fontprops.FontSizeSliderItem;
import editor.property.HorizontalAlignAction;
import app.editor.fontprops.LineSpaceItem;
import editor.property.VerticalAlignProperty;

import footerprops.MenuFooterProperty;

import app.editor.props.ColorModeProperty;
import app.editor.props.DataColumnProperty;
import app.editor.props.HalftoneModeProperty;
import app.editor.props.ImageFileProperty;
import app.editor.props.ImagePickerProperty;
import app.editor.props.ThresholdProperty;
import app.editor.props.TileProperty;

import editor.property2.DashGapProperty;
import editor.property2.HeightProperty;
import editor.property2.LineTypeProperty;

import app.editor.menu2.LogoPropertyControl;

import multirowprops.MultirowPrintProperty;

import app.observe.ItemCollection;

import editor.base.ControlMenuItem;
import editor.base.MenuSource;
import editor.base.PropertyContext;

import qrextraprops.QRDebugProperty;
import qrextraprops.QRPreviewProperty;
import qrextraprops.QRSizeProperty;

import app.label.qrmenu.CodeShapeMenu;
import app.label.qrmenu.ZoneSizeMenu;
import app.label.qrmenu.WatermarkModeMenu;
import app.label.qrmenu.EccLevelMenu;
import app.label.qrmenu.WatermarkSeedMenu;

import label.props.rectangle.CornerWidthProperty;
import label.props.rectangle.FilledProperty;
import label.props.rectangle.LineWidthProperty;
import label.props.rectangle.ShapeProperty;

import tablemenu.CellGroupMenu;
import tablemenu.CellTypeMenu;
import tableprops.ColumnCountMenu;
import tablemenu.ColumnOpsMenu;
import tableprops.ColumnWidthMenu;
import tableprops.DivideColumnsMenu;
import tablemenu.DivideEquallyMenu;
import tablemenu.RowCountMenu;
import tablemenu.RowHeightMenu;
import tablemenu.RowOpsMenu;
import tablemenu.SelectTableMenu;
import tableprops.TableSizeMenu;

import label.props.ArcTextPropertyEditor;
import label.props.FontStylePropertyEditor;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fields are set only in the constructors; afterwards only sections, and the items inside them,
 * change, through addSection and pruneSections.
 */
public class ControlMenuBuilder implements MenuSource {

	/**
	 * Shared by all instances and guarded by synchronizing on the map itself in findCommonHandler.
	 * Keys are control classes, and lookups climb superclasses, so an entry for a base class also
	 * serves its subclasses.
	 */
	private static final HashMap<Class<?>, MenuBase> cache = new HashMap<Class<?>, MenuBase>();

	/**
	 * Passed to the items that take it and to every secondary builder made in buildItems.
	 */
	private final CmActivity activity;
	/**
	 * Selected controls, where index 0 is the control the menu is built for. newSection hands this
	 * same list to every PropertyContext, so all items see the whole selection.
	 */
	public final List<Object> controls;
	/**
	 * Sections in display order. addSection appends only non-empty ones, and pruneSections may
	 * later drop items or whole sections.
	 */
	public final List<PropertyContext> sections;
	/**
	 * Tab index from the Bundle: 0 builds the full menu, 1 the position or table sections from
	 * addDefaultItems, and 2 to 4 a single group whose meaning differs by control type. A value,
	 * or a group, that a type does not handle adds nothing.
	 */
	private final int radioButtonIndex;
	/**
	 * Read again for BARCODE_TYPE_NEW_UI when barcode menus are built, and passed on unchanged to
	 * secondary builders.
	 */
	private Bundle arguments;

	/**
	 * Throws InvalidParameterException before setting any state when the activity, the document or
	 * its selection manager is missing, and again if collecting yields no usable first control.
	 * args is read directly for the tab index; per Bundle.getInt a missing key gives 0, which is
	 * the full menu.
	 */
	public ControlMenuBuilder(CmActivity activity, Guides labelDocument, Bundle args){
		if(activity == null || labelDocument == null || labelDocument.getManager().getSelectionManager() == null){
			throw new InvalidParameterException();
		}

		this.activity = activity;
		arguments = args;
		radioButtonIndex = args.getInt("RADIO_BUTTON_INDEX");
		this.controls = new ArrayList<Object>();
		this.sections = new ArrayList<PropertyContext>();

		// Only BaseControl instances among the selected items are kept, so a selection holding
		// only other objects leaves controls empty and fails the check below.
		ItemCollection items = labelDocument.getManager().getSelectionManager().getControls();

		// With nothing selected, the selection manager's first entry is used instead. It is added
		// without a type check, and buildItems later casts it to BaseControl.
		if (items == null || items.isEmpty()) {
			this.controls.add(labelDocument.getManager().getSelectionManager().getFirst());
		} else {
			for (Object pv: items) {
				if (pv instanceof BaseControl) {
					this.controls.add(pv);
				}
			}
		}

		// Rejects an empty list and a null first entry, since the whole menu is built for
		// controls.get(0).
		if (this.controls.isEmpty() || this.controls.get(0) == null) {
			throw new InvalidParameterException();
		}

		// Runs last, so the tab index and the arguments read by the barcode menus are already set.
		this.buildItems();
	}

	/**
	 * Tab 0 lists the content section, the optional Excel multirow section, then arc text, font
	 * and position sections and the footer. Tab 1 gives the non-table defaults whatever the
	 * parent. Tab 2 repeats only the content section, tab 3 only the arc text editor and tab 4
	 * only the font items.
	 */
	private void addArcTextItems(ArcTextControl docControl){
		if (this.radioButtonIndex == 0) {
			PropertyContext section = this.newSection();
			// The content input type item, and the content text item for Input content, are added
			// only in debuggable builds.
			if (DzApplication.isDebuggable()) {
				new ContentInputTypeProperty(section);
				if (docControl.getContentType() == ContentControl.ContentType.Input)
					new ContentTextProperty(activity, section);
			}
			new ContentTypeProperty(activity, section);
			// Label order does not affect matching: Excel adds the data column item, and Degree,
			// as the last label, adds the degree offset item without needing a break. Every other
			// content type adds nothing here.
			switch (docControl.getContentType()) {
			case Excel:
				new DataColumnMenu(activity, section);
				break;
			default:
				break;
			case Degree:
				new DegreeOffsetMenu(activity, section);
			}
			new ScanActionProperty(section);
			this.addSection(section);

			// The Excel section always holds the multirow printing setting. The multirow print
			// item is added only when the owning document is a LabelControl with multirow printing
			// switched on.
			if (docControl.getContentType() == ContentControl.ContentType.Excel) {
				PropertyContext excelPanel = this.newSection();
				new MultirowPrintingSetting(excelPanel);
				Guides document = docControl.getDocument();
				if (document instanceof LabelControl && ((LabelControl)document).isMultirowPrint()) {
					new MultirowPrintProperty(excelPanel);
				}
				this.addSection(excelPanel);
			}

			{
				// Arc text uses FontStylePropertyEditor in its font section, where barcode,
				// date/time and text controls use FontStyleAction.
				PropertyContext arcTextPanel = this.newSection();
				new ArcTextPropertyEditor(this.activity, arcTextPanel);
				this.addSection(arcTextPanel);
			}
			{
				PropertyContext fontItemsPanel = this.newSection();
				new FontNameItem(fontItemsPanel);
				new FontSizeItem(fontItemsPanel);
				new FontSizeSliderItem(fontItemsPanel);
				new FontStylePropertyEditor(fontItemsPanel);
				this.addSection(fontItemsPanel);
			}
			{
				// Direction, X, Y, width and height are all offered unconditionally here, unlike
				// the text and date/time versions, which depend on automatic height.
				PropertyContext positionPanel = this.newSection();
				new PrintDirectionProperty(positionPanel);
				new XProperty(this.activity, positionPanel);
				new YProperty(this.activity, positionPanel);
				new WidthProperty(this.activity, positionPanel);
				new HeightPropertyAction(this.activity, positionPanel);
				this.addSection(positionPanel);
			}
			// Passing true adds the color menu item to the footer.
			addFooterItems(true);
		} else if (this.radioButtonIndex == 1) {
			addDefaultItems(false);
		} else if (this.radioButtonIndex==2){ //content type related items
			// Same content section as in tab 0, but without the Excel multirow section that
			// follows it there.
			PropertyContext section = this.newSection();
			if (DzApplication.isDebuggable()) {
				new ContentInputTypeProperty(section);
				if (docControl.getContentType() == ContentControl.ContentType.Input)
					new ContentTextProperty(activity, section);
			}
			new ContentTypeProperty(activity, section);
			switch (docControl.getContentType()) {
			case Excel:
				new DataColumnMenu(activity, section);
				break;
			default:
				break;
			case Degree:
				new DegreeOffsetMenu(activity, section);
			}
			new ScanActionProperty(section);
			this.addSection(section);
		} else if (this.radioButtonIndex == 3) { // arc text items
			PropertyContext arcTextPanel = this.newSection();
			new ArcTextPropertyEditor(this.activity, arcTextPanel);
			this.addSection(arcTextPanel);
		} else if (this.radioButtonIndex == 4){
			PropertyContext fontItemsPanel = this.newSection();
			new FontNameItem(fontItemsPanel);
			new FontSizeItem(fontItemsPanel);
			new FontSizeSliderItem(fontItemsPanel);
			new FontStylePropertyEditor(fontItemsPanel);
			this.addSection(fontItemsPanel);
		}
	}

	/**
	 * fromTable is true when the barcode's parent is a TableControl. In tab 0 it removes the
	 * position section, and in tab 1 it switches addDefaultItems to the table operations. Tab 2 is
	 * the content section, tab 3 the barcode type section and tab 4 the font and barcode options
	 * section.
	 */
	private void addBarcodeItems(BarcodeControl docControl, boolean fromTable){
		if (this.radioButtonIndex == 0) {
			PropertyContext section = this.newSection();
			if (DzApplication.isDebuggable()) {
				new ContentInputTypeProperty(section);
				if (docControl.getContentType() == ContentControl.ContentType.Input)
					new ContentTextProperty(activity, section);
			}

			new ContentTypeProperty(activity, section);
			switch (docControl.getContentType()) {
			case Excel:
				new DataColumnMenu(activity, section);
				break;
			default:
				break;
			case Degree:
				new DegreeOffsetMenu(activity, section);
			}
			new ScanActionProperty(section);
			this.addSection(section);

			if (docControl.getContentType() == ContentControl.ContentType.Excel) {
				PropertyContext excelPanel = this.newSection();
				new MultirowPrintingSetting(excelPanel);
				Guides document = docControl.getDocument();
				if (document instanceof LabelControl && ((LabelControl)document).isMultirowPrint()) {
					new MultirowPrintProperty(excelPanel);
				}
				this.addSection(excelPanel);
			}

			{
				PropertyContext barcodeConfigPanel = this.newSection();
				// The new type picker is used only when the Bundle is present and its
				// BARCODE_TYPE_NEW_UI flag is true; a missing key reads as false.
				if (this.arguments != null
						&& this.arguments.getBoolean("BARCODE_TYPE_NEW_UI")) {
					new BarcodeTypeNewMenu(barcodeConfigPanel);
				}
				else {
					new BarcodeTypeMenu(barcodeConfigPanel);
				}
				// The check menu depends on the symbology. CODE39 and CODABAR get the full check
				// menu, plus the extra menu when the text position is non-zero. EAN13, EAN8, UPCA,
				// UPCE and ISBN get the check menu with a one-element hide list holding 1. Every
				// other type gets the full check menu.
				switch (docControl.getBarcodeType()) {
				case CODE39:
				case CODABAR:
					new BarcodeCheckMenu(barcodeConfigPanel);
					if (docControl.getTextPosition() != 0) {
						new BarcodeExtraMenu(barcodeConfigPanel);
					}
					break;
				case EAN13:
				case EAN8:
				case UPCA:
				case UPCE:
				case ISBN:
					{
						List<Object> hideItems = new ArrayList<Object>();
						hideItems.add(1);
						new BarcodeCheckMenu(barcodeConfigPanel, hideItems);
					}
					break;
				default:
					new BarcodeCheckMenu(barcodeConfigPanel);
				}
				this.addSection(barcodeConfigPanel);
			}
			{
				PropertyContext fontConfigPanel = this.newSection();
				new FontNameItem(fontConfigPanel);
				new FontSizeItem(fontConfigPanel);
				new FontSizeSliderItem(fontConfigPanel);
				new FontStyleAction(fontConfigPanel);
				// BarcodeOptionsMenu shares the section with the font items, so both appear under
				// one title.
				new BarcodeOptionsMenu(fontConfigPanel);
				this.addSection(fontConfigPanel);
			}

			// A barcode whose parent is a table gets no position section.
			if (!fromTable) {
				PropertyContext positionPanel = this.newSection();
				new PrintDirectionProperty(positionPanel);
				new XProperty(this.activity, positionPanel);
				new YProperty(this.activity, positionPanel);
				new WidthProperty(this.activity, positionPanel);
				new HeightPropertyAction(this.activity, positionPanel);
				this.addSection(positionPanel);
			}

			// false leaves the color menu item out of the footer.
			this.addFooterItems(false);
		} else if (this.radioButtonIndex == 1){
			addDefaultItems(fromTable);
		} else if (this.radioButtonIndex == 2){
			PropertyContext section = this.newSection();
			if (DzApplication.isDebuggable()) {
				new ContentInputTypeProperty(section);
				if (docControl.getContentType() == ContentControl.ContentType.Input)
					new ContentTextProperty(activity, section);
			}
			new ContentTypeProperty(activity, section);
			switch (docControl.getContentType()) {
			case Excel:
				new DataColumnMenu(activity, section);
				break;
			default:
				break;
			case Degree:
				new DegreeOffsetMenu(activity, section);
			}
			new ScanActionProperty(section);
			this.addSection(section);
		} else if (this.radioButtonIndex == 3){ //barcode type
			// Same type picker choice and check menu rules as in tab 0, shown as a section of its
			// own.
			PropertyContext barcodeConfigPanel = this.newSection();
			if (this.arguments != null
					&& this.arguments.getBoolean("BARCODE_TYPE_NEW_UI")) {
				new BarcodeTypeNewMenu(barcodeConfigPanel);
			}
			else {
				new BarcodeTypeMenu(barcodeConfigPanel);
			}
			switch (docControl.getBarcodeType()) {
			case CODE39:
			case CODABAR:
				new BarcodeCheckMenu(barcodeConfigPanel);
				if (docControl.getTextPosition() != 0) {
					new BarcodeExtraMenu(barcodeConfigPanel);
				}
				break;
			case EAN13:
			case EAN8:
			case UPCA:
			case UPCE:
			case ISBN:
				{
					List<Object> hideItems = new ArrayList<Object>();
					hideItems.add(1);
					new BarcodeCheckMenu(barcodeConfigPanel, hideItems);
				}
				break;
			default:
				new BarcodeCheckMenu(barcodeConfigPanel);
			}
			this.addSection(barcodeConfigPanel);

		} else if (this.radioButtonIndex == 4){// font items and barcode options
			PropertyContext fontConfigPanel = this.newSection();
			new FontNameItem(fontConfigPanel);
			new FontSizeItem(fontConfigPanel);
			new FontSizeSliderItem(fontConfigPanel);
			new FontStyleAction(fontConfigPanel);
			new BarcodeOptionsMenu(fontConfigPanel);
			this.addSection(fontConfigPanel);
		}
	}

	/**
	 * Tab 0 builds the date/time, font and position sections and the footer. Tab 1 gives the
	 * non-table defaults, tab 2 only the date/time section and tab 3 only the font section. Tab 4
	 * adds nothing.
	 */
	private void addDateTimeItems(DateTimeControl docControl){
		if (this.radioButtonIndex == 0) {
			// In tab 0 all four offset items are added whatever the formats; tab 2 adds them only
			// for non-empty formats.
			PropertyContext dateTimeOffsets = this.newSection();
			new LabelDateItem(dateTimeOffsets);
			new LabelTimeItem(dateTimeOffsets);
			new DateOffsetItem(this.activity, dateTimeOffsets);
			new HourOffsetItem(this.activity, dateTimeOffsets);
			new MinuteOffsetItem(this.activity, dateTimeOffsets);
			new SecondOffsetItem(this.activity, dateTimeOffsets);
			this.addSection(dateTimeOffsets);

			PropertyContext fontItemsPanel = this.newSection();
			new FontNameItem(fontItemsPanel);
			new FontSizeItem(fontItemsPanel);
			new FontSizeSliderItem(fontItemsPanel);
			new FontStyleAction(fontItemsPanel);
			new HorizontalAlignAction(fontItemsPanel);
			// Vertical alignment is only offered when the height is not automatic.
			if (!docControl.isAutoHeight()) {
				new VerticalAlignProperty(fontItemsPanel);
			}
			this.addSection(fontItemsPanel);

			PropertyContext positionPanel = this.newSection();
			new PrintDirectionProperty(positionPanel);
			new XProperty(this.activity, positionPanel);
			new YProperty(this.activity, positionPanel);
			// With automatic height only one dimension is offered: width for an upright control,
			// height otherwise. Without automatic height both are offered.
			if (docControl.isAutoHeight()) {
				if (docControl.isUpright()) {
					new WidthProperty(this.activity, positionPanel);
				} else {
					new HeightPropertyAction(this.activity, positionPanel);
				}
			} else {
				new WidthProperty(this.activity, positionPanel);
				new HeightPropertyAction(this.activity, positionPanel);
			}
			this.addSection(positionPanel);

			this.addFooterItems(true);
		} else if (this.radioButtonIndex == 1) {
			addDefaultItems(false);
		} else if (this.radioButtonIndex == 2){ // date and time items
			PropertyContext dateTimeOffsets = this.newSection();
			new LabelDateItem(dateTimeOffsets);
			new LabelTimeItem(dateTimeOffsets);
			// A null or empty date format drops the day offset, and a null or empty time format
			// drops the hour, minute and second offsets; TextUtils.isEmpty treats null as empty.
			if (!TextUtils.isEmpty(docControl.getDateFormat()))
				new DateOffsetItem(this.activity, dateTimeOffsets);
			if (!TextUtils.isEmpty(docControl.getTimeFormat())) {
				new HourOffsetItem(this.activity, dateTimeOffsets);
				new MinuteOffsetItem(this.activity, dateTimeOffsets);
				new SecondOffsetItem(this.activity, dateTimeOffsets);
			}
			this.addSection(dateTimeOffsets);
		} else if (this.radioButtonIndex == 3){ // font related items
			PropertyContext fontItemsPanel = this.newSection();
			new FontNameItem(fontItemsPanel);
			new FontSizeItem(fontItemsPanel);
			new FontSizeSliderItem(fontItemsPanel);
			new FontStyleAction(fontItemsPanel);
			new HorizontalAlignAction(fontItemsPanel);
			if (!docControl.isAutoHeight()) {
				new VerticalAlignProperty(fontItemsPanel);
			}
			this.addSection(fontItemsPanel);
		}
	}

	/**
	 * Tab 0 holds the source section, the image processing section, the position section unless
	 * the parent is a table, and the footer without the color item. Tab 2 is the source section
	 * with recent files, and tab 3 the processing section. This method uses the
	 * ContentTypeProperty from app.editor.props, not the editor.props one used by text-like
	 * controls.
	 */
	private void addImageItems(ImageControl docControl, boolean fromTable){
		if (this.radioButtonIndex == 0) {
			PropertyContext picturePanel = this.newSection();
			new app.editor.props.ContentTypeProperty(this.activity, picturePanel);
			// For the Excel content type a data column item takes the place of the image picker.
			if (docControl.getContentType() == ContentControl.ContentType.Excel) {
				new DataColumnProperty(this.activity, picturePanel);
			} else {
				new ImagePickerProperty(picturePanel);
			}
			this.addSection(picturePanel);

			PropertyContext imageItemsPanel = this.newSection();
			new TileProperty(imageItemsPanel);
			new ColorModeProperty(imageItemsPanel);
			// The halftone mode item needs both a debuggable build and the HalfTone color mode.
			if (DzApplication.isDebuggable()) {
				if (docControl.getColorMode() == ImageControl.ColorMode.HalfTone) {
					new HalftoneModeProperty(imageItemsPanel);
				}
			}
			// Every color mode except Original gets the threshold item.
			if (docControl.getColorMode() != ImageControl.ColorMode.Original) {
				new ThresholdProperty(imageItemsPanel);
			}
			this.addSection(imageItemsPanel);

			if (!fromTable) {
				PropertyContext positionPanel = this.newSection();
				new PrintDirectionProperty(positionPanel);
				new XProperty(this.activity, positionPanel);
				new YProperty(this.activity, positionPanel);
				new WidthProperty(this.activity, positionPanel);
				new HeightPropertyAction(this.activity, positionPanel);
				this.addSection(positionPanel);
			}
			this.addFooterItems(false);

		} else if (this.radioButtonIndex == 1) {
			addDefaultItems(fromTable);
		} else if (this.radioButtonIndex == 2) { //content type and image source items
			PropertyContext picturePanel = this.newSection();
			new app.editor.props.ContentTypeProperty(this.activity, picturePanel);
			if (docControl.getContentType() == ContentControl.ContentType.Excel) {
				new DataColumnProperty(this.activity, picturePanel);
			} else {
				new ImagePickerProperty(picturePanel);
				// Up to 50 paths from ListHelper.getFileList are split into rows of at most four,
				// with one ImageFileProperty per row. For example, 10 paths give subLists [0,4),
				// [4,8) and [8,10), so three items.
				final int limit = 50;
				List<String> allPaths = ListHelper.getFileList(this.activity, limit);
				if (!allPaths.isEmpty()) {
					int count = allPaths.size();
					int n = 4;
					for (int i = 0; i < count; i += n) {
						// Math.min keeps the last slice inside the list. subList returns views
						// over allPaths, so each item gets a slice of the same list.
						List<String> paths = allPaths.subList(i, Math.min(i + n, count));
						new ImageFileProperty(picturePanel, paths);
					}
				}
			}
			this.addSection(picturePanel);
		} else if (this.radioButtonIndex == 3){ //image tile
			PropertyContext imageItemsPanel = this.newSection();
			new TileProperty(imageItemsPanel);
			new ColorModeProperty(imageItemsPanel);
			if (DzApplication.isDebuggable()) {
				if (docControl.getColorMode() == ImageControl.ColorMode.HalfTone) {
					new HalftoneModeProperty(imageItemsPanel);
				}
			}
			if (docControl.getColorMode() != ImageControl.ColorMode.Original) {
				new ThresholdProperty(imageItemsPanel);
			}
			this.addSection(imageItemsPanel);
		}
	}

	/**
	 * docControl may be null here, and the null checks then leave out the dash gap item. Tab 0
	 * adds the style and position sections and the footer, and tab 2 only the style section. Tabs
	 * 3 and 4 add nothing.
	 */
	private void addLineItems(LineControl docControl){
		if (this.radioButtonIndex == 0) {
			{
				PropertyContext style = this.newSection();
				new LineTypeProperty(style);
				if (docControl != null && docControl.getLineType() == LineControl.LineType.Dash) {
					new DashGapProperty(this.activity, style);
				}
				this.addSection(style);
			}
			{
				PropertyContext config = this.newSection();
				new PrintDirectionProperty(config);
				new XProperty(this.activity, config);
				new YProperty(this.activity, config);
				new WidthProperty(this.activity, config);
				// Lines use HeightProperty from editor.property2 rather than the
				// HeightPropertyAction used by other controls.
				new HeightProperty(this.activity, config);
				this.addSection(config);
			}
			this.addFooterItems(false);
		} else if (this.radioButtonIndex == 1){
			addDefaultItems(false);
		} else if (this.radioButtonIndex == 2) { // line style
			PropertyContext style = this.newSection();
			new LineTypeProperty(style);
			if (docControl != null && docControl.getLineType() == LineControl.LineType.Dash) {
				new DashGapProperty(this.activity, style);
			}
			this.addSection(style);
		}
	}

	/**
	 * Serves tab 1 of every control type. For a control in a table it offers table selection, then
	 * row, column, cell type and cell group operations. Otherwise it offers position, z-order and
	 * alignment, followed by a second section holding AlignAction. Both sections pass through
	 * addSection, so an empty one is dropped.
	 */
	private void addDefaultItems(boolean hasTable){
		PropertyContext quickOpts = this.newSection();
		PropertyContext advancedPanel ;
		if (hasTable) {
			new SelectTableMenu(quickOpts);
			this.addSection(quickOpts);

			advancedPanel = this.newSection();
			new RowOpsMenu(advancedPanel);
			new ColumnOpsMenu(advancedPanel);
			new CellTypeMenu(advancedPanel);
			new CellGroupMenu(advancedPanel);
		} else {
			new PositionAction(quickOpts);
			new ZOrderProperty(quickOpts);
			new AlignMenuProperty(quickOpts);
			this.addSection(quickOpts);

			advancedPanel = this.newSection();
			new AlignAction(advancedPanel);
		}
		this.addSection(advancedPanel);
	}

	/**
	 * Tab 0 gives the logo, image processing, position and footer sections; the processing section
	 * never holds the halftone item used for images. Tab 2 is only the logo item and tab 3 only
	 * the processing section. Logos always get a position section, with no parent check.
	 */
	private void addLogoItems(LogoControl docControl){
		if (this.radioButtonIndex == 0) {
			{
				PropertyContext logoPanel = this.newSection();
				new LogoPropertyControl(logoPanel);
				this.addSection(logoPanel);
			}
			{
				PropertyContext picturePanel = this.newSection();

				new TileProperty(picturePanel);
				new ColorModeProperty(picturePanel);
				if (docControl.getColorMode() != ImageControl.ColorMode.Original) {
					new ThresholdProperty(picturePanel);
				}
				this.addSection(picturePanel);
			}
			PropertyContext positionPanel = newSection();
			new PrintDirectionProperty(positionPanel);
			new XProperty(this.activity, positionPanel);
			new YProperty(this.activity, positionPanel);
			new WidthProperty(this.activity, positionPanel);
			new HeightPropertyAction(this.activity, positionPanel);
			this.addSection(positionPanel);

			this.addFooterItems(false);
		} else if (this.radioButtonIndex == 1){
			addDefaultItems(false);
		} else if (this.radioButtonIndex == 2) {
			PropertyContext logoPanel = this.newSection();
			new LogoPropertyControl(logoPanel);
			this.addSection(logoPanel);
		} else if (this.radioButtonIndex == 3){ //image tile
			PropertyContext imageItemsPanel = this.newSection();
			new TileProperty(imageItemsPanel);
			new ColorModeProperty(imageItemsPanel);
			if (docControl.getColorMode() != ImageControl.ColorMode.Original) {
				new ThresholdProperty(imageItemsPanel);
			}
			this.addSection(imageItemsPanel);
		}
	}

	/**
	 * Always followed by the settings section, so the footer group and then MenuFooterProperty
	 * close the tab 0 menu. The flag only decides whether ColorMenuAction is added: callers pass
	 * true for arc text, date/time, QR code and text, and false for the others.
	 */
	protected void addFooterItems(boolean fromTable){
		PropertyContext footerPanel = this.newSection();
		// The lock movement item is left out when the section's control reports isGrouped.
		if (!footerPanel.getControl().isGrouped()) {
			new LockMovementProperty(footerPanel);
		}
		new PrintingProperty(footerPanel);
		if (fromTable) {
			new ColorMenuAction(footerPanel);
		}
		new AdvancedMenu(footerPanel);
		this.addSection(footerPanel);
		addSettingsItems();
	}

	/**
	 * Holds only MenuFooterProperty and is appended after the footer section on every call to
	 * addFooterItems.
	 */
	protected void addSettingsItems(){
		PropertyContext settingsPanel = this.newSection();
		new MenuFooterProperty(settingsPanel);
		this.addSection(settingsPanel);
	}

	/**
	 * Returns the most specific class on the first non-null control's superclass chain that
	 * ClassHelper.isAssignable accepts for every later non-null control. Null entries are skipped.
	 * A null or empty list, a list of only nulls, or a chain that runs out before all controls
	 * match yields Object.class. Once narrowed, the class can only move further up for later
	 * controls.
	 */
	public static Class<?> commonClassOf(List<Object> controls){
		if (controls != null && !controls.isEmpty()) {
			Class<?> commonClass = null;
			// walk up until the class is shared by every non-null control
			for (Object control: controls) {
				if (control == null) {
					continue;
				}
				Class<?> controlClass = control.getClass();
				if (commonClass != null) {
					while (commonClass != null && !ClassHelper.isAssignable(controlClass, commonClass)) {
						commonClass = commonClass.getSuperclass();
					}
				} else {
					commonClass = controlClass;
				}
				// Stops at once when no class remains, since later controls cannot change a null
				// result.
				if (commonClass == null) {
					break;
				}
			}
			if (commonClass == null) {
				return Object.class;
			}
			return commonClass;
		}
		return Object.class;
	}
	/**
	 * Tab 0 gives the content section, the optional Excel multirow section, the code type section,
	 * the position section unless the parent is a table, and then the footer with the color item.
	 * Tab 1 gives the defaults, tab 2 the content section and tab 3 the code type section.
	 */
	private void addQRCodeItems(QRCodeControl docControl, boolean fromTable){
		if (this.radioButtonIndex == 0) {
			PropertyContext codePanel = this.newSection();
			if (DzApplication.isDebuggable()) {
				new ContentInputTypeProperty(codePanel);
				if (docControl.getContentType() == ContentControl.ContentType.Input)
					new ContentTextProperty(activity, codePanel);
			}
			new ContentTypeProperty(activity, codePanel);
			switch (docControl.getContentType()) {
			case Excel:
				new DataColumnMenu(activity, codePanel);
				break;
			default:
				break;
			case Degree:
				new DegreeOffsetMenu(activity, codePanel);
			}
			new ScanActionProperty(codePanel);
			this.addSection(codePanel);

			if (docControl.getContentType() == ContentControl.ContentType.Excel) {
				PropertyContext excelPanel = this.newSection();
				new MultirowPrintingSetting(excelPanel);
				Guides document = docControl.getDocument();
				if (document instanceof LabelControl && ((LabelControl)document).isMultirowPrint()) {
					new MultirowPrintProperty(excelPanel);
				}
				this.addSection(excelPanel);
			}

			PropertyContext qrcodePanel = this.newSection();
			// The code type menu here comes from app.label.qrmenu, not from the barcodeprops
			// package used by linear barcodes.
			new app.label.qrmenu.BarcodeTypeMenu(qrcodePanel);
			// QRCode adds the error correction level and zone size items. In debuggable builds it
			// also adds the watermark mode item, a watermark seed when the mode is zero or more,
			// and the preview, size and debug items. DataMatrix adds only the shape menu, and
			// other code types keep just the type menu.
			if (docControl.getCodeType() == QRCodeControl.CodeType.QRCode) {
				new EccLevelMenu(qrcodePanel);
				new ZoneSizeMenu(qrcodePanel);
				if (DzApplication.isDebuggable()) {
					new WatermarkModeMenu(qrcodePanel);
					if (docControl.getWaterMarkMode() >= 0)
						new WatermarkSeedMenu(activity, qrcodePanel);
					new QRPreviewProperty(activity, qrcodePanel);
					new QRSizeProperty(qrcodePanel);
					new QRDebugProperty(activity, qrcodePanel);
				}
			}
			if (docControl.getCodeType() == QRCodeControl.CodeType.DataMatrix) {
				new CodeShapeMenu(qrcodePanel);
			}
			this.addSection(qrcodePanel);
			if (!fromTable) {
				PropertyContext positionPanel = newSection();
				new PrintDirectionProperty(positionPanel);
				new XProperty(this.activity, positionPanel);
				new YProperty(this.activity, positionPanel);
				new WidthProperty(this.activity, positionPanel);
				new HeightPropertyAction(this.activity, positionPanel);
				this.addSection(positionPanel);
			}
			this.addFooterItems(true);
		} else if (this.radioButtonIndex == 1) {
			addDefaultItems(fromTable);
		}else if (this.radioButtonIndex == 2){
			PropertyContext codePanel = this.newSection();
			if (DzApplication.isDebuggable()) {
				new ContentInputTypeProperty(codePanel);
				if (docControl.getContentType() == ContentControl.ContentType.Input)
					new ContentTextProperty(activity, codePanel);
			}
			new ContentTypeProperty(activity, codePanel);
			switch (docControl.getContentType()) {
			case Excel:
				new DataColumnMenu(activity, codePanel);
				break;
			default:
				break;
			case Degree:
				new DegreeOffsetMenu(activity, codePanel);
			}
			new ScanActionProperty(codePanel);
			this.addSection(codePanel);
		} else if (this.radioButtonIndex == 3){ // qr code
			PropertyContext qrcodePanel = this.newSection();
			new app.label.qrmenu.BarcodeTypeMenu(qrcodePanel);
			if (docControl.getCodeType() == QRCodeControl.CodeType.QRCode) {
				new EccLevelMenu(qrcodePanel);
				new ZoneSizeMenu(qrcodePanel);
				if (DzApplication.isDebuggable()) {
					new WatermarkModeMenu(qrcodePanel);
					if (docControl.getWaterMarkMode() >= 0)
						new WatermarkSeedMenu(activity, qrcodePanel);
					new QRPreviewProperty(activity, qrcodePanel);
					new QRSizeProperty(qrcodePanel);
					new QRDebugProperty(activity, qrcodePanel);
				}
			}
			if (docControl.getCodeType() == QRCodeControl.CodeType.DataMatrix) {
				new CodeShapeMenu(qrcodePanel);
			}
			this.addSection(qrcodePanel);
		}
	}

	/**
	 * The shape section holds shape, filled and line width items, plus corner width only for a
	 * non-null RoundRectangle control. Tab 0 adds the position section and the footer; tab 2
	 * builds only the shape section.
	 */
	private void addRectangleItems(RectangleControl docControl){
		if (this.radioButtonIndex == 0) {
			{
				PropertyContext shape = this.newSection();
				new ShapeProperty(shape);
				new FilledProperty(shape);
				new LineWidthProperty(this.activity, shape);
				if (docControl != null && docControl.getRectangleType() == RectangleControl.RectangleType.RoundRectangle) {
					new CornerWidthProperty(this.activity, shape);
				}
				this.addSection(shape);
			}
			{
				PropertyContext config = this.newSection();
				new PrintDirectionProperty(config);
				new XProperty(this.activity, config);
				new YProperty(this.activity, config);
				new WidthProperty(this.activity, config);
				new HeightPropertyAction(this.activity, config);
				this.addSection(config);
			}
			this.addFooterItems(false);
		} else if (this.radioButtonIndex == 1){
			addDefaultItems(false);
		} else if (this.radioButtonIndex == 2){ //shape related items-filled, width, corner width
			PropertyContext shape = this.newSection();
			new ShapeProperty(shape);
			new FilledProperty(shape);
			new LineWidthProperty(this.activity, shape);
			if (docControl != null && docControl.getRectangleType() == RectangleControl.RectangleType.RoundRectangle) {
				new CornerWidthProperty(this.activity, shape);
			}
			this.addSection(shape);
		}
	}

	/**
	 * Tab 0 builds the size, row, column and position sections and the footer. Tab 2 builds the
	 * same sections without position and footer.
	 */
	private void addTableItems(TableControl docControl){
		if (this.radioButtonIndex == 0) {
			{
				PropertyContext table = this.newSection();
				new TableSizeMenu(this.activity, table);
				this.addSection(table);
			}
			{
				PropertyContext rows = this.newSection();
				int rowCount = docControl.getRowCount();
				new RowCountMenu(this.activity, rows);
				// Per-row items appear only for two or more rows, numbered from 1. Three rows give
				// DivideEquallyMenu plus RowHeightMenu for rows 1, 2 and 3, each given that row's
				// current height.
				if (rowCount > 1) {
					new DivideEquallyMenu(rows);
					for (int row = 1; row <= rowCount; ++row) {
						new RowHeightMenu(this.activity, row, docControl.getRowHeight(row), rows);
					}
				}
				this.addSection(rows);
			}
			{
				PropertyContext columns = this.newSection();
				int columnCount = docControl.getColumnCount();
				new ColumnCountMenu(this.activity, columns);
				// Columns follow the same rule, with 1-based indices passed to getColumnWidth and
				// a width item only for two or more columns.
				if (columnCount > 1) {
					new DivideColumnsMenu(columns);
					for (int column = 1; column <= columnCount; ++column) {
						new ColumnWidthMenu(this.activity, column, docControl.getColumnWidth(column), columns);
					}
				}
				this.addSection(columns);
			}
			{
				PropertyContext positionPanel = this.newSection();
				new PrintDirectionProperty(positionPanel);
				new XProperty(this.activity, positionPanel);
				new YProperty(this.activity, positionPanel);
				new WidthProperty(this.activity, positionPanel);
				new HeightPropertyAction(this.activity, positionPanel);
				this.addSection(positionPanel);
			}

			this.addFooterItems(false);
		} else if (this.radioButtonIndex == 1){
			addDefaultItems(false);
		} else if (this.radioButtonIndex == 2) {
			{
				PropertyContext table = this.newSection();
				new TableSizeMenu(this.activity, table);
				this.addSection(table);
			}
			{
				PropertyContext rows = this.newSection();
				int rowCount = docControl.getRowCount();
				new RowCountMenu(this.activity, rows);
				if (rowCount > 1) {
					new DivideEquallyMenu(rows);
					for (int row = 1; row <= rowCount; ++row) {
						new RowHeightMenu(this.activity, row, docControl.getRowHeight(row), rows);
					}
				}
				this.addSection(rows);
			}
			{
				PropertyContext columns = this.newSection();
				int columnCount = docControl.getColumnCount();
				new ColumnCountMenu(this.activity, columns);
				if (columnCount > 1) {
					new DivideColumnsMenu(columns);
					for (int column = 1; column <= columnCount; ++column) {
						new ColumnWidthMenu(this.activity, column, docControl.getColumnWidth(column), columns);
					}
				}
				this.addSection(columns);
			}
		}
	}

	/**
	 * fromTable removes the position section in tab 0 and switches tab 1 to the table operations.
	 * Tab 2 is the content section, tab 3 the alignment items and tab 4 the font items, each with
	 * simpler conditions than the tab 0 versions.
	 */
	private void addTextItems(TextControl docControl, boolean fromTable){
		if (this.radioButtonIndex == 0) {
			PropertyContext textPanel = this.newSection();
			if (DzApplication.isDebuggable()) {
				new ContentInputTypeProperty(textPanel);
				if (docControl.getContentType() == ContentControl.ContentType.Input)
					new ContentTextProperty(activity, textPanel);
			}
			new ContentTypeProperty(activity, textPanel);
			switch (docControl.getContentType()) {
			case Excel:
				new DataColumnMenu(activity, textPanel);
				break;
			default:
				break;
			case Degree:
				new DegreeOffsetMenu(activity, textPanel);
			}
			new ScanActionProperty(textPanel);
			this.addSection(textPanel);

			if (docControl.getContentType() == ContentControl.ContentType.Excel) {
				PropertyContext excelPanel = this.newSection();
				new MultirowPrintingSetting(excelPanel);
				Guides document = docControl.getDocument();
				if (document instanceof LabelControl && ((LabelControl)document).isMultirowPrint()) {
					new MultirowPrintProperty(excelPanel);
				}
				this.addSection(excelPanel);
			}

			PropertyContext alignmentPanel = this.newSection();
			// A stretched horizontal alignment hides the character spacing item. Line spacing,
			// and the custom line spacing when it is a float value, show when the height is
			// automatic or vertical alignment is not stretched.
			if (docControl.getHorAlignment() != BaseControl.HorizontalAlignment.Stretch) {
				new CharSpaceItem(this.activity, alignmentPanel);
			}
			if (docControl.isAutoHeight() || docControl.getVerAlignment() != BaseControl.VerticalAlignment.Stretch) {
				new LineSpaceItem(this.activity, alignmentPanel);
				if (docControl.getLineSpaceValue() instanceof FloatConfigValue) {
					new CustomLineSpaceItem(this.activity, alignmentPanel);
				}
			}
			new AutoReturnItem(alignmentPanel);
			// Right-to-left and vertical display are not offered for arc text or date/time
			// controls. Right-to-left is added only when vertical display is on.
			if (!(docControl instanceof ArcTextControl) && !(docControl instanceof DateTimeControl)) {
				new VerticalDisplayMenu(alignmentPanel);
				if (docControl.isVerDisplay()) {
					new RightToLeftMenu(alignmentPanel);
				}
			}
			if (!docControl.isChildLocked()) {
				new AutoSizeItem(alignmentPanel);
			}
			this.addSection(alignmentPanel);

			PropertyContext fontItemsPanel = this.newSection();
			new FontNameItem(fontItemsPanel);
			new FontSizeItem(fontItemsPanel);
			new FontSizeSliderItem(fontItemsPanel);
			new FontStyleAction(fontItemsPanel);
			// Horizontal alignment is hidden only for automatic-height vertical text; vertical
			// alignment is shown unless height is automatic without vertical display.
			if (!docControl.isVerDisplay() || !docControl.isAutoHeight()) {
				new HorizontalAlignAction(fontItemsPanel);
			}
			if (!docControl.isAutoHeight() || docControl.isVerDisplay()) {
				new VerticalAlignProperty(fontItemsPanel);
			}
			this.addSection(fontItemsPanel);

			if (!fromTable) {
				PropertyContext positionPanel = this.newSection();
				// Automatically sized text gets no print direction item.
				if (!docControl.isAutoSized()) {
					new PrintDirectionProperty(positionPanel);
				}
				new XProperty(this.activity, positionPanel);
				new YProperty(this.activity, positionPanel);
				// With automatic height only one dimension is offered, chosen from vertical
				// display and upright. Vertical and upright gives height, vertical and not upright
				// gives width, horizontal and upright gives width, and horizontal and not upright
				// gives height.
				if (docControl.isAutoHeight()) {
					if (docControl.isVerDisplay()) {
						if (docControl.isUpright()) {
							new HeightPropertyAction(this.activity, positionPanel);
						} else {
							new WidthProperty(this.activity, positionPanel);
						}
					} else {
						if (docControl.isUpright()) {
							new WidthProperty(this.activity, positionPanel);
						} else {
							new HeightPropertyAction(this.activity, positionPanel);
						}
					}
				} else {
					new WidthProperty(this.activity, positionPanel);
					new HeightPropertyAction(this.activity, positionPanel);
				}
				this.addSection(positionPanel);
			}
			// true adds the color menu item to the footer.
			this.addFooterItems(true);
		} else if (this.radioButtonIndex == 1){
			addDefaultItems(fromTable);
		} else if (this.radioButtonIndex == 2) { //content related
			PropertyContext textPanel = this.newSection();
			if (DzApplication.isDebuggable()) {
				new ContentInputTypeProperty(textPanel);
				if (docControl.getContentType() == ContentControl.ContentType.Input)
					new ContentTextProperty(activity, textPanel);
			}
			new ContentTypeProperty(activity, textPanel);
			switch (docControl.getContentType()) {
			case Excel:
				new DataColumnMenu(activity, textPanel);
				break;
			default:
				break;
			case Degree:
				new DegreeOffsetMenu(activity, textPanel);
			}
			new ScanActionProperty(textPanel);
			this.addSection(textPanel);
		} else if (this.radioButtonIndex == 3) { // alignment items
			PropertyContext alignmentPanel = this.newSection();
			if (docControl.getHorAlignment() != BaseControl.HorizontalAlignment.Stretch) {
				new CharSpaceItem(this.activity, alignmentPanel);
			}
			if (docControl.isAutoHeight() || docControl.getVerAlignment() != BaseControl.VerticalAlignment.Stretch) {
				new LineSpaceItem(this.activity, alignmentPanel);
				if (docControl.getLineSpaceValue() instanceof FloatConfigValue) {
					new CustomLineSpaceItem(this.activity, alignmentPanel);
				}
			}
			// Tab 3 offers vertical display without the right-to-left item and places
			// AutoReturnItem after it, unlike tab 0.
			if (!(docControl instanceof ArcTextControl) && !(docControl instanceof DateTimeControl)) {
				new VerticalDisplayMenu(alignmentPanel);
			}
			new AutoReturnItem(alignmentPanel);
			if (!docControl.isChildLocked()) {
				new AutoSizeItem(alignmentPanel);
			}
			this.addSection(alignmentPanel);
		} else if (this.radioButtonIndex == 4) { // font related items
			PropertyContext fontItemsPanel = this.newSection();
			new FontNameItem(fontItemsPanel);
			new FontSizeItem(fontItemsPanel);
			new FontSizeSliderItem(fontItemsPanel);
			new FontStyleAction(fontItemsPanel);
			new HorizontalAlignAction(fontItemsPanel);
			// Tab 4 always shows horizontal alignment, and shows vertical alignment whenever
			// height is not automatic, without the vertical display cases of tab 0.
			if (!docControl.isAutoHeight()) {
				new VerticalAlignProperty(fontItemsPanel);
			}
			this.addSection(fontItemsPanel);
		}
	}

	/**
	 * Value type of the shared cache; it declares no members.
	 */
	public abstract static class MenuBase {
	}

	/**
	 * Each section is built over this builder's own controls list, so index 0 is first there too.
	 * The section is not recorded until it is passed to addSection.
	 */
	public PropertyContext newSection() {
		return new PropertyContext(this.controls);
	}

    /**
     * Null sections, and sections whose constructors added no items, are dropped. This is how
     * conditional items can leave a whole group out.
     */
    public void addSection(PropertyContext section) {
		if (section != null && !section.items.isEmpty()) {
			this.sections.add(section);
		}
	}

    /**
     * Each section becomes a title, its items in Rectangle mode and a footer. If the section has
     * no footer, the first item returning a non-null footer supplies it, and it is stored on the
     * section, so a later build reuses it. A section that still has a null footer passes null to
     * addFooter.
     */
    public MenuAdapter buildMenu() {
		ItemsBuilder builder = new ItemsBuilder();
		for (PropertyContext section: this.sections) {
			// Sections emptied after addSection, for example by pruneSections, are skipped.
			if (section.items.isEmpty()) {
				continue;
			}
			builder.addTitle(section.title);
			for (ControlMenuItem item: section.items) {
				builder.addItem(item.getMenuItem(), ItemMode.Rectangle);
				if (section.footer == null) {
					section.footer = item.getFooter();
				}
			}
			builder.addFooter(section.footer);
		}
		return builder.build();
	}

    /**
     * Keeps in this builder only items whose exact class also appears somewhere in other's
     * sections, in any section. Matching uses getClass, so a subclass does not match its parent.
     * Both loops count down, so removing index j or i does not shift entries still to be visited,
     * and sections left empty are removed.
     */
    protected void pruneSections(ControlMenuBuilder other) {
		HashMap<Class<?>, Boolean> itemMap = new HashMap<Class<?>, Boolean>();
		for (PropertyContext section: other.sections) {
			for (ControlMenuItem item: section.items) {
				itemMap.put(item.getClass(), true);
			}
		}
		for (int i = this.sections.size() - 1; i >= 0; --i) {
			PropertyContext section = this.sections.get(i);
			for (int j = section.items.size() - 1; j >= 0; --j) {
				Class<?> itemClass = section.items.get(j).getClass();
				if (!itemMap.containsKey(itemClass)){
					section.items.remove(j);
				}
				// The table-specific removal below applies only when the section's control is a
				// TableControl.
				if (!(section.control instanceof TableControl)) {
					continue;
				}
				// table size, row and column items are not offered for a multiple selection
				if (itemClass != TableSizeMenu.class
						&& itemClass != RowCountMenu.class
						&& itemClass != RowHeightMenu.class
						&& itemClass != DivideEquallyMenu.class
						&& itemClass != ColumnCountMenu.class
						&& itemClass != ColumnWidthMenu.class
						&& itemClass != DivideColumnsMenu.class
						|| section.items.size() <= j) {
					continue;
				}
				// Reached only for table size, row and column items while index j still exists.
				// The size guard prevents an out-of-range remove when the first check already took
				// out the last item: with two items and j = 1 removed, size becomes 1 and this
				// step is skipped.
				section.items.remove(j);
			}
			if (section.items.isEmpty()) {
				this.sections.remove(i);
			}
		}
	}

	/**
	 * Refreshes every section with the caller's flag; buildItems does the same with 2 after
	 * pruning.
	 */
	public void updateSections(int flag) {
		for (PropertyContext section: this.sections) {
			section.refresh(flag);
		}
	}

    /**
     * Builds sections for controls.get(0). Then, for each other control from last to second, it
     * makes a secondary builder for that control and prunes this builder to the item classes both
     * share, so only items every selected control would get remain. Secondary builders use the
     * protected constructor, which never calls buildItems, so nothing recurses. Refresh runs after
     * pruning, so removed items are not refreshed.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
	protected void buildItems() {
		// Requires controls.get(0) to be a BaseControl, including the unchecked first entry taken
		// from the selection manager.
		addControlItems((BaseControl)this.controls.get(0));
		if (this.controls.size() > 1) {
			for (int i = this.controls.size() - 1; i >= 1; --i) {
				ControlMenuBuilder builder = new ControlMenuBuilder(this.activity, this.controls, (BaseControl)this.controls.get(i), radioButtonIndex, this.arguments);
				this.pruneSections(builder);
			}
			// Runs only for a multiple selection, after pruning, and looks up a handler for the
			// controls' common class.
			applyCommonClass(this.controls, false, this);
		}
		for (PropertyContext section: this.sections) {
			section.refresh(2);
		}
	}

	/**
	 * Dispatches on the runtime type, checked in this order, so a control matching several types
	 * gets the first matching menu. Content controls are tried as logo, image, arc text, barcode,
	 * QR code, date/time, then text; other controls as table, line, then rectangle. Image,
	 * barcode, QR code and text controls need a TableControl or LabelControl parent, which sets
	 * fromTable. Any other parent, or an unmatched type, adds no sections.
	 */
	protected void addControlItems(BaseControl docControl) {
		if (docControl instanceof ContentControl) {
			if (docControl instanceof LogoControl) {
				this.addLogoItems((LogoControl)docControl);
				return;
			} else if (docControl instanceof ImageControl) {
				if (docControl.getParent() instanceof TableControl) {
					this.addImageItems((ImageControl)docControl, true);
				} else if (docControl.getParent() instanceof LabelControl) {
					this.addImageItems((ImageControl)docControl, false);
				}
				return;
			} else if (docControl instanceof ArcTextControl) {
				this.addArcTextItems((ArcTextControl)docControl);
				return;
			} else if (docControl instanceof BarcodeControl) {
				if (docControl.getParent() instanceof TableControl) {
					this.addBarcodeItems((BarcodeControl)docControl, true);
				} else if (docControl.getParent() instanceof LabelControl) {
					this.addBarcodeItems((BarcodeControl)docControl, false);
				}
				return;
			} else if (docControl instanceof QRCodeControl) {
				if (docControl.getParent() instanceof TableControl) {
					this.addQRCodeItems((QRCodeControl)docControl, true);
				} else if (docControl.getParent() instanceof LabelControl) {
					this.addQRCodeItems((QRCodeControl)docControl, false);
				}
				return;
			} else if (docControl instanceof DateTimeControl) {
				this.addDateTimeItems((DateTimeControl)docControl);
				return;
			} else if (docControl instanceof TextControl) {
				if (docControl.getParent() instanceof TableControl) {
					this.addTextItems((TextControl)docControl, true);
				} else if (docControl.getParent() instanceof LabelControl) {
					this.addTextItems((TextControl)docControl, false);
				}
				return;
			}
		} else {
			if (docControl instanceof TableControl) {
				this.addTableItems((TableControl)docControl);
				return;
			} else if (docControl instanceof LineControl) {
				this.addLineItems((LineControl)docControl);
				return;
			} else if (docControl instanceof RectangleControl) {
				this.addRectangleItems((RectangleControl)docControl);
				return;
			}
		}
	}

	/**
	 * Used only for pruning. The activity, the selection, the tab index and the Bundle are copied,
	 * so barcode menus built this way match the main menu's. remove(source) drops the first equal
	 * entry before source is re-inserted at index 0.
	 */
	protected ControlMenuBuilder(CmActivity activity, List<Object> controls, BaseControl source, int index, Bundle args) {
		this.activity = activity;
		this.arguments = args;
		this.controls = new ArrayList<Object>();
		this.controls.addAll(controls);
		this.controls.remove(source);
		this.controls.add(0, source);
		this.sections = new ArrayList<PropertyContext>();
		this.radioButtonIndex = index;
		// No validation, pruning or refresh happens here; only the sections for source are built.
		this.addControlItems(source);
	}

	/**
	 * Walks from clazz up through its superclasses and returns the first cached handler, so the
	 * most specific registered class wins. A null clazz or no match gives null, and the whole walk
	 * holds the cache lock.
	 */
	public static MenuBase findCommonHandler(Class<?> clazz) {
		synchronized (cache) {
            while (clazz != null) {
				if (cache.containsKey(clazz)) {
					return cache.get(clazz);
				}
				clazz = clazz.getSuperclass();
			}
            return null;
		}
	}

    /**
     * Computes the controls' common class with commonClassOf and looks up its handler with
     * findCommonHandler. A null or empty list skips the lookup.
     */
    public static void applyCommonClass(List<Object> controls, boolean isFromTable, MenuSource sourceBuilder) {
		if (controls != null && !controls.isEmpty()) {
			Class<?> commonClass = ControlMenuBuilder.commonClassOf(controls);
			findCommonHandler(commonClass);
		}
	}

}
