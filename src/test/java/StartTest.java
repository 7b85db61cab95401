/*
 * Launch shows the splash canvas; Next must lead to a main menu with exactly these six entries.
 */
import static javax.microedition.lcdui.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

	@Test
	public void splashThenMenu() throws Exception {
		start();
		assertTrue(current() instanceof SplashCanvas);
		press("Next");
		assertEquals("Select\nSearch\nLearn Words\nDiary\nAbout\nRegister\nExit", text(waitFor("Select")));
	}
}
