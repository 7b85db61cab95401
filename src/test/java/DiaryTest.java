/*
 * Walks diary notes through their life: an empty add is refused, two notes are added, one is read,
 * edited in place and read again, then one note and finally all are deleted.
 */
import static javax.microedition.lcdui.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class DiaryTest {

	@Test
	public void addReadEditAndDeleteNotes() throws Exception {
		startAtMenu();
		select("Diary");
		waitFor("Diary");
		press("Add");
		waitFor("Add\nTitle / word");
		press("Add");
		// Both fields are still empty, so Add raises this alert instead of saving.
		waitFor("Title & Meanging\nEnter Title & Description Correctly.");
		dismiss();
		String[][] notes = { { "milk", "buy two litres" }, { "bread", "whole grain" } };
		for (int i = 0; i < notes.length; i++) {
			waitFor("Add\nTitle / word\nDescription");
			type(notes[i]);
			press("Add");
			waitFor("Successfull");
			dismiss();
		}
		waitFor("Add\nTitle / word\nDescription");
		press("Back");
		String list = text(waitFor("Diary\nList of notes:"));
		// The list order is not fixed, so either order passes; the first entry then decides which
		// note is read and edited.
		assertTrue(list.equals("Diary\nList of notes:\nmilk\nbread") || list.equals("Diary\nList of notes:\nbread\nmilk"));
		String first = list.split("\n")[2];
		String[] note = first.equals("milk") ? notes[0] : notes[1];

		press("OK");
		waitFor("Your notes\n" + first.toUpperCase() + " = " + note[1] + "\nWritten: ");
		press("Back");
		waitFor("Diary\nList of notes:");

		press("Edit");
		waitFor("Add\nTitle / word" + first + "\nDescription" + note[1]);
		type("phone", "call home");
		press("Update");
		waitFor("Successfull");
		dismiss();
		waitFor("Add\nTitle / wordphone");
		press("Back");
		list = text(waitFor("Diary\nList of notes:"));
		// Two entries remain, so Update replaced the note rather than adding a third.
		assertEquals(2, list.split("\n").length - 2);
		assertTrue(list, list.contains("\nphone") && !list.contains("\n" + first));
		int phone = list.split("\n")[2].equals("phone") ? 0 : 1;
		choose(phone);
		waitFor("Your notes\nPHONE = call home\nWritten: ");
		press("Back");
		waitFor("Diary\nList of notes:");

		press("Delete");
		// Delete is expected to remove the first listed note, leaving only the second.
		waitForAll("Diary\nList of notes:\n" + list.split("\n")[3]);
		press("Delete All");
		waitForAll("Diary");
		press("Back");
		waitFor("Select\nSearch");
	}
}
