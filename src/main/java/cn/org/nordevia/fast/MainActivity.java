/*
 * Hosts the app's five bottom-tab screens in a ViewPager and coordinates start-up work around
 * them. onCreate registers a receiver for download progress broadcasts, asks for storage
 * permission (a grant copies bundled map style assets into the app data directory), and starts
 * location updates that pass the city to the home tab. For a cached user it also loads the profile
 * and server settings, then builds the tabs and checks for an app update. Swipes and bottom-menu
 * taps are kept in step by the page-change listener. A non-cancelable update window blocks touch
 * and back input while it is showing.
 */
package cn.org.nordevia.fast;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import app.activity.OemPermissionActivity;
import app.ui.adapter.TabPagerAdapter;
import app.cache.MapStyleCache;
import app.cache.PreferenceCache;
import app.clockin.ClockInFragment;
import app.clockin.HomeFragment;
import app.clockin.MineFragment;
import app.clockin.ProductListFragment;
import app.clockin.RankingFragment;
import app.device.AppConstants;
import app.device.AppUtils;
import app.device.DateUtils;
import app.device.DeviceUtils;
import app.device.ToastHelper;
import app.dialog2.DownloadProgressDialog;
import app.ui.popup.AppUpdateWindow;
import app.update.UpdateDialog;

import cn.org.nordevia.fast.model.AppDownLoadInfoModel;
import cn.org.nordevia.fast.model.AppSettingModel;
import cn.org.nordevia.fast.model.User;
import cn.org.nordevia.fast.model.UserInfo;
import cn.org.nordevia.fast.network.NetConstants;
import cn.org.nordevia.fast.network.RequestAPI;
import cn.org.nordevia.fast.network.ResponseBaseModel;
import cn.org.nordevia.fast.update.DownloadService;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.Date;
import java.util.List;

public class MainActivity extends OemPermissionActivity implements AppUpdateWindow.OnUpdateListener {

    public static final String TAG = "MainActivity";
    /**
     * Request code that onRequestPermissionsResult matches to tell the storage request apart from
     * requests it forwards to the visible tab.
     */
    public static final int REQUEST_CODE_STORAGE = 1;
    /**
     * Both permissions are requested together, but only WRITE_EXTERNAL_STORAGE is checked before
     * asking and only the first grant result is read afterwards.
     */
    public static String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public BottomNavigationView navigationView;
    /**
     * Menu item currently checked, kept so onPageSelected can uncheck it before checking the new
     * one; null until the first page change.
     */
    public MenuItem selectedMenuItem;
    public TabPagerAdapter pagerAdapter;
    /**
     * Update prompt window, created only when the server reports that an update is needed;
     * onBackPressed and dispatchTouchEvent consult it to block input.
     */
    public AppUpdateWindow popWindow;
    /**
     * Progress dialog driven by downloadReceiver; while it is null, download broadcasts are
     * ignored.
     */
    public DownloadProgressDialog downloadPopup;
    /**
     * Latest update info from the server; onUpdate reads its download URL from here.
     */
    public AppDownLoadInfoModel downloadInfo;
    /**
     * Reloaded from PreferenceCache on every hasLoggedInUser call.
     */
    public User user;
    public ViewPager viewPager;

    /**
     * Copies eight bundled map style assets into the app's private data directory under the same
     * names. An IOException, such as a missing asset, skips the copies after it and is only
     * logged. Runs once storage permission is held.
     */
    private void copyStyleFiles() {
        String path = this.getApplicationInfo().dataDir + "/";
        try {
            MapStyleCache.cacheMapStyle(path, "style.data", this.getAssets().open("style.data"));
            MapStyleCache.cacheMapStyle(path, "style_extra.data", this.getAssets().open("style_extra.data"));
            MapStyleCache.cacheMapStyle(path, "style_map.data", this.getAssets().open("style_map.data"));
            MapStyleCache.cacheMapStyle(path, "style_extra_map.data", this.getAssets().open("style_extra_map.data"));
            MapStyleCache.cacheMapStyle(path, "style_thumb.data", this.getAssets().open("style_thumb.data"));
            MapStyleCache.cacheMapStyle(path, "style_extra_thumb.data", this.getAssets().open("style_extra_thumb.data"));
            MapStyleCache.cacheMapStyle(path, "style_share.data", this.getAssets().open("style_share.data"));
            MapStyleCache.cacheMapStyle(path, "style_extra_share.data", this.getAssets().open("style_extra_share.data"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when notifications are already enabled. The package and uid are passed both
     * under the android.provider extra names and under app_package/app_uid, so more than one form
     * of the settings screen can read them.
     */
    private void openNotificationSettings() {
        if (!areNotificationsEnabled()) {
            // 根据"允许通知"未打开，跳转到系统设置通知页面
            try {
                Intent localIntent = new Intent();
                localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                localIntent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                localIntent.putExtra("android.provider.extra.CHANNEL_ID", getApplicationInfo().uid);
                localIntent.putExtra("app_package", getPackageName());
                localIntent.putExtra("app_uid", getApplicationInfo().uid);
                startActivity(localIntent);
            } catch (Exception e) {
                e.printStackTrace();
                //跳转到系统的应用详情设置页面，让用户手动开启通知
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                // A package:<name> URI points the details screen at this app itself.
                intent.setData(Uri.fromParts("package", getApplication().getPackageName(), null));
                startActivity(intent);
            }
        }
    }

    /**
     * Loads server settings for the cached user. A response passes three gates in order: HTTP
     * status, a non-null body, then the body's own result code. On success, scan timing and the
     * scan interval are copied into AppConstants and the settings are saved to PreferenceCache.
     */
    private void fetchAppSetting() {
        RequestAPI.getAppSetting(this, new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                int code;
                if (response.code() != NetConstants.RST_HTTP_OK) {
                    new ToastHelper(MainActivity.this).show(response.message());
                    return;
                }

                ResponseBaseModel result = (ResponseBaseModel) response.body();
                if (result == null) {
                    new ToastHelper(MainActivity.this).show("Can not get the RESTful response, please contact developer to debug.");
                    return;
                }

                code = result.getCode();
                if (code != NetConstants.RST_OK) {
                    // An expired identity gets no toast; its only effect is clearing every cached
                    // preference below. Any other failing code is toasted.
                    if (code != NetConstants.RST_HTTP_IDENTIFY_EXPIRED) {
                        new ToastHelper(MainActivity.this).show(result.getMessage());
                    }
                    if (code == NetConstants.RST_HTTP_IDENTIFY_EXPIRED) {
                        PreferenceCache.getInstance(MainActivity.this).clearAll();
                    }
                    return;
                }

                AppSettingModel setting = (AppSettingModel) result.getData();
                if (setting == null) {
                    return;
                }

                applyAppSetting(setting);
                // The interval is replaced only when the server sends a non-empty string, which
                // must parse as an int.
                if (!TextUtils.isEmpty(setting.getScanInterval())) {
                    AppConstants.scanInterval = Integer.valueOf(setting.getScanInterval());
                }
                PreferenceCache preference = PreferenceCache.getInstance(MainActivity.this);
                // Saves the same object that was applied above; a null cache instance skips
                // saving.
                if (preference != null) preference.saveAppSetting((AppSettingModel) result.getData());
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Fetches the pet list with the same three response checks as fetchAppSetting, then hands it
     * to the home tab (index 0) and the mine tab (index 4). Those indices and casts depend on the
     * tab order fixed in setupPagerAdapter.
     */
    private void fetchDogList() {
        RequestAPI.getDogList(this, "api/v1/dog/list/", new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                int code;
                if (response.code() != NetConstants.RST_HTTP_OK) {
                    new ToastHelper(MainActivity.this).show(response.message());
                    return;
                }

                ResponseBaseModel result = (ResponseBaseModel) response.body();
                if (result == null) {
                    new ToastHelper(MainActivity.this).show("Can not get the RESTful response, please contact developer to debug.");
                    return;
                }

                code = result.getCode();
                if (code != NetConstants.RST_OK) {
                    if (code != NetConstants.RST_HTTP_IDENTIFY_EXPIRED) {
                        new ToastHelper(MainActivity.this).show(result.getMessage());
                    }
                    if (code == NetConstants.RST_HTTP_IDENTIFY_EXPIRED) {
                        PreferenceCache.getInstance(MainActivity.this).clearAll();
                    }
                    return;
                }

                List dogs = (List) result.getData();
                if (dogs != null) {
                    ((HomeFragment) pagerAdapter.getItem(0)).setPetList(dogs);
                    ((MineFragment) pagerAdapter.getItem(4)).setPets(dogs);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Drives downloadPopup from download service broadcasts: STATUS_STARTED shows it,
     * STATUS_PROGRESS updates its progress value, STATUS_FINISHED dismisses it, and any other
     * status does nothing.
     */
    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Events that arrive while the activity is not resumed are dropped, not queued.
            if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) return;
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;
            if ("cn.org.nordevia.fast.download.service.receiver".equals(action)) {
                // Missing extras read as 0.
                int status = intent.getIntExtra("status_of_download", 0);
                int progress = intent.getIntExtra("progress_of_download", 0);
                if (downloadPopup == null) return;
                switch (status) {
                    case DownloadService.STATUS_STARTED:
                        // download started
                        downloadPopup.showNow(getSupportFragmentManager(), "update");
                        break;
                    case DownloadService.STATUS_PROGRESS:
                        // update progress
                        downloadPopup.updateProgress(progress);
                        break;
                    case DownloadService.STATUS_FINISHED:
                        // remove progress popwindow
                        downloadPopup.dismiss();
                        break;
                }
            }
        }
    };

    public AMapLocationClient locationClient;
    public AMapLocationClientOption locationOption;
    /**
     * Handles each location fix. The city goes to the home tab only if that tab is on screen.
     * Locating stops only after a fix arrives while the pager exists, even though startLocation
     * requests repeating updates.
     */
    public AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation loc) {
            String city = loc.getCity();
            if (TextUtils.isEmpty(city)) {
                // Beijing as default
                city = "北京";
            }

            // startUp runs before setupViews in onCreate, so an early fix can land here; it
            // returns without stopping and updates continue until a later fix.
            if (pagerAdapter == null || viewPager == null) return;
            Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
            if (fragment == null) return;
            if(fragment instanceof HomeFragment) {
                ((HomeFragment) fragment).onCityChanged(city);
            }
            stopLocating();
        }
    };

    private void stopLocating() {
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }

    /**
     * Returns the tab added last (MineFragment in setupPagerAdapter), or null when there is no
     * adapter or no tabs.
     */
    public Fragment getLastFragment() {
        if (pagerAdapter == null) return null;
        if (pagerAdapter.getCount() <= 0) return null;
        return pagerAdapter.getItem(pagerAdapter.getCount() - 1);
    }

    /**
     * Also refreshes the user field each time it is called.
     */
    public boolean hasLoggedInUser() {
        user = PreferenceCache.getInstance(this).getUser();
        return user != null;
    }

    /**
     * Stops any running session and reuses one client across calls. Updates repeat every 10000 ms
     * with caching off, so each fix is fresh, and address data on, so fixes carry the city.
     */
    public void startLocation() {
        stopLocating();
        if (locationClient == null) {
            locationClient = new AMapLocationClient(getApplicationContext());
        }
        locationOption = new AMapLocationClientOption();
        locationOption.setOnceLocation(false);
        locationOption.setLocationCacheEnable(false);
        locationOption.setInterval(10000L);
        locationOption.setNeedAddress(true);
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(locationListener);
        locationClient.startLocation();
    }

    /**
     * Storage permission and location start on every launch; fetchUserProfile and fetchAppSetting
     * run only when a user is cached. The permission prompt is asynchronous, so the style copy may
     * happen after this returns.
     */
    private void startUp() {
        requestStoragePermission(this);
        startLocation();
        if (hasLoggedInUser()) {
            fetchUserProfile(this);
            fetchAppSetting();
        }
    }

    private boolean areNotificationsEnabled() {
        return NotificationManagerCompat.from(getApplicationContext()).areNotificationsEnabled();
    }

    /**
     * True when no update date is stored (0) or the stored date falls on a different calendar day
     * from now. Example: stored at 09:00 today gives false; stored at 23:59 yesterday gives true
     * at 00:01 today.
     */
    private boolean shouldCheckUpdate() {
        long lastUpdateTime = PreferenceCache.getInstance(this).getAppUpdateDate();
        if (lastUpdateTime == 0) return true;

        Date date = new Date(System.currentTimeMillis());
        if (!DateUtils.isSameDay(new Date(lastUpdateTime), date)) {
            return true;
        }
        return false;
    }

    /**
     * Routes results by the visible tab: the home tab handles them itself, the mine tab reloads
     * the pet list instead, and any other tab ignores them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
        if (fragment == null) return;
        if (fragment instanceof HomeFragment) {
            fragment.onActivityResult(requestCode, resultCode, data);
        } else if (fragment instanceof MineFragment) {
            fetchDogList();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while a non-cancelable update window is showing, and also whenever
        // HomeFragment.popupReady is false, whichever tab is visible.
        if (popWindow != null && popWindow.isShowing() && !popWindow.isCancelable()) return;
        if (HomeFragment.popupReady) super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false drops the whole gesture before any view sees it. This happens during a
        // non-cancelable update window, and while the home tab is visible with its popup not
        // ready.
        if (popWindow != null && popWindow.isShowing() && !popWindow.isCancelable()) return false;
        Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
        if (fragment instanceof HomeFragment && fragment != null && !((HomeFragment) fragment).isPopupReady()) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate; the page and menu listeners later switch the light flag per
        // tab.
        OemPermissionActivity.setStatusBarColorWithLightFlag(this, android.R.color.transparent, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registered before any update download can start, so its first STARTED broadcast is
        // received; onDestroy unregisters it.
        registerReceiver(downloadReceiver, new IntentFilter("cn.org.nordevia.fast.download.service.receiver"));
        DeviceUtils.loadDisplayMetrics(this);
        DeviceUtils.getRealScreenSize(this);

        startUp();
        setupViews(savedInstanceState);
        // Comes after setupViews so the update window can anchor to the inflated root view.
        checkAppUpdate(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the location client is released too.
        unregisterReceiver(downloadReceiver);
        if (locationClient != null) {
            locationClient.onDestroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Denied storage, or an empty result from a cancelled prompt, closes the activity; a grant
        // copies the style files. Other request codes go to the visible tab cast as HomeFragment,
        // then to the superclass.
        if (requestCode == REQUEST_CODE_STORAGE) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                finish();
            } else {
                copyStyleFiles();
            }
        } else {
            HomeFragment fragment = ((HomeFragment) pagerAdapter.getItem(viewPager.getCurrentItem()));
            if (fragment != null) fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including right after onCreate, so the pet list
        // is reloaded each time.
        if (hasLoggedInUser()) fetchDogList();
    }

    private void checkAppUpdate(Context context) {
        if (!shouldCheckUpdate()) return;
        // Sends a fixed version string and the UMENG_CHANNEL manifest metadata as the channel.
        fetchAppDownloadInfo(context, "1.0.2", AppUtils.getMetaDataString(context, "UMENG_CHANNEL"));
    }

    public void selectNavigationItem(int position) {
        // Takes a menu item id, not a page index; selecting the id runs the navigation listener,
        // which moves the pager.
        navigationView.setSelectedItemId(position);
    }

    @Override
    public void onUpdate() {
        // Called by the update window. A download starts only when the URL is non-empty and
        // contains "apk" anywhere. Example: a URL ending in app.apk passes, while one ending in
        // index.html gets the error toast.
        if (downloadInfo == null) {
            return;
        }

        if (!TextUtils.isEmpty(downloadInfo.getDownloadUrl()) && downloadInfo.getDownloadUrl().contains("apk")) {
            UpdateDialog.startDownload(this, downloadInfo.getDownloadUrl());
        } else {
            new ToastHelper(this).show("下载链接异常！请确认更新链接是否正确！");
        }
    }

    private void setupViews(Bundle savedInstanceState) {
        viewPager = findViewById(R.id.viewPager);
        // A limit of 4 with five tabs keeps every tab's fragment alive, so switching tabs never
        // recreates one.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // On the first page change no item is remembered yet, so menu item 0, checked by
                // default, is the one unchecked.
                if (selectedMenuItem != null) {
                    selectedMenuItem.setChecked(false);
                } else {
                    navigationView.getMenu().getItem(0).setChecked(false);
                }
                selectedMenuItem = navigationView.getMenu().getItem(position);
                selectedMenuItem.setChecked(true);
                // With five menu items, positions 0 to 3 get the light flag and position 4 does
                // not.
                if (position < navigationView.getMenu().size() - 1) {
                    OemPermissionActivity.setStatusBarColorWithLightFlag(MainActivity.this, android.R.color.transparent, true);
                } else {
                    OemPermissionActivity.setStatusBarColorWithLightFlag(MainActivity.this, android.R.color.transparent, false);
                }

                Fragment fragment = pagerAdapter.getItem(position);
                // The ranking tab refreshes each time it becomes the selected page.
                if (fragment instanceof RankingFragment) {
                    ((RankingFragment) fragment).refresh();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        navigationView = findViewById(R.id.navigation);
        // A null tint list shows the icons' own colours instead of a uniform tint.
        navigationView.setItemIconTintList(null);
        disableItemLongClick(navigationView);

        // Each case only sets the status bar and moves the pager. Returning false leaves the
        // menu's checked state to onPageSelected, which runs when the page changes.
        navigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_home:
                        OemPermissionActivity.setStatusBarColorWithLightFlag(MainActivity.this, android.R.color.transparent, true);
                        viewPager.setCurrentItem(0);
                        return false;
                    case R.id.action_ranking:
                        OemPermissionActivity.setStatusBarColorWithLightFlag(MainActivity.this, android.R.color.transparent, true);
                        viewPager.setCurrentItem(1);
                        return false;
                    case R.id.action_products:
                        OemPermissionActivity.setStatusBarColorWithLightFlag(MainActivity.this, android.R.color.transparent, false);
                        viewPager.setCurrentItem(2);
                        return false;
                    case R.id.action_public_clock_in:
                        OemPermissionActivity.setStatusBarColorWithLightFlag(MainActivity.this, android.R.color.transparent, true);
                        viewPager.setCurrentItem(3);
                        return false;
                    case R.id.action_mine:
                        OemPermissionActivity.setStatusBarColorWithLightFlag(MainActivity.this, android.R.color.transparent, false);
                        viewPager.setCurrentItem(4);
                        return false;
                }
                return false;
            }
        });

        setupPagerAdapter(viewPager);
        Intent intent = getIntent();
        if (intent == null) return;
        // Only flags equal to exactly FLAG_ACTIVITY_CLEAR_TOP open the products tab; any extra
        // flag keeps the home tab.
        if (intent.getFlags() == Intent.FLAG_ACTIVITY_CLEAR_TOP) {
            selectNavigationItem(R.id.action_products);
            return;
        }
    }

    /**
     * Consumes long clicks on each item view inside the navigation's first child, so a long press
     * does nothing. Returns early when the expected child views are absent.
     */
    private void disableItemLongClick(BottomNavigationView navigationView) {
        if (navigationView == null) return;
        if (navigationView.getChildCount() <= 0) return;
        ViewGroup menuView = (ViewGroup) navigationView.getChildAt(0);
        if (menuView == null) return;
        int size = menuView.getChildCount();
        if (size <= 0) return;
        for (int i = 0; i < size; i++) {
            View iconView = menuView.getChildAt(i);
            iconView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }
    }

    private void setupPagerAdapter(ViewPager viewPager) {
        // Tab order here fixes the indices used elsewhere: 0 home, 1 ranking, 2 products, 3
        // clock-in, 4 mine.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), 1);
        pagerAdapter.addFragment(new HomeFragment());
        pagerAdapter.addFragment(new RankingFragment());
        pagerAdapter.addFragment(new ProductListFragment());
        pagerAdapter.addFragment(new ClockInFragment());
        pagerAdapter.addFragment(new MineFragment());
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Unlike the other requests, every non-OK result code is toasted, expired identity included,
     * and the cache is left alone. When an update is needed it builds the progress dialog and
     * shows the update window centred on the root view. It then stores the current time, so
     * shouldCheckUpdate skips checks for the rest of that day.
     */
    private void fetchAppDownloadInfo(Context context, String version, String channel) {
        RequestAPI.getAppDownLoadInfo(context, version, channel, new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                int code;
                if (response.code() != NetConstants.RST_HTTP_OK) {
                    new ToastHelper(MainActivity.this).show(response.message());
                    return;
                }

                ResponseBaseModel entity = (ResponseBaseModel) response.body();
                if (entity == null) {
                    new ToastHelper(MainActivity.this).show("Can not get the RESTful response, please contact developer to debug.");
                    return;
                }

                code = entity.getCode();
                if (code != NetConstants.RST_OK) {
                    new ToastHelper(MainActivity.this).show(entity.getMessage());
                    return;
                }

                AppDownLoadInfoModel info = (AppDownLoadInfoModel) entity.getData();
                if (info == null) return;

                // Stored even when no update is needed, so onUpdate sees the latest answer.
                downloadInfo = info;
                // Any value of 0 or below means no update is offered and no date is stored, so the
                // next launch checks again.
                if (downloadInfo.getIsNeedToDownload() <= 0) {
                    return;
                }

                downloadPopup = DownloadProgressDialog.newInstance();
                popWindow = new AppUpdateWindow(MainActivity.this);
                popWindow.setWidth(getResources().getDimensionPixelSize(R.dimen.width_of_first_login_popwindow));
                popWindow.setHeight(getResources().getDimensionPixelSize(R.dimen.height_of_download_popwindow));
                popWindow.setAppInfo(info);
                popWindow.setAnimationStyle(R.style.PopWindowAnimation);
                popWindow.setListener(MainActivity.this);
                popWindow.showAtLocation((View) findViewById(R.id.mainActivityRootView), Gravity.CENTER, 0, 0);
                PreferenceCache.getInstance(context).setAppUpdateDate(System.currentTimeMillis());
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    private void applyAppSetting(AppSettingModel setting) {
        if (setting == null) return;
        // Both values are parsed as longs and applied only when the period is at least 20000.
        // Example: a period of 15000 leaves both current values untouched, while 30000 replaces
        // both.
        long scanPeriod = Long.valueOf(setting.getRssiScanTimeAdr());
        long scanDuration = Long.valueOf(setting.getRssiScanTime());
        if (scanPeriod >= 20000) {
            AppConstants.scanPeriodMs = scanPeriod;
            AppConstants.scanDurationMs = scanDuration;
        }
    }

    /**
     * Request storage permission
     * */
    public void requestStoragePermission(Activity activity) {
        // If the permission is already granted, style files are copied at once; otherwise copying
        // waits for onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, REQUEST_CODE_STORAGE);
        } else {
            copyStyleFiles();
        }
    }
}
