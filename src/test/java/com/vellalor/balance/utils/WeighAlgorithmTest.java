/*
 * Exercises the static weight window of WeighAlgorithm directly: feed pushes one summed reading
 * per call through channel 0. weight_Output is then read with flag 0 to find a base, 1 for a
 * settled weight and 2 for a drop.
 */
package com.vellalor.balance.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The weight detection library over summed readings; each test first fills the whole window. */
public class WeighAlgorithmTest {

	private static void feed(int sum, int times) {
		for (int i = 0; i < times; i++) {
			WeighAlgorithm.force_Sum_array(sum, 0, 0, 0);
		}
	}

	@Test
	public void aStableRiseIsWeighedAgainstTheBaseAndADropClearsIt() {
		// 190 readings at 100 and then ten steps of 10 up to 200 make 200 readings, from which the
		// base is found at 100.
		feed(100, 190);
		for (int sum = 110; sum <= 200; sum += 10) {
			feed(sum, 1);
		}
		assertEquals(0, WeighAlgorithm.weight_Output(0), 0);
		assertEquals(100, WeighAlgorithm.g_weight_base);

		// Twenty readings held at 200 give 125.0 from weight_Output, with a stored output of 100
		// and a force of 200.
		feed(200, 20);
		assertEquals(125.0, WeighAlgorithm.weight_Output(1), 0);
		assertEquals(100, WeighAlgorithm.g_weight_output);
		assertEquals(200, WeighAlgorithm.g_weight_force);

		// Eleven readings back at 100 with flag 2 clear the output to 0, and the base stays 100.
		feed(100, 11);
		WeighAlgorithm.weight_Output(2);
		assertEquals(0, WeighAlgorithm.g_weight_output);
		assertEquals(100, WeighAlgorithm.g_weight_base);
	}

	@Test
	public void aRiseWithOneShallowStepOrNoMoreThanTheThresholdGivesNoResult() {
		// A sentinel of 7 makes it visible that no new base is set when one step, 110 to 112, is
		// too shallow.
		WeighAlgorithm.g_weight_base = 7;
		feed(100, 192);
		feed(110, 1);
		feed(112, 1);
		for (int sum = 140; sum <= 260; sum += 30) {
			feed(sum, 1);
		}
		feed(261, 1);
		WeighAlgorithm.weight_Output(0);
		assertEquals(7, WeighAlgorithm.g_weight_base);

		WeighAlgorithm.g_weight_base = 100;
		// A steady 130 over a base of 100 gives no weight at all.
		feed(130, 200);
		assertEquals(0, WeighAlgorithm.weight_Output(1), 0);
	}
}
