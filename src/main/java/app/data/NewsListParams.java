/*
 * Parameters from a code; the width goes into count and the height into total.
 */
package app.data;

public final class NewsListParams extends BaseRecord {

    public NewsListParams(int width, int height, String code) {
        super("00008138", code);
        this.count = width;
        this.total = height;
    }
}
