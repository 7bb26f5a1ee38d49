/*
 * Shows the user's personality tags and lets the user add or delete them. Tags are stored as a
 * JSON array string in the label field of the user object held by the host activity's shared
 * UserViewModel. initializedData observes userDetail and rebuilds the flow list whenever it
 * changes. addTag and deleteTag each send the whole new list through DataManager.modifyInfo. On
 * success they write the same JSON back into userValue and call setUserDetail, which feeds the
 * observer and redraws the tags.
 */
package com.prilaria.disco.ui.user.myinformation

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.ext.isEmpty
import com.prilaria.core.ext.showToast
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.rx.SimpleResourceObserver
import com.prilaria.disco.R
import com.prilaria.disco.data.DataManager
import com.prilaria.disco.data.UserViewModel
import com.google.gson.Gson
import com.library.flowlayout.FlowLayoutManager
import com.library.flowlayout.SpaceItemDecoration
import com.ruffian.library.widget.RTextView

import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Description: 编辑个性标签
 */
class EditPersonalityTagFragment : CommonFragment() {

    /**
     * Assigned in initializedView; the userDetail observer sets its adapter, so it must be
     * assigned before the first emission arrives.
     */
    private lateinit var recyclerView: RecyclerView
    /**
     * The last label list parsed by the observer; addTag builds its request from this list plus
     * the new tag.
     */
    private var mLabels: ArrayList<String> = ArrayList()
    companion object {

        @JvmStatic
        fun newInstance(): EditPersonalityTagFragment {
            return EditPersonalityTagFragment()
        }
    }

    override fun parseArguments(bundle: Bundle?) {

    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_my_information_edit_personality_tag
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    override fun initializedView(savedInstanceState: Bundle?) {

        view!!.findViewById<ImageView>(R.id.back_btn).setOnClickListener { pop() }
        view!!.findViewById<TextView>(R.id.save).setOnClickListener { addTag() }
        recyclerView = findViewById(R.id.flow) as RecyclerView
        val flowLayoutManager = FlowLayoutManager()
        // Puts 10dp of spacing between tag chips, converted to pixels by dp2px.
        recyclerView.addItemDecoration(SpaceItemDecoration(dp2px(10f)))
        recyclerView.layoutManager = flowLayoutManager

    }

    /**
     * Each emission whose label is non-empty JSON replaces mLabels and installs a fresh adapter.
     * For example, ["a","b"] gives two chips. An empty array clears mLabels but leaves the old
     * adapter in place, which is why deleteTag swaps in an empty adapter itself.
     */
    override fun initializedData() {
        val mUserViewModel = ViewModelProviders.of(hostActivity).get(UserViewModel::class.java)
        mUserViewModel.userDetail.observe(this, Observer {
            it?.let {
                it.label?.let { labelStr ->
                    if (!TextUtils.isEmpty(labelStr)) {
                        // Gson yields a raw List, and the cast holds as long as the stored array
                        // contains only strings.
                        val tagList = Gson().fromJson(labelStr, List::class.java) as List<String>
                        mLabels.clear()
                        if (tagList.isNotEmpty()) {
                            mLabels.addAll(tagList)
                            recyclerView.adapter = FlowAdapter(tagList)
                        }
                    }
                }
            }
        })
    }

    override fun onClick(v: View?) {
        v?.let {
            when (v.id) {
                else -> {
                }
            }
        }
    }

    /**
     * Rejects blank input. When a label is stored, it also rejects the new tag if four or more
     * tags already exist, or if the trimmed input is already present. For example, with [a,b,c,d]
     * stored, it shows the limit toast. These checks read userValue.label, not mLabels.
     */
    private fun addTag() {
        val tagEdt: EditText = view!!.findViewById<EditText>(R.id.personalized_tag)
        if (tagEdt.isEmpty()) {
            showToast("个人标签不能为空")
            return
        } else {
            val gson = Gson()
            val mUserViewModel = ViewModelProviders.of(hostActivity).get(UserViewModel::class.java)
            val userValue = mUserViewModel.userValue
            if (!TextUtils.isEmpty(userValue?.label)) {
                val labels = gson.fromJson(userValue!!.label, List::class.java) as List<String>
                if (labels.size >= 4) {
                    showToast("最多创建4个个性标签")
                    return
                } else {
                    if (labels.contains(view!!.findViewById<EditText>(R.id.personalized_tag).text.toString().trim())) {
                        showToast("个性标签不能重复")
                        return
                    }
                }
            }
        }
        val flowStr: String = view!!.findViewById<EditText>(R.id.personalized_tag).text.toString()
        // The request carries the full list, not just the new tag: mLabels [a,b] with input " c "
        // sends ["a","b","c"].
        val map = mapOf(
            Pair("label", Gson().toJson(mLabels + flowStr.trim()))
        )
        showLoadingDialog()
        addDisposable(
            DataManager.ins.modifyInfo(map).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<String>>(this) {
                    // The server message is shown whatever the outcome. On success, the trimmed
                    // input is re-read from the field, then either starts a one-element list or is
                    // appended to the stored one. The result is published so the observer redraws,
                    // and the field is then cleared.
                    override fun onSuccess(t: ApiResponse<String>) {
                        this@EditPersonalityTagFragment.showToast(t.message)
                        if (t.isSuccessful) {
                            val mUserViewModel = ViewModelProviders.of(hostActivity).get(UserViewModel::class.java)
                            val userValue = mUserViewModel.userValue!!
                            if (TextUtils.isEmpty(userValue.label)) {
                                userValue.label = Gson().toJson(
                                    arrayListOf(
                                        this@EditPersonalityTagFragment.view!!.findViewById<EditText>(R.id.personalized_tag).text.toString()
                                            .trim()
                                    )
                                )
                            } else {
                                val labels = Gson().fromJson(userValue.label!!, List::class.java) as MutableList<String>
                                labels.add(
                                    this@EditPersonalityTagFragment.view!!.findViewById<EditText>(R.id.personalized_tag).text.toString()
                                        .trim()
                                )
                                userValue.label = Gson().toJson(labels)
                            }
                            mUserViewModel.setUserDetail(userValue)
                            this@EditPersonalityTagFragment.view!!.findViewById<EditText>(R.id.personalized_tag).setText("")
                        }
                    }
                })
        )

    }

    /**
     * Renders one chip per element of a fixed list; a new list needs a new adapter instance.
     */
    inner class FlowAdapter(val list: List<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return MyHolder(View.inflate(context, R.layout.layout_label, null))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as MyHolder).text.text = list[position]
            holder.itemView.setOnClickListener {
                // Tapping a chip removes that tag's text from the stored labels through deleteTag.
                deleteTag(list[position])
            }
        }

        override fun getItemCount(): Int {
            return list.size
        }

        inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val text: RTextView = itemView.findViewById(R.id.label_tv)
        }
    }

    /**
     * Parses the stored label, removes the first matching entry, and sends the remaining list. The
     * !! throws if no label is stored.
     */
    fun deleteTag(label: String) {
        val mUserViewModel = ViewModelProviders.of(hostActivity).get(UserViewModel::class.java)
        val userValue = mUserViewModel.userValue
        val gson = Gson()
        val labels = gson.fromJson(userValue?.label!!, List::class.java) as MutableList<String>
        labels.remove(label)

        val map = mapOf(
            Pair("label", Gson().toJson(labels))
        )
        showLoadingDialog()
        addDisposable(
            DataManager.ins.modifyInfo(map).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<String>>(this) {
                    override fun onSuccess(t: ApiResponse<String>) {
                        if (t.isSuccessful) {
                            val mUserViewModel = ViewModelProviders.of(hostActivity).get(UserViewModel::class.java)
                            val userValue = mUserViewModel.userValue!!
                            // On success, the reduced list becomes the stored label and is
                            // published. A non-empty result is redrawn by the observer.
                            userValue.label = gson.toJson(labels)
                            mUserViewModel.setUserDetail(userValue)
                            if (labels.isEmpty()){
                                // The observer does not replace the adapter for an empty list, so
                                // the last chip would stay visible without this line.
                                recyclerView.adapter = FlowAdapter(emptyList())
                            }
                        }

                        this@EditPersonalityTagFragment.showToast(t.message)
                        // Called explicitly after the response has been handled.
                        onComplete()
                    }
                })
        )

    }

    /**
     * Converts dp to pixels using the display density, truncating toward zero. For example, 10dp
     * at density 2.0 gives 20 px, and at density 1.5 gives 15 px.
     */
    private fun dp2px(value: Float): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).toInt()
    }

}
