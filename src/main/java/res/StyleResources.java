package res;

/**
 * Styleable (custom view attribute) ids, taken from the generated R class.
 */
public abstract class StyleResources {
    /**
     * The array is the attribute set for obtainStyledAttributes. The int fields index into the
     * returned TypedArray.
     */
    public static int[] DownloadProgerssView = com.syrovia.weidacore.R.styleable.DownloadProgerssView;
    public static int DownloadProgerssView_download_progress_color = com.syrovia.weidacore.R.styleable.DownloadProgerssView_download_progress_color;
    public static int DownloadProgerssView_download_progress_stroke_width = com.syrovia.weidacore.R.styleable.DownloadProgerssView_download_progress_stroke_width;
}
