/*
 * Checks the update flow. A launch while the backend version is unchanged shows no dialog. After
 * the version is raised to 1.1.0, a second launch offers one whose positive button downloads the
 * package to the external cache as app_name.apk. It then starts an ACTION_VIEW with the
 * package-archive MIME type.
 */
package com.prilaria.disco

import android.app.AlertDialog
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

class VersionUpdateTest : AppTest() {
    @Test
    fun aNewerVersionOnTheBackendIsOfferedDownloadedAndHandedToTheInstaller() {
        launch()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        // The change is made while holding the store's monitor, so it is not interleaved with
        // other code synchronized on the same store.
        synchronized(Backend.server.store) { Backend.server.store.version["version"] = "1.1.0" }
        val activity = launch().get()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle(10)
        val apk = File(activity.externalCacheDir, activity.getString(R.string.app_name) + ".apk")
        // The file must hold exactly the release text, so the download is saved unchanged.
        assertEquals("disco 1.1.0 release package", apk.readText())
        val installer = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, installer.action)
        assertEquals("application/vnd.android.package-archive", installer.type)
    }
}
