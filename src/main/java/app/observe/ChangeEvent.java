package app.observe;

import com.syrovia.editor.DzProvider;

public class ChangeEvent {

    public final ChangeSource owner;

    public final int mask;

    public final int index;

    public final Object value;

    public final DzProvider.ChangedType changeType;

    /**
     * mask holds the source's kind bits and index the list position of the change.
     */
    public ChangeEvent(ChangeSource source, int mask, int index, Object object, DzProvider.ChangedType changeType) {
        this.owner = source;
        this.mask = mask;
        this.index = index;
        this.value = object;
        this.changeType = changeType;
    }

    /**
     * Tests the given bits against mask.
     */
    public boolean matchesFlags(int flags) {
        return (flags & mask) != 0;
    }

    /**
     * Same bit value as Property.isStorable, 4098, so set and storable share bits.
     */
    public boolean isSetChange() {
        return matchesFlags(4098);
    }

    public boolean isClearChange() {
        return matchesFlags(64);
    }

    public boolean isAnyChange() {
        return matchesFlags(3);
    }
}
