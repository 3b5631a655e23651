package com.syrovia.common;

import com.syrovia.view.CmActivity;

/**
 * Start-up hook of the application: DzApplication runs the set Initializer once, with the first
 * activity that needs initialization, after the user has accepted the first-start agreement.
 */
public class AppInit {

    /**
     * Takes the activity, so set-up that needs an Activity rather than a Context can run here.
     */
    public interface Initializer {
        void init(CmActivity activity);
    }
}
