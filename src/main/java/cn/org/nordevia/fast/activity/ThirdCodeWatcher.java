/*
 * Moves focus as the third code box changes: text sends focus on to the fourth box, and clearing
 * it sends focus back to the second.
 */
package cn.org.nordevia.fast.activity;

import android.text.Editable;

/**
 * 第三位验证码 watcher。
 */
public class ThirdCodeWatcher extends PhoneVerificationActivity.SimpleTextWatcher {

    private final PhoneVerificationActivity activity;

    public ThirdCodeWatcher(PhoneVerificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() <= 0) {
            activity.codeBox2.requestFocus();
        } else {
            activity.codeBox4.requestFocus();
        }
    }
}
