/*
 * A serializable record of public, mutable fields that callers fill directly or through
 * constructors. The constructors set only code, label, count and total. Subclasses pass a fixed
 * code and their own argument.
 */
package app.data;

import java.io.Serializable;

public class BaseRecord implements Serializable {

    public String address;

    public int count;

    public String phone;

    public String email;

    public String name;

    public String label;

    public int total;

    public String note;

    /**
     * tag and alias are explicitly null, as are the other unset reference fields; the int fields
     * start at zero.
     */
    public String tag = null;

    public String alias = null;

    public String code;

    public String extra;

    public BaseRecord() {
    }

    // The argument is not used; the code is always the fixed value.
    public BaseRecord(String code) {
        this.code = "00008138";
    }

    /**
     * The second argument goes into label, not name, so name stays null unless it is assigned
     * later.
     */
    public BaseRecord(String code, String name) {
        this.code = code;
        this.label = name;
    }

    public BaseRecord(String label, int count, int total) {
        this.code = "00008138";
        this.label = label;
        this.count = count;
        this.total = total;
    }
}
