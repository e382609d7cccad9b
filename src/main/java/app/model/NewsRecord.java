/*
 * Serializable news entry whose formatDate renders timestamp with the pattern yyyy.M.d through
 * CommonUtils.
 */
package app.model;

import java.io.Serializable;

import app.util.CommonUtils;

public final class NewsRecord implements Serializable {
    public String  title     = null;
    public String  subtitle  = null;
    public String  note      = null;
    public String  source    = null;
    public long    timestamp = 0L;
    public final String formatDate() {
        // Concatenating with empty strings returns the result as a String.
        return "" + CommonUtils.formatDate(timestamp, "yyyy.M.d", null) + "";
    }
}
