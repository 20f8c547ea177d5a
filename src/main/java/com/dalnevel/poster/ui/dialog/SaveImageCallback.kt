/*
 * Once the save request succeeds, writes the held bitmap to the album with a marker chosen from
 * the user's and the item's status, then shows a toast.
 */
package com.dalnevel.poster.ui.dialog

import android.graphics.Bitmap
import com.dalnevel.poster.DesignApplication
import com.dalnevel.poster.net.ApiRequest
import com.dalnevel.poster.utils.ImageSaveUtil
import com.dalnevel.poster.utils.ToastUtil
import com.dalnevel.poster.response.TemplateModel
import com.dalnevel.poster.user.UserCache
import h.d_2
import h.t

/**
 * Comment:保存图片成功监听器
 */
class SaveImageCallback(val bitmap: Bitmap):ApiRequest.RequestCallback {

    /**
     * A VIP user from UserCache gets NONE_MARKER whatever the item's isBuy or isVip values are.
     */
    override fun onResponse(call: d_2<*>?, response: t<*>?, data: Any?, i: Any?) {
        val item = data as TemplateModel.ListBean
        //保存图片
        if(UserCache.getInstance().isVip()) {
            //会员
            ImageSaveUtil.saveToAlbum(DesignApplication.getContext(), bitmap, ImageSaveUtil.SaveMarker.NONE_MARKER)
        }else {
            // For a non-VIP user, the order of checks decides the marker. A bought item (isBuy 1)
            // gets no marker even if isVip is also 1. Otherwise a VIP item gets BIG_MARKER and any
            // other item gets SMALL_MARKER.
            if (item.isBuy == 1) {
                ImageSaveUtil.saveToAlbum(DesignApplication.getContext(), bitmap, ImageSaveUtil.SaveMarker.NONE_MARKER)
            }else if(item.isVip == 1) {
                ImageSaveUtil.saveToAlbum(DesignApplication.getContext(), bitmap, ImageSaveUtil.SaveMarker.BIG_MARKER)
            } else {
                ImageSaveUtil.saveToAlbum(DesignApplication.getContext(), bitmap, ImageSaveUtil.SaveMarker.SMALL_MARKER)
            }
        }
        ToastUtil.show("图片保存成功，请到相册查看")
    }

    override fun onFailure(call: d_2<*>?, t: Throwable?, i: Any?) {
    }

}
