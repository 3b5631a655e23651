/*
 * Lets a manager be set up with an activity through init and torn down by fini.
 */
package com.syrovia.manager;

import com.syrovia.view.CmActivity;

public interface IGlobalManager {
    void init(CmActivity context);
    void fini();
}
