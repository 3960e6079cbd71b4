/*
 * Binds a pet's chip and immunity numbers from the editor. The ensure button first asks for the
 * chip number, then for the immunity number, and keeps the screen open meanwhile. With both filled
 * in, it saves them and finishes; the editor then shows the bound state and the server marks the
 * pet bound.
 */
package cn.org.nordevia.fast.activity;

import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.Walkers;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Bind the chip and immunity numbers. */
public class PetInfoAddTokenActivityTest extends PetTestBase {

    @Test
    public void bothNumbersBindThePet() {
        Walkers.petWithWalks(this, "13800000841", "旺财");
        PetInfoEditActivity editor = editorOfFirstPet();
        tapRow(editor.bindChipStatusView);
        PetInfoAddTokenActivity screen = next(editor, PetInfoAddTokenActivity.class);

        screen.findViewById(R.id.buttonEnsure).performClick();
        assertEquals(context.getString(R.string.pet_info_note_bind_chip_num_empty), ShadowToast.getTextOfLatestToast());
        screen.tokenIdInput.setText("900123456789012");
        screen.findViewById(R.id.buttonEnsure).performClick();
        assertEquals(context.getString(R.string.pet_info_note_bind_immune_num_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        screen.healthIdInput.setText("A123");
        screen.findViewById(R.id.buttonEnsure).performClick();
        settle();

        assertTrue(screen.isFinishing());
        returnTo(editor, screen);
        assertEquals(context.getString(R.string.pet_info_edit_binded), editor.bindChipStatusView.getText().toString());
        // The server's bind flag reads 1 for a bound pet, and the immunity number is stored as
        // typed.
        assertEquals(1, petsOnServer().get(0).getIsBind());
        assertEquals("A123", petsOnServer().get(0).getImmNo());
    }
}
