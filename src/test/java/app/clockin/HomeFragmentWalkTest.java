/*
 * Three Robolectric tests of the Home tab. The first shows live weather once WeatherSearch knows
 * the city and a fix arrives. The second takes the second of two pets from the chooser through the
 * note popup and permissions to WalkDogPrepareActivity. The third checks that the location client
 * stops when MainActivity is destroyed before any fix. They use the gps, popup, tapWalk,
 * answerPermissions, next and await helpers inherited from WalkTestBase.
 */
package app.clockin;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import cn.org.nordevia.fast.MainActivity;
import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.activity.WalkDogPrepareActivity;
import cn.org.nordevia.fast.activity.WalkTestBase;
import cn.org.nordevia.fast.service.ScanBluetoothDevicesService;

import com.amap.api.services.weather.LocalWeatherLive;
import com.amap.api.services.weather.WeatherSearch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home's weather and its walk button. */
public class HomeFragmentWalkTest extends WalkTestBase {

    @Test
    public void weatherOfTheLocatedCityIsShown() {
        // WeatherSearch keeps its live weather in static state, so it is cleared first and the
        // first request finds nothing.
        WeatherSearch.clearLiveWeather();
        HomeFragment home = home(launch());
        // Home asks for Beijing at once; the weather service does not know it yet: nothing shown
        assertEquals("", home.temperatureText.getText().toString());

        LocalWeatherLive live = new LocalWeatherLive();
        live.setCity("北京市");
        live.setWeather("小雨");
        live.setTemperature("18");
        WeatherSearch.putLiveWeather(live);
        // Tapping the weather area asks again, now that weather for 北京市 is stored.
        home.weatherLayout.performClick();
        // the fix gives no city offline: the code takes Beijing
        gps.fix(1f, 12);
        // The weather answer arrives asynchronously, so the test waits for the temperature text to
        // fill.
        await(() -> home.temperatureText.length() > 0);

        // The stored "18" is shown with a degree sign appended, and the sky text is copied as is.
        assertEquals("18°", home.temperatureText.getText().toString());
        assertEquals("小雨", home.skyQualityText.getText().toString());
        assertEquals(R.drawable.ic_weather_light_rain, shadowOf(home.weatherImage.getDrawable()).getCreatedFromResId());
        assertTrue(((AnimationDrawable) home.weatherAnimationImage.getDrawable()).isRunning());
    }

    @Test
    public void petPickedAmongSeveralIsPreparedForAWalkWithoutTag() {
        logIn("13800000092");
        addPet("旺财", "2020-03-01");
        addPet("小白", "2021-06-01");
        MainActivity main = launch();
        tapWalk(main);

        PopupWindow chooser = popup();
        RecyclerView pets = chooser.getContentView().findViewById(R.id.recyclerViewChoosePet);
        assertEquals(2, pets.getAdapter().getItemCount());
        View second = pets.getLayoutManager().findViewByPosition(1);
        second.findViewById(R.id.buttonSelected).performClick();
        settle();
        // Picking a pet closes the chooser; the next popup's ensure button must be tapped before
        // permissions are asked.
        assertTrue(!chooser.isShowing());

        popup().getContentView().findViewById(R.id.buttonEnsureNoteNotOnlyOnePet).performClick();
        settle();
        answerPermissions(main);

        // Neither pet was added with a tag, so the scan service is only asked to locate.
        assertEquals("cn.org.nordevia.fast.service.action.locate", ScanBluetoothDevicesService.currentAction);
        WalkDogPrepareActivity prepare = next(main, WalkDogPrepareActivity.class);
        // Chooser position 1 is 小白, the second pet added, and it is the pet carried to the prepare
        // screen.
        assertEquals("小白", prepare.pet.getNickName());
        assertEquals("小白", prepare.petNameText.getText().toString());
    }

    /** Home closed before its first fix (which gives the weather's city) stops locating. */
    @Test
    public void closedBeforeAFixStopsLocating() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup();
        settle();
        // Setup alone starts the location client, before any fix arrives.
        assertTrue(main.get().locationClient.isStarted());
        main.pause().stop().destroy();
        settle();
        assertFalse(main.get().locationClient.isStarted());
    }
}
