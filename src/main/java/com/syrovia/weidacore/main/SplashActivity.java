/*
 * Runs the startup work behind the splash screen and opens MainActivity when it is done.
 * startSplash sets runtime flags and printer preferences, starts a 15-second fallback DelayedTask,
 * and then launches fifteen startup steps. Each step is guarded by an
 * OperationalControl.checkVersion key. The steps unpack bundled asset zips, convert stored
 * messages, import account lists and label templates for the local, remote and industry accounts,
 * and refresh avatars. Steps report completion by sending a step code through handlerRegistry,
 * mostly from WorkThread workers. stepHandler marks one flag per code, and once all fifteen flags
 * are set it posts a 500 ms runnable that cancels the fallback and calls enterMain.
 */
package com.syrovia.weidacore.main;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import appstrings.AppStrings;
import commonres.CommonStrings;
import onlinestrings.OnlineStrings;
import app.storage.AppPaths;

import com.syrovia.cloud.Base;
import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.account.ActLoginType;
import com.syrovia.cloud.account.WdAccount;
import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.cloud.account.WdAccountInfo;
import com.syrovia.cloud.account.WdAccountManager;
import com.syrovia.cloud.avatar.AvatarManager;
import com.syrovia.cloud.label.LabelInfo;
import com.syrovia.cloud.label.LabelInfos;
import com.syrovia.cloud.login.Login;
import com.syrovia.cloud.msg.OldMessage;
import com.syrovia.cloud.msg.WdMessage;
import com.syrovia.cloud.msg.WdMessageInfo;
import com.syrovia.cloud.msg.WdMessageManager;
import com.syrovia.cloud.operational.OperationalControl;
import com.syrovia.cloud.template.WdLabelTemplate;
import com.syrovia.cloud.template.WdLabelTemplateCache;
import com.syrovia.cloud.template.WdLabelTemplateGroupCache;
import com.syrovia.cloud.template.WdLabelTemplates;
import com.syrovia.cloud.user.User;
import com.syrovia.common.AssetCopier;
import com.syrovia.common.DelayedTask;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzCommonStrings;
import com.syrovia.common.DzConfig;
import com.syrovia.common.FileUtils;
import com.syrovia.common.HandlerRegistry;
import com.syrovia.common.IntValue;
import com.syrovia.common.PathUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.common.WorkThread;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.mvcontroller.view.DzSplashActivity;
import com.syrovia.printer.BluetoothPrinter;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewHandlers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Holds the per-step completion flags and the fallback task; together they decide when
 * MainActivity opens.
 */
public class SplashActivity extends DzSplashActivity {

    /**
     * The first array passed to the superclass is empty, and the second names the INTERNET and
     * WAKE_LOCK permissions.
     */
    public SplashActivity() {
        super(new String[]{}, new String[]{Manifest.permission.INTERNET, Manifest.permission.WAKE_LOCK});
    }

    /**
     * A denied result still starts the splash work, and the result code is ignored, so startup
     * proceeds exactly as it does after enterMainScreen.
     */
    @Override
    protected void showPermissionDenied(int result) {
        startSplash();
    }

    /**
     * Also calls startSplash and ignores the result; all startup work begins there.
     */
    @Override
    protected void enterMainScreen(int result) {
        startSplash();
    }

    /**
     * Directory names under AppPaths.DATA_DIR, one per industry account. Each is paired with the
     * id constant of the same kind below and passed to loginByDirePath as the direPath.
     */
    private final String cableDire = "Cable";
    private final String cntCableDire = "CNTCable";
    private final String courseDire = "Course";
    private final String cntCourseDire = "CNTCourse";
    private final String photoDire = "Photo";
    private final String clothingDire = "Clothing";
    private final String jewelryDire = "Jewelry";
    /**
     * Account ids for the same industry accounts. loginByDirePath uses each one as both userID and
     * factoryID, and the workers append it to both INDUSTRY_DIR and the matching DATA_DIR
     * subdirectory.
     */
    private final String cableId = "704E9ACB-CCFB-4B33-AC44-0F41754B27C2";
    private final String cntCableId = "E76A1029-ECF6-40DE-880F-DFF89E5D5FDB";
    private final String courseId = "A6AF594E-57EB-4C22-B496-C8BDFC14D541";
    private final String cntCourseId = "84F12966-8F37-4F57-91E9-41B0DCBCE90B";
    private final String photoId = "E19D1EF7-111A-4E29-8DC2-9EDC1D3BE5E2";
    private final String clothingId = "EC95B577-C0BF-4C6F-915F-EECAEABF53E9";
    private final String jewelryId = "C9D808D9-49EA-496F-BF49-09F365E66D00";

    /**
     * Message codes sent through handlerRegistry when a startup step completes. stepHandler maps
     * step0 to step14 each onto one stepFlags slot.
     */
    private final int step0 = 0;
    private final int step1 = 1;
    private final int step2 = 2;
    private final int step3 = 3;
    private final int step4 = 4;
    private final int step5 = 5;
    private final int step6 = 6;
    private final int step7 = 7;
    private final int step8 = 8;
    private final int step9 = 9;
    private final int step10 = 10;
    private final int step11 = 11;
    private final int step12 = 12;
    private final int step13 = 13;
    private final int step14 = 14;
    /**
     * stepHandler has no case for step15 or step16. Sending either one sets no flag, but it still
     * triggers the completion scan.
     */
    private final int step15 = 15;
    private final int step16 = 16;

    /**
     * The avatar step reports with code 14, so it fills stepFlags[14].
     */
    private final int avatarStep = step14;
    private final int remoteStep = step14;

    private final int timeoutSeconds = 30;

    /**
     * Relays step codes from worker threads and checkVersion callbacks to stepHandler. startSplash
     * registers the handler and onDestroy removes it.
     */
    public final HandlerRegistry handlerRegistry = new HandlerRegistry();

    /**
     * Holds one slot per startup step, with 0 meaning pending and 1 meaning done. The fifteen
     * slots match the fifteen steps that startSplash launches. Slots are never reset, so the array
     * only fills up over the activity's life.
     */
    private int[] stepFlags = new int[15];

    // Collects the finished steps and enters the main screen once all of them are done.
    Handler stepHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Marks the slot for the code received. Codes map one-to-one to slots, except that
            // step1 (logos) and step3 (borders) take slots 3 and 1, swapped. Every slot must be
            // filled before entry, so only the set of codes received matters, not which slot each
            // code takes.
            switch (msg.what) {
                case step1:
                    stepFlags[3] = 1;
                    break;
                case step2:
                    stepFlags[2] = 1;
                    break;
                case step3:
                    stepFlags[1] = 1;
                    break;
                case step4:
                    stepFlags[4] = 1;
                    break;
                case step5:
                    stepFlags[5] = 1;
                    break;
                case step6:
                    stepFlags[6] = 1;
                    break;
                case step7:
                    stepFlags[7] = 1;
                    break;
                case step8:
                    stepFlags[8] = 1;
                    break;
                case step9:
                    stepFlags[9] = 1;
                    break;
                case step10:
                    stepFlags[10] = 1;
                    break;
                case step11:
                    stepFlags[11] = 1;
                    break;
                case step12:
                    stepFlags[12] = 1;
                    break;
                case step13:
                    stepFlags[13] = 1;
                    break;
                case step14:
                    stepFlags[14] = 1;
                    break;
                // step0 sets slot 0 and then falls through into default, which only breaks, so the
                // effect is the same as a break.
                case step0:
                    stepFlags[0] = 1;
                default:
                    break;
            }
            // Re-checks every slot on each message and returns early at the first zero. For
            // example, after 14 distinct codes the scan stops at the one missing slot, and the
            // fifteenth code lets the loop finish and schedule entry. A code that arrives after
            // all slots are set schedules entry again.
            for (int flag : stepFlags) {
                if (flag == 0) {
                    return;
                }
            }
            scheduleEnterMain();
        }
    };

    /**
     * Returns the stored Bluetooth connection type. It returns 0 when BluetoothConnectType.bin is
     * absent or its text does not parse into an IntValue, and startSplash treats 0 as preferring
     * BLE.
     */
    private int readBluetoothType() {
        int bluetoothType = 0;
        File dir = getExternalFilesDir(ResourceUtils.getString(DzCommonStrings.DzCommon_app_path));
        // getExternalFilesDir returns null when shared storage is unavailable. requireNonNull then
        // throws NullPointerException rather than letting a path be built from null.
        Objects.requireNonNull(dir);
        String bluetoothTypePath = FileUtils.appendSeparator(dir.getAbsolutePath()) + "BluetoothType";
        if (FileUtils.isExistingFile(bluetoothTypePath + "/BluetoothConnectType.bin")) {
            final String text = FileUtils.readFileText(bluetoothTypePath + "/BluetoothConnectType.bin");
            // A null IntValue keeps the default of 0, so a corrupt file behaves like a missing
            // one.
            IntValue intValue = IntValue.parseValue(text);
            if (intValue != null) {
                bluetoothType = intValue.value;
            }
        }
        return bluetoothType;
    }

    /**
     * Saves the type as decimal text, for example 1 becomes "1", in
     * BluetoothType/BluetoothConnectType.bin under the external files directory. Returns true only
     * when the directory exists or was created and the save succeeded.
     */
    private boolean writeBluetoothType(int type) {
        boolean write = false;
        File dir = getExternalFilesDir(ResourceUtils.getString(CommonStrings.DzCommon_app_path));
        Objects.requireNonNull(dir);
        String bluetoothTypePath = FileUtils.appendSeparator(dir.getAbsolutePath()) + "BluetoothType";
        // If the directory cannot be created, nothing is written, false is returned, and the
        // printer preference is left unchanged.
        if (FileUtils.ensureDirExists(bluetoothTypePath)) {
            bluetoothTypePath = FileUtils.appendSeparator(bluetoothTypePath);
            String text = String.valueOf(type);
            if (FileUtils.saveFileText(bluetoothTypePath + "BluetoothConnectType.bin", text)) {
                write = true;
                // The printer flag changes only after a successful save, so the in-memory
                // preference matches the file. Type 0 sets preferBle, and any other value clears
                // it.
                BluetoothPrinter.preferBle = type == 0;
            }
        }
        return write;
    }

    /**
     * Create default logos into logo template dir.
     */
    public void createDefaultLogos() {
        // Unpacks Logos.zip from the assets into AppPaths.DATA_DIR under key createDefaultLogos,
        // version 14. Both the no-update path and the update path report step1.
        OperationalControl sOpControl = OperationalControl.sOpControl;
        sOpControl.checkVersion("createDefaultLogos", 14, new OperationalControl.OnOperationalNeedUpdateCallback() {
            @Override
            public void onNoUpdate() {
                handlerRegistry.sendCode(step1);
            }

            @Override
            public void onUpdate() {
                // On a WorkThread, copies the asset to DATA_DIR/Logos.zip, unzips it into DATA_DIR
                // using GBK for entry names, and then deletes the zip.
                new WorkThread() {
                    @Override
                    public void loop() {
                        try {
                            final String logoPath = AppPaths.DATA_DIR;
                            final String zipFileName = "Logos.zip";
                            final String zipFilePath = logoPath + zipFileName;
                            final String zipFileDir = AssetCopier.copyAssetToFile(SplashActivity.this, zipFileName, zipFilePath);
                            // The unzip runs only when copyAssetToFile returns a non-null path. A
                            // failed copy leaves DATA_DIR untouched but still reports the step.
                            if (zipFileDir != null) {
                                FileUtils.unzipWithCharset(zipFilePath, logoPath, "GBK");
                                FileUtils.deleteFile(zipFilePath);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        // Sent after the try block whatever happened inside it, because the catch
                        // swallows every Throwable, including Errors.
                        handlerRegistry.sendCode(step1);
                    }
                }.start(4);
            }
        });
    }

    /**
     * Create default borders into border template dir.
     */
    public void createDefaultBorders() {
        // Same flow as createDefaultLogos, using Borders.zip under key createDefaultBorders,
        // version 14, and reporting step3.
        OperationalControl sOpControl = OperationalControl.sOpControl;
        sOpControl.checkVersion("createDefaultBorders", 14, new OperationalControl.OnOperationalNeedUpdateCallback() {
            @Override
            public void onNoUpdate() {
                handlerRegistry.sendCode(step3);
            }

            @Override
            public void onUpdate() {
                new WorkThread() {
                    @Override
                    public void loop() {
                        try {
                            final String borderPath = AppPaths.DATA_DIR;
                            final String zipFileName = "Borders.zip";
                            final String zipFilePath = borderPath + zipFileName;
                            final String zipFileDir = AssetCopier.copyAssetToFile(SplashActivity.this, zipFileName, zipFilePath);
                            if (zipFileDir != null) {
                                FileUtils.unzipWithCharset(zipFilePath, borderPath, "GBK");
                                FileUtils.deleteFile(zipFilePath);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        // Reported even when the copy or unzip failed, since the catch above only
                        // prints the stack trace.
                        handlerRegistry.sendCode(step3);
                    }
                }.start(4);
            }
        });
    }

    /**
     * Create default fonts into font dir.
     */
    public void createDefaultFonts() {
        // Same flow using Fonts.zip under version 16, reporting step2. The key string is passed
        // exactly as spelled here, so any change to its spelling makes it a different key.
        OperationalControl sOpControl = OperationalControl.sOpControl;
        sOpControl.checkVersion("createDefalutFonts", 16, new OperationalControl.OnOperationalNeedUpdateCallback() {
            @Override
            public void onNoUpdate() {
                handlerRegistry.sendCode(step2);
            }

            @Override
            public void onUpdate() {
                new WorkThread() {
                    @Override
                    public void loop() {
                        try {
                            final String fontPath = AppPaths.DATA_DIR;
                            final String zipFileName = "Fonts.zip";
                            final String zipFilePath = fontPath + zipFileName;
                            // The fonts archive is unpacked into DATA_DIR itself, like the logo
                            // and border archives. Any folder structure comes from the archive
                            // entries.
                            final String zipFileDir = AssetCopier.copyAssetToFile(SplashActivity.this, zipFileName, zipFilePath);
                            if (zipFileDir != null) {
                                FileUtils.unzipWithCharset(zipFilePath, fontPath, "GBK");
                                FileUtils.deleteFile(zipFilePath);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        handlerRegistry.sendCode(step2);
                    }
                }.start(4);
            }
        });
    }

    /**
     * Create default messages into the account's message list.
     */
    public void createDefaultMessages() {
        // Converts stored old-format messages into a WdMessageInfo cache for the local account,
        // under key createDefaultMessages, version 30. The no-update path and the worker both
        // report step4.
        OperationalControl sOpControl = OperationalControl.sOpControl;
        sOpControl.checkVersion("createDefaultMessages", 30, new OperationalControl.OnOperationalNeedUpdateCallback() {
            @Override
            public void onNoUpdate() {
                handlerRegistry.sendCode(step4);
            }

            @Override
            public void onUpdate() {
                new WorkThread() {
                    @Override
                    public void loop() {
                        try {
                            WdAccount localAccount = WdAccountConfiguration.getWdLocalAccount();
                            // The target cache is named from the local account's shownAccountId,
                            // as ROOT_DIR + config_message_list_<id>.bin.
                            final String configPath = AppPaths.ROOT_DIR + "config_message_list_" + localAccount.accountInfo.shownAccountId() + ".bin";
                            OldMessage.MessageInfos oldMessageInfos;
                            final String messagePath = AppPaths.CACHE_DIR + "Cloud/LocalMessageList.msg";
                            // Prefers the cached LocalMessageList.msg. The bundled
                            // Message/Message.bin is read only when that cache is absent.
                            if (!FileUtils.isExistingFile(messagePath)) {
                                final String asserBasePath = AppPaths.DATA_DIR;
                                final String assetPath = FileUtils.appendSeparator(asserBasePath + "Message") + "Message.bin";
                                // Messages.zip is unpacked into DATA_DIR only when Message.bin is
                                // missing, so an existing bundle copy is reused on later runs.
                                if (!FileUtils.isExistingFile(assetPath)) {
                                    final String zipFileName = "Messages.zip";
                                    final String zipFilePath = asserBasePath + zipFileName;
                                    final String zipFileDir = AssetCopier.copyAssetToFile(SplashActivity.this, zipFileName, zipFilePath);
                                    if (zipFileDir != null) {
                                        FileUtils.unzipWithCharset(zipFilePath, asserBasePath, "GBK");
                                        FileUtils.deleteFile(zipFilePath);
                                    }
                                }
                                // Base.parse turns the file text into MessageInfos. A missing or
                                // unparsable file leaves oldMessageInfos null, and then nothing is
                                // written.
                                oldMessageInfos = Base.parse(FileUtils.readFileText(assetPath), OldMessage.MessageInfos.class);
                            } else {
                                oldMessageInfos = Base.parse(FileUtils.readFileText(messagePath), OldMessage.MessageInfos.class);
                            }
                            // Only a parsed list with items replaces the cache. The old config
                            // file is deleted first so saveCache writes a fresh file.
                            if (oldMessageInfos != null && oldMessageInfos.items != null) {

                                if (FileUtils.isExistingFile(configPath)) {
                                    FileUtils.deleteFile(configPath);
                                }
                                // Builds a single international version entry for
                                // SIMPLIFIED_CHINESE that carries the old list's version. The
                                // version list and the message list therefore share that version
                                // number.
                                WdMessageInfo wdMessageInfo = new WdMessageInfo();
                                WdMessageInfo.MessageInternationalVersionInfos messageInternationalVersionInfos = new WdMessageInfo.MessageInternationalVersionInfos();
                                List<WdMessageInfo.MessageInternationalVersionInfo> messageInternationalVersionInfoList = new ArrayList<>();
                                WdMessageInfo.MessageInternationalVersionInfo messageInternationalVersionInfo = new WdMessageInfo.MessageInternationalVersionInfo();
                                messageInternationalVersionInfo.languageKey = DzApplication.Language.SIMPLIFIED_CHINESE.code;
                                messageInternationalVersionInfo.version = oldMessageInfos.version;
                                messageInternationalVersionInfoList.add(messageInternationalVersionInfo);
                                messageInternationalVersionInfos.items = messageInternationalVersionInfoList;
                                wdMessageInfo.messageInternationalInfos = messageInternationalVersionInfos;
                                WdMessageInfo.WdMessages wdMessages = new WdMessageInfo.WdMessages();
                                wdMessages.version = oldMessageInfos.version;
                                List<WdMessage> wdMessageList = new ArrayList<>();
                                // Copies each old message field one to one and tags every message
                                // with the same language code. For example, an old list of 3 items
                                // produces 3 WdMessage entries in the same order.
                                for (OldMessage.MessageInfo messageItem : oldMessageInfos.items) {
                                    WdMessage wdMessage = new WdMessage();
                                    wdMessage.language = DzApplication.Language.SIMPLIFIED_CHINESE.code;
                                    wdMessage.id = messageItem.id;
                                    wdMessage.title = messageItem.title;
                                    wdMessage.text = messageItem.text;
                                    wdMessage.link = messageItem.link;
                                    wdMessage.releaseTime = messageItem.releaseTime;
                                    wdMessage.untilTime = messageItem.untilTime;
                                    wdMessage.type = messageItem.type;
                                    wdMessage.stars = messageItem.stars;
                                    // isRead changes from boolean to int, with true giving 1 and
                                    // false giving 0.
                                    wdMessage.isRead = messageItem.isRead ? 1 : 0;
                                    wdMessageList.add(wdMessage);
                                }
                                wdMessages.items = wdMessageList;
                                wdMessageInfo.messages = wdMessages;
                                WdMessageManager.saveCache(configPath, wdMessageInfo);
                            }

                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        // Sent after the catch, so parse or file failures still complete the step.
                        handlerRegistry.sendCode(step4);
                    }
                }.start(4);
            }
        });
    }


    /**
     * Create default Label
     */
    public void createDefaultOnlineLabels() {
        // Replaces the online label data with the bundled copy under key
        // createDefaultOnlineLabels, version 15, then sets up the online account. Both paths
        // report step0.
        OperationalControl sOpControl = OperationalControl.sOpControl;
        sOpControl.checkVersion("createDefaultOnlineLabels", 15, new OperationalControl.OnOperationalNeedUpdateCallback() {
            @Override
            public void onNoUpdate() {
                handlerRegistry.sendCode(step0);
            }

            @Override
            public void onUpdate() {
                new WorkThread() {
                    @Override
                    public void loop() {
                        try {
                            // The existing ONLINE_DIR is removed first, so files from an earlier
                            // bundle do not remain beside the newly unzipped ones.
                            final String onLinePath = AppPaths.ONLINE_DIR;
                            if (PathUtils.isDirectory(onLinePath)) {
                                PathUtils.deleteDirectory(onLinePath);
                            }

                            final String labelPath = AppPaths.DATA_DIR;
                            final String zipFileName = "OnlineLabels.zip";
                            final String zipFilePath = labelPath + zipFileName;
                            // OnlineLabels.zip is copied and unpacked into DATA_DIR, and the zip
                            // is deleted after the unzip.
                            final String zipFileDir = AssetCopier.copyAssetToFile(SplashActivity.this, zipFileName, zipFilePath);
                            if (zipFileDir != null) {
                                FileUtils.unzipWithCharset(zipFilePath, labelPath, "GBK");
                                FileUtils.deleteFile(zipFilePath);
                            }

                            // 读取第二分包并解压到指定目录
                            final String assetPath = AppPaths.DATA_DIR;
                            final String assetFileName = "OnlineCaches.zip";
                            final String assetFilePath = assetPath + assetFileName;
                            // The result of this copy only decides whether the cache part runs.
                            // The cache archive itself is unpacked from the second copy, made to
                            // assetFilePath below.
                            final String zipFileDirTemp = AssetCopier.copyAssetToFile(SplashActivity.this, assetFileName, zipFilePath);
                            if (zipFileDirTemp != null) {
                                final String cachePath = AppPaths.CACHE_DIR;
                                // Fixed factory id. Its account-list cache file is deleted before
                                // OnlineCaches.zip is unpacked into CACHE_DIR, and initAvatars
                                // excludes the same file name from its cache cleanup.
                                final String factoryId = "6A122477-2D8B-41C8-92F5-216C89260002";
                                final String onlineCacheFile = cachePath + "account_list_factory_" + factoryId + ".bin";
                                if (FileUtils.isExistingFile(onlineCacheFile)) {
                                    FileUtils.deleteFile(onlineCacheFile);
                                }

                                // The archive is unpacked into CACHE_DIR and then deleted.
                                // Unpacking runs only if this second copy succeeds.
                                final String zipFileOnlineCaches = AssetCopier.copyAssetToFile(SplashActivity.this, assetFileName, assetFilePath);
                                if (zipFileOnlineCaches != null) {
                                    FileUtils.unzipWithCharset(assetFilePath, cachePath, "GBK");
                                    FileUtils.deleteFile(assetFilePath);
                                }
                            }
                            WdAccount wdOnlineAccount = WdAccountConfiguration.getWdOnlineAccount();
                            if (wdOnlineAccount == null) {
                                return;
                            }
                            // The boolean result of setupOnlineAccount is not used; a failure
                            // inside it is caught below like any other.
                            setupOnlineAccount(wdOnlineAccount);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        handlerRegistry.sendCode(step0);
                    }
                }.start(4);
            }
        });
    }

    /**
     * Restores the last online user id from OnlineLastUserID.bin. It then sets the factory id from
     * the online_login_id resource and sets the read-only login type, enables the language check,
     * persists with saveToLogin, and calls WdAccountManager.enableModel. Returns false only for a
     * null account.
     */
    private boolean setupOnlineAccount(WdAccount account) {
        if (account == null) {
            return false;
        }
        String savedUserID = FileUtils.readFileText(AppPaths.privatePath + "OnlineLastUserID.bin");
        account.accountInfo.userID = savedUserID;
        account.accountInfo.factoryID = ResourceUtils.getString(OnlineStrings.online_login_id);
        account.accountInfo.loginType = ActLoginType.WdLoginTypeReadonly.getValue();
        account.enableCheckLanguage();
        account.saveToLogin();
        WdAccountManager.enableModel();
        return true;
    }

    /**
     * Joins app_name, app_name_upload, factory_name and dzview_update_apk_name with '#' and passes
     * the result through StringUtils.appendAt. Reports invalid when that result differs from the
     * genuine_key config string.
     */
    private boolean isLicenseInvalid() {
        String license = StringUtils.appendAt(DzConfig.getString(AppStrings.app_name) + "#" + DzConfig.getString(AppStrings.app_name_upload) + "#" + DzConfig.getString(AppStrings.factory_name) + "#" + DzConfig.getString(AppStrings.dzview_update_apk_name));
        return !StringUtils.equalsNullable(license, DzConfig.getString(AppStrings.genuine_key));
    }

    /**
     * Waits 500 ms. It then cancels the fallback task and calls enterMain itself.
     */
    private void scheduleEnterMain() {
        ViewHandlers.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Cancelling first stops the 15-second fallback from calling enterMain a second
                // time after this call has already started MainActivity.
                delayedTask.cancel();
                enterMain();
            }
        }, 500L);
    }

    /**
     * Registers a label template group for each user name in LOCAL_DIR/Users.bin, but only while
     * localGroups.bin does not yet exist there. A missing, null or empty Users.bin adds nothing.
     */
    private void loadLocalGroups() {
        final String localPath = AppPaths.LOCAL_DIR;
        if (!FileUtils.isExistingFile(localPath + "localGroups.bin")) {
            String userFilePath = localPath + "Users.bin";
            if (FileUtils.isExistingFile(userFilePath)) {
                String strLocalUsers = FileUtils.readFileText(userFilePath);
                if (null == strLocalUsers || TextUtils.isEmpty(strLocalUsers)) {
                    return;
                }
                // Entries are separated by ';'. An entry containing '|=|' keeps only the part
                // before the first separator, and if that part splits on '/' into exactly four
                // pieces, the fourth piece is used. For example, 'a/b/c/Bob|=|x' gives 'Bob',
                // 'Ann|=|x' gives 'Ann', and 'Carl' is used whole.
                String[] localUsers = strLocalUsers.split(";");
                for (String localUser : localUsers) {
                    String user;
                    if (localUser.contains("|=|")) {
                        // The character classes make the regex match the literal text '|=|'; a
                        // bare '|' would mean alternation.
                        String[] userInfos = localUser.split("[|]=[|]");
                        // An entry that is exactly '|=|' splits into an empty array, because Java
                        // drops the trailing empty strings. The else branch then sets user to the
                        // empty string.
                        if (userInfos.length > 0) {
                            user = userInfos[0];
                            if (user.contains("/")) {
                                String[] users = user.split("/");
                                // A part with three or five '/' pieces, such as 'a/b/c', is kept
                                // whole, slashes included.
                                if (users.length == 4) {
                                    user = users[3];
                                }
                            }
                        } else {
                            user = "";
                        }
                    } else {
                        user = localUser;
                    }
                    // Blank names are skipped, including the empty string from the case above.
                    if (!StringUtils.isEmpty(user)) {
                        WdLabelTemplateGroupCache.addGroup(user);
                    }
                }
            }
        }
    }

    /**
     * 分组模版执行合并动作
     */
    private void mergeLabelGroups() {
        // Tags templates with groups taken from LOCAL_DIR files named <group>_Labels.bin. Each
        // template listed in such a file gets that group name added to templateGroup. Templates
        // are read from the cache for DATA_DIR plus the local account's direPath, and the result
        // is saved to LOCAL_DIR.
        final String path = AppPaths.LOCAL_DIR;
        DzArrayList<String> labelList = FileUtils.listFilesFiltered(path, new StringUtils.StringFilter() {
            @Override
            public boolean isNeeded(String fileName) {
                return StringUtils.endsWith(fileName, "_Labels.bin");
            }
        });
        // With no per-group files, nothing is read or saved.
        if (labelList == null || labelList.isEmpty()) {
            return;
        }
        WdAccount localAccount = WdAccountConfiguration.getWdLocalAccount();
        String direPath = localAccount.accountInfo.direPath;
        WdLabelTemplates labelTemplates = WdLabelTemplateCache.templateListCacheForDirePath(AppPaths.DATA_DIR + direPath);
        if (labelTemplates == null) {
            return;
        }
        List<WdLabelTemplate> labelTemplateList = labelTemplates.items;
        if (labelTemplateList == null || labelTemplateList.isEmpty()) {
            return;
        }
        // The map is keyed by templateID. If two templates share an id, the later one wins and the
        // earlier one is left out of the saved list.
        Map<String, WdLabelTemplate> wdLabelTemplateMap = new HashMap<>();
        for (WdLabelTemplate wdLabelTemplate : labelTemplates.items) {
            wdLabelTemplateMap.put(wdLabelTemplate.templateID, wdLabelTemplate);
        }
        for (int i = 0; i < labelList.size(); i++) {
            String labelFileName = labelList.get(i);
            // A group file that is unreadable or has no items contributes nothing, and the loop
            // moves on to the next file.
            LabelInfos labelInfos = Base.parse(FileUtils.readFileText(path + labelFileName), LabelInfos.class);
            if (labelInfos == null || labelInfos.items == null || labelInfos.items.isEmpty()) {
                continue;
            }
            // 分组名称：文件名去掉 "_Labels.bin"
            String groupName = StringUtils.substringRange(labelFileName, 0, labelFileName.length() - 11);
            for (LabelInfo labelInfo : labelInfos.items) {
                WdLabelTemplate wdLabelTemplate = wdLabelTemplateMap.get(labelInfo.template);
                // Entries naming a template that is not in the cache are ignored.
                if (wdLabelTemplate == null) {
                    continue;
                }
                // Groups build up as a comma list. A template listed in A_Labels.bin and then
                // B_Labels.bin ends with 'A,B'. Because existing text is kept, running the merge
                // again appends the same names again.
                if (StringUtils.isEmpty(wdLabelTemplate.templateGroup)) {
                    wdLabelTemplate.templateGroup = groupName;
                } else {
                    wdLabelTemplate.templateGroup += "," + groupName;
                }
            }
        }
        // The saved list is built from the map, so its order follows HashMap iteration rather than
        // the cache's original order.
        List<WdLabelTemplate> list = new ArrayList<>(wdLabelTemplateMap.values());
        labelTemplates.items = list;
        WdLabelTemplateCache.saveWdLabelTemplates(path, labelTemplates);
    }

    /**
     * Starts MainActivity and finishes the splash. It is called by the completion runnable from
     * scheduleEnterMain and by the fallback DelayedTask.
     */
    public void enterMain() {
        // The license is only checked on some calls, depending on the current time.
        if ((System.currentTimeMillis() & 64) == 0) {
            // Bit 6 (value 64) of the current time decides whether the check runs. At a
            // millisecond value of 900 (binary 1110000100) the bit is clear and the license is
            // checked; at 1000 (binary 1111101000) it is set and the check is skipped. An invalid
            // license returns without opening MainActivity and without finishing.
            if (isLicenseInvalid()) {
                return;
            }
        }
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }

    /**
     * Fallback that calls enterMain if the steps have not all reported. startSplash creates it,
     * and it is cancelled by the completion runnable, by the license failure path, and in
     * onDestroy.
     */
    private DelayedTask delayedTask;

    /**
     * @param cacheFile             the account list cache file to import.
     * @param localAccountFactoryID the factory id used in the target cache file name.
     * @param account               the account whose login type and direPath are copied.
     */
    private boolean importAccountList(String cacheFile, String localAccountFactoryID, WdAccount account) {
        // Converts a User.UserInfos list file into the account-list cache for one factory. Each
        // failed precondition returns false without writing: a missing file, a null account or
        // accountInfo, an empty direPath or factory id, empty text, or a parse without items.
        if (!FileUtils.isExistingFile(cacheFile)) {
            return false;
        }
        if (account == null) {
            return false;
        }
        WdAccountInfo accountInfo = account.accountInfo;
        if (accountInfo == null) {
            return false;
        }
        String direPath = accountInfo.direPath;
        if (StringUtils.isEmpty(direPath)) {
            return false;
        }
        if (StringUtils.isEmpty(localAccountFactoryID)) {
            return false;
        }
        // 读取文件内容
        String cacheText = FileUtils.readFileText(cacheFile);
        // 判断是否为空
        if (StringUtils.isEmpty(cacheText)) {
            return false;
        }
        // 转换为账号列表
        User.UserInfos userInfos = Base.parse(cacheText, User.UserInfos.class);

        if (userInfos == null || userInfos.items == null) {
            return false;
        }
        // The new list keeps the source version. Every entry takes loginType and direPath from the
        // given account and all other fields from its user record.
        WdAccountInfo.WdAccountInfos wdAccountInfos = new WdAccountInfo.WdAccountInfos();

        wdAccountInfos.version = userInfos.version;

        List<WdAccountInfo> wdAccountInfoList = new ArrayList<>();
        List<User.UserInfo> items = userInfos.items;
        if (items != null) {
            for (User.UserInfo userInfo : items) {
                WdAccountInfo wdAccountInfo = new WdAccountInfo();
                wdAccountInfo.loginType = account.accountInfo.loginType;
                wdAccountInfo.direPath = account.accountInfo.direPath;
                wdAccountInfo.userID = userInfo.userID;
                wdAccountInfo.username = userInfo.username;
                wdAccountInfo.usernameF = userInfo.usernameF;
                wdAccountInfo.userPhone = userInfo.userPhone;
                wdAccountInfo.userEmail = userInfo.userEmail;
                wdAccountInfo.hasManagePassword = userInfo.hasManagePassword;
                wdAccountInfo.userFlag = userInfo.userFlag;
                wdAccountInfo.groupName = userInfo.groupName;
                wdAccountInfo.groupNameF = userInfo.groupNameF;
                wdAccountInfoList.add(wdAccountInfo);
            }
        }
        wdAccountInfos.items = wdAccountInfoList;
        String strCache = wdAccountInfos.toString();
        // Returns the save result. The file name, CACHE_DIR +
        // account_list_factory_<factoryId>.bin, is the same name that initRemoteAccountAndTemplate
        // checks before importing.
        return FileUtils.saveFileText(AppPaths.CACHE_DIR + "account_list_factory_" + localAccountFactoryID + ".bin", strCache);
    }

    /**
     * Import the login status into account info.
     */
    private boolean importLoginStatus(WdAccount account) {

        // Reads LoginStatus.bin from GlobalManager.sPrivatePath. A null account, an unparsable
        // file or an absent loginResult returns false and changes nothing.
        if (account == null) {
            return false;
        }
        final String loginPath = GlobalManager.sPrivatePath + "LoginStatus.bin";

        final Login.LoginStatus status = Base.parse(FileUtils.readFileText(loginPath), Login.LoginStatus.class);

        if (status == null || status.loginResult == null) {
            return false;
        }

        // A non-empty typed password is stored in DzApplication.prefs under the key 'weida' before
        // any account field is copied.
        if (!StringUtils.isEmpty(status.inputPassword)) {
            DzApplication.prefs.put("weida", status.inputPassword);
        }

        WdAccountInfo mAccountInfo = account.accountInfo;


        /*
         * Import the login result into the WdAccountInfo of the account.
         */
        final Login.LoginResult loginResult = status.loginResult;

        // Overwrites these fields of the account's own WdAccountInfo in place. Fields not listed
        // here keep their current values.
        mAccountInfo.loginType = loginResult.loginType;
        mAccountInfo.factoryFlag = loginResult.factoryFlag;
        mAccountInfo.userFlag = loginResult.userFlag;

        mAccountInfo.loginID = loginResult.loginID;
        mAccountInfo.userID = loginResult.userID;
        mAccountInfo.username = loginResult.username;
        mAccountInfo.usernameF = loginResult.usernameF;
        mAccountInfo.userPhone = loginResult.userPhone;
        mAccountInfo.userEmail = loginResult.userEmail;

        mAccountInfo.factoryID = loginResult.factoryID;
        mAccountInfo.factoryName = loginResult.factoryName;
        mAccountInfo.factoryNameF = loginResult.factoryNameF;
        mAccountInfo.factoryPhone = loginResult.factoryPhone;

        mAccountInfo.groupName = loginResult.groupName;
        mAccountInfo.groupNameF = loginResult.groupNameF;

        mAccountInfo.defaultUser = loginResult.defaultUser;
        mAccountInfo.hasManagePassword = loginResult.hasManagePassword;

        /*
         * Save the WdAccountInfo to the cache file.
         */
        account.saveToLogin();
        return true;
    }

    /**
     * Import the remote login status, account lists and templates into the account direPath.
     */
    private void initRemoteAccountAndTemplate() {
        // Under key initRemoteWdAccountAndWdTemplate, version 1, imports the remote login status.
        // A worker then converts each <FactoryID>_Users.bin into an account-list cache and imports
        // the label templates of the child accounts, and the step reports step6.
        OperationalControl sOpControl = OperationalControl.sOpControl;
        sOpControl.checkVersion("initRemoteWdAccountAndWdTemplate", 1, new OperationalControl.OnOperationalNeedUpdateCallback() {
            @Override
            public void onNoUpdate() {
                handlerRegistry.sendCode(step6);
            }

            @Override
            public void onUpdate() {
                // Without a remote account, step6 is reported at once so this step does not hold
                // up entry.
                WdAccount account = WdAccountConfiguration.getWdRemoteAccount();
                if (account == null) {
                    handlerRegistry.sendCode(step6);
                    return;
                }

                // A null account or a failed import reports step 6 and returns.
                if (!importLoginStatus(account)) {
                    handlerRegistry.sendCode(step6);
                    return;
                }

                new WorkThread() {

                    @Override
                    public void loop() {

                        // Only file names ending in '_Users.bin' in GlobalManager.sPrivatePath are
                        // considered.
                        DzArrayList<String> availableCacheList = FileUtils.listFilesFiltered(GlobalManager.sPrivatePath, new StringUtils.StringFilter() {

                            @Override
                            public boolean isNeeded(String fileName) {
                                return (StringUtils.endsWith(fileName, "_Users.bin"));
                            }
                        });

                        // Reports step 6 and returns from the worker when no "_Users.bin" files
                        // exist.
                        if (availableCacheList == null || availableCacheList.isEmpty()) {
                            handlerRegistry.sendCode(step6);
                            return;
                        }

                        // direPath is read once from the remote account and shared by every child
                        // template path below.
                        String direPath = account.accountInfo.direPath;
                        for (int i = 0; i < availableCacheList.size(); ++i) {
                            final String cacheName = availableCacheList.get(i);
                            // The first 36 characters are taken as the factory id, which is the
                            // length of a hyphenated GUID such as the id constants above. The
                            // '_Users.bin' suffix is thereby dropped.
                            final String localAccountFactoryID = StringUtils.substringRange(cacheName, 0, 36);

                            /*
                             * Import the account list cache into application, which file name is "{FactoryID}_Users.bin"
                             */
                            final String cacheFile = AppPaths.CACHE_DIR + "account_list_factory_" + localAccountFactoryID + ".bin";
                            // An existing cache for this factory means it was imported before. The
                            // file is skipped, and its child templates are not imported again.
                            if (FileUtils.isExistingFile(cacheFile)) {
                                continue;
                            }
                            final String targetFile = AppPaths.privatePath + cacheName;
                            // A failed import, for any reason listed in importAccountList, moves
                            // on to the next file without touching templates.
                            if (!importAccountList(targetFile, localAccountFactoryID, account)) {
                                continue;
                            }

                            /**
                             * Import the label templates of each child account.
                             */
                            final List<WdAccountInfo> remoteAccountInfoList = account.getChildWdAccountInfoList();
                            // With no child accounts there are no templates to import for this
                            // file.
                            if (null == remoteAccountInfoList || remoteAccountInfoList.isEmpty()) {
                                continue;
                            }

                            for (WdAccountInfo accountInfo : remoteAccountInfoList) {
                                /**
                                 * Only when no template list exists yet and the account directory exists.
                                 */
                                final String targetPath = FileUtils.appendSeparator(FileUtils.appendSeparator(AppPaths.DATA_DIR + direPath) + accountInfo.userID);
                                // A child that already has template_list.bin, or whose directory
                                // is missing, is skipped. Labels.bin in that directory is the
                                // import source, and the cache is written back into the same
                                // directory.
                                if (FileUtils.isExistingFile(targetPath + "template_list.bin")) {
                                    continue;
                                }

                                if (!PathUtils.isDirectory(targetPath)) {
                                    continue;
                                }

                                String targetLabelFile = targetPath + "Labels.bin";
                                importLabelTemplates(targetLabelFile);
                            } // for WdAccount sub accounts.
                        } // for cache file list.

                        // Called after every file has been processed, whether or not anything was
                        // imported; then step6 is sent.
                        account.shownLabelTemplateList();
                        handlerRegistry.sendCode(step6);

                    } // end of loop().
                }.start(4);
            }
        });
    }

    /**
     * 读取设置的账户登录逻辑
     *
     * @param direPath 登录路径
     * @param userID   登录用户
     * @return 登录账户
     */
    private WdAccount loginByDirePath(String direPath, String userID) {
        // Returns null when WdAccountManager has no account for direPath. Otherwise it sets userID
        // and factoryID both to the given id with the read-only login type, enables the language
        // check, and persists through saveToLogin.
        final WdAccount account = WdAccountManager.shownLoginAccountForDirePath(direPath);

        if (account == null) {
            return null;
        }
        account.accountInfo.userID = userID;
        account.accountInfo.factoryID = userID;
        account.accountInfo.loginType = ActLoginType.WdLoginTypeReadonly.getValue();
        account.enableCheckLanguage();
        account.saveToLogin();
        return account;
    }

    /**
     * Import the local account and template into the account direPath.
     */
    private void initLocalAccountAndTemplate() {
        // Under key initLocalWdAccountAndWdTemplate, version 1, switches the local account to the
        // manager-password login type. A worker then registers groups, imports templates and
        // merges groups before reporting step5.
        OperationalControl sOpControl = OperationalControl.sOpControl;
        sOpControl.checkVersion("initLocalWdAccountAndWdTemplate", 1, new OperationalControl.OnOperationalNeedUpdateCallback() {
            @Override
            public void onNoUpdate() {
                handlerRegistry.sendCode(step5);
            }

            @Override
            public void onUpdate() {
                WdAccount account = WdAccountConfiguration.getWdLocalAccount();
                if (account == null) {
                    return;
                }

                // The login type is saved on the calling thread before the worker starts, so it is
                // persisted even if the worker's file work fails.
                account.accountInfo.loginType = ActLoginType.WdLoginTypeUserByManagerPSW.getValue();
                account.saveToLogin();
                new WorkThread() {
                    @Override
                    public void loop() {
                        // Groups are registered before any template is tagged with them, and the
                        // merge runs after the import.
                        loadLocalGroups();
                        final String localPath = AppPaths.LOCAL_DIR;
                        // Labels.bin is imported only when LOCAL_DIR has no template_list.bin yet,
                        // so an existing template list is never overwritten by this step.
                        if (!FileUtils.isExistingFile(localPath + "template_list.bin")) {
                            String sourceLabelFile = localPath + "Labels.bin";
                            importLabelTemplates(sourceLabelFile);
                        }
                        mergeLabelGroups();
                        account.shownLabelTemplateList();
                        handlerRegistry.sendCode(step5);
                    }
                }.start(4);
            }
        });
    }

    /**
     * Import the cable account and template into the account direPath.
     */
    private void initCableAccountAndTemplate() {
        // Under key initCableWdAccountAndWdTemplate, version 1, logs in the Cable account by its
        // id and then, in a worker, imports its Labels.bin into a template cache. Reports step7.
        OperationalControl sOpControl = OperationalControl.sOpControl;
        sOpControl.checkVersion("initCableWdAccountAndWdTemplate", 1, new OperationalControl.OnOperationalNeedUpdateCallback() {
            @Override
            public void onNoUpdate() {
                handlerRegistry.sendCode(step7);
            }

            @Override
            public void onUpdate() {
                // loginByDirePath persists the account on the calling thread; only the file work
                // runs in the worker.
                WdAccount account = loginByDirePath(cableDire, cableId);

                if (account == null) {
                    return;
                }

                new WorkThread() {

                    @Override
                    public void loop() {
                        final String sourcePath = FileUtils.appendSeparator(AppPaths.INDUSTRY_DIR + cableId);
                        final String targetPath = FileUtils.appendSeparator(FileUtils.appendSeparator(AppPaths.DATA_DIR + cableDire) + cableId);
                        // Template import runs only when PathUtils.compareSame judges
                        // INDUSTRY_DIR/<id>/ and DATA_DIR/Cable/<id>/ to be the same path.
                        // Otherwise the worker only sends the step code.
                        if (PathUtils.compareSame(sourcePath, FileUtils.appendSeparator(targetPath))) {
                            // An existing template_list.bin means the import already happened, and
                            // the worker returns at once.
                            if (FileUtils.isExistingFile(targetPath + "template_list.bin")) {
                                return;
                            }
                            // Labels.bin is imported only when the target directory exists.
                            // shownLabelTemplateList is called in either case.
                            if (PathUtils.isDirectory(targetPath)) {
                                String targetLabelFile = targetPath + "Labels.bin";
                                importLabelTemplates(targetLabelFile);
                            }
                            account.shownLabelTemplateList();
                        }
                        handlerRegistry.sendCode(step7);
                    }
                }.start(4);
            }
        });
    }

    /**
     * Import the cntCable account and template into the account direPath.
     */
    private void initCntCableAccountAndTemplate() {
        // Same flow as initCableAccountAndTemplate for the CNTCable directory and id, under key
        // initCNTCableWdAccountAndWdTemplate, reporting step8.
        OperationalControl sOpControl = OperationalControl.sOpControl;
        sOpControl.checkVersion("initCNTCableWdAccountAndWdTemplate", 1, new OperationalControl.OnOperationalNeedUpdateCallback() {
            @Override
            public void onNoUpdate() {
                handlerRegistry.sendCode(step8);
            }

            @Override
            public void onUpdate() {
                WdAccount account = loginByDirePath(cntCableDire, cntCableId);

                if (account == null) {
                    return;
                }

                new WorkThread() {

                    @Override
                    public void loop() {
                        final String sourcePath = FileUtils.appendSeparator(AppPaths.INDUSTRY_DIR + cntCableId);
                        final String targetPath = FileUtils.appendSeparator(FileUtils.appendSeparator(AppPaths.DATA_DIR + cntCableDire) + cntCableId);
                        if (PathUtils.compareSame(sourcePath, FileUtils.appendSeparator(targetPath))) {
                            if (FileUtils.isExistingFile(targetPath + "template_list.bin")) {
                                return;
                            }
                            if (PathUtils.isDirectory(targetPath)) {
                                String targetLabelFile = targetPath + "Labels.bin";
                                importLabelTemplates(targetLabelFile);
                            }
                            account.shownLabelTemplateList();
                        }
                        handlerRegistry.sendCode(step8);
                    }
                }.start(4);
            }
        });
    }

    /**
     * Import the course account and template into the account direPath.
     */
    private void initCourseAccountAndTemplate() {
        // Same flow for the Course directory and id, under key initCourseWdAccountAndWdTemplate,
        // reporting step9.
        OperationalControl sOpControl = OperationalControl.sOpControl;
        sOpControl.checkVersion("initCourseWdAccountAndWdTemplate", 1, new OperationalControl.OnOperationalNeedUpdateCallback() {
            @Override
            public void onNoUpdate() {
                handlerRegistry.sendCode(step9);
            }

            @Override
            public void onUpdate() {
                WdAccount account = loginByDirePath(courseDire, courseId);

                if (account == null) {
                    return;
                }

                new WorkThread() {

                    @Override
                    public void loop() {
                        final String sourcePath = FileUtils.appendSeparator(AppPaths.INDUSTRY_DIR + courseId);
                        final String targetPath = FileUtils.appendSeparator(FileUtils.appendSeparator(AppPaths.DATA_DIR + courseDire) + courseId);
                        if (PathUtils.compareSame(sourcePath, FileUtils.appendSeparator(targetPath))) {
                            if (FileUtils.isExistingFile(targetPath + "template_list.bin")) {
                                return;
                            }
                            if (PathUtils.isDirectory(targetPath)) {
                                String targetLabelFile = targetPath + "Labels.bin";
                                importLabelTemplates(targetLabelFile);
                            }
                            account.shownLabelTemplateList();
                        }
                        handlerRegistry.sendCode(step9);
                    }
                }.start(4);
            }
        });
    }

    /**
     * Import the cnt course account and template into the account direPath.
     */
    private void initCntCourseAccountAndTemplate() {
        // Same flow for the CNTCourse directory and id, under key
        // initCNTCourseWdAccountAndWdTemplate, reporting step10.
        OperationalControl sOpControl = OperationalControl.sOpControl;
        sOpControl.checkVersion("initCNTCourseWdAccountAndWdTemplate", 1, new OperationalControl.OnOperationalNeedUpdateCallback() {
            @Override
            public void onNoUpdate() {
                handlerRegistry.sendCode(step10);
            }

            @Override
            public void onUpdate() {
                WdAccount account = loginByDirePath(cntCourseDire, cntCourseId);

                if (account == null) {
                    return;
                }

                new WorkThread() {
                    @Override
                    public void loop() {
                        final String sourcePath = FileUtils.appendSeparator(AppPaths.INDUSTRY_DIR + cntCourseId);
                        final String targetPath = FileUtils.appendSeparator(FileUtils.appendSeparator(AppPaths.DATA_DIR + cntCourseDire) + cntCourseId);
                        if (PathUtils.compareSame(sourcePath, FileUtils.appendSeparator(targetPath))) {
                            if (FileUtils.isExistingFile(targetPath + "template_list.bin")) {
                                return;
                            }
                            if (PathUtils.isDirectory(targetPath)) {
                                String targetLabelFile = targetPath + "Labels.bin";
                                importLabelTemplates(targetLabelFile);
                            }
                            account.shownLabelTemplateList();
                        }
                        handlerRegistry.sendCode(step10);
                    }
                }.start(4);
            }
        });
    }

    /**
     * Import the photo account and template into the account direPath.
     */
    private void initPhotoAccountAndTemplate() {
        // Same flow for the Photo directory and id, under key initPhotoWdAccountAndWdTemplate,
        // reporting step11.
        OperationalControl sOpControl = OperationalControl.sOpControl;
        sOpControl.checkVersion("initPhotoWdAccountAndWdTemplate", 1, new OperationalControl.OnOperationalNeedUpdateCallback() {
            @Override
            public void onNoUpdate() {
                handlerRegistry.sendCode(step11);
            }

            @Override
            public void onUpdate() {
                WdAccount account = loginByDirePath(photoDire, photoId);

                if (account == null) {
                    return;
                }
                new WorkThread() {

                    @Override
                    public void loop() {
                        final String sourcePath = FileUtils.appendSeparator(AppPaths.INDUSTRY_DIR + photoId);
                        final String targetPath = FileUtils.appendSeparator(FileUtils.appendSeparator(AppPaths.DATA_DIR + photoDire) + photoId);
                        if (PathUtils.compareSame(sourcePath, FileUtils.appendSeparator(targetPath))) {
                            if (FileUtils.isExistingFile(targetPath + "template_list.bin")) {
                                return;
                            }
                            if (PathUtils.isDirectory(targetPath)) {
                                String targetLabelFile = targetPath + "Labels.bin";
                                importLabelTemplates(targetLabelFile);
                            }
                            account.shownLabelTemplateList();
                        }
                        handlerRegistry.sendCode(step11);
                    }
                }.start(4);
            }
        });
    }

    /**
     * Import the clothing account and template into the account direPath.
     */
    private void initClothingAccountAndTemplate() {
        // Same flow for the Clothing directory and id, under key
        // initClothingWdAccountAndWdTemplate, reporting step12.
        OperationalControl sOpControl = OperationalControl.sOpControl;
        sOpControl.checkVersion("initClothingWdAccountAndWdTemplate", 1, new OperationalControl.OnOperationalNeedUpdateCallback() {
            @Override
            public void onNoUpdate() {
                handlerRegistry.sendCode(step12);
            }

            @Override
            public void onUpdate() {
                WdAccount account = loginByDirePath(clothingDire, clothingId);

                if (account == null) {
                    return;
                }

                new WorkThread() {

                    @Override
                    public void loop() {
                        final String sourcePath = FileUtils.appendSeparator(AppPaths.INDUSTRY_DIR + clothingId);
                        final String targetPath = FileUtils.appendSeparator(FileUtils.appendSeparator(AppPaths.DATA_DIR + clothingDire) + clothingId);
                        if (PathUtils.compareSame(sourcePath, FileUtils.appendSeparator(targetPath))) {
                            if (FileUtils.isExistingFile(targetPath + "template_list.bin")) {
                                return;
                            }
                            if (PathUtils.isDirectory(targetPath)) {
                                String targetLabelFile = targetPath + "Labels.bin";
                                importLabelTemplates(targetLabelFile);
                            }
                            account.shownLabelTemplateList();
                        }
                        handlerRegistry.sendCode(step12);
                    }
                }.start(4);
            }
        });
    }

    /**
     * Import the jewelry account and template into the account direPath.
     */
    private void initJewelryAccountAndTemplate() {
        // Same flow for the Jewelry directory and id, under key initJewelryWdAccountAndWdTemplate,
        // reporting step13.
        OperationalControl sOpControl = OperationalControl.sOpControl;
        sOpControl.checkVersion("initJewelryWdAccountAndWdTemplate", 1, new OperationalControl.OnOperationalNeedUpdateCallback() {
            @Override
            public void onNoUpdate() {
                handlerRegistry.sendCode(step13);
            }

            @Override
            public void onUpdate() {
                WdAccount account = loginByDirePath(jewelryDire, jewelryId);

                if (account == null) {
                    return;
                }

                new WorkThread() {

                    @Override
                    public void loop() {
                        final String sourcePath = FileUtils.appendSeparator(AppPaths.INDUSTRY_DIR + jewelryId);
                        final String targetPath = FileUtils.appendSeparator(FileUtils.appendSeparator(AppPaths.DATA_DIR + jewelryDire) + jewelryId);
                        if (PathUtils.compareSame(sourcePath, FileUtils.appendSeparator(targetPath))) {
                            if (FileUtils.isExistingFile(targetPath + "template_list.bin")) {
                                return;
                            }
                            if (PathUtils.isDirectory(targetPath)) {
                                String targetLabelFile = targetPath + "Labels.bin";
                                importLabelTemplates(targetLabelFile);
                            }
                            account.shownLabelTemplateList();
                        }
                        handlerRegistry.sendCode(step13);
                    }
                }.start(4);
            }
        });
    }

    /**
     * @param labelFile the source label file name.
     */
    private void importLabelTemplates(String labelFile) {
        // Builds a WdLabelTemplates list from a Labels.bin file and saves it beside that file. A
        // missing or unparsable file saves nothing. A parsed file with null items saves an empty
        // list carrying the file's version.
        LabelInfos labelInfos = Base.parse(FileUtils.readFileText(labelFile), LabelInfos.class);
        if (labelInfos == null) {
            return;
        }
        // All templates from one file share the parent directory of labelFile as their direPath,
        // and the cache is saved into that same directory.
        String templatePath = FileUtils.getParentPath(labelFile);
        WdLabelTemplates wdLabelTemplates = new WdLabelTemplates();
        wdLabelTemplates.version = labelInfos.version;

        List<WdLabelTemplate> templateList = new ArrayList<>();
        /**
         * Import the label templates whole list
         */
        List<LabelInfo> labelList = labelInfos.items;
        if (labelList != null) {
            for (LabelInfo labelItem : labelList) {
                WdLabelTemplate wdLabelTemplate = new WdLabelTemplate();

                wdLabelTemplate.direPath = templatePath;
                // The template id comes from the label's template field. mergeLabelGroups later
                // matches group entries against this id.
                wdLabelTemplate.templateID = labelItem.template;
                wdLabelTemplate.templateName = labelItem.labelName;
                wdLabelTemplate.internationalName = labelItem.internationalName;

                wdLabelTemplate.templateWidth = labelItem.labelWidth;
                wdLabelTemplate.templateHeight = labelItem.labelHeight;

                wdLabelTemplate.templateVersion = labelItem.labelVersion;
                wdLabelTemplate.templateFlag = labelItem.labelFlag;
                // labelType is optional. When it is null, templateType keeps the default that
                // WdLabelTemplate gives it.
                if (labelItem.labelType != null) {
                    wdLabelTemplate.templateType = labelItem.labelType.value();
                }

                /*
                 * Import the material names into the template.
                 */
                wdLabelTemplate.BiaoQianCaiZhiName = labelItem.biaoQianCaiZhi;

                templateList.add(wdLabelTemplate);
            } // for WdLabelTemplate list.
        }
        // The output keeps one template per label entry, in file order, with no de-duplication by
        // id.
        wdLabelTemplates.items = templateList;

        /**
         * It will save the label templates cache into the template path.
         */
        WdLabelTemplateCache.saveWdLabelTemplates(templatePath, wdLabelTemplates);
    }

    /**
     * Entry point for all startup work. It registers stepHandler, starts the fallback, stops on an
     * invalid license, sets the test and debug flags and printer preferences, and starts the
     * online hello chain. It then launches the fifteen steps, whose order here does not decide
     * completion order, because most of them finish on worker threads.
     */
    public void startSplash() {

        // Registered before any step is launched, so no step code is sent before stepHandler is
        // listening.
        handlerRegistry.addHandler(stepHandler);

        // 创建一个15秒的DelayedTask
        (delayedTask = new DelayedTask(new Runnable() {
            // Fallback body: enters the main screen even when some step never reports its code.
            @Override
            public void run() {
                // 进入主界面
                enterMain();
            }
        })).start(15000L);

        // Checked after the fallback task has started. The activity finishes here, the fallback is
        // cancelled, and no startup step is launched.
        if (isLicenseInvalid()) {
            Toast.makeText(this, "数据发生未知错误", Toast.LENGTH_LONG).show();
            delayedTask.cancel();
            finish();
            return;
        }
        // 读取环境文件
        String env = FileUtils.readFileText(AppPaths.CONFIG_DIR + "ZuoBi.env");
        // ZuoBi.env under CONFIG_DIR selects the mode. '1' sets testMode and leaves debugMode as
        // it was, '2' sets debugMode and leaves testMode as it was, and any other content, or no
        // file, clears both.
        if (StringUtils.equalsLoose("1", env)) {
            DzApplication.testMode = true;
        } else if (StringUtils.equalsLoose("2", env)) {
            DzApplication.debugMode = true;
        } else {
            DzApplication.testMode = false;
            DzApplication.debugMode = false;
        }
        LabelViewSettings.useDefaultParams = false;
        // SetBleMode records that the one-time default has been written. The first run stores type
        // 0 and sets the flag, and later runs keep whatever type is on file.
        Boolean isBleMode = (Boolean) DzApplication.prefs.get("SetBleMode", Boolean.FALSE);
        if (!isBleMode) {
            writeBluetoothType(0);
            DzApplication.prefs.put("SetBleMode", Boolean.TRUE);
        }
        // Read back from the file rather than taken from the write above, so a type saved on an
        // earlier run overrides the first-run default.
        BluetoothPrinter.preferBle = readBluetoothType() == 0;
        // Set now from the current allow pattern, and set again in the hello callback once the
        // online account has answered.
        BluetoothPrinter.locateRegex = WdAccountManager.shownLaAllowPattern();
        // The callbacks run in sequence. After hello returns, the local account downloads its
        // message list, and when that finishes with any result, the remote account downloads its
        // list with no listener. Nothing in this chain sends a step code.
        WdAccountConfiguration.defaultOnlineAccount().hello(new WdAccount.OnHelloListener() {
            @Override
            public void onResult() {
                BluetoothPrinter.locateRegex = WdAccountManager.shownLaAllowPattern();

                WdAccountConfiguration.getWdLocalAccount().downloadMessageList(new WdAccount.OnDownloadMessageListener() {
                    @Override
                    public void onResult(boolean isSuccessed) {

                        // The download success flag is ignored; the remote download starts either
                        // way.
                        WdAccountConfiguration.getWdRemoteAccount().downloadMessageList(null);

                    }
                });

            }
        });
        //创建默认在线版模版
        createDefaultOnlineLabels();

        // 创建默认字体
        createDefaultFonts();

        // 创建默认图标
        createDefaultLogos();

        // 设置默认边框
        createDefaultBorders();

        // 创建默认消息
        createDefaultMessages();

        // 初始化本地账号和模版
        initLocalAccountAndTemplate();
        // 初始化远程账号和模版
        initRemoteAccountAndTemplate();
        // 初始化电缆账号
        initCableAccountAndTemplate();
        // 初始化CNT电缆账号
        initCntCableAccountAndTemplate();
        // 初始化教案账号
        initCourseAccountAndTemplate();
        // 初始化CNT教案账号
        initCntCourseAccountAndTemplate();
        // 初始化照片账号
        initPhotoAccountAndTemplate();
        // 初始化服装账号
        initClothingAccountAndTemplate();
        // 初始化珠宝账号
        initJewelryAccountAndTemplate();
        // 初始化头像
        initAvatars();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 repeats the permission request. Other codes are ignored after the
        // superclass has handled them.
        switch (requestCode) {
            case 1:
                requestPermissions2();
                break;
            default:
                break;
        }
    }

    // Handler for the application start events, registered in onCreate.
    Handler lifecycleHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // OperationalControl.init runs before the permission request, and every startup step
            // later reads OperationalControl.sOpControl.
            if (msg.what == DzApplication.firstStartEvent) {
                OperationalControl.init();
                SplashActivity.this.requestPermissions2();
                // Every activity created later sends firstStartEvent again; the splash handles it once.
                DzApplication.activityNotifier.removeHandler(this);
            } else if (msg.what == DzApplication.firstStartDeniedEvent) {
                // When first start is denied, the splash finishes without starting any step.
                SplashActivity.this.finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate, so the handler is listening while the superclass runs
        // its creation work.
        DzApplication.activityNotifier.addHandler(lifecycleHandler);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the handlers and cancelling the fallback keep late step codes and the
        // DelayedTask from acting on a destroyed activity.
        handlerRegistry.removeHandler(stepHandler);
        DzApplication.activityNotifier.removeHandler(lifecycleHandler);
        // delayedTask is null when startSplash never ran.
        if (delayedTask != null) {
            delayedTask.cancel();
        }
    }

    /**
     * Under key initAvatars, version 1, clears the avatar directory and the account-list caches,
     * then logs the remote account in again and refreshes avatars if that succeeds. Every path
     * reports avatarStep.
     */
    private void initAvatars() {
        OperationalControl sOpControl = OperationalControl.sOpControl;
        sOpControl.checkVersion("initAvatars", 1, new OperationalControl.OnOperationalNeedUpdateCallback() {
            @Override
            public void onNoUpdate() {
                handlerRegistry.sendCode(avatarStep);
            }

            @Override
            public void onUpdate() {
                WdAccount account = WdAccountConfiguration.getWdRemoteAccount();
                if (account == null) {
                    handlerRegistry.sendCode(avatarStep);
                    return;
                }
                WdAccountInfo accountInfo = account.accountInfo;
                // A remote account without accountInfo or without a login id skips the refresh and
                // reports the step at once.
                if (accountInfo == null || StringUtils.isEmpty(accountInfo.shownLoginId())) {
                    handlerRegistry.sendCode(avatarStep);
                    return;
                }
                new WorkThread() {

                    @Override
                    public void loop() {
                        // The whole avatar directory is deleted, so refreshAvatars starts from an
                        // empty AvatarManager.mBasePath.
                        String savePath = AvatarManager.mBasePath;
                        if (PathUtils.isDirectory(savePath)) {
                            PathUtils.deleteDirectory(savePath);
                        }
                        // Deletes every account_list_factory_* cache in CACHE_DIR except the
                        // online factory file that createDefaultOnlineLabels unpacks. The deleted
                        // names are the ones initRemoteAccountAndTemplate checks to decide that a
                        // factory was already imported.
                        DzArrayList<String> availableCacheList = FileUtils.listFilesFiltered(AppPaths.CACHE_DIR, new StringUtils.StringFilter() {
                            @Override
                            public boolean isNeeded(String fileName) {
                                return (StringUtils.startsWith(fileName, "account_list_factory_") && !StringUtils.equalsLoose(fileName, "account_list_factory_6A122477-2D8B-41C8-92F5-216C89260002.bin"));
                            }
                        });
                        if (null != availableCacheList && !availableCacheList.isEmpty()) {
                            for (String fileName : availableCacheList) {
                               FileUtils.deleteFile(AppPaths.CACHE_DIR + fileName);
                            }
                        }

                        // The first callback handles a changed user status by showing the
                        // relogin-needed message and logging the remote account out with no
                        // listener. The second callback receives the relogin result.
                        account.reLogin(() -> {
                            ToastUtils.show(ResourceUtils.getString(AppStrings.DzDataController_api_error_user_status_changed_need_relogin));
                            WdAccountConfiguration.getWdRemoteAccount().logout(null);
                        }, result -> {
                            boolean isSuccess = result;
                            if (!isSuccess) {
                                return;
                            }
                            WdAccount wdAccount = WdAccountConfiguration.getWdRemoteAccount();
                            if (wdAccount == null) {
                                return;
                            }
                            WdAccountInfo wdAccountInfo = wdAccount.accountInfo;
                            if (wdAccountInfo == null || StringUtils.isEmpty(wdAccountInfo.shownLoginId())) {
                                return;
                            }
                            String loginID = StringUtils.isEmpty(wdAccount.accountInfo.loginID) ? "" : wdAccount.accountInfo.loginID;
                            String userID = StringUtils.isEmpty(wdAccount.accountInfo.userID) ? "" : wdAccount.accountInfo.userID;
                            AvatarManager.refreshAvatars(loginID, userID, null);
                        });

                        // Sent once reLogin returns, without depending on the relogin result, so a
                        // failed relogin still completes the step.
                        handlerRegistry.sendCode(avatarStep);
                    }
                }.start(4);
            }
        });
    }
}
