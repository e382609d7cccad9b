package app.item;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import app.model.CardHistItem;
import app.model.TaskRecord;

/**
 * ポイント履歴一覧の1行
 */
public final class HistoryItem {

    /**
     * ポイント履歴で扱う取引コード(種類の表示設定はカード取引履歴と共通)
     */
    public static final List<String> POINT_DEAL_CODES = Arrays.asList("4022", "4003", "4004", "4005");

    public final Context context;

    /**
     * ポイント履歴
     */
    public final TaskRecord record;

    /**
     * 取引の種類(ポイント履歴で扱わない取引コードはnull)
     */
    public final CardHistItem.DealType dealType;

    public HistoryItem(Context context, TaskRecord record) {
        this.context = context;
        this.record = record;
        this.dealType = (record != null && POINT_DEAL_CODES.contains(record.dealCode))
                ? CardHistItem.DealType.of(record.dealCode) : null;
    }
}
