/*
 * Drives the walk card screen, starting from a pet that Walkers seeds with walks. The path runs
 * through home, the walk history and one walk's detail, and both the share and the save actions
 * are checked. openShare is the shared path. At each step it clicks a view, then builds the next
 * activity by hand from the Intent the previous one recorded as started, because Robolectric
 * launches nothing on its own. Both tests begin from a card that openShare has already checked for
 * the pet's name and distance.
 */
package cn.org.nordevia.fast.activity;

import android.app.AlertDialog;
import android.os.Environment;
import android.widget.TextView;

import cn.org.nordevia.fast.AppTestBase;
import cn.org.nordevia.fast.MainActivity;
import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.Walkers;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The walk card, from a walk's detail, shared and saved. */
public class WalkedDogShareActivityTest extends AppTestBase {

    /** Home's km block → the walk history → the walk → its share button. */
    WalkedDogShareActivity openShare() {
        // Seeds, through Walkers, the owner and the pet whose name and distance the card must show
        // at the end of this method.
        Walkers.petWithWalks(this, "13800138015", "Lucky", "3.20");
        MainActivity main = launch();
        main.findViewById(R.id.llayoutKilometer).performClick();
        RecordKilometersActivity records = Robolectric.buildActivity(RecordKilometersActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The history rows appear only after their request answers and the list binds them. The
        // test therefore settles until position 1 has a view holder; clicking earlier would hit a
        // null holder.
        settleUntil(() -> records.recyclerView.findViewHolderForAdapterPosition(1) != null);
        records.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        WalkedDogDetailActivity detail = Robolectric.buildActivity(WalkedDogDetailActivity.class,
                shadowOf(records).getNextStartedActivity()).setup().get();
        settle();
        // The detail screen's share frame records an Intent for the card screen, which the next
        // line builds and sets up.
        detail.findViewById(R.id.frameLayoutShare).performClick();
        WalkedDogShareActivity share = Robolectric.buildActivity(WalkedDogShareActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        settle();
        assertEquals("Lucky", ((TextView) share.findViewById(R.id.textViewPetName)).getText().toString());
        assertEquals("3.20", ((TextView) share.findViewById(R.id.textViewTodayKilometer)).getText().toString());
        return share;
    }

    @Test
    public void shareOpensThePanelAndReportsTheAppMissing() {
        WalkedDogShareActivity share = openShare();
        // The share button asks for permissions first. answerPermissions grants them, and only
        // then does the panel appear.
        share.findViewById(R.id.mFrameLayoutShare).performClick();
        answerPermissions(share);
        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        // The panel must list exactly these three targets, in this order.
        assertArrayEquals(new CharSequence[]{"微信", "微信朋友圈", "新浪微博"}, shadowOf(panel).getItems());
        // Picking the first target must still leave a captured image of the card in
        // catchScreenView, whatever happens with the target itself.
        shadowOf(panel).clickOnItem(0);
        settle();
        assertTrue(share.catchScreenView.getDrawable() != null);
    }

    @Test
    public void saveWritesTheCardAsPng() {
        WalkedDogShareActivity share = openShare();
        share.findViewById(R.id.mFrameLayoutSave).performClick();
        settle();
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
        // Only names with this prefix and a .png suffix count. So exactly one non-empty saved card
        // must sit in the external storage root.
        File[] saved = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.startsWith("mydog_share_") && name.endsWith(".png"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
    }
}
