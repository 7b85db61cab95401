/*
 * Covers the Learn Words menu: stepping through words, a ten-question Fill In Gaps quiz saved to
 * the diary, search during a quiz, and two locked games. The MIDlet starts once for the class and
 * each test first brings back the main menu, so all tests share one app and its diary.
 */
import static javax.microedition.lcdui.Phone.*;
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class LearnWordsTest {

	@BeforeClass
	public static void startPhone() throws Exception {
		startAtMenu();
	}

	@Before
	public void openLearnWords() throws Exception {
		menu();
		select("Learn Words");
		waitFor("Select\nNext Word");
	}

	@Test
	public void nextWordWalksTheListWithMeanings() throws Exception {
		select("Next Word");
		waitFor("Next Word\nEnter letter/word");
		type("a");
		press("NextWord");
		waitFor("Next Word\nEnter letter/wordable\nable: having the skill, power or means to do something.");
		press("NextWord");
		waitFor("Next Word\nEnter letter/wordabout\nabout: on the subject of\nclose to; nearly.");
		// Typing a new letter jumps to words starting with it; cabin is expected with nothing
		// after its colon.
		type("c");
		press("NextWord");
		waitForAll("Next Word\nEnter letter/wordcabin\ncabin:");
	}

	@Test
	public void fillInGapsScoresAndSavesToTheDiary() throws Exception {
		select("Fill In Gaps");
		waitFor("Fill In Gaps\nYour Name:");
		press("Rules");
		waitFor("Rules of FILL-IN-GAPS\nHere we will show you word absent of some letters.");
		press("Back");
		waitFor("Fill In Gaps\nYour Name:");
		press("Next");
		waitFor("Name!!!\nPlease enter your name");
		dismiss();
		waitFor("Fill In Gaps");
		type("Ann");
		press("Next");
		for (int i = 1; i <= 10; i++) {
			Form question = (Form) waitFor("Life is study\nComplete Word:\n");
			// Items are added to the question form after it is shown, so this waits up to five
			// seconds for at least three before reading it.
			for (int t = 0; t < 100 && question.size() < 3; t++)
				Thread.sleep(50);
			assertTrue(text(question).endsWith("Question Number: " + i + " of 10"));
			String word = solve(((StringItem) question.get(1)).getText());
			// The second question is answered wrong on purpose by appending a letter, which gives
			// the final score of 9 right and 1 wrong.
			if (i == 2) {
				type(word + "x");
				press("Next");
				waitFor("Answer Is:\nWrong Answer\n\nRight word is: " + word);
				press("Go To Dictionary");
				waitFor("Search Engine\nSearch" + word);
				press("Back");
				waitFor("Answer Is:\nWrong Answer");
			} else {
				type(word);
				press("Next");
				waitFor("Answer Is:\nRight Answer");
			}
			press("Next");
		}
		waitFor("Your Score\nPractice: Fill In Gaps\nYour Name: Ann\nTotal Questions: 10\nCorrect Answer: 9\nWrong Answer: 1");
		press("Save Result");
		waitFor("Successfull");
		dismiss();
		waitFor("Diary");
		press("Back");
		waitFor("Select\nSearch");
		select("Diary");
		assertTrue(text(waitFor("Diary\nList of notes:")).startsWith("Diary\nList of notes:\nAnn "));
	}

	@Test
	public void theQuizUnlocksTheDictionaryForItselfOnly() throws Exception {
		select("Fill In Gaps");
		waitFor("Fill In Gaps\nYour Name:");
		type("Ann");
		press("Next");
		waitFor("Life is study\nComplete Word:\n");
		// With a quiz running, a cabin lookup in search still asks for an activation code.
		menu();
		select("Search");
		waitFor("Search Engine");
		type("cabin");
		waitFor("Search Engine\nSearchcabin\nActivation code:");
	}

	@Test
	public void makingWordAndMindTestAreLocked() throws Exception {
		String[] games = { "Making Word", "Mind Test" };
		for (int i = 0; i < games.length; i++) {
			select(games[i]);
			waitFor("Activation Code.\nNeed activation code.");
			dismiss();
			waitFor("Select\nNext Word");
		}
	}

	/** The word of the learning list that the gapped one stands for. */
	private static String solve(String gapped) throws Exception {
		// Spaces are dropped and each gap becomes a regex dot, so "a _ l e" becomes "a.le", which
		// matches only four-letter words such as able.
		String pattern = gapped.replace(" ", "").replace('_', '.');
		List<String> found = new ArrayList<String>();
		DataInputStream in = new DataInputStream(LearnWordsTest.class.getResourceAsStream("/res/selected.dat"));
		// Reads exactly 9600 entries; a shorter file would end in an EOFException from readUTF.
		for (int i = 0; i < 9600; i++) {
			String word = in.readUTF();
			if (word.matches(pattern) && !found.contains(word))
				found.add(word);
		}
		// The gaps must leave exactly one distinct word, else the test fails with the gapped text
		// as its message.
		assertEquals(gapped, 1, found.size());
		return found.get(0);
	}
}
