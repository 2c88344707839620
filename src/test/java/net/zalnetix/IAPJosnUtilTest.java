/*
 * Checks that the IAPJosnUtil singleton's init reads the server's pay decision into its getters
 * and its points map, and that on a second init a missing paytype stops the reading, so sdkorder
 * keeps its earlier value.
 */
package net.zalnetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.zalnetix.util.IAPJosnUtil;
import net.zalnetix.util.IAPPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IAPJosnUtilTest {
	@Test
	public void parsesTheServersPayDecisionAndStopsAtAMissingKey() {
		IAPJosnUtil util = IAPJosnUtil.getInstance();
		util.init("{\"sdkid\":4,\"paytype\":2,\"sdkorder\":\"4,1\",\"success\":true,\"points\":["
				+ "{\"pos\":1,\"isclear\":false,\"istwice\":true,\"isshow\":true,\"percent\":30},"
				+ "{\"pos\":2,\"isclear\":true,\"istwice\":false,\"isshow\":false,\"percent\":50}]}");
		assertEquals(4, util.getSdkID());
		assertEquals(2, util.getPayType());
		assertEquals("4,1", util.getSdkIdString());
		assertTrue(util.getAccessResult());
		// Points are looked up by their pos, so get(1) is the point with pos 1, not a list index.
		IAPPoint first = util.getPoints().get(1);
		assertFalse(first.getIsClear());
		assertTrue(first.getIsTwice());
		assertEquals(30, first.getPercent());
		assertFalse(util.getPoints().get(2).getIsShow());

		// paytype is missing: sdkid is taken, the rest keep their values.
		util.init("{\"sdkid\":9,\"sdkorder\":\"9\"}");
		assertEquals(9, util.getSdkID());
		assertEquals(2, util.getPayType());
		// Although the second JSON sends sdkorder "9", the earlier "4,1" stays, because reading
		// stopped at paytype.
		assertEquals("4,1", util.getSdkIdString());
	}
}
