/*
 * Acts as the process-wide static hub for the app: the Application instance is stored in a static
 * field so that static helpers can reach context, preferences and configuration. Activity
 * lifecycle callbacks record a numeric stage per activity in a shared list and map guarded by
 * activityLock. Screen broadcasts and lifecycle events trigger a debounced poll on the main
 * handler, which derives Hidden, Locked or Visible and the focused activity, and reports changes
 * through stateNotifier. The language is resolved from a saved preference, a configured list of
 * supported languages and the system locale, then applied to the app resources. The first created
 * activity shows an agreement dialog that gates a one-time initializer. onCreate must run first,
 * because it sets prefs, systemLocale and the language that later calls read.
 */
package com.syrovia.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.syrovia.view.AgreementDialog;
import com.syrovia.view.CmActivity;
import com.syrovia.view.DzContext;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.WindowUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

/**
 * Receives Activity callbacks because onCreate registers this instance with
 * registerActivityLifecycleCallbacks, and forwards each one to a lazily created lifecycleListener;
 * all tracking state is static, so it is shared by every caller in the process.
 */
@SuppressLint("NewApi")
public class DzApplication extends Application implements Application.ActivityLifecycleCallbacks, CmActivity.ActivityLifecycleListener {
    // 日志输出对象
    public static final DzLogger logger = DzLogger.getLogger("DzApplication");

    /**
     * Values produced by the visibility poll: Hidden when the process is not in the foreground,
     * Locked when it is in the foreground but the screen is off or the keyguard is up, and Visible
     * otherwise.
     */
    public enum Visibility {
        Hidden, Visible, Locked
    }

    /***************************************************************************
     ****************************** 应用程序使用的语言 *******************************
     ***************************************************************************/
    public enum Language {
        // 自动语言，使用系统首选项
        AUTO(
                null,
                DzCommonStrings.DzCommon_language_auto,
                null,
                null
        ),
        /**
         * Each entry other than AUTO pairs a concrete Locale with a label resource, a short code
         * and a charset name; AUTO has a null locale, so no comparison in matchLocale can select
         * it for a non-null locale.
         */
        SIMPLIFIED_CHINESE(
                new Locale.Builder().setLanguage("zh").setScript("Hans").setRegion("CN").build(),
                DzCommonStrings.DzCommon_language_SIMPLIFIED_CHINESE,
                "zh",
                "GBK"
        ),
        /**
         * The Hant script and the TW region make this entry count as traditional in
         * isTraditionalLocale. Under the "language" match mode it matches any traditional Chinese
         * system locale, e.g. zh-HK.
         */
        TRADITIONAL_CHINESE(
                new Locale.Builder().setLanguage("zh").setScript("Hant").setRegion("TW").build(),
                DzCommonStrings.DzCommon_language_TRADITIONAL_CHINESE,
                "tc",
                "BIG5"
        ),
        /**
         * Serves as the fallback language in getSystemLanguage and updateLocale when nothing else
         * matches.
         */
        ENGLISH(
                Locale.US,
                DzCommonStrings.DzCommon_language_ENGLISH,
                "en",
                "ISO8859-1"
        ),
        KOREAN(
                Locale.KOREA,
                DzCommonStrings.DzCommon_language_KOREAN,
                "kr",
                "EUC-KR"
        ),
        PORTUGAL(
                new Locale("pt", "PT"),
                DzCommonStrings.DzCommon_language_PORTUGAL,
                "pt",
                "ISO-8859-1"
        ),
        JAPANESE(
                Locale.JAPAN,
                DzCommonStrings.DzCommon_language_JAPANESE,
                "jp",
                "Shift_JIS"
        ),
        GERMAN(
                Locale.GERMANY,
                DzCommonStrings.DzCommon_language_GERMAN,
                "de",
                "ISO-8859-1"
        ),
        /**
         * Locale.ITALIAN has no country, so under the default language-plus-country comparison a
         * system locale such as it-IT does not match this entry; only the "language" match mode
         * pairs them.
         */
        ITALIAN(
                Locale.ITALIAN,
                DzCommonStrings.DzCommon_language_ITALIAN,
                "it",
                "ISO-8859-1"
        ),
        FRANCE(
                Locale.FRANCE,
                DzCommonStrings.DzCommon_language_FRANCE,
                "fr",
                "ISO-8859-1"
        ),
        SPANISH(
                new Locale("es", "ES"),
                DzCommonStrings.DzCommon_language_SPANISH,
                "es",
                "ISO-8859-1"
        ),
        RUSSIA(
                new Locale("ru", "RU"),
                DzCommonStrings.DzCommon_language_RUSSIA,
                "ru",
                "windows-1251"
        ),
        NEDERLANDS(
                new Locale("nl", "NL"),
                DzCommonStrings.DzCommon_language_NEDERLANDS,
                "nl",
                "ISO8859-1"
        ),
        NORWAY(
                new Locale("no", "NO"),
                DzCommonStrings.DzCommon_language_NORWAY,
                "no",
                "ISO8859-1"
        ),
        /**
         * The only entry whose charset is UTF-8; getCharsetName returns it unchanged when this
         * language is active.
         */
        VIETNAM(
                new Locale("vi", "VN"),
                DzCommonStrings.DzCommon_language_VIETNAM,
                "vi",
                "UTF-8"
        );

        /**
         * Null only for AUTO; updateLocale treats null as "use the system language's locale".
         */
        public final Locale locale;
        public final int labelResId;
        /**
         * Short tags such as "tc", "kr" and "jp" differ from the ISO language codes;
         * getLanguageCode produces the same set of tags from the resource locale.
         */
        public final String code;
        /**
         * Returned by getCharsetName for the active language; AUTO carries null here, which is why
         * getCharsetName substitutes "GBK" for it.
         */
        public final String charsetName;

        private Language(Locale locale, int labelResId, String code, String charsetName) {
            this.locale = locale;
            this.labelResId = labelResId;
            this.code = code;
            this.charsetName = charsetName;
        }

        /**
         * Returns the first supported language, in enum declaration order, that the configured
         * comparison accepts, or null for a null locale or no match. For example, under the
         * "language" mode, zh-HK is not simplified, so it skips SIMPLIFIED_CHINESE and matches
         * TRADITIONAL_CHINESE through isSameChineseVariant, provided that entry is in the
         * supported list.
         */
        public static Language matchLocale(Locale locale) {
            if (locale == null) {
                return null;
            }
            // The match mode is read once before the loop: "language" compares language (and
            // Chinese variant), "region" compares country only, and "all", any other value or an
            // empty value compares language plus country.
            String equalsType = DzConfig.getString(DzCommonStrings.DzCommon_supportlocale_equalstype);
            Language[] languages = getSupportedLanguages();
            // Iterates only the languages named in the configuration; with an empty configuration
            // the array is empty and the method returns null.
            for (Language language : languages) {
                if (!StringUtils.isEmpty(equalsType)) {
                    switch (equalsType) {
                        case "language":
                            if (isSameLanguageLocale(locale, language.locale)) {
                                return language;
                            }
                            break;
                        case "region":
                            // Country-only matching can pair different languages, e.g. fr-CA
                            // matches any supported entry whose region is CA; the earliest such
                            // entry in declaration order wins.
                            if (isSameCountryLocale(locale, language.locale)) {
                                return language;
                            }
                            break;
                        case "all":
                        default:
                            if (isSameLocale(locale, language.locale)) {
                                return language;
                            }
                            break;
                    }
                } else {
                    if (isSameLocale(locale, language.locale)) {
                        return language;
                    }
                }
            }

            // Callers such as getSystemLanguage turn this null into ENGLISH.
            return null;
        }

        /**
         * True only when the language subtag is exactly "zh"; script and region are not consulted
         * here.
         */
        public static boolean isChineseLocale(Locale a) {
            if (a == null) {
                return false;
            }
            String[] ChineseLanguages = { "zh" };
            if (DzArrays.containsString(ChineseLanguages, a.getLanguage())) {
                return true;
            }
            return false;
        }

        /**
         * Both locales must be Chinese, and then either both simplified or both traditional. For
         * "zh" locales the two predicates below are complementary, so this amounts to "same
         * variant", e.g. zh-CN and zh-SG both count as simplified and return true.
         */
        public static boolean isSameChineseVariant(Locale a, Locale b) {
            if (a == null || b == null) {
                return false;
            }

            if (!isChineseLocale(a) || !isChineseLocale(b)) {
                return false;
            }

            if (isSimplifiedLocale(a) && isSimplifiedLocale(b)) {
                return true;
            }
            if (isTraditionalLocale(a) && isTraditionalLocale(b)) {
                return true;
            }

            return false;
        }

        /**
         * The script is checked before the region, so zh-Hant-CN is not simplified while
         * zh-Hans-HK is. With no script, HK, MO and TW count as traditional, and every other
         * region (or none, as in plain "zh") counts as simplified.
         */
        public static boolean isSimplifiedLocale(Locale a) {
            if (a == null) {
                return false;
            }

            String[] ChineseLanguages = { "zh" };
            if (!DzArrays.containsString(ChineseLanguages, a.getLanguage())) {
                return false;
            }

            String[] HansScripts = { "Hans" };
            String[] HantScripts = { "Hant" };
            String[] TraditionalCountries = { "HK", "MO", "TW" };

            String script = a.getScript();
            if (DzArrays.containsString(HansScripts, script)) {
                return true;
            }
            if (DzArrays.containsString(HantScripts, script)) {
                return false;
            }
            if (DzArrays.containsString(TraditionalCountries, a.getCountry())) {
                return false;
            }
            return true;
        }

        /**
         * Mirrors isSimplifiedLocale: a Hant script returns true, a Hans script returns false, and
         * without a script only HK, MO or TW make it true, so plain "zh" returns false.
         */
        public static boolean isTraditionalLocale(Locale a) {
            if (a == null) {
                return false;
            }

            String[] ChineseLanguages = { "zh" };
            if (!DzArrays.containsString(ChineseLanguages, a.getLanguage())) {
                return false;
            }

            String[] HansScripts = { "Hans" };
            String[] HantScripts = { "Hant" };
            String[] TraditionalCountries = { "HK", "MO", "TW" };

            String script = a.getScript();
            if (DzArrays.containsString(HantScripts, script)) {
                return true;
            }
            if (DzArrays.containsString(HansScripts, script)) {
                return false;
            }
            if (DzArrays.containsString(TraditionalCountries, a.getCountry())) {
                return true;
            }
            return false;
        }

        /**
         * Resolves a separate label string per constant through ResourceUtils; AUTO matches no
         * branch and returns null, so callers that list choices must handle it.
         */
        public final String getLabel() {
            if (this == SIMPLIFIED_CHINESE)
                return ResourceUtils.getString(DzCommonStrings.weida_dzcommon_international_language_simplified_chinese);
            if (this == TRADITIONAL_CHINESE)
                return ResourceUtils.getString(DzCommonStrings.weida_dzcommon_international_language_traditional_chinese);
            if (this == ENGLISH)
                return ResourceUtils.getString(DzCommonStrings.weida_dzcommon_international_language_english);
            if (this == PORTUGAL)
                return ResourceUtils.getString(DzCommonStrings.weida_dzcommon_international_language_portuguese);
            if (this == KOREAN)
                return ResourceUtils.getString(DzCommonStrings.weida_dzcommon_international_language_korean);
            if (this == JAPANESE)
                return ResourceUtils.getString(DzCommonStrings.weida_dzcommon_international_language_japanese);
            if (this == GERMAN)
                return ResourceUtils.getString(DzCommonStrings.weida_dzcommon_international_language_german);
            if (this == ITALIAN)
                return ResourceUtils.getString(DzCommonStrings.weida_dzcommon_international_language_italian);
            if (this == FRANCE)
                return ResourceUtils.getString(DzCommonStrings.weida_dzcommon_international_language_french);
            if (this == SPANISH)
                return ResourceUtils.getString(DzCommonStrings.weida_dzcommon_international_language_spanish);
            if (this == RUSSIA)
                return ResourceUtils.getString(DzCommonStrings.weida_dzcommon_international_language_russian);
            if (this == NEDERLANDS)
                return ResourceUtils.getString(DzCommonStrings.weida_dzcommon_international_language_nederlands);
            if (this == NORWAY)
                return ResourceUtils.getString(DzCommonStrings.weida_dzcommon_international_language_norway);
            if (this == VIETNAM)
                return ResourceUtils.getString(DzCommonStrings.weida_dzcommon_international_language_vietnamese);

            return null;
        }
    }

    // 程序当前的可见性状态
    public static Visibility getVisibility() {
        // Holds the last value the visibility poll committed; it starts as Visible and is only
        // replaced once a changed reading survives the debounce in scheduleVisibilityUpdate.
        return visibility;
    }

    // 当前应用程序是否调试模式
    public static boolean isDebuggable() {
        // Both flags default to false and are public mutable fields, so this reflects whatever
        // other code has assigned to them.
        return testMode || debugMode;
    }

    // 是否调试模式
    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * A null or empty stages array returns false. Untracked activities report state 0, so
     * including 0 in stages matches them; for example, {8, 9} matches an activity whose last
     * recorded callback was resumed or post-resumed.
     */
    public static boolean isActivityInState(Activity activity, int[] stages) {
        if (DzArrays.isEmptyInts(stages)) {
            return false;
        }

        int activityState = getActivityState(activity);
        return DzArrays.containsInt(stages, activityState);
    }

    // 返回应用程序的AndroidManifest.xml的<application>元素是否设置了android:debuggable="true"
    public static boolean isDebuggableApp() {
        if (instance == null) {
            return false;
        }
        try {
            // FLAG_DEBUGGABLE mirrors the manifest attribute; any failure reading ApplicationInfo
            // falls through to false.
            int flags = instance.getApplicationInfo().flags;
            if ((flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                return true;
            }
        } catch (Throwable e) {
        }

        return false;
    }

    /**
     * Checks the process's own importance first, then falls back to inspecting the top running
     * task. Any exception in either step makes it return true, so a failed query counts as
     * foreground.
     */
    public static boolean isAppInForeground() {
        try {
            ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(myProcess);
            // A pid of 0 means the memory state was not filled in; lower importance values are
            // more prominent, so foreground and visible processes both pass the <= comparison.
            if (myProcess.pid != 0 && myProcess.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                return true;
            }
            ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            if (taskInfo == null || taskInfo.isEmpty()) {
                return false;
            }
            ActivityManager.RunningTaskInfo topTask = taskInfo.get(0);
            // Relies on the task's string form; if it contains the text "isVisible=false", the
            // task is treated as not shown even when it belongs to this package.
            if (topTask.toString().contains("isVisible=false")) {
                return false;
            }
            ComponentName componentName = topTask.baseActivity;
            if (componentName == null) {
                return false;
            }
            // Only the package of the task's base activity is compared, so the task counts as this
            // app's when it was rooted in this package.
            return componentName.getPackageName().equals(getContext().getPackageName());
        } catch (Throwable e) {
            return true;
        }
    }

    protected static volatile int lifecycleId = 0;

    // 判断当前应用程序是否处于调试环境，有以下三种方式：
    // 1. isDebuggableApp()返回true
    // 2. isDebuggableConfig()返回true
    // 3. APK是用调试密钥签名的
    public static boolean isDebugEnvironment() {
        // Returns false before any check while no Application is known; the checks then go from
        // the manifest flag to the config flag to the certificate, and the first true wins.
        if (instance == null) {
            return false;
        }
        if (isDebuggableApp()) {
            return true;
        }
        if (isDebuggableConfig()) {
            return true;
        }
        return isSignedWithDebugCert();
    }

    /**
     * The exact subject a signing certificate must carry for isSignedWithDebugCert to report a
     * debug build.
     */
    protected static final X500Principal debugPrincipal = new X500Principal("CN=Android Debug,O=Android,C=US");

    // 通过签名判断程序应用的是否调试签名
    public static boolean isSignedWithDebugCert() {
        if (instance == null) {
            return false;
        }
        try {
            PackageInfo packageInfo = instance.getPackageManager().getPackageInfo(instance.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] signs = packageInfo.signatures;
            // Returns true as soon as any one of the package's signing certificates carries the
            // debug subject; a fresh X.509 factory is obtained on each pass.
            for (int i = 0; i < signs.length; ++i) {
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                // Each Signature's bytes are parsed as an X.509 certificate; a parse or lookup
                // failure leaves the loop through the catch and yields false.
                X509Certificate x509Cert = (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(signs[i].toByteArray()));
                if (x509Cert.getSubjectX500Principal().equals(debugPrincipal)) {
                    return true;
                }
            }
        } catch (Throwable e) {
        }

        return false;
    }

    // 返回当前程序是否简体中文
    public static boolean isSimplifiedChineseLocale() {
        // An explicit SIMPLIFIED_CHINESE counts, and so does AUTO when the system's first locale
        // matches SIMPLIFIED_CHINESE under the configured rules.
        Language language = getLanguage();
        if (language == Language.SIMPLIFIED_CHINESE)
            return true;
        if (language == Language.AUTO && getSystemLanguage() == Language.SIMPLIFIED_CHINESE)
            return true;
        return false;
    }

    // 当前活动的Activity
    protected static Activity activeActivity = null;

    // 程序的可见性状态
    protected static Visibility visibility = Visibility.Visible;

    // 活动Activity的列表
    protected static List activities = null;

    // 记录Activity的生命周期状态的Map
    protected static Map activityStates = null;

    // Activity的生命周期锁定对象
    protected static final Object activityLock = new Object();

    // 程序是否调试模式
    public static boolean testMode = false;
    /**
     * Read by isDebugMode and combined with testMode in isDebuggable; no shown code sets it.
     */
    public static boolean debugMode = false;

    // 应用程序监听对象
    public static HandlerRegistry activityNotifier = new HandlerRegistry();
    /**
     * Handlers registered here receive code 2 with the new Visibility, code 3 with the newly
     * focused Activity (possibly null) and code 4 on a language change. The same object is also
     * aliased as lock, so synchronizing on either contends for one monitor.
     */
    public static final HandlerRegistry stateNotifier = new HandlerRegistry();

    // 状态同步锁
    public static final Object lock = stateNotifier;

    // 全局应用程序配置管理
    public static ConfigStore prefs;
    /**
     * Assigned in onCreate, so it stays null until the Application has been created.
     */
    public static DzSharedPreferences.SharedPreferencesUtil sharedPreferencesUtil;

    // 全局应用程序实例
    public static Application instance = null;

    /**
     * Created lazily by createLifecycleListener on the first callback that finds it null; the base
     * hook returns null, so every callback retries creation until a subclass supplies one.
     */
    protected CmActivity.ActivityLifecycleListener lifecycleListener = null;

    // App初始化完成事件
    public static int firstStartEvent = 1;
    /**
     * Event codes sent through activityNotifier: firstStartEvent after the agreement is accepted
     * or was accepted earlier, and firstStartDeniedEvent when it is refused.
     */
    public static int firstStartDeniedEvent = 2;

    // 创建应用程序实例
    public DzApplication() {
        // Publishes the instance before onCreate so static helpers work during startup;
        // getApplication falls back to reflection only while this is still null.
        instance = this;
        Log.d(null, "Application initialized.");
    }

    /*
     * 屏幕锁屏状态变化广播接收器
     */
    protected static boolean receiverRegistered = false;

    /**
     * Registration of the screen receiver (and, through it, the lifecycle callbacks) runs first,
     * so a newly added handler starts receiving codes 2, 3 and 4 from the next poll.
     */
    public static void registerHandler(Handler handler) {
        registerScreenReceiver();
        stateNotifier.addHandler(handler);
    }

    /**
     * The flag is tested and set under lock, so only the first caller with a live Application
     * registers. If no Application is available yet, the flag stays false and a later call
     * retries. The registration itself runs outside the lock.
     */
    public static void registerScreenReceiver() {
        synchronized (lock) {
            if (receiverRegistered) {
                return;
            }
            Application appCtx = getApplication();
            if (appCtx == null) {
                return;
            }
            // Setting the flag before registering makes concurrent callers return early instead of
            // registering a second receiver.
            receiverRegistered = true;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Screen on, screen off and user present (unlock) all trigger a recheck, which is what
        // moves the state between Locked and Visible while the app stays in the foreground.
        filter.addAction(Intent.ACTION_USER_PRESENT);

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (logger.isVerboseEnabled()) {
                    logger.verbose("On screen action: " + intent.getAction());
                }
                // The 100 ms delay is the start of a debounced poll; bursts of broadcasts collapse
                // into one chain through the pending counter.
                scheduleVisibilityUpdate(100);
            }
        };
        getApplication().registerReceiver(receiver, filter);
        // Chained here so that any path that registers the receiver also installs the extra
        // lifecycle hooks.
        registerLifecycleCallbacks();
    }

    protected static boolean lifecycleRegistered = false;

    /**
     * On API 29 and later this registers a second, anonymous callback whose pre and post hooks
     * record the in-between stages. Stages per phase are create 1/2/3, start 4/5/6, resume 7/8/9,
     * pause 10/11/12, stop 13/14/15 and destroy 16/17/18, where the middle value comes from this
     * class's own callbacks. Below API 29 nothing is registered, but the flag is still set, so
     * there is no retry.
     */
    protected static void registerLifecycleCallbacks() {
        int androidOSVersion = Build.VERSION.SDK_INT;
        if (lifecycleRegistered) {
            return;
        }

        // The literal 29 stands for Q, the first level that delivers the pre and post lifecycle
        // callbacks.
        if (androidOSVersion >= 29/* Build.VERSION_CODES.Q */) {
            Application app = getApplication();
            app.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                @Override
                public void onActivityPreCreated(/* @NonNull */ Activity activity, /* @Nullable */ Bundle savedInstanceState) {
                    recordActivityState(activity, 1);
                }

                @Override
                public void onActivityPostCreated(/* @NonNull */ Activity activity, /* @Nullable */ Bundle savedInstanceState) {
                    recordActivityState(activity, 3);
                }

                @Override
                public void onActivityPreStarted(/* @NonNull */ Activity activity) {
                    recordActivityState(activity, 4);
                }

                @Override
                public void onActivityPostStarted(/* @NonNull */ Activity activity) {
                    recordActivityState(activity, 6);
                }

                @Override
                public void onActivityPreResumed(/* @NonNull */ Activity activity) {
                    recordActivityState(activity, 7);
                }

                @Override
                public void onActivityPostResumed(/* @NonNull */ Activity activity) {
                    recordActivityState(activity, 9);
                }

                @Override
                public void onActivityPrePaused(/* @NonNull */ Activity activity) {
                    recordActivityState(activity, 10);
                }

                @Override
                public void onActivityPostPaused(/* @NonNull */ Activity activity) {
                    recordActivityState(activity, 12);
                }

                @Override
                public void onActivityPreStopped(/* @NonNull */ Activity activity) {
                    recordActivityState(activity, 13);
                }

                @Override
                public void onActivityPostStopped(/* @NonNull */ Activity activity) {
                    recordActivityState(activity, 15);
                }

                @Override
                public void onActivityPreDestroyed(/* @NonNull */ Activity activity) {
                    // Stage 16 already belongs to the finished set, so the activity leaves
                    // tracking before its destroy runs; the later 17 and 18 removals find nothing
                    // to remove.
                    recordActivityState(activity, 16);
                }

                @Override
                public void onActivityPostDestroyed(/* @NonNull */ Activity activity) {
                    recordActivityState(activity, 18);
                }

                @Override
                public void onActivityPreSaveInstanceState(/* @NonNull */ Activity activity, /* @NonNull */ Bundle outState) {
                }

                @Override
                public void onActivityPostSaveInstanceState(/* @NonNull */ Activity activity, /* @NonNull */ Bundle outState) {
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {
                    // These duplicate the visibility scheduling done in this class's own
                    // callbacks; the pending counter in scheduleVisibilityUpdate collapses the
                    // duplicates into one poll chain.
                    scheduleVisibilityUpdate(100);
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    scheduleVisibilityUpdate(100);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    scheduleVisibilityUpdate(100);
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    scheduleVisibilityUpdate(100);
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
        }

        // Written unconditionally, so below API 29 the method still becomes a no-op on later
        // calls.
        lifecycleRegistered = true;
    }

    /*
     * 屏幕锁屏状态定时器任务
     */
    protected static int pendingVisibilityChecks = 0;

    /**
     * Debounces visibility detection. If a chain is already pending, the call returns. Otherwise
     * it arms 5 follow-up polls and posts the first after delayMillis, and each run reposts itself
     * every 100 ms while the counter is above zero. A changed visibility is committed only on a
     * run that finds the counter at 0. Trace: runs decrement 5 to 4, 3, 2, 1 and 0, and the sixth
     * run, about delayMillis + 500 ms after the call, commits the change. An unchanged reading
     * cuts the chain to about three runs.
     */
    public static void scheduleVisibilityUpdate(long delayMillis) {
        synchronized (lock) {
            if (pendingVisibilityChecks > 0) {
                return;
            }
            // Arms five extra 100 ms polls; while this is above zero, further calls return without
            // posting anything.
            pendingVisibilityChecks = 5;
        }

        ViewHandlers.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (pendingVisibilityChecks > 0) {
                        // The decrement and repost happen under lock before the reading, so the
                        // commit test below sees the count that remains after this run.
                        --pendingVisibilityChecks;
                        ViewHandlers.getMainHandler().postDelayed(this, 100);
                    }
                }
                try {
                    // Foreground is tested first, so a backgrounded app reads Hidden even with the
                    // screen on; in the foreground, a screen-off or keyguard state from
                    // getScreenVisibility becomes Locked.
                    Visibility nowVisibility = !isAppInForeground() ? Visibility.Hidden : getScreenVisibility() != Visibility.Visible ? Visibility.Locked
                            : Visibility.Visible;
                    if (nowVisibility != visibility) {
                        // Commits only on the final run of the chain, so a change must still be
                        // seen after the polls have passed before listeners hear of it.
                        if (pendingVisibilityChecks <= 0) {
                            visibility = nowVisibility;
                            if (logger.isDebugEnabled()) {
                                logger.debug("Application's visibility is changed to " + nowVisibility);
                            }
                            stateNotifier.sendCodeWithObject(2, nowVisibility);
                        }
                    } else if (pendingVisibilityChecks > 1) {
                        // When the reading already equals the committed state, the chain is
                        // shortened to one more repost, ending polling early instead of running
                        // all five.
                        pendingVisibilityChecks = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Focus tracking is not debounced: every run compares the focused activity and
                    // reports any difference at once, including a change to null.
                    Activity nowActivity = WindowUtils.getFocusedActivity();
                    if (nowActivity != activeActivity) {
                        activeActivity = nowActivity;
                        if (logger.isDebugEnabled()) {
                            logger.debug("Active activity is changed to " + nowActivity);
                        }
                        stateNotifier.sendCodeWithObject(3, nowActivity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, delayMillis);
    }

    /**
     * Ignores a null activity and any stage outside 1..18, and creates the list, map and
     * finished-stage table on first use. A stage from 16 to 18 removes the activity. Any other
     * stage adds the activity to the end of the list on first sight and overwrites its stored
     * stage, so list order is first-seen order, not recency of resume.
     */
    protected static void recordActivityState(Activity activity, int stage) {
        synchronized (activityLock) {
            if (activity == null || stage <= 0 || stage >= 19) {
                return;
            }
            if (activities == null) {
                activities = new LinkedList();
            }
            if (activityStates == null) {
                activityStates = new HashMap();
            }
            if (finishedStates == null) {
                // The destroy phase (pre, during and post) is the only range that drops an
                // activity from tracking.
                finishedStates = new int[] { 16, 17, 18 };
            }
            // 销毁阶段的Activity从记录中移除
            if (DzArrays.containsInt(finishedStates, stage)) {
                activities.remove(activity);
                activityStates.remove(activity);
            } else {
                // The contains check keeps each activity in the list at most once, so repeated
                // callbacks only update the stored stage.
                if (!activities.contains(activity)) {
                    activities.add(activity);
                }
                ActivityState state = (ActivityState) activityStates.get(activity);
                if (state == null) {
                    state = new ActivityState();
                    state.state = stage;
                    activityStates.put(activity, state);
                } else {
                    state.state = stage;
                }
            }
        }
    }

    /**
     * Shared sequence for createTempFileName, advanced under lock and starting again at 1 in each
     * new process.
     */
    protected static int tempFileCounter = 1;

    // 程序是否DebugApp
    public static boolean isDebuggableConfig() {
        if (instance == null) {
            return false;
        }
        // Reads a boolean from app configuration; it returns false before that is reached only
        // while no Application instance is known.
        return DzConfig.getBoolean(DzCommonStrings.DzCommon_debuggable);
    }

    public static boolean hasBluetoothLe() {
        // Unlike hasUsbHost, exceptions here are not caught and reach the caller.
        return getApplication().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static boolean hasUsbHost() {
        try {
            // Any failure is logged and reported as no USB host support.
            return getApplication().getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
        } catch (Throwable e) {
            logger.error(e.getMessage());
        }
        return false;
    }

    /**
     * Runs the registered initializer at most once, using a check outside the lock and a recheck
     * inside it. The initializer runs while lock is held, and the flag is set only after it
     * returns, so an exception leaves the flag false and a later call retries. With no initializer
     * set, nothing happens and a later setInitializer can still take effect.
     */
    public void initializeOnce(CmActivity activity) {
        do {
            if (initialized) {
                break;
            }
            // A local copy lets the quick exit skip locking when no initializer was ever set; it
            // is re-read under the lock before use.
            AppInit.Initializer initializerTmp = initializer;
            if (initializerTmp == null) {
                break;
            }
            synchronized (lock) {
                if (initialized) {
                    break;
                }
                if ((initializerTmp = initializer) == null) {
                    break;
                }
                initializerTmp.init(activity);
                initialized = true;
            }
        } while (false);
    }

    /**
     * The public-storage branch uses an app-specific external directory named by config, or by the
     * app name when that is empty. It migrates a legacy private folder into it once, only while
     * the new folder is empty. A failure anywhere, including getExternalFilesDir returning null,
     * falls back to the internal files directory. The other branch uses a private "data"
     * directory. Both results end with a separator.
     */
    public static String getAppPath(boolean usePublicStorage) {
        String path = null;
        Context context = DzApplication.getContext();
        if (usePublicStorage) {
            try {
                String suggestedDirName = ResourceUtils.getString(DzCommonStrings.DzCommon_app_path);
                if (TextUtils.isEmpty(suggestedDirName)) {
                    suggestedDirName = ResourceUtils.getString(DzCommonStrings.app_name);
                }

                File folder = context.getExternalFilesDir(suggestedDirName);
                path = folder.getAbsolutePath();
                path = FileUtils.appendSeparator(path);

                String prevPrivatePath = ResourceUtils.getString(DzCommonStrings.DzCommon_old_path1);
                if (!TextUtils.isEmpty(prevPrivatePath)) {
                    prevPrivatePath = FileUtils.appendSeparator(context.getFilesDir().getAbsolutePath()) + prevPrivatePath;
                    if (FileOps.exists(prevPrivatePath) && DzArrays.isEmptyArray(folder.list())) {
                        // The copy runs only when the old folder exists and the new folder lists
                        // nothing, so existing public data is not overwritten.
                        FileOps.copy(prevPrivatePath, path);
                    }
                }
            } catch (Throwable e) {
                path = getContext().getFilesDir().getAbsolutePath();
            }
        } else {
            path = getContext().getDir("data", MODE_PRIVATE).getAbsolutePath();
        }
        path = FileUtils.appendSeparator(path);
        return path;
    }

    /**
     * Takes the current counter under lock and advances it, wrapping to 1 after 999999999. Any
     * existing file with the resulting name under parentPath is deleted, because the counter
     * restarts each process and names repeat across launches. Only the bare name is returned, not
     * the full path.
     */
    public static String createTempFileName(String parentPath, String extension) {
        int i;
        synchronized (lock) {
            i = tempFileCounter;
            if (i >= 999999999) {
                tempFileCounter = 1;
            } else {
                tempFileCounter = i + 1;
            }
        }
        String name = "TEMP_" + DzInteger.toString(i, 3) + extension;
        if (!TextUtils.isEmpty(parentPath)) {
            FileUtils.deleteFile(parentPath + File.separator + name);
        }
        return name;
    }

    /**
     * Same object as getApplication, so it can be null while neither the constructor nor the
     * reflection fallback has produced an instance.
     */
    public static Context getContext() {
        return getApplication();
    }

    // 用于获取设备特征字符串
    public static String getDeviceFingerprint() {
        // Joins the Android ID with a fixed sequence of Build fields separated by "|", encodes the
        // result through TextCodec, and wraps it between a two-character marker and a trailing
        // "==". A failure reading the ID leaves it empty, and any other failure returns "=".
        try {
            String androidId = "";
            try {
                androidId = Settings.System.getString(DzContext.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Throwable e) {
            }
            String value = androidId + "|" + Build.BOARD + "|" + Build.BRAND + "|" + Build.CPU_ABI + "|" + Build.DEVICE + "|" + Build.DISPLAY + "|" + Build.HOST + "|" + Build.ID
                    + "|" + Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.PRODUCT + "|" + Build.TAGS + "|" + Build.TYPE + "|" + Build.USER;
            // 生成设备唯一标识
            String marker = "";
            // The markers are checked in order: an empty ID always yields "==", whatever the
            // device checks would report, then the two DeviceKind checks, then "=A" as the
            // default.
            if (TextUtils.isEmpty(androidId)) {
                marker = "==";
            } else if (DeviceKind.isTypeD()) {
                marker = "=D";
            } else if (DeviceKind.isTypeC()) {
                marker = "=C";
            } else {
                marker = "=A";
            }
            return marker + TextCodec.encode(value) + "==";
        } catch (Throwable e) {
            return "=";
        }
    }

    // 获取栈顶活动
    public static Activity getTopActivity() {
        // The last list entry is the most recently first-tracked activity that has not reached a
        // destroy stage; the read is made under activityLock, and the method returns null when
        // nothing is tracked.
        synchronized (activityLock) {
            if (CollectionUtils.isEmpty(activities)) {
                return null;
            }
            return (Activity) activities.get(activities.size() - 1);
        }
    }

    /**
     * Ignores null and the already saved language. It stores the choice synchronously, then
     * re-applies the locale through updateLocale. Next, either it restarts when configured to, or
     * it notifies each tracked CmActivity and sends code 4. With no tracked activities, it
     * restarts only when the effective language changed or the default locale no longer matches
     * the launch-time system locale.
     */
    public static void setLanguage(Language newLanguage) {
        if (newLanguage == null || newLanguage == getSavedLanguage()) {
            return;
        }

        // Holds the language in effect before the change; updateLocale recomputes the field, and
        // the comparisons below compare it with the new value.
        Language old = language;

        PrefConfig prefs = PrefConfig.getInstance();
        // Committed before updateLocale because updateLocale reads the choice back through
        // getSavedLanguage.
        prefs.putEnum("dz_language", newLanguage).commit();
        updateLocale();

        if (DzConfig.getBoolean(DzCommonStrings.DzCommon_changeLanguage_restartApp)) {
            if (old != language || !isSameLocale(Locale.getDefault(), systemLocale)) {
                restartApp();
            }
        } else if (activities != null && activities.size() > 0) {
            // 切换语言后发送事件通知
            for (Activity activity : (List<Activity>) activities) {
                // Only CmActivity instances receive the callback; other tracked activities are
                // left as they are.
                if (activity instanceof CmActivity) {
                    ((CmActivity) activity).onLanguageChanged();
                }
            }

            // Code 4 carries no object, so handlers must query getLanguage or getAppLocale
            // themselves.
            stateNotifier.sendCode(4);
        } else if (old != language || !isSameLocale(Locale.getDefault(), systemLocale)) {
            restartApp();
        }
    }

    // 重启APP应用程序
    public static void restartApp() {
        // Relaunches the launcher intent in a cleared new task from the top tracked activity and
        // finishes that activity. exitProcess then ends the process whether or not an activity was
        // found, so with none tracked the app simply exits.
        try {
            Activity activity = getTopActivity();
            if (activity != null) {
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                    activity.finish();
                }
            }
            // Runs after startActivity has handed the intent to the system, so the relaunch
            // arrives in a fresh process.
            exitProcess();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes into the app's private files directory, replacing any previous content. Data is
     * written as UTF-8. An empty name, null data or any I/O failure returns false, while an empty
     * string writes an empty file and returns true.
     */
    public static boolean writeFileString(String name, String data) {
        if (TextUtils.isEmpty(name) || data == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = getContext().openFileOutput(name, MODE_PRIVATE);
            out.write(data.getBytes("UTF-8"));
        } catch (Throwable e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Throwable e1) {
                }
            }
        }
        return true;
    }

    /**
     * While the static instance is null, it asks ActivityThread.currentApplication through
     * reflection and caches the result. Failures are logged and leave the method returning null.
     */
    public static Application getApplication() {
        if (instance == null) {
            try {
                Class<?> activityThread = Class.forName("android.app.ActivityThread");
                Method method = ClassHelper.getMethod(activityThread, "currentApplication", null);
                if (method == null) {
                    logger.error("Get method android.app.ActivityThread.currentApplication failed!");
                } else {
                    instance = (Application) method.invoke(null);
                }
            } catch (ClassNotFoundException e) {
                logger.error("ClassNotFoundException: android.app.ActivityThread");
            } catch (Throwable e) {
                logger.errorFormat("", "DzApplication.getApplication() failed for %s", e.toString());
            }
        }
        return instance;
    }

    /**
     * An interruption is logged and the method returns early; it does not rethrow.
     */
    public static void sleepQuietly(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            logger.error(e.getMessage());
        }
    }

    /**
     * Deletes from the app's private files directory; an empty name or any exception yields false.
     */
    public static boolean deleteAppFile(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        try {
            return getContext().deleteFile(name);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * When the config string parses as true (unparseable values count as false), it first finishes
     * every tracked activity. It then kills its own process and calls System.exit(1).
     */
    public static void exitProcess() {
        if (ValueParser.parseBoolean(ResourceUtils.getString(DzCommonStrings.DzCommon_finish_all_activiyt_exit_process), false)) {
            if (activities != null && activities.size() > 0) {
                // 循环关闭Activity
                for (Activity activity : (List<Activity>) activities) {
                    if (activity != null) {
                        activity.finish();
                    }
                }
            }
        }
        // 结束进程
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    /**
     * Built lazily by recordActivityState; it holds the destroy-phase stages 16, 17 and 18.
     */
    protected static int[] finishedStates = null;

    // 获取Activity的生命周期状态
    public static int getActivityState(Activity activity) {
        // Returns 0 for a null activity, for an empty or never-created map, and for an untracked
        // activity; otherwise it returns the last recorded stage from 1 to 18.
        synchronized (activityLock) {
            if (activity == null || CollectionUtils.isEmpty(activityStates)) {
                return 0;
            }
            ActivityState state = (ActivityState) activityStates.get(activity);
            if (state != null) {
                return state.state;
            }
            return 0;
        }
    }

    /**
     * Kept mutable so recordActivityState can update the stage in place without replacing the map
     * entry.
     */
    public static class ActivityState {
        public int state = 0;
    }

    // 初始化化应用程序使用的语言和区域
    protected static void updateLocale() {
        // The saved language's locale is used first, and AUTO's null locale falls back to the
        // system language's locale. The app resources are updated only when language or country
        // differ. The language field is then read from a configured resource resolved against the
        // supported list. Because that resource is read after the locale is applied, the field
        // follows whatever the newly selected resources declare, with null or AUTO coerced to
        // ENGLISH.
        appLocale = getSavedLanguage().locale;
        if (appLocale == null) {
            appLocale = getSystemLanguage().locale;
        }

        Context context = getApplication();
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();

        do {
            if (appLocale == null) {
                break;
            }
            if (isSameLocale(appLocale, config.locale)) {
                break;
            }
            config.setLocale(appLocale);
            // Updates the configuration of the application's own Resources object; the locale
            // compare above skips this when, for example, zh-CN is already set and zh-Hans-CN is
            // requested, since script is ignored.
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        } while (false);

        // 用于获取app支持的语言
        Language[] languages = getSupportedLanguages();
        language = (Language) DzConfig.getEnum(languages, DzCommonStrings.DzCommon_actual_language, Language.ENGLISH);
        if (language == null || language == Language.AUTO) {
            language = Language.ENGLISH;
        }
    }

    /**
     * Set only by updateLocale; it stays null until onCreate has run it.
     */
    protected static Locale appLocale;

    // 取得当前语言对应的字符集
    public static String getCharsetName() {
        // Falls back to "GBK" for null or AUTO; for example, KOREAN yields "EUC-KR" and VIETNAM
        // yields "UTF-8".
        return language == null || language == Language.AUTO ? "GBK" : language.charsetName;
    }

    // 取得当前设置的语言区域
    public static Language getLanguage() {
        return language;
    }

    public static Locale getAppLocale() {
        return appLocale;
    }

    /**
     * The initial value holds only until onCreate calls updateLocale.
     */
    protected static Language language = Language.SIMPLIFIED_CHINESE;
    /**
     * Captured in onCreate before updateLocale applies the app locale, so setLanguage compares
     * against the default locale at launch.
     */
    protected static Locale systemLocale = null;

    /**
     * Works from the locale of the app's current resources, not from the saved preference. Chinese
     * becomes "tc" or "zh", Korean "kr", Japanese "jp", and every other language, e.g. de-DE or
     * fr-FR, becomes "en". A null locale also yields "en".
     */
    public static String getLanguageCode() {
        Context context = DzApplication.getContext();
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale == null) {
            return "en";
        }
        String languageCode = locale.getLanguage();
        if (Language.isChineseLocale(locale)) {
            if (Language.isTraditionalLocale(locale)) {
                languageCode = "tc";
            } else {
                languageCode = "zh";
            }
        }

        if (StringUtils.equalsLoose(languageCode, "zh")) {
            return "zh";
        }
        if (StringUtils.equalsLoose(languageCode, "tc")) {
            return "tc";
        }
        if (StringUtils.equalsLoose(languageCode, "ko")) {
            return "kr";
        }
        if (StringUtils.equalsLoose(languageCode, "ja")) {
            return "jp";
        }
        return "en";
    }

    /**
     * Compares only language and country, ignoring script and variant, so zh-Hans-CN equals zh-CN
     * but zh-TW does not equal zh-HK. Two nulls count as equal.
     */
    public static boolean isSameLocale(Locale a, Locale b) {
        if (a == null) {
            return b == null;
        }

        if (b == null) {
            return false;
        }

        if (!StringUtils.equalsNullable(a.getLanguage(), b.getLanguage())) {
            return false;
        }

        if (!StringUtils.equalsNullable(a.getCountry(), b.getCountry())) {
            return false;
        }

        return true;
    }

    /**
     * 比较两个Locale对象的语言部分是否相同
     */
    public static boolean isSameLanguageLocale(Locale a, Locale b) {
        // Beyond matching the language subtag, two Chinese locales must also share a variant:
        // en-GB matches en-US, but zh-TW does not match zh-Hans-CN.
        if (a == null) {
            return b == null;
        }

        if (b == null) {
            return false;
        }

        if (!StringUtils.equalsNullable(a.getLanguage(), b.getLanguage())) {
            return false;
        }

        return !Language.isChineseLocale(a) || !Language.isChineseLocale(b) || Language.isSameChineseVariant(a, b);
    }

    /**
     * Only the country is compared, so en-CA matches fr-CA, and two locales without a country,
     * such as Locale.ITALIAN and a plain "de", also match.
     */
    public static boolean isSameCountryLocale(Locale a, Locale b) {
        if (a == null) {
            return b == null;
        }

        if (b == null) {
            return false;
        }

        if (!StringUtils.equalsNullable(a.getCountry(), b.getCountry())) {
            return false;
        }

        return true;
    }

    // 获取应用程序首选语言
    public static Language getSavedLanguage() {
        // The default is the supported language whose enum name equals the first entry of the
        // configured semicolon list, and the stored "dz_language" value overrides it. Trace:
        // "ENGLISH;SIMPLIFIED_CHINESE" gives supported [SIMPLIFIED_CHINESE, ENGLISH] in
        // declaration order, so defaultIndex becomes 1 and the default is ENGLISH. If the first
        // entry names no enum constant, the index stays 0. If nothing is supported, the default is
        // AUTO.
        Language[] languages = getSupportedLanguages();
        String supportlocalenames = DzConfig.getString(DzCommonStrings.DzCommon_supportlocale_names);
        String[] supportlocalenamelsit = null;
        if (!StringUtils.isEmpty(supportlocalenames)) {
            supportlocalenamelsit = supportlocalenames.split(";");
        }

        int defaultIndex = 0;
        boolean isEmptyArray = DzArrays.isEmptyArray(supportlocalenamelsit);
        if (!isEmptyArray) {
            if (!DzArrays.isEmptyArray(languages)) {
                for (int i = 0; i < languages.length; i++) {
                    Language language = languages[i];
                    if (language != null && StringUtils.equalsNullable(language.name(), supportlocalenamelsit[0])) {
                        defaultIndex = i;
                    }
                }
            }
        }

        PrefConfig prefs = PrefConfig.getInstance();
        return prefs.getEnum(languages, "dz_language", DzArrays.isEmptyArray(languages) ? Language.AUTO : languages[defaultIndex]);
    }

    /**
     * Keeps the enum's declaration order, not the configured order. Names that match no constant
     * are dropped, and AUTO is included only if listed. A missing or empty configuration yields an
     * empty array.
     */
    public static Language[] getSupportedLanguages() {
        Language[] allLanguages = Language.values();

        List langList = new ArrayList();
        String supportlocalenames = DzConfig.getString(DzCommonStrings.DzCommon_supportlocale_names);

        String[] supportlocalenamelsit = null;
        if (!StringUtils.isEmpty(supportlocalenames)) {
            supportlocalenamelsit = supportlocalenames.split(";");
        }
        boolean isEmptyArray = DzArrays.isEmptyArray(supportlocalenamelsit);
        if (!isEmptyArray) {
            for (int i = 0; i < allLanguages.length; i++) {
                Language language = allLanguages[i];
                // Membership is an exact string test against the split entries, so spaces around
                // ";" prevent a match.
                if (DzArrays.containsString(supportlocalenamelsit, language == null ? null : language.name())) {
                    langList.add(allLanguages[i]);
                }
            }
        }

        return (Language[]) langList.toArray(new Language[0]);
    }

    public static PackageInfo getAppPackageInfo() {
        // Looks up this app's own package through the application context; it can return null.
        return getPackageInfoOf(getContext());
    }

    public static PackageInfo getPackageInfoOf(Context context) {
        if (context == null) {
            return null;
        }
        return getPackageInfoByName(context, context.getPackageName());
    }

    /**
     * An empty name returns null at once, and a null context falls back to the application
     * context. No extra flags are requested, and an unknown package is logged and returns null.
     */
    public static PackageInfo getPackageInfoByName(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        if (context == null) {
            context = getContext();
            if (context == null) {
                return null;
            }
        }
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getPackageInfo(name, 0);
        } catch (PackageManager.NameNotFoundException e) {
            logger.errorFormat("", "DzApplication.getPackageInfo(%s) failed for NameNotFoundException", name);
            return null;
        }
    }

    /**
     * Screen off yields Hidden, screen on with the keyguard up yields Locked, and otherwise
     * Visible; the poll folds both non-Visible results into Locked for a foreground app.
     */
    public static Visibility getScreenVisibility() {
        PowerManager powerManager = (PowerManager) getApplication().getSystemService(POWER_SERVICE);
        if (powerManager.isScreenOn()) {
            KeyguardManager keyguardManager = (KeyguardManager) getApplication().getSystemService(KEYGUARD_SERVICE);
            if (keyguardManager.inKeyguardRestrictedInputMode()) {
                return Visibility.Locked;
            }
            return Visibility.Visible;
        }
        return Visibility.Hidden;
    }

    /**
     * Reads the platform serial (through Build.getSerial from Q on) and discards failures and the
     * "unknown" placeholder. When nothing usable remains, it builds a substitute from a fixed
     * prefix and thirteen digits. Each digit is the length mod 10 of one Build field, e.g. a MODEL
     * of "Pixel 7" (length 7) contributes 7. A null field makes the substitute fall back to
     * "UNKNOWN".
     */
    public static String getDeviceSerial() {
        String serial = "UNKNOWN";
        try {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    serial = Build.getSerial();
                } else {
                    serial = Build.SERIAL;
                }
            } catch (Throwable e) {
            }

            // The comparison ignores case, so Build's lower-case placeholder also counts as no
            // serial.
            if ("UNKNOWN".equalsIgnoreCase(serial)) {
                serial = null;
            }
        } catch (Throwable e) {
        }

        if (TextUtils.isEmpty(serial)) {
            try {
                // 按字段变化个数取余修改
                serial = "QDUMS" + //
                        ("" + (Build.BOARD.length() % 10)) + //
                        ("" + (Build.BRAND.length() % 10)) + //
                        ("" + (Build.CPU_ABI.length() % 10)) + //
                        ("" + (Build.DEVICE.length() % 10)) + //
                        ("" + (Build.DISPLAY.length() % 10)) + //
                        ("" + (Build.HOST.length() % 10)) + //
                        ("" + (Build.ID.length() % 10)) + //
                        ("" + (Build.MANUFACTURER.length() % 10)) + //
                        ("" + (Build.MODEL.length() % 10)) + //
                        ("" + (Build.PRODUCT.length() % 10)) + //
                        ("" + (Build.TAGS.length() % 10)) + //
                        ("" + (Build.TYPE.length() % 10)) + //
                        ("" + (Build.USER.length() % 10));
            } catch (Throwable e) {
                serial = "UNKNOWN";
            }
        }
        return serial;
    }

    /**
     * Uses the device-wide configuration from Resources.getSystem, not the app's updated
     * resources, and matches only the first preferred locale; no list or no match yields ENGLISH.
     */
    public static Language getSystemLanguage() {
        LocaleList locales = Resources.getSystem().getConfiguration().getLocales();
        if (locales != null && locales.size() > 0) {
            Language language = Language.matchLocale(locales.get(0));
            if (language != null) {
                return language;
            }
        }
        return Language.ENGLISH;
    }

    public static int getTargetSdkVersion() {
        // Returns 0 when the app's own package info cannot be read.
        PackageInfo packageInfo = getAppPackageInfo();
        if (packageInfo == null) {
            return 0;
        }
        return packageInfo.applicationInfo.targetSdkVersion;
    }

    /**
     * With the version code, the result has the form versionName(versionCode), e.g. "2.1.0(210)";
     * it is null when package info is unavailable.
     */
    public static String getVersionName(boolean withVersionCode) {
        PackageInfo packageInfo = getAppPackageInfo();
        if (packageInfo == null) {
            return null;
        }
        if (!withVersionCode) {
            return packageInfo.versionName;
        }
        return packageInfo.versionName + "(" + packageInfo.versionCode + ")";
    }

    /*************************************************************************************/
    /******************************* begin: 手机disk文件操作处理 *******************************/
    /*************************************************************************************/

    public static String readFileAsString(String name) {
        // Sizes the buffer from available() and fills it with a single read, then decodes it as
        // UTF-8. An empty name or any failure returns null after closing the stream.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = getContext().openFileInput(name);
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            in.close();
            return new String(buffer, "UTF-8");
        } catch (Throwable e2) {
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable e1) {
                }
            }
        }
        return null;
    }

    /**************************************************************************************/
    /********************************* end: 手机disk文件操作处理 *********************************/
    /**************************************************************************************/

    private boolean initialized = false;
    /**
     * Consumed by initializeOnce; until it is set, the first-start paths skip initialization but
     * still send their events.
     */
    protected AppInit.Initializer initializer = null;

    /**
     * Subclasses returning false skip the agreement dialog; the first-start flow then behaves as
     * if it had already been accepted.
     */
    protected boolean isFirstStartEnabled() {
        return true;
    }

    /***************************************************************************
     ************** 应用程序生命周期（一个进程只会调用 1 次生命周期函数） **************
     ***************************************************************************/
    @Override
    protected void attachBaseContext(Context base) {
        // At this point firstStartKey is still null, because it is only resolved in
        // showFirstStartDialog, so this log line has a null tag.
        Log.d(firstStartKey, "Application attachBaseContext()");
        super.attachBaseContext(base);

        // MultiDex needs the base context, so it can only be installed after
        // super.attachBaseContext has attached it.
        MultiDex.install(this); // 初始化 MultiDex
    }

    /**
     * 展示隐私弹窗
     */
    public void showFirstStart(Activity activity) {
        // Reached from onActivityCreated for every created activity, always with a non-cancelable
        // dialog request.
        showFirstStartDialog(activity, false);
    }

    protected String getFirstStartTitle() {
        return null;
    }

    /**
     * The preferences key for the first-start flag, resolved lazily from a string resource with a
     * literal fallback.
     */
    private String firstStartKey = null;

    /**
     * Holds only the most recently created dialog; onActivityDestroyed dismisses it when any
     * activity is destroyed.
     */
    private AgreementDialog firstStartDialog;

    /**
     * Needs prefs from onCreate. When the flag is already false, or first start is disabled, it
     * initializes the activity if required and sends firstStartEvent at once. Otherwise it shows
     * the agreement dialog. Accepting stores false, initializes and sends firstStartEvent.
     * Refusing sends firstStartDeniedEvent and leaves the flag true, so the next created activity
     * shows the dialog again.
     */
    protected void showFirstStartDialog(final Activity firstActivity, boolean isCancel) {
        if (firstStartKey == null) {
            firstStartKey = ResourceUtils.getStringOr(DzCommonStrings.isFirstStart, "isFirstStart");
        }

        boolean isFirstStart = (Boolean) prefs.get(firstStartKey, Boolean.TRUE);
        if (!isFirstStart || !isFirstStartEnabled()) {
            if (firstActivity instanceof CmActivity) {
                CmActivity _activity = (CmActivity) firstActivity;
                if (_activity.needsInitialization()) {
                    initializeOnce(_activity);
                }
            }

            // 通知隐私政策接收事件
            activityNotifier.sendCode(firstStartEvent);
            return;
        }

        firstStartDialog = new AgreementDialog(firstActivity, getFirstStartTitle(), isCancel, new AgreementDialog.AgreementListener() {
            @Override
            public void onAgree() {
                if (firstStartKey == null) {
                    firstStartKey = ResourceUtils.getStringOr(DzCommonStrings.isFirstStart, "isFirstStart");
                }
                // The flag is persisted before initialization, so an initializer that throws does
                // not bring the dialog back on the next launch.
                prefs.put(firstStartKey, Boolean.FALSE);

                if (firstActivity instanceof CmActivity) {
                    CmActivity _activity = (CmActivity) firstActivity;
                    if (_activity.needsInitialization()) {
                        initializeOnce(_activity);
                    }
                }

                // 用户接受隐私政策
                activityNotifier.sendCode(firstStartEvent);
            }

            @Override
            public void onRefuse() {
                // Refusal neither changes the stored flag nor initializes anything; listeners
                // decide what follows.
                activityNotifier.sendCode(firstStartDeniedEvent);
            }
        });

        firstStartDialog.show();
    }

    /***************************************************************************
     ************* 应用程序启动（包括进程启动）*******************************
     ***************************************************************************/
    @Override
    public void onCreate() {
        // Logging is set up first because the code below, including the lifecycle registration and
        // crash handler, may log; code 1 goes to the logger's own handler registry.
        DzLogger.initLogging(); // 确保日志模块初始化
        DzLogger.handlers.sendCode(1);

        super.onCreate();
        // 初始化个性化设置
        prefs = ConfigStore.getInstance(this);
        sharedPreferencesUtil = DzSharedPreferences.SharedPreferencesUtil.getInstance(this);
        // Registering this instance is what drives the stage 2/5/8/11/14/17 recording and the
        // first-start dialog for each created activity.
        registerActivityLifecycleCallbacks(this);

        logger.debug("Application onCreate()");

        CrashHandler.install(null);

        // 启动助手初始化
        StartupHelper.init();

        // Captured before updateLocale runs, so it holds the launch-time default used in
        // setLanguage's restart test.
        systemLocale = Locale.getDefault();
        updateLocale();
        // The first poll starts after 2000 ms; later lifecycle events and broadcasts during that
        // window return early because the pending counter is already armed.
        scheduleVisibilityUpdate(2000);

        // Registers the screen broadcasts and, on API 29 and later, the pre and post lifecycle
        // hooks; the guard flags make repeat calls harmless.
        registerScreenReceiver();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        logger.debug("Application onLowMemory()");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        logger.debug("Application onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onTerminate() {
        logger.debug("Application onTerminate()");
        super.onTerminate();
    }

    /**
     * Hook for subclasses; the callbacks below call it repeatedly until it returns a listener,
     * passing the activity that triggered the call.
     */
    protected CmActivity.ActivityLifecycleListener createLifecycleListener(DzApplication application, Activity activity) {
        return null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Records the created stage before the first-start check, so the activity is already
        // tracked when the dialog or the initializer runs.
        recordActivityState(activity, 2);
        showFirstStart(activity);

        if (lifecycleListener == null) {
            lifecycleListener = createLifecycleListener(this, activity);
        }

        if (lifecycleListener != null) {
            lifecycleListener.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Stage 5 marks started; the visibility poll is scheduled here and in each of the other
        // visible-state transitions.
        recordActivityState(activity, 5);
        scheduleVisibilityUpdate(100);

        if (lifecycleListener == null) {
            lifecycleListener = createLifecycleListener(this, activity);
        }

        if (lifecycleListener != null) {
            lifecycleListener.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Stage 8 marks resumed, the middle value of the 7/8/9 resume triple.
        recordActivityState(activity, 8);
        scheduleVisibilityUpdate(100);

        if (lifecycleListener == null) {
            lifecycleListener = createLifecycleListener(this, activity);
        }

        if (lifecycleListener != null) {
            lifecycleListener.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Stage 11 marks paused; the activity stays tracked until a destroy stage.
        recordActivityState(activity, 11);
        scheduleVisibilityUpdate(100);

        if (lifecycleListener == null) {
            lifecycleListener = createLifecycleListener(this, activity);
        }

        if (lifecycleListener != null) {
            lifecycleListener.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Stage 14 marks stopped; a stopped activity still counts for getTopActivity.
        recordActivityState(activity, 14);
        scheduleVisibilityUpdate(100);

        if (lifecycleListener == null) {
            lifecycleListener = createLifecycleListener(this, activity);
        }

        if (lifecycleListener != null) {
            lifecycleListener.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Saving state records no stage and schedules no visibility check; it only forwards to the
        // listener.
        if (lifecycleListener == null) {
            lifecycleListener = createLifecycleListener(this, activity);
        }

        if (lifecycleListener != null) {
            lifecycleListener.onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Stage 17 removes the activity from tracking. The agreement dialog is dismissed when any
        // activity is destroyed, not only the one that showed it.
        recordActivityState(activity, 17);

        if (firstStartDialog != null) {
            firstStartDialog.dismiss();
        }

        if (lifecycleListener == null) {
            lifecycleListener = createLifecycleListener(this, activity);
        }

        if (lifecycleListener != null) {
            lifecycleListener.onActivityDestroyed(activity);
        }
    }

    /* 同一成员的其它调用名称 */

    // 实际使用的语言：自动语言时取系统语言
    public static Language getActualLanguage() {
        // Resolves AUTO to the system's matched language, so the result is never AUTO.
        Language lang = getLanguage();
        return lang == Language.AUTO ? getSystemLanguage() : lang;
    }


    // 当前语言是否中文（简体或繁体）
    public static boolean isChinese() {
        // True for both Chinese variants, after AUTO has been resolved through the system locale.
        Language lang = getActualLanguage();
        return lang == Language.SIMPLIFIED_CHINESE || lang == Language.TRADITIONAL_CHINESE;
    }

    /**
     * Must be set before the first initializeOnce succeeds; once initialized is true, a new
     * initializer is never run.
     */
    public void setInitializer(AppInit.Initializer initializer) {
        this.initializer = initializer;
    }
}
