/*
 * When run, sends the callback's works list back to its fragment to start the next poll for
 * generating videos.
 */
package com.dalnevel.poster.fragment

class RefreshRunnable(private val callback: TemplateListCallback) : Runnable {
    override fun run() {
        callback.fragment.dispatchGeneratingVideos(callback.list)
    }
}
