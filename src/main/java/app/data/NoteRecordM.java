package app.data;

public final class NoteRecordM extends BaseRecord {

    public NoteRecordM(String note) {
        super("00008138");
        // The note is stored in name, as in NoteRecordE and NoteRecordH.
        this.name = note;
    }
}
