/*
 * Lets the signed-in user change their nickname. The cached UserInfo fills the text field, and a
 * commit is refused on the device when the name is empty or unchanged; otherwise the new name is
 * sent to the profile-update endpoint. A successful update is followed by a fresh profile fetch,
 * whose result is saved before the screen closes with RESULT_OK. The shared loadingDialog is shown
 * before the update request and dismissed in each callback of both requests. onCreate must call
 * loadUserInfo before initViews, because initViews reads currentNickName to fill the field.
 */
package cn.org.nordevia.fast.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.activity.BaseActivity;
import app.cache.PreferenceCache;
import app.device.LoadingDialog;
import app.device.ToastHelper;

import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.UserInfo;
import cn.org.nordevia.fast.network.NetConstants;
import cn.org.nordevia.fast.network.RequestAPI;
import cn.org.nordevia.fast.network.ResponseBaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditUserNameActivity extends BaseActivity
{
    public static final String TAG = "EditUserNameActivity";

    public LoadingDialog loadingDialog;
    /**
     * Holds the nickname from the cached profile, or null when no UserInfo is cached; saveNickName
     * compares input against it to reject a name that has not changed.
     */
    public String currentNickName;
    public ViewGroup header;
    public TextView textViewTitle;
    public EditText editTextNickName;
    public Button buttonCommit;

    private void loadUserInfo()
    {
        UserInfo userInfo = PreferenceCache.getInstance(this).getUserInfo();
        if(userInfo != null)
        {
            currentNickName = userInfo.getNickName();
        }
    }

    private void initViews()
    {
        loadingDialog = new LoadingDialog(this);
        header = findViewById(R.id.header);
        textViewTitle = findViewById(R.id.textViewTitle);

        header.setBackgroundResource(R.color.colorWhite);
        textViewTitle.setText(R.string.title_user_edit_nickname);

        editTextNickName = findViewById(R.id.mEditTextUserNickName);
        buttonCommit = findViewById(R.id.mButtonCommit);
        // The watcher is attached before the field is filled below, so setText with a cached name
        // fires afterTextChanged and enables the commit button; clearing the field disables the
        // button again.
        editTextNickName.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if(s.length() > 0)
                {
                    buttonCommit.setEnabled(true);
                }
                else
                {
                    buttonCommit.setEnabled(false);
                }
            }
        });
        if(!TextUtils.isEmpty(currentNickName))
        {
            editTextNickName.setText(currentNickName);
        }
    }

    public void back(View view)
    {
        finish();
    }

    /**
     * Reads the field at click time and passes the text to saveNickName, which does every check.
     */
    public void done(View view)
    {
        saveNickName(this, editTextNickName.getText().toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStatusBarColorWithLightFlag(this,
                R.color.colorWhite, false);
        setContentView(R.layout.activity_edit_user_name);
        loadUserInfo();
        initViews();
    }

    /**
     * Has three outcomes: empty input such as "" shows the empty-name warning; input equal to
     * currentNickName, such as "Tom" when the cache holds "Tom", shows the no-change warning; any
     * other text is sent with a null avatar and gender -1, so the nickname is the only field
     * supplied.
     */
    public void saveNickName(Context context, String nickName)
    {
        if(TextUtils.isEmpty(nickName))
        {
            new ToastHelper(context).show(R.string.warning_note_empty_user_nick_name);
        }
        else if(TextUtils.equals(currentNickName, nickName))
        {
            new ToastHelper(context).show(R.string.warning_note_nochange_user_nick_name);
        }
        else
        {
            sendProfileUpdate(context, null, nickName, -1);
        }
    }

    /**
     * The request is skipped only when both avatar and nickName are empty, so either one alone is
     * enough to send it; the response is checked in order against RST_HTTP_OK, then for a null
     * body, then against the app code RST_OK, and each failure ends in a toast.
     */
    private void sendProfileUpdate(Context context, String avater, String nickName, int gender)
    {
        if(!(TextUtils.isEmpty(avater) && TextUtils.isEmpty(nickName)))
        {
            loadingDialog.show(R.string.network_note_processing);

            RequestAPI.updateUserProfile(context,
                    avater,
                    nickName, gender, new Callback() {
                        @Override
                        public void onResponse(Call requestInfo, Response apiResponse) {
                            loadingDialog.dismiss();
                            if (apiResponse.code() != NetConstants.RST_HTTP_OK) {
                                new ToastHelper(context).show(apiResponse.message());
                            } else {
                                ResponseBaseModel resp = (ResponseBaseModel) apiResponse.body();
                                if (resp == null) {
                                    new ToastHelper(EditUserNameActivity.this).show("Can not get the RESTful response, please contact developer to debug.");
                                } else {
                                    if (resp.getCode() != NetConstants.RST_OK) {
                                        new ToastHelper(context).show(resp.getMessage());
                                        return;
                                    }

                                    // Writes the accepted name back into the field before
                                    // reloading; the activity closes only after the follow-up
                                    // profile fetch succeeds.
                                    editTextNickName.setText(nickName);

                                    // reload the user profile
                                    fetchUserProfile(context, true);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call requestInfo, Throwable throwable) {
                            // A network failure is logged and the dialog dismissed, so the user
                            // stays on the screen with the typed name kept.
                            throwable.printStackTrace();
                            loadingDialog.dismiss();
                        }
                    });
        }

    }

    /**
     * Loads the profile from the user endpoint; on HTTP OK, a non-null body, RST_OK and non-null
     * data it calls saveUserInfo, sets RESULT_OK and finishes, and every other outcome leaves the
     * screen open.
     */
    private void fetchUserProfile(Context context, boolean needReturn)
    {
        RequestAPI.getUserProfile(context, "api/v1/user/", new Callback() {
            @Override
            public void onResponse(Call requestInfo, Response apiResponse)
            {
                loadingDialog.dismiss();
                if (apiResponse.code() != NetConstants.RST_HTTP_OK)
                {
                    new ToastHelper(context).show(apiResponse.message());
                }
                else
                {
                    ResponseBaseModel resp = (ResponseBaseModel) apiResponse.body();
                    if (resp == null) {
                        new ToastHelper(context).show(
                                "Can not get the RESTful response, please contact developer to debug.");
                    } else {
                        if (resp.getCode() != NetConstants.RST_OK) {
                            new ToastHelper(context).show(resp.getMessage());
                        } else {
                            // A null payload returns without a toast, so the screen stays open and
                            // the dialog is already dismissed.
                            UserInfo info = (UserInfo) resp.getData();

                            if (info == null) {
                                return ;
                            } else {
                                saveUserInfo(context, info);
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call requestInfo, Throwable e) {
                e.printStackTrace();
                loadingDialog.dismiss();
            }
        });
    }
}
