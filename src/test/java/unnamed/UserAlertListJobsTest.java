/*
 * Checks that the alert repository singleton fills its private alert array from the string stored
 * under userAlertListArray in preferences, or with an empty array when nothing is stored.
 */
package unnamed;

import static com.valteno.android.common.location.LocationsJobsTest.resetStatics;
import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AlertRepository restores the user's alert array from the preferences (read with AppPreferences.getJsonNode). */
@RunWith(RobolectricTestRunner.class)
public class UserAlertListJobsTest {

    @Before
    @After
    public void reset() throws Exception {
        // Clearing the static instance before and after each test means getInstance builds a new
        // repository after the test has written the preferences, and no other test inherits one.
        resetStatics(AlertRepository.class, "instance");
    }

    /** The array the repository holds (it has no getter; nothing else reads it). */
    private static JsonArray restoredList() throws Exception {
        Field list = AlertRepository.class.getDeclaredField("alertList");
        list.setAccessible(true);
        // This is the first getInstance call of each test, made only after the preference change
        // was committed.
        return (JsonArray) list.get(AlertRepository.getInstance());
    }

    @Test
    public void storedAlertArrayIsRestored() throws Exception {
        String stored = "[{\"id\":\"a2\",\"name\":\"Tornado Warning\"},{\"id\":\"k1\"}]";
        AppPreferences.putString(stored, "userAlertListArray");
        AppPreferences.commitChanges();
        assertEquals(JsonParser.parseString(stored), restoredList());
    }

    @Test
    public void nothingStoredGivesAnEmptyArray() throws Exception {
        AppPreferences.remove("userAlertListArray");
        AppPreferences.commitChanges();
        assertEquals(new JsonArray(), restoredList());
    }
}
