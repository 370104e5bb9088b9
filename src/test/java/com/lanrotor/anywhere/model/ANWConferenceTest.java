package com.lanrotor.anywhere.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The conference model's rules that the viewer rests on. */
@RunWith(RobolectricTestRunner.class)
public class ANWConferenceTest {

	/** The app starts with no conference model: the next test's app makes its own. */
	@After
	public void clean() {
		ANWConference.getInstance().cleanInstance();
	}

	@Test
	public void theAppShareQueueKeepsTheFramesFromTheLastKeyFrame() {
		ANWConference.getInstance().cleanInstance();
		ANWConference conference = ANWConference.getInstance();
		ANWAppShareData early = new ANWAppShareData("f1.png", 5, 5, false);
		ANWAppShareData key = new ANWAppShareData("k2.png", 0, 0, true);
		ANWAppShareData partial = new ANWAppShareData("f3.png", 5, 5, false);
		ANWAppShareData nextKey = new ANWAppShareData("k4.png", 0, 0, true);
		ANWAppShareData last = new ANWAppShareData("f5.png", 5, 5, false);
		for (ANWAppShareData data : new ANWAppShareData[] { early, key, partial })
			conference.addAppShareData(data);
		assertArrayEquals(new ANWAppShareData[] { key, partial }, conference.getAppShareDataCopy());
		conference.addAppShareData(nextKey);
		conference.addAppShareData(last);
		assertArrayEquals(new ANWAppShareData[] { nextKey, last }, conference.getAppShareDataCopy());
		assertTrue(key.isCancelled() && partial.isCancelled());
		// Out of memory: the queue keeps only its key frame.
		conference.clearAppShareData(false);
		assertArrayEquals(new ANWAppShareData[] { nextKey }, conference.getAppShareDataCopy());
		assertFalse(nextKey.isCancelled());
		assertTrue(last.isCancelled());
	}

	/** A delete that comes after the content's annotations were all cleared (dA with no id) changes nothing. */
	@Test
	public void deletingAnAnnotationOfAClearedContentIsIgnored() {
		ANWConference conference = ANWConference.getInstance();
		conference.deleteAnnotation("101", "");
		conference.deleteAnnotation("101", "101_1");
	}
}
