// Stand-in for the app's REST backend: the in-memory store and the logic of every ApiService route,
// replying in the app's model field names inside {data, message, status} (status 0 = success).
package com.prilaria.disco.backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Random
import java.util.UUID
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

class Fail(val status: Int, msg: String) : RuntimeException(msg)

fun fail(msg: String, status: Int = 400): Nothing = throw Fail(status, msg)

class Reply(val data: Any?, val message: String?, val status: Int)

class Req(val p: Map<String, String>, val user: User?) {
    fun s(k: String) = p[k]?.trim() ?: ""
    fun need(k: String) = s(k).ifEmpty { fail("缺少参数$k") }
    fun i(k: String, d: Int = 0) = p[k]?.trim()?.toDoubleOrNull()?.toInt() ?: d
    fun l(k: String) = p[k]?.trim()?.toDoubleOrNull()?.toLong() ?: 0L
    fun d(k: String) = p[k]?.trim()?.toDoubleOrNull()
    val me: User get() = user ?: fail("请先登录", 401)
    fun <T> page(list: List<T>): List<T> {
        val limit = i("limit", 10).coerceAtLeast(1)
        return list.drop((i("offset", 1).coerceAtLeast(1) - 1) * limit).take(limit)
    }
}

class City { var id = 0; var cityname = ""; var provinces = ""; var relatedCompany = ""; var status = "OPEN"; var createDate = 0L }
class Merchant {
    var merchantId = 0L; var classifyId = 0L; var name = ""; var city = ""; var address = ""; var tel = ""
    var latitude = 0.0; var longitude = 0.0; var logo = ""; var slideshow = "[]"; var label = "[]"; var officeHours = ""
    var merchanttype: String? = null; var percapita = 0f; var score = 0f; var brokerage = 0.0; var shopIntroduction = ""
    var productDescription: String? = null; var key = ""; var recommend = 0; var createDate = 0L; var updateDate = 0L
}
class Goods { var goodsId = 0L; var merchantId = 0; var name = ""; var images = ""; var minimumCharge = 0f; var price = ""; var standard = ""; var shopIntroduction: String? = null }
class Evaluate { var merchantId = 0L; var userId = 0L; var ordersId = 0; var score = 0f; var content = ""; var images = "[]"; var createDate = 0L }
class Bank { var id = 0; var type = 1; var bankName = ""; var cardNo = ""; var cardholder = "" }
class Bill { var amount = 0.0; var createDate = 0L; var remark = ""; var serialNo = ""; var source = ""; var tradeType = 0; var type = 1 }
class Contact { var id = 0; var realname = ""; var mobile = "" }
class Dynamic { var dynamicId = 0L; var userId = 0L; var content = ""; var images = "[]"; var createDate = 0L }
class Apply { var id = 0; var userId = 0L; var status = 1; var createDate = 0L }
class Share { var ordersId = 0; var launcher = 0L; var seats = 0; var percapita = 0.0; var status = 2; var createDate = 0L; var apps = ArrayList<Apply>() }
class Sweep { var no = ""; var userId = 0L; var merchantId = 0L; var amount = 0.0; var coupon = ""; var status = 1 }
class Order {
    var ordersId = 0; var no = ""; var userId = 0L; var goodsId = 0L; var merchantId = 0L; var status = 1; var arrivalTime = 0L
    var totalMoney = 0.0; var tailMoney = 0.0; var createDate = 0L; var paymentDate = 0L; var refundDate: Long? = null
    var refundMoney = 0.0; var number = 1; var remark = ""; var fullname = ""; var salutation = ""; var mobile = ""
    var paymentWay = 0; var assembleSeats = 2; var qrcode = ""
}
class User {
    var id = 0L; var mobile = ""; var password = ""; var nickname = ""; var avatar = ""; var backgroundImage: String? = null; var gender = 0
    var birthday = 0L; var height = 0; var weight = 0; var city = ""; var label = "[]"; var slogan = ""; var imAccount = ""
    var imToken = ""; var inviteCode = ""; var invitedBy = 0L; var openId = ""; var vip = 2; var vipApplyStatus = -1
    var applyFullname = ""; var applyCardNo = ""; var auditOpinion = ""; var recommend = 0; var leader = 0; var coupon = ""
    var realname = ""; var idNumber = ""; var balance = 0.0; var frozenBalance = 0.0; var unsettledBalance = 0.0
    var latitude = 0.0; var longitude = 0.0; var currentCity = ""; var createDate = 0L; var updateDate = 0L
    var friends = LinkedHashSet<Long>(); var fans = LinkedHashSet<Long>(); var collects = ArrayList<Long>(); var shielded = HashSet<Long>()
    var banks = ArrayList<Bank>(); var bills = ArrayList<Bill>(); var vipBills = ArrayList<Bill>(); var contacts = ArrayList<Contact>()
}

class Store {
    var client = HashMap<String, String>(); var version = HashMap<String, String>(); var brokerageRate = 0.1
    var classify: JsonElement = JsonArray(); var banner: JsonElement = JsonArray(); var ad: JsonElement = JsonObject()
    var cities = ArrayList<City>(); var merchants = ArrayList<Merchant>(); var goods = ArrayList<Goods>()
    var evaluates = ArrayList<Evaluate>(); var users = ArrayList<User>(); var dynamics = ArrayList<Dynamic>()
    var orders = ArrayList<Order>(); var shares = ArrayList<Share>()
    @Transient var base = ""
    @Transient val sms = HashMap<String, String>()
    @Transient private val tokens = HashMap<String, Long>()
    @Transient private val wxTokens = HashMap<String, String>()
    @Transient private val sweeps = ArrayList<Sweep>()
    @Transient val feedback = ArrayList<String>()
    @Transient val reports = ArrayList<String>()
    @Transient private var seq = 5000
    @Transient private val random = Random()

    companion object {
        private val gson = Gson()
        private val USER_PRIVATE = listOf("password", "imToken", "openId", "friends", "fans", "collects", "shielded", "banks", "bills", "vipBills", "contacts", "applyFullname", "applyCardNo", "auditOpinion", "mobile")

        fun load(): Store {
            val text = Store::class.java.getResourceAsStream("seed.json")!!.reader(Charsets.UTF_8).use { it.readText() }
            return gson.fromJson(text, Store::class.java).apply { users.forEach { u -> u.friends.forEach { user(it)?.fans?.add(u.id) } } }
        }
    }

    private fun now() = System.currentTimeMillis()
    private fun id() = ++seq
    private fun user(id: Long) = users.firstOrNull { it.id == id }
    private fun merchant(id: Long) = merchants.firstOrNull { it.merchantId == id } ?: fail("商家不存在")
    private fun goodsOf(id: Long) = goods.firstOrNull { it.goodsId == id } ?: fail("商品不存在")
    private fun ok(data: Any? = null, msg: String = "操作成功") = Reply(data, msg, 0)

    private fun json(o: Any, vararg kv: Pair<String, Any?>, drop: List<String> = emptyList()) = gson.toJsonTree(o).asJsonObject.apply {
        drop.forEach { remove(it) }
        kv.forEach { (k, v) -> add(k, gson.toJsonTree(v)) }
    }

    private fun brief(u: User) = mapOf("avatar" to u.avatar, "imAccount" to u.imAccount, "nickname" to u.nickname, "slogan" to u.slogan, "userId" to u.id)

    private fun km(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val r = Math.PI / 180
        val a = sin((lat2 - lat1) * r / 2).pow(2) + cos(lat1 * r) * cos(lat2 * r) * sin((lng2 - lng1) * r / 2).pow(2)
        return (2 * 6371 * asin(sqrt(a)) * 100).roundToInt() / 100.0
    }

    private fun sameCity(a: String, b: String) = a.isNotEmpty() && b.isNotEmpty() && (a.contains(b) || b.contains(a))

    private fun who(auth: String?): User? {
        val parts = auth?.trim()?.split(Regex("\\s+"), 2)
        if (parts == null || parts.size < 2) fail("未授权的请求", 401)
        if (parts[0].equals("Basic", true)) {
            val pair = try { String(Base64.getMimeDecoder().decode(parts[1])) } catch (e: IllegalArgumentException) { "" }
            if (pair != "${client["id"]}:${client["secret"]}") fail("客户端认证失败", 401)
            return null
        }
        return tokens[parts[1]]?.let { user(it) } ?: fail("登录已失效，请重新登录", 401)
    }

    fun sendSms(mobile: String): String {
        val code = (100000 + random.nextInt(900000)).toString()
        sms[mobile] = code
        // The code is only printed and kept in sms for BackendServer.smsCode to read, and no text
        // message goes to the phone as it would from an SMS service.
        println("[backend] SMS code for $mobile: $code")
        return code
    }

    private fun checkSms(mobile: String, code: String) {
        if (code.isEmpty() || sms[mobile] != code) fail("验证码错误")
        sms.remove(mobile)
    }

    private fun token(u: User): Map<String, Any> {
        val t = UUID.randomUUID().toString()
        tokens[t] = u.id
        com.netease.nimlib.sdk.NimServer.registerAccount(u.imAccount, u.imToken)
        // Tokens stored here never lapse, whatever expires_in says, although OAuth 2.0 clients
        // read that field as the token lifetime in seconds. The refresh_token is random and never
        // stored, so a refresh grant always gets 不支持的授权类型.
        return mapOf("access_token" to t, "token_type" to "bearer", "refresh_token" to UUID.randomUUID().toString(), "expires_in" to 604799,
            "scope" to "all", "id" to u.id, "username" to u.mobile, "im_account" to u.imAccount, "im_password" to u.imToken)
    }

    private fun newUser(mobile: String, password: String, nickname: String) = User().apply {
        id = users.maxOf { it.id } + 1; this.mobile = mobile; this.password = password; this.nickname = nickname
        imAccount = "disco$id"; imToken = UUID.randomUUID().toString().replace("-", ""); inviteCode = "D$id"
        createDate = now(); updateDate = createDate
        users.add(this)
    }

    fun call(path: String, p: Map<String, String>, auth: String?): Any? = try {
        // The pay/notify route accepts a notice with no signature, while Alipay and WeChat Pay
        // sign their asynchronous notices for the receiver to verify. Here any out_trade_no posted
        // to it marks that order or sweep paid.
        val r = Req(p, if (path == "pay/notify" || path == "merchant/verify") null else who(auth))
        when {
            path == "oauth/token" || path.startsWith("sms/") || path.startsWith("wechat/") || path == "member/register" -> account(path, r)
            path == "index" || path == "city/list" || path.startsWith("merchant/") || path.startsWith("collect/") || path == "version/check" -> shop(path, r)
            path.startsWith("orders/assemble/") -> table(path, r)
            path.startsWith("orders/") || path == "sweep/payment" || path == "pay/notify" -> order(path, r)
            path.startsWith("dynamic/") || path.startsWith("friend/") || path.startsWith("member/vip/list") || path == "member/vip/shield" ||
                path == "member/ta/center" || path == "member/me/follow" || path == "feedback" -> social(path, r)
            else -> centre(path, r)
        }
    } catch (f: Fail) {
        Reply(null, f.message, f.status)
    }

    private fun account(path: String, r: Req): Any? = when (path) {
        "oauth/token" -> {
            val mobile = r.s("username")
            val u = users.firstOrNull { it.mobile == mobile && mobile.isNotEmpty() }
            if (r.s("auth_type") == "wx") {
                val openId = r.need("openId")
                if (wxTokens[openId] == null || wxTokens[openId] != r.s("accessToken")) fail("微信授权已失效")
                val bound = users.firstOrNull { it.openId == openId }
                if (bound != null && mobile.isEmpty()) token(bound)
                else {
                    if (mobile.length != 11) fail("请输入正确的手机号")
                    checkSms(mobile, r.s("password"))
                    val target = u ?: newUser(mobile, UUID.randomUUID().toString(), r.s("nickname").ifEmpty { "D" + mobile.takeLast(7) })
                    users.filter { it.openId == openId }.forEach { it.openId = "" }
                    target.openId = openId
                    token(target)
                }
            } else {
                if (r.s("grant_type") != "password") fail("不支持的授权类型")
                if (u == null || u.password != r.s("password")) fail("用户名或密码错误")
                token(u)
            }
        }
        "wechat/login" -> {
            // The openId comes from the code's hash, so the same code always gives the same openId
            // and can be used again. WeChat's login code is single-use and is exchanged for the
            // openid at WeChat's servers.
            val openId = "wx" + Integer.toHexString(r.need("code").hashCode())
            val access = UUID.randomUUID().toString()
            wxTokens[openId] = access
            ok(mapOf("openId" to openId, "hasBond" to users.any { it.openId == openId }, "accessToken" to access))
        }
        "wechat/sms/send" -> {
            val mobile = r.need("mobile")
            if (mobile.length != 11) fail("请输入正确的手机号")
            sendSms(mobile)
            ok(null, "验证码已发送")
        }
        "sms/code" -> {
            val mobile = r.need("mobile")
            if (mobile.length != 11) fail("请输入正确的手机号")
            val exists = users.any { it.mobile == mobile }
            if (r.s("smsType") == "REG" && exists) fail("该手机号已注册")
            if (r.s("smsType") != "REG" && !exists) fail("该手机号未注册")
            sendSms(mobile)
            ok(null, "验证码已发送")
        }
        "member/register" -> {
            val mobile = r.need("mobile")
            if (mobile.length != 11) fail("请输入正确的手机号")
            if (users.any { it.mobile == mobile }) fail("该手机号已注册")
            val password = r.s("loginPassword")
            if (password.length < 6) fail("密码不能少于6位")
            val inviter = r.s("inviteCode").takeIf { it.isNotEmpty() }?.let { c -> users.firstOrNull { it.inviteCode == c } ?: fail("邀请码无效") }
            checkSms(mobile, r.s("digit"))
            newUser(mobile, password, "D" + mobile.takeLast(7)).invitedBy = inviter?.id ?: 0
            ok(null, "注册成功")
        }
        else -> null
    }

    private fun homeMerchant(m: Merchant, r: Req): JsonObject {
        val lat = r.d("latitude") ?: 0.0
        val lng = r.d("longitude") ?: 0.0
        return json(m, "distance" to if (lat == 0.0 && lng == 0.0) 0.0 else km(lat, lng, m.latitude, m.longitude), drop = listOf("key"))
    }

    private fun shop(path: String, r: Req): Any? = when (path) {
        "index" -> {
            val city = r.s("city")
            ok(mapOf("banner" to banner, "classify" to classify, "ad" to ad,
                "merchant" to merchants.filter { it.recommend == 1 && (city.isEmpty() || sameCity(it.city, city)) }.map { homeMerchant(it, r) }))
        }
        "city/list" -> ok(cities.filter { it.status == "OPEN" })
        "merchant/list" -> {
            val name = r.s("name")
            val classifyId = r.l("classifyId")
            val city = r.s("currentCity")
            val distance = r.d("distance") ?: -1.0
            val list = merchants.filter {
                (name.isEmpty() || it.name.contains(name, true)) && (classifyId <= 0 || it.classifyId == classifyId) &&
                    (city.isEmpty() || sameCity(it.city, city))
            }.map { homeMerchant(it, r) }.filter { distance <= 0 || r.d("latitude") == null || it["distance"].asDouble <= distance }
            ok(r.page(when (r.s("sort")) {
                "DISTANCE_NEAR_TO_FAR" -> list.sortedBy { it["distance"].asDouble }
                "DISTANCE_FAR_TO_NEAR" -> list.sortedByDescending { it["distance"].asDouble }
                else -> list.sortedWith(compareByDescending<JsonObject> { it["recommend"].asInt }.thenByDescending { it["score"].asFloat })
            }))
        }
        "merchant/details" -> {
            val m = merchant(r.l("merchantId"))
            ok(json(m, "id" to m.merchantId, "collected" to if (r.user?.collects?.contains(m.merchantId) == true) 1 else 2,
                "totalEvaluateCount" to evaluates.count { it.merchantId == m.merchantId }, "serverTime" to now(), drop = listOf("key")))
        }
        "merchant/goods/list" -> ok(goods.filter { it.merchantId.toLong() == merchant(r.l("merchantId")).merchantId })
        "merchant/evaluate/list" -> ok(r.page(evaluates.filter { it.merchantId == r.l("merchantId") }.sortedByDescending { it.createDate }.map { e ->
            val u = user(e.userId)
            json(e, "avatar" to (u?.avatar ?: ""), "nickname" to (u?.nickname ?: "匿名用户"))
        }))
        "merchant/verify" -> {
            used(r.need("no"))
            ok(null, "核销成功")
        }
        "collect/merchant" -> {
            val m = merchant(r.l("merchantId"))
            if (r.me.collects.contains(m.merchantId)) fail("已收藏该商家")
            r.me.collects.add(0, m.merchantId)
            ok(null, "收藏成功")
        }
        "collect/merchant/cancel" -> {
            if (!r.me.collects.remove(r.l("merchantId"))) fail("未收藏该商家")
            ok(null, "已取消收藏")
        }
        "collect/merchant/list" -> ok(r.page(r.me.collects.map { merchant(it) }.map {
            mapOf("address" to it.address, "logo" to it.logo, "merchantId" to it.merchantId, "name" to it.name, "score" to it.score)
        }))
        "version/check" -> {
            fun parts(v: String) = v.split('.').map { it.filter(Char::isDigit).toIntOrNull() ?: 0 }
            val latest = parts(version["version"] ?: "0")
            val current = parts(r.s("version"))
            val newer = (0 until maxOf(latest.size, current.size)).map { latest.getOrElse(it) { 0 } - current.getOrElse(it) { 0 } }.firstOrNull { it != 0 } ?: 0
            ok(mapOf("upgrade" to if (newer > 0) 1 else 2, "compulsion" to (version["compulsion"]?.toInt() ?: 0),
                "file" to (version["file"] ?: ""), "version" to version["version"]))
        }
        else -> null
    }

    private fun order(id: Int, u: User) = orders.firstOrNull { it.ordersId == id && it.userId == u.id } ?: fail("订单不存在")

    private fun orderJson(o: Order): JsonObject {
        if (o.status == 1 && now() - o.createDate > 30 * 60 * 1000) o.status = 6
        val m = merchant(o.merchantId)
        return json(o, "merchantName" to m.name, "goodsName" to goodsOf(o.goodsId).name, "address" to m.address, "logo" to m.logo,
            "latitude" to m.latitude, "longitude" to m.longitude, "tel" to m.tel)
    }

    private fun payResult(no: String, amount: Double, subject: String, way: String): Map<String, String> {
        val nonce = UUID.randomUUID().toString().replace("-", "")
        val info = listOf("app_id" to "disco", "method" to "alipay.trade.app.pay", "notify_url" to base + "pay/notify",
            "out_trade_no" to no, "total_amount" to String.format("%.2f", amount), "subject" to subject)
            .joinToString("&") { "${it.first}=${URLEncoder.encode(it.second, "UTF-8")}" }
        // The payInfo string carries no sign or sign_type, which Alipay's app-pay order string
        // requires. The paySign value is a slice of the nonce, not the signature over the pay
        // fields that WeChat Pay verifies.
        return if (way == "ALIPAY") mapOf("payInfo" to info)
        else mapOf("appId" to "disco", "partnerid" to "disco", "prepayid" to "wx$no", "packageStr" to "Sign=WXPay", "nonceStr" to nonce,
            "timeStamp" to (now() / 1000).toString(), "paySign" to nonce.take(16).uppercase(), "payInfo" to info)
    }

    fun paid(no: String): Boolean {
        orders.firstOrNull { it.no == no && it.status == 1 }?.let {
            it.status = 2; it.paymentDate = now(); it.assembleSeats = 2
            return true
        }
        val s = sweeps.firstOrNull { it.no == no && it.status == 1 } ?: return false
        s.status = 2
        users.firstOrNull { it.vip == 1 && it.coupon.isNotEmpty() && it.coupon == s.coupon }?.let { vip ->
            val amount = (s.amount * brokerageRate * 100).roundToInt() / 100.0
            val bill = Bill().apply { this.amount = amount; createDate = now(); serialNo = s.no; source = "导购佣金"; remark = merchant(s.merchantId).name; tradeType = 3; type = 1 }
            vip.balance += amount
            vip.bills.add(0, bill)
            vip.vipBills.add(0, bill)
        }
        return true
    }

    fun used(no: String) {
        val o = orders.firstOrNull { it.no == no } ?: fail("订单不存在")
        if (o.status != 2) fail("订单不可使用")
        o.status = 3
        endShare(o.ordersId)
    }

    private fun endShare(ordersId: Int) = shares.filter { it.ordersId == ordersId && it.status == 2 }.forEach { s ->
        s.status = 4
        s.apps.filter { it.status <= 2 }.forEach { it.status = 4 }
    }

    private fun order(path: String, r: Req): Any? = when (path) {
        "orders/purchase" -> {
            val g = goodsOf(r.l("goodsId"))
            val arrival = try { SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(r.need("arrivalTime")).time } catch (e: Exception) { fail("到店时间格式错误") }
            if (arrival < now() - 24 * 3600 * 1000) fail("到店时间已过")
            if (r.i("number") < 1) fail("预定人数不能小于1")
            val id = id()
            val price = g.price.toDoubleOrNull() ?: 0.0
            orders.add(Order().apply {
                ordersId = id; no = "${now()}$id"; userId = r.me.id; goodsId = g.goodsId; merchantId = g.merchantId.toLong(); arrivalTime = arrival
                totalMoney = price; tailMoney = maxOf(0.0, g.minimumCharge - price); createDate = now(); number = r.i("number")
                remark = r.s("remark"); fullname = r.s("fullname"); salutation = r.s("salutation"); mobile = r.s("mobile")
                qrcode = "disco://orders/verify?no=$no"
            })
            ok(id.toLong(), "下单成功")
        }
        "orders/payment" -> {
            val o = order(r.i("ordersId"), r.me)
            orderJson(o)
            if (o.status != 1) fail("订单不是待支付状态")
            val way = r.need("paymentWay")
            o.paymentWay = if (way == "ALIPAY") 1 else 2
            ok(payResult(o.no, o.totalMoney, goodsOf(o.goodsId).name, way))
        }
        "pay/notify" -> ok(paid(r.need("out_trade_no")), "success")
        "sweep/payment" -> {
            val m = merchants.firstOrNull { it.key == r.s("key") && it.key.isNotEmpty() } ?: fail("商家二维码无效")
            val amount = r.d("amount") ?: 0.0
            if (amount <= 0) fail("支付金额有误")
            val coupon = r.s("coupon")
            if (coupon.isNotEmpty() && users.none { it.vip == 1 && it.coupon == coupon }) fail("优惠码无效")
            val s = Sweep().apply { no = "S${now()}${id()}"; userId = r.me.id; merchantId = m.merchantId; this.amount = amount; this.coupon = coupon }
            sweeps.add(s)
            ok(payResult(s.no, amount, m.name, r.need("payment")))
        }
        "orders/list" -> {
            val list = orders.filter { it.userId == r.me.id }.sortedByDescending { it.createDate }.map { orderJson(it) }
            val st = when (r.s("status")) { "PENDING" -> listOf(1); "USABLE" -> listOf(2); "REFUND" -> listOf(5); else -> null }
            ok(r.page(list.filter { st == null || it["status"].asInt in st }))
        }
        "orders/details" -> ok(orderJson(order(r.i("ordersId"), r.me)))
        "orders/refund" -> {
            val o = order(r.i("ordersId"), r.me)
            if (o.status != 2) fail("该订单不可退款")
            if (shares.any { s -> s.ordersId == o.ordersId && s.status == 2 && s.apps.any { it.status == 2 } }) fail("拼桌已有成员加入，无法退款")
            endShare(o.ordersId)
            o.status = 5; o.refundMoney = o.totalMoney; o.refundDate = now()
            ok(null, "退款申请成功")
        }
        "orders/evaluate" -> {
            val o = order(r.i("ordersId"), r.me)
            if (o.status != 3) fail("该订单不可评价")
            val score = r.d("score")?.toFloat() ?: 0f
            if (score <= 0) fail("评分不能为空")
            evaluates.add(Evaluate().apply {
                merchantId = o.merchantId; userId = r.me.id; ordersId = o.ordersId; this.score = score; content = r.s("content")
                images = r.s("images").ifEmpty { "[]" }; createDate = now()
            })
            o.status = 4
            merchant(o.merchantId).score = evaluates.filter { it.merchantId == o.merchantId }.map { it.score }.average().toFloat()
            ok(null, "评价成功")
        }
        else -> null
    }

    private fun share(id: Int) = shares.firstOrNull { it.ordersId == id && it.status == 2 } ?: fail("拼桌不存在或已结束")

    private fun surplus(s: Share) = s.seats - s.apps.count { it.status == 2 }

    private fun members(s: Share, all: Boolean) = listOf(Apply().apply { userId = s.launcher; status = 2 }).plus(s.apps.filter { all || it.status == 2 })
        .mapNotNull { a -> user(a.userId)?.let { u -> mapOf("ordersInvitationId" to a.id, "userId" to u.id, "avatar" to u.avatar,
            "owner" to if (u.id == s.launcher) 1 else 0, "nickname" to u.nickname, "status" to a.status) } }

    private fun shareJson(s: Share, all: Boolean = false): JsonObject {
        val o = orders.first { it.ordersId == s.ordersId }
        val m = merchant(o.merchantId)
        return json(s, "assembleMembers" to members(s, all), "assembleSeatsCount" to s.seats, "assembleSeatsSurplus" to surplus(s),
            "merchantName" to m.name, "goodsName" to goodsOf(o.goodsId).name, "address" to m.address, "arrivalTime" to o.arrivalTime,
            "latitude" to m.latitude, "longitude" to m.longitude, "logo" to m.logo, "label" to m.label, "no" to o.no.toLong(),
            "launchUserId" to s.launcher, "launchUserAvatar" to (user(s.launcher)?.avatar ?: ""), drop = listOf("apps"))
    }

    private fun app(id: Int, me: User): Pair<Share, Apply> {
        val s = shares.firstOrNull { s -> s.apps.any { it.id == id } } ?: fail("申请不存在")
        if (s.launcher != me.id) fail("只有发起人可以处理申请", 403)
        val a = s.apps.first { it.id == id }
        if (s.status != 2 || a.status != 1) fail("该申请已处理")
        return s to a
    }

    private fun table(path: String, r: Req): Any? = when (path) {
        "orders/assemble/launch" -> {
            val o = order(r.i("ordersId"), r.me)
            if (o.status != 2 || shares.any { it.ordersId == o.ordersId && it.status == 2 }) fail("该订单不可发起拼桌")
            val seats = r.i("assembleSeatsCount")
            if (seats < 1) fail("请选择拼桌人数")
            shares.add(Share().apply { ordersId = o.ordersId; launcher = r.me.id; this.seats = seats; percapita = r.d("percapita") ?: 0.0; createDate = now() })
            o.assembleSeats = 1
            ok(null, "发起拼桌成功")
        }
        "orders/assemble/list" -> ok(r.page(shares.filter { s -> s.status == 2 && surplus(s) > 0 }.sortedByDescending { it.createDate }.map { shareJson(it) }
            .filter { r.s("merchantName").isEmpty() || it["merchantName"].asString.contains(r.s("merchantName"), true) }))
        "orders/assemble/details" -> ok(shareJson(shares.lastOrNull { it.ordersId == r.i("ordersId") } ?: fail("拼桌不存在")))
        "orders/assemble/apply" -> {
            val s = share(r.i("ordersId"))
            if (s.launcher == r.me.id) fail("不能申请自己发起的拼桌")
            if (s.apps.any { it.userId == r.me.id && it.status <= 2 }) fail("您已申请过该拼桌")
            if (surplus(s) <= 0) fail("拼桌人数已满")
            s.apps.add(Apply().apply { id = id(); userId = r.me.id; createDate = now() })
            ok(null, "申请成功，等待发起人同意")
        }
        "orders/assemble/agree" -> {
            val (s, a) = app(r.i("ordersInvitationId"), r.me)
            if (surplus(s) <= 0) fail("拼桌人数已满")
            a.status = 2
            ok(null, "已同意")
        }
        "orders/assemble/refuse" -> {
            app(r.i("ordersInvitationId"), r.me).second.status = 3
            ok(null, "已拒绝")
        }
        "orders/assemble/cancel" -> {
            val list = shares.filter { it.ordersId == r.i("ordersId") }
            val mine = list.firstOrNull { it.launcher == r.me.id && it.status == 2 }
            if (mine != null) {
                endShare(mine.ordersId)
                orders.first { it.ordersId == mine.ordersId }.assembleSeats = 2
                ok(null, "已取消拼桌")
            } else {
                val s = list.firstOrNull { s -> s.apps.any { it.userId == r.me.id } } ?: fail("拼桌不存在")
                val a = s.apps.last { it.userId == r.me.id }
                if (a.status <= 2) { a.status = 4; ok(null, "已取消") } else { s.apps.remove(a); ok(null, "已删除") }
            }
        }
        "orders/assemble/apply/list" -> ok(r.page(shares.flatMap { s -> s.apps.filter { it.userId == r.me.id }.map { s to it } }.sortedByDescending { it.second.createDate }
            .map { (s, a) -> shareJson(s).apply { addProperty("status", if (s.status == 4 && a.status < 3) 4 else a.status) } }))
        "orders/assemble/launch/list" -> ok(r.page(shares.filter { it.launcher == r.me.id }.sortedByDescending { it.createDate }.map { shareJson(it, true) }))
        else -> null
    }

    private fun dynamicJson(d: Dynamic) = user(d.userId).let { json(d, "nickname" to (it?.nickname ?: ""), "avatar" to (it?.avatar ?: "")) }

    private fun social(path: String, r: Req): Any? = when (path) {
        "dynamic/list" -> {
            val uid = r.l("userId")
            val hidden = r.user?.shielded ?: emptySet<Long>()
            ok(r.page(dynamics.filter { (uid == 0L || it.userId == uid) && it.userId !in hidden }.sortedByDescending { it.createDate }.map { dynamicJson(it) }))
        }
        "dynamic/photos" -> ok(r.page(dynamics.filter { it.userId == r.l("userId") }.sortedByDescending { it.createDate }.flatMap {
            try { gson.fromJson(it.images, Array<String>::class.java)?.toList() ?: emptyList() } catch (e: Exception) { emptyList<String>() }
        }))
        "dynamic/publish" -> {
            if (r.s("content").isEmpty() && r.s("images").isEmpty()) fail("内容不能为空")
            dynamics.add(Dynamic().apply { dynamicId = id().toLong(); userId = r.me.id; content = r.s("content"); images = r.s("images").ifEmpty { "[]" }; createDate = now() })
            ok(null, "发布成功")
        }
        "dynamic/delete" -> {
            if (!dynamics.removeIf { it.dynamicId == r.l("id") && it.userId == r.me.id }) fail("动态不存在")
            ok(null, "删除成功")
        }
        "dynamic/report" -> {
            r.me
            if (dynamics.none { it.dynamicId == r.l("dynamicId") }) fail("动态不存在")
            reports.add("${r.me.id}:${r.l("dynamicId")}:${r.s("content")}")
            ok(null, "举报成功，我们会尽快处理")
        }
        "member/vip/shield" -> {
            if (r.l("id") == r.me.id) fail("不能屏蔽自己")
            r.me.shielded.add(r.l("id"))
            ok(null, "屏蔽成功")
        }
        "member/vip/list" -> {
            val lat = r.d("latitude")
            val lng = r.d("longitude")
            val list = users.filter { u ->
                u.vip == 1 && (r.s("gender").isEmpty() || u.gender == r.i("gender")) && (r.s("nickname").isEmpty() || u.nickname.contains(r.s("nickname"))) &&
                    (r.s("recommend").isEmpty() || u.recommend == r.i("recommend"))
            }.map { u ->
                mapOf("avatar" to u.avatar, "backgroundImage" to u.backgroundImage, "createDate" to u.createDate, "gender" to u.gender, "label" to u.label,
                    "latitude" to u.latitude, "longitude" to u.longitude, "nickname" to u.nickname, "recommend" to u.recommend, "updateDate" to u.updateDate,
                    "userId" to u.id, "distance" to if (lat == null || lng == null) 0.0 else km(lat, lng, u.latitude, u.longitude))
            }.filter { (r.d("distance") ?: -1.0) <= 0 || it["distance"] as Double <= r.d("distance")!! }
            ok(r.page(when (r.s("sort")) {
                "DISTANCE_NEAR_TO_FAR" -> list.sortedBy { it["distance"] as Double }
                "DISTANCE_FAR_TO_NEAR" -> list.sortedByDescending { it["distance"] as Double }
                else -> list
            }))
        }
        "member/ta/center" -> {
            val u = user(r.l("userId")) ?: fail("用户不存在")
            ok(mapOf("id" to u.id, "avatar" to u.avatar, "nickname" to u.nickname, "gender" to u.gender, "city" to u.city, "label" to u.label,
                "slogan" to u.slogan, "weight" to u.weight, "height" to u.height, "birthday" to u.birthday, "backgroundImage" to u.backgroundImage,
                "friended" to if (r.user?.friends?.contains(u.id) == true) 1 else 2, "imAccount" to u.imAccount))
        }
        "friend/add" -> {
            val him = user(r.l("himUserId")) ?: fail("用户不存在")
            if (him.id == r.me.id) fail("不能关注自己")
            if (!r.me.friends.add(him.id)) fail("已关注")
            him.fans.add(r.me.id)
            ok(null, "关注成功")
        }
        "friend/remove" -> {
            val him = user(r.l("himUserId")) ?: fail("用户不存在")
            if (!r.me.friends.remove(him.id)) fail("未关注该用户")
            him.fans.remove(r.me.id)
            ok(null, "已取消关注")
        }
        "friend/list" -> ok(r.page(r.me.friends.mapNotNull { user(it) }.map { brief(it) }))
        "member/me/follow" -> ok(r.page(r.me.fans.mapNotNull { user(it) }.map { brief(it) }))
        "feedback" -> {
            feedback.add("${r.me.id}:${r.need("content")}")
            println("[backend] feedback from ${r.me.id}: ${r.s("content")}")
            ok(null, "感谢您的反馈")
        }
        else -> null
    }

    private fun validId(n: String): Boolean {
        if (!n.matches(Regex("\\d{17}[0-9Xx]"))) return false
        val w = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
        return "10X98765432"[(0..16).sumOf { (n[it] - '0') * w[it] } % 11] == n[17].uppercaseChar()
    }

    private fun centre(path: String, r: Req): Any? = when (path) {
        "member/me/center" -> {
            val u = r.me
            ok(json(u, "collectCount" to u.collects.size, "friendCount" to u.friends.size, "followmeCount" to u.fans.size,
                "friends" to u.friends.mapNotNull { user(it) }.map { brief(it) }, "city_location" to u.currentCity,
                "backgroundImage" to u.backgroundImage, drop = USER_PRIVATE))
        }
        "member/info/modify" -> {
            val u = r.me
            r.p.forEach { (k, v) ->
                when (k) {
                    "nickname" -> u.nickname = v.ifBlank { fail("昵称不能为空") }
                    "avatar" -> u.avatar = v
                    "backgroundImage" -> u.backgroundImage = v
                    "gender" -> u.gender = r.i(k)
                    "birthday" -> u.birthday = v.toLongOrNull() ?: try { SimpleDateFormat("yyyy-MM-dd").parse(v).time } catch (e: Exception) { fail("生日格式错误") }
                    "city" -> u.city = v
                    "height" -> u.height = r.i(k)
                    "weight" -> u.weight = r.i(k)
                    "label" -> u.label = v
                    "slogan" -> u.slogan = v
                    "longitude" -> u.longitude = r.d(k) ?: u.longitude
                    "latitude" -> u.latitude = r.d(k) ?: u.latitude
                    "currentCity" -> u.currentCity = v
                }
            }
            u.updateDate = now()
            ok(null, "修改成功")
        }
        "member/bank/sendCode" -> {
            sendSms(r.me.mobile)
            ok(null, "验证码已发送至" + r.me.mobile.replaceRange(3, 7, "****"))
        }
        "member/bank/bind" -> {
            val u = r.me
            val holder = r.need("cardholder")
            if (u.realname.isNotEmpty() && u.realname != holder) fail("持卡人与实名信息不一致")
            val cardNo = r.need("cardNo")
            if (u.banks.any { it.cardNo == cardNo }) fail("该账户已绑定")
            checkSms(u.mobile, r.s("smsCode"))
            val alipay = r.s("type").ifEmpty { "ALIPAY" } == "ALIPAY"
            u.banks.add(Bank().apply { id = id(); type = if (alipay) 1 else 2; bankName = r.s("bankName").ifEmpty { if (alipay) "支付宝" else "银行卡" }; this.cardNo = cardNo; cardholder = holder })
            ok(null, "绑定成功")
        }
        "member/bank/unbind" -> {
            if (!r.me.banks.removeIf { it.id == r.i("bankId") }) fail("账户不存在")
            ok(null, "解绑成功")
        }
        "member/bank/list" -> ok(r.page(r.me.banks))
        "member/bill/list" -> ok(r.page(r.me.bills))
        "member/vip/bill" -> ok(r.page(r.me.vipBills))
        "withdrawal/apply" -> {
            val u = r.me
            if (u.realname.isEmpty()) fail("请先完成实名认证")
            val bank = u.banks.firstOrNull { it.id == r.i("bankId") } ?: fail("请选择提现账户")
            val amount = r.d("amount") ?: 0.0
            if (amount < 0.1) fail("单笔最低转账金额0.1元")
            if (amount > u.balance + 1e-9) fail("余额不足")
            u.balance = ((u.balance - amount) * 100).roundToInt() / 100.0
            u.bills.add(0, Bill().apply { this.amount = amount; createDate = now(); serialNo = "W${now()}"; source = "提现"; remark = "提现到${bank.bankName} ${bank.cardNo}"; tradeType = 2; type = 2 })
            ok(null, "提现申请已提交")
        }
        "member/improve/realname" -> {
            val u = r.me
            if (u.realname.isNotEmpty()) fail("您已完成实名认证", 403)
            val name = r.need("realname")
            if (!validId(r.s("idNumber"))) fail("身份证号码有误", 403)
            checkSms(u.mobile, r.s("smsCode"))
            u.realname = name
            u.idNumber = r.s("idNumber").uppercase()
            ok(null, "实名认证成功")
        }
        "member/vip/apply" -> {
            val u = r.me
            if (u.vip == 1) fail("您已是导购")
            u.applyFullname = r.need("fullname")
            u.applyCardNo = r.s("cardNo")
            if (u.realname.isNotEmpty() && u.realname == u.applyFullname) {
                u.vip = 1; u.vipApplyStatus = 2; u.auditOpinion = "审核通过"
                if (u.coupon.isEmpty()) u.coupon = "VIP${u.id}"
            } else {
                u.vipApplyStatus = 3
                u.auditOpinion = if (u.realname.isEmpty()) "请先完成实名认证" else "姓名与实名认证信息不一致"
            }
            ok(null, "申请已提交")
        }
        "member/vip/apply/info" -> r.me.let { ok(mapOf("auditOpinion" to it.auditOpinion, "cardNo" to it.applyCardNo, "fullname" to it.applyFullname, "status" to it.vipApplyStatus)) }
        "invite/record" -> ok(r.page(users.filter { it.invitedBy == r.me.id }.sortedByDescending { it.createDate }.map {
            mapOf("avatar" to it.avatar, "createDate" to it.createDate, "mobile" to it.mobile.replaceRange(3, 7, "****"), "userId" to it.id)
        }))
        "member/emergency/contact/list" -> ok(r.me.contacts)
        "member/emergency/contact/create" -> {
            val mobile = r.need("mobile")
            if (!mobile.matches(Regex("1\\d{10}"))) fail("请输入正确的手机号")
            r.me.contacts.add(Contact().apply { id = id(); realname = r.need("realname"); this.mobile = mobile })
            ok(null, "添加成功")
        }
        "member/emergency/contact/delete" -> {
            if (!r.me.contacts.removeIf { it.id == r.i("id") }) fail("联系人不存在")
            ok(null, "删除成功")
        }
        else -> null
    }
}
