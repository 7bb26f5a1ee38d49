/*
 * Covers the logged-in user's own homepage: publishing a dynamic with two picked photos from it,
 * the album and dynamics tabs that follow, deleting a dynamic, and loading the album's second
 * page. The results are checked both on screen and in the backend store.
 */
package com.prilaria.disco

import android.support.v7.widget.RecyclerView
import android.view.View
import com.google.gson.Gson
import com.prilaria.disco.ui.discover.PublishFragment
import com.prilaria.disco.ui.user.homepage.MeHomepageFragment
import com.prilaria.disco.ui.user.homepage.PhotosFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class MyHomepageTest : AppTest() {
    @Test
    fun publishesFromMyHomepageThenShowsItsAlbumAndDynamicsAndDeletesOne() {
        val activity = launch().get()
        loginFromDiscover(activity)
        click(activity, "我的")
        click(activity, "夜行者", 8)
        val home = top(activity) as MeHomepageFragment
        assertTrue(shown(activity).containsAll(listOf("夜行者", "周末见", "音乐", "相册", "动态")))

        click(home, R.id.add_dynamic)
        val publish = top(activity) as PublishFragment
        val grid = publish.view!!.findViewById<RecyclerView>(R.id.recycler)!!
        // The first cell of the photo grid opens the picker.
        grid.getChildAt(0).findViewById<View>(R.id.fiv)!!.performClick()
        pickPhotos(activity, 2)
        text(publish, R.id.content, "第二次来成都")
        click(publish, R.id.publish, 12)
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast())
        // Publishing closes both the form and the homepage it was opened from.
        assertTrue(!publish.isAdded && !home.isAdded)
        // Images are stored as a JSON array of names.
        assertEquals(2, Gson().fromJson(Backend.server.store.dynamics.single { it.content == "第二次来成都" }.images, Array<String>::class.java).size)

        click(activity, "夜行者", 8)
        val album = top(activity).childFragmentManager.fragments.single { it is PhotosFragment }
        // The 2 in 1 + 2 is the pair of photos just published.
        assertEquals(1 + 2, album.view!!.findViewById<RecyclerView>(R.id.mRecyclerView)!!.adapter!!.itemCount)
        click(activity, "动态")
        assertTrue(shown(activity).containsAll(listOf("第二次来成都", "第一次来成都")))
        row(activity, "第一次来成都").findViewById<View>(R.id.delete_btn)!!.performClick()
        idle(2)
        click(activity, "确定", 8)
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        assertTrue(!shown(activity).contains("第一次来成都"))
        // 503 is the id of the deleted 第一次来成都 dynamic.
        assertTrue(Backend.server.store.dynamics.none { it.dynamicId == 503L })
    }

    @Test
    fun theAlbumsSecondPageAddsPhotosOnly() {
        // Ten photos are published for 阿杰 through the API before the app starts.
        api("13800000003", "dynamic/publish", "content" to "十张照片", "images" to Gson().toJson((1..10).map { "p$it.jpg" }))
        val activity = loginFromMe("13800000003")
        click(activity, "阿杰", 8)
        val grid = top(activity).childFragmentManager.fragments.single { it is PhotosFragment }.view!!.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        assertEquals(1 + 10, grid.adapter!!.itemCount)
        // Three scrolls load the next page, which adds one item: 1 + 10 grows to 1 + 11.
        repeat(3) { grid.scrollBy(0, 2000); idle(2) }
        assertEquals(1 + 11, grid.adapter!!.itemCount)
    }
}
