/*
 * Runs a notes diary on a record store named "customData", where each record holds three UTF
 * strings in order: title, text and a "Written:" date line. The diary form lists stored titles in
 * an exclusive choice group, and its commands open a detail view, open an editor for adding or
 * editing, or delete one note or the whole store. Notes are found by scanning the records and
 * comparing titles, so the first record with a matching title wins. Each store operation first
 * closes the shared store and enumeration fields and then reopens them. The public selectedTitle
 * and selectedDescription fields carry the chosen note between the list, the editor and the save
 * methods.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class DiaryScreen {

	/**
	 * Supplies the display used for every screen change and the menu screen that Back returns to.
	 */
	private SmartDictionary midlet;
	/**
	 * Listeners compare commands by identity, so these instances must be reused. addCommand opens
	 * the editor on the diary form but saves the note inside the editor.
	 */
	private Command addCommand, okCommand, editCommand, deleteCommand,
			deleteAllCommand, updateCommand, backCommand;
	/**
	 * noteForm is rebuilt as either the detail view or the editor, and updateNote changes the
	 * commands of whichever one it currently holds.
	 */
	private Form noteForm, diaryForm;
	private TextField titleField, descriptionField;
	public String selectedTitle, selectedDescription;
	/**
	 * Shared by every method; closeRecordStore closes the store and destroys the enumeration
	 * before each reopen.
	 */
	private RecordStore recordStore;
	private RecordEnumeration recordEnumeration;
	/**
	 * Rebuilt by each showDiary call; its indexes follow enumeration order, not record IDs.
	 */
	private ChoiceGroup noteList;

	public DiaryScreen(SmartDictionary midlet) {
		this.midlet = midlet;

		this.addCommand = new Command("Add", Command.SCREEN, 4);
		this.editCommand = new Command("Edit", Command.SCREEN, 3);
		this.deleteCommand = new Command("Delete", Command.SCREEN, 3);
		this.deleteAllCommand = new Command("Delete All", Command.SCREEN, 4);
		this.updateCommand = new Command("Update", Command.SCREEN, 3);
		this.okCommand = new Command("OK", Command.OK, 2);
		this.backCommand = new Command("Back", Command.BACK, 4);
		// Constructing the screen displays the diary at once.
		showDiary();
	}

	/**
	 * Builds a new form and list on each call, so calling it again after an add or delete
	 * refreshes the titles.
	 */
	public final void showDiary() {
		diaryForm = new Form("Diary");
		noteList = new ChoiceGroup("List of notes:", Choice.EXCLUSIVE);
		diaryForm.addCommand(backCommand);
		diaryForm.addCommand(okCommand);
		diaryForm.addCommand(editCommand);
		diaryForm.addCommand(addCommand);
		diaryForm.addCommand(deleteCommand);
		diaryForm.addCommand(deleteAllCommand);
		// Selecting an item opens that note at once, the same as pressing OK.
		diaryForm.setItemStateListener(new ItemStateListener() {

			@Override
			public final void itemStateChanged(Item i) {
				DiaryScreen.this.showNote(diaryForm);
			}
		});
		/*
		 * A command listener to listen for command events,
		 */
		diaryForm.setCommandListener(new CommandListener() {

			@Override
			public final void commandAction(Command cmd, Displayable dis) {
				if (cmd == backCommand) {
					closeRecordStore();
					midlet.menuScreen();
				} else if (cmd == okCommand) {
					showNote(diaryForm);
				} else if (cmd == addCommand) {
					showEditor(false);
				} else if (cmd == editCommand) {
					// On an empty list getSelectedIndex returns -1, and getString(-1) would throw.
					if (noteList.size() == 0)
						return;
					int noteNum = noteList.getSelectedIndex();
					selectedTitle = noteList.getString(noteNum);
					if (selectedTitle != null) {
						// Fills selectedDescription; if no record matches, the previous value
						// stays and is shown in the editor.
						loadDescription();
					}
					showEditor(true);
				} else if (cmd == deleteCommand) {
					if (noteList.size() == 0)
						return;
					removeNote();
					showDiary();
				} else if (cmd == deleteAllCommand) {
					// The store must be closed first, because deleteRecordStore throws while the
					// store is open.
					closeRecordStore();
					try {
						RecordStore.deleteRecordStore("customData");
					} catch (Exception ex) {
						Alert errorAlert = new Alert("ERROR", "DISK ERROR", null, AlertType.ERROR);
						errorAlert.setTimeout(Alert.FOREVER);
						midlet.display.setCurrent(errorAlert);
						return;
					}
					// showDiary recreates an empty store, because it opens with createIfNecessary
					// set.
					showDiary();
				}
			}
		});

		try {
			closeRecordStore();
			recordStore = RecordStore.openRecordStore("customData", true);
			// With no filter and no comparator the order is not defined, and with keepUpdated
			// false the enumeration is a snapshot.
			recordEnumeration = recordStore.enumerateRecords(null, null, false);
		} catch (Exception e) {
			Alert error = new Alert("ERROR", "DISK ERROR", null, AlertType.ERROR);
			error.setTimeout(Alert.FOREVER);
			midlet.display.setCurrent(error);
		}
		try {
			while (recordEnumeration.hasNextElement()) {
				int recID = 0;
				try {
					recID = recordEnumeration.nextRecordId();
					byte[] byteRec = recordStore.getRecord(recID);
					DataInputStream disRec = new DataInputStream(new ByteArrayInputStream(byteRec));
					NoteRecord record = new NoteRecord();
					// Only the title is read; the text and date strings are left unread.
					record.title = disRec.readUTF();
					noteList.append(record.title, null);
				} catch (Exception e) {
					System.out.println("Error: " + e.toString());
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// The list is only added when non-empty, so an empty diary shows just its commands.
		if (noteList.size() != 0)
			diaryForm.append(noteList);
		midlet.display.setCurrent(diaryForm);
	}

	/**
	 * Displays the note's title & description in a new Form screen. Title is
	 * used as the key to create a query to form the list for selecting a
	 * particular note along with description.
	 * 
	 * @param parent
	 */
	public final void showNote(final Form parent) {
		noteForm = new Form("Your notes");
		// With no notes, nothing changes on screen.
		if (noteList.size() == 0)
			return;
		int noteNum = noteList.getSelectedIndex();
		selectedTitle = noteList.getString(noteNum);
		noteForm.addCommand(backCommand);
		noteForm.setCommandListener(new CommandListener() {

			public void commandAction(Command cmd, Displayable back) {
				// Back returns to the given form without rebuilding it.
				midlet.display.setCurrent(parent);
			}
		});
		try {
			closeRecordStore();
			recordStore = RecordStore.openRecordStore("customData", true);
			recordEnumeration = recordStore.enumerateRecords(null, null, false);
		} catch (Exception e) {
			Alert error = new Alert("ERROR", "DISK ERROR", null, AlertType.ERROR);
			error.setTimeout(Alert.FOREVER);
			midlet.display.setCurrent(error);
		}

		NoteRecord obj;
		while (recordEnumeration.hasNextElement()) {
			int recID = 0;
			try {
				recID = recordEnumeration.nextRecordId();
				byte[] buffer = recordStore.getRecord(recID);
				DataInputStream inRecord = new DataInputStream(new ByteArrayInputStream(buffer));
				obj = new NoteRecord();
				obj.title = inRecord.readUTF();
				obj.meaning = inRecord.readUTF();
				obj.timestamp = inRecord.readUTF();
				// The comparison is exact and case-sensitive, and the loop stops at the first
				// match.
				if (selectedTitle.equals(obj.title)) {
					// For the title "cat" the label is "CAT = ", followed by the text and then the
					// date line, which begins with a newline.
					noteForm.append(new StringItem(selectedTitle.toUpperCase() + " = ", obj.meaning + obj.timestamp));
					break;
				}
			} catch (Exception e) {
				// One unreadable record ends the whole lookup with this alert.
				Alert error = new Alert("Meaning not found.", "Runtime Error.",
						null, AlertType.ERROR);
				error.setTimeout(Alert.FOREVER);
				midlet.display.setCurrent(error);
				return;
			}
		}
		// If no title matched, the form is shown with no items.
		midlet.display.setCurrent(noteForm);
	}

	/**
	 * With edit true the fields are filled from the selected note and Update is offered; otherwise
	 * the editor starts blank with Add.
	 */
	public final void showEditor(boolean edit) {
		noteForm = new Form("Add");
		// The fields are limited to 50 and 500 characters.
		titleField = new TextField("Title / word", "", 50, TextField.ANY);
		descriptionField = new TextField("Description", "", 500, TextField.ANY);

		if (edit) {
			titleField.setString(selectedTitle);
			descriptionField.setString(selectedDescription);
			noteForm.addCommand(updateCommand);
		} else
			noteForm.addCommand(addCommand);

		noteForm.addCommand(backCommand);

		noteForm.setCommandListener(new CommandListener() {

			public final void commandAction(Command cmd, Displayable dis) {
				if (cmd == backCommand) {
					// Back drops any unsaved input and rebuilds the list.
					closeRecordStore();
					showDiary();
				} else if (cmd == addCommand)
					saveNote(false);
				else if (cmd == updateCommand) {
					// The edited text is taken untrimmed here; writeRecord trims it before
					// storing.
					selectedTitle = titleField.getString();
					selectedDescription = descriptionField.getString();
					updateNote();
				}
			}
		});
		noteForm.append(titleField);
		noteForm.append(descriptionField);
		midlet.display.setCurrent(noteForm);
	}

	/**
	 * @param update
	 *            To check weather to add new note to record store or update and
	 *            add an existing record.
	 */
	public final void saveNote(boolean update) {
		// With update true, the caller must have set selectedTitle and selectedDescription
		// already.
		if (!update) {
			selectedTitle = titleField.getString().trim();
			selectedDescription = descriptionField.getString().trim();
		}
		// A title of "  " trims to "" and gets this alert, and nothing is stored.
		if (selectedTitle.length() == 0 || selectedDescription.length() == 0) {
			Alert error = new Alert("Title & Meanging",
					"Enter Title & Description Correctly.", null, AlertType.INFO);
			error.setTimeout(Alert.FOREVER);
			midlet.display.setCurrent(error);
			return;
		}

		// The fields are cleared so the same editor can take the next note.
		if (!update) {
			titleField.setString("");
			descriptionField.setString("");
		}

		try {
			closeRecordStore();
			recordStore = RecordStore.openRecordStore("customData", true);
			recordEnumeration = recordStore.enumerateRecords(null, null, false);
		} catch (Exception e) {
			System.out.println("Error" + e.toString());
		}
		writeRecord(selectedTitle, selectedDescription);
	}

	/**
	 * Loads the the description of the corresponding title selected.
	 */
	private void loadDescription() {
		// Reads the selection again, so the result does not depend on the caller having set
		// selectedTitle.
		int selectedNote = noteList.getSelectedIndex();
		selectedTitle = noteList.getString(selectedNote);

		try {
			closeRecordStore();
			recordStore = RecordStore.openRecordStore("customData", true);
			recordEnumeration = recordStore.enumerateRecords(null, null, false);
		} catch (Exception e) {
			Alert errorAlert = new Alert("ERROR", "DISK ERROR", null, AlertType.ERROR);
			errorAlert.setTimeout(Alert.FOREVER);
			midlet.display.setCurrent(errorAlert);
		}
		NoteRecord obj;
		while (recordEnumeration.hasNextElement()) {
			int recID = 0;
			try {
				recID = recordEnumeration.nextRecordId();
				byte[] buffer = recordStore.getRecord(recID);
				DataInputStream inRecord = new DataInputStream(new ByteArrayInputStream(buffer));
				obj = new NoteRecord();
				obj.title = inRecord.readUTF();
				obj.meaning = inRecord.readUTF();
				obj.timestamp = inRecord.readUTF();
				if (selectedTitle.equals(obj.title)) {
					selectedDescription = obj.meaning;
					break;
				}
			} catch (Exception e) {
				Alert error = new Alert("Description not found.", "Runtime Error.",
						null, AlertType.ERROR);
				error.setTimeout(Alert.FOREVER);
				midlet.display.setCurrent(error);
				// An unreadable record stops the search, and selectedDescription keeps its old
				// value.
				break;
			}
		}
	}

	/**
	 * Update the title and description of a selected note.
	 */
	private void updateNote() {
		// The old title comes from the list, because selectedTitle already holds the edited text.
		String oldTitle = noteList.getString(noteList.getSelectedIndex());

		try {
			closeRecordStore();
			recordStore = RecordStore.openRecordStore("customData", true);
			recordEnumeration = recordStore.enumerateRecords(null, null, false);
		} catch (Exception e) {
			System.out.println("Error" + e.toString());
		}
		NoteRecord obj;
		while (recordEnumeration.hasNextElement()) {
			int recID = 0;
			try {
				recID = recordEnumeration.nextRecordId();
				byte[] buffer = recordStore.getRecord(recID);
				DataInputStream inRecord = new DataInputStream(new ByteArrayInputStream(buffer));
				obj = new NoteRecord();
				obj.title = inRecord.readUTF();
				obj.meaning = inRecord.readUTF();
				obj.timestamp = inRecord.readUTF();
				// Only the first record with the old title is deleted. The edited note is then
				// added as a new record with a new ID and today's date.
				if (oldTitle.equals(obj.title)) {
					recordStore.deleteRecord(recID);
					break;
				}
			} catch (Exception e) {
				Alert error = new Alert("Description not found.", "Runtime Error.",
						null, AlertType.ERROR);
				error.setTimeout(Alert.FOREVER);
				midlet.display.setCurrent(error);
				// Returns before writing, so the edited text is not stored.
				return;
			}
		}
		// If no record had the old title, the edited note is still added.
		writeRecord(selectedTitle, selectedDescription);
		// Switches the editor to Add, so later saves from it create new notes.
		noteForm.removeCommand(updateCommand);
		noteForm.addCommand(addCommand);
	}

	/**
	 * Helper function : To write new record to the Record store.
	 * 
	 * @param title
	 * @param description
	 */
	private void writeRecord(String title, String description) {
		// Writes title, text and date with writeUTF in the same order the readers use.
		ByteArrayOutputStream outByteStream = new ByteArrayOutputStream();
		DataOutputStream outRecord = new DataOutputStream(outByteStream);
		Calendar cal = Calendar.getInstance();
		int day = cal.get(Calendar.DAY_OF_MONTH);
		// Calendar months start at 0, so March gives 2 + 1 = 3. The 5th of March is therefore
		// stored as "5:3:" followed by the year.
		int month = 1 + cal.get(Calendar.MONTH);
		int year = cal.get(Calendar.YEAR);
		try {
			// This destroys the shared enumeration and does not recreate it, so readers must
			// enumerate again.
			closeRecordStore();
			recordStore = RecordStore.openRecordStore("customData", true);
			NoteRecord obj = new NoteRecord();
			obj.title = title.trim();
			obj.meaning = description.trim();
			// The leading newline puts the date on its own line in the detail view.
			obj.timestamp = "\nWritten: " + day + ":" + month + ":" + year;
			outRecord.writeUTF(obj.title);
			outRecord.writeUTF(obj.meaning);
			outRecord.writeUTF(obj.timestamp);
			outRecord.flush();
			byte[] byteArray = outByteStream.toByteArray();
			recordStore.addRecord(byteArray, 0, byteArray.length);
			outByteStream.reset();
			outByteStream.close();
			// The store is closed here, and a later closeRecordStore call throws on it and
			// swallows the error.
			recordStore.closeRecordStore();
			Alert success = new Alert("Successfull", "Title & Description recorded successfully.",
					null, AlertType.INFO);
			success.setTimeout(Alert.FOREVER);
			midlet.display.setCurrent(success);
		} catch (Exception e) {
			e.printStackTrace();
			Alert errorAlert = new Alert("ERROR", "DISK ERROR", null, AlertType.ERROR);
			errorAlert.setTimeout(Alert.FOREVER);
			midlet.display.setCurrent(errorAlert);
		}
	}

	/**
	 * Removes currently selected note.
	 */
	private void removeNote() {

		int selectedNote = noteList.getSelectedIndex();

		selectedTitle = noteList.getString(selectedNote);
		try {
			closeRecordStore();
			recordStore = RecordStore.openRecordStore("customData", true);
			recordEnumeration = recordStore.enumerateRecords(null, null, false);
		} catch (Exception e) {
			Alert errorAlert = new Alert("ERROR", "DISK ERROR", null, AlertType.ERROR);
			errorAlert.setTimeout(Alert.FOREVER);
			midlet.display.setCurrent(errorAlert);
		}
		NoteRecord obj;
		while (recordEnumeration.hasNextElement()) {
			int recID = 0;
			try {
				recID = recordEnumeration.nextRecordId();
				byte[] buffer = recordStore.getRecord(recID);

				DataInputStream inRecord = new DataInputStream(
						new ByteArrayInputStream(buffer));

				obj = new NoteRecord();
				obj.title = inRecord.readUTF();
				obj.meaning = inRecord.readUTF();
				obj.timestamp = inRecord.readUTF();

				// Only the first matching record is deleted, so other notes with the same title
				// remain.
				if (selectedTitle.equals(obj.title)) {
					recordStore.deleteRecord(recID);
					Alert deletedAlert = new Alert("Title Deleted.",
							"Title & Meaning deleted successfully.", null, AlertType.ERROR);
					deletedAlert.setTimeout(Alert.FOREVER);
					midlet.display.setCurrent(deletedAlert);
					break;
				}
			} catch (Exception e) {
				Alert errorAlert = new Alert("Error", "Memory Access Error.", null,
						AlertType.ERROR);
				errorAlert.setTimeout(Alert.FOREVER);
				midlet.display.setCurrent(errorAlert);
				// An unreadable record ends the search, and nothing is deleted past it.
				break;
			}
		}
	}

	/**
	 * Every exception is swallowed, so this can be called when the fields are null or the store is
	 * already closed. A failure at any step skips the steps after it.
	 */
	private void closeRecordStore() {
		try {
			recordEnumeration.reset();
			recordEnumeration.destroy();
			recordStore.closeRecordStore();
		} catch (Exception e) {

		}
	}
}
