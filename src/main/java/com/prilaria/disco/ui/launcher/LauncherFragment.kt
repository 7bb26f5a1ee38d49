package com.prilaria.disco.ui.launcher

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.disco.R
import com.prilaria.disco.ui.MainActivity

class LauncherFragment : CommonFragment() {

    override fun getRootViewLayoutId(): Int = R.layout.fragment_launcher

    companion object {
        fun newInstance(): LauncherFragment = LauncherFragment()
    }

    override fun parseArguments(extras: Bundle?) {

    }

    override fun initializedView(savedInstanceState: Bundle?) {
        // Fades the logo from 0.8 to full opacity over 1000 ms; view!! throws if this runs before
        // the fragment's view exists.
        ObjectAnimator.ofFloat(view!!.findViewById<ImageView>(R.id.logo_iv), "alpha", 0.8f, 1f).apply {
            duration = 1000
        }.apply {
            // The only exit from this screen is the animation end, so navigation waits the full
            // second.
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    (activity as? MainActivity)?.onSignInSuccess()
                }
            })
        }.start()
    }

    override fun onClick(view: View?) {
    }

    override fun initializedData() {
    }
}
