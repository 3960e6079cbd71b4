/*
 * Robolectric tests of the tag check before a walk, built on TagTestBase and its tag, TAG_ID,
 * pass, runServices, runningService and next helpers. After a pet is chosen, BluetoothTokenWindow
 * opens and, once permissions are answered, the scan service runs. A tag with the pet's address,
 * seen within the scan time, leads to WalkDogPrepareActivity with the match noted. If the scan
 * period passes with only another address around, the window offers a re-match. With Bluetooth
 * off, the walk tap asks the system to enable it, and no scan service starts.
 */
package app.ui.popup;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.device.AppConstants;

import cn.org.nordevia.fast.MainActivity;
import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.TagTestBase;
import cn.org.nordevia.fast.activity.WalkDogPrepareActivity;
import cn.org.nordevia.fast.service.ScanBluetoothDevicesService;

import org.junit.Test;

import stubs.tag.BioTag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Before a walk, Home's walk button looks for the pet's tag and, once it is seen, prepares the walk. */
public class BluetoothTokenWindowTest extends TagTestBase {

    @Test
    public void petsTagNearbyIsMatchedAndTheWalkIsPrepared() {
        logIn("13800000101");
        addPet("豆豆", null);
        addPet("旺财", TAG_ID);
        tag.setRssi(-55).powerOn();
        MainActivity main = launch();

        tapWalk(main);
        ChoosePetWindow chooser = (ChoosePetWindow) shadowOf((Application) context).getLatestPopupWindow();
        RecyclerView pets = chooser.getContentView().findViewById(R.id.recyclerViewChoosePet);
        // Row 1 is 旺财, the second pet added and the only one with TAG_ID.
        View wangcai = pets.getChildAt(1);
        assertEquals("旺财", ((TextView) wangcai.findViewById(R.id.textViewPetName)).getText().toString());
        wangcai.findViewById(R.id.buttonSelected).performClick();
        settle();
        BluetoothTokenWindow window = (BluetoothTokenWindow) shadowOf((Application) context).getLatestPopupWindow();
        assertTrue(window.isShowing());
        answerPermissions(main);
        runServices();
        // Advancing by scanDurationMs gives the scan its time to see the powered tag.
        pass(AppConstants.scanDurationMs);

        assertFalse(window.isShowing());
        WalkDogPrepareActivity prepare = next(main, WalkDogPrepareActivity.class);
        assertEquals("旺财", prepare.pet.getNickName());
        // A match closes the window and opens the prepare screen with the matched-tag note shown.
        assertTrue(shown(prepare.matchedBleNoteLayout));
    }

    /** Only the pet's own address matches: another dog's tag nearby is not it, so the scan ends unmatched. */
    @Test
    public void tagNotFoundInTheScanPeriodOffersReMatch() {
        logIn("13800000102");
        addPet("旺财", TAG_ID);
        // A tag with a different address is on, so the scan does see a device, just not the pet's.
        BioTag otherDogs = new BioTag("A4:C1:38:00:11:23").powerOn();
        MainActivity main = launch();
        tapWalk(main);
        // With only one pet no chooser appears; the walk tap leads straight to
        // BluetoothTokenWindow.
        BluetoothTokenWindow window = (BluetoothTokenWindow) shadowOf((Application) context).getLatestPopupWindow();
        answerPermissions(main);
        runServices();
        assertNotNull(runningService(ScanBluetoothDevicesService.class));

        // A full scan period without the pet's address ends the scan: the not-found note and both
        // fallbacks show, the service stops, and no walk screen starts.
        pass(AppConstants.scanPeriodMs);
        runServices();
        View content = window.getContentView();
        assertEquals("未找到旺财的犬牌，请检查犬牌是否在附近并重试",
                ((TextView) content.findViewById(R.id.textViewNoteInfo)).getText().toString());
        assertTrue(shown(content.findViewById(R.id.buttonReMatch)));
        assertTrue(shown(content.findViewById(R.id.textViewNoteWalkPetDirectly)));
        assertFalse(shown(content.findViewById(R.id.buttonMatchPetToken)));
        assertNull(runningService(ScanBluetoothDevicesService.class));
        assertNull(next(main, WalkDogPrepareActivity.class));

        otherDogs.powerOff();
        tag.powerOn();
        // Re-match starts a fresh scan, which now finds the pet's own tag.
        content.findViewById(R.id.buttonReMatch).performClick();
        answerPermissions(main);
        runServices();
        pass(AppConstants.scanDurationMs);
        assertTrue(next(main, WalkDogPrepareActivity.class).matchedBle);
    }

    @Test
    public void bluetoothOffAsksTheSystemToTurnItOn() {
        logIn("13800000103");
        addPet("旺财", TAG_ID);
        ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().disable();
        MainActivity main = launch();

        tapWalk(main);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        // None of the started services may be the scanner while Bluetooth is off.
        for (Intent started : shadowOf(main).getAllStartedServices()) {
            assertFalse(started.getComponent().getClassName().equals(ScanBluetoothDevicesService.class.getName()));
        }
    }
}
