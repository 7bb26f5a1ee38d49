/*
 * Shows one TaCenter profile full screen: the nickname, the birthday with its constellation,
 * height and weight, the city, and the first background image. newInstance puts the profile in the
 * arguments bundle under "taCenter". parseArguments reads it back, and initializedData then writes
 * its fields into the layout views.
 */
package com.prilaria.disco.ui.common

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.disco.R
import com.prilaria.disco.data.model.TaCenter
import com.prilaria.disco.utils.ImageLoaderUtils
import com.prilaria.disco.utils.TimeUtil
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_user_img.*
import java.text.SimpleDateFormat

class FullScreenFragment : CommonFragment() {
    private var taCenter: TaCenter? = null

    override fun parseArguments(extras: Bundle?) {
        // The key must match the one newInstance writes; the !! throws if the fragment was created
        // without an arguments bundle.
        taCenter = extras!!.getParcelable("taCenter")
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        back_btn.setOnClickListener(object :View.OnClickListener {
            override fun onClick(view: View?) { pop() }
        })
    }

    override fun initializedData() {
        // If the profile is null, the whole block is skipped and every view keeps its layout
        // default.
        taCenter?.apply {
            name.text = nickname
            // Pattern "M" has no leading zero and "dd" has one, so a birthday of 5 March gives "3"
            // and "05", which parse to 3 and 5.
            val month = TimeUtil.millis2String(birthday, SimpleDateFormat("M")).toInt()
            val day = TimeUtil.millis2String(birthday, SimpleDateFormat("dd")).toInt()
            val star = TimeUtil.constellation(month, day)
            // the receiver's birthday and city shadow the view properties here
            this@FullScreenFragment.birthday.text = "${TimeUtil.millis2String(birthday, SimpleDateFormat("yy.MM.dd"))} ｜ $star"
            height_weight.text = "${height}cm ｜ ${weight}kg"
            this@FullScreenFragment.city.text = city

            // backgroundImage is read as a JSON array, and only its first element is loaded; a
            // null parse result or an empty array loads no image.
            val images: List<*>? = Gson().fromJson(backgroundImage, List::class.java)
            images?.firstOrNull()?.let { ImageLoaderUtils.loadImage2(this@FullScreenFragment, it, findViewById(R.id.img) as ImageView) }
        }
    }


    companion object {
        /**
         * Use this factory so that parseArguments finds the profile under the key it expects.
         */
        @JvmStatic
        fun newInstance(taCenter: TaCenter): FullScreenFragment {
            val fragment = FullScreenFragment()
            val bundle = Bundle()
            bundle.putParcelable("taCenter", taCenter)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_user_img
    }

    override fun isStatusBarDarkFont(): Boolean {
        return false
    }

    override fun onClick(view: View?) {
    }
}
