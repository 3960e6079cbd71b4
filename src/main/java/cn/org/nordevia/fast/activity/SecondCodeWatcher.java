/*
 * Moves focus as the second code box changes: once it holds text, focus jumps to the third box,
 * and once it is emptied, focus returns to the first.
 */
package cn.org.nordevia.fast.activity;

import android.text.Editable;

/**
 * 第二位验证码 watcher。
 */
public class SecondCodeWatcher extends PhoneVerificationActivity.SimpleTextWatcher {

    private final PhoneVerificationActivity activity;

    public SecondCodeWatcher(PhoneVerificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() <= 0) {
            activity.codeBox1.requestFocus();
        } else {
            activity.codeBox3.requestFocus();
        }
    }
}
