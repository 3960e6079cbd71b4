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
            PhoneVerificationActivity.getCodeBox1(activity).requestFocus();
        } else {
            PhoneVerificationActivity.getCodeBox3(activity).requestFocus();
        }
    }
}
