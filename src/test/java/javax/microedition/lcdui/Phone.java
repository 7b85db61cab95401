package javax.microedition.lcdui;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: runs SmartDictionary in MicroEmulator's windowless host and
 * presses its commands as the soft keys would. It sits in this package to
 * reach Displayable.getCommands() and Form.fireItemStateListener(Item).
 */
public final class Phone {

	private static final long WAIT = 10000;

	public static MIDlet start() throws Exception {
		// The MIDlet is loaded by the system class loader, so the tests' casts to SmartDictionary
		// and SplashCanvas hold.
		Headless.main(new String[] { "--usesystemclassloader", "SmartDictionary" });
		// Any title starts with the empty prefix, so this waits only until a first screen is
		// current.
		waitFor("");
		return MIDletBridge.getCurrentMIDlet();
	}

	/** Starts the MIDlet and passes its splash screen. */
	public static MIDlet startAtMenu() throws Exception {
		MIDlet midlet = start();
		press("Next");
		waitFor("Select");
		return midlet;
	}

	/** Brings back the main menu, as the app does when the host pauses it. */
	public static void menu() throws Exception {
		Displayable before = current();
		// Waits up to 10 s (200 × 50 ms) for a new screen, so the menu found below is the one the
		// pause brought; if the menu was already shown, the loop runs out.
		MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).pauseApp();
		for (int i = 0; i < 200 && current() == before; i++)
			Thread.sleep(50);
		waitFor("Select\nSearch");
	}

	public static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
	}

	public static Displayable current() {
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		// Null before the MIDlet and its display exist and after it is destroyed; the wait loops
		// poll on through it.
		if (midlet == null || MIDletBridge.getMIDletAccess(midlet).getDisplayAccess() == null)
			return null;
		return display().getCurrent();
	}

	/** Waits until the screen shown has a title, or text, that starts with the given one. */
	public static Displayable waitFor(String title) throws InterruptedException {
		return waitFor(title, false);
	}

	/** Waits until the screen shown has this title and text, and no more. */
	public static Displayable waitForAll(String text) throws InterruptedException {
		return waitFor(text, true);
	}

	private static Displayable waitFor(String text, boolean all) throws InterruptedException {
		// Polls every 50 ms for up to 10 s; the error quotes the last screen seen.
		long end = System.currentTimeMillis() + WAIT;
		while (System.currentTimeMillis() < end) {
			Displayable d = current();
			// A prefix match lets callers ignore trailing lines such as dates or further entries.
			if (d != null && (all ? text(d).equals(text) : text(d).startsWith(text)))
				return d;
			Thread.sleep(50);
		}
		throw new AssertionError("waited for [" + text + "], shown: [" + (current() == null ? null : text(current())) + "]");
	}

	/** Presses the command with this label on the screen shown. */
	public static void press(String label) {
		Displayable d = current();
		Vector commands = d.getCommands();
		for (int i = 0; i < commands.size(); i++) {
			Command c = (Command) commands.elementAt(i);
			if (c.getLabel().equals(label)) {
				// Sent through the display as a soft key would, so the screen's own listener
				// handles it.
				display().commandAction(c, d);
				return;
			}
		}
		throw new AssertionError("no command " + label + " on [" + text(d) + "]");
	}

	/** Dismisses the alert shown. */
	public static void dismiss() {
		display().commandAction(Alert.DISMISS_COMMAND, (Alert) current());
	}

	/** Chooses an entry of the implicit list shown. */
	public static void select(String entry) {
		List list = (List) current();
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).equals(entry)) {
				// Selecting first makes the entry current when SELECT_COMMAND arrives, as after a
				// key press.
				list.setSelectedIndex(i, true);
				display().commandAction(List.SELECT_COMMAND, list);
				return;
			}
		}
		throw new AssertionError("no entry " + entry + " in [" + text(list) + "]");
	}

	/** Chooses an entry of the first choice group of the form shown, as the user's key would. */
	public static void choose(int index) {
		Form form = (Form) current();
		for (int i = 0; i < form.size(); i++) {
			if (form.get(i) instanceof ChoiceGroup) {
				((ChoiceGroup) form.get(i)).setSelectedIndex(index, true);
				// A selection set in code notifies no ItemStateListener, so this fires it as the
				// user's key would.
				form.fireItemStateListener(form.get(i));
				return;
			}
		}
		throw new AssertionError("no choice group on [" + text(form) + "]");
	}

	/** Types into the text fields of the form shown, one text each, in order. */
	public static void type(String... texts) {
		Form form = (Form) current();
		int typed = 0;
		// Fields are filled in form order; fields beyond the given texts keep their text.
		for (int i = 0; i < form.size() && typed < texts.length; i++) {
			if (form.get(i) instanceof TextField)
				((TextField) form.get(i)).setString(texts[typed++]);
		}
		if (typed < texts.length)
			throw new AssertionError("too few text fields on [" + text(form) + "]");
	}

	/** The title of a screen, then what it shows, one line an item. */
	public static String text(Displayable d) {
		// Label and content are joined with no separator: a field labelled "Search" holding "a"
		// reads "Searcha".
		StringBuffer sb = new StringBuffer(d.getTitle() == null ? "" : d.getTitle());
		if (d instanceof Alert)
			sb.append('\n').append(((Alert) d).getString());
		if (d instanceof List)
			append(sb, (List) d);
		if (d instanceof Form) {
			Form form = (Form) d;
			for (int i = 0; i < form.size(); i++) {
				Item item = form.get(i);
				// Every item gets its own line, even with no label.
				sb.append('\n').append(item.getLabel() == null ? "" : item.getLabel());
				if (item instanceof StringItem)
					sb.append(((StringItem) item).getText());
				else if (item instanceof TextField)
					sb.append(((TextField) item).getString());
				else if (item instanceof ChoiceGroup)
					append(sb, (ChoiceGroup) item);
			}
		}
		return sb.toString();
	}

	private static void append(StringBuffer sb, Choice choice) {
		for (int i = 0; i < choice.size(); i++)
			sb.append('\n').append(choice.getString(i));
	}
}
