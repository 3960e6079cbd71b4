/*
 * Collects a chip id and an immunity certificate number for one pet, checks that both are filled
 * in, and posts them with the pet's uuid to a bind endpoint. onCreate reads the uuid from the
 * launching intent, then attaches letter-spacing watchers to both fields. ensure builds a PetToken
 * from the fields and stops early if validation fails; otherwise submitToken sends it. Only when
 * both the body code and the HTTP status are OK does the screen return the token to its caller
 * through setResult and close.
 */
package cn.org.nordevia.fast.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.activity.BaseActivity;
import app.device.ToastHelper;

import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.PetToken;
import cn.org.nordevia.fast.network.NetConstants;
import cn.org.nordevia.fast.network.RequestAPI;
import cn.org.nordevia.fast.network.ResponseBaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PetInfoAddTokenActivity extends BaseActivity {
    public static final String TAG = "PetInfoAddToken";

    public static final int REQUEST_CODE = 3001;
    /**
     * Intent extra keys: EXTRA_PET_UUID is read in readIntent, and EXTRA_PET_TOKEN carries the
     * bound token back to the caller.
     */
    public static final String EXTRA_PET_UUID = "pet_uuid";
    public static final String EXTRA_IS_ADD_OR_EDIT = "pet_is_add_or_edit";
    public static final String EXTRA_PET_TOKEN = "pet_token";

    public EditText tokenIdInput;  // 芯片 id
    public EditText healthIdInput; // 免疫证编号
    public Button   ensureButton;

    /**
     * Taken from the launching intent and stays null if the extra is absent; it is placed both in
     * the bind URL and in the request arguments.
     */
    public String petUuid;

    /**
     * Gives empty bodies to all three TextWatcher callbacks, so the two watchers below override
     * only afterTextChanged.
     */
    public abstract class SimpleTextWatcher implements TextWatcher {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override public void afterTextChanged(Editable s) {}
    }

    public class TokenIdWatcher extends SimpleTextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            // Entered characters are spread by 0.5 em, and clearing the field brings back normal
            // spacing.
            if (s.length() > 0) {
                tokenIdInput.setLetterSpacing(0.5f);
            } else {
                tokenIdInput.setLetterSpacing(0);
            }
        }
    }

    public class HealthIdWatcher extends SimpleTextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            // Same rule as TokenIdWatcher, applied to the health id field.
            if (s.length() > 0) {
                healthIdInput.setLetterSpacing(0.5f);
            } else {
                healthIdInput.setLetterSpacing(0);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pet_info_add_token);
        readIntent();

        initViews();
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            petUuid = intent.getStringExtra(EXTRA_PET_UUID);
        }
    }

    private void initViews() {
        tokenIdInput = findViewById(R.id.editTextTokenId);
        tokenIdInput.addTextChangedListener(new TokenIdWatcher());
        healthIdInput = findViewById(R.id.editTextHealthId);
        healthIdInput.addTextChangedListener(new HealthIdWatcher());
    }

    /**
     * Returns null after a toast when a field is empty. The chip id is checked first, so if both
     * are empty only the chip message shows. TextUtils.isEmpty checks only length, so text made of
     * spaces passes.
     */
    private PetToken buildPetToken() {
        String tokenId = tokenIdInput.getText().toString();
        String healthId = healthIdInput.getText().toString();

        if (TextUtils.isEmpty(tokenId)) {
            new ToastHelper(this).show(R.string.pet_info_note_bind_chip_num_empty);
            return null;
        }

        if (TextUtils.isEmpty(healthId)) {
            new ToastHelper(this).show(R.string.pet_info_note_bind_immune_num_empty);
            return null;
        }

        PetToken token = new PetToken();
        token.setTokenId(tokenId);
        token.setHealthId(healthId);

        return token;
    }

    /**
     * Finishes without calling setResult, so the caller receives RESULT_CANCELED.
     */
    public void back(View view) {
        finish();
    }

    public void ensure(View view) {
        PetToken token = buildPetToken();
        // A null token means buildPetToken has already shown the toast.
        if (token == null) {
            return;
        }

        submitToken(token);
    }

    private void submitToken(PetToken token) {
        // For petUuid "abc" the path becomes "api/v1/dog/abc/bind/".
        String url = "api/v1/dog/" + petUuid + "/bind/";
        RequestAPI.dogBindBle(this, url, petUuid, token.getTokenId(), token.getHealthId(), new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // With a null response the event is only logged and the screen stays open.
                if (response == null) {
                    Log.i(TAG, "dogBindBle() response is null");
                } else {
                    ResponseBaseModel responseModel = (ResponseBaseModel)response.body();
                    // A missing body is ignored without any message.
                    if (responseModel != null) {
                        // Both getCode() and response.code() must equal 200 before the result is set.
                        // Any other code() value leaves the screen open with no message.
                        if (responseModel.getCode() == NetConstants.RST_OK) {
                            if (response.code() == NetConstants.RST_HTTP_OK) {
                                Intent data = new Intent();
                                // The caller reads the token back under EXTRA_PET_TOKEN.
                                data.putExtra(EXTRA_PET_TOKEN, token);
                                setResult(RESULT_OK, data);
                                finish();
                            }
                        } else {
                            // When the body code is not OK, the server's own message is shown and
                            // the screen stays open.
                            new ToastHelper(PetInfoAddTokenActivity.this).show(responseModel.getMessage());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable error) {
                // Every transport failure shows the same generic network error, whatever the
                // cause.
                new ToastHelper(PetInfoAddTokenActivity.this).show(R.string.net_error_500);
            }
        });
    }
}
