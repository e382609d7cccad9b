package app.model;

import java.util.ArrayList;

public final class MemberProfile implements java.io.Serializable {
    public String          title    = null;
    public String          subtitle = null;
    public String          note     = null;
    public String          code     = null;
    public Long            key      = null;
    public MemberAddress   contact  = null;
    public ArrayList<Long> photoIds     = null;
    public ArrayList<Long> reviewIds    = null;
    public String          memo     = null;
    /**
     * These three start at -1 rather than 0 until assigned.
     */
    public int             rank     = -1;
    public int             score    = -1;
    public int             level    = -1;
    public boolean         locked   = false;

    /**
     * A locked draft always needs setup; otherwise setup is needed while title or subtitle is null
     * or empty.
     */
    public final boolean needsSetup() {
        if (locked) {
            return true;
        }
        return title == null || title.isEmpty() || subtitle == null || subtitle.isEmpty();
    }
}
