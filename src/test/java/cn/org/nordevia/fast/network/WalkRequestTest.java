/*
 * Records one walk with walk, then checks that the record detail, the profile totals and the
 * month's record list all return it with the same mileage and id.
 */
package cn.org.nordevia.fast.network;

import cn.org.nordevia.fast.model.Month;
import cn.org.nordevia.fast.model.PetRecordWithWalking;
import cn.org.nordevia.fast.model.RecordListResponse;
import cn.org.nordevia.fast.model.UserInfo;

import org.junit.Test;

import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** A committed walk read back in detail, in the month's list and in the profile's totals. */
public class WalkRequestTest extends RequestApiTestBase {

    @Test
    public void committedWalkIsReadBackListedAndCounted() throws Exception {
        login("13800000021");
        String pet = addPet("旺财");
        String id = walk(pet, "1.50", 1200);

        // 1.50 km gives 150 shells, that is 100 per km.
        PetRecordWithWalking walk = data(cb -> RequestAPI.getWalkingRecord(context, "api/v1/dog/" + pet + "/record/" + id, cb));
        assertEquals("1.50", walk.getMileAge());
        assertEquals(150, walk.getIntegral());
        assertEquals("39.90,116.40,gps,1000,1.2,90.0;39.91,116.41,gps,61000,1.3,90.0", walk.getTrace());
        // 1.5 km of a 3 km standard and 20 of 45 minutes
        assertEquals(3, (int) Integer.valueOf(walk.getHuoli()));
        assertEquals(3, (int) Integer.valueOf(walk.getLiugou()));
        assertEquals(3, (int) Integer.valueOf(walk.getHealth()));
        assertNotNull(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(walk.getEndAt()));
        assertEquals(pet, walk.getPet().getUuid());

        UserInfo info = data(cb -> RequestAPI.getUserProfile(context, "api/v1/user/", cb));
        assertEquals(1, info.getCount());
        assertEquals(1.5, info.getMileAge(), 1e-9);
        Month month = info.getMonths().get(0);
        // The profile's first month holds this walk, so its start and end bound the list query,
        // with 0 and 1 as the paging arguments.
        RecordListResponse list = data(cb -> RequestAPI.getWalkingRecordList(context, "api/v1/user/dog/record", 0, 1, month.getStart(), month.getEnd(), cb));
        assertEquals(1, list.getTotal());
        assertEquals("1.50", list.getTotalMileage());
        assertEquals(id, list.getList().get(0).getUuid());
    }
}
