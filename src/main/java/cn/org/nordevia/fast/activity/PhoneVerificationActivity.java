/*
 * Runs the SMS code login step: it reads the phone number from the launching Intent, requests a
 * code on open and on each resend, and locks the resend link behind a countdown. The four code
 * boxes pass focus among themselves through the separate watcher classes, which read the public
 * box fields directly. Confirm joins the boxes and posts phone and code to RequestAPI.login; a
 * returned User is saved and its profile fetched, and only then does MainActivity open in a fresh
 * task. The confirm button is disabled while that request runs, and each failure path re-enables
 * it.
 */
package cn.org.nordevia.fast.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.activity.BaseActivity;
import app.cache.PreferenceCache;
import app.core.shared.common.device.KeyboardHelper;
import app.core.shared.common.device.SmsObserver;
import app.device.ToastHelper;

import cn.org.nordevia.fast.MainActivity;
import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.User;
import cn.org.nordevia.fast.model.UserInfo;
import cn.org.nordevia.fast.network.NetConstants;
import cn.org.nordevia.fast.network.RequestAPI;
import cn.org.nordevia.fast.network.ResponseBaseModel;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 手机验证页面。
 */
public class PhoneVerificationActivity extends BaseActivity {

    public static final String TAG = "PhoneVerification";

    /**
     * Intent extra keys the previous screen must use; a missing extra leaves phoneNumber or
     * verifyCode null.
     */
    public static final String PHONE_NUMBER_KEY = "phone_number";

    public static final String VERIFY_CODE_KEY = "verify_code";

    public static final String DEFAULT_CODE = "1231";
    /**
     * Static and assigned in initViews just before the timer is built: 60 × 1000 = 60,000 ms from
     * Android 8.0 up, 60,200 ms below.
     */
    public static long COUNT_DOWN_DURATION = 0L;
    /**
     * Countdown tick length and the base of the 60-tick duration.
     */
    public static final long TICK_INTERVAL = 1000L;

    /**
     * Public so FirstCodeWatcher through FourthCodeWatcher can move focus between them; all four
     * are assigned in initViews.
     */
    public EditText codeBox1;
    public EditText codeBox2;
    public EditText codeBox3;
    public EditText codeBox4;
    public Button ensureButton;
    public LinearLayout resendLayout;
    public TextView countDownText;
    /**
     * Built in initViews and then used by resend, back, onDestroy and the profile success path, so
     * each of those relies on initViews having run.
     */
    public CountDownTimer countDownTimer;
    public TextView phoneText;

    public String phoneNumber;
    public String verifyCode;
    /**
     * Set by either register method; each call replaces the reference with a new observer.
     */
    public SmsObserver smsObserver;

    /**
     * Watches the SMS content URI, descendants included, and only logs when the observer reports a
     * code; the Handler created here on the calling thread is the one the observer is given.
     */
    private void registerSmsObserver() {
        // 短信监听
        smsObserver = new SmsObserver(this,
                new Handler(),
                new SmsObserver.OnSmsCodeListener() {
                    @Override
                    public void onCodeReceived(String code) {
                        Log.i(TAG, "get verify code");
                    }
                });
        Uri uri = Uri.parse("content://sms/");
        getContentResolver().registerContentObserver(uri, true, smsObserver);
    }

    /**
     * 读取上一个页面传入的参数。
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // Either extra may be absent, leaving the field null; phoneText then shows nothing and
            // sendSms is called with a null phone.
            phoneNumber = intent.getStringExtra(PHONE_NUMBER_KEY);
            verifyCode = intent.getStringExtra(VERIFY_CODE_KEY);
        }
    }

    /**
     * Must run after setContentView and readIntentExtras: it looks up every view, wires the box
     * watchers, builds and starts the countdown, and fires the first SMS request.
     */
    private void initViews() {
        // 手机号
        phoneText = findViewById(R.id.mTextViewPhone);
        phoneText.setText(phoneNumber);
        // 验证码区域
        codeBox1 = findViewById(R.id.editTextPhoneNumber1);
        // Focus starts on the first box so typing begins there.
        codeBox1.requestFocus();
        // The watcher reads codeBox2 only when text changes, so attaching it before codeBox2 is
        // assigned works as long as no text is set during setup.
        codeBox1.addTextChangedListener(new FirstCodeWatcher(this));
        codeBox2 = findViewById(R.id.editTextPhoneNumber2);
        codeBox2.addTextChangedListener(new SecondCodeWatcher(this));
        codeBox3 = findViewById(R.id.editTextPhoneNumber3);
        codeBox3.addTextChangedListener(new ThirdCodeWatcher(this));
        codeBox4 = findViewById(R.id.editTextPhoneNumber4);
        codeBox4.addTextChangedListener(new FourthCodeWatcher(this));
        // 登录
        ensureButton = findViewById(R.id.buttonEnsure);
        ensureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 收起输入法
                KeyboardHelper.hideKeyboard(PhoneVerificationActivity.this);
                // Boxes are joined in order, e.g. "1", "", "3", "4" gives "134", which
                // loginWithCode rejects because it is shorter than 4.
                String code = codeBox1.getText().toString()
                        + codeBox2.getText().toString()
                        + codeBox3.getText().toString()
                        + codeBox4.getText().toString();
                // 登录
                login(PhoneVerificationActivity.this, phoneNumber, code);
            }
        });
        // 重新发送验证码
        resendLayout = findViewById(R.id.llayoutResetVerifyCode);
        resendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // start() restarts the timer from the full COUNT_DOWN_DURATION, so each resend
                // gives a fresh lock.
                countDownTimer.start();
                // The link stays unclickable and dimmed until the timer's onFinish restores
                // clickable and full alpha.
                resendLayout.setClickable(false);
                resendLayout.setAlpha(0.5f);
                // 发送短信验证码
                sendSms(PhoneVerificationActivity.this, phoneNumber);
            }
        });
        // 验证码倒计时，Android 8.0 以下多加 200 毫秒
        countDownText = findViewById(R.id.mTextViewCountDown);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            COUNT_DOWN_DURATION = 60 * TICK_INTERVAL;
        } else {
            COUNT_DOWN_DURATION = 60 * TICK_INTERVAL + 200;
        }
        // Counts down COUNT_DOWN_DURATION in 1-second ticks; onFinish is the only place that
        // unlocks resend.
        countDownTimer = new CountDownTimer(COUNT_DOWN_DURATION, TICK_INTERVAL) {

            @Override
            public void onFinish() {
                // 倒计时结束，回复位默认值
                countDownText.setText("");
                resendLayout.setClickable(true);
                resendLayout.setAlpha(1.0f);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds to the nearest second: 59,800 ms left gives round(59.8) = 60 and shows
                // "(60)", and 1,400 ms gives 1.
                long countDowntime = Math.round((millisUntilFinished) / 1000.0);
                // A rounded 0 (under 500 ms left) is skipped, so the label keeps "(1)" until
                // onFinish clears it.
                if (countDowntime == 0) return;
                countDownText.setText("(" + countDowntime + ")");
            }
        };
        // 等待输入验证码，先锁住
        countDownTimer.start();
        resendLayout.setClickable(false);
        resendLayout.setAlpha(0.5f);
        // 发送短信验证码
        sendSms(this, phoneNumber);


    }

    /**
     * Cancels the countdown before closing the screen; onDestroy cancels it again, and a second
     * cancel on a CountDownTimer does nothing more.
     */
    public void back(View view) {
        countDownTimer.cancel();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_phone_verification);

        readIntentExtras();

        initViews();
    }

    @Override
    public void onDestroy() {
        // Removes pending ticks so onTick and onFinish do not update views of a destroyed screen.
        countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * 短信验证码监听器。
     * @param code code
     */
    private void registerSmsObserverFor(String code) {
        // 短信监听
        smsObserver = new SmsObserver(this,
                new Handler(),
                code,
                new SmsObserver.OnSmsCodeListener() {
                    @Override
                    public void onCodeReceived(String code) {
                        // Shows the reported code in a toast, where registerSmsObserver only logs;
                        // this variant also passes the expected code into SmsObserver.
                        new ToastHelper(PhoneVerificationActivity.this).show(code);
                    }
                });
        Uri uri = Uri.parse("content://sms/");
        getContentResolver().registerContentObserver(uri, true, smsObserver);
    }

    /**
     * Delegates to loginWithCode on the given activity; the confirm click passes this screen
     * itself.
     */
    private void login(PhoneVerificationActivity activity, String phoneNumber, String code) {
        activity.loginWithCode(phoneNumber, code);
    }

    /**
     * Validation failures toast and return before the button is disabled, so it stays usable; an
     * empty join (all boxes blank) gets the enter-code prompt.
     */
    private void loginWithCode(String phone, String code) {
        if (TextUtils.isEmpty(code)) {
            new ToastHelper(PhoneVerificationActivity.this).show("请先输入验证码");
            return;
        }
        // A joined code of 1 to 3 characters, such as one with an empty box, is rejected here;
        // anything 4 or longer passes on to the server.
        if (code.length() < 4 || !code.equals(code)) {
            // 输入的验证码不正确
            new ToastHelper(PhoneVerificationActivity.this).show("验证码输入错误，请输入正确的验证码");
            return;
        }
        // button disable
        ensureButton.setEnabled(false);

        // The request body is a JSON object with phone and code fields; the button was disabled
        // just above, only after validation passed.
        JsonObject params = new JsonObject();
        params.addProperty("phone", phone);
        params.addProperty("code", code);
        RequestAPI.login(this, params, new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // Login counts as successful only when response.code() is 200, the body's code is 200
                // and a User comes back. Every other case shows a message.
                if (response.code() == NetConstants.RST_HTTP_OK) {
                    // The body is cast to ResponseBaseModel; a null body goes to the else branch
                    // below.
                    ResponseBaseModel baseModel = (ResponseBaseModel) response.body();
                    if (baseModel != null) {
                        User user;
                        switch (baseModel.getCode()) {
                            case NetConstants.RST_OK:
                                user = (User) baseModel.getData();
                                if (user != null) {
                                    // The User is stored before the profile request, so it is
                                    // already saved however that request ends.
                                    saveUser(PhoneVerificationActivity.this, user);
                                    // The button stays disabled here; fetchUserProfile's callbacks
                                    // re-enable it on every outcome.
                                    fetchUserProfileFor(PhoneVerificationActivity.this, user);
                                } else {
                                    // can not get the user
                                    ensureButton.setEnabled(true);
                                    new ToastHelper(PhoneVerificationActivity.this).show("Login success! But get the user info failure, please debug");
                                }
                                break;
                            default:
                                ensureButton.setEnabled(true);
                                // Any business code other than RST_OK shows the server's own
                                // message.
                                new ToastHelper(PhoneVerificationActivity.this).show(baseModel.getMessage());
                                break;
                        }
                    } else {
                        ensureButton.setEnabled(true);
                        new ToastHelper(PhoneVerificationActivity.this).show("Can not get the RESTful response, please contact developer to debug.");
                    }
                } else {
                    ensureButton.setEnabled(true);
                    // A non-200 status shows the HTTP reason phrase from response.message().
                    new ToastHelper(PhoneVerificationActivity.this).show(response.message());
                }
            }

            @Override
            public void onFailure(Call call, Throwable error) {
                // A network or conversion failure re-enables the button but only prints the stack
                // trace, with no toast.
                ensureButton.setEnabled(true);
                error.printStackTrace();
            }
        });
    }

    /**
     * 保存用户信息。
     * @param user user
     */
    private void saveUserToStore(User user) {
        PreferenceCache.getInstance(this).saveUser(user);
    }

    /**
     * 从后台获取用户详细信息。
     * @param user user
     */
    private void fetchUserProfile(final User user) {
        // Requests the profile from api/v1/user/; on success it stops the countdown, stores the
        // UserInfo and opens MainActivity.
        RequestAPI.getUserProfile(this, "api/v1/user/", new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.code() == NetConstants.RST_HTTP_OK) {
                    ResponseBaseModel responseBaseModel = (ResponseBaseModel) response.body();
                    if (responseBaseModel != null) {
                        UserInfo userInfo;
                        switch (responseBaseModel.getCode()) {
                            case NetConstants.RST_OK:
                                userInfo = (UserInfo) responseBaseModel.getData();
                                if (userInfo != null) {

                                    // Stopped before leaving so the countdown does not keep
                                    // ticking while this screen is being cleared.
                                    countDownTimer.cancel();

                                    ensureButton.setEnabled(true);

                                    saveUserInfo(PhoneVerificationActivity.this, userInfo);

                                    // launch main page
                                    // set flag, kill other activities
                                    Intent intent = new Intent(PhoneVerificationActivity.this,
                                            MainActivity.class);
                                    // CLEAR_TASK together with NEW_TASK removes this screen and
                                    // everything below it, so back from the main page does not
                                    // return here.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);

                                } else {
                                    // can not get the user info
                                    ensureButton.setEnabled(true);
                                    new ToastHelper(PhoneVerificationActivity.this).show("Login success! But get the user detail info failure, please debug");
                                }
                                break;
                            default:
                                ensureButton.setEnabled(true);
                                new ToastHelper(PhoneVerificationActivity.this).show(responseBaseModel.getMessage());
                                break;
                        }
                    } else {
                        ensureButton.setEnabled(true);
                        new ToastHelper(PhoneVerificationActivity.this).show("Can not get the RESTful response, please contact developer to debug.");
                    }
                } else if (response.code() == NetConstants.RST_HTTP_NO_RESOURCE) {

                    // A missing profile is not treated as an error: the User from login is stored
                    // again and the main page opens without any UserInfo.
                    ensureButton.setEnabled(true);

                    // 用户详细信息不存在，保存用户后直接进入主页
                    saveUser(PhoneVerificationActivity.this, user);

                    // launch main page
                    // set flag, kill other activities
                    Intent intent = new Intent(PhoneVerificationActivity.this,
                            MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    ensureButton.setEnabled(true);
                    new ToastHelper(PhoneVerificationActivity.this).show(response.message());
                }
            }

            @Override
            public void onFailure(Call call, Throwable error) {
                // Same handling as the login failure: the button comes back and the trace is
                // printed, with no toast.
                ensureButton.setEnabled(true);
                error.printStackTrace();
            }
        });
    }

    /**
     * Stores the profile through the same PreferenceCache singleton that holds the User.
     */
    private void saveUserInfoToStore(UserInfo userInfo) {
        PreferenceCache.getInstance(this).saveUserInfo(userInfo);
    }

    /**
     * 保存用户信息。
     * @param user user
     */
    private void saveUser(PhoneVerificationActivity activity, User user) {
        activity.saveUserToStore(user);
    }

    /**
     * Thin wrapper that calls the instance method on the given activity, like saveUser and
     * saveUserInfo.
     */
    private void fetchUserProfileFor(PhoneVerificationActivity activity, User user) {
        activity.fetchUserProfile(user);
    }

    /**
     * 保存用户额外信息。
     * @param userInfo userInfo
     */
    private void saveUserInfo(PhoneVerificationActivity activity, UserInfo userInfo) {
        activity.saveUserInfoToStore(userInfo);
    }

    /**
     * Asks the server to text a code to phone; success needs no action, and each failure
     * re-enables the confirm button and shows a toast.
     */
    private void sendSms(Context context, String phone) {
        RequestAPI.sendSms(context, phone, new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.code() != NetConstants.RST_HTTP_OK) {
                    // SMS send failure.
                    ensureButton.setEnabled(true);

                    String msg;
                    // A 500 shows the app's own string instead of the text from response.message().
                    if (response.code() == NetConstants.RST_HTTP_INTERNAL_SERVER_ERROR) {
                        msg = getResources().getString(R.string.net_error_500);
                    } else {
                        msg = response.message();
                    }
                    new ToastHelper(PhoneVerificationActivity.this).show(msg);
                    return;
                }
                ResponseBaseModel responseBaseModel = (ResponseBaseModel) response.body();
                // A 200 without a body counts as a failure.
                if (responseBaseModel == null) {
                    ensureButton.setEnabled(true);

                    new ToastHelper(PhoneVerificationActivity.this).show("Can not get the RESTful response, please contact " +
                            "developer to debug.");
                    return;
                }
                switch (responseBaseModel.getCode()) {
                    // 200 和 405 都视为发送成功
                    case NetConstants.RST_OK:
                    case NetConstants.RST_HAD_OPERATED:
                        break;
                    default:
                        // Any other business code shows the server's message.
                        ensureButton.setEnabled(true);
                        new ToastHelper(PhoneVerificationActivity.this).show(responseBaseModel.getMessage());
                        break;
                }
            }

            // A transport failure shows nothing; the resend link unlocks only when the countdown
            // ends.
            @Override
            public void onFailure(Call call, Throwable error) {

            }
        });
    }

    /**
     * No-op TextWatcher so the code-box watchers override only afterTextChanged; it is public and
     * static so they can extend it from their own files.
     */
    public static abstract class SimpleTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
