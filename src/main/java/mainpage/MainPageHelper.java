package mainpage;

import com.syrovia.weidacore.main.MainActivity;

import app.global.AppGlobalManager;

/**
 * Keeps the main screen while it exists; after a language change the managers that hold
 * language-dependent data (fonts, logos, messages, product infos, history) are started again with it.
 */
public enum MainPageHelper {
    INSTANCE;

    private MainActivity activity;

    public void init(MainActivity activity) {
        this.activity = activity;
    }

    public void refresh(MainActivity activity) {
        // The kept activity is replaced before the managers restart, so they start with the new
        // screen.
        this.activity = activity;
        AppGlobalManager.INSTANCE.initManagers(activity);
    }

    public void fini() {
        // Drops the reference so a finished screen is not kept.
        activity = null;
    }
}
