/*
 * Walks one PreferenceStore through the keys that decide login and authority. isLoggedIn stays
 * false with only an access token and becomes true once a member number is also stored.
 * isAuthorizedUser turns true only when the user authority is 2.
 */
package app.garlevik;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The logged-in rule the launcher start and every member screen rest on. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    @Test
    public void loggedInNeedsTokenAndMemberNumberAndAuthorityTwoIsAuthorized() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceStore store = new PreferenceStore(context);
        assertFalse(store.isLoggedIn());

        store.commitEditor(store.editPrefs().putString("key_pref_access_token", "t"));
        assertFalse("a token alone is not a login", store.isLoggedIn());

        store.commitEditor(store.editPrefs().putString("key_pref_member_number", "0001"));
        assertTrue(store.isLoggedIn());
        // With no authority key stored, isAuthorizedUser is false.
        assertFalse("authority defaults to 1", store.isAuthorizedUser());

        store.commitEditor(store.editPrefs().putInt("key_pref_user_authority", 2));
        assertTrue(store.isAuthorizedUser());
    }
}
