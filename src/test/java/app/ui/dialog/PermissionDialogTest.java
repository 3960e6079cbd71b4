/*
 * One Robolectric test of the first and second taps on Home's walk button. The first tap shows
 * PermissionDialog under "set_permission_dialog" with no popup, and stores a time in
 * PreferenceCache. After Later dismisses the dialog, the second tap skips it and opens
 * PrepareWalkNoteWindow.
 */
package app.ui.dialog;

import android.app.Application;

import app.cache.PreferenceCache;
import app.clockin.HomeFragment;
import app.ui.popup.PrepareWalkNoteWindow;

import cn.org.nordevia.fast.AppTestBase;
import cn.org.nordevia.fast.MainActivity;
import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.Walkers;

import org.junit.Test;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first tap on Home's walk button explains the permissions; the next one goes on to the walk. */
public class PermissionDialogTest extends AppTestBase {

    @Test
    public void firstWalkTapShowsThePermissionNoteOnce() {
        Walkers.petWithWalks(this, "13800138014", "Lucky");
        MainActivity main = launch();
        // Waits until HomeFragment, page 0 of the pager, has loaded its pet list, before the walk
        // button is tapped.
        settleUntil(() -> ((HomeFragment) main.pagerAdapter.getItem(0)).getPetList() != null);
        main.findViewById(R.id.llayoutWalkDog).performClick();
        settle();
        PermissionDialog dialog = (PermissionDialog) main.getSupportFragmentManager().findFragmentByTag("set_permission_dialog");
        assertTrue(dialog.getDialog().isShowing());
        assertNull(shadowOf((Application) context).getLatestPopupWindow());
        // The time is stored by the first tap; the second tap below then finds the dialog not
        // shown.
        assertTrue(PreferenceCache.getInstance(context).getSetPermissionTime() > 0);
        dialog.getView().findViewById(R.id.mButtonPermissionDialogLater).performClick();
        settle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("set_permission_dialog"));

        main.findViewById(R.id.llayoutWalkDog).performClick();
        settle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("set_permission_dialog"));
        assertTrue(shadowOf((Application) context).getLatestPopupWindow() instanceof PrepareWalkNoteWindow);
    }
}
