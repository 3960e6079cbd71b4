/*
 * Drives the walk prepare screen through WalkTestBase: an owner with a pet opens it, the gps
 * helper delivers a fix, and the tests read the marker, the accuracy circle and the GPS icon. One
 * test refuses the start with location off, then runs the 3-2-1 countdown into the walk screen.
 * Another revokes location before the screen opens and grants it when asked. The last checks that
 * after leaving, new fixes change neither the icon nor the circle.
 */
package cn.org.nordevia.fast.activity;

import android.Manifest;
import android.app.Application;
import android.view.View;

import cn.org.nordevia.fast.MainActivity;
import cn.org.nordevia.fast.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stubs.gps.GpsReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Preparing a walk: located, GPS state, the start refused with GPS off, the countdown. */
public class WalkDogPrepareActivityTest extends WalkTestBase {

    @Test
    public void locatedWithGpsOnCountsDownIntoTheWalk() {
        WalkDogPrepareActivity prepare = prepare(ownerWithPet("13800000093"));
        gps.fix(1.2f, 5);
        // The test waits until the screen has handled the fix and placed its marker.
        await(() -> prepare.locationMarker != null);
        // the marker and the accuracy circle stand at the fix (AMap's coordinates: about +0.0014, +0.0063)
        assertEquals(39.9101, prepare.locationMarker.getPosition().latitude, 0.0005);
        assertEquals(116.4038, prepare.locationMarker.getPosition().longitude, 0.0005);
        assertEquals(prepare.locationMarker.getPosition(), prepare.accuracyCircle.getCenter());
        assertEquals(View.VISIBLE, prepare.gpsStatusLayout.getVisibility());
        // getCreatedFromResId names the drawable resource the icon was loaded from.
        assertEquals(R.drawable.ic_gps_single_3, shadowOf(prepare.gpsStatusImage.getDrawable()).getCreatedFromResId());

        GpsReceiver.setEnabled(false);
        prepare.startWalkLayout.performClick();
        // With location off, the start tap only shows this toast and the start button stays on
        // screen.
        assertEquals("定位服务被关闭，无法遛狗。请先开启定位服务。", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, prepare.startWalkLayout.getVisibility());

        GpsReceiver.setEnabled(true);
        prepare.startWalkLayout.performClick();
        // At 700 ms the countdown shows 3 with its sound playing; each further second steps it
        // down, and the third one (3.7 s in all) starts the walk screen.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, prepare.countDownLayout.getVisibility());
        assertEquals("3", prepare.countDownText.getText().toString());
        assertTrue(shadowOf(prepare.mediaPlayer).isReallyPlaying());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("2", prepare.countDownText.getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("1", prepare.countDownText.getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        WalkDogStartMapActivity walk = next(prepare, WalkDogStartMapActivity.class);
        assertTrue(prepare.isFinishing());
        // The walk screen receives the same pet.
        assertEquals("旺财", walk.pet.getNickName());
    }

    /** Location taken back before the screen opens: it asks, the owner allows it, and the GPS signal shows. */
    @Test
    public void locationAllowedOnThePrepareScreenShowsTheGpsSignal() {
        MainActivity main = ownerWithPet("13800000095");
        tapWalk(main);
        // Confirms the one-pet note shown after the walk tap.
        popup().getContentView().findViewById(R.id.buttonEnsureNoteOnlyOnePet).performClick();
        settle();
        answerPermissions(main);
        runStartedServices();
        // Permissions are revoked only after main's request was answered and its services ran, so
        // only the prepare screen meets the missing location.
        shadowOf((Application) context).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        WalkDogPrepareActivity prepare = next(main, WalkDogPrepareActivity.class);
        shadowOf((Application) context).grantPermissions(HOST_PERMISSIONS);
        // The prepare screen's own request is answered after the grant, and the fix below must
        // still reach it.
        answerPermissions(prepare);
        gps.fix(1.2f, 5);
        await(() -> prepare.locationMarker != null);
        assertEquals(R.drawable.ic_gps_single_3, shadowOf(prepare.gpsStatusImage.getDrawable()).getCreatedFromResId());
    }

    /** Leaving the screen stops its GPS status listener and the accuracy circle's timer. */
    @Test
    public void leavingStopsTheGpsListenerAndTheCircleTimer() {
        WalkDogPrepareActivity prepare = prepare(ownerWithPet("13800000094"));
        gps.fix(1.2f, 5);
        await(() -> prepare.locationMarker != null);
        prepare.onBackPressed();
        controller.pause().stop().destroy();
        settle();
        double radius = prepare.accuracyCircle.getRadius();

        // A live listener would change the icon for a one-satellite fix, so the icon must keep
        // ic_gps_single_3 and the circle must keep the radius read before the fix.
        gps.useSatellites(1).fix(1.2f, 3);
        assertEquals(R.drawable.ic_gps_single_3, shadowOf(prepare.gpsStatusImage.getDrawable()).getCreatedFromResId());
        assertEquals(radius, prepare.accuracyCircle.getRadius(), 0);
    }
}
