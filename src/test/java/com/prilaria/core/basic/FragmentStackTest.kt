/*
 * Robolectric tests for the fragment stack provided by BaseActivity and BaseFragment: starting,
 * popping, results, SINGLETASK reuse and back-key handling. HostActivity supplies the container
 * view, and PageFragment records lifecycle callbacks, results and new bundles for the tests to
 * check. top reads which fragment is showing. idle drains the main looper after each navigation
 * call, because the checks rely on the queued transactions having run.
 */
package com.prilaria.core.basic

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.prilaria.core.R
import me.yokeyword.fragmentation.ISupportFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

class HostActivity : BaseActivity() {
    override fun getLayoutResId() = 0
    override fun initializedView(savedInstanceState: Bundle?) {
        // The container with R.id.container is built in code so loadRootFragment has a view to
        // attach to.
        setContentView(FrameLayout(this).apply { id = R.id.container })
    }

    override fun initializedData() {}
    override fun onClick(v: View?) {}
}

open class PageFragment : BaseFragment() {
    /**
     * Callback names are recorded in the order they fired, and the tests compare whole sequences.
     */
    val events = ArrayList<String>()
    var consumeBack = false
    var lastResult: Triple<Int, Int, Bundle?>? = null
    var newBundle: Bundle? = null

    override fun getRootViewLayoutId() = 0
    override fun initializedData() {}
    override fun initializedView(savedInstanceState: Bundle?) {}
    override fun parseArguments(extras: Bundle?) {}
    override fun isImmersionBarEnabled() = false
    override fun initImmersionBar() {}
    override fun onClick(view: View?) {}
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        events.add("lazy")
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        events.add("visible")
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        events.add("invisible")
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        lastResult = Triple(requestCode, resultCode, data)
    }

    override fun onNewBundle(args: Bundle?) {
        newBundle = args
    }

    /**
     * Returning true keeps the back press inside this fragment, as the second test checks.
     */
    override fun onBackPressedSupport() = consumeBack
}

class HomePage : PageFragment()
class ListPage : PageFragment()
class EditPage : PageFragment()

@RunWith(RobolectricTestRunner::class)
class FragmentStackTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Hidden fragments stay in the manager's list, so the last visible one is the page on top.
     */
    private fun top(activity: HostActivity) =
        activity.supportFragmentManager.fragments.last { !it.isHidden }

    @Test
    fun startPopAndResultsFollowTheStack() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val home = HomePage()
        activity.loadRootFragment(R.id.container, home)
        idle()
        assertEquals(listOf("lazy", "visible"), home.events)

        val list = ListPage()
        home.start(list)
        idle()
        assertSame(list, top(activity))
        // Starting a page hides the one below it, which then gets onSupportInvisible.
        assertEquals("invisible", home.events.last())
        assertTrue(list.isSupportVisible)

        list.startForResult(EditPage(), 7)
        idle()
        val edit = top(activity) as EditPage
        edit.setFragmentResult(ISupportFragment.RESULT_OK, Bundle().apply { putString("name", "KTV") })
        edit.pop()
        idle()
        assertSame(list, top(activity))
        assertEquals(7, list.lastResult!!.first)
        assertEquals(ISupportFragment.RESULT_OK, list.lastResult!!.second)
        assertEquals("KTV", list.lastResult!!.third!!.getString("name"))
        // The page was hidden while EditPage was on top and becomes visible again after that pop.
        assertEquals(listOf("lazy", "visible", "invisible", "visible"), list.events)

        list.start(EditPage())
        idle()
        // again carries code 3 in its arguments. Started with SINGLETASK while a HomePage is in
        // the stack, it pops back to the existing home instead of being added. That instance
        // receives the new arguments merged with the extra bundle, both as newBundle and as its
        // own arguments.
        val again = HomePage().apply { arguments = Bundle().apply { putInt("code", 3) } }
        (top(activity) as EditPage).start(again, Bundle().apply { putBoolean("jumpMain", true) }, ISupportFragment.SINGLETASK)
        idle()
        assertSame(home, top(activity))
        // Back at the root, nothing is left on the back stack.
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)
        assertEquals(3, home.newBundle!!.getInt("code"))
        assertTrue(home.newBundle!!.getBoolean("jumpMain"))
        assertEquals(3, home.arguments!!.getInt("code"))
    }

    @Test
    fun popToStartWithPopAndBackKey() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val home = HomePage()
        activity.loadRootFragment(R.id.container, home)
        home.start(ListPage())
        idle()
        val list = top(activity) as ListPage
        list.start(EditPage())
        idle()
        (top(activity) as EditPage).popTo(HomePage::class.java, false)
        idle()
        // popTo with false pops everything above HomePage but keeps HomePage itself.
        assertSame(home, top(activity))

        home.start(ListPage())
        idle()
        val second = top(activity) as ListPage
        // This replaces the current page, so only EditPage sits above home, giving one back stack
        // entry.
        second.startWithPop(EditPage())
        idle()
        assertTrue(top(activity) is EditPage)
        assertEquals(1, activity.supportFragmentManager.backStackEntryCount)

        val edit = top(activity) as EditPage
        edit.consumeBack = true
        activity.onBackPressed()
        idle()
        assertSame(edit, top(activity))
        edit.consumeBack = false
        activity.onBackPressed()
        idle()
        assertSame(home, top(activity))
        // Popping the last pushed page returns to home without closing the activity.
        assertFalse(activity.isFinishing)

        // This replaces the root itself, so one fragment is left and the next back press finishes
        // the activity.
        activity.startWithPop(ListPage())
        idle()
        assertTrue(top(activity) is ListPage)
        assertEquals(1, activity.supportFragmentManager.fragments.size)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
