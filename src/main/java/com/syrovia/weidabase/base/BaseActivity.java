/*
 * Lays content out edge to edge and passes a language-change message on to the account manager.
 * Each instance builds its own handler in the constructor. onCreate adds that handler to the
 * static registry and onDestroy removes it, so an activity is registered only between those two
 * calls. Message what 0 runs the overridable onLanguageChanged hook.
 */
package com.syrovia.weidabase.base;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.syrovia.cloud.account.WdAccountManager;
import com.syrovia.common.HandlerRegistry;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ViewHandlers;

public class BaseActivity extends DzActivity {
    /**
     * Static, so all BaseActivity instances share one registry.
     */
    public static final HandlerRegistry languageNotifier = new HandlerRegistry();
    protected Handler handler;

    public BaseActivity() {
        super();
        // Built in the constructor so the handler already exists when onCreate registers it; only
        // what 0 is acted on.
        handler = ViewHandlers.createHandler(_msg -> {
            if (_msg.what == 0) {
                onLanguageChanged();
            }
            return false;
        });
    }

    /**
     * 让窗口内容延伸到状态栏及底部导航栏区域，并按系统栏和刘海区域设置左、右、底部内边距，避免内容被遮挡。
     */
    @Override
    public void setupEdgeToEdgeInsets(int backgroundColor) {
        // The standard content frame that holds the setContentView layout, so its padding insets
        // the whole screen body.
        View content = findViewById(android.R.id.content);
        ViewCompat.setOnApplyWindowInsetsListener(content, (v, insets) -> {
            Insets cutoutInsets = insets.getInsets(WindowInsetsCompat.Type.displayCutout());
            Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());

            // Each side takes the larger of the cutout and system-bar inset, e.g. a left cutout of
            // 80 px with a 0 px bar gives 80 px of left padding.
            v.setPadding(Math.max(cutoutInsets.left, systemInsets.left), 0, // 顶部不留边距
                    Math.max(cutoutInsets.right, systemInsets.right), Math.max(cutoutInsets.bottom, systemInsets.bottom));

            // Hands on insets with bars and cutout zeroed, so child views do not pad for the same
            // areas again.
            return new WindowInsetsCompat.Builder(insets).setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 0, 0, 0))
                    .setInsets(WindowInsetsCompat.Type.displayCutout(), Insets.of(0, 0, 0, 0)).build();
        });
    }

    /**
     * Overridable hook, reached through message what 0.
     */
    public void onLanguageChanged() {
        WdAccountManager.handleDidChangedLanguageNotification();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so a destroyed activity is no longer in the
        // shared registry.
        languageNotifier.addHandler(handler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        languageNotifier.removeHandler(handler);
    }
}
