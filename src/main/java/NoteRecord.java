/**
 * Holds one note's title, text and date line as read from or written to a record.
 */
public final class NoteRecord {

	public String title;
	public String meaning;
	public String timestamp;
}
