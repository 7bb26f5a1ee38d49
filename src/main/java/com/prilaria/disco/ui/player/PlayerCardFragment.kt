/*
 * Shows one VIP member as a card. The member arrives as a parcelable under the "vip" argument set
 * by newInstance, and initializedView fills in the avatar, nickname and distance, then lets a tap
 * on the avatar open that user's home screen.
 */
package com.prilaria.disco.ui.player

import android.os.Bundle
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.pelnotix.basic.router.RRequest
import com.pelnotix.basic.router.SimpleRouter
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.ext.visiableIf
import com.prilaria.disco.R
import com.prilaria.disco.data.model.VipMember
import kotlinx.android.synthetic.main.player_list_item2.*

class PlayerCardFragment : CommonFragment() {
    override fun onClick(v: View?) {

    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.player_list_item2
    }

    override fun parseArguments(extras: Bundle?) {

    }

    override fun initializedView(savedInstanceState: Bundle?) {
        // Relies on newInstance having set the arguments. Built any other way, arguments!! throws,
        // while a bundle that lacks "vip" just leaves the card unfilled.
        val member = arguments!!.getParcelable<VipMember>("vip")
        if (member != null) {
            // The member's avatar path is appended to a fixed image host, and the image is sized
            // to the view's measured size; one loading image serves as both placeholder and error
            // image.
            Glide.with(this).asBitmap().load("http://images.example/${member.avatar}").apply(
                RequestOptions.centerCropTransform().override(
                    img_iv.measuredWidth,
                    img_iv.measuredHeight
                ).placeholder(R.mipmap.default_loading)
                .error(R.mipmap.default_loading)
            ).into(img_iv)
            user_title_tv.setText(member.nickname)
            distance_tv.setText(member.formatDistance(hostActivity))
            // Only a recommend value of exactly 1 passes this check.
            tv_recommend.visiableIf { member.recommend == 1}
            img_iv.setOnClickListener {
                SimpleRouter.navigation(hostActivity, RRequest.create().action(SimpleRouter.ACTION_DISCO_USER_HOME).data("userId", member.userId))
            }
        }
    }

    override fun initializedData() {

    }

    companion object {
        fun newInstance(v:VipMember):PlayerCardFragment{
            val f = PlayerCardFragment()
            val b = Bundle()
            // Uses the same "vip" key that initializedView reads back.
            b.putParcelable("vip",v)
            f.arguments = b
            return f
        }
    }


}
