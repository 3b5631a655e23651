/*
 * Declares an empty abstract base over the AndroidX Fragment; it adds no members or behaviour.
 */
package com.syrovia.weida.base;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
}
