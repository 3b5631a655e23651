/*
 * Describes a control's current and maximum page number and decides whether stepping forward or
 * back is allowed. The owner's type sets a level, and every owner except a LabelControl steps by
 * the ContentControl degree offset instead of by one.
 */
package com.syrovia.editor.label.data;

import com.syrovia.common.DzString;
import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.editor.label.control.TextControl;

public class PageInfo {
    public final int mPageNo;
    public final int mPageMax;
    public final BaseControl mOwner;
    public final int mShownLen;
    public final int mLevel;
    public final boolean mIsDegree;

    public PageInfo(BaseControl owner, int pageNo, int pageMax) {
        this(owner, pageNo, pageMax, 0);
    }

    public PageInfo(BaseControl owner, int pageNo, int pageMax, int shownLen) {
        mOwner = owner;
        mPageNo = pageNo;
        mPageMax = pageMax;
        // Caps the display length at 9 whatever larger value is passed.
        mShownLen = shownLen >= 9 ? 9 : shownLen;

        mLevel = mOwner instanceof LabelControl ? 100 : mOwner instanceof QRCodeControl ? 40 : mOwner instanceof BarcodeControl ? 30 : mOwner instanceof TextControl ? 20 : 0;
        // Only a LabelControl owner reaches level 100, so all others take the degree path, which
        // casts the owner to ContentControl.
        mIsDegree = mLevel < 100;
    }

    /**
     * With a positive offset, pageNo plus offset must not exceed the maximum: page 5, offset 3 and
     * max 7 give 8, so there is no next page. With a zero or negative offset, the sum must stay at
     * 1 or above.
     */
    public boolean canNext() {
        if (mIsDegree) {
            int degreeOffset = ((ContentControl) mOwner).getDegreeOffset();
            int i = mPageNo + degreeOffset;

            if (degreeOffset > 0) {
                return i <= mPageMax;
            } else {
                return i >= 1;
            }
        } else {
            return mPageNo < mPageMax;
        }
    }

    public boolean canPrev() {
        if (mIsDegree) {
            int degreeOffset = ((ContentControl) mOwner).getDegreeOffset();
            int i = mPageNo - degreeOffset;

            if (degreeOffset > 0) {
                return i >= 1;
            } else {
                return i <= mPageMax;
            }
        } else {
            return mPageNo > 1;
        }
    }

    @Override
    public String toString() {
        String s = DzString.getString(mPageNo, mShownLen);

        // A maximum of 999999999 or more prints only the current number, without the slash and
        // total.
        return mPageMax < 999999999 ? s + " / " + DzString.getString(mPageMax, mShownLen) : s;
    }
}
