/*
 * Lists the messages of the local account, plus the remote account while logged in remotely,
 * sorted by id with the highest first, and marks them read. Two main-thread handlers react to
 * message-list changes and to login or logout; a login change rebuilds the account list before
 * refreshing. Opening a message starts MessageActivity. When it returns the message, the matching
 * cached copy is flagged read, that account's cache file is saved and a list refresh is requested.
 */
package com.syrovia.weidacore.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.cloud.account.WdAccount;
import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.cloud.account.WdAccountManager;
import com.syrovia.cloud.account.WdAccountMessage;
import com.syrovia.cloud.msg.WdMessage;
import com.syrovia.cloud.msg.WdMessageInfo;
import com.syrovia.cloud.msg.WdMessageManager;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzBaseFragment;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidacore.adapter.MessageListAdapter;
import com.syrovia.weidacore.main.MainActivity;
import com.syrovia.weidacore.main.MessageActivity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import app.storage.AppPaths;

import app.resources2.LayoutRes;
import app.resources2.StringIds;
import app.resources2.ViewIds;

public class MessageFragment extends DzBaseFragment {
    private MainActivity activity;
    private MessageListAdapter adapter;
    /**
     * The local account always comes first; the remote account is appended only while a remote
     * login is active.
     */
    private List accounts;
    private TextView titleView;

    /**
     * The last list read from the accounts; updateTitle counts it.
     */
    private List messages;

    private final Handler messageChangeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WdMessageManager.WhatMessageList:
                    refreshMessageList();
                    break;
            }
        }
    };

    /**
     * Login changes rebuild the account list before the message list, so a login or logout
     * changes which accounts are read.
     */
    private final Handler accountChangeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WdAccount.WhatLoggedInAccount:
                case WdAccount.WhatLoggedOutAccount:
                    initData();
                    refreshMessageList();
                default:
                    break;
            }
        }
    };

    private void initData() {
        accounts = new ArrayList<>();
        accounts.add(WdAccountConfiguration.getWdLocalAccount());
        if (WdAccountManager.isRemoteLogin()) {
            accounts.add(WdAccountConfiguration.getWdRemoteAccount());
        }
    }

    private void initViews(View view) {
        RecyclerView messageListView = (RecyclerView) view.findViewById(ViewIds.msg_message_list);
        messageListView.setLayoutManager(new LinearLayoutManager(activity));
        // Row clicks go to openMessage; the clear icon marks every unread message of every listed
        // account read.
        adapter = new MessageListAdapter(message -> openMessage(message)) ;
        messageListView.setAdapter(adapter);

        titleView = (TextView) view.findViewById(ViewIds.title_mainname);
        ((ImageView) view.findViewById(ViewIds.msg_clear)).setOnClickListener(v -> markAllRead());
    }

    private void markAllRead() {
        if (accounts != null) {
            for (WdAccount account : (List<WdAccount>) accounts) {
                // A null callback is passed, and this method itself does not refresh the adapter.
                account.readAllUnreadMessageList(null);
            }
        }
    }

    /**
     * Stops at the first account whose cached list has a message with the same id: that copy is
     * set read, the account's cache is saved and a refresh is requested. If no cache holds the id,
     * nothing is saved.
     */
    private void markMessageRead(WdMessage message) {
        boolean changed = false;
        if (accounts != null && message != null) {
            for (WdAccount account : (List<WdAccount>) accounts) {
                WdMessageInfo accountMessage = WdMessageManager.getCacheMessageInfo(account);
                // Accounts without a loaded cache, message list or items are skipped.
                if (!(accountMessage == null || accountMessage.messages == null || accountMessage.messages.items == null)) {
                    for (WdMessage accMessage : accountMessage.messages.items) {
                        if (StringUtils.equalsNullable(accMessage.id, message.id)) {
                            accMessage.isRead = 1;
                            changed = true;
                            break;
                        }
                    }
                    if (changed) {
                        // The cache file name is built from the root path and the shown account
                        // id, so each account keeps its own file.
                        WdMessageManager.saveCache(new StringBuilder(AppPaths.ROOT_DIR).append("config_message_list_").append(account.accountInfo.shownAccountId()).append(".bin").toString(), accountMessage);
                        WdMessageManager.refreshMessageListForAccount();
                        return;
                    }
                }
            }
        }
    }

    /**
     * 跳转到消息界面
     * @param message 点击的消息
     */
    private void openMessage(WdMessage message) {
        // Only a WdMessage result is handled; any other result leaves the message unread.
        MessageActivity.startMessage(activity,message, new DzActivity.ActivityCallback() {
            @Override
            public void onOk(Activity callerActivity, Object result) {
                if (result instanceof WdMessage) {
                    WdMessage m = (WdMessage) result;
                    m.isRead = 1;
                    markMessageRead(m);
                }
            }
        });
    }

    private void refreshMessageList() {
        if (adapter != null) {
            messages = WdAccountMessage.shownMessageListForAccountList(accounts);
            if (!messages.isEmpty()) {
                // compareNullable is called with the arguments swapped, which sorts ids in
                // descending order. An empty list is not passed to the adapter, so the adapter
                // keeps whatever it showed before.
                messages.sort((Comparator<WdMessage>) (message1, message2) -> StringUtils.compareNullable(message2.id, message1.id));
                adapter.setMessages(messages);
            }
        }
    }

    /**
     * With no list yet the suffix is empty and only the title shows; otherwise the message count
     * is appended to the title.
     */
    private void updateTitle() {
        String countText = "";
        int count = 0;
        if (messages != null) {
            count = messages.size();
            countText = "(" + count + (char) 41;
        }

        titleView.setText(ResourceUtils.getString(StringIds.DzCommon_message) + countText);
    }

    /**
     * Registered here rather than in onCreateView, so refreshes can arrive before the views exist;
     * refreshMessageList checks adapter for that case.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WdMessageManager.piMessageChanged.addHandler(messageChangeHandler);
        WdAccount.piLoginChanged.addHandler(accountChangeHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_layout_message, container, false);
        activity = (MainActivity) getActivity();
        initData();
        initViews(view);
        refreshMessageList();
        updateTitle();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WdMessageManager.piMessageChanged.removeHandler(messageChangeHandler);
        WdAccount.piLoginChanged.removeHandler(accountChangeHandler);
    }

    /**
     * The title is built from the list held before this refresh.
     */
    public void refreshContentWidthLanguage() {
        updateTitle();
        refreshMessageList();
    }
}
