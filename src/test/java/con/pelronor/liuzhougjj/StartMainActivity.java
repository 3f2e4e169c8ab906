package con.pelronor.liuzhougjj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start under Robolectric: MainActivity on the contacts stand-in, then the page calls given in
 * -Dcalls, one a line as "module method params", each printed with its answers.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMainActivity {
	@Test
	public void start() {
		Page page = new Page();
		System.out.println("MainActivity started: " + page.activity);
		for (String line : System.getProperty("calls", "").split("\n")) {
			String[] call = line.trim().split(" ", 3);
			if (call.length == 3) {
				System.out.println("> " + line.trim());
				for (String answer : page.call(call[0], call[1], call[2])) {
					System.out.println("  " + answer);
				}
			}
		}
	}
}
