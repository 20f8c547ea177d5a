/*
 * Delivers the loaded text and the task's fields to the window's template listener.
 */
package com.dalnevel.poster.ui.popupWindow

internal class JsonResultPoster(
    private val task: JsonFileLoadTask,
    private val json: String
) : Runnable {

    override fun run() {
        // The listener is checked when this runs, so nothing happens if none is set.
        if (task.view.textTemplateListener != null) {
            task.view.textTemplateListener!!.onTextTemplateSelected(task.id, task.pageIndex, json, task.tagName, task.tagValue)
        }
    }
}
