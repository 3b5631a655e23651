package com.syrovia.weida.main;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.syrovia.android.weida.R;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.cloud.user.User;
import com.syrovia.cloud.user.UserManager;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemTextButton;
import com.syrovia.view.menu.SwitchItem;
import com.syrovia.view.menu.ValueItem;

/**
 * Rows and cloud callbacks of the account screens of versions A and B (login info, user detail,
 * new user). Each screen hands the rows its state through the Host interface it implements.
 */
public final class AccountRows {
    private AccountRows() {
    }

    /** What every account screen gives its rows. */
    public interface Screen {
        FragmentManager getSupportFragmentManager();

        void showProgress();

        void dismissProgress();

        /** A change on the cloud went through. */
        void onTreated();
    }

    /** The fields of a user that the user detail and new user screens edit. */
    public interface UserFields extends Screen {
        void setUserName(String name);

        void setPhone(String phone);

        /** The user flags as they are to be saved; bit 0 set means no public access. */
        int newFlags();

        void setNewFlags(int flags);
    }

    /** The user detail screen. */
    public interface UserHost extends UserFields {
        /** The shown user, null when the name matched none. */
        User.UserInfo shownUser();

        /** The user flags as they were loaded. */
        int flags();

        void confirm(Object result);
    }

    /** The new user screen. */
    public interface NewUserHost extends UserFields {
        void setPassword(String password);

        void setManagerPassword(String password);
    }

    /** The login info screen. */
    public interface LoginHost extends Screen {
        /** The password given at login, sent as the old password of a change. */
        String loginPassword();

        void openNewUser();

        void openUser(String userName);

        void confirm(Object result);

        void finish();
    }

    /**
     * Progress and result of a change on the cloud: a toast on failure (the request itself shows the
     * cloud's answer; a text message is shown here), the screen is told on success.
     */
    public static class TreatedCallback implements UserManager.OnTreatedCallback {
        protected final Screen screen;

        public TreatedCallback(Screen screen) {
            this.screen = screen;
        }

        @Override
        public void onStart() {
            screen.showProgress();
        }

        @Override
        public void onFailed(Object msg) {
            screen.dismissProgress();
            if (msg instanceof String) {
                ToastUtils.show(String.valueOf(msg));
            }
        }

        @Override
        public void onSuccess() {
            screen.dismissProgress();
            screen.onTreated();
        }
    }

    /** The result of creating a user: progress while it runs, a toast on failure. */
    public static class NewUserCreateCallback extends TreatedCallback {
        public NewUserCreateCallback(NewUserHost screen) {
            super(screen);
        }
    }

    /**
     * After the name and phone of a user are saved, a changed public-visit flag is saved too.
     */
    public static class ReviseUserCallback extends TreatedCallback {
        private final String loginID;
        private final String userID;

        public ReviseUserCallback(UserHost screen, String loginID, String userID) {
            super(screen);
            this.loginID = loginID;
            this.userID = userID;
        }

        @Override
        public void onSuccess() {
            UserHost host = (UserHost) screen;
            if (host.newFlags() != host.flags()) {
                host.dismissProgress();
                UserManager.sUserManager.reviseUserFlag(loginID, userID,
                        String.valueOf(host.newFlags() & ~host.flags()),
                        String.valueOf(host.flags() & ~host.newFlags()), new TreatedCallback(host));
            } else {
                super.onSuccess();
            }
        }
    }

    /**
     * A change of the login reloads the login info rows; a logout closes the screen.
     */
    public static class LoginInfoHandler extends Handler {
        private final LoginHost screen;

        public LoginInfoHandler(LoginHost screen) {
            super(android.os.Looper.getMainLooper());
            this.screen = screen;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            screen.dismissProgress();
            if (!LoginManager.isLoginCloud()) {
                screen.finish();
            } else {
                screen.onTreated();
            }
        }
    }

    /**
     * A text row: a click asks for the value in an input dialog and stores it.
     */
    public abstract static class InputItem extends ValueItem {
        protected final Screen screen;
        private final boolean numeric;

        InputItem(Screen screen, Object key, Object name, Object value, boolean showEndIcon, boolean numeric) {
            super(key, name, value, showEndIcon);
            this.screen = screen;
            this.numeric = numeric;
        }

        abstract void store(String value);

        @Override
        public void onClick(View v) {
            new InputDialog(String.valueOf(itemName), null, value == null ? null : String.valueOf(value), numeric, (text, type) -> {
                String input = text == null ? "" : text.trim();
                store(input);
                setValue(input);
            }).show(screen.getSupportFragmentManager(), "InputDialog");
        }
    }

    public static class UserNameItem extends InputItem {
        public UserNameItem(UserFields screen, Object key, Object name, Object value, boolean showEndIcon, boolean enabled) {
            super(screen, key, name, value, showEndIcon, false);
        }

        @Override
        void store(String value) {
            ((UserFields) screen).setUserName(value);
        }
    }

    public static class UserPhoneItem extends InputItem {
        public UserPhoneItem(UserFields screen, Object key, Object name, Object value, boolean showEndIcon, boolean enabled) {
            super(screen, key, name, value, showEndIcon, true);
        }

        @Override
        void store(String value) {
            ((UserFields) screen).setPhone(value);
        }
    }

    public static class NewUserNameItem extends UserNameItem {
        public NewUserNameItem(NewUserHost screen, Object key, Object name, Object value, boolean showEndIcon, boolean enabled) {
            super(screen, key, name, value, showEndIcon, enabled);
        }
    }

    public static class NewUserPhoneItem extends UserPhoneItem {
        public NewUserPhoneItem(NewUserHost screen, Object key, Object name, Object value, boolean showEndIcon, boolean enabled) {
            super(screen, key, name, value, showEndIcon, enabled);
        }
    }

    public static class NewUserPasswordItem extends InputItem {
        public NewUserPasswordItem(NewUserHost screen, Object key, Object name, Object value, boolean showEndIcon, boolean enabled) {
            super(screen, key, name, value, showEndIcon, false);
        }

        @Override
        void store(String value) {
            ((NewUserHost) screen).setPassword(value);
        }
    }

    public static class NewUserManagerPasswordItem extends InputItem {
        public NewUserManagerPasswordItem(NewUserHost screen, Object key, Object name, Object value, boolean showEndIcon, boolean enabled) {
            super(screen, key, name, value, showEndIcon, false);
        }

        @Override
        void store(String value) {
            ((NewUserHost) screen).setManagerPassword(value);
        }
    }

    /**
     * Public access of a user: bit 0 of the user flags is set when it is off.
     */
    public static class PublicVisitItem extends SwitchItem {
        private final UserFields screen;

        public PublicVisitItem(UserFields screen, Object key, Object name, boolean checked, boolean enabled, boolean showDivider) {
            super(key, name, checked);
            this.screen = screen;
        }

        @Override
        protected void onCheckedChanged(View view, boolean isChecked, IOSStyleView.OnChangeType type) {
            screen.setNewFlags(isChecked ? (screen.newFlags() & ~1) : (screen.newFlags() | 1));
        }
    }

    public static class NewUserPublicAccessItem extends PublicVisitItem {
        public NewUserPublicAccessItem(NewUserHost screen, Object key, Object name, boolean checked, boolean enabled, boolean showDivider) {
            super(screen, key, name, checked, enabled, showDivider);
        }
    }

    /**
     * Asks for a new password and saves it on the cloud, encoded as the login sends it
     * (passwordType 1: manager or factory password, 0: user password).
     */
    public abstract static class PasswordItem extends ValueItem {
        protected final Screen screen;
        private final int passwordType;

        PasswordItem(Screen screen, Object key, Object name, Object value, int passwordType) {
            super(key, name, value, true);
            this.screen = screen;
            this.passwordType = passwordType;
        }

        /** The user whose password is set, null when there is none. */
        abstract String userID();

        abstract String oldPassword();

        @Override
        public void onClick(View v) {
            new InputDialog(String.valueOf(itemName), null, null, false, (text, type) -> {
                String userID = userID();
                if (StringUtils.isEmpty(text) || userID == null) {
                    return;
                }
                UserManager.sUserManager.revisePassword(LoginManager.getLoginResult().loginID, userID, passwordType,
                        oldPassword(), StringUtils.appendAt(text), new TreatedCallback(screen));
            }).show(screen.getSupportFragmentManager(), "InputDialog");
        }
    }

    /** A password of the logged-in account. */
    public static class LoginPasswordItem extends PasswordItem {
        LoginPasswordItem(LoginHost screen, Object key, Object name, Object value, int passwordType) {
            super(screen, key, name, value, passwordType);
        }

        @Override
        String userID() {
            return LoginManager.getLoginUserID();
        }

        @Override
        String oldPassword() {
            return ((LoginHost) screen).loginPassword();
        }
    }

    public static class ChangeFactoryPasswordItem extends LoginPasswordItem {
        public ChangeFactoryPasswordItem(LoginHost screen, Object key, Object name, Object value, boolean showEndIcon, boolean enabled) {
            super(screen, key, name, value, 1);
        }
    }

    public static class ChangeUserPasswordItem extends LoginPasswordItem {
        public ChangeUserPasswordItem(LoginHost screen, Object key, Object name, Object value, boolean showEndIcon, boolean enabled) {
            super(screen, key, name, value, 0);
        }
    }

    /** A password of the shown user, set by the manager without the old one. */
    public static class UserPasswordItem extends PasswordItem {
        UserPasswordItem(UserHost screen, Object key, Object name, Object value, int passwordType) {
            super(screen, key, name, value, passwordType);
        }

        @Override
        String userID() {
            User.UserInfo user = ((UserHost) screen).shownUser();
            return user == null ? null : user.userID;
        }

        @Override
        String oldPassword() {
            return null;
        }
    }

    public static class ManagePasswordItem extends UserPasswordItem {
        public ManagePasswordItem(UserHost screen, Object key, Object name, Object value, boolean showEndIcon, boolean enabled) {
            super(screen, key, name, value, 1);
        }
    }

    public static class ChangePasswordItem extends UserPasswordItem {
        public ChangePasswordItem(UserHost screen, Object key, Object name, Object value, boolean showEndIcon, boolean enabled) {
            super(screen, key, name, value, 0);
        }
    }

    /**
     * Shows the templates of the shown user: the user becomes the current one of the cloud templates.
     */
    public static class ViewTemplateItem extends ItemTextButton {
        private final UserHost screen;

        public ViewTemplateItem(UserHost screen, int text, int textColor, boolean enabled) {
            super(text, ResourceUtils.getColor(textColor));
            this.screen = screen;
        }

        @Override
        public void onClick(View v) {
            if (screen.shownUser() != null) {
                UserManager.saveUserID(screen.shownUser().userID);
                screen.confirm(screen.shownUser());
            }
        }
    }

    /**
     * Deletes the shown user on the cloud after a confirmation.
     */
    public static class DeleteUserItem extends ItemTextButton {
        private final UserHost screen;
        private final int text;

        public DeleteUserItem(UserHost screen, int text, int textColor, boolean enabled) {
            super(text, ResourceUtils.getColor(textColor));
            this.screen = screen;
            this.text = text;
        }

        @Override
        public void onClick(View v) {
            User.UserInfo user = screen.shownUser();
            if (user == null) {
                return;
            }
            new android.app.AlertDialog.Builder((Activity) screen)
                    .setMessage(text)
                    .setPositiveButton(R.string.str_ok, (dialog, which) -> UserManager.sUserManager.deleteUser(
                            LoginManager.getLoginResult().loginID, user.userID, new TreatedCallback(screen)))
                    .setNegativeButton(R.string.str_cancel, null)
                    .show();
        }
    }

    /**
     * The hint that the factory sees all templates of its users.
     */
    public static class FactoryTemplateTipItem extends ItemTextButton {
        public FactoryTemplateTipItem(LoginHost screen, int text, int textColor, boolean enabled) {
            super(text, ResourceUtils.getColor(textColor));
        }
    }

    public static class NewUserItem extends ValueItem {
        private final LoginHost screen;

        public NewUserItem(LoginHost screen, Object key, Object name, Object value, boolean showEndIcon, boolean enabled) {
            super(key, name, value, showEndIcon);
            this.screen = screen;
        }

        @Override
        public void onClick(View v) {
            screen.openNewUser();
        }
    }

    public static class SearchUserItem extends ValueItem {
        private final LoginHost screen;

        public SearchUserItem(LoginHost screen, Object key, Object name, Object value, boolean showEndIcon, boolean enabled) {
            super(key, name, value, showEndIcon);
            this.screen = screen;
        }

        @Override
        public void onClick(View v) {
            SearchUserActivity.start((Activity) screen, false, null);
        }
    }

    public static class UserListItem extends ValueItem {
        private final LoginHost screen;
        private final String userName;

        public UserListItem(LoginHost screen, Object key, String userName, Object value, boolean showEndIcon, boolean enabled) {
            super(key, userName, value, showEndIcon);
            this.screen = screen;
            this.userName = userName;
        }

        @Override
        public void onClick(View v) {
            screen.openUser(userName);
        }
    }

    /**
     * Public access of the factory: bit 0 of the factory flags is set when it is off.
     */
    public static class PublicAccessItem extends SwitchItem {
        private final LoginHost screen;

        public PublicAccessItem(LoginHost screen, Object key, Object name, boolean checked, boolean enabled, boolean showDivider) {
            super(key, name, checked);
            this.screen = screen;
        }

        @Override
        protected void onCheckedChanged(View view, boolean isChecked, IOSStyleView.OnChangeType type) {
            UserManager.sUserManager.reviseFactoryFlag(LoginManager.getLoginResult().loginID, LoginManager.getLoginUserID(),
                    isChecked ? 1 : 0, isChecked ? 0 : 1, new TreatedCallback(screen));
        }
    }

    /**
     * Picks the user whose templates public visitors see by default.
     */
    public static class DefaultAccessUserItem extends ValueItem {
        private final LoginHost screen;

        public DefaultAccessUserItem(LoginHost screen, Object key, Object name, Object value, boolean showEndIcon, boolean enabled) {
            super(key, name, value, showEndIcon);
            this.screen = screen;
        }

        @Override
        public void onClick(View v) {
            SearchUserActivity.start((Activity) screen, true, new DzActivity.ResultCallback() {
                @Override
                public void onResult(Activity resultActivity, Object data) {
                    if (data instanceof User.UserInfo) {
                        UserManager.sUserManager.reviseFactoryDefaultUser(LoginManager.getLoginResult().loginID, LoginManager.getLoginUserID(),
                                ((User.UserInfo) data).userID, new TreatedCallback(screen));
                    }
                }
            });
        }
    }

    /**
     * A user offered to public visitors: picking it shows that user's templates.
     */
    public static class PublicUserItem extends ValueItem {
        private final LoginHost screen;
        private final User.UserInfo user;

        public PublicUserItem(LoginHost screen, User.UserInfo user) {
            super(null, user.username, null, true);
            this.screen = screen;
            this.user = user;
        }

        @Override
        public void onClick(View v) {
            UserManager.saveUserID(user.userID);
            screen.confirm(user);
        }
    }
}
