/*
 * Pins AppUtils.formatDuration, which turns seconds into zero-padded hours, minutes and seconds.
 */
package app.device;

import cn.org.nordevia.fast.AppTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The duration text of walks (chronometer, lock screen, detail, history): hours, minutes, seconds. */
public class AppUtilsTest extends AppTestBase {

    @Test
    public void durationsReadAsHoursMinutesAndSeconds() {
        assertEquals("00:00:00", AppUtils.formatDuration(0));
        assertEquals("00:00:59", AppUtils.formatDuration(59));
        assertEquals("00:45:00", AppUtils.formatDuration(2700));
        assertEquals("01:02:05", AppUtils.formatDuration(3725));
        // Hours do not wrap at 24: 100000 s = 27 h (97200) + 46 min (2760) + 40 s.
        assertEquals("27:46:40", AppUtils.formatDuration(100000));
        assertEquals("00:00:00", AppUtils.formatDuration(-5));
    }
}
