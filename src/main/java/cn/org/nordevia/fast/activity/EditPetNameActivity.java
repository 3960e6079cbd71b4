/*
 * Edits a nickname in one of two modes, chosen by the launching intent's action. With
 * "action_edit_pet" it sends the whole pet from the "edit_pet" extra, with only the nickname
 * changed, to the server, and returns the name once the server accepts it. With any other action
 * it returns the typed name straight to the caller. Either way the name goes back under
 * EXTRA_NICK_NAME with RESULT_OK, and the commit button tracks whether the field holds text.
 */
package cn.org.nordevia.fast.activity;

import android.content.Context;
import android.content.Intent;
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
import app.activity.OemPermissionActivity;
import app.device.ToastHelper;

import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.NewPet;
import cn.org.nordevia.fast.model.Pet;
import cn.org.nordevia.fast.network.NetConstants;
import cn.org.nordevia.fast.network.RequestAPI;
import cn.org.nordevia.fast.network.ResponseBaseModel;

import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditPetNameActivity extends BaseActivity {

    public static String TAG = "EditPetNameActivity";

    /**
     * One key serves both ways: it passes the current name in and hands the new one back.
     */
    public static final String EXTRA_NICK_NAME = "pet_nick_name";

    public ViewGroup headerView;
    public TextView titleView;
    public EditText nameEditText;
    public Button commitButton;

    public String nickName;
    /**
     * Intent action; "action_edit_pet" selects the server round trip, and anything else, null
     * included, just returns the name.
     */
    public String action;
    /**
     * Set only in the edit-pet mode, which is the only mode that reads it.
     */
    public Pet pet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColorWithLightFlag(this, R.color.colorWhite, false);
        setContentView(R.layout.activity_edit_pet_name);

        readIntent();
        initViews();
    }

    public void back(View v) {
        finish();
    }

    public void done(View v) {
        // Sends the field's current text through submitNickName's checks.
        submitNickName(this, nameEditText.getText().toString());
    }

    private void readIntent(){
        Intent i = getIntent();
        if(i != null) {
            nickName = i.getStringExtra(EXTRA_NICK_NAME);
            action = i.getAction();
            // Only this mode reads the pet extra; the other mode never needs a pet.
            if("action_edit_pet".equals(action)){
                //edit pet
                pet = i.getParcelableExtra("edit_pet");
            }
        }
    }
    private void initViews() {
        headerView = findViewById(R.id.header);
        titleView = findViewById(R.id.textViewTitle);
        headerView.setBackgroundResource(R.color.colorWhite);
        titleView.setText(R.string.title_user_edit_nickname);

        nameEditText = findViewById(R.id.mEditTextPetName);
        commitButton = findViewById(R.id.mButtonCommit);
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so clearing the field disables the commit button and
                // typing one character enables it again.
                if(s.length()>0){
                    commitButton.setEnabled(true);
                }else{
                    commitButton.setEnabled(false);
                }
            }
        });
        // Prefilling happens after the watcher is attached, so a non-empty old name also enables
        // the commit button through afterTextChanged.
        if(!TextUtils.isEmpty(nickName)){
            nameEditText.setText(nickName);
        }
    }

    /**
     * Hands the name back under EXTRA_NICK_NAME with RESULT_OK and closes the screen, so the
     * caller reads the name in its onActivityResult.
     */
    private void returnResult(String newNickName){
        Intent result = new Intent();
        result.putExtra(EXTRA_NICK_NAME, newNickName);
        setResult(RESULT_OK, result);
        finish();
    }

    public void submitNickName(final Context context, final String newNickName){

        // An empty text and an unchanged name are both refused with a note. For example, with an
        // old name of "Bo", submitting "Bo" shows the no-change note, and nothing is sent or
        // returned.
        if(TextUtils.isEmpty(newNickName)){
            new ToastHelper(context).show(R.string.warning_note_empty_user_nick_name);
            return;
        }
        if(newNickName.equals(nickName)){
            new ToastHelper(context).show(R.string.warning_note_nochange_user_nick_name);
            return;
        }
        if("action_edit_pet".equals(action)){
            // The pet's id goes into the URL, while the pet itself supplies the fields that stay
            // unchanged.
            updatePetName(this, pet, newNickName, pet.getUuid());
        }else{
            returnResult(newNickName);
        }
    }

    /**
     * Builds a full NewPet from the old pet's avatar, sex, variety, birth, home time, sterilize
     * flag and weight plus the new name, so the request carries every field and only the nickname
     * differs.
     */
    private void updatePetName( final Context context,Pet oldPet, final String newNickName, final String petId){
        NewPet newPet = new NewPet();
        newPet.setAvatar(oldPet.getAvatar());
        newPet.setNickName(newNickName);
        newPet.setSex(oldPet.getSex());
        newPet.setVarietyId(oldPet.getVarietyId());
        newPet.setBirth(oldPet.getBirth());
        newPet.setHomeTime(oldPet.getHomeTime());
        newPet.setIsSterilize(oldPet.getIsSterilize());
        newPet.setWeight(oldPet.getWeight());

        new Gson().toJson(newPet);
        RequestAPI.editDog(context, "api/v1/dog/"+petId, newPet, new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // A non-200 status only shows the reason phrase and keeps the screen open for
                // another try.
                if(response.code()!= NetConstants.RST_HTTP_OK){
                    //show error
                    new ToastHelper(context).show(response.message());
                }else{
                    ResponseBaseModel responseBaseModel = (ResponseBaseModel)response.body();
                    if(responseBaseModel == null){
                        new ToastHelper(context).show("Can not get the RESTful response, please contact developer to debug.");
                        return;
                    }
                    int code = responseBaseModel.getCode();
                    // Only a body code of RST_OK closes the screen with the new name; any other
                    // code shows the server's message and leaves the screen open.
                    if(code == NetConstants.RST_OK){
                        //return nick name to last activity
                        returnNickNameTo(EditPetNameActivity.this, newNickName);
                    }else{
                        new ToastHelper(context).show(responseBaseModel.getMessage());
                        // An expired-login code also logs out, casting the context, which is this
                        // activity, to OemPermissionActivity.
                        if(code == NetConstants.RST_HTTP_IDENTIFY_EXPIRED){
                            //open login activity
                            OemPermissionActivity activity = (OemPermissionActivity)context;
                            activity.logoutAndOpenLogin();
                            return;
                        }
                    }
                }
            }

            // A failure shows a note, and the screen stays open.
            @Override
            public void onFailure(Call call, Throwable throwable) {
                new ToastHelper(context).show(R.string.net_error_500);
            }
        });
    }

    /**
     * Static entry that lets the network callback reach the private returnResult of the given
     * activity.
     */
    public static void returnNickNameTo(EditPetNameActivity activity, String nickName) {
        activity.returnResult(nickName);
    }

}
