/*
 * Declares the HTTP contract between the app and its backend, covering merchants, the social feed,
 * friends, VIP membership, bank cards, orders, shared tables and emergency contacts. Retrofit
 * turns the interface into a working client, mapping each method to one request with its path,
 * query or form fields. With the RxJava adapter, every method returns an Observable that sends
 * nothing until it is subscribed. Most endpoints decode into ApiResponse<T> with the payload type
 * in T; login alone yields a raw Gson JsonObject. Paths without a leading slash resolve against
 * the Retrofit base URL.
 */
package com.prilaria.disco.data

import com.prilaria.core.models.ApiResponse
import com.prilaria.disco.data.model.ApplyInfo
import com.prilaria.disco.data.model.AssembleApplyList
import com.prilaria.disco.data.model.AssembleDetails
import com.prilaria.disco.data.model.AssembleLaunchList
import com.prilaria.disco.data.model.AssembleList
import com.prilaria.disco.data.model.BankList
import com.prilaria.disco.data.model.BillList
import com.prilaria.disco.data.model.CollectMerchant
import com.prilaria.disco.data.model.Dynamic
import com.prilaria.disco.data.model.EmergencyContact
import com.prilaria.disco.data.model.GoodFriend
import com.prilaria.disco.data.model.HomeMerchant
import com.prilaria.disco.data.model.IndexModel
import com.prilaria.disco.data.model.InviteRecord
import com.prilaria.disco.data.model.MerchantDetails
import com.prilaria.disco.data.model.MerchantEvaluate
import com.prilaria.disco.data.model.MerchantGoods
import com.prilaria.disco.data.model.MineCenter
import com.prilaria.disco.data.model.OpenCity
import com.prilaria.disco.data.model.Orders
import com.prilaria.disco.data.model.OrdersDetails
import com.prilaria.disco.data.model.PayResult
import com.prilaria.disco.data.model.TaCenter
import com.prilaria.disco.data.model.VersionModel
import com.prilaria.disco.data.model.VipBillModel
import com.prilaria.disco.data.model.VipMember
import com.prilaria.disco.data.model.WeChatLoginResult
import com.google.gson.JsonObject
import io.reactivex.Observable
import java.util.TreeMap
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface ApiService {

    //首页
    @GET("index")
    fun getIndex(
        @Query("city") city: String? = null
    ): Observable<ApiResponse<IndexModel>>

    //获取开通的城市列表
    @GET("city/list")
    fun getOpenCity(): Observable<ApiResponse<List<OpenCity>>>

    //商家列表
    @GET("merchant/list")
    fun getMerchantList(@Query("name") name: String = "",
                        @Query("classifyId") classifyId: Long,
                        @Query("distance") distance: Int = -1,
                        @Query("longitude") longitude: Double = 0.0,
                        @Query("latitude") latitude: Double = 0.0,
                        @Query("currentCity") currentCity: String,
                        @Query("sort") sort: String,
                        @Query("offset") offset: Int, @Query("limit") limit: Int
    ): Observable<ApiResponse<ArrayList<HomeMerchant>>>

    /**
     * Sends the same merchant/list request as the typed overload above, but the caller builds the
     * query. Keys must match the server's names (classifyId, currentCity, sort, offset, limit and
     * so on) and numbers must already be strings. Retrofit rejects a map that holds a null key or
     * value with IllegalArgumentException. It does so when the request is built, not at compile
     * time. Parameters absent from the map are simply not sent, unlike the typed overload, whose
     * defaults always send distance = -1 and longitude/latitude = 0.0.
     */
    @GET("merchant/list")
    fun getMerchantList(@QueryMap paramsMap: Map<String, String>): Observable<ApiResponse<ArrayList<HomeMerchant>>>
    //商家详情
    @GET("merchant/details")
    fun getMerchantDetails(@Query("merchantId") merchantId: Long): Observable<ApiResponse<MerchantDetails>>

    //商家商品列表
    @GET("merchant/goods/list")
    fun getMerchantGoodsList(@Query("merchantId") merchantId: Long): Observable<ApiResponse<ArrayList<MerchantGoods>>>

    /**
     * Fetches one page of a merchant's reviews. The caller owns the paging: offset is the index of
     * the first item, and limit is the page size. For example, the third page of 10 uses offset =
     * 20 and limit = 10. The same offset/limit pair drives the other paged lists in this
     * interface.
     */
    @GET("merchant/evaluate/list")
    fun getMerchantEvaluateList(@Query("merchantId") merchantId: Long,
                                @Query("offset") offset: Int, @Query("limit") limit: Int): Observable<ApiResponse<ArrayList<MerchantEvaluate>>>
    //收藏商家
    @FormUrlEncoded
    @POST("collect/merchant")
    fun collectMerchant(@Field("merchantId") merchantId: Long): Observable<ApiResponse<String>>

    //取消收藏商家
    @FormUrlEncoded
    @POST("collect/merchant/cancel")
    fun cancelCollectMerchant(@Field("merchantId") merchantId: Long): Observable<ApiResponse<String>>

    //我收藏的商家
    @GET("collect/merchant/list")
    fun getCollectMerchantList(@Query("offset") offset: Int, @Query("limit") limit: Int): Observable<ApiResponse<ArrayList<CollectMerchant>>>

    //动态列表
    @GET("dynamic/list")
    fun getDynamicList(@QueryMap paramsMap: TreeMap<String, Any>): Observable<ApiResponse<ArrayList<Dynamic>>>

    /**
     * Deletes a feed post by sending its id as a form field. The response carries only a String
     * payload, so callers learn the outcome from the ApiResponse wrapper, not from returned data.
     */
    @FormUrlEncoded
    @POST("dynamic/delete")
    fun delDynamic(@Field("id") id: Long): Observable<ApiResponse<String>>

    //动态相册
    @GET("dynamic/photos")
    fun getDynamicPhotosList(@QueryMap paramsMap: TreeMap<String, Any>): Observable<ApiResponse<ArrayList<String>>>

    //他人中心
    @GET("member/ta/center")
    fun getTaCenter(@Query("userId") userId: Long): Observable<ApiResponse<TaCenter>>

    //VIP列表
    @GET("member/vip/list")
    fun getVipMemberList(@QueryMap paramsMap: TreeMap<String, Any>): Observable<ApiResponse<ArrayList<VipMember>>>

    //我关注的好友
    @GET("friend/list")
    fun getFriendList(@Query("offset") offset: Int, @Query("limit") limit: Int): Observable<ApiResponse<ArrayList<GoodFriend>>>

    //关注我的好友
    @GET("member/me/follow")
    fun getFollowMeList(@Query("offset") offset: Int, @Query("limit") limit: Int): Observable<ApiResponse<ArrayList<GoodFriend>>>

    //我的中心
    @GET("member/me/center")
    fun getMeCenter(): Observable<ApiResponse<MineCenter>>

    //用户登录
    @FormUrlEncoded
    @POST("oauth/token")
    fun login(@Field("grant_type") grant_type: String? = "password",
              @Field("username") username: String?,
              @Field("nickname") nickname: String?,
              @Field("password") password: String?,
              @Field("auth_type") auth_type: String?,
              @Field("openId") openId: String?,
              @Field("accessToken") accessToken: String?): Observable<JsonObject>

    //微信登录
    @FormUrlEncoded
    @POST("wechat/login")
    fun loginByWechat(@Field("code") code: String): Observable<ApiResponse<WeChatLoginResult>>

    //用户注册
    @FormUrlEncoded
    @POST("member/register")
    fun register(@Field("mobile") mobile: String, @Field("digit") digit: String, @Field("inviteCode") inviteCode: String, @Field("loginPassword") loginPassword: String): Observable<ApiResponse<String>>

    //获取绑定银行卡所需的短信验证码
    @GET("member/bank/sendCode")
    fun getVerificationCode(): Observable<ApiResponse<String>>

    //绑定银行卡
    @FormUrlEncoded
    @POST("member/bank/bind")
    fun bindBank(@FieldMap paramsMap: Map<String, String>): Observable<ApiResponse<String>>

    //解绑银行卡
    @FormUrlEncoded
    @POST("member/bank/unbind")
    fun unbindBank(@Field("bankId") bankId: Int): Observable<ApiResponse<String>>

    //银行卡列表
    @GET("member/bank/list")
    fun getBankList(@QueryMap paramsMap: Map<String, Int>): Observable<ApiResponse<ArrayList<BankList>>>

    //账单记录
    @GET("member/bill/list")
    fun getBillList(@QueryMap paramsMap: Map<String, Int>): Observable<ApiResponse<ArrayList<BillList>>>

    //申请VIP(附卡号)
    @FormUrlEncoded
    @POST("member/vip/apply")
    fun applyVip(@Field("fullname") fullname: String, @Field("cardNo") cardNo: String): Observable<ApiResponse<String>>

    //申请VIP
    @FormUrlEncoded
    @POST("member/vip/apply")
    fun applyVip(@Field("fullname") fullname: String): Observable<ApiResponse<String>>


    //申请提现
    @FormUrlEncoded
    @POST("withdrawal/apply")
    fun applyWithdrawal(@Field("amount") amount: String, @Field("bankId") bankId: Int): Observable<ApiResponse<String>>

    //增加好友
    @FormUrlEncoded
    @POST("friend/add")
    fun addFriend(@Field("himUserId") himUserId: Int): Observable<ApiResponse<String>>

    //删除好友
    @FormUrlEncoded
    @POST("friend/remove")
    fun removeFriend(@Field("himUserId") himUserId: Int): Observable<ApiResponse<String>>

    //取得VIP记录
    @GET("member/vip/bill")
    fun vipBill(@QueryMap paramsMap: TreeMap<String, Any>): Observable<ApiResponse<ArrayList<VipBillModel>>>

    //邀请记录
    @GET("invite/record")
    fun getInviteRecord(@QueryMap paramsMap: Map<String, Int>): Observable<ApiResponse<ArrayList<InviteRecord>>>


    /**
     * Sends free-text feedback as a single form field. Retrofit form-encodes the content, so line
     * breaks and non-ASCII text need no escaping by the caller.
     */
    @FormUrlEncoded
    @POST("feedback")
    fun feedback(@Field("content") content: String): Observable<ApiResponse<String>>

    /**
     * Publishes a feed post. The images travel as one String field rather than a list, so the
     * caller must join any image references into that single value before the call.
     */
    @FormUrlEncoded
    @POST("dynamic/publish")
    fun publishDynamic(@Field("content") content: String, @Field("images") images: String): Observable<ApiResponse<String>>

    /**
     * Reports a feed post. The dynamicId links the report to the post, and the content field holds
     * the reason as free text. As with other String-payload calls, success or failure is read from
     * the ApiResponse wrapper.
     */
    @FormUrlEncoded
    @POST("dynamic/report")
    fun reportDynamic(@Field("dynamicId") dynamicId: Long, @Field("content") content: String): Observable<ApiResponse<String>>


    //检查版本
    @GET("version/check")
    fun checkVersion(@Query("version") version: String, @Query("type") type: String): Observable<ApiResponse<VersionModel>>

    //获取手机验证码
    @GET("sms/code")
    fun getVerifyCode(@Query("mobile") mobile: String, @Query("smsType") smsType: String): Observable<ApiResponse<String>>

    //获取微信手机验证码
    @GET("wechat/sms/send")
    fun getVerifyCodeWeChat(@Query("mobile") mobile: String): Observable<ApiResponse<String>>

    //重置密码
    @FormUrlEncoded
    @POST("member/login/password/reset")
    fun resetPassword(@Field("mobile") mobile: String, @Field("digit") digit: String, @Field("password") password: String): Observable<ApiResponse<String>>

    //支付
    @FormUrlEncoded
    @POST("sweep/payment")
    fun payment(@FieldMap paramsMap: Map<String, String>): Observable<ApiResponse<PayResult>>

    //屏蔽
    @FormUrlEncoded
    @POST("member/vip/shield")
    fun shield(@Field("id") id: Long): Observable<ApiResponse<String>>

    //申请拼桌列表
    @GET("orders/assemble/apply/list")
    fun getAssembleApplyList(@Query("offset") offset: Int, @Query("limit") limit: Int): Observable<ApiResponse<ArrayList<AssembleApplyList>>>

    //发起拼桌列表
    @GET("orders/assemble/launch/list")
    fun getAssembleLaunchList(@Query("offset") offset: Int, @Query("limit") limit: Int): Observable<ApiResponse<ArrayList<AssembleLaunchList>>>


    //发起拼桌
    @FormUrlEncoded
    @POST("orders/assemble/launch")
    fun assembleLaunch(@Field("ordersId") ordersId: String, @Field("assembleSeatsCount") assembleSeatsCount: String, @Field("percapita") percapita: Double): Observable<ApiResponse<String>>

    //申请拼桌
    @FormUrlEncoded
    @POST("orders/assemble/apply")
    fun assembleApply(@Field("ordersId") ordersId: String): Observable<ApiResponse<String>>

    //同意拼桌
    @FormUrlEncoded
    @POST("orders/assemble/agree")
    fun assembleAgree(@Field("ordersInvitationId") ordersInvitationId: String): Observable<ApiResponse<String>>

    //拒绝拼桌
    @FormUrlEncoded
    @POST("orders/assemble/refuse")
    fun assembleRefuse(@Field("ordersInvitationId") ordersInvitationId: String): Observable<ApiResponse<String>>

    //订单列表
    @GET("orders/list")
    fun getOrdersList(@Query("status") status: String, @Query("offset") offset: Int, @Query("limit") limit: Int): Observable<ApiResponse<ArrayList<Orders>>>

    //拼桌广场列表
    @GET("orders/assemble/list")
    fun getAssembleList(@Query("offset") offset: Int, @Query("limit") limit: Int): Observable<ApiResponse<ArrayList<AssembleList>>>

    //拼桌广场列表
    @GET("orders/assemble/list")
    fun getAssembleList(@Query("merchantName") merchantName: String, @Query("offset") offset: Int, @Query("limit") limit: Int): Observable<ApiResponse<ArrayList<AssembleList>>>

    //拼桌详情
    @GET("orders/assemble/details")
    fun getAssembleDetails(@Query("ordersId") ordersId: Int): Observable<ApiResponse<AssembleDetails>>

    //创建订单
    @FormUrlEncoded
    @POST("orders/purchase")
    fun ordersPurchase(@Field("goodsId") goodsId: Long,
                       @Field("arrivalTime") arrivalTime: String,
                       @Field("fullname") fullname: String,
                       @Field("salutation") salutation: String,
                       @Field("mobile") mobile: String,
                       @Field("number") number: Int,
                       @Field("remark") remark: String): Observable<ApiResponse<Long>>

    //发起支付
    @FormUrlEncoded
    @POST("orders/payment")
    fun ordersPayment(@Field("ordersId") ordersId: Long, @Field("paymentWay") paymentWay: String): Observable<ApiResponse<PayResult>>

    //评价
    @FormUrlEncoded
    @POST("orders/evaluate")
    fun evaluateOrders(@Field("ordersId") ordersId: Int, @Field("score") score: String, @Field("content") content: String, @Field("images") images: String): Observable<ApiResponse<String>>


    //订单详情
    @GET("orders/details")
    fun getOrdersDetails(@Query("ordersId") ordersId: Int): Observable<ApiResponse<OrdersDetails>>

    //取消拼桌
    @FormUrlEncoded
    @POST("orders/assemble/cancel")
    fun cancelTable(@Field("ordersId") ordersId: Long, @Field("userId") userId: Long): Observable<ApiResponse<String>>

    //退款
    @FormUrlEncoded
    @POST("orders/refund")
    fun refundOrders(@Field("ordersId") ordersId: Int, @Field("paymentWay") paymentWay: Int): Observable<ApiResponse<String>>


    //获取订单状态
    @GET("/order/status")
    fun getAvailableOrder(): Observable<ApiResponse<Map<String, Any>>>


    //修改用户信息
    @FormUrlEncoded
    @POST("member/info/modify")
    fun modifyInfo(@FieldMap paramsMap: Map<String, String>): Observable<ApiResponse<String>>

    /**
     * Submits real-name verification with a name, an ID number and an SMS code in one form-encoded
     * POST. The code is sent alongside the identity fields, so the caller should have requested it
     * beforehand through one of the SMS endpoints above.
     */
    @FormUrlEncoded
    @POST("member/improve/realname")
    fun realNameVerified(@Field("realname") realname: String,
                         @Field("idNumber") idNumber: String,
                         @Field("smsCode") smsCode: String): Observable<ApiResponse<String>>

    /**
     * Reads the current user's VIP application details without any parameters. The server must
     * identify the user from whatever credentials the HTTP client attaches, since none are passed
     * here.
     */
    @GET("member/vip/apply/info")
    fun getApplyInfo(): Observable<ApiResponse<ApplyInfo>>

    //紧急联系人列表
    @GET("member/emergency/contact/list")
    fun getEmergencyContactList(): Observable<ApiResponse<ArrayList<EmergencyContact>>>

    /**
     * Adds an emergency contact from a name and a mobile number. It returns only a status string,
     * so a caller that shows the contact list must fetch it again with getEmergencyContactList to
     * see the new entry and its id.
     */
    @FormUrlEncoded
    @POST("member/emergency/contact/create")
    fun createEmergencyContact(@Field("realname") realname: String, @Field("mobile") mobile: String): Observable<ApiResponse<String>>

    /**
     * Removes an emergency contact by id. The id is an Int here, while feed and merchant ids
     * elsewhere in this interface are Long, so callers must pass the value typed as the contact
     * model supplies it.
     */
    @FormUrlEncoded
    @POST("member/emergency/contact/delete")
    fun deleteEmergencyContact(@Field("id") id: Int): Observable<ApiResponse<String>>


}
