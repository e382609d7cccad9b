/*
 * Serializable member profile holding names and kana names, birthday, address, chosen reason and
 * favorite shop IDs, phone and three coded choices; needsSetup decides from the lock flag and the
 * two name fields whether profile setup is still required.
 */
package app.model;

import java.util.ArrayList;

public final class MemberProfile implements java.io.Serializable {
    public String          lastName      = null;
    public String          firstName     = null;
    public String          lastNameKana  = null;
    public String          firstNameKana = null;
    public Long            birthday      = null;
    public MemberAddress   address       = null;
    public ArrayList<Long> reasonIds     = null;
    public ArrayList<Long> favoriteShopIds = null;
    public String          tel           = null;
    /**
     * Gender, livingTogether and purpose start at -1 until a choice is assigned.
     */
    public int             gender        = -1;
    public int             livingTogether = -1;
    public int             purpose       = -1;
    public boolean         locked   = false;

    /**
     * A locked draft always needs setup; otherwise setup is needed while lastName or firstName is null
     * or empty.
     */
    public final boolean needsSetup() {
        if (locked) {
            return true;
        }
        return lastName == null || lastName.isEmpty() || firstName == null || firstName.isEmpty();
    }
}
