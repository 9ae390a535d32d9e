package com.trans.asr;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MyRecorderTest {

	@Test
	public void volumeIsTheMeanPowerInDecibels() {
		assertEquals(0, MyRecorder.getVolume(new short[160], 160));
		short[] full = new short[160];
		short[] quiet = new short[160];
		for (int i = 0; i < 160; i++) {
			full[i] = (short) (i % 2 == 0 ? 32767 : -32767);
			quiet[i] = (short) (i % 2 == 0 ? 100 : -100);
		}
		assertEquals(90, MyRecorder.getVolume(full, 160));
		assertEquals(40, MyRecorder.getVolume(quiet, 160));
		// only the samples read count
		assertEquals(40, MyRecorder.getVolume(new short[] { 100, -100, 32767, 32767 }, 2));
	}
}
