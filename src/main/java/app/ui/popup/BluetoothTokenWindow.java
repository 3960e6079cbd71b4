/*
 * Scans for a pet's Bluetooth tag and opens the walk screen once the tag's address is seen.
 * bindPet stores the pet and derives token, a formatted MAC address, from it. startScan switches
 * the views to the scanning state, starts the scan (or asks for location permission first), and
 * posts timeoutTask on the handler the caller supplied. Scan results arrive through
 * onDevicesScanned and reach matchToken, which calls showMatchResult(true) when an address equals
 * token. The failure view comes from showMatchResult(false). One shared window is cached in a
 * static field, and reset clears it. setHandler and setTimeoutTask must be called before
 * startScan.
 */
package app.ui.popup;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.clockin.HomeFragment;
import app.device.AppConstants;
import app.device.AppUtils;

import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.activity.WalkDogPrepareActivity;
import cn.org.nordevia.fast.model.Pet;
import cn.org.nordevia.fast.model.SeaBluetoothDevice;
import cn.org.nordevia.fast.service.ScanBluetoothDevicesService;

import com.makeramen.roundedimageview.RoundedImageView;

import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BluetoothTokenWindow extends PopupWindow {

    private final static String TAG = "BluetoothTokenWindow";

    /**
     * Filled by getInstance and set back to null by reset. Windows built directly with the public
     * constructor are not cached here.
     */
    private static BluetoothTokenWindow instance;

    private Pet pet;
    /**
     * The pet's MAC address after AppUtils.formatMacAddress. matchToken compares scanned addresses
     * to it with equals, so the scanned format must match exactly. It is null when bindPet gets a
     * null pet.
     */
    private String token;
    private SeaBluetoothDevice device;

    private RoundedImageView avatarImage;
    private TextView nickNameText;
    private LinearLayout scanLayout;
    private ImageView scanAnimImage;
    private TextView noteText;
    private TextView walkDirectlyText;
    private FrameLayout backLayout;
    private Button matchButton;
    private Button reMatchButton;
    private Button walkButton;
    private TextView tokenIdText;

    private PrepareWalkNoteWindow.OnReChooseListener reChooseListener;
    private PrepareWalkNoteWindow.OnConfirmListener confirmListener;

    /**
     * Supplied by the caller. startScan posts timeoutTask on it, and the back button and a
     * successful match remove it.
     */
    private Handler handler;
    private Runnable timeoutTask;

    public void setReChooseListener(PrepareWalkNoteWindow.OnReChooseListener reChooseListener) {
        this.reChooseListener = reChooseListener;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setConfirmListener(PrepareWalkNoteWindow.OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public Runnable getTimeoutTask() {
        return timeoutTask;
    }

    public void setTimeoutTask(Runnable timeoutTask) {
        this.timeoutTask = timeoutTask;
    }

    /**
     * Synchronized, so two first calls at the same time still build only one window. After the
     * first call the context argument is ignored and the cached window is returned.
     */
    public static synchronized BluetoothTokenWindow getInstance(Context context) {
        if (instance == null) {
            instance = new BluetoothTokenWindow(context);
        }
        return instance;
    }

    public BluetoothTokenWindow(Context context) {
        super(context);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(true);
        setFocusable(true);
        setClippingEnabled(false);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(LayoutInflater.from(context).inflate(R.layout.window_prepare_walk_pet_token, null, false));
        initViews(context);
    }

    private void initViews(final Context context) {
        View contentView = getContentView();
        avatarImage = contentView.findViewById(R.id.imageViewPetAvatar);
        nickNameText = contentView.findViewById(R.id.textViewPetNickName);
        scanLayout = contentView.findViewById(R.id.llayoutScanBleNote);
        scanAnimImage = contentView.findViewById(R.id.imageViewScanBleAnimation);
        ((AnimationDrawable) scanAnimImage.getDrawable()).start();
        noteText = contentView.findViewById(R.id.textViewNoteInfo);
        walkDirectlyText = contentView.findViewById(R.id.textViewNoteWalkPetDirectly);
        backLayout = contentView.findViewById(R.id.mFrameLayoutBack);
        // Back runs in this order: notify the re-choose listener, cancel the pending timeout, stop
        // the BLE scan action, clear the cached instance, then close the window.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reChooseListener != null) {
                    reChooseListener.onReChoose();
                }
                if (handler != null) {
                    handler.removeCallbacks(timeoutTask);
                }
                ScanBluetoothDevicesService.stopActionScanBle(context.getApplicationContext());
                reset();
                dismiss();
            }
        });
        matchButton = contentView.findViewById(R.id.buttonMatchPetToken);
        // Stays disabled until showMatchResult(true) enables it.
        matchButton.setEnabled(false);
        reMatchButton = contentView.findViewById(R.id.buttonReMatch);
        walkButton = contentView.findViewById(R.id.buttonWalkDog);
        tokenIdText = contentView.findViewById(R.id.textViewBluttoothTokenId);
        reMatchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-match switches the shared service action to BLE-only scanning before starting
                // the scan again.
                HomeFragment.serviceAction = AppConstants.ACTION_SCAN_BLE;
                startScan(context);
            }
        });
    }

    public void onDevicesScanned(ArrayList<SeaBluetoothDevice> data) {
        // A null result list is ignored. With no pet bound, matchToken returns without checking
        // anything.
        if (data != null) {
            matchToken(data, pet);
        }
    }

    private void matchToken(ArrayList<SeaBluetoothDevice> data, @NonNull Pet pet) {
        if (pet == null) {
            return;
        }
        // The loop does not stop early, so every device whose address equals token triggers
        // showMatchResult(true).
        for (SeaBluetoothDevice device : data) {
            if (device.getBluetoothDevice().getAddress().equals(token)) {
                Log.i(TAG, "isMatchBindedPetToken(ArrayList<SeaBluetoothDevice> data, @NonNull Pet pet)");
                showMatchResult(getContentView().getContext(), true);
            }
        }
    }

    /**
     * A null context does nothing. Otherwise the scanning note, the animation, the token label and
     * the match button are shown, and the re-match and walk-directly views are hidden.
     */
    public void startScan(Context context) {
        if (context == null) {
            return;
        }
        setNoteText(pet);
        scanLayout.setVisibility(View.VISIBLE);
        ((AnimationDrawable) scanAnimImage.getDrawable()).start();
        tokenIdText.setVisibility(View.VISIBLE);
        walkDirectlyText.setVisibility(View.GONE);
        matchButton.setVisibility(View.VISIBLE);
        reMatchButton.setVisibility(View.GONE);
        // On API 23 and above this branch only requests ACCESS_FINE_LOCATION with
        // REQUEST_CODE_SCAN; the scan service is started only in the else branch. The cast needs
        // an Activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Activity activity = (Activity) context;
            activity.requestPermissions(new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION},
                    AppConstants.REQUEST_CODE_SCAN);
        } else {
            // Starts the service with the configured scan duration, the tag constant and the token
            // to look for.
            ScanBluetoothDevicesService.startBoth(
                    context.getApplicationContext(),
                    AppConstants.scanDurationMs, AppConstants.BIO_TAG, token);
        }
        // The timeout is posted on both paths and fires after scanPeriodMs. handler must be
        // non-null by this point.
        handler.postDelayed(timeoutTask, AppConstants.scanPeriodMs);
    }

    public void showMatchResult(Context context, boolean isMatched) {
        // On a match the view shows the pet's raw MAC address, stops the animation and cancels the
        // timeout. It then selects the combined service action and opens the walk screen without
        // waiting for a button press.
        if (isMatched) {
            noteText.setText(R.string.note_walk_pet);
            tokenIdText.setVisibility(View.VISIBLE);
            tokenIdText.setText(pet.getMacAddr());
            matchButton.setVisibility(View.VISIBLE);
            matchButton.setEnabled(true);
            reMatchButton.setVisibility(View.GONE);
            ((AnimationDrawable) scanAnimImage.getDrawable()).stop();
            scanLayout.setVisibility(View.GONE);
            walkDirectlyText.setVisibility(View.GONE);
            if (handler != null) {
                handler.removeCallbacks(timeoutTask);
            }
            HomeFragment.serviceAction = AppConstants.ACTION_BOTH;
            startWalkActivity(context, pet);
        } else {
            // These literals are used only when context is null; otherwise both parts come from
            // string resources.
            String pre = "未找到", suffix = "的犬牌，请检查犬牌是否在附近并重试";
            if (context != null) {
                pre = context.getString(R.string.note_walk_pet_scan_token_fail_pre);
                suffix = context.getString(R.string.note_walk_pet_scan_token_fail_suffix);
            }
            SpannableString styledNote = new SpannableString(pre + pet.getNickName() + suffix);
            // Only the nickname is bold. For example, if pre is 3 characters long and the nickname
            // is "Max", the span covers indices 3 to 6. pet must be non-null here.
            styledNote.setSpan(new StyleSpan(Typeface.BOLD), pre.length(), pre.length() + pet.getNickName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            noteText.setText(styledNote);
            tokenIdText.setVisibility(View.GONE);
            tokenIdText.setText("");
            matchButton.setVisibility(View.GONE);
            matchButton.setEnabled(false);
            reMatchButton.setVisibility(View.VISIBLE);
            ((AnimationDrawable) scanAnimImage.getDrawable()).stop();
            scanLayout.setVisibility(View.GONE);
            walkDirectlyText.setVisibility(View.VISIBLE);
            // Stops the BLE scan action only while the window is showing.
            if (isShowing() && context != null) {
                ScanBluetoothDevicesService.stopActionScanBle(context.getApplicationContext());
            }
        }
    }

    /**
     * Leaves the note unchanged when pet is null, when the birth date is empty, or when it does
     * not parse as yyyy-MM-dd.
     */
    private void setNoteText(Pet pet) {
        if (pet == null) {
            return;
        }
        if (!TextUtils.isEmpty(pet.getBirth())) {
            try {
                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
                Date birthday = sf.parse(pet.getBirth());
                // pets at most 60 days old get the baby note
                if ((((new Date().getTime()) - birthday.getTime()) / (1000 * 60 * 60 * 24)) <= 60) {
                    noteText.setText(R.string.note_walk_pet_baby);
                } else {
                    noteText.setText(R.string.note_walk_pet);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public void bindPet(final Context context, final Pet pet) {
        this.pet = pet;
        // token becomes null when pet is null, and no device then matches.
        this.token = pet != null ? AppUtils.formatMacAddress(pet.getMacAddr()) : null;
        if (pet != null) {
            nickNameText.setText(pet.getNickName());
            Glide.with(context)
                    .load(pet.getAvatar())
                    .placeholder(R.drawable.ic_avatar_default_pet)
                    .into(avatarImage);
            setNoteText(pet);
        }
        // Both listeners capture this call's context and pet. Calling bindPet again replaces them.
        View.OnClickListener matchListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeFragment.serviceAction = AppConstants.ACTION_BOTH;
                startWalkActivity(context, pet);
            }
        };
        matchButton.setOnClickListener(matchListener);
        View.OnClickListener walkListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm listener runs before the window closes, and the static instance is
                // cleared after.
                if (confirmListener != null) {
                    confirmListener.onConfirm(pet);
                }
                dismiss();
                reset();
            }
        };
        walkButton.setOnClickListener(walkListener);
    }

    /**
     * The order is dismiss, cancel the timeout, dispatch the service action the match set (both:
     * the tag scan goes on and the walk gets the service's fixes), launch the walk screen with the
     * pet and the matched flag, then reset. handler must be non-null here.
     */
    private void startWalkActivity(Context context, Pet pet) {
        dismiss();
        handler.removeCallbacks(timeoutTask);
        // Passes the pet's raw MAC address, not the formatted token.
        AppUtils.dispatchAction((Activity) context, HomeFragment.serviceAction, pet, pet.getMacAddr());
        Intent walkIntent = new Intent(context, WalkDogPrepareActivity.class);
        // Always true on this path, because it is reached only through a match.
        walkIntent.putExtra("is_matched_ble", true);
        walkIntent.putExtra("pet_to_walking", pet);
        context.startActivity(walkIntent);
        reset();
    }

    /**
     * The context must be an Activity. This changes the opacity of the whole host window.
     */
    public void setWindowAlpha(Context context, float alpha) {
        Activity activity = (Activity) context;
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.alpha = alpha;
        activity.getWindow().setAttributes(attributes);
    }

    /**
     * Clears the token label and the cached static window, so the next getInstance builds a new
     * one. Anyone still holding this object keeps a usable window.
     */
    public void reset() {
        tokenIdText.setText("");
        instance = null;
    }

}
