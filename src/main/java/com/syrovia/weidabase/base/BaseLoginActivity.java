/*
 * A configurable login screen: subclasses pick which rows appear through the show methods, what
 * text they hold through the get methods, and what taps do through the click hooks. onCreate
 * inflates the layout, initViews binds views and hides the rows whose show method returns false,
 * then updateViews fills titles, hints and labels. onBeforeFinish runs updateViews again. A
 * LoginChangedHandler is added to the account's login-changed registry in onCreate and removed in
 * onDestroy. The class also runs a verification-code countdown and keeps the last user name in a
 * file under the data directory.
 */
package com.syrovia.weidabase.base;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.ColorResources;
import app.res.Dimens;
import res.Layouts;
import app.res.StringResources;
import app.res.ViewIds;
import app.ui.guide.ViewBackgrounds;
import app.storage.AppPaths;

import com.syrovia.cloud.account.WdAccount;
import com.syrovia.common.DelayedTask;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DialogHelper;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzWebViewActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.ios.IOSTextView;
import com.syrovia.weidabase.main.RegisterActivity;
import com.syrovia.weidabase.main.RegisterResetPasswordActivity;
import com.syrovia.weidabase.view.MyEditTextView;

import java.util.ArrayList;

public class BaseLoginActivity extends DzActivity {

    private int countdownSeconds; // 验证码倒计时秒数， > 0 表示当前正在倒计时

    // Views
    private IOSTextView thirdButton;
    private TextView agreementText;
    private IOSTextView registerText;
    private IOSTextView resetPasswordText;
    private TextView tipText;
    private IOSTextView secondButton;
    private IOSTextView firstButton;
    private AutoScaleTextView titleView;

    /**
     * Bound only when its row is shown; loginNameInput, passwordInput, verifyCodeInput and
     * getVerifyText stay null when their show method returns false, while factoryInput is always
     * bound.
     */
    protected MyEditTextView factoryInput;
    protected LinearLayout factoryLayout;
    protected MyEditTextView passwordInput;
    protected MyEditTextView loginNameInput;
    protected TextView getVerifyText;
    protected MyEditTextView verifyCodeInput;
    private ImageView agreementCheckBox;

    private Handler loginHandler;
    /**
     * Non-null while a countdown is running; startCountdown checks it so a second call cannot
     * start a parallel timer.
     */
    private DelayedTask countdownTimer = null;
    /**
     * Created on first show and reused for later shows.
     */
    private Dialog loadingDialog;

    protected void dismissLoadingDialog() {
        // A dialog that was never shown is never created, so there is nothing to dismiss.
        if(loadingDialog == null){
            return;
        }
        loadingDialog.dismiss();
    }

    protected void showLoadingDialog(){
        // Gives up when the activity is finishing, so no dialog is opened for a window that is
        // going away.
        if(isFinishing()){
            return;
        }
        if(loadingDialog == null){
            loadingDialog = DialogHelper.createLoadingDialog(this, "");
        }
        // Checked again because the helper's result is not assumed to be non-null.
        if(loadingDialog != null){
            loadingDialog.show();
        }
    }

    private Drawable createRoundDrawable(int color) {
        int radius = getResources().getDimensionPixelSize(Dimens.dp_8);
        // RoundRectShape takes an x and a y radius for each of the four corners, so eight equal
        // values round every corner by 8 dp.
        float[] cornerRadii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        RoundRectShape roundRectShape = new RoundRectShape(cornerRadii, null, null);
        ShapeDrawable drawable = new ShapeDrawable(roundRectShape);
        // The argument is a color resource id, resolved here to an actual color.
        drawable.getPaint().setColor(ResourceUtils.getColor(color));
        return drawable;
    }

    private void initFactoryViews() {
        factoryLayout = (LinearLayout) findViewById(ViewIds.ll_factory);
        factoryInput = (MyEditTextView) findViewById(ViewIds.login_factory);
    }

    private void initFirstButton() {
        firstButton = (IOSTextView) findViewById(ViewIds.btn_first);
        // The show method decides both visibility and whether a listener is attached, so a hidden
        // button gets no click handler.
        if (showFirstButton()) {
            firstButton.setVisibility(View.VISIBLE);
            firstButton.setBackgroundDrawable(createRoundDrawable(ColorResources.DZ_BASE_COLOR));
            firstButton.setOnClickListener(v -> onFirstButtonClick());
        } else {
            firstButton.setVisibility(View.GONE);
        }
    }

    private void initSecondButton() {
        secondButton = (IOSTextView) findViewById(ViewIds.btn_seconde);
        if (showSecondButton()) {
            secondButton.setVisibility(View.VISIBLE);
            // A 1 dp stroke in the base color with a transparent fill, so this button is outlined
            // while the first one is filled.
            ViewBackgrounds.applyStrokeAndColor(secondButton, (int) ResourceUtils.getDimension(Dimens.sw_dp_1), ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR), Color.TRANSPARENT);
            secondButton.setOnClickListener(v -> onSecondButtonClick());
        } else {
            secondButton.setVisibility(View.GONE);
        }
    }

    private void initThirdButton() {
        thirdButton = (IOSTextView) findViewById(ViewIds.btn_third);
        if (showThirdButton()) {
            thirdButton.setVisibility(View.VISIBLE);
            thirdButton.setOnClickListener(v -> {
                onThirdButtonClick();
            });
        } else {
            thirdButton.setVisibility(View.GONE);
        }
    }

    /**
     * The update methods check the same show method before touching loginNameInput, so a show
     * method must return the same value on every call, or an update would reach a view that was
     * never bound.
     */
    private void initLoginNameView() {
        LinearLayout layout = (LinearLayout) findViewById(ViewIds.ll_login_name);
        if (showLoginName()) {
            layout.setVisibility(View.VISIBLE);
            loginNameInput = (MyEditTextView) findViewById(ViewIds.login_name);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    private void initLoginRegisterViews() {
        LinearLayout layout = (LinearLayout) findViewById(ViewIds.ll_login_register);
        if (showVerifyCode()) {
            layout.setVisibility(View.VISIBLE);
            verifyCodeInput = (MyEditTextView) findViewById(ViewIds.login_verify_code);
            getVerifyText = (TextView) findViewById(ViewIds.txt_register);
            getVerifyText.setOnClickListener(v -> onVerifyClick());
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    private void initPasswordView() {
        LinearLayout layout = (LinearLayout) findViewById(ViewIds.ll_login_password);
        if (showPassword()) {
            layout.setVisibility(View.VISIBLE);
            passwordInput = (MyEditTextView) findViewById(ViewIds.login_password);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    private void initPrivacyView() {
        LinearLayout layout = (LinearLayout) findViewById(ViewIds.ll_privacy_view);
        // The checkbox and text are bound even when the row is hidden, because initViews later
        // calls updateAgreementCheck on the checkbox in every case.
        agreementCheckBox = (ImageView) findViewById(ViewIds.img_select);
        agreementText = (TextView) findViewById(ViewIds.tv_agreement_view);

        if (showPrivacy()) {
            layout.setVisibility(View.VISIBLE);
            agreementCheckBox.setOnClickListener(v -> {
                onAgreementClick();
            });
        } else {
            layout.setVisibility(View.GONE);
        }

    }

    private void initRegisterResetViews() {
        LinearLayout layout = (LinearLayout) findViewById(ViewIds.layout_register_reset);
        registerText = (IOSTextView) findViewById(ViewIds.tv_register);
        resetPasswordText = (IOSTextView) findViewById(ViewIds.tv_reset_password);

        if (showRegisterReset()) {
            layout.setVisibility(View.VISIBLE);
            registerText.setOnClickListener(v -> onRegisterClick());
            resetPasswordText.setOnClickListener(v -> onResetPasswordClick());
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    private void initTipText() {
        tipText = (TextView) findViewById(ViewIds.tip_text);
        // Hidden by default because showTipText returns false.
        tipText.setVisibility(showTipText() ? View.VISIBLE : View.GONE);
    }

    private void initTitleView() {
        titleView = (AutoScaleTextView) findViewById(ViewIds.txt_title_view);
    }

    protected boolean isCountingDown() {
        return countdownSeconds > 0;
    }

    protected String getFirstButtonText() {
        return ResourceUtils.getString(StringResources.wd_str_login);
    }

    protected String getSecondButtonText() {
        return ResourceUtils.getString(StringResources.wd_login_verification_login);
    }

    protected String getThirdButtonText() {
        return ResourceUtils.getString(StringResources.wd_login_guest_login);
    }

    protected String getLastUserName() {
        return loadLastUserName();
    }

    /**
     * Returns an empty string for a null view, and otherwise the trimmed text, e.g. "  bob " gives
     * "bob".
     */
    protected String getTrimmedInputText(MyEditTextView inputText) {
        if (inputText == null) {
            return "";
        }
        String text = inputText.getInputText().trim();
        return StringUtils.isEmpty(text) ? "" : text;
    }

    protected String getFactoryHint() {
        return ResourceUtils.getString(StringResources.wd_login_team_name);
    }

    protected String getLoginNameHint() {
        // Joins three labels with " / ", giving a hint shaped like "name / phone / email".
        return String.format("%s / %s / %s", ResourceUtils.getString(StringResources.wd_linfo_user_name), ResourceUtils.getString(StringResources.wd_linfo_user_phone), ResourceUtils.getString(StringResources.wd_register_email_address));
    }

    protected String getPasswordHint() {
        return ResourceUtils.getString(StringResources.wd_login_password);
    }

    protected String getAgreementText() {
        // Fills the read-and-tick template with the user agreement and privacy policy names in
        // that order.
        return String.format(ResourceUtils.getString(StringResources.wd_login_read_and_tick), ResourceUtils.getString(StringResources.DzCommon_user_agreement), ResourceUtils.getString(StringResources.DzCommon_privacy_policy));
    }

    protected String getTipTextContent() {
        // Empty by default; showTipText also defaults to false.
        return "";
    }

    protected String getWindowTitle() {
        // Empty by default, so updateWindowTitle sets an empty activity title unless a subclass
        // overrides this.
        return "";
    }

    protected String getTitleViewText() {
        return ResourceUtils.getString(StringResources.wd_str_login);
    }

    protected String getVerifyHint() {
        return ResourceUtils.getString(StringResources.wd_register_verication_code);
    }

    protected String getVerifyButtonText() {
        return ResourceUtils.getString(StringResources.wd_login_get_verify);
    }

    private void updateFirstButtonText() {
        if (!showFirstButton()) {
            return;
        }
        firstButton.setText(getFirstButtonText());
    }

    private void updateSecondButtonText() {
        if (!showSecondButton()) {
            return;
        }
        secondButton.setText(getSecondButtonText());
    }

    private void updateThirdButtonText() {
        if (!showThirdButton()) {
            return;
        }
        thirdButton.setText(getThirdButtonText());
    }

    private void updateFactoryHint() {
        // No visibility guard, because factoryInput is always bound in initFactoryViews.
        factoryInput.setHint(getFactoryHint());
    }

    private void updateLoginNameHint() {
        if (!showLoginName()) {
            return;
        }
        loginNameInput.setHint(getLoginNameHint());
        // Prefills the last saved user name, or an empty string when no file has been saved yet.
        loginNameInput.setInputText(getLastUserName());
    }

    private void updatePasswordHint() {
        if (!showPassword()) {
            return;
        }
        passwordInput.setHint(getPasswordHint());
    }

    private void updateAgreementText() {
        if (!showPrivacy()) {
            return;
        }

        String userAgreementName = ResourceUtils.getString(StringResources.DzCommon_user_agreement);
        String privacyPolicyName = ResourceUtils.getString(StringResources.DzCommon_privacy_policy);
        ArrayList<String> agreementItems = new ArrayList<>();
        agreementItems.add(userAgreementName);
        agreementItems.add(privacyPolicyName);
        // The template must contain both names: the loop below finds each one with indexOf, and a
        // missing name would give -1, which setSpan rejects as a start.
        String agreementText = String.format(ResourceUtils.getString(StringResources.wd_login_read_and_tick), userAgreementName, privacyPolicyName);
        SpannableString spannableString = new SpannableString(agreementText);

        for (String item : agreementItems) {
            // Only the first occurrence of each name becomes a link.
            int startIndex = agreementText.indexOf(item);
            int endIndex = startIndex + item.length();

            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The span only knows its item text, so it compares that text with the two
                    // names to decide which page to open.
                    if (StringUtils.equalsLoose(item, userAgreementName)) {
                        DzWebViewActivity.startOtherAgreement(BaseLoginActivity.this, null);
                    } else if (StringUtils.equalsLoose(item, privacyPolicyName)) {
                        DzWebViewActivity.startPrivacyPolicy(BaseLoginActivity.this, null);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // super is not called, so the default link color and underline are replaced by
                    // the base color with no underline.
                    ds.setColor(ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR));
                }
            }, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        this.agreementText.setText(spannableString);
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        this.agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the colored flash on the tapped link.
        this.agreementText.setHighlightColor(ResourceUtils.getColor(ColorResources.transparent));
    }

    private void updateRegisterResetText() {
        if (!showRegisterReset()) {
            return;
        }
        registerText.setText(ResourceUtils.getString(StringResources.wd_register_register));
        resetPasswordText.setText(ResourceUtils.getString(StringResources.wd_register_re_password));
    }

    private void updateViews() {
        // Every step reads fields bound by initViews, so initViews must run first, as onCreate
        // does.
        updateWindowTitle();
        updateTitleView();
        updateFactoryHint();
        updateLoginNameHint();
        updateVerifyViews();
        updatePasswordHint();
        updateAgreementText();
        updateFirstButtonText();
        updateSecondButtonText();
        updateRegisterResetText();
        updateTipText();
        updateThirdButtonText();
    }

    private void updateTipText() {
        if (!showTipText()) {
            return;
        }
        tipText.setText(getTipTextContent());
    }

    private void updateWindowTitle() {
        setTitle(getWindowTitle());
    }

    private void updateTitleView() {
        titleView.setText(getTitleViewText());
    }

    private void updateVerifyViews() {
        if (!showVerifyCode()) {
            return;
        }
        verifyCodeInput.setHint(getVerifyHint());
        getVerifyText.setText(getVerifyButtonText());
    }

    protected boolean showFirstButton() {
        return true;
    }

    protected boolean showSecondButton() {
        return true;
    }

    protected boolean showThirdButton() {
        return true;
    }

    protected boolean showLoginName() {
        return true;
    }

    protected boolean showPassword() {
        return true;
    }

    protected boolean showPrivacy() {
        return true;
    }

    protected boolean showRegisterReset() {
        return true;
    }

    protected boolean showTipText() {
        return false;
    }

    protected boolean showVerifyCode() {
        return false;
    }

    protected void onFirstButtonClick() {
    }

    protected void onSecondButtonClick() {
    }

    protected void onThirdButtonClick() {
    }

    protected void onRegisterClick() {
        // If registration returns a String, it is taken as the new user name and put in the login
        // field when that field is bound.
        RegisterActivity.start(this, new ActivityCallback() {
            @Override
            public void onOk(Activity activity, Object data) {
                super.onOk(activity, data);
                if (data instanceof String) {
                    String userName = (String) data;
                    if (loginNameInput != null) {
                        loginNameInput.setInputText(userName);
                    }
                }
            }
        });
    }

    protected void onResetPasswordClick() {
        RegisterResetPasswordActivity.start(this, null);
    }

    protected void startCountdown() {
        // Returns while a timer exists, so repeated taps neither restart nor speed up the
        // countdown.
        if (countdownTimer != null) {
            return;
        }

        countdownTimer = new DelayedTask(new Runnable() {
            @Override
            public void run() {
                --countdownSeconds;
                // Decrements first and then redraws, so a count of 42 becomes "41s"; reaching 0
                // restores the verify label in the base color.
                updateVerifyCodeText();

                if (countdownSeconds == 0) {
                    // Cancels and clears the timer at zero, so a later startCountdown can run
                    // again.
                    countdownTimer.cancel();
                    countdownTimer = null;
                } else if (countdownTimer != null) {
                    countdownTimer.postDelayed(this, 1000);
                }
            }
        });
        countdownTimer.start(0);
        // Once the count is 100, ticks show 99s, 98s and so on until the zero tick ends the
        // countdown.
        countdownSeconds = 100;
    }

    private String loadLastUserName() {
        String fileName = AppPaths.DATA_DIR + "LastInputUserName.bin";
        // A missing file gives an empty string rather than null, so setInputText never receives
        // null from here.
        return FileUtils.isExistingFile(fileName) ? FileUtils.readFileText(fileName) : "";
    }

    private void updateVerifyCodeText() {
        // At zero or below, the verify label is shown in the base color; otherwise the remaining
        // seconds are shown in gray, e.g. 42 gives "42s".
        if (countdownSeconds <= 0) {
            getVerifyText.setTextColor(ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR));
            getVerifyText.setText(ResourceUtils.getString(StringResources.wd_register_verify));
        } else {
            getVerifyText.setTextColor(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR));
            getVerifyText.setText(String.format("%ss", countdownSeconds));
        }
    }

    /**
     * Starts unchecked; subclasses can read it before they allow a login.
     */
    protected boolean agreementChecked = false;

    private void updateAgreementCheck() {
        // The selected state drives the checkbox image, so the field and the view stay in step.
        agreementCheckBox.setSelected(agreementChecked);
    }

    protected void onAgreementClick() {
        // Each tap flips the flag and redraws, e.g. false becomes true and the box shows as
        // selected.
        agreementChecked = !agreementChecked;
        updateAgreementCheck();
    }

    protected void onVerifyClick() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews looks up views by id.
        setContentView(Layouts.activity_login);
        initViews();
        updateViews();

        // Uses the main looper so login messages, and the finish they trigger, run on the UI
        // thread.
        loginHandler = new LoginChangedHandler(this, Looper.getMainLooper());
        WdAccount.piLoginChanged.addHandler(loginHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WdAccount.piLoginChanged.removeHandler(loginHandler);
    }

    private void initViews() {
        initTitleView();
        initFactoryViews();
        initLoginNameView();
        initLoginRegisterViews();
        initPasswordView();
        initPrivacyView();
        initFirstButton();
        initSecondButton();
        initRegisterResetViews();
        initTipText();
        initThirdButton();
        // Draws the checkbox from agreementChecked, which is still false at this point.
        updateAgreementCheck();
    }

    /**
     * 保存最后一次输入的用户名
     */
    final void saveLastUserName() {
        // Writes the userName field to the same file that loadLastUserName reads, so the next
        // login screen prefills it; it is called from LoginChangedHandler after a login.
        FileUtils.saveFileText(AppPaths.DATA_DIR + "LastInputUserName.bin", userName);
    }

    private final String lastUserNameFile = "LastInputUserName.bin";
    /**
     * The value that saveLastUserName writes; it is left to subclasses to set.
     */
    protected String userName;

    @Override
    public void onBeforeFinish() {
        super.onBeforeFinish();
        // Re-applies every title, hint and label, including the saved user name prefill.
        updateViews();
    }

}
