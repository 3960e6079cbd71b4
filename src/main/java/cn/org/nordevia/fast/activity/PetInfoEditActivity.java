/*
 * Drives one screen that either creates a pet or edits an existing one, chosen by the launching
 * intent's action and whether a Pet extra is present. The TextViews are the form's only store:
 * submitNewPet and updatePet read their text back and turn it into the numeric codes and strings
 * of a NewPet, then send it through RequestAPI. The avatar goes from gallery or camera to a crop
 * activity and is then uploaded; the returned URL is kept as the avatar ImageView's tag until a
 * request is built. In edit mode every picker or dialog confirmation sends the whole form at once.
 * After a successful add, the screen switches itself into edit mode with a Pet built locally from
 * the submitted values.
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
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.activity.BaseActivity;
import app.cache.PreferenceCache;
import app.dialog.ChoosePictureDialog;
import app.dialog.OnWeightConfirmListener;
import app.dialog.SetPetWeightDialog;
import app.dialog.SingleWheelDialog;
import app.dialog2.DeleteConfirmDialog;
import app.device.PetConstants;
import app.device.ToastHelper;

import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.NewPet;
import cn.org.nordevia.fast.model.Pet;
import cn.org.nordevia.fast.model.PetToken;
import cn.org.nordevia.fast.model.PetVariety;
import cn.org.nordevia.fast.model.User;
import cn.org.nordevia.fast.model.UserInfo;
import cn.org.nordevia.fast.network.NetConstants;
import cn.org.nordevia.fast.network.RequestAPI;
import cn.org.nordevia.fast.network.ResponseBaseModel;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the listener for three kinds of dialogs: the picture-source choice, the confirm callback
 * shared by the sex, sterilize and weight dialogs, and the delete confirmation.
 */
public class PetInfoEditActivity extends BaseActivity implements ChoosePictureDialog.PictureChoiceListener, OnWeightConfirmListener, DeleteConfirmDialog.DeleteConfirmListener {
    public static final String TAG = "PetInfoEditActivity";
    //添加宠物动作
    public static final String ACTION_ADD_NEW_PET = "action_add_new_pet";
    //编辑宠物动作
    public static final String ACTION_EDIT_PET = "action_edit_pet";
    //点击选择相机，跳转到相机获取图片
    public static final int REQUEST_CAMERA = 0;
    //点击选择图库，进入到图库选择图片
    public static final int REQUEST_PICK_IMAGE = 1;
    //剪切头像
    public static final int REQUEST_CROP_IMAGE = 3;
    //编辑宠物昵称
    public static final int REQUEST_EDIT_NICK_NAME = 101;
    //编辑宠物品种
    public static final int REQUEST_EDIT_VARIETY = 102;

    /**
     * Shares the value 1 with REQUEST_PICK_IMAGE without clashing, because permission results
     * arrive in onRequestPermissionsResult and picker results in onActivityResult.
     */
    public static final int REQUEST_PERMISSION = 1;
    //选择宠物头像
    public static final String CHOOSE_PICTURE = "choosePicture";
    //选择宠物性别
    public static final String SET_PET_SEX_TAG = "setPetSex";
    //选择是否绝育
    public static final String SET_STERILIZED_TAG = "setSterilized";
    //设置宠物体重
    public static final String SET_PET_WEIGHT_TAG = "setPetWeight";
    public static final int MAX_IMAGE_SIZE = 600;
    //要编辑的宠物
    public static final String EXTRA_EDIT_PET = "edit_pet";
    //存储权限
    public static String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * View references are filled in initViews, so none of them may be touched before onCreate has
     * called it.
     */
    public RelativeLayout headerLayout;
    //标题
    public TextView titleView;
    public LinearLayout avatarLayout;
    public ImageView avatarImage;
    public TextView nickNameView;
    public TextView sexView;
    public TextView varietyView;
    public TextView birthView;
    public TextView homeTimeView;
    public TextView sterilizeView;
    public TextView weightView;
    public FrameLayout bindChipLayout;
    public TextView bindChipStatusView;
    public TextView addPetView;
    public LinearLayout editPetLayout;
    public TextView editPetView;
    public TextView deletePetView;
    public PreferenceCache dataManager;
    /**
     * Replaced in initData by the launching intent's action, and set to ACTION_EDIT_PET once an
     * add succeeds, so later changes go to the update request.
     */
    public String action = ACTION_EDIT_PET;
    //暂时存储相机返回的图像地址
    public String photoPath;
    //暂时存储剪切完成后的图像地址
    public String cropPath;
    /**
     * Null while adding until the server accepts the new pet; initViews chooses between the add
     * and edit layouts by this field.
     */
    public Pet pet;
    //品种
    public PetVariety variety;
    //狗到家时间
    public Calendar homeTimeCalendar;
    //狗生日日期
    public Calendar birthCalendar = null;

    /**
     * Filled from the server's add response or copied from pet in bindChipEvent; while empty and
     * pet is null, chip binding is refused.
     */
    public String petUuid = "";

    /**
     * Static accessors used by the anonymous callbacks below to reach this activity's
     * methods.
     */
    public static boolean checkEditAction(PetInfoEditActivity petInfoEditActivity, String action) {
        return petInfoEditActivity.isEditAction(action);
    }

    public static void loadUserProfileOf(PetInfoEditActivity petInfoEditActivity, Context context, User user) {
        petInfoEditActivity.loadUserProfile(context, user);
    }

    public static void updatePetOf(PetInfoEditActivity petInfoEditActivity, Pet pet, String petUuid) {
        petInfoEditActivity.updatePet(pet, petUuid);
    }

    public static void saveUserInfoOf(PetInfoEditActivity petInfoEditActivity, UserInfo userInfo) {
        petInfoEditActivity.saveUserInfo(userInfo);
    }

    /**
     * 添加新宠物
     *
     * @param view
     */
    public void addNewPetEvent(View view) {
        // The add button is hidden after a successful submit, so this runs only while no pet
        // exists on the server.
        submitNewPet(this);
    }

    /**
     * 返回
     *
     * @param view
     */
    public void back(View view) {
        finish();
    }

    /**
     * bind芯片
     *
     * @param view
     */
    public void bindChipEvent(View view) {
        // A loaded or newly built pet wins; without one, a uuid left by an earlier add is enough
        // to continue.
        if (pet == null) {
            if (TextUtils.isEmpty(petUuid)) {
                new ToastHelper(this).show("请先添加宠物");
                return;
            }
        } else {
            petUuid = pet.getUuid();
        }
        Intent intent = new Intent(this, PetInfoAddTokenActivity.class);
        intent.putExtra("pet_uuid", petUuid);
        // The request code is matched in onActivityResult to read the returned token.
        startActivityForResult(intent, PetInfoAddTokenActivity.REQUEST_CODE);
    }

    /**
     * 删除宠物
     *
     * @param view
     */
    public void deletePetEvent(View view) {
        // The dialog itself deletes nothing; deletion starts only in onConfirm, which this
        // activity receives as the confirm listener.
        DeleteConfirmDialog dialog = DeleteConfirmDialog.newInstance("", "");
        dialog.setAutoClose(false);
        dialog.setConfirmListener(this);
        dialog.show(getSupportFragmentManager(), "delete_pet_dialog");
    }

    /**
     * 添加宠物头像
     *
     * @param view
     */
    public void editPetAvatarEvent(View view) {
        ChoosePictureDialog dialog = new ChoosePictureDialog(this);
        dialog.show(getSupportFragmentManager(), CHOOSE_PICTURE);
    }

    /**
     * 设置狗出生日期
     *
     * @param view
     */
    public void editPetBirth(View view) {
        // The picker is opened on today, while its range runs from 2000-01-01 up to the
        // home-arrival date, so a birth can never fall after the pet came home.
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        startDate.set(2000, 0, 1, 0, 0, 0);
        // Without a home date the upper bound becomes now, and that value stays in
        // homeTimeCalendar for later pickers.
        if (homeTimeCalendar == null) {
            homeTimeCalendar = Calendar.getInstance();
        }
        // A home date earlier than the range start would give an empty range, so the picker is not
        // opened; for example a home date in 1999 triggers the toast.
        if (startDate.getTimeInMillis() > homeTimeCalendar.getTimeInMillis()) {
            new ToastHelper(this).show(R.string.pet_info_note_date);
            return;
        }
        new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                Calendar calendar;
                //时间选择后回调
                calendar = Calendar.getInstance();
                calendar.setTime(date);
                birthCalendar = calendar;
                birthView.setText(new SimpleDateFormat("yyyy-MM-dd").format(date));
                // In edit mode each picked date goes to the server at once, together with all
                // other current form values.
                if (PetInfoEditActivity.checkEditAction(PetInfoEditActivity.this, action)) {
                    PetInfoEditActivity.updatePetOf(PetInfoEditActivity.this, pet, pet.getUuid());
                }
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false}).setTitleBgColor(getResources().getColor(R.color.colorWhite)).setContentTextSize(16).setSubmitColor(getResources().getColor(R.color.colorPrimaryDark)).setSubCalSize(14).setCancelColor(getResources().getColor(R.color.colorPrimaryDark)).setTextColorCenter(getResources().getColor(R.color.colorPrimaryDark)).setDate(selectedDate).setRangDate(startDate, homeTimeCalendar).isAlphaGradient(true).build().show();
    }

    /**
     * 保存宠物信息
     *
     * @param view
     */
    public void editPetEvent(View view) {
        // Does nothing in add mode, where pet is still null; new pets go through addNewPetEvent
        // instead.
        if (pet != null) {
            updatePet(pet, pet.getUuid());
        }
    }

    /**
     * 设置狗到家时间
     *
     * @param view
     */
    public void editPetHomeTime(View view) {
        // The range runs from the birth date to now, so a home date can never come before the
        // birth date.
        Calendar selectedDate = Calendar.getInstance();
        // Without a known birth, the lower bound falls back to 2000-01-01, matching the start of
        // the birth picker; birthView is not changed by this.
        if (birthCalendar == null) {
            birthCalendar = Calendar.getInstance();
            birthCalendar.set(2000, 0, 1, 0, 0, 0);
        }
        Calendar endDate = Calendar.getInstance();
        new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                //时间选择后回调
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // The stored calendar then bounds the birth picker, so a later birth choice cannot
                // pass this date.
                homeTimeCalendar = calendar;
                homeTimeView.setText(new SimpleDateFormat("yyyy-MM-dd").format(date));
                if (PetInfoEditActivity.checkEditAction(PetInfoEditActivity.this, action)) {
                    PetInfoEditActivity.updatePetOf(PetInfoEditActivity.this, pet, pet.getUuid());
                }
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false}).setTitleBgColor(getResources().getColor(R.color.colorWhite)).setContentTextSize(16).setSubmitColor(getResources().getColor(R.color.colorPrimaryDark)).setSubCalSize(14).setCancelColor(getResources().getColor(R.color.colorPrimaryDark)).setTextColorCenter(getResources().getColor(R.color.colorPrimaryDark)).setDate(selectedDate).setRangDate(birthCalendar, endDate).isAlphaGradient(true).build().show();
    }

    /**
     * 修改昵称
     *
     * @param view
     */
    public void editPetNickName(View view) {
        Intent intent = new Intent(this, EditPetNameActivity.class);
        String nick = nickNameView.getText().toString();
        // The add-mode placeholder text is not passed on, so the name editor opens empty rather
        // than showing it.
        intent.putExtra("pet_nick_name", nick.equals(getResources().getString(R.string.pet_info_add_default)) ? "" : nick);
        intent.setAction(action);
        // The pet goes along only for edits; in add mode the editor gets just the action and the
        // name.
        if (action.equals(ACTION_EDIT_PET)) {
            intent.putExtra(EXTRA_EDIT_PET, pet);
        }
        startActivityForResult(intent, REQUEST_EDIT_NICK_NAME);
    }

    /**
     * 设置性别
     *
     * @param view
     */
    public void editPetSex(View view) {
        // These two literals must match those compared in onWeightConfirmed, which maps them to
        // the entries of the pet_sex array.
        List<String> list = new ArrayList<>();
        list.add("公");
        list.add("母");
        SingleWheelDialog dialog = new SingleWheelDialog(PetConstants.PetAction.ACTION_SEX, list);
        dialog.setListener(this);
        dialog.show(getSupportFragmentManager(), SET_PET_SEX_TAG);
    }

    /**
     * 是否绝育
     *
     * @param view
     */
    public void editPetSterilize(View view) {
        // The chosen literal is shown as is and later compared by the same text in updatePet and
        // submitNewPet, so the three places must agree.
        List<String> list = new ArrayList<>();
        list.add("已绝育");
        list.add("未绝育");
        SingleWheelDialog dialog = new SingleWheelDialog(PetConstants.PetAction.ACTION_STERILIZE, list);
        dialog.setListener(this);
        dialog.show(getSupportFragmentManager(), SET_STERILIZED_TAG);
    }

    /**
     * 设置品种
     *
     * @param view
     */
    public void editPetVariety(View view) {
        // The chosen variety comes back in onActivityResult under REQUEST_EDIT_VARIETY.
        Intent intent = new Intent(this, PetVarietiesActivity.class);
        startActivityForResult(intent, REQUEST_EDIT_VARIETY);
    }

    /**
     * 设置狗体重
     *
     * @param view
     */
    public void editPetWeight(View view) {
        // The weight comes back through onWeightConfirmed under ACTION_WEIGHT, without a unit; the
        // unit is appended there.
        SetPetWeightDialog dialog = new SetPetWeightDialog(PetConstants.PetAction.ACTION_WEIGHT);
        dialog.setWeightListener(this);
        dialog.show(getSupportFragmentManager(), SET_PET_WEIGHT_TAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Every branch that is not cut short by a return still ends in the super call below.
        switch (requestCode) {
            case REQUEST_PICK_IMAGE:
                if (resultCode == RESULT_OK) {
                    // A gallery URI needs no extra grant flags, hence false for the camera flag.
                    Uri imageUri = data.getData();
                    launchCrop(false, imageUri);
                }
                break;
            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    // The camera wrote to the file made in createImageFile, so its path is read
                    // from photoPath rather than from the result intent. The authority passed to
                    // getUriForFile is the package name, and a provider with that authority must
                    // be declared, or the call throws.
                    File file = new File(photoPath);
                    Uri imageUri = FileProvider.getUriForFile(this, getPackageName(), file);
                    launchCrop(true, imageUri);
                }
                break;
            case REQUEST_CROP_IMAGE:
                if (resultCode == RESULT_OK) {
                    // cropPath was set when the crop intent was built; a cancelled crop clears it
                    // so no stale path remains.
                    uploadAvatar(this, cropPath);
                } else {
                    cropPath = "";
                }
                break;
            case REQUEST_EDIT_NICK_NAME:
                if (resultCode != RESULT_OK) {
                    return;
                }
                String newName = data.getStringExtra("pet_nick_name");
                // An empty name is ignored and the old text stays.
                if (TextUtils.isEmpty(newName)) {
                    return;
                }
                nickNameView.setText(newName);
                // In edit mode the caller gets RESULT_OK; no update request is sent from here.
                if (isEditAction(action)) {
                    setResult(RESULT_OK);
                }
                break;
            case REQUEST_EDIT_VARIETY:
                if (resultCode != RESULT_OK) {
                    return;
                }
                // A missing variety extra leaves variety null and the text unchanged, yet the
                // edit-mode update below still runs.
                variety = data.getParcelableExtra("pet_variety");
                if (variety != null) {
                    varietyView.setText(variety.getName());
                }
                if (isEditAction(action)) {
                    updatePet(pet, pet.getUuid());
                }
                break;
            // The returned token is kept as the status view's tag, where both request builders
            // read it.
            case PetInfoAddTokenActivity.REQUEST_CODE:
                if(resultCode == RESULT_OK){
                    PetToken token = data.getParcelableExtra("pet_token");
                    if(token != null){
                        bindChipStatusView.setText(R.string.pet_info_edit_binded);
                        bindChipStatusView.setTag(token);
                    } else{
                        bindChipStatusView.setText(R.string.pet_info_bind_default);
                    }
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColorWithLightFlag(this, R.color.colorWhite, false);
        setContentView(R.layout.activity_pet_info_edit);
        // A screen recreated while the camera or crop app was in front gets its paths back here.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photo_path");
            cropPath = savedInstanceState.getString("crop_path");
        }
        // initData must come first, because initViews chooses its layout and parses dates by pet
        // and action.
        initData();
        initViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The paths are kept so the result of the camera or crop app can still be handled after
        // the activity is recreated.
        outState.putString("photo_path", photoPath);
        outState.putString("crop_path", cropPath);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION) {
            // Only the first entry, read storage, is checked; refusing it closes the screen. An
            // interrupted request brings empty arrays and leaves the screen open.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                finish();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 是否编辑动作
     *
     * @param act
     * @return
     */
    private boolean isEditAction(String act) {
        return act.equals(ACTION_EDIT_PET);
    }

    @Override
    public void onGalleryClick() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @Override
    public void onCameraClick() {
        dispatchTakePicture();
    }

    public void requestStoragePermission(Activity activity) {
        // Only write access is checked; when it is missing, both read and write are requested
        // together.
        if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_PERMISSION);
        }
    }

    private boolean needsRuntimePermission() {
        // Runtime permission requests exist only on Android 6.0 (API 23) and later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 调用相机拍照
     */
    private void dispatchTakePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (intent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // With EXTRA_OUTPUT set, the camera writes the full image into this file, which
                // onActivityResult then finds through photoPath.
                Uri imageUri = FileProvider.getUriForFile(this, getPackageName(), photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, REQUEST_CAMERA);
            }
        }
    }

    private void initViews() {
        // The title is first set to the add text and then overwritten below when a pet is being
        // edited.
        headerLayout = findViewById(R.id.header);
        headerLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        titleView = findViewById(R.id.textViewTitle);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.pet_info_add_pet);
        avatarLayout = findViewById(R.id.llayoutPetAvatar);
        avatarImage = findViewById(R.id.imagePetAvatar);
        nickNameView = findViewById(R.id.textViewNickName);
        sexView = findViewById(R.id.textViewSex);
        varietyView = findViewById(R.id.textViewVariety);
        birthView = findViewById(R.id.textViewBirth);
        homeTimeView = findViewById(R.id.textViewHomeTime);
        sterilizeView = findViewById(R.id.textViewSterilize);
        weightView = findViewById(R.id.textViewWeight);
        bindChipStatusView = findViewById(R.id.textViewIsBindChip);
        bindChipLayout = findViewById(R.id.frameLayoutBindChip);
        editPetLayout = findViewById(R.id.linearLayoutEditPet);
        addPetView = findViewById(R.id.textViewAddPet);
        deletePetView = findViewById(R.id.textViewDeletePet);
        editPetView = findViewById(R.id.textViewEditPet);
        if (pet == null) {
            titleView.setText(R.string.pet_info_add_pet);
            addPetView.setVisibility(View.VISIBLE);
            editPetLayout.setVisibility(View.GONE);
        } else {
            titleView.setText(R.string.pet_info_edit_pet);
            addPetView.setVisibility(View.GONE);
            editPetLayout.setVisibility(View.VISIBLE);

            // The placeholder shows until the avatar loads, and also when the pet has no avatar.
            Glide.with(this).load(pet.getAvatar()).placeholder(R.drawable.ic_avatar_default_pet).into(avatarImage);
            nickNameView.setText(pet.getNickName());
            // Sex code 1 shows the first pet_sex entry, 2 the second, and any other value the
            // third; updatePet reverses this mapping, so for example code 0 shows the third entry
            // and is sent back as 0.
            int sex = pet.getSex();
            if (sex == 1) {
                sexView.setText(getResources().getStringArray(R.array.pet_sex)[0]);
            } else if (sex == 2) {
                sexView.setText(getResources().getStringArray(R.array.pet_sex)[1]);
            } else {
                sexView.setText(getResources().getStringArray(R.array.pet_sex)[2]);
            }
            // Rebuilding the variety from the pet lets updatePet send the existing variety id even
            // if the user never opens the variety picker.
            if (isEditAction(action)) {
                variety = new PetVariety();
                variety.setId(pet.getVarietyId());
                variety.setName(pet.getVarietyName());
            }
            varietyView.setText(pet.getVarietyName());
            birthView.setText(pet.getBirth());
            // Parsing the shown birth text into birthCalendar makes it the lower bound of the
            // home-date picker; text that does not parse as yyyy-MM-dd leaves birthCalendar null.
            if (isEditAction(action)) {
                String birth = birthView.getText().toString();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date date = simpleDateFormat.parse(birth);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    birthCalendar = calendar;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            homeTimeView.setText(pet.getHomeTime());
            // Likewise the parsed home date becomes the upper bound of the birth picker; a failed
            // parse leaves homeTimeCalendar unset.
            if (isEditAction(action)) {
                String homeTime = homeTimeView.getText().toString();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date date = simpleDateFormat.parse(homeTime);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    homeTimeCalendar = calendar;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // Sterilize code 1 shows as sterilized, 2 as not sterilized, and anything else as
            // unknown, which the request builders send back as 0.
            if(pet.getIsSterilize() == 1) {
                sterilizeView.setText("已绝育");
            } else if(pet.getIsSterilize() == 2) {
                sterilizeView.setText("未绝育");
            } else {
                sterilizeView.setText("未知");
            }
            // The "Kg" suffix added here is stripped again before sending. A missing weight keeps
            // the placeholder, which updatePet does not send.
            if (!TextUtils.isEmpty(pet.getWeight())) {
                weightView.setText(pet.getWeight() + "Kg");
            }
            // Only a bind flag of 1 counts as bound; the token tag stays empty because the
            // server's token is not loaded here.
            if(pet.getIsBind() == 1) {
                bindChipStatusView.setText(R.string.pet_info_edit_binded);
            } else{
                bindChipStatusView.setText(R.string.pet_info_bind_default);
            }
        }
    }

    /**
     * 创建拍照用的图片文件
     */
    private File createImageFile() throws IOException {
        // createTempFile adds a unique suffix to the timestamped prefix, so two photos taken in
        // the same second still get different files in the app's own pictures folder.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG" + "_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        // Save the path for use when the camera returns
        photoPath = image.getAbsolutePath();
        return image;
    }

    private void uploadAvatar(final Context context, final String avatarPath) {
        // Three failure layers are checked in turn: HTTP status, a missing body, then the API's
        // own code; each one shows a toast and stops.
        RequestAPI.uploadPathImage(context, avatarPath, new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.code() != NetConstants.RST_HTTP_OK) {
                    new ToastHelper(context).show(response.message());
                    return;
                }
                ResponseBaseModel responseBaseModel = (ResponseBaseModel) response.body();
                if (responseBaseModel == null) {
                    new ToastHelper(context).show("Can not get the RESTful response, please contact developer to debug.");
                    return;
                }
                if (responseBaseModel.getCode() != NetConstants.RST_OK) {
                    new ToastHelper(context).show(responseBaseModel.getMessage());
                    return;
                }
                // The uploaded image's URL becomes the avatar view's tag, which both request
                // builders read as the avatar to send.
                String uri = (String) responseBaseModel.getData();
                avatarImage.setTag(uri);
                Glide.with(PetInfoEditActivity.this).load(uri).into(avatarImage);
                // While adding, pet is still null, so the URL only waits in the tag until
                // submitNewPet sends it.
                if (pet != null) {
                    updatePetOf(PetInfoEditActivity.this, pet, pet.getUuid());
                }
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * 更新宠物
     *
     * @param pet
     */
    private void updatePet(Pet pet, final String petUuid) {
        // Every field is read back from the views, so the request reflects what is on screen
        // rather than the pet object.
        NewPet newPet = new NewPet();
        String avator = (String) avatarImage.getTag();
        // Without a new upload the pet's current avatar is sent again.
        if (TextUtils.isEmpty(avator)) {
            newPet.setAvatar(pet.getAvatar());
        } else {
            newPet.setAvatar(avator);
        }
        String petNickName = nickNameView.getText().toString();
        // Unlike submitNewPet, a missing nickname, sex or birth makes this return silently, so no
        // request is sent and no toast is shown.
        if (TextUtils.isEmpty(petNickName) || petNickName.equals(getResources().getString(R.string.pet_info_add_default))) {
            return;
        }
        newPet.setNickName(petNickName);
        String sexString = sexView.getText().toString();
        if (TextUtils.isEmpty(sexString) || sexString.equals(getResources().getString(R.string.pet_info_add_choose_default))) {
            return;
        }
        // Text matching the first pet_sex entry gives 1, the second gives 2, and anything else,
        // such as the third entry, gives 0.
        String[] stringArray = getResources().getStringArray(R.array.pet_sex);
        if (stringArray[0].equals(sexString)) {
            newPet.setSex(1);
        } else if (stringArray[1].equals(sexString)) {
            newPet.setSex(2);
        } else {
            newPet.setSex(0);
        }
        if (variety == null) {
            newPet.setVarietyId(newPet.getVarietyId());
        } else {
            newPet.setVarietyId((int) variety.getId());
        }
        // The birth text is sent as shown, in the yyyy-MM-dd form written by the picker or loaded
        // from the pet.
        String birthDate = birthView.getText().toString();
        if (TextUtils.isEmpty(birthDate) || birthDate.equals(getResources().getString(R.string.pet_info_add_choose_default))) {
            return;
        }
        newPet.setBirth(birthDate);
        // The home date, sterilize state and weight are optional; when their text is empty the
        // field is left unset in the request.
        String homeTime = homeTimeView.getText().toString();
        if (!TextUtils.isEmpty(homeTime)) {
            newPet.setHomeTime(homeTime);
        }
        String sterilize = sterilizeView.getText().toString();
        if (!TextUtils.isEmpty(sterilize)) {
            // Text matching neither sterilize literal, such as the unknown label, is sent as 0.
            if("已绝育".equals(sterilize)) {
                newPet.setIsSterilize(1);
            } else if("未绝育".equals(sterilize)){
                newPet.setIsSterilize(2);
            } else {
                newPet.setIsSterilize(0);
            }
        }
        String weight = weightView.getText().toString();
        // As in submitNewPet, the weight placeholder is never sent as a weight.
        if (!TextUtils.isEmpty(weight) && !getResources().getString(R.string.pet_info_add_choose_default).equals(weight)) {
            // The display unit is removed before sending, so "12.5Kg" goes out as "12.5".
            newPet.setWeight(weight.replace("Kg", ""));
        }
        PetToken token = (PetToken) bindChipStatusView.getTag();
        new Gson().toJson(newPet);
        // The pet's uuid is appended to the dog path to address this one pet.
        final String uri = "api/v1/dog/" + petUuid;
        RequestAPI.editDog(this, uri, newPet, new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.code() != NetConstants.RST_HTTP_OK) {
                    new ToastHelper(PetInfoEditActivity.this).show(response.message());
                    return;
                }
                ResponseBaseModel responseBaseModel = (ResponseBaseModel) response.body();
                if (responseBaseModel == null) {
                    new ToastHelper(PetInfoEditActivity.this).show("Can not get the RESTful response, please contact developer to debug.");
                    return;
                }
                if (responseBaseModel.getCode() != NetConstants.RST_OK) {
                    new ToastHelper(PetInfoEditActivity.this).show(responseBaseModel.getMessage());
                    return;
                }

                // Success only sets RESULT_OK so the caller can refresh; the screen stays open for
                // further edits.
                setResult(RESULT_OK);
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {

            }
        });

    }

    /**
     * Asks the system crop activity for a square 1:1 crop at 300 by 300 pixels, written as JPEG to
     * a timestamped file in a folder on shared external storage. The path is also stored in
     * cropPath so onActivityResult can upload it when the crop succeeds.
     */
    private Intent buildCropIntent(boolean isCamera, Uri src) {
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(src, "image/*");
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("outputX", 300);
        cropIntent.putExtra("outputY", 300);
        cropIntent.putExtra("return-data", true);
        String path = Environment.getExternalStorageDirectory() + File.separator + "sea" + File.separator;
        DateFormat formatter = new DateFormat();
        path = path + "crop_" + formatter.format("yyyyMMddhhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
        cropPath = path;
        File file = new File(path);
        File folder = file.getParentFile();
        // The output folder is created on first use so the crop app has somewhere to write.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        // A FileProvider URI from the camera path can be read by the crop app only with these
        // grants; gallery URIs are passed without them.
        if (isCamera) {
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        return cropIntent;
    }

    //裁剪图片
    private void launchCrop(boolean isCamera, Uri uri) {
        // The result arrives in onActivityResult under REQUEST_CROP_IMAGE.
        startActivityForResult(buildCropIntent(isCamera, uri), REQUEST_CROP_IMAGE);
    }

    private void deletePetFromServer(final String petUuid) {
        // Uses the same per-pet path as the update; on success the caller gets RESULT_OK and this
        // screen closes.
        String uri = "api/v1/dog/" + petUuid;
        RequestAPI.deleteDog(this, uri, new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.code() != NetConstants.RST_HTTP_OK) {
                    new ToastHelper(PetInfoEditActivity.this).show(response.message());
                    return;
                }
                ResponseBaseModel responseBaseModel = (ResponseBaseModel) response.body();
                if (responseBaseModel == null) {
                    new ToastHelper(PetInfoEditActivity.this).show("Can not get the RESTful response, please contact developer to debug.");
                    return;
                }
                if (responseBaseModel.getCode() != NetConstants.RST_OK) {
                    new ToastHelper(PetInfoEditActivity.this).show(responseBaseModel.getMessage());
                    return;
                }
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        //判断是否请求权限
        if (needsRuntimePermission()) {
            requestStoragePermission(this);
        }
        // The preference cache is taken from the application context, so it does not hold on to
        // this activity.
        dataManager = PreferenceCache.getInstance(this.getApplicationContext());
        Intent intent = getIntent();
        if (intent != null) {
            // Both values come from the launching intent; no Pet extra means the screen opens in
            // add mode.
            action = intent.getAction();
            pet = intent.getParcelableExtra(EXTRA_EDIT_PET);
        }
    }

    /**
     * 新增宠物
     *
     * @param context
     */
    private void submitNewPet(final Context context) {
        // Unlike updatePet, each missing required value shows its own toast. Avatar, nickname,
        // sex, variety and birth are required, in that order; home date, sterilize state and
        // weight are optional.
        final NewPet newPet = new NewPet();
        String avator = (String) avatarImage.getTag();
        if (TextUtils.isEmpty(avator)) {
            new ToastHelper(context).show(R.string.pet_info_note_set_avatar);
            return;
        }

        newPet.setAvatar(avator);
        String petNickName = nickNameView.getText().toString();
        if (TextUtils.isEmpty(petNickName) || petNickName.equals(getResources().getString(R.string.pet_info_add_default))) {
            new ToastHelper(context).show(R.string.pet_info_note_input_nickname);
            return;
        }
        newPet.setNickName(petNickName);

        String sexString = sexView.getText().toString();
        if (TextUtils.isEmpty(sexString) || sexString.equals(getResources().getString(R.string.pet_info_add_choose_default))) {
            new ToastHelper(context).show(R.string.pet_info_note_select_sex);
            return;
        }
        String[] stringArray = getResources().getStringArray(R.array.pet_sex);
        if (stringArray[0].equals(sexString)) {
            newPet.setSex(1);
        } else if (stringArray[1].equals(sexString)) {
            newPet.setSex(2);
        } else {
            newPet.setSex(0);
        }
        // Adding needs an explicitly picked variety, because there is no existing pet to take one
        // from.
        if (variety == null) {
            new ToastHelper(context).show(R.string.pet_info_note_select_variety);
            return;
        }
        newPet.setVarietyId((int) variety.getId());
        String birthDate = birthView.getText().toString();
        if (TextUtils.isEmpty(birthDate) || birthDate.equals(getResources().getString(R.string.pet_info_add_choose_default))) {
            new ToastHelper(context).show(R.string.pet_info_note_set_birth);
            return;
        }
        newPet.setBirth(birthDate);
        String homeTime = homeTimeView.getText().toString();
        if (!TextUtils.isEmpty(homeTime)) {
            newPet.setHomeTime(homeTime);
        }
        String sterilize = sterilizeView.getText().toString();
        if (!TextUtils.isEmpty(sterilize)) {
            if("已绝育".equals(sterilize)) {
                newPet.setIsSterilize(1);
            } else if("未绝育".equals(sterilize)){
                newPet.setIsSterilize(2);
            } else {
                newPet.setIsSterilize(0);
            }
        }
        String weight = weightView.getText().toString();
        if (!TextUtils.isEmpty(weight) && !getResources().getString(R.string.pet_info_add_choose_default).equals(weight)) {
            newPet.setWeight(weight.replace("Kg", ""));
        }

        PetToken token = (PetToken) bindChipStatusView.getTag();
        // send a request to server to create a new dog.
        Log.i("PetInfoEditActivity", "mPet info : " + new Gson().toJson(newPet));
        // The server answers with the new pet's data, and the handler below reads its uuid from
        // it.
        RequestAPI.addDog(context, newPet, new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.code() != NetConstants.RST_HTTP_OK) {
                    new ToastHelper(context).show(response.message());
                    return;
                }
                ResponseBaseModel responseBaseModel = (ResponseBaseModel) response.body();
                if (responseBaseModel == null) {
                    new ToastHelper(context).show("Can not get the RESTful response, please contact developer to debug.");
                    return;
                }
                if (responseBaseModel.getCode() != NetConstants.RST_OK) {
                    new ToastHelper(context).show(responseBaseModel.getMessage());
                    return;
                }
                if (responseBaseModel.getCode() != NetConstants.RST_OK) {
                    new ToastHelper(context).show(responseBaseModel.getMessage());
                    return;
                }

                // The data is read as a JSON object, and its uuid becomes the key for later
                // updates, deletes and chip binding.
                JsonObject petData = (JsonObject) responseBaseModel.getData();
                petUuid = petData.get("uuid").getAsString();
                Log.i(TAG, "add the dog success! The uuid is : " + petUuid);
                // The user profile is reloaded from the server so the cached user info matches the
                // server after the add.
                User user = PreferenceCache.getInstance(context).getUser();
                if (user != null) {
                    loadUserProfile(context, user);
                }
                // From here the screen acts as an editor: later picker changes call updatePet with
                // this uuid, and the buttons switch to edit and delete.
                action = ACTION_EDIT_PET;
                // The local pet is built from the values just submitted rather than from the
                // server's reply.
                pet = new Pet();
                pet.setUuid(petUuid);
                pet.setAvatar(newPet.getAvatar());
                pet.setNickName(newPet.getNickName());
                pet.setSex(newPet.getSex());
                pet.setVarietyId(newPet.getVarietyId());
                pet.setBirth(newPet.getBirth());
                pet.setHomeTime(newPet.getHomeTime());
                pet.setIsSterilize(newPet.getIsSterilize());
                pet.setWeight(newPet.getWeight());
                addPetView.setVisibility(View.GONE);
                editPetLayout.setVisibility(View.VISIBLE);
                deletePetView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onFailure(Call call, Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * The result is written to the preference cache through saveUserInfo, and RESULT_OK tells the
     * caller that data changed.
     */
    private void loadUserProfile(final Context context, User user) {
        String uri = "api/v1/user/";
        RequestAPI.getUserProfile(context, uri, new Callback() {

            @Override
            public void onResponse(Call call, Response response) {
                if (response.code() != NetConstants.RST_HTTP_OK) {
                    new ToastHelper(context).show(response.message());
                    return;
                }
                ResponseBaseModel responseBaseModel = (ResponseBaseModel) response.body();
                if (responseBaseModel == null) {
                    new ToastHelper(context).show("Can not get the RESTful response, please contact developer to debug.");
                    return;
                }
                if (responseBaseModel.getCode() != NetConstants.RST_OK) {
                    new ToastHelper(context).show(responseBaseModel.getMessage());
                    return;
                }
                // A response without user data stops here, leaving the cached info untouched.
                UserInfo userInfo = (UserInfo) responseBaseModel.getData();
                if (userInfo == null) {
                    return;
                }
                saveUserInfo(userInfo);
                setResult(RESULT_OK);
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * 同步用户信息
     *
     * @param userInfo
     */
    private void saveUserInfo(UserInfo userInfo) {
        PreferenceCache.getInstance(this).saveUserInfo(userInfo);
    }

    @Override
    public void onWeightConfirmed(PetConstants.PetAction petAction, String listInfo) {
        if (TextUtils.isEmpty(listInfo)) {
            return;
        }
        switch (petAction) {
            case ACTION_SEX:
                // The dialog's literal is turned into the matching pet_sex entry so the request
                // builders can map it to a code.
                if("公".equals(listInfo)){
                    sexView.setText(getResources().getStringArray(R.array.pet_sex)[0]);
                } else if("母".equals(listInfo)){
                    sexView.setText(getResources().getStringArray(R.array.pet_sex)[1]);
                } else{
                    sexView.setText(getResources().getStringArray(R.array.pet_sex)[2]);
                }
                break;
            case ACTION_STERILIZE:
                sterilizeView.setText(listInfo);
                break;
            case ACTION_WEIGHT:
                // The unit is appended for display only; the request builders strip it again
                // before sending.
                weightView.setText(listInfo + "Kg");
                break;
        }
        // In edit mode each confirmation sends the whole current form to the server at once.
        if (isEditAction(action)) {
            updatePet(pet, pet.getUuid());
        }
    }

    @Override
    public void onConfirm() {
        // In add mode before a successful submit, pet is null and confirming does nothing.
        if (pet != null) {
            deletePetFromServer(pet.getUuid());
        }
    }
}
