package com.syrovia.view;

import androidx.fragment.app.Fragment;

/**
 * UI统一的Fragment基类
 */
public abstract class DzBaseFragment extends Fragment {

    /** Re-reads the fragment's texts after a language change; fragments with texts override it. */
    public void refreshContentWidthLanguage() {
    }
}
