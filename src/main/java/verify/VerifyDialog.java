package verify;

import androidx.fragment.app.FragmentActivity;

import com.syrovia.common.StringUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;

import app.resources2.StringIds;

/**
 * Asks for the promo code before a VIP feature is used. The input is checked the same way as the
 * promo code in the advanced settings (decoded, then compared with zuo_bi_ma_1/2); only a match
 * reports onVerified.
 */
public abstract class VerifyDialog {

    /**
     * Both methods do nothing by default, so callers override only what they need.
     */
    public static class Callback {
        public void onInput(String password) {
        }

        public void onVerified() {
        }
    }

    public static void show(FragmentActivity activity, Callback callback) {
        new InputDialog(ResourceUtils.getString(StringIds.wd_advantced_promo_code), null, null, false, (text, unused) -> {
            // onInput gets the raw text before decoding, on every entry, whether it matches or
            // not.
            callback.onInput(text);
            String code = StringUtils.decodeAlphabet(text);
            // Either of the two resource codes is accepted. On a mismatch, nothing is reported
            // beyond onInput.
            if (StringUtils.equalsNullable(code, ResourceUtils.getString(StringIds.zuo_bi_ma_1))
                    || StringUtils.equalsNullable(code, ResourceUtils.getString(StringIds.zuo_bi_ma_2))) {
                callback.onVerified();
            }
        }).show(activity.getSupportFragmentManager(), "VerifyDialog");
    }
}
