/*
 * Renames the first pet through its name screen and checks three outcomes. An unchanged name is
 * refused with a toast, and an empty field disables the commit button. A new name is saved on the
 * server, shown in the editor and reported back as RESULT_OK.
 */
package cn.org.nordevia.fast.activity;

import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.Walkers;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rename a pet. */
public class EditPetNameActivityTest extends PetTestBase {

    @Test
    public void renameIsSavedUnlessEmptyOrUnchanged() {
        Walkers.petWithWalks(this, "13800000821", "旺财");
        PetInfoEditActivity editor = editorOfFirstPet();
        // rename types the current name and commits it, so the latest toast is the unchanged-name
        // warning.
        EditPetNameActivity screen = rename(editor, "旺财");
        assertEquals(context.getString(R.string.warning_note_nochange_user_nick_name), ShadowToast.getTextOfLatestToast());
        screen.nameEditText.setText("");
        assertFalse(screen.commitButton.isEnabled());

        screen.nameEditText.setText("阿福");
        screen.commitButton.performClick();
        settle();

        assertTrue(screen.isFinishing());
        assertEquals("阿福", petsOnServer().get(0).getNickName());
        returnTo(editor, screen);
        assertEquals("阿福", editor.nickNameView.getText().toString());
        assertEquals(PetInfoEditActivity.RESULT_OK, shadowOf(editor).getResultCode());
    }
}
