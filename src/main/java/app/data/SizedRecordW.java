package app.data;

public final class SizedRecordW extends BaseRecord {

    public SizedRecordW(int width, int height, String code) {
        super("00008138", code);
        // Width is kept in count and height in total.
        this.count = width;
        this.total = height;
    }
}
