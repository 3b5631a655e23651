/*
 * Starts the app: sets up NoHttp with 30-second connect and read timeouts, database cache and
 * cookie stores turned off, and an OkHttp executor, with NoHttp debug logging in debug mode. It
 * then picks the online user whose labels are loaded. loadUserLabels hands the global manager's
 * init to DzApplication, lists the online users shown for the current language, and if the saved
 * user is not among them, saves the first listed user and loads that user's online labels.
 */
package com.syrovia.weida.main;

// the versions' global manager (B's), which starts the old stack's managers as A's did
import com.syrovia.weida_label.manager.MyGlobalManager;
import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.cloud.user.User;
import com.syrovia.cloud.user.UserManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.StringUtils;
import com.syrovia.view.ResourceUtils;
import com.huawei.hms.scankit.R;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.OkHttpNetworkExecutor;
import com.yanzhenjie.nohttp.cache.DBCacheStore;
import com.yanzhenjie.nohttp.cookie.DBCookieStore;

import java.util.List;

public class MyApplication extends DzApplication {
    /**
     * 判断用户集合中是否包含指定用户
     */
    private boolean containsUser(List<User.UserInfo> users, String userID) {
        // An empty id gives false before the list is scanned; a null list also gives false, and
        // null entries are skipped.
        if (StringUtils.isEmpty(userID))
            return false;

        if (users == null)
            return false;

        for (User.UserInfo user : users) {
            if (user != null && StringUtils.equalsNullable(user.userID, userID))
                return true;
        }

        return false;
    }

    /**
     * 加载当前用户的信息
     */
    protected void loadUserLabels() {
        // The method reference is handed to DzApplication as its initializer; when DzApplication
        // calls it is decided there.
        setInitializer(MyGlobalManager.sGlobalManager::init);

        // 获取当前语言设置
        Language language = getLanguage();
        if (language != null) {
            // 根据当前语言，获取显示的线上用户
            List<User.UserInfo> users = UserManager.getShownOnlineUsers(language == Language.AUTO
                    ? DzApplication.getSystemLanguage().code : language.code);
            // Example: saved id "u2" with shown users [u5, u7] is not found, so u5 is saved and
            // its labels are loaded. If "u2" is listed, nothing changes; if the list is null or
            // empty, nothing is saved.
            if (!containsUser(users, UserManager.getLastUserID())) {
                User.UserInfo user = null;
                if (users != null) {
                    // 如果当前使用的用户不在显示的用户集合中，则默认使用集合中的第一个用户
                    if (users.size() > 0)
                        user = users.get(0);
                }
                if (user != null) {
                    // 如果找到了默认使用的用户
                    // 保存正确使用的用户
                    final String userID = user.userID;
                    UserManager.saveUserID(userID);
                    // 加载当前用户的数据
                    LabelsManager.loadOnlineLabelInfos(userID);
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // NoHttp initialize.
        NoHttp.initialize(this, new NoHttp.Config()
                .setConnectTimeout(30 * 1000) // 连接超时时间
                .setReadTimeout(30 * 1000) // 服务器响应超时时间
                .setCacheStore(new DBCacheStore(this).setEnable(false)) // 配置数据库缓存
                .setCookieStore(new DBCookieStore(this).setEnable(false)) // 配置数据库cookie
                .setNetworkExecutor(new OkHttpNetworkExecutor())); // 使用OkHttp
        // Log tool switch.
        if (DzApplication.isDebugMode()) {
            Logger.setDebug(true); // 开启NoHttp调试模式。
            Logger.setTag(ResourceUtils.getString(R.string.app_name)); // 设置NoHttp打印Log的Tag。
        }

        // Runs last, once NoHttp is set up.
        loadUserLabels();
    }
}
