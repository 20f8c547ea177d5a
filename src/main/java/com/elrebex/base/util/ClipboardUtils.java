/*
 * Reads, writes and clears the system clipboard through the ClipboardManager service, which each
 * call looks up again from the given Context. Reading returns only the first item's text. Writing
 * replaces the primary clip with a single plain-text item. Each method does nothing when the
 * service lookup returns null.
 */
package com.elrebex.base.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

public class ClipboardUtils {
    /**
     * 清空剪切板
     * @param context
     */
    public static void clearClipboard(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // Exceptions from either clipboard call are swallowed, so a failed clear gives the
            // caller no signal.
            try {
                ClipData data = clipboard.getPrimaryClip();
                clipboard.setPrimaryClip(data);
                clipboard.setText(null);
            } catch (Exception e) {

            }
        }
    }
    
    /**
     * 获取剪切板文字
     * @param context
     * @return
     */
    public static String getClipboardText(Context context) {
        String clipboardText = "";
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clipData = clipboard.getPrimaryClip();
            // Only item 0 is read and any other items are ignored; a missing clip, item or text
            // leaves the empty-string default.
            if (clipData != null && clipData.getItemCount() > 0) {
                ClipData.Item item = clipData.getItemAt(0);
                if (item != null && !TextUtils.isEmpty(item.getText())) {
                    clipboardText = item.getText().toString();
                }
            }
        }
        return clipboardText;
    }

    public static void copyText(Context context, String text) {
        // Null or empty text returns early and leaves the clipboard as it was.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            try {
                ClipData clipData = ClipData.newPlainText("Label", text);
                clipboardManager.setPrimaryClip(clipData);
            } catch (Exception e) {

            }
        }
    }
}
