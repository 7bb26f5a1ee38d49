/*
 * A full-screen dialog that lets the user pick a city, either from a located-city row or from the
 * list of open cities loaded through DataManager. Locating happens outside this class: the dialog
 * asks for it through onPickListener.onLocate and learns the outcome through locationChanged,
 * which refreshes the row via updateLocated. Every choice goes through pick, which marks picked
 * before dismissing, so onDismiss reports onCancel only when nothing was chosen. The list request
 * is held in disposable and is disposed together with the view.
 */
package com.prilaria.disco.wrapper.citypicker

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.prilaria.core.ext.showToast
import com.prilaria.disco.data.DataManager
import com.prilaria.disco.wrapper.citypicker.adapter.OnPickListener
import com.prilaria.disco.wrapper.citypicker.model.City
import com.prilaria.disco.wrapper.citypicker.model.LocatedCity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class CityPickerDialogFragment : DialogFragment() {

    /**
     * This is read in onStart, so it must be set before the dialog shows.
     */
    internal var enableAnim = false
    internal var locatedCity: LocatedCity? = null
    /**
     * This drives both the located row's text and what a tap on that row does. If it is LOCATING
     * when the view is created, onLocate is also triggered.
     */
    internal var locateState = CityPicker.LOCATING
    internal var onPickListener: OnPickListener? = null
    /**
     * This is the backing data of cityAdapter. It is changed only on the main thread, right before
     * notifyDataSetChanged.
     */
    private val cities = ArrayList<City>()
    private val cityAdapter = CityAdapter()
    private var locatedTv: TextView? = null
    private var disposable: Disposable? = null
    /**
     * This separates a dismiss that follows a pick from a plain cancel; see onDismiss.
     */
    private var picked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val ctx = inflater.context
        val root = LinearLayout(ctx)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(Color.rgb(43, 43, 43))
        val bar = LinearLayout(ctx)
        bar.orientation = LinearLayout.HORIZONTAL
        bar.addView(textView("选择城市", 18f), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        val cancel = textView("取消", 16f)
        cancel.setOnClickListener { dismiss() }
        bar.addView(cancel)
        root.addView(bar)
        val located = textView("", 16f)
        // While the state is LOCATING a tap does nothing. On FAILURE a tap restarts locating and
        // asks the listener again.
        located.setOnClickListener {
            val city = locatedCity
            if (locateState == CityPicker.SUCCESS && city != null) {
                // The located city is reported as position 0, and list entries start at 1.
                pick(0, city)
            } else if (locateState == CityPicker.FAILURE) {
                locateState = CityPicker.LOCATING
                updateLocated()
                onPickListener?.onLocate()
            }
        }
        locatedTv = located
        root.addView(located)
        val list = RecyclerView(ctx)
        list.layoutManager = LinearLayoutManager(ctx)
        list.adapter = cityAdapter
        root.addView(list, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        updateLocated()
        return root
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            if (enableAnim) it.setWindowAnimations(android.R.style.Animation_Dialog)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (locateState == CityPicker.LOCATING) onPickListener?.onLocate()
        // A non-zero status leaves the list unchanged. An error prints its stack trace and shows a
        // network toast.
        disposable = DataManager.ins.getOpenCity()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.status == 0) {
                    // The list is replaced rather than appended to, so a reload after the view is
                    // recreated does not duplicate entries.
                    cities.clear()
                    result.data?.forEach { cities.add(City(it.cityname, it.provinces, it.id.toString())) }
                    cityAdapter.notifyDataSetChanged()
                }
            }, { it.printStackTrace(); context?.showToast("网络异常,请稍后重试!") })
    }

    fun locationChanged(location: LocatedCity, state: Int) {
        // This may arrive before onCreateView. In that case the state is only stored, and the
        // updateLocated call in onCreateView shows it once the row exists.
        locatedCity = location
        locateState = state
        updateLocated()
    }

    private fun updateLocated() {
        locatedTv?.text = when (locateState) {
            CityPicker.SUCCESS -> "定位城市：" + (locatedCity?.name ?: "")
            CityPicker.FAILURE -> "定位失败，点击重试"
            else -> "正在定位…"
        }
    }

    private fun pick(position: Int, city: City) {
        // picked is set before dismiss so that the onDismiss which follows does not also report
        // onCancel.
        picked = true
        onPickListener?.onPick(position, city)
        dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (!picked) onPickListener?.onCancel()
    }

    override fun onDestroyView() {
        // This cancels a list request still in flight so its callback does not touch a destroyed
        // view. locatedTv is dropped for the same reason.
        disposable?.dispose()
        locatedTv = null
        super.onDestroyView()
    }

    /**
     * A shared builder for the title, cancel, located and list rows: white text, vertically
     * centred, with 12dp padding. It reads context and resources, so the fragment must be
     * attached.
     */
    private fun textView(text: String, size: Float): TextView {
        val tv = TextView(context)
        tv.text = text
        tv.textSize = size
        tv.setTextColor(Color.WHITE)
        tv.gravity = Gravity.CENTER_VERTICAL
        val pad = (12 * resources.displayMetrics.density).toInt()
        tv.setPadding(pad, pad, pad, pad)
        return tv
    }

    private inner class CityAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val tv = textView("", 15f)
            tv.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return object : RecyclerView.ViewHolder(tv) {}
        }

        override fun getItemCount() = cities.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val city = cities[position]
            (holder.itemView as TextView).text = city.name
            // adapterPosition is read at click time and shifted by one to sit after the located
            // row's 0. Example: the third list entry reports 3.
            holder.itemView.setOnClickListener { pick(holder.adapterPosition + 1, city) }
        }
    }
}
