/*
 * Tests the search screen on one MIDlet started for the class, reopening search from the main menu
 * before each test. It covers letter and prefix lists, opening a word's meaning, paging, unknown,
 * invalid and locked queries, and direct meaning reads.
 */
import static javax.microedition.lcdui.Phone.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** In name order: the first test runs before any search has listed words. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SearchTest {

	/**
	 * Kept so a test can call readMeaning on the running app directly.
	 */
	private static SmartDictionary dictionary;

	@BeforeClass
	public static void startPhone() throws Exception {
		dictionary = (SmartDictionary) startAtMenu();
	}

	@Before
	public void openSearch() throws Exception {
		menu();
		select("Search");
		waitFor("Search Engine");
	}

	@Test
	public void beforeAnySearchNextPageDoesNothing() throws Exception {
		press("Next Page");
		waitForAll("Search Engine\nSearch");
	}

	/**
	 * The timeout fails the test if a read at these offsets never ends; both offsets must give an
	 * empty meaning.
	 */
	@Test(timeout = 10000)
	public void meaningLookupEndsWhereTheDataHasNoSuchOffset() {
		assertEquals("", dictionary.readMeaning(110));
		assertEquals("", dictionary.readMeaning(250));
	}

	@Test
	public void letterListsWordsMeaningAndNextPage() throws Exception {
		type("a");
		waitFor("Search Engine\nSearcha\nList of words:\nable\nabout\nabove\nabsent\naccept\naccount\nache\nacid\nwww.lexora.example");
		// Index 4 of able, about, above, absent, accept is accept, whose meaning opens.
		choose(4);
		waitFor("\nACCEPT:to take what is offered\nto agree that something is true.");
		press("Back");
		waitFor("Search Engine\nSearcha\nList of words:");
		// Next Page continues from the last listed word, acid, which also fills the field.
		press("Next Page");
		waitFor("Search Engine\nSearchacid\nList of words:\nacid\nactor\nadapt\naddress\nadult\nadvice\nwww.lexora.example");
		press("Help");
		waitFor("Help Screen\nSearch:Enter a word to search.");
		press("Back");
		waitFor("Search Engine\nSearchacid");
		press("Back");
		waitFor("Select\nSearch");
	}

	@Test
	public void prefixMatchGoesOnIntoTheNextTwoLetterFile() throws Exception {
		type("abs");
		waitFor("Search Engine\nSearchabs\nList of words:\nabsent\naccept\naccount\nache\nacid\nactor\nwww.lexora.example");
		// After absent the list runs on into ac words; index 5 is actor.
		choose(5);
		waitFor("\nACTOR:a person who plays a part in a play or film.");
	}

	@Test
	public void unknownInvalidLockedAndEmptyQueries() throws Exception {
		type("ax");
		waitFor("Search Engine\nSearchax\nRecord not found");
		type("1");
		waitFor("Search Engine\nSearch1\nInvalid Beginning");
		type("cabin");
		waitFor("Search Engine\nSearchcabin\nActivation code:Visit our web site to purchase activation code.");
		type("");
		waitForAll("Search Engine\nSearch");
	}
}
