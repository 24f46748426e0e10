/*
 * Runs the download service on a file URL under the base address of StandIns.campus and checks
 * what follows. A file that is found leads to an install screen for the saved package, and a
 * missing file leads to a toast and no screen.
 */
package com.soldaria.estudy.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** The update's OK: the service downloads the versionUrl the campus stand-in serves and offers its install. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    /** Runs the service on the file and returns the screen it starts, if any. */
    private Intent download(String file) {
        Intent intent = new Intent(app, DownloadService.class)
                .putExtra("versionUrl", StandIns.campus.urlHead() + "/files/" + file);
        // onHandleIntent is called directly, so the download runs on the test thread and has
        // finished when the call returns.
        Robolectric.buildIntentService(DownloadService.class, intent).create().get().onHandleIntent(intent);
        // Draining the main looper lets anything the service posted there, such as its toast, run
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // Gives null when no activity was started, which the failure test expects.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void theDownloadedPackageIsOfferedForInstall() throws IOException {
        Intent install = download("estudy-1.1.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
            // The \\A delimiter makes the whole stream one token, so next returns the file's full
            // text.
            assertEquals("stand-in package 1.1", new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    @Test
    public void aFailedDownloadOffersNothing() {
        assertNull(download("missing.apk"));
        assertEquals("新版本下载失败！", ShadowToast.getTextOfLatestToast());
    }
}
