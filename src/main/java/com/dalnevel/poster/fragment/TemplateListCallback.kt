/*
 * Handles one poll of video generation states. For each returned entry it copies status, finish
 * time and URLs onto the works with the same id, raises that work's shown progress and refreshes
 * its row. Progress is kept between polls in the fragment's generatingVideos map, keyed by work
 * id. A successful, non-empty poll schedules the next one after 3 seconds through RefreshRunnable.
 */
package com.dalnevel.poster.fragment

import com.dalnevel.poster.model.VideoTemplateContent
import com.dalnevel.poster.network.ApiCallback
import com.dalnevel.poster.response.BaseListResponse
import com.dalnevel.poster.response.WorksListModel

class TemplateListCallback(
    val fragment: TemplateFragment,
    val list: List<WorksListModel.ListBean>
) : ApiCallback<BaseListResponse<VideoTemplateContent>>() {

    override fun onError(e: Throwable?) {
        super.onError(e)
    }

    override fun onSuccess(response: BaseListResponse<VideoTemplateContent>) {
        // A failed or empty response returns before rescheduling, so polling stops there; onError
        // does not reschedule either.
        if (!response.isSucceed || response.resultList == null) return
        val res = response.resultList.list
        if (res == null || res.isEmpty()) return
        res.forEach { t ->
            list.forEach { any ->
                if (any.workId == t.videoId) {
                    any.generateStatus = t.generateStatus
                    any.finishTimeStamp = t.finishTimeStamp
                    any.videoUrl = t.videoUrl
                    any.imgUrl = t.previewImg
                    any.previewImgUrl = t.previewImg
                    any.jsonUrl = t.jsonUrl

                    // 进度处理
                    val progress = fragment.generatingVideos[any.workId]
                    // Progress takes the larger of the stored and current values and then grows by
                    // 15 each poll; for example, stored 30 and current 0 give 30, then 45, which
                    // is stored back.
                    progress?.let {
                        if (any.progress < it) {
                            any.progress = it
                        }
                    }
                    any.progress += 15
                    fragment.generatingVideos[any.workId] = any.progress
                    val position = fragment.adapter!!.items.indexOf(any)
                    // If this item is not in the adapter, only this item is skipped.
                    if (position < 0) return@forEach
                    fragment.adapter?.notifyItemChanged(position)
                }
            }
        }

        // Posting a new runnable that wraps this same callback repeats the poll with the same
        // works list.
        fragment.handler.postDelayed(RefreshRunnable(this), 3000)
    }
}
