/*
 * Checks the cloud resource paths against the shared test server. A fresh account's message list
 * is downloaded and marked read. The font, logo and border lists are loaded and their first item
 * downloaded to disk, and a raw byte answer is passed through both ApiResult.request forms. Server
 * and app lifecycle follow the same per-class and per-test steps as the account tests.
 * Asynchronous results are gathered by callbacks into flags, arrays or a list that waitFor polls.
 */
package com.syrovia.cloud;

import static com.syrovia.cloud.CloudTestSupport.login;
import static com.syrovia.cloud.CloudTestSupport.newPhone;
import static com.syrovia.cloud.CloudTestSupport.register;
import static com.syrovia.cloud.CloudTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.storage.AppPaths;

import com.syrovia.cloud.account.WdAccount;
import com.syrovia.cloud.account.WdAccountRequest;
import com.syrovia.cloud.border.Border;
import com.syrovia.cloud.border.BorderManager;
import com.syrovia.cloud.font.Font;
import com.syrovia.cloud.font.FontManager;
import com.syrovia.cloud.logo.Logo;
import com.syrovia.cloud.logo.LogoManager;
import com.syrovia.cloud.msg.WdMessage;
import com.syrovia.cloud.msg.WdMessageInfo;
import com.syrovia.cloud.msg.WdMessageManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.FileUtils;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** What the app fetches from the cloud besides templates: messages, fonts, logos, borders. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DzApplication.class)
public class ResourceTest {
    @BeforeClass
    public static void startServer() throws Exception {
        CloudTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        CloudTestSupport.stopServer();
    }

    @Before
    public void setUp() throws Exception {
        CloudTestSupport.initApp();
    }

    @After
    public void logOut() {
        CloudTestSupport.logout();
    }

    @Test
    public void messagesListedAndRead() throws Exception {
        String phone = newPhone();
        register(phone, "pw");
        WdAccount account = login(phone, "pw");
        // The account's message cache as the start-up leaves it (messages are added to it).
        WdMessageInfo cache = new WdMessageInfo();
        cache.messages = new WdMessageInfo.WdMessages();
        // The file name joins the root folder, the manager's prefix, the account's shown id and
        // the suffix, so the empty cache is written for this account only.
        WdMessageManager.saveCache(AppPaths.ROOT_DIR + WdMessageManager.MessageListPrefix + account.accountInfo.shownAccountId() + WdMessageManager.MessageListSuffix, cache);

        // Boxed so that null means no answer yet; either true or false from the callback ends the
        // wait.
        Boolean[] fresh = {null};
        account.downloadMessageList(b -> fresh[0] = b);
        waitFor(() -> fresh[0] != null);
        List<WdMessage> messages = account.shownMessageList();
        assertNotNull(messages);
        // The first listed message is expected to be the server's welcome message, still unread.
        assertEquals("Welcome", messages.get(0).title);
        assertFalse(messages.get(0).isRead());

        AtomicBoolean read = new AtomicBoolean();
        account.readAllUnreadMessageList(() -> read.set(true));
        waitFor(read::get);
        // Every message in the list is checked again after the call, proving none stayed unread.
        for (WdMessage m : account.shownMessageList()) assertTrue(m.isRead());
        account.logout(null);
    }

    @Test
    public void fontsListedAndDownloaded() throws Exception {
        // The test is skipped rather than failed when the sample font archive is missing from the
        // server's data folder.
        Assume.assumeTrue("the stand-in's sample font needs DejaVuSans", new File(CloudTestSupport.dataDir, "files/font/DejaVuSans.zip").isFile());
        FontManager.init(RuntimeEnvironment.getApplication());
        waitFor(() -> FontManager.getFontInfos() != null && FontManager.getFontInfos().items.size() > 0);
        Font.FontInfo font = FontManager.getFontInfos().items.get(0);
        assertEquals("DejaVuSans", font.fontName);

        FontManager.downloadFont(font);
        // The status can be null until the download registers the font, hence the null check
        // before comparing.
        waitFor(() -> FontManager.getFontStatus(font) != null && FontManager.getFontStatus(font).fontStatus == FontManager.FontStatus.IsAvailable);
        assertNotNull(FontManager.getFontTypeface(font));
    }

    @Test
    public void logosListedAndDownloaded() throws Exception {
        // initList is given the manager's init, its change notifier, the list message code and a
        // test that the received list is not empty.
        CloudTestSupport.initList(LogoManager::init, LogoManager.piLogoChanged, LogoManager.WhatLogoList,
                list -> !((Logo.LogoInfos) list).items.isEmpty());
        waitFor(() -> LogoManager.getLogoInfos() != null && LogoManager.getLogoInfos().items.size() > 0);
        Logo.LogoInfo logo = LogoManager.getLogoInfos().items.get(0);
        assertEquals("Circle", logo.logoName);

        String[] file = {null};
        AtomicBoolean done = new AtomicBoolean();
        // A failed download maps to null so the assertion below reports it as not downloaded.
        LogoManager.refreshLogoDownloadState(logo, (ok, name) -> { file[0] = ok ? name : null; done.set(true); });
        waitFor(done::get);
        assertNotNull("downloaded", file[0]);
        assertTrue(FileUtils.isExistingFile(file[0]));
        assertTrue(new File(file[0]).length() > 0);
    }

    /** A picture the cloud answers with (200, image/png) reaches the caller byte for byte, through both request forms. */
    @Test
    public void pictureAnswerIsHandedOverUnchanged() throws Exception {
        // The bytes are written into the server's files folder and must come back unchanged;
        // several lie above 0x7F, so any text conversion on the way would alter them.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n', 0, 0, 0, 0x0D, (byte) 0xC3, (byte) 0xFF, (byte) 0xE2, 0x28};
        File file = new File(CloudTestSupport.dataDir, "files/pictures/dot.png");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), png);
        String url = WdAccountRequest.sCloudURL + "/pictures/dot.png";

        // A thread-safe list, because the listener may run on request threads while the test
        // thread polls its size.
        List<Object> answers = new CopyOnWriteArrayList<>();
        ApiResult.Listener<byte[]> listener = new ApiResult.Listener<byte[]>() {
            @Override
            public void onSucceed(byte[] data) {
                answers.add(data);
            }

            @Override
            public void onFailed(ApiResult result) {
                answers.add(result);
            }
        };
        // The two calls differ only in the second argument's type, a null map or a null byte
        // array; the casts make a null pick one overload.
        ApiResult.request(url, (Map<String, String>) null, RequestMethod.GET, byte[].class, listener);
        ApiResult.request(url, (byte[]) null, RequestMethod.GET, byte[].class, listener);
        // The two answers may come in either order, so both are compared with the same bytes.
        waitFor(() -> answers.size() == 2);
        assertArrayEquals(png, (byte[]) answers.get(0));
        assertArrayEquals(png, (byte[]) answers.get(1));
    }

    @Test
    public void bordersListedAndDownloaded() throws Exception {
        CloudTestSupport.initList(BorderManager::init, BorderManager.piBorderChanged, BorderManager.WhatBorderList,
                list -> !((Border.BorderInfos) list).items.isEmpty());
        waitFor(() -> BorderManager.getBorderInfos() != null && BorderManager.getBorderInfos().items.size() > 0);
        Border.BorderInfo border = BorderManager.getBorderInfos().items.get(0);
        assertEquals("Frame", border.borderName);

        String[] file = {null};
        AtomicBoolean done = new AtomicBoolean();
        BorderManager.refreshBorderDownloadState(border, (ok, name) -> { file[0] = ok ? name : null; done.set(true); });
        waitFor(done::get);
        assertNotNull("downloaded", file[0]);
        // The downloaded border file is read as text and must contain an SVG element.
        assertTrue(FileUtils.readFileText(file[0]).contains("<svg"));
    }
}
