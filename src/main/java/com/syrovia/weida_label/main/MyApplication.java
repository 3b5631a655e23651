/*
 * Configures the NoHttp client when the process starts: 30-second connect and read timeouts, cache
 * and cookie stores switched off, and the OkHttp executor. It also turns on debug logging in debug
 * builds and then decides which user is current. initUserLabels turns the saved language into a
 * code and fetches the shown online users for it. If the last user ID is still among them nothing
 * changes; otherwise the first listed user is saved and its online label info loaded.
 */
package com.syrovia.weida_label.main;

import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.cloud.user.User;
import com.syrovia.cloud.user.UserManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.StringUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weida_label.manager.MyGlobalManager;
import com.huawei.hms.scankit.R;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.OkHttpNetworkExecutor;
import com.yanzhenjie.nohttp.cache.DBCacheStore;
import com.yanzhenjie.nohttp.cookie.DBCookieStore;

import java.util.List;

/**
 * 标签打印应用程序类
 */
public class MyApplication extends DzApplication {

	/**
	 * True only when userID is non-empty and equals the userID of a non-null entry. An empty ID or
	 * a null list both give false, which lets initUserLabels go on to pick another user.
	 */
	private boolean hasUserId(List<User.UserInfo> userInfos, String userID) {
		if (StringUtils.isEmpty(userID))
			return false;

		if (userInfos == null)
			return false;

		for (User.UserInfo userInfo : userInfos) {
			if (userInfo != null && StringUtils.equalsNullable(userInfo.userID, userID))
				return true;
		}

		return false;
	}

	// 上次使用的用户不在在线用户列表中时，切换到列表中的第一个用户
	protected void initUserLabels() {
		// Set before the language check, so the initializer is registered even when no language is
		// saved and the method returns early.
		setInitializer(MyGlobalManager.sGlobalManager::init);

		Language cfgLang = getSavedLanguage();
		if (cfgLang != null) {
			String laCode = cfgLang.code;
			// AUTO has no code of its own, so the system language's code is used for the user
			// query.
			if (cfgLang == Language.AUTO)
				laCode = getSystemLanguage().code;
			List<User.UserInfo> users = UserManager.getShownOnlineUsers(laCode);
			// For example, a last user "u2" with online users [u1, u2] returns here and nothing is
			// saved; a last user "u3" falls through to choose u1.
			if (hasUserId(users, UserManager.getLastUserID()))
				return;
			if (users != null) {
                User.UserInfo user = null;
				// An empty list leaves user null, so nothing is saved or loaded.
				if (users.size() > 0) {
					user = users.get(0);
                }
                if(user != null) {
                    String userID = user.userID;
                    UserManager.saveUserID(userID);
                    LabelsManager.loadOnlineLabelInfos(userID);
                }
			}
		}

	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 初始化配置
		NoHttp.initialize(this, new NoHttp.Config()
				// 设置全局连接超时时间，单位毫秒
				.setConnectTimeout(30 * 1000)
				// 设置全局服务器响应超时时间，单位毫秒
				.setReadTimeout(30 * 1000)
				// 设置缓存管理。
				.setCacheStore(new DBCacheStore(this).setEnable(false))
				// 设置Cookie管理
				.setCookieStore(new DBCookieStore(this).setEnable(false))
				//使用OkHttp网络队列执行引擎
				.setNetworkExecutor(new OkHttpNetworkExecutor()));

		// 如果是调试版本，则显示日志
		if (DzApplication.isDebugMode()) {
			Logger.setDebug(true);
			Logger.setTag(ResourceUtils.getString(R.string.app_name));
		}

		// 初始化用户标签
		initUserLabels();
	}

}
