/*
 * Shows a user's profile page: a header filled from the host activity's shared UserViewModel, plus
 * two tabs built for the userId taken from the fragment's arguments. parseArguments must run
 * before initializedView, because initView builds the PagerAdapter from userId at that moment.
 * initView also assigns mAdapter, which updateUserInfo needs, so it must run before any user
 * detail is delivered. An AppBarLayout offset listener writes the two alpha fields,
 * onSaveInstanceState saves them, and onSupportVisible reapplies the status bar alpha when the
 * page becomes visible again.
 */
package com.prilaria.disco.ui.user.homepage

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Bitmap
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.ViewTarget
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.disco.R
import com.prilaria.disco.data.UserViewModel
import com.prilaria.disco.data.model.MineCenter
import com.prilaria.disco.ui.discover.PublishFragment
import com.prilaria.disco.ui.user.myinformation.EditBasicInformationFragment
import com.prilaria.disco.utils.ImageLoaderUtils
import com.prilaria.disco.utils.ImagePreviewUtil
import com.prilaria.disco.views.CornerLabelView
import com.google.gson.Gson
import com.gyf.barlibrary.ImmersionBar
import com.ruffian.library.widget.RImageView

class MeHomepageFragment : CommonFragment() {

    /**
     * Overwritten by the observed user detail id, but the tabs already built keep the id they were
     * created with.
     */
    private var userId: Long = 0
    /**
     * Status bar alpha from the last app bar offset: 0 when fully expanded, 1 when fully
     * collapsed. It starts at 1 until the first offset arrives.
     */
    private var mCurrentAlpha: Float = 1.0F
    /**
     * Toolbar title alpha, which is only ever 0 or 1. onSupportVisible hides the title again
     * regardless of this value.
     */
    private var mCurrentToolbarAlpha: Float = 1.0F

    override fun parseArguments(extras: Bundle?) {
        // Throws if the fragment was created without arguments; newInstance always supplies them.
        userId = extras!!.getLong("userId")
    }

    /**
     * Assigned in initView; touching it earlier throws because it is lateinit.
     */
    lateinit var mAdapter: BaseQuickAdapter<String, BaseViewHolder>

    override fun initializedView(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            mCurrentAlpha = savedInstanceState.getFloat("mCurrentAlpha")
            mCurrentToolbarAlpha = savedInstanceState.getFloat("mCurrentToolbarAlpha")
        }
        view!!.findViewById<ImageButton>(R.id.back_btn).setOnClickListener {
            pop()
        }

        view!!.findViewById<ImageButton>(R.id.edit_btn).setOnClickListener {
            jump2Page(EditBasicInformationFragment.newInstance())
        }

        view!!.findViewById<ImageButton>(R.id.add_dynamic).setOnClickListener {
            // Tags the publish page with CODE (10001) under the key "code".
            jump2Page(PublishFragment.newInstance().apply { arguments = Bundle().apply { putInt("code",
                CODE
            ) } })
        }
        initView()
    }

    override fun initializedData() {

        // The ViewModel is scoped to the host activity, so the user detail is shared with other
        // fragments of that activity, while the observer follows this fragment's lifecycle.
        ViewModelProviders.of(hostActivity).get(UserViewModel::class.java).run {
            userDetail.observe(this@MeHomepageFragment, Observer<MineCenter?> {
                // Null details are ignored and leave the header as it was.
                it?.run {
                    userId = this.id
                    updateUserInfo(this)
                }
            })
        }

    }

    /**
     * Fills the header views, then starts the avatar load. The returned Glide target is not used
     * by the caller shown here.
     */
    private fun updateUserInfo(userInfo: MineCenter): ViewTarget<ImageView, Bitmap> {
        val img = findViewById(R.id.img) as ImageView

        val userAvatar = findViewById(R.id.userAvatar) as RImageView
        val labelView = findViewById(R.id.mLabelView) as CornerLabelView
        Gson().run {
            userInfo.label?.let {
                // label holds a JSON array string; for example, two entries feed both the corner
                // label view and the horizontal list, and the list becomes visible.
                val labels = fromJson(userInfo.label, List::class.java) as List<String>
                labelView.initData(labels)
                view!!.findViewById<RecyclerView>(R.id.label_recyclerview).visibility = View.VISIBLE
                mAdapter.setNewData(labels)
            }

            userInfo.backgroundImage?.let {
               val backgroundList = fromJson(userInfo.backgroundImage, List::class.java) as List<String>
                // Only the first background image is used; an empty array loads nothing.
                backgroundList.firstOrNull()?.let { ImageLoaderUtils.loadImage2(this@MeHomepageFragment, it, img) }
            }
        }


        view!!.findViewById<TextView>(R.id.toolbar_title).text = userInfo.nickname
        view!!.findViewById<TextView>(R.id.name).run {
            text = userInfo.nickname
            setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                when (userInfo.gender) {
                    // Only gender 1 gets the male icon; any other value gets the female icon,
                    // drawn at the end of the name.
                    1 -> R.mipmap.man
                    else -> R.mipmap.woman
                },
                0
            )
        }

        view!!.findViewById<TextView>(R.id.slogan).text = userInfo.slogan

        // Each update replaces the previous listener. With a null avatar, a tap does nothing.
        userAvatar.setOnClickListener {
            userInfo.avatar?.let {
                ImagePreviewUtil.startPreview(
                    hostActivity,
                    0,
                    listOf(userInfo.avatar!!),
                    userAvatar
                )
            }

        }

        // avatar is appended to a fixed base URL, shown with the default avatar while loading or
        // on error, and circle-cropped.
        return Glide.with(this).asBitmap().apply(
            RequestOptions()
                .placeholder(R.mipmap.default_avatar)
                .error(R.mipmap.default_avatar)
        ).load("http://oss-bucket.example/" + userInfo.avatar).apply(
            RequestOptions.circleCropTransform()
        ).into(userAvatar)
    }


    /**
     * Holds exactly two tabs, photos then dynamics, and creates both child fragments as soon as
     * the adapter is built. Positions index this list directly.
     */
    class PagerAdapter(fm: FragmentManager, userId: Long) : FragmentPagerAdapter(fm) {
        val data: ArrayList<Pair<String, Fragment>> = arrayListOf(
            Pair("相册", PhotosFragment.newInstance(userId)),
            Pair("动态", DynamicsFragment.newInstance(userId))
        )

        override fun getItem(position: Int): Fragment = data[position].second

        override fun getCount(): Int = data.size

        override fun getPageTitle(position: Int): CharSequence = data[position].first
    }



    override fun getRootViewLayoutId(): Int = R.layout.fragment_view_pager

    /**
     * Keeps both alphas across recreation; initializedView reads them back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putFloat("mCurrentAlpha", mCurrentAlpha)
        outState.putFloat("mCurrentToolbarAlpha", mCurrentToolbarAlpha)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Reapplies the saved status bar alpha so the fade matches the app bar position when the
        // user returns to this page.
        ImmersionBar.with(this)
            .statusBarDarkFont(false)
            .titleBar(R.id.toolbar)
            .addTag("PicAndColor")
            .barAlpha(mCurrentAlpha)
            .init()

        view!!.findViewById<TextView>(R.id.toolbar_title).alpha = 0f
    }



    override fun onClick(p0: View?) {

    }

    private fun initView() {
        view!!.findViewById<ViewPager>(R.id.viewPager).run {
            adapter = PagerAdapter(
                childFragmentManager, userId
            )
        }
        view!!.findViewById<TabLayout>(R.id.tabLayout).run {
            // Tabs take their titles from the pager adapter's page titles.
            setupWithViewPager(this@MeHomepageFragment.view!!.findViewById(R.id.viewPager))
    }

        view!!.findViewById<AppBarLayout>(R.id.appbar)
            .addOnOffsetChangedListener(
            object : AppBarLayout.OnOffsetChangedListener {
                override fun onOffsetChanged(appBarLayout: AppBarLayout, offset: Int) {
                    val scrollHeight = appBarLayout.totalScrollRange
                    // Fraction of the app bar still expanded. For example, with a scroll range of
                    // 400 and an offset of -100, rate is 0.75 and the status bar alpha becomes
                    // 0.25.
                    val rate: Float = (offset + scrollHeight) * 1.0f / scrollHeight
                    val absOffset = Math.abs(offset)
                    // The title shows only at full collapse, when the absolute offset equals the
                    // scroll range.
                    if (scrollHeight == absOffset) {
                        mCurrentToolbarAlpha = 1f
                    } else {
                        mCurrentToolbarAlpha = 0f
                    }

                    view!!.findViewById<TextView>(R.id.toolbar_title).alpha = mCurrentToolbarAlpha
                    // 状态栏透明度渐变
                    mCurrentAlpha = 1 - rate
                    // Blends the status bar, navigation bar and toolbar toward the theme color at
                    // the computed alpha.
                    ImmersionBar.with(this@MeHomepageFragment)
                        .statusBarColorTransform(R.color.color_FFEDCA58)
                        .navigationBarColorTransform(R.color.color_FFEDCA58)
                        .addViewSupportTransformColor(view!!.findViewById<Toolbar>(R.id.toolbar))
                        .barAlpha(mCurrentAlpha)
                        .init()

                }
            })
        // Hidden until updateUserInfo receives a label.
        view!!.findViewById<RecyclerView>(R.id.label_recyclerview).visibility = View.GONE
        view!!.findViewById<RecyclerView>(R.id.label_recyclerview).layoutManager =
            LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL,false)


        mAdapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.palyer_label_list_item_reform) {
            override fun convert(helper: BaseViewHolder, item: String) {
                helper.setText(R.id.label_name, item)

            }
        }
        view!!.findViewById<RecyclerView>(R.id.label_recyclerview).adapter = mAdapter
        // Starts empty so the list has data before any labels arrive.
        mAdapter.setNewData(emptyList())

    }


    /**
     * Turns off the base class's bar handling, since this fragment drives ImmersionBar itself.
     */
    override fun isImmersionBarEnabled(): Boolean = false

    companion object {
        /**
         * Request code sent to the publish page.
         */
        const val CODE = 10001
        @JvmStatic
        fun newInstance(userId: Long): MeHomepageFragment {
                val args = Bundle()
            args.putLong("userId",userId)
            val fragment = MeHomepageFragment()
            fragment.arguments = args
            return fragment
        }
    }



}
