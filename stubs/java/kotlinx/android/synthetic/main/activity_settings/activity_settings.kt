// Stands in for the kotlin-android-extensions plugin (kotlinx.android.synthetic) for layout activity_settings.
package kotlinx.android.synthetic.main.activity_settings

import com.elrebex.base.R

/**
 * Each property repeats findViewById on every access and throws through !! when the id is not in
 * the current layout. The kotlin-android-extensions plugin caches found views per activity and
 * returns null for a missing view instead of throwing.
 */
val android.app.Activity.imgv_recommend: android.view.View get() = findViewById<android.view.View>(R.id.imgv_recommend)!!
val android.app.Activity.itemAccountManage: com.elrebex.base.ui.widget.SettingItemView get() = findViewById<com.elrebex.base.ui.widget.SettingItemView>(R.id.itemAccountManage)!!
val android.app.Activity.itemInviteCode: com.elrebex.base.ui.widget.SettingItemView get() = findViewById<com.elrebex.base.ui.widget.SettingItemView>(R.id.itemInviteCode)!!
val android.app.Activity.item_about: com.elrebex.base.ui.widget.SettingItemView get() = findViewById<com.elrebex.base.ui.widget.SettingItemView>(R.id.item_about)!!
val android.app.Activity.item_clear_cache: com.elrebex.base.ui.widget.SettingItemView get() = findViewById<com.elrebex.base.ui.widget.SettingItemView>(R.id.item_clear_cache)!!
val android.app.Activity.item_encourage: com.elrebex.base.ui.widget.SettingItemView get() = findViewById<com.elrebex.base.ui.widget.SettingItemView>(R.id.item_encourage)!!
val android.app.Activity.item_feedback: com.elrebex.base.ui.widget.SettingItemView get() = findViewById<com.elrebex.base.ui.widget.SettingItemView>(R.id.item_feedback)!!
val android.app.Activity.item_filing: android.view.View get() = findViewById<android.view.View>(R.id.item_filing)!!
val android.app.Activity.item_multi_language: com.elrebex.base.ui.widget.SettingItemView get() = findViewById<com.elrebex.base.ui.widget.SettingItemView>(R.id.item_multi_language)!!
val android.app.Activity.item_question: com.elrebex.base.ui.widget.SettingItemView get() = findViewById<com.elrebex.base.ui.widget.SettingItemView>(R.id.item_question)!!
val android.app.Activity.item_switch_server: com.elrebex.base.ui.widget.SettingItemView get() = findViewById<com.elrebex.base.ui.widget.SettingItemView>(R.id.item_switch_server)!!
val android.app.Activity.llayout_recommend: android.view.View get() = findViewById<android.view.View>(R.id.llayout_recommend)!!
val android.app.Activity.tvLogout: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tvLogout)!!
