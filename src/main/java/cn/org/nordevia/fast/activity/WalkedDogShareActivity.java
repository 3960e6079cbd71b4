/*
 * Shows a finished dog walk as a shareable card: it reads a walk record from the launching intent,
 * fills in the pet's name, avatar, end time, distance, duration and health stars, and draws the
 * recorded trace on a map the user cannot move. When the map reports it has loaded, a Handler
 * message starts parsing the trace string into locations, which become a polyline with start and
 * end markers and a camera fitted to the route. Save and share both take an AMap screenshot first,
 * crop it to the map view and put it into catchScreenView inside the card, then render the whole
 * card view to a bitmap. Save writes that bitmap as a PNG to external storage; share hands it to
 * the Umeng share panel. The MapView must be given the activity's onCreate, onResume, onPause and
 * onDestroy calls.
 */
package cn.org.nordevia.fast.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

import app.activity.BaseActivity;
import app.cache.PreferenceCache;
import app.device.AppUtils;
import app.device.ToastHelper;
import app.trace.LocationUtils;

import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.Pet;
import cn.org.nordevia.fast.model.PetRecordWithWalking;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.makeramen.roundedimageview.RoundedImageView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WalkedDogShareActivity extends BaseActivity implements AMap.OnMapLoadedListener {

    public static final String TAG = "WalkedDogShareActivity";
    /**
     * Intent extra key; the value is read with getParcelableExtra, so the caller must store a
     * Parcelable PetRecordWithWalking under it.
     */
    public static final String PET_RECORD_EXTRA = "pet_record_with_walking";
    /**
     * The what value that onMapLoaded posts to mapLoadHandler, and the only one handleMessage acts
     * on.
     */
    public static final int MSG_MAP_LOADED = 2;
    /**
     * Request code given to requestPermissions; onRequestPermissionsResult calls share() for this
     * code whatever the grant results are.
     */
    public static final int PERMISSION_REQUEST_CODE = 123;

    /**
     * Stays null when the activity starts without the extra; bindRecord and the route drawing are
     * then skipped.
     */
    public PetRecordWithWalking petRecord;

    public AMap aMap;
    public MapView mapView;
    public Polyline routeLine;
    public Marker startMarker, endMarker;
    /**
     * The route as map coordinates, set by loadRoute just before drawRouteOverlay, which fits the
     * camera to it through buildRouteBounds.
     */
    public List<LatLng> routePoints;

    public FrameLayout backLayout;
    public TextView titleView, userDaysView;

    public CardView shareCard;
    /**
     * Receives the cropped map snapshot; the card is rendered only after this image is set, so the
     * saved or shared picture contains the map.
     */
    public RoundedImageView catchScreenView;

    public ImageView petAvatarView;
    public TextView petNameView, dateView, kilometerView, durationView;
    public RatingBar healthRatingBar;

    public FrameLayout saveLayout, shareLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews calls findViewById, and the record is read first
        // because initViews ends by binding it.
        setContentView(R.layout.activity_walked_dog_share);

        /**
         * 读取petRecord
         */
        readPetRecordFromIntent();

        /**
         * 初始化控件
         */
        initViews(savedInstanceState);
    }

    /**
     * Looks up the views, hands the saved state to the map, wires the save and share buttons, and
     * binds the record when one was passed in.
     */
    private void initViews(Bundle savedInstanceState) {
        userDaysView = findViewById(R.id.mTextViewUserDays);
        // The user's register day count from the cached user info is formatted into a string
        // resource.
        userDaysView.setText(String.format(getResources().getString(R.string.user_info_user_das), PreferenceCache.getInstance(this).getUserInfo().getRegisterDays()));

        backLayout = findViewById(R.id.frameLayoutBack);
        titleView = findViewById(R.id.textViewTitle);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.title_share);

        mapView = findViewById(R.id.mapView);
        // MapView.onCreate runs inside initMap with the saved state, and it has to come before the
        // mapView.onResume call in onResume.
        initMap(savedInstanceState);
        shareCard = findViewById(R.id.cardViewShareCard);
        catchScreenView = findViewById(R.id.imageViewCatchScreen);
        petAvatarView = findViewById(R.id.imageViewPetAvatar);
        petNameView = findViewById(R.id.textViewPetName);
        dateView = findViewById(R.id.textViewDate);
        kilometerView = findViewById(R.id.textViewTodayKilometer);
        durationView = findViewById(R.id.textViewDetailDuration);
        healthRatingBar = findViewById(R.id.ratingBarHealth);

        saveLayout = findViewById(R.id.mFrameLayoutSave);
        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving needs no permission request here; it goes straight to the screenshot and
                // then the file write.
                captureMapScreen();
            }
        });

        shareLayout = findViewById(R.id.mFrameLayoutShare);
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API 23 on, sharing waits for the runtime permission dialog and continues
                // from onRequestPermissionsResult; older versions share at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] mPermissionList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE,
                            Manifest.permission.READ_LOGS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.SET_DEBUG_APP,
                            Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_APN_SETTINGS};
                    ActivityCompat.requestPermissions(WalkedDogShareActivity.this, mPermissionList, PERMISSION_REQUEST_CODE);
                } else {
                    share();
                }
            }
        });

        if (null != petRecord)
            bindRecord(petRecord);

    }

    /**
     * Name, avatar and date are filled only when the record has a pet; distance, duration and
     * health are set in every case.
     */
    private void bindRecord(PetRecordWithWalking petRecord) {
        if (null == petRecord)
            return;

        Pet pet = petRecord.getPet();
        if (null != pet) {
            petNameView.setText(pet.getNickName());
            Glide.with(this).load(pet.getAvatar()).placeholder(R.drawable.ic_avatar_default_pet).into(petAvatarView);
            try {
                // The end time must match yyyy-MM-dd HH:mm:ss; if it does not, the ParseException
                // is logged and the date view keeps its layout text.
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(petRecord.getEndAt());
                String dateStr = new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(date);
                dateView.setText(String.format(getResources().getString(R.string.user_info_user_walk_date), dateStr));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // The mileage string is shown exactly as stored, with no unit conversion.
        kilometerView.setText(petRecord.getMileAge());
        durationView.setText(AppUtils.formatDuration(petRecord.getTime()));
        // The health string is parsed as an integer and used as the star count, so a value of 4
        // gives a four-star bar.
        healthRatingBar.setNumStars(Integer.valueOf(petRecord.getHealth()));
    }

    private void readPetRecordFromIntent() {
        Intent intent = getIntent();
        if (null != intent) {
            // getParcelableExtra returns null when the extra is absent, which leaves petRecord
            // null.
            petRecord = intent.getParcelableExtra(PET_RECORD_EXTRA);
        }
    }

    private void initMap(Bundle savedInstanceState) {
        mapView = findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);

        aMap = mapView.getMap();
        aMap.setOnMapLoadedListener(this);
        // Only onCameraChangeFinish does work; it recentres the camera once, on the first finished
        // camera move.
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Re-center the camera once on the map view's center point
                if (!cameraAdjusted) {
                    // The flag is set before moveCamera because that move can fire
                    // onCameraChangeFinish again; without the flag the recentring would repeat.
                    cameraAdjusted = true;
                    LatLng point = getMapCenter();
                    Log.i(TAG, "previous --- lat : " + point.latitude + "; lng : " + point.longitude);
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(point));
                }
            }
        });

        // With all gestures off and no zoom controls, the user cannot pan or zoom away from the
        // camera set for the route.
        aMap.getUiSettings().setScrollGesturesEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setLogoBottomMargin(-150);
        aMap.getUiSettings().setAllGesturesEnabled(false);

        aMap.setMapType(AMap.MAP_TYPE_NORMAL);

        // The style files are looked up under the app's private data directory, for example
        // <dataDir>/style_share.data.
        String dataPath = this.getApplicationInfo().dataDir + "/";
        aMap.setCustomMapStyle(new CustomMapStyleOptions()
                .setEnable(true)
                .setStyleDataPath(dataPath + "style_share.data")
                .setStyleExtraPath(dataPath + "style_extra_share.data"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is passed to UMShareAPI so that the share platforms' responses reach the
        // listener passed to ShareAction.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                share();
                break;
        }
    }

    public void back(View view) {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        // The map is destroyed before super.onDestroy, which reverses the order of the setup in
        // onCreate.
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onMapLoaded() {
        // onMapLoaded only posts a message; the route is drawn when mapLoadHandler handles it on
        // the looper it was created on, the main thread for this field.
        Message msg = mapLoadHandler.obtainMessage();
        msg.what = MSG_MAP_LOADED;
        mapLoadHandler.sendMessage(msg);
    }

    @SuppressLint("HandlerLeak")
    public Handler mapLoadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (MSG_MAP_LOADED == msg.what) {
                if (null != petRecord) {
                    drawRoute(petRecord);
                }
            }
        }
    };

    /**
     * The trace encoding is chosen by looking for a '(' in the string: with one it is parsed as
     * location pairs, without one as plain locations.
     */
    private void drawRoute(PetRecordWithWalking petRecord) {
        String path = petRecord.getTrace();
        List<AMapLocation> locations;
        if (path.contains("(")) {
            locations = LocationUtils.parseLocationPairs(path);
        } else {
            locations = LocationUtils.parseLocations(path);
        }
        loadRoute(locations);
    }

    /**
     * An empty or null list draws nothing. Otherwise the first location is the start, the last is
     * the end, and a one-point list puts both markers on the same spot.
     */
    private void loadRoute(List<AMapLocation> locations) {
        if (null == locations || locations.isEmpty()) {
            return;
        }
        int size = locations.size();
        AMapLocation start = locations.get(0);
        AMapLocation end = locations.get(size - 1);
        if (locations == null || start == null || end == null) {
            return;
        }
        LatLng startPoint = new LatLng(start.getLatitude(), start.getLongitude());
        LatLng endPoint = new LatLng(end.getLatitude(), end.getLongitude());
        routePoints = LocationUtils.toLatLngs(locations);
        drawRouteOverlay(startPoint, endPoint, routePoints);
    }

    /**
     * 添加路线至地图
     *
     * @param start
     * @param end
     */
    private void drawRouteOverlay(LatLng start, LatLng end, List<LatLng> points) {
        // A z-index of 999 draws the line above overlays with a lower z-index; the round caps and
        // joins smooth the corners between trace points.
        routeLine = aMap.addPolyline(new PolylineOptions()
                .color(getResources().getColor(R.color.colorPrimary))
                .width(getResources().getDimension(R.dimen.route_path_width))
                .lineCapType(PolylineOptions.LineCapType.LineCapRound)
                .lineJoinType(PolylineOptions.LineJoinType.LineJoinRound)
                .zIndex(999.0f)
                .addAll(points));

        startMarker = aMap.addMarker(new MarkerOptions()
                .position(start)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_path_start)));
        endMarker = aMap.addMarker(new MarkerOptions()
                .position(end)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_path_end)));

        // The camera is fitted to the bounds of every route point, inset by the
        // path_to_edge_padding dimension; an exception here is only logged and leaves the overlays
        // drawn.
        try {
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(buildRouteBounds(),
                    getResources().getDimensionPixelSize(R.dimen.path_to_edge_padding)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The drawable's intrinsic size is used when it is positive; otherwise the view's width and
     * height are used, for example when the drawable reports -1. Opaque drawables get RGB_565 and
     * all others get ARGB_8888.
     */
    public static Bitmap drawableToBitmap(MapView view, Drawable drawable) {
        int width;
        int height;
        if (drawable.getIntrinsicWidth() <= 0) {
            width = view.getRight() - view.getLeft();
            height = view.getBottom() - view.getTop();
        } else {
            width = drawable.getIntrinsicWidth();
            height = drawable.getIntrinsicHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * This reads routePoints, which loadRoute sets just before drawRouteOverlay calls it; a null
     * list returns the builder's result with nothing included.
     */
    private LatLngBounds buildRouteBounds() {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        if (null == routePoints)
            return builder.build();

        for (int i = 0; i < routePoints.size(); i++) {
            builder.include(routePoints.get(i));
        }
        return builder.build();
    }

    /**
     * The four corners of the map view, placed at its getX/getY position, are converted to LatLng
     * through the map projection and collected into one bounds.
     */
    private LatLngBounds buildMapBounds() {
        List<LatLng> latLngs = new ArrayList<>();
        Point nwPoint = new Point();
        nwPoint.x = (int) mapView.getX();
        nwPoint.y = (int) mapView.getY();
        latLngs.add(aMap.getProjection().fromScreenLocation(nwPoint));
        Point nePoint = new Point();
        nePoint.x = (int) mapView.getX() + mapView.getWidth();
        nePoint.y = (int) mapView.getY();
        latLngs.add(aMap.getProjection().fromScreenLocation(nePoint));
        Point swPoint = new Point();
        swPoint.x = (int) mapView.getX();
        swPoint.y = (int) mapView.getY() + mapView.getHeight();
        latLngs.add(aMap.getProjection().fromScreenLocation(swPoint));
        Point sePoint = new Point();
        sePoint.x = (int) mapView.getX() + mapView.getWidth();
        sePoint.y = (int) mapView.getY() + mapView.getHeight();
        latLngs.add(aMap.getProjection().fromScreenLocation(sePoint));
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (int i = 0; i < latLngs.size(); i++) {
            builder.include(latLngs.get(i));
        }

        return builder.build();
    }

    /**
     * Read and set only by the camera-change listener in initMap.
     */
    public boolean cameraAdjusted = false;

    /**
     * x adds half the view's width to getX, and y is half the height with no top offset, both
     * using integer division. For left 0, right 1080, top 200 and bottom 1000, the point is (540,
     * 400) before the projection turns it into a LatLng.
     */
    public LatLng getMapCenter() {
        int top = mapView.getTop();
        int bottom = mapView.getBottom();
        int left = mapView.getLeft();
        int right = mapView.getRight();
        int x = (int) (mapView.getX() + (right - left) / 2);
        int y = (bottom - top) / 2;
        return aMap.getProjection().fromScreenLocation(new Point(x, y));
    }

    /**
     * The screenshot arrives asynchronously, so the card capture and the share panel are started
     * from the callback. If the snapshot is null, the card is captured with whatever image
     * catchScreenView already holds.
     */
    private void shareMapSnapshot(UMShareListener listener) {
        mapView.getMap().getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {

            }

            @Override
            public void onMapScreenShot(Bitmap mapSnapShotBitmap, int status) {
                if (mapSnapShotBitmap != null) {
                    // The snapshot is cropped to the map view's rectangle, starting at its
                    // getX/getY offset and sized to its laid-out width and height.
                    mapSnapShotBitmap = Bitmap.createBitmap(mapSnapShotBitmap, (int) mapView.getX(), (int) mapView.getY(), mapView.getRight() - mapView.getLeft(),
                            mapView.getBottom() - mapView.getTop());
                    catchScreenView.setImageBitmap(mapSnapShotBitmap);
                }

                // The whole card, including the new snapshot, is rendered to a bitmap and offered
                // for three share targets, with listener getting the callbacks.
                UMImage image = new UMImage(WalkedDogShareActivity.this, viewToBitmap(shareCard));
                new ShareAction(WalkedDogShareActivity.this)
                        .withMedia(image)
                        .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA)
                        .setCallback(listener)
                        .open();
            }
        });
    }


    /**
     * Works the same way as shareMapSnapshot, but writes the card to a file instead of opening the
     * share panel.
     */
    private void captureMapScreen() {
        mapView.getMap().getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {

            }

            @Override
            public void onMapScreenShot(Bitmap mapSnapShotBitmap, int status) {
                if (mapSnapShotBitmap != null) {
                    mapSnapShotBitmap = Bitmap.createBitmap(mapSnapShotBitmap, (int) mapView.getX(), (int) mapView.getY(), mapView.getRight() - mapView.getLeft(),
                            mapView.getBottom() - mapView.getTop());
                    catchScreenView.setImageBitmap(mapSnapShotBitmap);
                }

                // The card is saved only once the snapshot is on catchScreenView, as for sharing.
                saveBitmap(viewToBitmap(shareCard));
            }
        });
    }

    /**
     * The view must already be laid out, because Bitmap.createBitmap throws
     * IllegalArgumentException when the width or height is zero.
     */
    public Bitmap viewToBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Filling with transparent keeps any area the view does not paint, such as rounded
        // corners, transparent in the result.
        canvas.drawColor(Color.TRANSPARENT);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Only errors are acted on, by printing the stack trace; start, result and cancel are ignored.
     */
    private void share() {
        UMShareListener umShareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {

            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {

            }
        };
        shareMapSnapshot(umShareListener);
    }

    private void saveBitmap(Bitmap shareBitmap) {
        // The millisecond timestamp in the name keeps each save from replacing an earlier file.
        String fileName = "mydog_share_" + System.currentTimeMillis() + ".png";
        try {
            File sd = Environment.getExternalStorageDirectory();
            File image = new File(sd, fileName);
            FileOutputStream out = new FileOutputStream(image);
            // PNG is lossless, and Android ignores the quality argument of 90 for this format.
            shareBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
            // A toast reports success; any exception from opening, compressing or closing the file
            // leads to the failure toast instead.
            new ToastHelper(this).show("保存成功！");
        } catch (Exception e) {
            e.printStackTrace();
            new ToastHelper(this).show("保存失败！");
        }
    }
}
