/*
 * Declares an empty abstract base class on top of the AndroidX Fragment.
 */
package com.syrovia.weida_label.base;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
}
