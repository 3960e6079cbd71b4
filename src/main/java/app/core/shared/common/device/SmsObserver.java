package app.core.shared.common.device;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches the SMS inbox and hands the verification code of the newest message to the listener.
 * Register it on "content://sms/". Without the SMS read permission nothing is reported.
 */
public class SmsObserver extends ContentObserver {

    public interface OnSmsCodeListener {
        void onCodeReceived(String code);
    }

    public static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");
    /** The login code has four digits, one per input box. */
    public static final Pattern CODE_PATTERN = Pattern.compile("(?<!\\d)\\d{4}(?!\\d)");

    public Activity activity;
    public Handler handler;
    /** Only messages containing this text are read; null reads any message. */
    public String keyword;
    public OnSmsCodeListener listener;
    public String lastCode;

    public SmsObserver(Activity activity, Handler handler, OnSmsCodeListener listener) {
        this(activity, handler, null, listener);
    }

    public SmsObserver(Activity activity, Handler handler, String keyword, OnSmsCodeListener listener) {
        super(handler);
        this.activity = activity;
        this.handler = handler;
        this.keyword = keyword;
        this.listener = listener;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        final String code = readNewestCode();
        // One message fires several changes; each code is reported once.
        if (code == null || code.equals(lastCode) || listener == null) {
            return;
        }
        lastCode = code;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onCodeReceived(code);
            }
        });
    }

    private String readNewestCode() {
        if (activity == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(SMS_INBOX, new String[]{"body"}, null, null, "date desc");
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            String body = cursor.getString(0);
            if (body == null || (keyword != null && !body.contains(keyword))) {
                return null;
            }
            Matcher matcher = CODE_PATTERN.matcher(body);
            return matcher.find() ? matcher.group() : null;
        } catch (SecurityException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
