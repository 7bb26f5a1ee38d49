/*
 * Lets the user edit their profile: avatar, nickname, gender, birthday, city, height and weight.
 * Values from UserViewModel fill the form, and each picker writes its choice back into a TextView;
 * the city picker also writes into the city view's tag. Saving first uploads any picked image
 * through OssService, then editInfo turns the non-empty views into a sorted field map, sends it
 * with DataManager.modifyInfo and copies the values into the cached user. City data is parsed from
 * province.json on a worker thread, and mHandler passes the load, success and failure messages
 * between that thread and the UI.
 */
package com.prilaria.disco.ui.user.myinformation

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.aries.ui.widget.BasisDialog
import com.aries.ui.widget.action.sheet.UIActionSheetDialog
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.ext.isEmpty
import com.prilaria.core.ext.showToast
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.rx.SimpleResourceObserver
import com.prilaria.disco.R
import com.prilaria.disco.data.DataManager
import com.prilaria.disco.data.UserViewModel
import com.prilaria.disco.data.model.ProvinceBean
import com.prilaria.disco.utils.GetJsonDataUtil
import com.prilaria.disco.utils.SizeUtil
import com.prilaria.disco.utils.TimeUtil
import com.prilaria.disco.wrapper.oss.OssService
import com.prilaria.disco.wrapper.oss.OssUploadListener
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.ruffian.library.widget.RImageView

import io.reactivex.android.schedulers.AndroidSchedulers

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TreeMap

import kotlinx.android.synthetic.main.fragment_my_information_edit_basic_information.*

import org.json.JSONArray

class EditBasicInformationFragment : CommonFragment(), OssUploadListener  {

    /**
     * Keys of finished uploads. The list is created on the first upload and cleared at each save
     * and after each server reply, so its size counts only the current round.
     */
    private var imgList: MutableList<String>? = null
    /**
     * Appends the finished key. When the count equals selectList.size, the edit request is sent
     * with the key of the upload that finished last; the avatar gallery allows one image, so that
     * is the only key. The code argument is not read.
     */
    override fun uploadComplete(fileKey: String?, code: Int) {
        if (imgList == null) imgList = ArrayList()
        imgList!!.add(fileKey!!)
        val size = imgList!!.size
        if (size == selectList.size) {
            //表示全部上传成功,编辑
            editInfo(fileKey)
        }
    }

    /**
     * Only the loading dialog is dismissed and no edit request is sent, so the user can tap save
     * again.
     */
    override fun onFailure(msg: String?) {
        closeLoadingDialog()
    }

    /**
     * Province level of the city picker, filled by initJsonData; options2Items and options3Items
     * are indexed in the same province order.
     */
    private var options1Items: List<ProvinceBean> = ArrayList()
    /**
     * options2Items[p] holds the city names of province p.
     */
    private val options2Items = ArrayList<ArrayList<String>>()
    /**
     * options3Items[p][c] holds the area names of city c in province p.
     */
    private val options3Items = ArrayList<ArrayList<ArrayList<String>>>()
    /**
     * Becomes true after a successful parse; a city tap then opens the picker at once without
     * reparsing.
     */
    var isLoaded = false
    /**
     * Message codes handled by mHandler.
     */
    internal val MSG_LOAD_DATA = 0x0001
    internal val MSG_LOAD_SUCCESS = 0x0002
    internal val MSG_LOAD_FAILED = 0x0003
    /**
     * Worker thread that parses province.json; null means none has started, and it is reset on
     * failure so a later tap can retry.
     */
    var thread: Thread? = null
    /**
     * Picker rows, rebuilt each time heightPicker or weightPicker opens.
     */
    private var optionsHeightItems: ArrayList<String> = ArrayList()
    private var optionsWeightItems: ArrayList<String> = ArrayList()
    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_LOAD_DATA -> {
                    // A second city tap during parsing posts MSG_LOAD_DATA again, and this check
                    // stops a second parser from starting.
                    if (thread == null) {//如果已创建就不再重新创建子线程了
                        thread = Thread(Runnable {
                            initJsonData()
                        })
                        thread!!.start()
                    }
                }

                // Opens the picker for the tap that started the load.
                MSG_LOAD_SUCCESS -> {
                    isLoaded = true
                    closeLoadingDialog()
                    cityPicker()
                }

                // parseData fails before any list is filled, so the lists stay empty, and the next
                // tap starts a fresh thread.
                MSG_LOAD_FAILED -> {
                    isLoaded = false
                    thread = null
                    closeLoadingDialog()
                    showToast("解析数据失败")
                }
            }
        }
    }
    /**
     * Images picked in the gallery; a non-empty list means save must upload before editing.
     */
    private var selectList: List<LocalMedia> = ArrayList()
    /**
     * Created in initializedView and used by the save handler.
     */
    private lateinit var ossService: OssService

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    override fun parseArguments(extras: Bundle?) {
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        back_btn.setOnClickListener { pop() }
        save.setOnClickListener {
            val gender = gender_tv.text
            // Gender is required. It is empty only if the server sent none and the user has not
            // chosen one.
            if (gender.isEmpty()) {
                showToast("请选择性别")
                return@setOnClickListener
            }
            showLoadingDialog()
            if (selectList.isNotEmpty()) {
                // Clears the keys of an earlier round so the count in uploadComplete starts from
                // zero.
                imgList?.clear()
                selectList.forEach {
                    val calendar = Calendar.getInstance()
                    // Builds a date-based key such as images/2/7/15/A55000000 followed by the
                    // current milliseconds. MONTH is zero-based, hence the +1.
                    // 10000000*(1+random*9) lies in [10000000, 100000000), so toInt always gives 8
                    // digits; for example, random 0.5 gives 55000000.
                    val key = "images/" + calendar.get(Calendar.YEAR) +
                            "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(
                        Calendar.DAY_OF_MONTH
                    ) + "/A" + (10000000 * (1 + Math.random() * 9)).toInt() + System.currentTimeMillis()
                    // The upload runs asynchronously and reports back through uploadComplete or
                    // onFailure.
                    ossService.asyncPutImage(key, it.compressPath, 100)

                }
            } else {
                // No new image: the edit is sent with an empty image string, so editInfo leaves
                // out the avatar field.
                editInfo("")
            }
        }
        // These taps are handled by onClick below.
        user_avatar.setOnClickListener(this)
        gender_lyt.setOnClickListener(this)
        birthday_lyt.setOnClickListener(this)
        city_lyt.setOnClickListener(this)
        height_lyt.setOnClickListener(this)
        body_weight_lyt.setOnClickListener(this)

        // Authorizes uploads with the current user's bearer token; the !! throws if no user is
        // stored.
        ossService = OssService(_mActivity,"https://api.example/oss/authorize", "bearer ${UserViewModel.getUser()!!.access_token}",this)
    }

    override fun initializedData() {
        val userViewModel =
            ViewModelProviders.of(hostActivity).get(UserViewModel::class.java)
        // Refills the form on every userDetail change; a null value is ignored.
        userViewModel.userDetail.observe(this, Observer {
            if (it != null) {
                val avatar = findViewById(R.id.user_avatar) as RImageView
                Glide.with(this@EditBasicInformationFragment).asBitmap().apply(
                    RequestOptions().placeholder(R.mipmap.default_avatar).error(R.mipmap.default_avatar)
                ).load("http://media.example/${it.avatar}").apply(
                    RequestOptions.circleCropTransform()
                )
                    .into(avatar)

                nickname_edt.setText(it.nickname)
                // Gender 1 shows as "男"; any other non-null value shows as "女".
                it.gender?.let {gender ->
                    gender_tv.text = if(gender == 1) "男" else "女"
                }
                it.birthday?.let {birth ->
                    birthday_tv.text = TimeUtil.longToTimeStr(birth,"yyyy-MM-dd")
                }
                // The city is stored comma-separated. It is shown with dashes, and the raw value
                // is kept in the tag because editInfo sends the tag. For example, "A,B,C" is shown
                // as "A-B-C".
                it.city?.let {city ->
                    city_tv.text = city.replace(",","-")
                    city_tv.tag = city
                }

                // Shown as, for example, "170cm"; editInfo strips the unit again before sending.
                it.height?.let {height ->
                    height_tv.text = "${height}cm"
                }

                it.weight?.let {weight ->
                    body_weight_tv.text = "${weight}kg"
                }
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Opens the gallery for exactly one image (min and max are both 1); the result arrives
            // in onActivityResult under CHOOSE_REQUEST.
            R.id.user_avatar -> {
                PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .theme(R.style.picture_default_style)// 主题样式(不设置为默认样式)
                    .maxSelectNum(1)// 最大图片选择数量
                    .minSelectNum(1)// 最小选择数量
                    .selectionMode(PictureConfig.MULTIPLE) // 单选或多选
                    .previewImage(true)// 是否可预览图片
                    .isCamera(true)// 是否显示拍照按钮
                    .compress(true)// 是否压缩
                    .glideOverride(160, 160)// 图片列表加载大小
                    .previewEggs(true)//预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                    .isGif(false)// 是否显示gif图片
                    .openClickSound(false)// 是否开启点击声音
                    .forResult(PictureConfig.CHOOSE_REQUEST) //结果回调onActivityResult code
            }
            R.id.gender_lyt -> {

                // The listener below relies on this order: position 0 is man.
                val list = mutableListOf<String>()
                list.add(getString(R.string.man))
                list.add(getString(R.string.woman))


                UIActionSheetDialog.ListSheetBuilder(_mActivity)
                    .addItems(list)
                    .setItemsTextColorResource(R.color.colorActionSheetNormalItemText)
                    .setCancel(R.string.cancel)
                    .setItemsMinHeight(120)
                    .setCancelMarginTop(SizeUtil.dp2px(8))
                    .setCancelTextColorResource(android.R.color.darker_gray)
                    .setOnItemClickListener(object :
                        UIActionSheetDialog.OnItemClickListener {
                        override fun onClick(dialog: BasisDialog<BasisDialog<*>>?, view: View?, position: Int) {
                            // Any position other than 0 counts as woman.
                            if(position == 0){
                                gender_tv.text = getString(R.string.man)
                            }else{
                                gender_tv.text = getString(R.string.woman)
                            }
                        }
                    })
                    .create().setDimAmount(0.6f).show()
            }
            R.id.birthday_lyt -> {
                // Picks only year, month and day. The callback gets the view passed to show,
                // birthday_tv, and writes yyyy-MM-dd through getTime.
                val pvTime = TimePickerBuilder(_mActivity, OnTimeSelectListener { date, v ->
                    (v as TextView).text =  getTime(date)
                })
                    .setTimeSelectChangeListener(OnTimeSelectChangeListener { })
                    .setType(booleanArrayOf(true, true, true, false, false, false))
                    .isDialog(true)///最底部显示样式设置，宽度铺满全屏
                    .addOnCancelClickListener(View.OnClickListener { })
                    .build()

                // In dialog mode the picker is pinned full width to the bottom, with a slide
                // animation and a light dim; cityPicker uses the same setup.
                pvTime.dialog?.let {
                    val params = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM
                    )
                    params.leftMargin = 0
                    params.rightMargin = 0
                    pvTime.dialogContainerLayout.layoutParams = params
                    //设置动画
                    it.window?.apply {
                        setWindowAnimations(R.style.picker_view_slide_anim)
                        setGravity(Gravity.BOTTOM)
                        setDimAmount(0.1F) //背景昏暗
                    }
                }
                pvTime.show(findViewById(R.id.birthday_tv))
            }
            R.id.city_lyt -> {
                // On the first tap the picker is not opened here; MSG_LOAD_SUCCESS opens it once
                // parsing ends.
                if (!isLoaded) {
                    showLoadingDialog("解析数据中")
                    mHandler.sendEmptyMessage(MSG_LOAD_DATA)
                } else {
                    cityPicker()
                }
            }
            R.id.height_lyt -> {
                heightPicker()
            }
            R.id.body_weight_lyt -> {
                weightPicker()
            }
        }
    }

    private fun heightPicker() {
        optionsHeightItems.clear()
        // 0..50 is inclusive, giving 51 rows from 150cm to 200cm.
        for(i in 0..50 ){
            optionsHeightItems.add("${i+150}cm")
        }

        // options1 indexes optionsHeightItems, and v is height_tv as passed to show.
        val pvOptions = OptionsPickerBuilder(_mActivity, OnOptionsSelectListener { options1, options2, options3, v ->
            //返回的分别是三个级别的选中位置
            val opt1tx = if (optionsHeightItems.isNotEmpty())
                optionsHeightItems[options1] else ""

            (v as TextView).text = opt1tx
        })
            .setTitleText("身高选择")
            .setDividerColor(Color.BLACK)
            .setTextColorCenter(Color.BLACK)
            .setContentTextSize(20)
            .build<String>()

        pvOptions.setPicker(optionsHeightItems)
        pvOptions.show(findViewById(R.id.height_tv))
    }
    private fun weightPicker() {
        optionsWeightItems.clear()
        // 0..70 is inclusive, giving 71 rows from 30kg to 100kg.
        for(i in 0..70 ){
            optionsWeightItems.add("${i+30}kg")
        }
        val pvOptions = OptionsPickerBuilder(_mActivity, OnOptionsSelectListener { options1, options2, options3, v ->
            //返回的分别是三个级别的选中位置
            val opt1tx = if (optionsWeightItems.isNotEmpty())
                optionsWeightItems[options1] else ""

            (v as TextView).text = opt1tx
        })
            .setTitleText("体重选择")
            .setDividerColor(Color.BLACK)
            .setTextColorCenter(Color.BLACK)
            .setContentTextSize(20)
            .build<String>()

        pvOptions.setPicker(optionsWeightItems)
        pvOptions.show(findViewById(R.id.body_weight_tv))
    }

    /**
     * Uses the same yyyy-MM-dd pattern that editInfo sends and that initializedData displays.
     */
    private fun getTime(date: Date): String {//可根据需要自行截取数据显示
        val format = SimpleDateFormat("yyyy-MM-dd")
        return format.format(date)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // selectList is replaced on any OK result before the request code is checked; only
            // CHOOSE_REQUEST shows a preview.
            selectList = PictureSelector.obtainMultipleResult(data)
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    // Previews the compressed file with 12px rounded corners, the same file that
                    // save will upload.
                    val avatar = findViewById(R.id.user_avatar) as RImageView
                    Glide.with(this@EditBasicInformationFragment).asBitmap().load(
                        File(selectList[0].compressPath)
                    ).apply(RequestOptions.bitmapTransform(RoundedCorners(12)))
                        .into(avatar)
                }
            }
        }
    }

    /**
     * Writes "province-city-area" to city_tv and "province,city,area" to its tag; the tag is what
     * editInfo sends as the city.
     */
    internal fun cityPicker() {//条件选择器
        val pvOptions = OptionsPickerBuilder(_mActivity, OnOptionsSelectListener { options1, option2, options3, v ->
            //返回的分别是三个级别的选中位置
            val opt1tx = if (options1Items.size > 0)
                options1Items[options1].pickerViewText else ""

            // An empty level gives "", so a province with no cities is shown as "A--".
            val opt2tx =
                if (options2Items.size > 0 && options2Items[options1].size > 0)
                    options2Items[options1][option2] else ""

            val opt3tx = if (options2Items.size > 0
                && options3Items[options1].size > 0 && options3Items[options1][option2].size > 0
            )
                options3Items[options1][option2][options3] else ""

            val tx = opt1tx + "-" + opt2tx + "-" + opt3tx;
            val cityStr = opt1tx + "," + opt2tx + "," + opt3tx;
            (v as TextView).text = tx
            v.tag = cityStr
        })
            .setTitleText("城市选择")
            .setDividerColor(Color.BLACK)
            .setTextColorCenter(Color.BLACK)
            .setContentTextSize(20)
            .build<Any>()

        // Casts to the generic list types that setPicker expects; the elements are strings or
        // ProvinceBean.
        pvOptions.setPicker(options1Items, options2Items as List<List<Any>>, options3Items as List<List<List<Any>>>)


        //dialog类型选项设置
        pvOptions.dialog?.let {
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
            )
            params.leftMargin = 0
            params.rightMargin = 0
            pvOptions.dialogContainerLayout.layoutParams = params

            //设置动画
            it.window?.apply {
                setWindowAnimations(R.style.picker_view_slide_anim)
                setGravity(Gravity.BOTTOM)
                setDimAmount(0.1F) //背景昏暗
            }
        }

        pvOptions.show(findViewById(R.id.city_tv))
    }

    /**
     * Runs on the worker thread. If parsing fails, parseData has already posted MSG_LOAD_FAILED,
     * so this just returns.
     */
    internal fun initJsonData() {//解析数据
        val jsonData = GetJsonDataUtil().getJson(_mActivity, "province.json")//获取assets目录下的json文件数据

        val jsonBean = parseData(jsonData) ?: return//用Gson 转成实体

        /**
         * 添加省份数据
         *
         * 注意：如果是添加的JavaBean实体，则实体类需要实现 IPickerViewData 接口，
         * PickerView会通过getPickerViewText方法获取字符串显示出来。
         */
        options1Items = jsonBean


        // Adds one city-name list and one list of area lists per province, so options2Items and
        // options3Items stay index-aligned with options1Items.
        for (provinceBean in options1Items) {//遍历省份
            val cityList = ArrayList<String>() //该省的城市列表（第二级）
            val provinceAreaList = ArrayList<ArrayList<String>>()//该省的所有地区列表（第三极）

            for (cityBean in provinceBean.cityList) {//遍历该省份的所有城市

                cityList.add(cityBean.name)//添加城市
                val cityAreaList = ArrayList<String>()//该城市的所有地区列表

                cityAreaList.addAll(cityBean.area!!)

                provinceAreaList.add(cityAreaList)//添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            options2Items.add(cityList)

            /**
             * 添加地区数据
             */
            options3Items.add(provinceAreaList)
        }

        // The lists are complete before this message is posted, so the picker opened from the
        // success branch sees full data.
        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS)
    }

    /**
     * Deserializes each array element with Gson. Any exception posts MSG_LOAD_FAILED and returns
     * null, so partial results are never used.
     */
    private fun parseData(result: String): ArrayList<ProvinceBean>? {//Gson 解析
        val detail = ArrayList<ProvinceBean>()
        try {
            val data = JSONArray(result)
            val gson = Gson()
            for (i in 0 until data.length()) {
                val entity = gson.fromJson<ProvinceBean>(
                    data.optJSONObject(i).toString(),
                    ProvinceBean::class.java
                )
                detail.add(entity)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            mHandler.sendEmptyMessage(MSG_LOAD_FAILED)
            return null
        }

        return detail
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_my_information_edit_basic_information
    }

    /**
     * Drops pending messages so no picker or toast is raised after the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null)
    }

    companion object {

        /**
         * Takes no arguments, which matches the empty parseArguments.
         */
        @JvmStatic
        fun newInstance() =
            EditBasicInformationFragment()
    }

    /**
     * Sends only the fields whose views are non-empty; the TreeMap keeps the keys sorted. Gender
     * "男" becomes "1" and anything else "2", and "170cm" becomes "170". The avatar is sent only
     * when images is non-empty.
     */
    private fun editInfo(images: String) {
        val fields: MutableMap<String, String> = TreeMap()//请求头根据字段排序
        nickname_edt.let {
            if (!it.isEmpty())  fields["nickname"] = it.text.toString().trim()
        }

        gender_tv.text.let {
            if (it.isNotEmpty())  fields["gender"] =  if(TextUtils.equals("男",gender_tv.text.toString())) "1" else "2"
        }

        birthday_tv.text.let {
            if (it.isNotEmpty())   fields["birthday"] = birthday_tv.text.toString().trim()
        }

        (city_tv.tag ?: "").toString().let {
            if (it.isNotEmpty())  fields["city"] = it.trim()
        }

        height_tv.text.let {
            if (it.isNotEmpty())  fields["height"] = height_tv.text.toString().trim().replace("cm","")
        }

        body_weight_tv.text.let {
            if (it.isNotEmpty())   fields["weight"] = body_weight_tv.text.toString().trim().replace("kg","")
        }
        if (!TextUtils.isEmpty(images))  fields["avatar"] = images

        // The reply is handled on the main thread; the subscription is registered through
        // addDisposable.
        addDisposable(
            DataManager.ins.modifyInfo(
                fields
            ).observeOn(AndroidSchedulers.mainThread()).subscribeWith(
                object : SimpleResourceObserver<ApiResponse<String>>(this) {
                    // The server message is always toasted, and the upload keys are cleared
                    // whatever the result.
                    override fun onSuccess(t: ApiResponse<String>) {
                        this@EditBasicInformationFragment.showToast(t.message)
                        imgList?.clear()
                        // Copies the sent values into the cached user so its observers see the
                        // changes without a refetch, then leaves the screen.
                        if (t.isSuccessful) {
                            closeLoadingDialog()

                            val userViewModel =
                                ViewModelProviders.of(hostActivity).get(UserViewModel::class.java)
                            val userCache = userViewModel.userValue

                            nickname_edt.let {
                                if (!it.isEmpty()) userCache!!.nickname = it.text.toString().trim()
                            }

                            gender_tv.text.let {
                                if (it.isNotEmpty())  userCache!!.gender =  if(TextUtils.equals("男",gender_tv.text.toString())) 1 else 2
                            }

                            birthday_tv.text.let {
                                if (it.isNotEmpty())  userCache!!.birthday =
                                    TimeUtil.stringToTimeStamp(
                                        birthday_tv.text.toString().trim(),"yyyy-MM-dd"
                                    )
                            }

                            city_tv.text.let {
                                // Only non-empty text is checked here, but the comma-separated tag
                                // is what gets stored.
                                if (it.isNotEmpty()) userCache!!.city = city_tv.tag.toString().trim()
                            }

                            height_tv.text.let {
                                // Strips the unit and parses, for example "170cm" to 170.
                                if (it.isNotEmpty()) userCache!!.height =
                                    height_tv.text.toString().trim().replace("cm","").toInt()
                            }

                            body_weight_tv.text.let {
                                if (it.isNotEmpty())  userCache!!.weight =
                                    body_weight_tv.text.toString().trim().replace("kg","").toInt()
                            }

                            if (!TextUtils.isEmpty(images)) userCache!!.avatar = images


                            // Publishes the updated user through the view model before leaving.
                            userViewModel.setUserDetail(userCache!!)

                            pop()
                        }
                    }
                })
        )
    }
}
