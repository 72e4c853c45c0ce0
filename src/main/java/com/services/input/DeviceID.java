package com.services.input;

import java.util.Random;

/**
 * 
 * This class is use to create device id.
 *
 */
public class DeviceID {

	/*
	 * DevicecID is use to create a device id of size 15.
	 */
	public static String DevicecID() {
		// Every id is 15 characters drawn from "duck".
		return generateString("duck", 15);
	}

	/* Function used to generate the string */
	protected static String generateString(String input, int size) {

		Random rng = new Random();
		char[] output = new char[size];
		for (int idx = 0; idx < output.length; ++idx) {
			// An empty input makes nextInt throw, and characters may repeat.
			output[idx] = input.charAt(rng.nextInt(input.length()));
		}

		return new String(output);
	}
}
