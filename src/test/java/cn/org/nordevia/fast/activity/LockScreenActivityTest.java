/*
 * Starts a walk, turns the screen off and checks the lock screen that opens. It must show the same
 * distance and duration as the walk screen and the walk service, and it closes on a tap.
 */
package cn.org.nordevia.fast.activity;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The walk's state on the lock screen, on a phone the code opens it for (OPPO, API 28+). */
public class LockScreenActivityTest extends WalkTestBase {

    @Test
    public void screenOffDuringAWalkShowsItsDistanceAndTime() {
        // The brand is set before the walk starts, ahead of the screen-off broadcast.
        ShadowBuild.setBrand("OPPO");
        WalkDogStartMapActivity walk = walk(prepare(ownerWithPet("13800000103")));

        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        settle();
        LockScreenActivity lock = next(walk, LockScreenActivity.class);
        gps.walkNorth(50, 1.4f);
        await(() -> lock.textViewLockKilometer.length() > 0);

        assertEquals(service().distanceText, lock.textViewLockKilometer.getText().toString());
        assertEquals(walk.kilometerText.getText().toString(), lock.textViewLockKilometer.getText().toString());
        // The duration must read under two minutes, as 00:00:ss or 00:01:ss.
        assertTrue(lock.textViewLockDuration.getText().toString().matches("00:0[01]:\\d\\d"));
        assertEquals(service().durationText, lock.textViewLockDuration.getText().toString());

        lock.frameLayoutLockScreen.performClick();
        assertTrue(lock.isFinishing());
    }
}
