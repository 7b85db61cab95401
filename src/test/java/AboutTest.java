/*
 * Opens each About page from the main menu and goes Back twice, so every loop pass starts at the
 * main menu again.
 */
import static javax.microedition.lcdui.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class AboutTest {

	@Test
	public void eachAboutFormOpensAndBackReturns() throws Exception {
		startAtMenu();
		// Each row pairs an About entry with the prefix its screen's title and text must start
		// with.
		String[][] pages = { { "About Product", "About Product:\nSmart Mobile Dictionary" },
				{ "About Developer", "Developed By\nLexora Labs" },
				{ "About License", "License and agreement\nThe Product is licensed to you" },
				{ "Contact Info", "Contact Us:\nCompany: Lexora Labs\nURL: www.lexora.example" } };
		for (int i = 0; i < pages.length; i++) {
			select("About");
			waitFor("Select\nAbout Product");
			select(pages[i][0]);
			waitFor(pages[i][1]);
			press("Back");
			waitFor("Select\nAbout Product");
			press("Back");
			waitFor("Select\nSearch");
		}
	}
}
