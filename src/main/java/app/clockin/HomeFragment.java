/*
 * Drives the home screen. It asks the AMap WeatherSearch service for live weather and turns the
 * reply into a temperature, a text, an icon and an animation. It sizes the background and controls
 * to the screen and shows today's mileage from the cached UserInfo. The walk control passes login,
 * pet-count and permission checks and then reaches handlePetSelected, which sends bound pets into
 * a bluetooth scan flow (scanReceiver, BluetoothTokenWindow, a timeout on handler) and other pets
 * into PrepareWalkNoteWindow; both windows call back onConfirm and onReChoose. The static
 * serviceAction and popupReady, with locatedPet and selectedPetCode, are the state these steps
 * share and pass to AppUtils.dispatchAction; onCreate must set bluetoothAdapter, and setPetList
 * must supply pets before the walk control does more than open MyPetListActivity.
 */
package app.clockin;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.ui.adapter.PetChooseAdapter;
import app.cache.PreferenceCache;
import app.device.AppConstants;
import app.device.AppUtils;
import app.device.DeviceUtils;
import app.device.FontUtils;
import app.device.ToastHelper;
import app.device.WeatherAnimationHelper;
import app.dialog2.FirstLoginDialog;
import app.ui.dialog.PermissionDialog;
import app.ui.popup.BluetoothTokenWindow;
import app.ui.popup.ChoosePetWindow;
import app.ui.popup.PrepareWalkNoteWindow;

import cn.org.nordevia.fast.MainActivity;
import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.activity.MyPetListActivity;
import cn.org.nordevia.fast.activity.RecordKilometersActivity;
import cn.org.nordevia.fast.model.Pet;
import cn.org.nordevia.fast.model.User;
import cn.org.nordevia.fast.model.UserInfo;
import cn.org.nordevia.fast.service.ScanBluetoothDevicesService;

import com.amap.api.services.weather.LocalWeatherForecastResult;
import com.amap.api.services.weather.LocalWeatherLive;
import com.amap.api.services.weather.LocalWeatherLiveResult;
import com.amap.api.services.weather.WeatherSearch;
import com.amap.api.services.weather.WeatherSearchQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页fragment
 */
public class HomeFragment extends Fragment implements WeatherSearch.OnWeatherSearchListener, PetChooseAdapter.PetPickListener, PrepareWalkNoteWindow.OnReChooseListener, PrepareWalkNoteWindow.OnConfirmListener {

    public static final String TAG = "HomeFragment";

    /**
     * Static, so one value is shared by every HomeFragment instance; it holds the service action
     * that AppUtils.dispatchAction sends next. handlePetSelected switches it to the scan.ble
     * action and onConfirm to the locate action. onConfirm also reads it first to pick which
     * ScanBluetoothDevicesService action to stop; any value other than locate or scan.ble,
     * including this initial one, leads to stopActionBoth.
     */
    public static String serviceAction = "cn.org.nordevia.fast.service.action.both";

    // UI element
    public PreferenceCache dataManager;
    public UserInfo userInfo;
    public Button changeWeatherButton;
    public ImageView backgroundImage;
    public LinearLayout weatherLayout;
    public ImageView weatherImage;
    public TextView temperatureText;
    public TextView skyQualityText;
    public TextView extraText;
    public LinearLayout kilometerLayout;
    public TextView todayKilometersText;
    public LinearLayout totalKilometerLayout;
    public LinearLayout todayKilometerLayout;
    public LinearLayout walkDogLayout;
    public ImageView weatherAnimationImage;

    // data set
    public List<Pet> petList;
    /**
     * Set only by setPetList when the list has exactly one entry; it is the pet used when the walk
     * control is tapped while the user has a single pet.
     */
    public Pet singlePet;
    /**
     * Pet last confirmed through onConfirm and the pet argument of every dispatchAction call, so a
     * scan dispatched from handlePetSelected before any confirmation passes null here.
     */
    public Pet locatedPet;
    /**
     * Set to true once a REQUEST_CODE_SCAN location grant arrives; nothing in this class sets it
     * back to false.
     */
    public boolean permissionGranted = false;
    /**
     * Bluetooth address (getMacAddr) of the bound pet chosen in handlePetSelected, passed with
     * every dispatchAction call; onConfirm keeps the address from the last scan.
     */
    public String selectedPetCode;
    // weather data
    public WeatherSearchQuery weatherQuery;
    public WeatherSearch weatherSearch;
    public LocalWeatherLive liveWeather;

    // bluetooth data
    public BluetoothAdapter bluetoothAdapter;

    /**
     * Cleared when a bound pet starts the scan flow and set back to true only when the
     * BluetoothTokenWindow is dismissed; being static, the flag is shared across instances and
     * read through isPopupReady.
     */
    public static boolean popupReady = true; // 首页弹窗是否准备就绪

    /**
     * Request code for the system bluetooth-enable prompt started in handlePetSelected;
     * onActivityResult consumes it.
     */
    public static final int REQUEST_CODE_BLUETOOTH_ENABLE = 1000;

    /**
     * Handler() binds to the Looper of the thread that constructs the fragment. handleMessage only
     * calls super, so this handler serves to run the delayed scan-timeout Runnable from
     * showScanPopup and is handed to BluetoothTokenWindow through setHandler.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Cycled by switchWeatherText to preview the weather icons and animations without a live
     * result; each name contains a key that updateWeatherIcon matches.
     */
    public String[] weatherNames = {"晴", "雨", "云", "雾霾", "雪"};

    /**
     * Number of presses of changeWeatherButton; only its remainder by 5 selects a name.
     */
    public int weatherIndex = 0;
    // 扫描设备结果接收器
    public BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        // Receives the list that the scan service broadcasts under the receiver action registered
        // in handlePetSelected, read from the scan_bio_tag extra.
        @Override
        public void onReceive(Context context, Intent intent) {
            // 接收结果
            ArrayList devicesScanned = intent.getParcelableArrayListExtra("scan_bio_tag");

            // A missing or empty list is ignored; only a non-empty one reaches
            // BluetoothTokenWindow.onDevicesScanned.
            if (devicesScanned != null && !devicesScanned.isEmpty()) {
                BluetoothTokenWindow.getInstance(getActivity()).onDevicesScanned(devicesScanned);
            }
        }
    };

    /**
     * Returns the static flag, so every instance gives the same answer: false from the start of a
     * scan flow until its BluetoothTokenWindow is dismissed.
     */
    public boolean isPopupReady() {
        return popupReady;
    }

    /**
     * 选择宠物后的处理
     *
     * @param pet
     * @param done
     */
    private void handlePetSelected(Pet pet, boolean done) {
        // A null pet ends here with a toast, before bluetoothAdapter or any window is touched.
        if (pet == null) {
            Toast.makeText(getActivity(), "请先选择一个宠物", Toast.LENGTH_SHORT).show();
            return;
        }
        // Bound pets take the scan path and the rest take the PrepareWalkNoteWindow path; the scan
        // path relies on bluetoothAdapter having been set by checkBluetoothSupport in onCreate.
        if (isPetConnected(pet)) {
            // If bluetooth is off, the system enable prompt is started on the host activity and
            // the method returns without registering the receiver or changing any state;
            // onActivityResult here does not resume the flow, so the pet has to be picked again.
            if (!bluetoothAdapter.isEnabled()) {
                // 提示用户打开蓝牙
                Intent enableIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                getActivity().startActivityForResult(enableIntent,
                        REQUEST_CODE_BLUETOOTH_ENABLE);
                return;
            }
            // 注册扫描设备接收器
            getActivity().registerReceiver(scanReceiver, new IntentFilter("cn.org.nordevia.fast.service.receiver"));
            // Order matters: popupReady, serviceAction and selectedPetCode are set before the
            // permission request or direct dispatch, so the dispatch, now or in
            // onRequestPermissionsResult, sends the scan.ble action with this pet's address.
            popupReady = false;
            serviceAction = "cn.org.nordevia.fast.service.action.scan.ble";
            selectedPetCode = pet.getMacAddr();

            // Runtime permissions apply from Android M, so dispatch waits for the fine-location
            // request to come back granted; older versions dispatch at once.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                getActivity().requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, AppConstants.REQUEST_CODE_SCAN);
            } else {
                AppUtils.dispatchAction(getActivity(), serviceAction, locatedPet, selectedPetCode);
            }

            // 蓝牙已配对,打开蓝牙匹配详情
            showScanPopup(pet);
        } else {
            // 蓝牙未配对,准备运动页面
            PrepareWalkNoteWindow prepareWalkNoteWindow = new PrepareWalkNoteWindow(getActivity(), done);
            // Only when done is false (the pet came from the chooser) does the window get a
            // re-choose listener; the single-pet path passes true.
            if (!done) {
                prepareWalkNoteWindow.setReChooseListener(this);
            }
            prepareWalkNoteWindow.bindPet(getActivity(), pet);
            prepareWalkNoteWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            prepareWalkNoteWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            prepareWalkNoteWindow.setConfirmListener(this);
            prepareWalkNoteWindow.setAnimationStyle(R.style.PopWindowAnimation);
            // Shown full-screen in the centre of this fragment's view; the host window is dimmed
            // to half alpha, and the dismiss listener restores full alpha.
            prepareWalkNoteWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);
            prepareWalkNoteWindow.setWindowAlpha(getActivity(), 0.5F);
            prepareWalkNoteWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    prepareWalkNoteWindow.setWindowAlpha(getActivity(), 1F);
                }
            });
        }

    }

    /**
     * Shows BluetoothTokenWindow for a bound pet and arms a scan timeout. The window gets this
     * fragment as both re-choose and confirm listener, is neither focusable nor closed by outside
     * touches, and dims the host window while it is open.
     */
    private void showScanPopup(Pet pet) {
        if (pet == null) {
            return;
        }
        final BluetoothTokenWindow bluetoothTokenWindow = BluetoothTokenWindow.getInstance(getActivity());
        bluetoothTokenWindow.bindPet(getActivity(), pet);
        bluetoothTokenWindow.setReChooseListener(this);
        bluetoothTokenWindow.setOutsideTouchable(false);
        bluetoothTokenWindow.setFocusable(false);
        bluetoothTokenWindow.setHandler(handler);
        bluetoothTokenWindow.setConfirmListener(this);
        bluetoothTokenWindow.setAnimationStyle(R.style.PopWindowAnimation);
        bluetoothTokenWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);
        bluetoothTokenWindow.setWindowAlpha(getActivity(), 0.5F);
        bluetoothTokenWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                bluetoothTokenWindow.setWindowAlpha(getActivity(), 1F);
                // Dismissal is the only place in this class that sets popupReady back to true,
                // which ends the scan flow started in handlePetSelected.
                popupReady = true;
            }
        });
        // After AppConstants.scanPeriodMs the Runnable makes the window show a failed match. It is
        // given to the window through setTimeoutTask and posted on the same handler passed to
        // setHandler, so holders of that handler can cancel it with removeCallbacks before it
        // fires.
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "RETRY_SCAN_DELAY_TIME");
                bluetoothTokenWindow.showMatchResult(getActivity(), false);
            }
        };
        bluetoothTokenWindow.setTimeoutTask(r);
        handler.postDelayed(r, AppConstants.scanPeriodMs);
    }

    /**
     * Returning early keeps the bluetooth-enable result out of Fragment's default handling; no
     * code here re-runs handlePetSelected after the user answers the prompt.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == REQUEST_CODE_BLUETOOTH_ENABLE) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 切换天气文字
     */
    public void switchWeatherText() {
        // Example: with weatherIndex 7, 7 % 5 = 2 picks the third name, the button text, icon and
        // animation follow it, and weatherIndex becomes 8.
        String s = weatherNames[weatherIndex % 5];
        changeWeatherButton.setText(s);
        updateWeatherIcon(weatherImage, s);
        weatherIndex++;
    }

    /**
     * A null list counts as zero pets and is logged as an error, so hasPets returns false and the
     * walk control opens MyPetListActivity instead of a pet flow.
     */
    private int getPetCount() {
        if (petList != null) {
            return petList.size();
        }
        Log.e(TAG, "mPetList is empty. Please debug the interface of getting dog list or other reason.");
        return 0;
    }

    private boolean hasSinglePet() {
        return getPetCount() == 1;
    }

    private boolean hasPets() {
        return getPetCount() > 0;
    }

    /**
     * Only getIsBind() == 1 counts as bound; any other value, or a null pet, counts as unbound.
     */
    private boolean isPetConnected(Pet pet) {
        if (pet == null) {
            return false;
        }
        return pet.getIsBind() == 1;
    }

    /**
     * Runs from onCreate. If the device lacks bluetooth LE or returns no adapter, a toast is shown
     * and the host activity is asked to finish. The adapter stored here is the one
     * handlePetSelected checks with isEnabled.
     */
    private void checkBluetoothSupport() {
        if (!getActivity().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(getActivity(), R.string.ble_not_supported,
                    Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }

        // 通过BluetoothManager初始化蓝牙适配器
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // 校验当前设备是否支持蓝牙功能
        if (bluetoothAdapter == null) {
            Toast.makeText(getActivity(), R.string.error_bluetooth_not_supported,
                    Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }

    /**
     * Only Android N and later show the dialog and store the time; the walk control checks the
     * same version and a stored time of 0 or less before calling this, so the dialog appears once.
     */
    private void showPermissionDialog() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            PermissionDialog dialog = PermissionDialog.newInstance("", "");
            dialog.setCancelable(false);
            dialog.show(getFragmentManager(), "set_permission_dialog");
            dataManager.setSetPermissionTime(System.currentTimeMillis());//显示过权限弹框，将显示的时间存起来，下次不再显示
        }
    }

    public List<Pet> getPetList() {
        return petList;
    }

    /**
     * Expects a non-null list. With exactly one pet, that pet becomes singlePet; a list of any
     * other size leaves singlePet as it was.
     */
    public void setPetList(List<Pet> petList) {
        this.petList = petList;
        if (this.petList.size() == 1) {
            this.singlePet = this.petList.get(0);
        }
    }

    /**
     * Replaces the initial city query made in initData; the result arrives later in
     * onWeatherLiveSearched.
     */
    public void onCityChanged(String city) {
        searchWeather(city);
    }

    @Override
    public void onReChoose() {
        // With a single pet there is nothing else to pick, so re-choosing does nothing; otherwise
        // the chooser opens again.
        if (!hasSinglePet()) {
            // 更改宠物
            showPetSelectPopup();
        }
    }

    @Override
    public void onPetPicked(Pet pet, int position) {
        // Chooser callback; done = false lets PrepareWalkNoteWindow offer re-choosing.
        handlePetSelected(pet, false);
    }

    @Override
    public void onConfirm(Pet pet) {
        // 定位
        if (serviceAction.equals("cn.org.nordevia.fast.service.action.locate")) {
            ScanBluetoothDevicesService.stopActionLocation(getActivity());
        } else if (serviceAction.equals("cn.org.nordevia.fast.service.action.scan.ble")) {
            ScanBluetoothDevicesService.stopActionScanBle(getActivity());
        } else {
            ScanBluetoothDevicesService.stopActionBoth(getActivity());
        }
        locatedPet = pet;
        serviceAction = "cn.org.nordevia.fast.service.action.locate";
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            getActivity().requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, AppConstants.REQUEST_CODE_SCAN);
        } else {
            AppUtils.dispatchAction(getActivity(), serviceAction, locatedPet, selectedPetCode);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the view exists, so bluetoothAdapter is set before any click handler can
        // reach handlePetSelected.
        checkBluetoothSupport();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null root, the layout_ attributes of the layout's root are not resolved against a
        // parent; the fragment manager attaches the returned view to the container.
        return inflater.inflate(R.layout.fragment_home, null);
    }

    @Override
    public void onDestroy() {

        // unregisterReceiver throws IllegalArgumentException when the receiver was never
        // registered, which is the case unless a bound pet was chosen; catching it lets the scan
        // stop and super.onDestroy still run.
        try {
            getActivity().unregisterReceiver(scanReceiver);
        } catch(IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Stops the bluetooth scan action whatever serviceAction currently holds.
        ScanBluetoothDevicesService.stopActionScanBle(getActivity());

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume, so the weather animation runs only while the fragment is resumed.
        stopWeatherAnimation(weatherAnimationImage);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only REQUEST_CODE_SCAN is handled. A grant dispatches the current serviceAction with
        // locatedPet and selectedPetCode, which completes both the scan request from
        // handlePetSelected and the locate request from onConfirm; a denial or an empty result
        // does nothing. The getActivity check skips dispatch for a detached fragment.
        if (requestCode == AppConstants.REQUEST_CODE_SCAN) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionGranted = true;
                if (getActivity() != null) {
                    AppUtils.dispatchAction(getActivity(), serviceAction, locatedPet, selectedPetCode);
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        startWeatherAnimation(weatherAnimationImage);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initData comes first so that dataManager and userInfo exist when initViews reads
        // userInfo for the mileage and the click handlers read dataManager.
        initData();
        initViews();
    }

    @Override
    public void onWeatherForecastSearched(LocalWeatherForecastResult localWeatherForecastResult, int i) {

    }

    @Override
    public void onWeatherLiveSearched(LocalWeatherLiveResult localWeatherLiveResult, int rCode) {
        // Only result code 1000 updates the views; with that code, a null result or live result
        // gives a no-data toast. The temperature gets a degree sign, so "26" shows as "26°", and
        // the weather text also chooses the icon and animation.
        if (rCode == 1000) {
            if (localWeatherLiveResult != null && localWeatherLiveResult.getLiveResult() != null) {
                liveWeather = localWeatherLiveResult.getLiveResult();
                temperatureText.setText(liveWeather.getTemperature() + "°");
                String weather = liveWeather.getWeather();
                skyQualityText.setText(weather);
                updateWeatherIcon(weatherImage, weather);
                Log.i(TAG, "weather : " + weather);
            } else {
                new ToastHelper(getActivity()).show(R.string.no_data);
            }
        } else {
            new ToastHelper(getActivity());
        }
    }

    /**
     * 查询天气情况
     *
     * @param city
     */
    private void searchWeather(String city) {
        // Each search builds a new query and WeatherSearch that replace the previous ones; results
        // come back asynchronously to onWeatherLiveSearched through this fragment as listener.
        weatherQuery = new WeatherSearchQuery(city, WeatherSearchQuery.WEATHER_TYPE_LIVE);
        weatherSearch = new WeatherSearch(getContext());
        weatherSearch.setOnWeatherSearchListener(this);
        weatherSearch.setQuery(weatherQuery);
        weatherSearch.searchWeatherAsyn(); // 异步搜索
    }

    // 初始化数据
    private void initData() {
        // A fixed city is queried at start; onCityChanged replaces it later.
        searchWeather("北京");
        dataManager = PreferenceCache.getInstance(getActivity());
        userInfo = dataManager.getUserInfo();
    }

    private boolean isFirstLogin() {
        User user = PreferenceCache.getInstance(getContext()).getUser();
        // A missing cached user counts as not first login; only getFirstLogin() == 1 shows
        // FirstLoginDialog.
        return user != null && user.getFirstLogin() == 1;
    }

    private void initViews() {
        if (isFirstLogin()) {
            FirstLoginDialog dialog = FirstLoginDialog.newInstance();
            User user = PreferenceCache.getInstance(getContext()).getUser();
            dialog.setUser(user);
            dialog.show(getFragmentManager(), "first_login_note");
        }
        backgroundImage = getView().findViewById(R.id.mImageViewHomeBackground);
        Drawable bgDrawable;
        // Picks the background by screen aspect height/width: below 1.7 uses the 1_5x drawable,
        // 1.7 up to 2.0 the 1_7x one, and 2.0 and above the 2_0x one. For example, 1920x1080 gives
        // 1.78 and so 1_7x, while 2340x1080 gives 2.17 and so 2_0x.
        if ((DeviceUtils.screenHeight * 1F / DeviceUtils.screenWidth) < 1.7) {
            bgDrawable = getResources().getDrawable(R.drawable.ic_bg_home_bg_1_5x, null);
        } else if ((DeviceUtils.screenHeight * 1F / DeviceUtils.screenWidth) >= 1.7 && (DeviceUtils.screenHeight * 1F / DeviceUtils.screenWidth) < 2.0) {
            bgDrawable = getResources().getDrawable(R.drawable.ic_bg_home_bg_1_7x, null);
        } else {
            bgDrawable = getResources().getDrawable(R.drawable.ic_bg_home_bg_2_0x, null);
        }
        backgroundImage.setBackground(bgDrawable);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) backgroundImage.getLayoutParams();
        // The height keeps the drawable's aspect at full screen width: a 1080 px screen and a
        // 750x1500 drawable give 1080 * 2.0 = 2160 px.
        lp.height = (int) (DeviceUtils.screenWidth * (bgDrawable.getIntrinsicHeight() * 1F / bgDrawable.getIntrinsicWidth()));
        backgroundImage.setLayoutParams(lp);

        changeWeatherButton = getView().findViewById(R.id.buttonChangeWeather);
        changeWeatherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchWeatherText();
            }
        });

        // 天气情况
        weatherAnimationImage = getView().findViewById(R.id.imageViewWeatherAnimation);
        FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) weatherAnimationImage.getLayoutParams();
        lp1.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
        // At densityDpi 420 or below the animation area takes 40% of screen height, and above that
        // 45%; a 2000 px screen gives 800 or 900 px.
        if (DeviceUtils.densityDpi <= 420) {
            lp1.height = (int) (DeviceUtils.screenHeight * 0.4F);
        } else {
            lp1.height = (int) (DeviceUtils.screenHeight * 0.45F);
        }
        weatherAnimationImage.setLayoutParams(lp1);

        weatherLayout = getView().findViewById(R.id.llayoutWeather);
        weatherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast assumes the host is MainActivity; tapping the weather block asks it to
                // start location.
                MainActivity activity = (MainActivity) getActivity();
                activity.startLocation();
            }
        });
        weatherImage = getView().findViewById(R.id.imageViewWeather);
        temperatureText = getView().findViewById(R.id.textViewTemperature);
        FontUtils.applyFont(getContext(), R.font.din_condensed_bold, temperatureText);
        skyQualityText = getView().findViewById(R.id.textViewSkyQuality);

        // 今日公里
        kilometerLayout = getView().findViewById(R.id.llayoutKilometer);
        kilometerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) getActivity();
                // Logged-in users open the mileage record screen; otherwise the host logs out and
                // opens login.
                if (activity != null && activity.hasLoggedInUser()) {
                    startActivity(new Intent(getActivity(), RecordKilometersActivity.class));
                } else {
                    activity.logoutAndOpenLogin();
                }
            }
        });
        todayKilometerLayout = getView().findViewById(R.id.llayoutTodayKilometer);
        totalKilometerLayout = getView().findViewById(R.id.llayoutTotalKilometer);

        // 遛狗
        walkDogLayout = getView().findViewById(R.id.llayoutWalkDog);
        ConstraintLayout.LayoutParams lp2 = (ConstraintLayout.LayoutParams) walkDogLayout.getLayoutParams();
        // Above Android M the walk control is a square of 48% of screen width (1080 px gives 518
        // px); otherwise it is 40% (432 px) with an extra 50 dp bottom margin.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
            lp2.width = (int) (DeviceUtils.screenWidth * 0.48);
            lp2.height = (int) (DeviceUtils.screenWidth * 0.48);
        } else {
            lp2.width = (int) (DeviceUtils.screenWidth * 0.40);
            lp2.height = (int) (DeviceUtils.screenWidth * 0.40);
            lp2.bottomMargin = FontUtils.dpToPx(getActivity(), 50);
        }
        walkDogLayout.setLayoutParams(lp2);
        walkDogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) getActivity();
                if (activity != null && activity.hasLoggedInUser()) {
                    // Decision order: no pets opens MyPetListActivity. With pets, a device on N or
                    // later whose stored permission-dialog time is 0 or less gets PermissionDialog
                    // first. After that, several pets open the chooser, and exactly one goes
                    // straight to handlePetSelected with done = true.
                    if (isPetListNotEmpty(HomeFragment.this)) {
                        if (dataManager.getSetPermissionTime() <= 0 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                            showPermissionDialogFor(HomeFragment.this);
                        } else {
                            if (!hasSinglePetFor(HomeFragment.this)) {
                                // 多只宠物弹框
                                showPetSelectPopup();
                            } else {
                                Pet pet = singlePet;
                                // A null singlePet ends the tap without any feedback.
                                if (pet == null) {
                                    return;
                                }
                                selectPetFor(HomeFragment.this, singlePet, true);
                            }
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), MyPetListActivity.class);
                        startActivity(intent);
                    }
                } else {
                    activity.logoutAndOpenLogin();
                }
            }
        });

        todayKilometersText = getView().findViewById(R.id.textViewTodayKilometers);
        FontUtils.applyFont(getContext(), R.font.din_condensed_bold, todayKilometersText);
        // On long screens the kilometer block is moved down to a 160 dp top margin.
        if (FontUtils.isLongScreen()) {
            ConstraintLayout.LayoutParams lp3 = (ConstraintLayout.LayoutParams) kilometerLayout.getLayoutParams();
            lp3.topMargin = FontUtils.dpToPx(getActivity(), 160);
            kilometerLayout.setLayoutParams(lp3);
        }
        if (userInfo != null) {

            // Mileage is shown with two decimals in the default locale, so 3.456 becomes "3.46";
            // with no cached userInfo the text keeps its layout value.
            todayKilometersText.setText(String.format("%.2f", userInfo.getMileAge()));
        }

    }

    // 供内部类调用的访问方法
    public static boolean isPetListNotEmpty(HomeFragment fragment) {
        return fragment.hasPets();
    }

    public static void showPermissionDialogFor(HomeFragment fragment) {
        fragment.showPermissionDialog();
    }

    public static boolean hasSinglePetFor(HomeFragment fragment) {
        return fragment.hasSinglePet();
    }

    public static void selectPetFor(HomeFragment fragment, Pet pet, boolean done) {
        fragment.handlePetSelected(pet, done);
    }

    /**
     * 根据天气选择对应图标和动画
     *
     * @param weatherImage
     * @param weatherDesc
     */
    private void updateWeatherIcon(ImageView weatherImage, String weatherDesc) {
        // A null image or an empty description leaves both icon and animation unchanged.
        if (weatherImage == null || TextUtils.isEmpty(weatherDesc)) {
            return;
        }

        // The first matching key wins, so a longer key that contains a shorter one must come
        // first: the key for ic_weather_flash_rain precedes the shorter one for ic_weather_flash,
        // light fog precedes fog, sand storm precedes dust, and the specific rain keys precede the
        // generic rain key. Each branch sets the small icon and starts the matching animation on
        // weatherAnimationImage.
        if (weatherDesc.contains("晴")) {
            weatherImage.setImageResource(R.drawable.ic_weather_sun);
            WeatherAnimationHelper.startSunAnimation(weatherAnimationImage, getActivity());
        } else if (weatherDesc.contains("阴")) {
            weatherImage.setImageResource(R.drawable.ic_weather_overcast);
            WeatherAnimationHelper.startCloudAnimation(weatherAnimationImage, getActivity());
        } else if (weatherDesc.contains("多云")) {
            weatherImage.setImageResource(R.drawable.ic_weather_cloudy);
            WeatherAnimationHelper.startCloudAnimation(weatherAnimationImage, getActivity());
        } else if (weatherDesc.contains("雷雨")) {
            weatherImage.setImageResource(R.drawable.ic_weather_flash_rain);
            WeatherAnimationHelper.startRainAnimation(weatherAnimationImage, getActivity());
        } else if (weatherDesc.contains("雷")) {
            weatherImage.setImageResource(R.drawable.ic_weather_flash);
            WeatherAnimationHelper.startCloudAnimation(weatherAnimationImage, getActivity());
        } else if (weatherDesc.contains("中雨")) {
            weatherImage.setImageResource(R.drawable.ic_weather_moderate_rain);
            WeatherAnimationHelper.startRainAnimation(weatherAnimationImage, getActivity());
        } else if (weatherDesc.contains("小雨")) {
            weatherImage.setImageResource(R.drawable.ic_weather_light_rain);
            WeatherAnimationHelper.startRainAnimation(weatherAnimationImage, getActivity());
        } else if (weatherDesc.contains("阵雨")) {
            weatherImage.setImageResource(R.drawable.ic_weather_shower);
            WeatherAnimationHelper.startRainAnimation(weatherAnimationImage, getActivity());
        } else if (weatherDesc.contains("暴雨")) {
            weatherImage.setImageResource(R.drawable.ic_weather_rainstorm);
            WeatherAnimationHelper.startRainAnimation(weatherAnimationImage, getActivity());
        } else if (weatherDesc.contains("霾")) {
            weatherImage.setImageResource(R.drawable.ic_weather_haze);
            WeatherAnimationHelper.startFogAnimation(weatherAnimationImage, getActivity());
        } else if (weatherDesc.contains("雪")) {
            weatherImage.setImageResource(R.drawable.ic_weather_snow);
            WeatherAnimationHelper.startSnowAnimation(weatherAnimationImage, getActivity());
        } else if (weatherDesc.contains("薄雾")) {
            weatherImage.setImageResource(R.drawable.ic_weather_light_fog);
            WeatherAnimationHelper.startFogAnimation(weatherAnimationImage, getActivity());
        } else if (weatherDesc.contains("雾")) {
            weatherImage.setImageResource(R.drawable.ic_weather_fog);
            WeatherAnimationHelper.startFogAnimation(weatherAnimationImage, getActivity());
        } else if (weatherDesc.contains("沙尘暴")) {
            weatherImage.setImageResource(R.drawable.ic_weather_sand_storm);
            WeatherAnimationHelper.startFogAnimation(weatherAnimationImage, getActivity());
        } else if (weatherDesc.contains("尘")) {
            weatherImage.setImageResource(R.drawable.ic_weather_dust);
            WeatherAnimationHelper.startFogAnimation(weatherAnimationImage, getActivity());
        } else if (weatherDesc.contains("雨")) {
            weatherImage.setImageResource(R.drawable.ic_weather_moderate_rain);
            WeatherAnimationHelper.startRainAnimation(weatherAnimationImage, getActivity());
        } else if (weatherDesc.contains("云")) {
            weatherImage.setImageResource(R.drawable.ic_weather_cloudy);
            WeatherAnimationHelper.startCloudAnimation(weatherAnimationImage, getActivity());
        } else if (weatherDesc.contains("晴")) {
            weatherImage.setImageResource(R.drawable.ic_weather_sun);
            WeatherAnimationHelper.startSunAnimation(weatherAnimationImage, getActivity());
        } else if (weatherDesc.contains("雪")) {
            weatherImage.setImageResource(R.drawable.ic_weather_snow);
            WeatherAnimationHelper.startSnowAnimation(weatherAnimationImage, getActivity());
        } else if (weatherDesc.contains("沙")) {
            weatherImage.setImageResource(R.drawable.ic_weather_sand_storm);
            WeatherAnimationHelper.startFogAnimation(weatherAnimationImage, getActivity());
        } else {
            // A description that matches no key falls back to the sun icon and animation.
            weatherImage.setImageResource(R.drawable.ic_weather_sun);
            WeatherAnimationHelper.startSunAnimation(weatherAnimationImage, getActivity());
        }
    }

    /**
     * 开始天气加载动画
     *
     * @param weatherAnimationImage
     */
    private void startWeatherAnimation(ImageView weatherAnimationImage) {
        // The guards cover a view not yet found by initViews or one without a drawable; a drawable
        // that is present must implement Animatable for the cast.
        if (weatherAnimationImage == null) {
            return;
        }
        Animatable animationDrawable = (Animatable) weatherAnimationImage.getDrawable();
        if (animationDrawable == null) {
            return;
        }
        animationDrawable.start();
    }

    /**
     * Mirror of startWeatherAnimation, called from onPause.
     */
    private void stopWeatherAnimation(ImageView weatherAnimationImage) {
        if (weatherAnimationImage == null) {
            return;
        }
        Animatable animationDrawable = (Animatable) weatherAnimationImage.getDrawable();
        if (animationDrawable == null) {
            return;
        }
        animationDrawable.stop();
    }

    /**
     * 选择宠物弹框
     */
    public void showPetSelectPopup() {
        // Opens the pet chooser sized to the screen width and DeviceUtils.realHeight, and picks
        // come back through onPetPicked. petList must be an ArrayList because of the cast, and the
        // pets are handed over after the window is shown.
        ChoosePetWindow popupWindow = new ChoosePetWindow(getActivity());
        popupWindow.setWidth((int) DeviceUtils.screenWidth);
        popupWindow.setHeight(DeviceUtils.realHeight);
        popupWindow.setSelectListener(this::onPetPicked);
        popupWindow.setAnimationStyle(R.style.PopWindowAnimation);
        popupWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);
        popupWindow.setPets((ArrayList<Pet>) petList);
    }
}
