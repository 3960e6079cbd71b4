/*
 * Two owners each add a pet and commit one walk. The checks then cover the second owner's view of
 * today's ranking, the clock-in, shells and their history, and the rank levels. login replaces the
 * cached user, so every request after the second login is made as the second owner. That is why
 * only the second pet has isme 1.
 */
package cn.org.nordevia.fast.network;

import cn.org.nordevia.fast.model.RankPet;
import cn.org.nordevia.fast.model.UserClockInDay;
import cn.org.nordevia.fast.model.UserIntegral;
import cn.org.nordevia.fast.model.UserIntegrationHistoryData;
import cn.org.nordevia.fast.model.UserRankLevel;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** Today's ranking, the daily clock-in, shells and their history, and the rank levels. */
public class RankingRequestTest extends RequestApiTestBase {

    @Test
    public void rankingClockInAndShells() {
        login("13800000031");
        String other = addPet("小黑");
        // The first owner's walk of 3.00 km in 1800 s must rank that pet first; the second owner's
        // 1.00 km in 900 s lands at rank 2.
        walk(other, "3.00", 1800);
        login("13800000032");
        String mine = addPet("旺财");
        walk(mine, "1.00", 900);

        List<RankPet> ranks = data(cb -> RequestAPI.getRankPets(context, cb));
        assertEquals(2, ranks.size());
        assertEquals(other, ranks.get(0).getUuid());
        assertEquals(0, ranks.get(0).getIsme());
        assertEquals(mine, ranks.get(1).getUuid());
        assertEquals(2, ranks.get(1).getRank());
        assertEquals(1, ranks.get(1).getIsme());

        assertEquals(200, call(cb -> RequestAPI.userClockIn(context, cb)).getCode());
        // A second clock-in on the same day gets body code 405.
        assertEquals(405, call(cb -> RequestAPI.userClockIn(context, cb)).getCode());
        List<UserClockInDay> days = data(cb -> RequestAPI.getUserClockRecord(context, cb));
        // The clock record covers seven days; the first day has status 1 after the clock-in, and
        // the second day has 0.
        assertEquals(7, days.size());
        assertEquals(1, days.get(0).getStatus());
        assertEquals(0, days.get(1).getStatus());

        UserIntegral shells = data(cb -> RequestAPI.userIntegral(context, cb));
        // 110 shells after one clock-in and one walk. Today's mileage is the second owner's 1.00
        // only.
        assertEquals("110", shells.getCurrent());
        assertEquals("1.00", shells.getTodayMileage());
        UserIntegrationHistoryData history = data(cb -> RequestAPI.getUserIntegrationRecord(context, "api/v1/user/integral/record/list?limit=20&page=1", cb));
        // Two history entries, with actions 2 then 1 in this order.
        assertEquals(2, history.getTotal());
        assertEquals(2, history.getList().get(0).getAction());
        assertEquals(1, history.getList().get(1).getAction());

        List<UserRankLevel> levels = data(cb -> RequestAPI.getUserRankLevelList(context, cb));
        // Sixteen levels; the first has an empty completeAt.
        assertEquals(16, levels.size());
        assertEquals("", levels.get(0).getCompleteAt());
    }
}
