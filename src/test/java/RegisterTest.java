/*
 * Checks that an empty key and a wrong one are both refused with the same error alert, that Help
 * explains how to register, and that two Backs return to the main menu.
 */
import static javax.microedition.lcdui.Phone.*;

import org.junit.Test;

public class RegisterTest {

	@Test
	public void emptyOrWrongKeyIsRefusedAndHelpExplains() throws Exception {
		startAtMenu();
		select("Register");
		waitFor("Register Page of STMD\nEnter code to activate this application.");
		String[] keys = { "", "ABCFI123" };
		for (int i = 0; i < keys.length; i++) {
			type(keys[i]);
			press("Activated");
			waitFor("Error\nPlease enter correct code.");
			dismiss();
			waitFor("Register Page of STMD");
		}
		press("Help");
		waitFor("How to register\nVisit our website to purchase activation code.");
		press("Back");
		waitFor("Register Page of STMD\nEnter code to activate this application.");
		press("Back");
		waitFor("Select\nSearch");
	}
}
