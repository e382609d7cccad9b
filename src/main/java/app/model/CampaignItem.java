package app.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * チラシ1件
 */
public final class CampaignItem implements Serializable {

    /**
     * タイトル
     */
    public String title = "";

    /**
     * サムネイル画像のURL
     */
    public String imageUrl = "";

    /**
     * 掲載開始日(表示用文字列)
     */
    public String startDate = "";

    /**
     * 掲載終了日(表示用文字列)
     */
    public String endDate = "";

    /**
     * チラシ画像のURL
     */
    public ArrayList<String> imageUrlList = null;
}
