/*
 * Paging parameters that pass the code, count and total straight to the base record.
 */
package app.data;

public final class HistoryPageParams extends BaseRecord {

    public HistoryPageParams(String code, int count, int total) {
        super(code, count, total);
    }
}
