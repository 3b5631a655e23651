/*
 * Seven mutable static ints numbered 0x7f030000 to 0x7f030006, one per field in declaration order.
 */
package app.res5;

public abstract class ResourceAttrs {
	
	public static int DateFormat = 0x7f030000;
	public static int GapType = 0x7f030001;
	public static int LabelType = 0x7f030002;
	public static int PrintDarkness = 0x7f030003;
	public static int PrintSpeed = 0x7f030004;
	public static int TimeFormat = 0x7f030005;
	
	/**
	 * Continues the run at 0x7f030006.
	 */
	public static int dzview_dialog_call = 0x7f030006;
	
}
