package com.renmerix.android.cakeday;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renmerix.android.cakeday.activities.MainActivity;
import com.renmerix.android.cakeday.utilities.AppConstantsUtility;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The app's start reads the database's "extras" node and applies it to the constants.
 */
@RunWith(RobolectricTestRunner.class)
public class FirebaseUtilityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final String serverStatus = AppConstantsUtility.SERVER_STATUS;
    private final String dateFormat = AppConstantsUtility.FACEBOOK_DATE_FORMAT;
    private final String workingDateFormat = AppConstantsUtility.FACEBOOK_WORKING_DATE_FORMAT;

    @After
    public void tearDown() {
        System.clearProperty("firebase.database.file");
        AppConstantsUtility.SERVER_STATUS = serverStatus;
        AppConstantsUtility.FACEBOOK_DATE_FORMAT = dateFormat;
        AppConstantsUtility.FACEBOOK_WORKING_DATE_FORMAT = workingDateFormat;
    }

    @Test
    public void appStartAppliesTheExtrasNode() throws Exception {
        File database = folder.newFile("database.json");
        Files.write(database.toPath(), ("{\"extras\": {\"cakedayServerStatus\": \"Down for upkeep\","
                + " \"facebookDateFormat\": \"d MMMM;MMMM d\"}}").getBytes(StandardCharsets.UTF_8));
        System.setProperty("firebase.database.file", database.getPath());

        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Down for upkeep", AppConstantsUtility.SERVER_STATUS);
        assertEquals("d MMMM;MMMM d", AppConstantsUtility.FACEBOOK_DATE_FORMAT);
        assertEquals("d MMMM", AppConstantsUtility.FACEBOOK_WORKING_DATE_FORMAT);
    }
}
