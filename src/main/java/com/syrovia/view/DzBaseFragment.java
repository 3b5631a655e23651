package com.syrovia.view;

import androidx.fragment.app.Fragment;

/**
 * UI统一的Fragment基类
 */
public abstract class DzBaseFragment extends Fragment {
}
