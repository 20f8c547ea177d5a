/*
 * Receives a Boolean render result for a text element and, only when it is false and the content
 * has both a font name and text, asks ApiManager for typeface URLs matching that name and text,
 * handing the reply to a TypefaceQueryCallback that reads the content and controller held here.
 */
package com.elrebex.base.edit;

import android.text.TextUtils;

import com.elrebex.base.edit.model.CanvasTextContent;

import app.network.ApiManager;

class FontCheckCallback implements CanvasRenderer.RenderCallback<Boolean> {

    final CanvasEditController editController;
    final CanvasTextContent content;

    @Override
    public void accept(Boolean t) {
        if (!t && !TextUtils.isEmpty(content.textFontName) && !TextUtils.isEmpty(content.text)) {
            ApiManager.getInstance().fetchTypefaceUrls(content.textFontName, content.text)
                    .subscribe(new TypefaceQueryCallback(this));
        }
    }

    FontCheckCallback(CanvasEditController editController, CanvasTextContent content) {
        this.editController = editController;
        this.content = content;
    }
}
