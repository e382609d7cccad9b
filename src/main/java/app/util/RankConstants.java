/*
 * Holds fixed member-card rank data: four rank codes, "1" to "4", and a list that pairs each
 * rank's name string resource with its image resource in the same order.
 */
package app.util;

import java.util.ArrayList;

import jp.co.kobebussan.android.gyomuca.R;

/**
 * 会員カードランク定義クラス
 */
public final class RankConstants {

    /**
     * ランクコードのリスト
     */
    public static final ArrayList<String> rankKeys = new ArrayList<String>() {
        {
            add("1");
            add("2");
            add("3");
            add("4");}
    };

    /**
     * ランク名と画像の対応リスト
     */
    private static final ArrayList<Integer[]> rankList = new ArrayList<Integer[]>() {{
        // Each entry is {string resource id, drawable resource id}, and the order matches
        // rankKeys, so code "3" at index 2 pairs with the gold entry.
        add(new Integer[]{R.string.card_rank_regular, R.drawable.rank_regular});
        add(new Integer[]{R.string.card_rank_silver, R.drawable.rank_silver});
        add(new Integer[]{R.string.card_rank_gold, R.drawable.rank_gold});
        add(new Integer[]{R.string.card_rank_platinum, R.drawable.rank_platinum});
    }};

}
