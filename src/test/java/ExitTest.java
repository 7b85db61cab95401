/*
 * Selecting Exit must replace the running MIDlet; the loop polls every 50 ms for up to 100 tries,
 * about five seconds, before asserting.
 */
import static javax.microedition.lcdui.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

	@Test
	public void exitDestroysTheMidlet() throws Exception {
		MIDlet midlet = startAtMenu();
		select("Exit");
		for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++)
			Thread.sleep(50);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
