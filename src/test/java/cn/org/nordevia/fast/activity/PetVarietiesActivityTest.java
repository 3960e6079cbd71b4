/*
 * Drives the variety picker opened from a pet's edit form, against the test backend. A tapped
 * search result must show on the form and reach the server. The search box must narrow and widen
 * the full list. A stopped backend must show as the network-error toast.
 */
package cn.org.nordevia.fast.activity;

import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.Walkers;
import cn.org.nordevia.fast.model.PetVariety;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Choose a variety; the search filter. */
public class PetVarietiesActivityTest extends PetTestBase {

    @Test
    public void tappedVarietyIsShownAndSaved() {
        Walkers.petWithWalks(this, "13800000831", "旺财");
        PetInfoEditActivity editor = editorOfFirstPet();
        PetVarietiesActivity screen = searchVariety(editor, "柯");
        // For the query 柯 the first row is expected to be 柯基, as the two asserts below check.
        screen.recyclerView.getChildAt(0).performClick();

        // The result reaches the editor only once control goes back to it, so the form and the
        // server are checked after that.
        returnTo(editor, screen);
        assertEquals("柯基", editor.varietyView.getText().toString());
        assertEquals("柯基", petsOnServer().get(0).getVarietyName());
    }

    @Test
    public void searchNarrowsAndWidensOverAllVarieties() {
        PetVarietiesActivity screen = searchVariety(addForm("13800000832"), "犬");
        // The whole list is compared, so a change in sort order fails this check just as a wrong
        // filter does.
        assertEquals(Arrays.asList("边境牧羊犬", "德国牧羊犬", "柴犬", "法国斗牛犬", "中华田园犬"), names(screen));
        screen.searchView.setQuery("牧羊犬", false);
        assertEquals(Arrays.asList("边境牧羊犬", "德国牧羊犬"), names(screen));
        screen.searchView.setQuery("牧羊", false);
        // 牧羊 sits in the middle of 边境牧羊犬, so matching looks for the query anywhere in the name,
        // not only at its start.
        assertEquals(2, names(screen).size());
        screen.searchView.setQuery("狼犬", false);
        assertEquals(0, names(screen).size());
        screen.searchView.setQuery("", false);
        // An empty query brings back all 20 varieties, so each query filters the full set rather
        // than the last result.
        assertEquals(20, names(screen).size());
    }

    @Test
    public void failedLoadIsShown() {
        PetInfoEditActivity editor = addForm("13800000833");
        // The port is kept before stopping so the finally block can restart the backend on the
        // same address the app uses; later tests depend on that.
        int port = URI.create(backend.url()).getPort();
        backend.stop();
        try {
            tapRow(editor.varietyView);
            next(editor, PetVarietiesActivity.class);
            String note = context.getString(R.string.net_error_500);
            // The failure comes back asynchronously, so the test settles until the toast appears
            // instead of asserting right after the screen opens.
            settleUntil(() -> note.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(note, ShadowToast.getTextOfLatestToast());
        } finally {
            backend.start("127.0.0.1", port);
        }
    }

    private static List<String> names(PetVarietiesActivity screen) {
        List<String> names = new ArrayList<>();
        for (PetVariety variety : screen.adapter.getVarieties()) names.add(variety.getName());
        // Also checks that the adapter's count agrees with its list, so a stale count fails every
        // caller.
        assertEquals(names.size(), screen.adapter.getItemCount());
        return names;
    }
}
