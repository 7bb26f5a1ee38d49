/*
 * Walks a signed-in user through the My Information editors and checks both the screen and the
 * record that user() returns afterwards. information() logs a seeded mobile in from the Me tab and
 * opens MyInformationFragment. Each test then pushes one editor, fills or taps its views, saves
 * and expects to be back on MyInformationFragment. The tag and signature test and the
 * background-removal test share 13800000002 but change different fields: label and slogan in one,
 * backgroundImage in the other.
 */
package com.prilaria.disco

import android.graphics.Bitmap
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.TextView
import com.luck.picture.lib.PictureSelectorActivity
import com.prilaria.disco.ui.MainActivity
import com.prilaria.disco.ui.user.homepage.MeHomepageFragment
import com.prilaria.disco.ui.user.myinformation.EditBasicInformationFragment
import com.prilaria.disco.ui.user.myinformation.EditPersonalityTagFragment
import com.prilaria.disco.ui.user.myinformation.ModifyPersonalSignatureFragment
import com.prilaria.disco.ui.user.myinformation.MyInformationFragment
import com.prilaria.disco.ui.user.myinformation.UploadBackgroundImageFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

class ProfileTest : AppTest() {
    private fun information(mobile: String): MainActivity {
        val activity = loginFromMe(mobile, "我的资料")
        click(activity, "我的资料")
        assertTrue(top(activity) is MyInformationFragment)
        return activity
    }

    @Test
    fun basicInformationSavesANewNicknameAndGender() {
        val activity = information("13800000001")
        click(activity, "编辑基本资料", 6)
        val edit = top(activity)
        assertTrue(edit is EditBasicInformationFragment)
        // The editor must open prefilled with the seeded nickname, gender, city, height and
        // weight. Passing the shown list as the message prints everything visible when one of them
        // is missing.
        assertTrue(shown(activity).toString(), shown(activity).containsAll(listOf("夜行者", "男", "成都市", "178cm", "70kg")))
        text(edit, R.id.nickname_edt, "夜行侠")
        click(edit, R.id.gender_lyt, 2)
        // Gender is picked from a dialog rather than typed, and choosing 女 is read back below as
        // gender 2.
        click(dialog(), "女")
        click(edit, R.id.save, 8)
        assertEquals("修改成功", toast())
        assertTrue(top(activity) is MyInformationFragment)
        assertEquals("夜行侠" to 2, user("13800000001").run { nickname to gender })
        // Height was not edited, so it must still be 178: saving the nickname and gender leaves
        // the other fields as they were.
        assertEquals(178, user("13800000001").height)
        click(top(activity), R.id.back_btn)
        assertTrue(shown(activity).contains("夜行侠"))
    }

    @Test
    fun tagsAreAddedOnceAndDeletedAndTheSignatureIsSaved() {
        val activity = information("13800000002")
        click(activity, "编辑个性标签", 6)
        val tags = top(activity)
        assertTrue(tags is EditPersonalityTagFragment)
        assertTrue(shown(activity).containsAll(listOf("电音", "摄影")))
        // The checks run in order: an empty tag is refused first, then a tag equal to an existing
        // one. Each gives its own toast and stores nothing.
        click(tags, R.id.save)
        assertEquals("个人标签不能为空", toast())
        text(tags, R.id.personalized_tag, "电音")
        click(tags, R.id.save)
        assertEquals("个性标签不能重复", toast())
        text(tags, R.id.personalized_tag, "夜跑")
        click(tags, R.id.save, 8)
        // Tags are stored as one JSON array string, and a new tag is appended, so [电音, 摄影] plus 夜跑
        // gives the three in that order.
        assertEquals("[\"电音\",\"摄影\",\"夜跑\"]", user("13800000002").label)
        assertTrue(shown(activity).contains("夜跑"))
        // Tapping a shown tag deletes it, and removing the middle one keeps the rest in order.
        click(activity, "摄影", 8)
        assertEquals("[\"电音\",\"夜跑\"]", user("13800000002").label)
        click(activity, "电音", 8)
        click(activity, "夜跑", 8)
        // With all three deleted the same editor still accepts a new tag, which becomes the
        // array's only element.
        text(tags, R.id.personalized_tag, "桌游")
        click(tags, R.id.save, 8)
        assertEquals("[\"桌游\"]", user("13800000002").label)
        click(tags, R.id.back_btn)

        click(activity, "修改个性签名", 6)
        val slogan = top(activity)
        assertTrue(slogan is ModifyPersonalSignatureFragment)
        assertTrue(shown(activity).contains("一起去蹦迪"))
        // A signature of a single space is refused as empty, so blank input counts as missing.
        text(slogan, R.id.personal_signature, " ")
        click(slogan, R.id.save)
        assertEquals("个人签名不能为空", toast())
        text(slogan, R.id.personal_signature, "今晚不醉不归")
        click(slogan, R.id.save, 8)
        assertEquals("今晚不醉不归", user("13800000002").slogan)
        assertTrue(top(activity) is MyInformationFragment)
    }

    @Test
    fun backgroundImageUploadsAPickedPhoto() {
        // A 40 by 30 PNG is written to the public Pictures folder before the app starts, so the
        // picker has an image to list.
        val photos = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
        File(photos, "party.png").outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val activity = information("13800000003")
        click(activity, "上传背景图片", 6)
        val upload = top(activity)
        assertTrue(upload is UploadBackgroundImageFragment)
        click(upload, R.id.fiv)
        val pick = shadowOf(activity).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(PictureSelectorActivity::class.java, pick.intent).setup().get()
        val grid = views(picker.window.decorView).filterIsInstance<GridView>().single()
        grid.performItemClick(grid.adapter.getView(1, null, grid), 1, 1L)
        views(picker.window.decorView).filterIsInstance<TextView>().single { it.text == "完成(1/1)" }.performClick()
        idle(6)
        assertTrue(picker.isFinishing)
        // The picker ran as its own activity, so its result code and intent are handed back by
        // hand, paired with the request intent that started it.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        idle(2)
        click(upload, R.id.save, 12)
        assertEquals("修改成功", toast())
        assertTrue(top(activity) is MyInformationFragment)
        assertTrue(user("13800000003").backgroundImage.toString(), user("13800000003").backgroundImage.toString().contains("images/"))
    }

    @Test
    fun aRemovedBackgroundAndARemovedPickSaveNoneAndTheHomepageStillOpens() {
        val activity = information("13800000002")
        click(activity, "上传背景图片", 6)
        val upload = top(activity)
        // Delete is tapped before any pick, and a picked photo is then removed again. The save
        // therefore sends no image, and the record holds the empty JSON array.
        click(upload, R.id.iv_del)
        click(upload, R.id.fiv)
        pickPhotos(activity, 1)
        click(upload, R.id.iv_del)
        click(upload, R.id.save, 12)
        assertEquals("修改成功", toast())
        assertEquals("[]", user("13800000002").backgroundImage)
        click(top(activity), R.id.back_btn)
        // The homepage must still open from the account's own nickname when no background image is
        // stored.
        click(activity, "小鹿", 8)
        assertTrue(top(activity) is MeHomepageFragment)
    }

}
