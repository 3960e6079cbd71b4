/*
 * Lets the user view and change avatar, nickname and sex, starting from the user info cached in
 * PreferenceCache. A new avatar goes from camera or gallery to the system crop action, which
 * writes to cropPath; uploadPathImage then uploads the file, and the URL it returns is sent on
 * with updateUserProfile. A sex picked in the wheel dialog goes to updateUserProfile directly.
 * After a successful update, fetchUserProfile reloads the user from the server, passes it to
 * saveUserInfo and sets RESULT_OK. Name editing happens in EditUserNameActivity, and when it
 * returns this screen rereads the cache and redraws.
 */
package cn.org.nordevia.fast.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.activity.BaseActivity;
import app.cache.PreferenceCache;
import app.device.PetConstants;
import app.device.ToastHelper;
import app.dialog.ChoosePictureDialog;
import app.dialog.OnWeightConfirmListener;
import app.dialog.SingleWheelDialog;

import androidx.annotation.Nullable;

import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.UserInfo;
import cn.org.nordevia.fast.network.NetConstants;
import cn.org.nordevia.fast.network.RequestAPI;
import cn.org.nordevia.fast.network.ResponseBaseModel;

import com.bumptech.glide.Glide;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EditUserInfoActivity extends BaseActivity implements ChoosePictureDialog.PictureChoiceListener, OnWeightConfirmListener {

    public static final String TAG = "EditUserInfoActivity";
    public static final String SEX_DIALOG_TAG = "set_user_sex";
    /**
     * Request codes matched in onActivityResult's switch; each starts a different step of the
     * avatar or name flow.
     */
    public static final int REQUEST_CAMERA = 0;
    public static final int REQUEST_PICK_IMAGE = 1;
    public static final int REQUEST_CROP = 3;
    public static final int REQUEST_EDIT_NAME = 100;

    /**
     * It shares the value 1 with REQUEST_PICK_IMAGE, but permission replies arrive through
     * onRequestPermissionsResult rather than onActivityResult, so the switch never sees this code.
     */
    public static final int REQUEST_PERMISSION = 1;
    public static String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static final String CHOOSE_PICTURE_TAG = "choosePicture";
    /**
     * The file the crop app writes to, reassigned each time a crop intent is built. It is uploaded
     * after a successful crop and set to empty after any other result.
     */
    public String cropPath;
    /**
     * Absolute path of the temp file given to the camera; the REQUEST_CAMERA branch reads it back,
     * which is why it is saved across recreation.
     */
    public String cameraPhotoPath;

    public UserInfo userInfo;
    /**
     * Copied from the cached UserInfo by loadUserInfo; when no user is cached they stay as they
     * were, and updateViews then keeps the old name text and, if no avatar URL is set, shows the
     * default avatar.
     */
    public String nickName;
    public String avatarUrl;

    public ViewGroup headerView;
    public TextView titleView;
    public FrameLayout avatarLayout;
    public ImageView avatarView;
    public FrameLayout nameLayout;
    public FrameLayout sexLayout;
    public TextView userNameView;
    public TextView sexView;
    public TextView phoneView;
    public void back(View v) {
        finish();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColorWithLightFlag(this, R.color.colorWhite,false);
        setContentView(R.layout.activity_user_info_edit);
        // A screen recreated while the camera or crop app was in front gets its paths back here.
        if (savedInstanceState != null) {
            cameraPhotoPath = savedInstanceState.getString("camera_photo_path");
            cropPath = savedInstanceState.getString("crop_path");
        }

        initData();
        initViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("camera_photo_path", cameraPhotoPath);
        outState.putString("crop_path", cropPath);
    }

    private void initData(){
        // From API 23 on, this asks for storage access on every creation; requestStoragePermission
        // itself skips the request once write access is granted.
        if (needsStoragePermission()) {
            requestStoragePermission(this);
        }
        loadUserInfo();
    }

    private void loadUserInfo(){
        // Reads the cached copy, not the server; it runs again when name editing returns, so the
        // screen shows whatever the cache holds at that moment.
        userInfo = PreferenceCache.getInstance(this).getUserInfo();
        if(userInfo != null){
            avatarUrl = userInfo.getAvatar();
            nickName = userInfo.getNickName();
        }
    }

    private void initViews() {
        headerView = findViewById(R.id.header);
        headerView.setBackgroundColor(getResources().getColor(R.color.colorWhite));

        titleView = findViewById(R.id.textViewTitle);
        titleView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        titleView.setText(R.string.title_user_edit_info);

        avatarLayout = findViewById(R.id.frameLayoutUserAvatar);
        avatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ChoosePictureDialog(EditUserInfoActivity.this)
                        .show(EditUserInfoActivity.this.getSupportFragmentManager(), CHOOSE_PICTURE_TAG);
            }
        });
        avatarView = findViewById(R.id.mImageViewUserAvatar);

        nameLayout = findViewById(R.id.mFLayoutUserName);
        nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditUserInfoActivity.this, EditUserNameActivity.class);
                startActivityForResult(intent, REQUEST_EDIT_NAME);
            }
        });

        sexLayout = findViewById(R.id.mFLayoutUserSex);
        sexLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wheel offers two labels; onWeightConfirmed receives the chosen one, and
                // saveProfile turns it into a number by matching it against the user_sex_string
                // array.
                List<String> content = new ArrayList<String>();
                content.add("男");
                content.add("女");
                SingleWheelDialog dialog = new SingleWheelDialog(PetConstants.PetAction.ACTION_SEX, content);
                dialog.setListener(EditUserInfoActivity.this);
                dialog.show(EditUserInfoActivity.this.getSupportFragmentManager(), SEX_DIALOG_TAG);
            }
        });

        userNameView = findViewById(R.id.mTextViewUserName);
        sexView = findViewById(R.id.mTextViewUserSex);
        phoneView = findViewById(R.id.mTextViewUserPhone);
        updateViews();

    }
    private boolean needsStoragePermission() {
        // Run-time permissions exist from Android 6.0 (API 23) on
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Redraws from the fields. An empty name keeps the previous text, and an empty avatar URL
     * falls back to the default drawable.
     */
    private void updateViews(){
        if(!TextUtils.isEmpty(nickName)){
            userNameView.setText(nickName);
        }
        if(!TextUtils.isEmpty(avatarUrl)){
            Glide.with(this).load(avatarUrl).into(avatarView);
        }else{
            avatarView.setImageResource(R.drawable.ic_avatar_default_man);
        }
        if(userInfo != null){
            int[] sexes = getResources().getIntArray(R.array.user_sex);
            String[] sexesStrings = getResources().getStringArray(R.array.user_sex_string);
            // Maps the numeric sex to a label by position: a value equal to sexes[0] shows label
            // 0, one equal to sexes[1] shows label 1, and any other value shows label 2, so both
            // arrays need at least three entries.
            if(userInfo.getSex() == sexes[0]){
                sexView.setText(sexesStrings[0]);
            }else if(userInfo.getSex() == sexes[1]){
                sexView.setText(sexesStrings[1]);
            }else{
                sexView.setText(sexesStrings[2]);
            }
            if(!TextUtils.isEmpty(userInfo.getPhone())){
                phoneView.setText(userInfo.getPhone());
            }
        }
    }
    @Override
    public void onGalleryClick() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickIntent, REQUEST_PICK_IMAGE);
    }

    @Override
    public void onCameraClick() {
        openCamera();
    }

    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing opens when no app handles the capture intent or the temp file cannot be created.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (photoFile != null) {
                // The file is shared through a FileProvider whose authority is the package name,
                // so the provider declared for this app has to use that authority.
                Uri photoURI = FileProvider.getUriForFile(this,
                        getPackageName(),
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_CAMERA);
            }
        }
    }
    private File createImageFile() throws IOException {
        // The prefix holds the current time as yyyyMMdd_HHmmss; createTempFile appends a unique
        // suffix and ".jpg" inside the app's external pictures folder.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp +"_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg",storageDir );
        // Recording the path here lets the REQUEST_CAMERA branch find the photo, since with
        // EXTRA_OUTPUT set the camera writes into this file.
        cameraPhotoPath= image.getAbsolutePath();
        return image;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    // Rebuilds a content URI for the same file and passes true, so the crop app
                    // gets read and write grants on a file private to this app.
                    File f = new File(cameraPhotoPath);
                    Uri contentUri = FileProvider.getUriForFile(this,
                            getPackageName(),
                            f);
                    startCropImage(true, contentUri);
                }
                break;
            case REQUEST_PICK_IMAGE:
                if (resultCode == RESULT_OK) {
                    // The gallery returns a content URI in the result intent, and it is passed on
                    // without URI grants.
                    startCropImage(false, data.getData());
                }
                break;
            case REQUEST_CROP:
                // A successful crop uploads the file at cropPath; any other result clears cropPath
                // and uploads nothing.
                if (resultCode == RESULT_OK) {
                    uploadAvatar(cropPath);
                } else {
                    cropPath = "";
                }
                break;

            case REQUEST_EDIT_NAME:
                // The name screen's result code is not checked: the cache is reread and the views
                // redrawn on every return, cancelled or not.
                loadUserInfo();
                updateViews();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void startCropImage(boolean grantUriPermissions, Uri sourceUri) {
        startActivityForResult(buildCropIntent(grantUriPermissions, sourceUri), REQUEST_CROP);
    }

    private Intent buildCropIntent(boolean grantUriPermissions, Uri sourceUri) {
        // Uses the system crop action with a 1:1 aspect and a 300 by 300 output, writing a JPEG to
        // the file named in cropPath.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(sourceUri, "image/*");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        // The path is the external storage root, a "sea" folder, then "crop_" plus the time
        // formatted as yyyyMMddhhmmss and ".jpg".
        cropPath = Environment.getExternalStorageDirectory()
                + File.separator
                + "sea"
                + File.separator
                + "crop_"
                + new DateFormat().format("yyyyMMddhhmmss", cal)
                + ".jpg";
        File file = new File(cropPath);
        File fileParent = file.getParentFile();
        // Creates the "sea" folder on first use so the crop app has somewhere to write.
        if (!fileParent.exists()) {
            fileParent.mkdirs();
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        // Grants are added only for the camera's FileProvider URI; gallery URIs are passed on
        // without them.
        if (grantUriPermissions) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        return intent;
    }

    public void requestStoragePermission(final Activity activity) {
        // Checks write access only; when it is missing, read and write are both requested together
        // under REQUEST_PERMISSION.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_PERMISSION);
        }
    }
    // Receives the label picked in the sex dialog
    @Override
    public void onWeightConfirmed(PetConstants.PetAction action, String value) {

        // An empty pick sends nothing; otherwise saveProfile gets a null avatar and nickname
        // alongside the label.
        if (!TextUtils.isEmpty(value)) {
            saveProfile(null, null, value);
        }
    }

    /**
     * Uploads the cropped file. On success, the body's data is taken as the new avatar URL and
     * sent on with the current name and the sex label shown on screen, so the update also carries
     * the other two values.
     */
    private void uploadAvatar(String imagePath){
        RequestAPI.uploadPathImage(this, imagePath, new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if(response.code()!= NetConstants.RST_HTTP_OK){
                    //show error
                    new ToastHelper(EditUserInfoActivity.this).show(response.message());
                }else{
                    ResponseBaseModel responseBaseModel = (ResponseBaseModel)response.body();
                    if(responseBaseModel == null){
                        new ToastHelper(EditUserInfoActivity.this).show("Can not get the RESTful response, please contact developer to debug.");
                        return;
                    }
                    int code = responseBaseModel.getCode();
                    if(code != NetConstants.RST_OK){
                        new ToastHelper(EditUserInfoActivity.this).show(responseBaseModel.getMessage());
                    }else{
                        String avatar = (String)responseBaseModel.getData();
                        updateProfileFrom(EditUserInfoActivity.this, avatar, nickName,
                                sexView.getText().toString());
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {
                throwable.printStackTrace();
                new ToastHelper(EditUserInfoActivity.this).show(R.string.net_error_500);
            }
        });
    }


    /**
     * Sends only when at least one argument is non-empty. Because sex is compared as a label, it
     * must be non-null here; both callers in this file pass a non-null string.
     */
    private void saveProfile(final String avatar, final String nickname, final String sex){
        if(!TextUtils.isEmpty(avatar)  || !TextUtils.isEmpty(nickname) || !TextUtils.isEmpty(sex)){
            int[] sexes = getResources().getIntArray(R.array.user_sex);
            String[] sexesStrings = getResources().getStringArray(R.array.user_sex_string);
            // Turns the label into the numeric code: label 0 gives sexes[0], label 1 gives
            // sexes[1], and any other text, such as the third label or an empty sex view, falls to
            // sexes[2].
            int realSex = sexes[2];
            if(sex.equals(sexesStrings[0])){
                realSex = sexes[0];
            }else if(sex.equals(sexesStrings[1])){
                realSex = sexes[1];
            }else {
                realSex = sexes[2];
            }
            RequestAPI.updateUserProfile(this,avatar,nickname, realSex, new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    if(response.code()!= NetConstants.RST_HTTP_OK){
                        //show error
                        new ToastHelper(EditUserInfoActivity.this).show(response.message());
                    }else{
                        ResponseBaseModel responseBaseModel = (ResponseBaseModel)response.body();
                        if(responseBaseModel == null){
                            new ToastHelper(EditUserInfoActivity.this).show("Can not get the RESTful response, please contact developer to debug.");
                            return;
                        }
                        int code = responseBaseModel.getCode();
                        if(code != NetConstants.RST_OK){
                            new ToastHelper(EditUserInfoActivity.this).show(responseBaseModel.getMessage());
                        }else{
                            // On success the new avatar and sex label are shown at once, before
                            // the fresh profile arrives.
                            if(!TextUtils.isEmpty(avatar)){
                                //show new avatar
                                Glide.with(EditUserInfoActivity.this).load(avatar).into(avatarView);
                            }
                            if(!TextUtils.isEmpty(sex)){
                                sexView.setText(sex);
                            }
                            // Reloads the whole profile from the server after the update is
                            // accepted.
                            refreshProfile(EditUserInfoActivity.this, EditUserInfoActivity.this, true);
                        }
                    }
                }

                @Override
                public void onFailure(Call call, Throwable throwable) {
                    throwable.printStackTrace();
                }
            });
        }
    }

    /**
     * Static entry that lets the upload callback reach the private saveProfile of the given
     * activity.
     */
    public static void updateProfileFrom(EditUserInfoActivity activity, String avatar, String nickname, String sex) {
        activity.saveProfile(avatar, nickname, sex);
    }

    /**
     * Static entry that lets the update callback reach the private fetchUserProfile of the given
     * activity.
     */
    public static void refreshProfile(EditUserInfoActivity activity, Context context, boolean isNicknameChanged) {
        activity.fetchUserProfile(context, isNicknameChanged);
    }
    /**
     * Fetches the current user. On RST_OK with data, it passes the user to saveUserInfo and sets
     * RESULT_OK so the caller sees a change. Null data, a network failure or any other code leaves
     * the result as it was.
     */
    private void fetchUserProfile(final Context context, final boolean isNicknameChanged) {

        RequestAPI.getUserProfile(this, "api/v1/user/", new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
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
                    if(code == NetConstants.RST_OK){
                        UserInfo userInfo = (UserInfo)responseBaseModel.getData();
                        if(userInfo == null){
                            return;
                        }
                        saveUserInfo(context, userInfo);
                        setResult(RESULT_OK);
                    }else{
                        new ToastHelper(context).show(responseBaseModel.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }
}
