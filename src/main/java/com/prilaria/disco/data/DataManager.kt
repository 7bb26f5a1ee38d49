/*
 * Gives the app one shared entry point for its server calls by implementing ApiService and passing
 * every call, unchanged, to a second ApiService produced by HttpManager. The forwarding object is
 * built once, lazily, inside a private holder object and reached through the companion's ins
 * property. All callers therefore share one instance and one underlying HttpManager-created
 * service. Each method returns the delegate's Observable as is, adding no scheduling, retry,
 * caching, mapping or error handling, so subscribers choose threads and handle failures
 * themselves.
 */
package com.prilaria.disco.data

import com.prilaria.core.models.ApiResponse
import com.prilaria.core.net.HttpManager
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

/**
 * The private constructor means the only instance is the one held by SingletonHolder, so no other
 * ApiService can be injected from outside this class. The class implements ApiService and is not
 * abstract, so each method added to that interface needs a matching override here or the build
 * fails. The pattern is one line that calls the same method on remoteDataSource with the same
 * arguments in the same order.
 */
class DataManager private constructor(private val remoteDataSource: ApiService) : ApiService {

    /**
     * ordersId is a Long here, an Int in getAssembleDetails, getOrdersDetails, refundOrders and
     * evaluateOrders, and a String in assembleLaunch and assembleApply. No conversion happens in
     * this layer, so callers must pass whatever type each signature asks for.
     */
    override fun cancelTable(ordersId: Long, userId: Long): Observable<ApiResponse<String>> {
        return remoteDataSource.cancelTable(ordersId, userId)
    }

    /**
     * Overload that also takes merchantName; the two-argument getAssembleList below takes only
     * offset and limit. Kotlin picks between them at compile time by the arguments given, and each
     * forwards to the delegate's matching overload.
     */
    override fun getAssembleList(merchantName: String, offset: Int, limit: Int): Observable<ApiResponse<ArrayList<AssembleList>>> {
        return remoteDataSource.getAssembleList(merchantName, offset, limit)
    }

    override fun getAssembleDetails(ordersId: Int): Observable<ApiResponse<AssembleDetails>> {
        return remoteDataSource.getAssembleDetails(ordersId)
    }

    override fun getAssembleLaunchList(offset: Int, limit: Int): Observable<ApiResponse<ArrayList<AssembleLaunchList>>> {
        return remoteDataSource.getAssembleLaunchList(offset, limit)
    }

    override fun getAssembleList(offset: Int, limit: Int): Observable<ApiResponse<ArrayList<AssembleList>>> {
        return remoteDataSource.getAssembleList(offset, limit)
    }

    /**
     * percapita is a Double while ordersId and assembleSeatsCount are Strings, so a numeric seat
     * count must be turned into text by the caller before this call.
     */
    override fun assembleLaunch(ordersId: String, assembleSeatsCount: String, percapita: Double): Observable<ApiResponse<String>> {
        return remoteDataSource.assembleLaunch(ordersId, assembleSeatsCount, percapita)
    }

    override fun assembleApply(ordersId: String): Observable<ApiResponse<String>> {
        return remoteDataSource.assembleApply(ordersId)
    }

    override fun assembleAgree(ordersInvitationId: String): Observable<ApiResponse<String>> {
        return remoteDataSource.assembleAgree(ordersInvitationId)
    }

    override fun assembleRefuse(ordersInvitationId: String): Observable<ApiResponse<String>> {
        return remoteDataSource.assembleRefuse(ordersInvitationId)
    }

    override fun getAssembleApplyList(offset: Int, limit: Int): Observable<ApiResponse<ArrayList<AssembleApplyList>>> {
        return remoteDataSource.getAssembleApplyList(offset, limit)
    }

    /**
     * The map goes to the delegate exactly as passed, with its keys and values neither checked nor
     * copied here, so an empty map reaches the delegate empty.
     */
    override fun payment(paramsMap: Map<String, String>): Observable<ApiResponse<PayResult>> {
        return remoteDataSource.payment(paramsMap)
    }

    override fun register(mobile: String, digit: String, inviteCode: String, loginPassword: String): Observable<ApiResponse<String>> {
        return remoteDataSource.register(mobile, digit, inviteCode, loginPassword)
    }

    override fun feedback(content: String): Observable<ApiResponse<String>> {
        return remoteDataSource.feedback(content)
    }

    override fun getApplyInfo(): Observable<ApiResponse<ApplyInfo>> {
        return remoteDataSource.getApplyInfo()
    }

    override fun unbindBank(bankId: Int): Observable<ApiResponse<String>> {
        return remoteDataSource.unbindBank(bankId)
    }

    override fun getMerchantList(paramsMap: Map<String, String>): Observable<ApiResponse<ArrayList<HomeMerchant>>> {
        return remoteDataSource.getMerchantList(paramsMap)
    }

    override fun removeFriend(himUserId: Int): Observable<ApiResponse<String>> {
        return remoteDataSource.removeFriend(himUserId)
    }

    /**
     * getInviteRecord, getBillList and getBankList take Int-valued maps, unlike the String-valued
     * maps of payment, bindBank, modifyInfo and getMerchantList, so every value put in these three
     * maps must already be an Int.
     */
    override fun getInviteRecord(paramsMap: Map<String, Int>): Observable<ApiResponse<ArrayList<InviteRecord>>> {
        return remoteDataSource.getInviteRecord(paramsMap)
    }

    override fun getBillList(paramsMap: Map<String, Int>): Observable<ApiResponse<ArrayList<BillList>>> {
        return remoteDataSource.getBillList(paramsMap)
    }

    /**
     * A TreeMap keeps its entries sorted by key, and it is passed along unchanged, so that
     * ordering is what the delegate receives. getDynamicList, getVipMemberList and vipBill take
     * the same TreeMap<String, Any> type.
     */
    override fun getDynamicPhotosList(paramsMap: TreeMap<String, Any>): Observable<ApiResponse<ArrayList<String>>> {
        return remoteDataSource.getDynamicPhotosList(paramsMap)
    }

    override fun bindBank(paramsMap: Map<String, String>): Observable<ApiResponse<String>> {
        return remoteDataSource.bindBank(paramsMap)
    }

    override fun getBankList(paramsMap: Map<String, Int>): Observable<ApiResponse<ArrayList<BankList>>> {
        return remoteDataSource.getBankList(paramsMap)
    }

    override fun modifyInfo(paramsMap: Map<String, String>): Observable<ApiResponse<String>> {
        return remoteDataSource.modifyInfo(paramsMap)
    }

    override fun getDynamicList(paramsMap: TreeMap<String, Any>): Observable<ApiResponse<ArrayList<Dynamic>>> {
        return remoteDataSource.getDynamicList(paramsMap)
    }

    /**
     * All seven parameters are nullable, and a null is forwarded as null. Unlike the other calls,
     * the result is a raw Gson JsonObject rather than an ApiResponse, so the subscriber must read
     * the fields it needs from the JSON itself.
     */
    override fun login(grant_type: String?, username: String?, nickname: String?, password: String?, auth_type: String?, openId: String?, accessToken: String?): Observable<JsonObject> {
        return remoteDataSource.login(grant_type, username, nickname, password, auth_type, openId, accessToken)
    }

    override fun resetPassword(mobile: String, digit: String, password: String): Observable<ApiResponse<String>> {
        return remoteDataSource.resetPassword(mobile, digit, password)
    }

    override fun createEmergencyContact(realname: String, mobile: String): Observable<ApiResponse<String>> {
        return remoteDataSource.createEmergencyContact(realname, mobile)
    }

    override fun deleteEmergencyContact(id: Int): Observable<ApiResponse<String>> {
        return remoteDataSource.deleteEmergencyContact(id)
    }

    override fun getEmergencyContactList(): Observable<ApiResponse<ArrayList<EmergencyContact>>> {
        return remoteDataSource.getEmergencyContactList()
    }

    override fun getTaCenter(userId: Long): Observable<ApiResponse<TaCenter>> {
        return remoteDataSource.getTaCenter(userId)
    }

    override fun getMeCenter(): Observable<ApiResponse<MineCenter>> {
        return remoteDataSource.getMeCenter()
    }

    /**
     * Two applyVip overloads exist: this one sends fullname only, and the next also sends cardNo.
     * Each forwards to the delegate's overload with the same parameters.
     */
    override fun applyVip(fullname: String): Observable<ApiResponse<String>> {
        return remoteDataSource.applyVip(fullname)
    }

    override fun applyVip(fullname: String, cardNo: String): Observable<ApiResponse<String>> {
        return remoteDataSource.applyVip(fullname, cardNo)
    }

    override fun applyWithdrawal(amount: String, bankId: Int): Observable<ApiResponse<String>> {
        return remoteDataSource.applyWithdrawal(amount, bankId)
    }

    override fun publishDynamic(content: String, images: String): Observable<ApiResponse<String>> {
        return remoteDataSource.publishDynamic(content, images)
    }

    override fun getMerchantDetails(merchantId: Long): Observable<ApiResponse<MerchantDetails>> {
        return remoteDataSource.getMerchantDetails(merchantId)
    }

    /**
     * offset and limit pass through with no range check here, so a zero or negative value reaches
     * the delegate as given. The same holds for every offset and limit pair in this class.
     */
    override fun getMerchantEvaluateList(merchantId: Long, offset: Int, limit: Int): Observable<ApiResponse<ArrayList<MerchantEvaluate>>> {
        return remoteDataSource.getMerchantEvaluateList(merchantId, offset, limit)
    }

    override fun collectMerchant(merchantId: Long): Observable<ApiResponse<String>> {
        return remoteDataSource.collectMerchant(merchantId)
    }

    override fun cancelCollectMerchant(merchantId: Long): Observable<ApiResponse<String>> {
        return remoteDataSource.cancelCollectMerchant(merchantId)
    }

    override fun getMerchantGoodsList(merchantId: Long): Observable<ApiResponse<ArrayList<MerchantGoods>>> {
        return remoteDataSource.getMerchantGoodsList(merchantId)
    }

    override fun getCollectMerchantList(offset: Int, limit: Int): Observable<ApiResponse<ArrayList<CollectMerchant>>> {
        return remoteDataSource.getCollectMerchantList(offset, limit)
    }

    override fun addFriend(himUserId: Int): Observable<ApiResponse<String>> {
        return remoteDataSource.addFriend(himUserId)
    }

    override fun getFollowMeList(offset: Int, limit: Int): Observable<ApiResponse<ArrayList<GoodFriend>>> {
        return remoteDataSource.getFollowMeList(offset, limit)
    }

    override fun getFriendList(offset: Int, limit: Int): Observable<ApiResponse<ArrayList<GoodFriend>>> {
        return remoteDataSource.getFriendList(offset, limit)
    }

    override fun ordersPayment(ordersId: Long, paymentWay: String): Observable<ApiResponse<PayResult>> {
        return remoteDataSource.ordersPayment(ordersId, paymentWay)
    }

    /**
     * The seven arguments cross in declaration order. Swapping two String arguments such as
     * fullname and salutation would still compile, so named arguments at call sites keep them in
     * their places. The response payload is a Long rather than the String that most other writes
     * return.
     */
    override fun ordersPurchase(goodsId: Long, arrivalTime: String, fullname: String, salutation: String, mobile: String, number: Int, remark: String): Observable<ApiResponse<Long>> {
        return remoteDataSource.ordersPurchase(goodsId, arrivalTime, fullname, salutation, mobile, number, remark)
    }

    override fun getOrdersList(status: String, offset: Int, limit: Int): Observable<ApiResponse<ArrayList<Orders>>> {
        return remoteDataSource.getOrdersList(status, offset, limit)
    }

    override fun getOrdersDetails(ordersId: Int): Observable<ApiResponse<OrdersDetails>> {
        return remoteDataSource.getOrdersDetails(ordersId)
    }

    override fun refundOrders(ordersId: Int, paymentWay: Int): Observable<ApiResponse<String>> {
        return remoteDataSource.refundOrders(ordersId, paymentWay)
    }

    override fun evaluateOrders(ordersId: Int, score: String, content: String, images: String): Observable<ApiResponse<String>> {
        return remoteDataSource.evaluateOrders(ordersId, score, content, images)
    }

    override fun getVerifyCode(mobile: String, smsType: String): Observable<ApiResponse<String>> {
        return remoteDataSource.getVerifyCode(mobile, smsType)
    }

    /**
     * city is nullable, and a null value is forwarded as null.
     */
    override fun getIndex(city: String?): Observable<ApiResponse<IndexModel>> {
        return remoteDataSource.getIndex(city)
    }

    /**
     * Explicit-argument overload of getMerchantList; the other overload takes a Map<String,
     * String> instead. Here distance is an Int while longitude and latitude are Doubles.
     */
    override fun getMerchantList(name: String, classifyId: Long, distance: Int, longitude: Double, latitude: Double, currentCity: String, sort: String, offset: Int, limit: Int): Observable<ApiResponse<ArrayList<HomeMerchant>>> {
        return remoteDataSource.getMerchantList(name, classifyId, distance, longitude, latitude, currentCity, sort, offset, limit)
    }

    override fun getVipMemberList(paramsMap: TreeMap<String, Any>): Observable<ApiResponse<ArrayList<VipMember>>> {
        return remoteDataSource.getVipMemberList(paramsMap)
    }

    override fun checkVersion(version: String, type: String): Observable<ApiResponse<VersionModel>> {
        return remoteDataSource.checkVersion(version, type)
    }

    override fun vipBill(paramsMap: TreeMap<String, Any>): Observable<ApiResponse<ArrayList<VipBillModel>>> {
        return remoteDataSource.vipBill(paramsMap)
    }

    override fun shield(id: Long): Observable<ApiResponse<String>> {
        return remoteDataSource.shield(id)
    }

    override fun reportDynamic(dynamicId: Long, content: String): Observable<ApiResponse<String>> {
        return remoteDataSource.reportDynamic(dynamicId, content)
    }

    override fun delDynamic(id: Long): Observable<ApiResponse<String>> {
        return remoteDataSource.delDynamic(id)
    }

    /**
     * The payload is an untyped Map<String, Any>, so callers must cast each value they read from
     * it.
     */
    override fun getAvailableOrder(): Observable<ApiResponse<Map<String, Any>>> {
        return remoteDataSource.getAvailableOrder()
    }

    override fun getVerificationCode(): Observable<ApiResponse<String>> {
        return remoteDataSource.getVerificationCode()
    }

    override fun realNameVerified(realname: String, idNumber: String, smsCode: String): Observable<ApiResponse<String>> {
        return remoteDataSource.realNameVerified(realname, idNumber, smsCode)
    }

    override fun loginByWechat(code: String): Observable<ApiResponse<WeChatLoginResult>> {
        return remoteDataSource.loginByWechat(code)
    }

    override fun getVerifyCodeWeChat(mobile: String): Observable<ApiResponse<String>> {
        return remoteDataSource.getVerifyCodeWeChat(mobile)
    }

    /**
     * The only call in this class whose payload is typed as List rather than ArrayList.
     */
    override fun getOpenCity(): Observable<ApiResponse<List<OpenCity>>> {
        return remoteDataSource.getOpenCity()
    }

    /**
     * A Kotlin object is initialized on first access, so INS, and with it the
     * HttpManager.ins.create call, runs the first time DataManager.ins is read. JVM class
     * initialization makes that happen once even when several threads read ins together. The
     * delegate is built from whatever state HttpManager.ins has at that moment.
     */
    private object SingletonHolder {
        val INS = DataManager(HttpManager.ins.create(ApiService::class.java))
    }

    /**
     * ins is a getter rather than a stored field, but it always returns the same INS object.
     */
    companion object {
        val ins: DataManager
            get() = SingletonHolder.INS
    }

}
