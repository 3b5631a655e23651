/*
 * Loads the global settings file, then starts the printer, scan, login, font, label, cloud and
 * other managers in a fixed order before the base GlobalManager's own init, and shuts them down in
 * fini in largely the reverse order. One shared instance is held in sGlobalManager and the loaded
 * settings in sGlobalSetting. onLanguageChangedInit re-runs a subset of those inits. selectFont
 * opens the font list screen and passes the chosen font name, or the cancel, to the caller's
 * listener.
 */
package com.syrovia.weidacore.manager;

import android.app.Activity;

import com.syrovia.cloud.Base;
import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.border.BorderManager;
import com.syrovia.cloud.font.Font;
import com.syrovia.cloud.font.FontManager;
import com.syrovia.cloud.history.HistoryManager;
import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.cloud.logo.LogoManager;
import com.syrovia.cloud.message.MessageManager;
import com.syrovia.cloud.model.ModelManager;
import com.syrovia.cloud.print.PrintManager;
import com.syrovia.cloud.ribbon.RibbonManager;
import com.syrovia.cloud.scan.ScanManger;
import com.syrovia.cloud.user.UserManager;
import com.syrovia.common.DzFile;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.manager.FilePathManager;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.view.CmActivity;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzContext;
import com.syrovia.weidabase.main.FontListActivity;

public class WdGlobalManager extends GlobalManager {
	public static final String fnGlobalSetting = "GlobalSetting.bin";
	
	public static final          WdGlobalManager sGlobalManager  = new WdGlobalManager();
	/**
	 * GlobalSetting.bin is read and written under this folder, which DzPrinterManager.init also
	 * receives.
	 */
	public static final          String          sPrivatePath    = FilePathManager.sHistoryPath;
	
	/**
	 * Holds defaults until load replaces it with a parsed file.
	 */
	public static GlobalSetting sGlobalSetting = new GlobalSetting();

	@Override
	public void init(CmActivity activity) {
		// Settings load before any manager starts, and super.init runs only after every manager
		// below.
		load();
		
		DzPrinterManager.init(activity, sPrivatePath);
		ScanManger.init(activity);
		LoginManager.init(activity);
		FontManager.init(activity);
		BorderManager.init();
		LogoManager.init();
		LabelsManager.init(activity);
		MessageManager.init();
		CablesManager.init();
		CNTCablesManager.init();
		CourseAccountManager.init();
		CNTCourseAccountManager.init();
		PhotosManager.init();
		UserManager.init(activity);
		HistoryManager.init(activity);
		ModelManager.init(activity);
		PrintManager.init(activity);
		RibbonManager.init();
		
		super.init(activity);
	}
	
	/**
	 * Reinitializes only login, font, logo, labels, messages, cables, course accounts, photos,
	 * users and history. The printer, scan, border, model, print and ribbon managers and
	 * super.init are not run again.
	 */
	public void onLanguageChangedInit(CmActivity activity) {
		LoginManager.init(activity);
		FontManager.init(activity);
		LogoManager.init();
		LabelsManager.init(activity);
		MessageManager.init();
		CablesManager.init();
		CNTCablesManager.init();
		CourseAccountManager.init();
		CNTCourseAccountManager.init();
		PhotosManager.init();
		UserManager.init(activity);
		HistoryManager.init(activity);
	}

	@Override
	public void fini() {
		// Managers shut down largely in the reverse of init's order, ending with the printer
		// manager. save(false) then returns without writing, so settings reach disk only through
		// save(true).
		PrintManager.fini();
		ModelManager.fini();
		HistoryManager.fini();
		UserManager.fini();
		PhotosManager.fini();
		CourseAccountManager.fini();
		CNTCourseAccountManager.fini();
		CablesManager.fini();
		CNTCablesManager.fini();
		MessageManager.fini();
		LabelsManager.fini();
		LogoManager.fini();
		BorderManager.fini();
		FontManager.fini();
		LoginManager.fini();
		ScanManger.fini();
		DzPrinterManager.fini();
		save(false);
		
		super.fini();
	}
	
	public static void load() {
		GlobalSetting gs = Base.parse(DzFile.loadString(sPrivatePath + fnGlobalSetting), GlobalSetting.class);
		// A missing or unparsable file keeps the current sGlobalSetting unchanged.
		if (gs == null) {
			return;
		}
		
		sGlobalSetting = gs;
	}
	
	public static void save(boolean force) {
		if (!force) {
			return;
		}
		
		DzFile.saveString(sPrivatePath + fnGlobalSetting, sGlobalSetting.toString(false));
	}
	
	/**
	 * Declares no fields of its own here.
	 */
	public static class GlobalSetting extends Base {
		
	}

	@Override
	public boolean selectFont(BaseControl ctrl, String labelStyleJson,
			com.syrovia.editor.label.manager.GlobalManager.OnSelectionListener listener) {
		// Opens the font list on the active context. On OK the result is cast to Font.FontInfo and
		// only its fontName goes to listener, which must be non-null. The method returns true at
		// once, before the user picks.
		FontListActivity.start(DzContext.getActiveContext(), labelStyleJson, true, new DzActivity.ActivityCallback() {
			@Override
			public void onOk(Activity sender, Object data) {
				super.onOk(sender, data);
				listener.onOk(sender, ((Font.FontInfo) data).fontName);
			}
			
			@Override
			public void onCancel(Activity sender) {
				super.onCancel(sender);
				listener.onCancel(sender);
			}
		});
		return true;
	}
}
