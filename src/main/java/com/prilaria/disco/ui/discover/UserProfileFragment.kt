/*
 * Shows a profile screen as a vertical list with a header view above twenty numbered rows.
 * initializedView sets up the divider, layout manager, adapter and header. The rows are supplied
 * later in onLazyInitView, so the adapter must already exist when lazy initialization runs.
 */
package com.prilaria.disco.ui.discover

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.disco.R
import com.yanyusong.y_divideritemdecoration.Y_Divider
import com.yanyusong.y_divideritemdecoration.Y_DividerBuilder
import com.yanyusong.y_divideritemdecoration.Y_DividerItemDecoration

import kotlinx.android.synthetic.main.fragment_user_profile.*

class UserProfileFragment : CommonFragment() {

    override fun getRootViewLayoutId(): Int = R.layout.fragment_user_profile

    private lateinit var mAdapter: BaseQuickAdapter<String, BaseViewHolder>

    override fun initializedView(savedInstanceState: Bundle?) {
        val itemDecoration: Y_DividerItemDecoration = object : Y_DividerItemDecoration(hostActivity) {

            // Every position gets the same light grey bottom line, so all rows and the header are
            // divided alike.
            override fun getDivider(itemPosition: Int): Y_Divider {
                return Y_DividerBuilder()
                    .setBottomSideLine(true, Color.parseColor("#FFEDEDED"), 1F, 20F, 0F)
                    .create()
            }
        }
        mRecyclerView.addItemDecoration(itemDecoration)

        // RecyclerView 大小固定
        mRecyclerView.setHasFixedSize(true)
        // init RecycleView
        mRecyclerView.layoutManager = LinearLayoutManager(hostActivity)
        // Each row inflates user_profile_list_item, and convert binds nothing from the item
        // string.
        mAdapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.user_profile_list_item) {
            override fun convert(helper: BaseViewHolder, item: String) {

            }
        }
        // Inflated against the list for its layout params but not attached, because the adapter
        // places it as a header above the rows.
        val headerView = mInflater!!.inflate(R.layout.user_profile_header, mRecyclerView, false)
        mAdapter.addHeaderView(headerView)

        mRecyclerView.adapter = mAdapter
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        val data = ArrayList<String>()
        var i = 1
        // Post-increment adds the current i before bumping it, so the list holds the strings 1
        // through 20.
        while (i <= 20) {
            data.add((i++).toString())
        }
        // Replaces the adapter's data, and the header added earlier stays above these rows.
        mAdapter.setNewData(data)
    }

    override fun onClick(v: View?) {

    }

    override fun initializedData() {}

    override fun parseArguments(extras: Bundle?) {
    }

    companion object {
        fun newInstance(): UserProfileFragment {
            return UserProfileFragment()
        }
    }
}
