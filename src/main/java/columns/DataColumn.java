package columns;

/**
 * One column of a data sheet offered for insertion: its zero-based index and header name, whether
 * it holds images, whether the label already uses it, how it is inserted (0 text, 1 barcode,
 * 2 QR code, 3 image) and whether it is selected.
 */
public class DataColumn {
    public int index;
    public String name;
    public boolean allowImage;
    public boolean used;
    /**
     * Only 0 to 3 are described; nothing here checks the range.
     */
    public int insertType;
    public boolean selected;
}
