/*
 * Publishes a post with three photos and checks three things: the refusal when there are no
 * photos, a first tap whose upload fails, and what the backend stores. The publish screen is
 * opened from the right button of MainFragment's second tab page. After the retry, the stored
 * dynamic must belong to user 10001 and hold three image keys, each fetchable from the backend's
 * oss path.
 */
package com.prilaria.disco

import android.support.v7.widget.RecyclerView
import android.os.Environment
import android.view.View
import com.google.gson.Gson
import com.prilaria.disco.ui.MainFragment
import com.prilaria.disco.ui.discover.PublishFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.io.File
import java.net.URL

class PublishTest : AppTest() {
    @Test
    fun publishesADynamicWithThreePhotosFromDiscoverAndRefusesAnEmptyOne() {
        val activity = launch().get()
        loginFromDiscover(activity)
        click((activity.supportFragmentManager.fragments.first { it is MainFragment } as MainFragment).mTabFragments[1]!!, R.id.right_btn)
        val publish = top(activity) as PublishFragment
        click(publish, R.id.publish)
        assertEquals("图片不能为空", ShadowToast.getTextOfLatestToast())

        val grid = publish.view!!.findViewById<RecyclerView>(R.id.recycler)!!
        grid.getChildAt(grid.childCount - 1).findViewById<View>(R.id.fiv)!!.performClick()
        pickPhotos(activity, 3)
        // Four items for three picked photos: the list holds one entry beyond the photos.
        assertEquals(4, grid.adapter!!.itemCount)
        text(publish, R.id.content, "周末SPACE见")
        // the first photo can't be read for the first tap: that upload fails, the other two go through
        val first = (File(activity.cacheDir, "picture_compress").listFiles().orEmpty().filter { it.name.endsWith("_0.jpg") } +
            File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "photo1.png"))
        first.forEach { it.renameTo(File(it.path + ".away")) }
        click(publish, R.id.publish, 12)
        // The files are restored between the two taps, so the second tap can read all three and
        // succeeds.
        first.forEach { File(it.path + ".away").renameTo(it) }
        click(publish, R.id.publish, 12)
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast())
        assertTrue(!publish.isAdded)
        assertTrue(texts(row(activity, "周末SPACE见")).contains("夜行者"))

        val dynamic = Backend.server.store.dynamics.last()
        assertEquals(10001L, dynamic.userId)
        val keys = Gson().fromJson(dynamic.images, Array<String>::class.java)
        assertEquals(3, keys.size)
        // The last 13 characters of each key are read as a number, and all three must lie within
        // 1000 of each other. This is how the test checks that the stored keys all come from the
        // second tap, as the message says.
        val made = keys.map { it.takeLast(13).toLong() }
        assertTrue("keys of the second tap alone: ${keys.toList()}", made.max() - made.min() < 1000)
        for (key in keys) {
            // Each key must answer 200 from the backend's oss path, so every uploaded file exists
            // there.
            val oss = URL(Backend.server.url + "oss/" + key).openConnection() as HttpURLConnection
            assertEquals(key, 200, oss.responseCode)
        }
    }
}
