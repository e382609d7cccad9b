package app.data;

public final class NoteRecordE extends BaseRecord {

    public NoteRecordE(String note) {
        super("00008138");
        // The note is stored in name, so the note field stays null.
        this.name = note;
    }
}
