/*
 * Plays a plain-text script of user steps against one AppDriver in a single Robolectric test, so
 * every step shares one app session. Each line is echoed, dispatched on its first word to a driver
 * or StubServer call, then followed by the driver's screen description and any intents it recorded
 * as leaving the app.
 */
package com.bratavo.medsimple;

import com.bratavo.medsimple.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/**
 * The app's start command: launches the app under Robolectric and plays the steps file named by
 * -Dsteps (one step a line, see README), printing the screen after each step.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {
	@Test
	public void run() throws Exception {
		AppDriver driver = new AppDriver();
		for (String sLine : Files.readAllLines(new File(System.getProperty("steps")).toPath())) {
			String sStep = sLine.trim();
			if (sStep.isEmpty() || sStep.startsWith("#")) {
				continue;
			}
			// The limit of 3 keeps everything after the second word as one value, so "type note
			// two words" types "two words".
			String[] vWords = sStep.split("\\s+", 3);
			System.out.println("> " + sStep);
			try {
				switch (vWords[0]) {
				case "launch": driver.launch(); break;
				// Cuts the "tap " prefix rather than using the split words, so a label with spaces
				// stays whole.
				case "tap": driver.tap(sStep.substring(4).trim()); break;
				case "type": driver.type(vWords[1], vWords.length > 2 ? vWords[2] : ""); break;
				case "pick":
					if (vWords[1].equals("contacts")) {
						driver.pickContact(vWords[2]);
					} else {
						driver.pick(vWords[1], vWords[2]);
					}
					break;
				case "contact":
					// The six added bars guarantee at least seven fields, and the -1 limit keeps
					// empty ones: "contact Ann|555" gives Ann, 555 and five empty strings.
					String[] vFields = (sStep.substring(7).trim() + "||||||").split("\\|", -1);
					driver.contact(vFields[0], vFields[1], vFields[2], vFields[3], vFields[4], vFields[5], vFields[6]);
					break;
				case "back": driver.back(); break;
				case "device": driver.device(vWords[1]); break;
				case "server":
					if (vWords[1].equals("stop")) {
						StubServer.stop();
					} else {
						// Any word other than "stop" starts the server.
						StubServer.start(StubServer.DEFAULT_PORT);
					}
					break;
				case "wait": driver.waitFor(millis(vWords[1])); break;
				case "png": driver.png(new File(vWords[1])); System.out.println("  saved " + vWords[1]); break;
				default: System.out.println("  unknown step");
				}
			} catch (AssertionError | RuntimeException e) {
				System.out.println("  step failed: " + e.getMessage());
			}
			System.out.print(driver.describe());
			// Removing each intent as it is printed means each appears under only one step.
			while (driver.vExternalIntents.size() > 0) {
				System.out.println("  started outside the app: " + driver.vExternalIntents.remove(0).toUri(0));
			}
		}
	}

	/** "500" is milliseconds; a suffix s, m, h or d gives seconds, minutes, hours or days. */
	private static long millis(String sTime) {
		// Example: "90s" finds 's' at index 0 and gives 90 × 1000 = 90000; "500" ends in a digit,
		// so indexOf gives -1 and the whole text is parsed.
		long[] vUnits = { 1000, 60000, 3600000, 86400000 };
		int iUnit = "smhd".indexOf(sTime.charAt(sTime.length() - 1));
		return iUnit < 0 ? Long.parseLong(sTime) : Long.parseLong(sTime.substring(0, sTime.length() - 1)) * vUnits[iUnit];
	}
}
