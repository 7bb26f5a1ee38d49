/*
 * Drives the home tab, merchant pages, map, search, collections, the agreement link and the
 * position report, setting the device location through the disco.location system property before
 * each launch. Lists are read through rows, which walks only a RecyclerView's current child views,
 * so a row that is not laid out is invisible to names and open. Tests that change
 * Backend.server.store objects do so under synchronized(Backend.server.store) and put the old
 * values back in finally, so later tests see the original data. Login is reached through a
 * merchant page's collect button.
 */
package com.prilaria.disco

import android.content.Intent
import android.os.Environment
import android.os.SystemClock
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.pelnotix.basic.router.SimpleRouter
import com.pelnotix.basic.ui.SimpleWebViewFragment
import com.prilaria.disco.ui.MainActivity
import com.prilaria.disco.ui.MainFragment
import com.prilaria.disco.ui.main.BarHomepageFragment
import com.prilaria.disco.ui.user.FollowedFriendsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Locale

/** Home page (B1-B5), merchant page (B6-B9), collected merchants (B10), web page (H1) and location report (H2), on a tall screen. */
@Config(qualifiers = "w360dp-h2000dp")
class HomeAndMerchantsTest : AppTest() {
    /**
     * The first fields are latitude, longitude and city, as the position-report test and the
     * location_city_tv check show; the Beijing start passes only four fields.
     */
    private val chengdu = "30.6598,104.0657,成都市,028,四川省"

    private fun start(location: String = chengdu): MainActivity {
        System.setProperty("disco.location", location)
        return launch().get()
    }

    /**
     * The cast fails once anything other than MainFragment is on top, so call this only from the
     * home screen.
     */
    private fun home(activity: MainActivity): Fragment = (top(activity) as MainFragment).mTabFragments[0]!!

    /**
     * Both the fragment's view and the found view are asserted non-null, so a wrong id throws
     * instead of returning null.
     */
    private fun <T : View> find(f: Fragment, id: Int): T = f.view!!.findViewById<T>(id)!!

    private fun rows(f: Fragment, list: Int): List<View> = find<RecyclerView>(f, list).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }

    private fun names(f: Fragment, list: Int, name: Int) = rows(f, list).mapNotNull { it.findViewById<TextView>(name)?.text?.toString() }

    private fun open(f: Fragment, list: Int, name: Int, text: String) {
        // first() throws if no laid-out row shows that text.
        rows(f, list).first { it.findViewById<TextView>(name)?.text?.toString() == text }.performClick()
        idle(8)
    }

    private fun openMerchant(activity: MainActivity, name: String): Fragment {
        open(home(activity), R.id.mRecyclerView, R.id.item_title_tv, name)
        return top(activity).also { assertTrue(it is BarHomepageFragment) }
    }

    /** Logs in through the login-gated collect button of the merchant page on top. */
    private fun loginOnMerchantPage(activity: MainActivity) {
        // Clicking collect while logged out leads to login; the collect test asserts that the same
        // page object is on top afterwards.
        click(top(activity), R.id.toolbar_favorite_btn)
        login(activity)
    }

    /** Runs [block] while the backend stand-in's merchants [ids] have no type. */
    private fun untyped(vararg ids: Long, block: () -> Unit) {
        // Types are saved in filtered order and restored by index in finally, so they come back
        // even when block fails. The same filtered list is used for both steps, so the restore
        // touches exactly the cleared merchants.
        val merchants = Backend.server.store.merchants.filter { it.merchantId in ids }
        val types = merchants.map { it.merchanttype }
        synchronized(Backend.server.store) { merchants.forEach { it.merchanttype = null } }
        try { block() } finally { synchronized(Backend.server.store) { merchants.forEachIndexed { i, m -> m.merchanttype = types[i] } } }
    }

    /**
     * single() needs exactly one laid-out row; the type text is returned only while it is shown,
     * otherwise null.
     */
    private fun typeOf(f: Fragment, list: Int) = rows(f, list).single().findViewById<TextView>(R.id.item_type_tv)!!.let { if (it.isShown) it.text.toString() else null }

    /** A finger put down on [v] at ([x], [y]) and lifted [dy] pixels lower; 0 is a tap. */
    private fun touch(v: View, x: Float, y: Float, dy: Float = 0f) {
        // All events share one down time. A drag splits dy into four equal MOVE steps, so y 300
        // with dy -400 moves to 200, 100, 0 and -100 and lifts at -100. Each event is recycled
        // after dispatch.
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, at: Float) = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, at, 0).let { v.dispatchTouchEvent(it); it.recycle() }
        send(MotionEvent.ACTION_DOWN, y)
        if (dy != 0f) for (i in 1..4) send(MotionEvent.ACTION_MOVE, y + dy * i / 4)
        send(MotionEvent.ACTION_UP, y + dy)
        idle(6)
    }

    @Test
    fun homeShowsTheCityRecommendedAndAPagedListFilteredByCategory() {
        val home = home(start())
        assertEquals("成都市", find<TextView>(home, R.id.location_city_tv).text.toString())
        assertEquals(listOf("酒吧", "KTV"), names(home, R.id.category_recyclerview, R.id.sort_name))
        assertEquals(listOf("SPACE酒吧", "星聚会KTV"), names(home, R.id.recommended_merchant_recyclerview, R.id.merchant_name))
        assertEquals(listOf("SPACE酒吧", "MUSE清吧"), names(home, R.id.mRecyclerView, R.id.item_title_tv))
        // A 400-pixel upward drag asks for the next page; the list must still hold only the same
        // two merchants afterwards.
        touch(find<View>(home, R.id.mSmartRefreshLayout), 100f, 300f, -400f)
        assertEquals(listOf("SPACE酒吧", "MUSE清吧"), names(home, R.id.mRecyclerView, R.id.item_title_tv))
        open(home, R.id.category_recyclerview, R.id.sort_name, "KTV")
        assertEquals(listOf("星聚会KTV"), names(home, R.id.mRecyclerView, R.id.item_title_tv))
        open(home, R.id.category_recyclerview, R.id.sort_name, "酒吧")
        assertEquals(listOf("SPACE酒吧", "MUSE清吧"), names(home, R.id.mRecyclerView, R.id.item_title_tv))
    }

    @Test
    fun aRowReusedFromAMerchantWithoutTypeShowsTheNextMerchantsType() = untyped(1L, 2L) {
        val activity = start()
        val home = home(activity)
        open(home, R.id.category_recyclerview, R.id.sort_name, "KTV")
        assertEquals("量贩KTV", typeOf(home, R.id.mRecyclerView))
        click(home(activity), R.id.toolbar_search_btn)
        val search = top(activity)
        text(search, R.id.search_content, "吧")
        click(search, R.id.search, 8)
        // Every search row must also get a bar image drawable.
        assertTrue(rows(search, R.id.mRecyclerView).all { it.findViewById<ImageView>(R.id.bar_img)!!.drawable != null })
        text(search, R.id.search_content, "KTV")
        click(search, R.id.search, 8)
        assertEquals("量贩KTV", typeOf(search, R.id.mRecyclerView))
    }

    @Test
    fun aStartInACityThatIsNotOpenListsTheDefaultCitysMerchants() {
        // With a city that is not open, a toast is shown and the list holds the same two merchants
        // as a 成都 start.
        val activity = start("39.9042,116.4074,北京市,010")
        assertTrue(ShadowToast.showedToast("你当前定位城市暂未开放，将为你切换到默认城市"))
        assertEquals(listOf("SPACE酒吧", "MUSE清吧"), names(home(activity), R.id.mRecyclerView, R.id.item_title_tv))
    }

    @Test
    fun bannerPagesOpenTheMerchantAndTheFollowList() {
        val activity = start()
        // The banner's first child wraps a ViewPager. Page 0 opens SPACE酒吧, and login on that page
        // comes before page 1, whose followed-friends list must show 小鹿.
        val pager = find<ViewGroup>(home(activity), R.id.banner_pager).getChildAt(0) as ViewPager
        pager.getChildAt(0).performClick()
        idle(8)
        assertTrue(top(activity) is BarHomepageFragment)
        assertTrue(shown(activity).contains("SPACE酒吧"))
        loginOnMerchantPage(activity)
        activity.onBackPressed()
        idle(4)
        pager.getChildAt(1).performClick()
        idle(8)
        assertTrue(top(activity) is FollowedFriendsFragment)
        assertTrue(shown(activity).contains("小鹿"))
    }

    @Test
    fun searchFindsMerchantsByNameAndOpensOne() {
        val activity = start()
        click(home(activity), R.id.toolbar_search_btn)
        val search = top(activity)
        // This local find takes a String and shadows the class's find inside this test; each call
        // replaces the query before searching.
        fun find(name: String): List<String> {
            text(search, R.id.search_content, name)
            click(search, R.id.search, 8)
            return names(search, R.id.mRecyclerView, R.id.item_title_tv)
        }
        assertEquals(listOf("SPACE酒吧", "MUSE清吧"), find("吧"))
        assertEquals(emptyList<String>(), find("没有这家店"))
        assertEquals(listOf("星聚会KTV"), find("KTV"))
        open(search, R.id.mRecyclerView, R.id.item_title_tv, "星聚会KTV")
        assertTrue(top(activity) is BarHomepageFragment)
        assertTrue(shown(activity).contains("星聚会KTV"))
    }

    @Test
    fun mapMarksTheMerchantsAndAMarkersCardOpensItsPage() {
        val activity = start()
        click(home(activity), R.id.mapHome, 8)
        val map = top(activity)
        val mapView = find<MapView>(map, R.id.mapView)
        // Marker positions are compared as latitude-longitude pairs, and containsAll allows extra
        // markers.
        val marked = mapView.map.mapScreenMarkers.map { it.position.latitude to it.position.longitude }
        assertTrue(marked.containsAll(listOf(30.6571 to 104.0817, 30.6302 to 104.0563, 30.6695 to 104.0665)))
        // SPACE's coordinates are projected to screen pixels and tapped there with dy 0, which
        // must fill the card with its name and address.
        val space = mapView.map.projection.toScreenLocation(LatLng(30.6571, 104.0817))
        touch(mapView, space.x.toFloat(), space.y.toFloat())
        assertEquals("SPACE酒吧", find<TextView>(map, R.id.bar_name).text.toString())
        assertEquals("成都市锦江区红星路三段1号", find<TextView>(map, R.id.bar_address).text.toString())
        click(map, R.id.card_view, 8)
        assertTrue(top(activity) is BarHomepageFragment)
        assertTrue(shown(activity).contains("SPACE酒吧"))
    }

    @Test
    fun merchantPageShowsInfoHoursDatesGoodsAndReviews() {
        val activity = start()
        val page = openMerchant(activity, "SPACE酒吧")
        assertTrue(shown(activity).containsAll(listOf("SPACE酒吧", "夜店", "¥ 300.00/人", "电音", "驻场DJ", "20:00-02:00",
            "成都市锦江区红星路三段1号", "联系电话   028-86660001", "店铺介绍:   太古里旁的电音现场", "今天", "卡座A(4-6人)", "卡座B(8-10人)",
            "用户评价  (2)", "阿杰", "酒水有点贵", "小鹿", "DJ很棒，氛围很好")))
        // The day count is read from the adapter, because rows sees only laid-out views.
        assertEquals(7, find<RecyclerView>(page, R.id.mRecyclerViewDay).adapter!!.itemCount)
    }

    @Test
    fun merchantPageRoundsPricesAndShowsTheDistanceWhereTheDecimalMarkIsAComma() {
        val space = Backend.server.store.merchants.first { it.merchantId == 1L }
        // The original values and the default locale are saved first and restored in finally, the
        // locale before the store values.
        val (percapita, brokerage) = space.percapita to space.brokerage
        val locale = Locale.getDefault()
        try {
            // Under a German default locale, 99.999 must show as ¥ 100.00, 12.345 as ¥ 12.35 and
            // the distance as 1.56km, all with a dot rather than the locale's comma.
            synchronized(Backend.server.store) { space.percapita = 99.999f; space.brokerage = 12.345 }
            Locale.setDefault(Locale.GERMANY)
            val activity = start()
            val page = openMerchant(activity, "SPACE酒吧")
            assertTrue(shown(activity).containsAll(listOf("¥ 100.00/人", "距离约1.56km", "成都市锦江区红星路三段1号")))
            assertEquals("¥ 12.35/人", find<TextView>(page, R.id.rebate_money).text.toString())
        } finally {
            Locale.setDefault(locale)
            synchronized(Backend.server.store) { space.percapita = percapita; space.brokerage = brokerage }
        }
    }

    @Test
    fun collectAndUncollectNeedALoginAndFollowTheBackend() {
        val activity = start()
        val page = openMerchant(activity, "SPACE酒吧")
        loginOnMerchantPage(activity)
        assertSame(page, top(activity))
        // The same collects object is checked after each click.
        val collects = Backend.server.store.users.first { it.id == 10001L }.collects
        val icon = find<ImageView>(page, R.id.toolbar_favorite_btn)
        click(page, R.id.toolbar_favorite_btn, 6)
        assertTrue(ShadowToast.showedToast("收藏成功"))
        assertTrue(1L in collects)
        assertEquals(R.mipmap.uncollection, shadowOf(icon.drawable).createdFromResId)
        click(page, R.id.toolbar_favorite_btn, 6)
        assertTrue(ShadowToast.showedToast("已取消收藏"))
        assertFalse(1L in collects)
        assertEquals(R.mipmap.collection, shadowOf(icon.drawable).createdFromResId)
    }

    @Test
    fun phoneRowDialsAndAddressHandsOffToTheAmapApp() {
        val activity = start()
        val page = openMerchant(activity, "SPACE酒吧")
        click(page, R.id.telephone)
        // nextStartedActivity takes the next queued intent, so each check sees the intent started
        // by the click just before it.
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:028-86660001", dial.dataString)
        click(page, R.id.rl_address)
        click(activity, "高德地图")
        val navigation = shadowOf(activity).nextStartedActivity
        assertEquals("com.autonavi.minimap", navigation.`package`)
        // dlat and dlon equal SPACE's coordinates marked in the map test.
        assertEquals("amapuri://route/plan/?dlat=30.6571&dlon=104.0817&dname=SPACE%E9%85%92%E5%90%A7&dev=0&t=0", navigation.dataString)
    }

    @Test
    fun addressRowDoesNothingWhenTheMerchantsDetailsFailed() {
        val activity = start()
        val muse = Backend.server.store.merchants.first { it.merchantId == 2L }
        // Removing MUSE leaves its details unavailable while its home row is already shown; it is
        // put back at index 1 in finally.
        synchronized(Backend.server.store) { Backend.server.store.merchants.remove(muse) }
        try {
            val page = openMerchant(activity, "MUSE清吧")
            click(page, R.id.rl_address)
            // The address row must neither leave the page nor offer the 高德地图 choice.
            assertTrue(top(activity) === page && "高德地图" !in shown(activity))
        } finally {
            synchronized(Backend.server.store) { Backend.server.store.merchants.add(1, muse) }
        }
    }

    @Test
    fun posterNeedsALoginAndIsSavedToTheGallery() {
        val activity = start()
        val page = openMerchant(activity, "SPACE酒吧")
        click(page, R.id.toolbar_share_btn)
        login(activity)
        // The first share click only leads to login; the second opens the poster dialog, whose
        // texts must include the logged-in user and the merchant.
        click(page, R.id.toolbar_share_btn)
        val poster = ShadowDialog.getLatestDialog()
        assertTrue(texts(poster.window!!.decorView).containsAll(listOf("夜行者", "SPACE酒吧")))
        poster.findViewById<View>(R.id.share_wechat)!!.performClick()
        idle(2)
        assertTrue(ShadowToast.showedToast("请安装微信客户端后再分享"))
        poster.findViewById<View>(R.id.save_image)!!.performClick()
        idle(8)
        assertTrue(ShadowToast.showedToast("图片保存成功"))
        // Filtering by the invite_ prefix counts only this poster's saves, and exactly one
        // non-empty file must match.
        val saved = File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles()!!.filter { it.name.startsWith("invite_") }
        assertTrue(saved.size == 1 && saved[0].length() > 0)
    }

    @Test
    fun collectedMerchantsListWhatWasCollectedAndOpenOne() {
        val activity = start()
        val page = openMerchant(activity, "MUSE清吧")
        loginOnMerchantPage(activity)
        // Only MUSE is collected here; the list must show it before 星聚会KTV, which user 10001
        // already had collected in the store.
        click(page, R.id.toolbar_favorite_btn, 6)
        activity.onBackPressed()
        idle(4)
        click(activity, "我的")
        click(activity, activity.getString(R.string.followed_merchants), 8)
        val list = top(activity)
        assertEquals(listOf("MUSE清吧", "星聚会KTV"), names(list, R.id.mRecyclerView, R.id.name_tv))
        open(list, R.id.mRecyclerView, R.id.name_tv, "星聚会KTV")
        assertTrue(top(activity) is BarHomepageFragment)
        assertTrue(shown(activity).contains("星聚会KTV"))
    }

    @Test
    fun registerAgreementLinkOpensItsWebPage() {
        val activity = start()
        click(activity, "我的")
        click(activity, "登录/注册")
        click(activity, "注册账号")
        val agreement = find<TextView>(top(activity), R.id.user_agreement)
        val text = agreement.text as Spanned
        // The ClickableSpan whose covered text is exactly 用户协议 is found and its onClick called
        // directly.
        text.getSpans(0, text.length, ClickableSpan::class.java)
            .first { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() == "用户协议" }.onClick(agreement)
        idle(4)
        val web = top(activity) as SimpleWebViewFragment
        assertEquals(SimpleRouter.AGREEMENT_URL, shadowOf(web.webView).lastLoadedUrl)
    }

    @Test
    fun aStartWhileLoggedInReportsThePositionToTheBackend() {
        // A position other than chengdu's is set before the first launch, and login happens on
        // that launch. A fresh MainActivity must then report that position and city to user 10001
        // in the store within idle(40).
        System.setProperty("disco.location", "30.6612,104.0701,成都市,028,四川省")
        val first = launch()
        openMerchant(first.get(), "SPACE酒吧")
        loginOnMerchantPage(first.get())
        first.pause().stop().destroy()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        idle(40)
        val user = Backend.server.store.users.first { it.id == 10001L }
        assertEquals(30.6612, user.latitude, 1e-9)
        assertEquals(104.0701, user.longitude, 1e-9)
        assertEquals("成都市", user.currentCity)
    }
}
