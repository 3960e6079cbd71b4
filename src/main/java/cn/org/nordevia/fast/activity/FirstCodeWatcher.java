/*
 * Moves focus from the first code box to the second as soon as the first holds any text; clearing
 * the first box leaves focus where it is.
 */
package cn.org.nordevia.fast.activity;

import android.text.Editable;

/**
 * 第一位验证码 watcher。
 */
public class FirstCodeWatcher extends PhoneVerificationActivity.SimpleTextWatcher {

    private final PhoneVerificationActivity activity;

    public FirstCodeWatcher(PhoneVerificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            activity.codeBox2.requestFocus();
        }
    }
}
