/*
 * Handles notifications delivered by the JPush SDK. On arrival it parses the notification's JSON
 * extras, updates locally persisted follow and score sets or flags according to the "type" field,
 * and broadcasts refresh signals. On opening it forwards type and uid to MainActivity. The six
 * delegated properties are the shared state, each read and written through SharedPreferencesUtil
 * under its key, with the sets kept as JSON array strings; the other callbacks only call the base
 * class or log.
 */
package com.prilaria.disco.jpush

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver

import com.prilaria.disco.App
import com.prilaria.disco.ui.MainActivity
import com.google.gson.Gson
import com.stepon.smartoffice.utils.SharedPreferencesUtil

class JPushReceiver : JPushMessageReceiver() {

    private val TAG = "JPushReceiver"
    /**
     * Each list holds a JSON array string that defaults to "[]", so the first parse yields an
     * empty set; entries are uids stored as doubles.
     */
    private var followMeList by SharedPreferencesUtil(App.context, "follow_me_list", "[]")
    private var followFriendList by SharedPreferencesUtil(App.context, "follow_friend_list", "[]")
    private var followStoreList by SharedPreferencesUtil(App.context, "follow_store_list", "[]")
    private var tableFlag by SharedPreferencesUtil(App.context, "table", false)
    private var scoreFlag by SharedPreferencesUtil(App.context, "score", false)
    private var scoreList by SharedPreferencesUtil(App.context, "score_list", "[]")

    override fun onConnected(context: Context, b: Boolean) {
        super.onConnected(context, b)
    }

    override fun onRegister(context: Context, s: String) {
        super.onRegister(context, s)
    }

    override fun onAliasOperatorResult(context: Context, jPushMessage: JPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage)
    }

    override fun onNotifyMessageArrived(context: Context, notificationMessage: NotificationMessage) {
        super.onNotifyMessageArrived(context, notificationMessage)
        Log.e(TAG, notificationMessage.toString())
        try {
            // Extras arrive as a JSON object string, and Gson turns JSON numbers into Double and
            // strings into String. Null extras make fromJson return null, the cast then throws,
            // and the catch below ends the call with no broadcast.
            val map =
                Gson().fromJson(notificationMessage.notificationExtras, Map::class.java) as Map<String, Any?>
            val type = map["type"]
            type?.let {
                // Matching compares against String constants, so the type must be a JSON string:
                // "type":"0" hits the first branch, while "type":0 parses as 0.0 and matches no
                // branch.
                when (it) {
                    "0" -> { //关注我
                        val set =
                            Gson().fromJson(followMeList, Set::class.java).toHashSet()
                        map["uid"]?.let { it1 ->
                            set.add(it1.toString().toDouble())
                            followMeList =
                                Gson().toJson(set)
                            context.sendBroadcast(
                                Intent("ME_FRAGMENT_FRIEND_RECEIVER_FILTER").putExtra("flag", 101)
                            )
                        }
                    }
                    "1" -> { //关注好友
                        val set =
                            Gson().fromJson(followFriendList, Set::class.java).toHashSet()
                        map["uid"]?.let { it1 ->
                            set.add(it1.toString().toDouble())
                            followFriendList =
                                Gson().toJson(set)
                            context.sendBroadcast(
                                Intent("ME_FRAGMENT_FRIEND_RECEIVER_FILTER").putExtra("flag", 100)
                            )
                        }
                    }
                    "2" -> { //关注门店
                        val set =
                            Gson().fromJson(followStoreList, Set::class.java).toHashSet()
                        map["uid"]?.let { it1 ->
                            set.add(it1.toString().toDouble())
                            followStoreList =
                                Gson().toJson(set)
                            context.sendBroadcast(
                                Intent("ME_FRAGMENT_FRIEND_RECEIVER_FILTER").putExtra("flag", 200)
                            )
                        }
                    }
                    "3", "4", "5", "8" -> {//我的预约
                        tableFlag = true
                        context.sendBroadcast(Intent("ME_FRAGMENT_FRIEND_RECEIVER_FILTER").putExtra("flag", 300))
                    }
                    "6", "21" -> {//预约评分
                        // The flag and broadcast come before the uid check, so they happen even
                        // when uid is absent.
                        scoreFlag = true
                        context.sendBroadcast(Intent("ME_FRAGMENT_FRIEND_RECEIVER_FILTER").putExtra("flag", 400))
                        val set =
                            Gson().fromJson(scoreList, Set::class.java).toHashSet()
                        map["uid"]?.let { it1 ->
                            set.add(it1.toString().toDouble())
                            scoreList =
                                Gson().toJson(set)
                        }
                    }
                }
                // Sent for every non-null type, including types no branch matched.
                context.sendBroadcast(Intent("MAIN_FRAGMENT_RECEIVER_FILTER").putExtra("flag", true))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onNotifyMessageOpened(context: Context, notificationMessage: NotificationMessage) {
        super.onNotifyMessageOpened(context, notificationMessage)
        Log.e(TAG, notificationMessage.toString())
        try {
            val map =
                Gson().fromJson(notificationMessage.notificationExtras, Map::class.java) as Map<String, Any?>
            val type = map["type"]
            type?.let {
                val intent = Intent(context, MainActivity::class.java)
                val bundle = Bundle()
                bundle.putString("type", it.toString())
                // The cast expects uid as a JSON number; a string uid throws, the Throwable catch
                // takes it, and startActivity is skipped. A uid of 42 becomes 42.0, then Long 42.
                map["uid"]?.let { it1 ->
                    bundle.putLong("uid", (it1 as Double).toLong())
                }
                intent.putExtras(bundle)
                // NEW_TASK is required to start an activity from a receiver's context, and
                // CLEAR_TOP removes activities above an existing MainActivity in that task.
                intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun onMessage(context: Context, customMessage: CustomMessage) {
        super.onMessage(context, customMessage)
        Log.e(TAG, "onMessage")
    }
}
