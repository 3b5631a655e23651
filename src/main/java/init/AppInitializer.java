package init;

import com.syrovia.common.AppInit;
import com.syrovia.view.CmActivity;

import app.global.AppGlobalManager;

/**
 * First-start initialization of the main program, run once by DzApplication.initializeOnce with
 * the first activity after the privacy agreement: starts the global managers.
 */
public class AppInitializer implements AppInit.Initializer {
    /**
     * One shared instance; init only hands the activity to AppGlobalManager.
     */
    public static final AppInitializer INSTANCE = new AppInitializer();

    @Override
    public void init(CmActivity activity) {
        AppGlobalManager.INSTANCE.init(activity);
    }
}
