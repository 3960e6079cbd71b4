/*
 * Sends focus back to the third code box when the fourth is emptied; typing into the fourth keeps
 * focus there, since it is the last box.
 */
package cn.org.nordevia.fast.activity;

import android.text.Editable;

/**
 * 第四位验证码 watcher。
 */
public class FourthCodeWatcher extends PhoneVerificationActivity.SimpleTextWatcher {

    private final PhoneVerificationActivity activity;

    public FourthCodeWatcher(PhoneVerificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() <= 0) {
            activity.codeBox3.requestFocus();
        }
    }
}
