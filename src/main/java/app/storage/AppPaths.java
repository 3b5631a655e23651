/*
 * Builds the app's storage layout on external storage: a root path made from two string resources,
 * then one subdirectory per constant, each created at class load by makeDirectory and stored with
 * a trailing separator. Static initializers run top to bottom, so ROOT_DIR must stay first and the
 * History rename block must stay ahead of HISTORY_DIR.
 */
package app.storage;

import com.syrovia.common.DzApplication;
import com.syrovia.common.FileOps;
import com.syrovia.common.FileUtils;
import com.syrovia.view.ResourceUtils;

import app.res4.StringResourceIds;

public abstract class AppPaths
{
    /**
     * The root is the external files directory for one resource name with a second resource string
     * appended directly, and it ends in a separator so names like Temp don't fuse with its last
     * segment.
     */
    public static final String ROOT_DIR = FileUtils.appendSeparator(DzApplication.getContext().getExternalFilesDir(ResourceUtils.getString(StringResourceIds.DzCommon_app_path)).getAbsolutePath() + ResourceUtils.getString(StringResourceIds.DzLabelEditor_base_directory));

    public static final String TEMP_DIR = makeDirectory("Temp");
    public static final String TEMPLATE_DIR = makeDirectory("Template");
    public static final String ACCOUNT_DIR = makeDirectory("Account");
    public static final String LOCAL_DIR = makeDirectory("Local");
    public static final String REMOTE_DIR = makeDirectory("Remote");
    public static final String ONLINE_DIR = makeDirectory("Online");
    public static final String LOGO_DIR = makeDirectory("Logo");
    public static final String BORDER_DIR = makeDirectory("Border");
    public static final String CUSTOM_DATA_DIR = makeDirectory("CustomData");
    public static final String FONT_DIR = makeDirectory("Font");
    public static final String SHOP_DIR = makeDirectory("Shop");
    public static final String MESSAGE_DIR = makeDirectory("Message");
    public static final String IMAGE_DIR = makeDirectory("Image");
    public static final String DATA_DIR = makeDirectory("Data");
    public static final String SHARE_DIR = makeDirectory("Share");
    public static final String SIGN_DIR = makeDirectory("Sign");
    public static final String SCAN_URL_DIR = makeDirectory("ScanURL");
    public static final String DOWNLOAD_DIR = makeDirectory("Download");
    public static final String CONFIG_DIR = makeDirectory("Config");
    public static final String SCAN_TEMPLATE_DIR = makeDirectory("ScanTemplate");
    public static final String SHARE_PRINT_DIR = makeDirectory("SharePrint");

	// Move the misspelled "Histroy" folder to "History" if only the old one exists
	static {
		String misspelledHistory = FileUtils.appendSeparator(ROOT_DIR + "Histroy");
		String history = FileUtils.appendSeparator(ROOT_DIR + "History");
		if(FileOps.exists(misspelledHistory) && !FileOps.exists(history)) {
			FileOps.rename(misspelledHistory, history);
		}
	}

	/**
	 * Declared after the static block so the rename runs first; declared earlier, makeDirectory
	 * would create an empty History and the rename condition could never hold.
	 */
	public static final String HISTORY_DIR = makeDirectory("History");
	public static final String CACHE_DIR = makeDirectory("Cache");
	public static final String INDUSTRY_DIR = makeDirectory("Industry");

	public static final String privatePath = DzApplication.getAppPath(false);

	/**
	 * Creates the directory as a side effect, so each constant's folder exists once the class has
	 * loaded; the result is ROOT_DIR plus the name plus a separator.
	 */
	static String makeDirectory(String name) {
		String directory = FileUtils.appendSeparator(ROOT_DIR + name);
		FileUtils.ensureDirExists(directory);
		return directory;
	}
}
