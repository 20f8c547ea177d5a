/*
 * Reads a file to text in a Runnable, then posts it to the main thread through JsonResultPoster,
 * which passes it to the window's listener.
 */
package com.dalnevel.poster.ui.popupWindow

import android.util.Log
import com.dalnevel.poster.DesignApplication
import com.dalnevel.poster.util.FileUtils
import java.io.File

internal class JsonFileLoadTask(
    internal val view: EditQuickInputWindow,
    internal val filePath: String,
    internal val id: Long,
    internal val pageIndex: Int,
    internal val tagName: String?,
    internal val tagValue: Int
) : Runnable {

    override fun run() {
        // Blocking file read, which is why the result is posted back rather than delivered here.
        val json = FileUtils.readFileToString(File(filePath))
        Log.d("loadJsonFileToString", json)
        // Hand the loaded content back to the main thread
        DesignApplication.getInstance().runOnMainThread(JsonResultPoster(this, json))
    }
}
