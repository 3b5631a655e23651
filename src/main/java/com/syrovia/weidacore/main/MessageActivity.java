/*
 * Shows one WdMessage, handed over through a static field set by startMessage. A message with a
 * non-empty link is shown as a web page, and any other message is shown as plain text in a scroll
 * view. onCreate must call loadMessage before showMessageContent, because the latter branches on
 * the isWebLink flag that the former sets. Leaving with back passes the same message to confirm.
 */
package com.syrovia.weidacore.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.resources2.LayoutRes;
import app.resources2.ViewIds;

import com.syrovia.cloud.msg.WdMessage;
import com.syrovia.common.StringUtils;
import com.syrovia.common.WebViewHelper;
import com.syrovia.weidacore.base.MyActivity;

public class MessageActivity extends MyActivity {

    private boolean isWebLink;
    private static WdMessage currentMessage;
    public static void startMessage(Context act, WdMessage message, ActivityCallback callback) {
        currentMessage = message;
        launchActivity(MessageActivity.class, act, callback);
    }

    private void loadMessage() {
        // With no message, isWebLink keeps its default of false.
        if (currentMessage == null) return;
        isWebLink = !StringUtils.isEmpty(currentMessage.link);
    }

    private void showMessageContent() {
        if (currentMessage == null) return;
        setTitleText(currentMessage.title);

        ScrollView scrollView = findViewById(ViewIds.layout_scroll);
        WebView webLink = findViewById(ViewIds.web_view_link);

        // Example: a message whose link is set shows only the WebView; one with an empty link
        // shows its title and text in the scroll view.
        if (isWebLink) {
            scrollView.setVisibility(View.GONE);
            webLink.setVisibility(View.VISIBLE);
            WebViewHelper.configure(webLink);
            webLink.loadUrl(currentMessage.link);
        } else {
            webLink.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            TextView messageView = findViewById(ViewIds.message_content);
            if (currentMessage != null) {
                setTitle(currentMessage.title);
                messageView.setText(currentMessage.text);
            }
        }

        // The four title option views are hidden in both branches, but only when a message is
        // present, since a null message returns early above.
        findViewById(ViewIds.title_option_3).setVisibility(View.GONE);
        findViewById(ViewIds.title_option_2).setVisibility(View.GONE);
        findViewById(ViewIds.title_option).setVisibility(View.GONE);
        findViewById(ViewIds.title_option_4).setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // confirm runs before super.onBackPressed, so the message is handed over before the
        // default back handling runs.
        confirm(currentMessage);
        super.onBackPressed();
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_message);
        loadMessage();
        showMessageContent();
    }
}
