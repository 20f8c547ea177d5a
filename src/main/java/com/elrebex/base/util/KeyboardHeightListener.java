/*
 * Callback that receives a measured keyboard height and the current screen orientation.
 */
package com.elrebex.base.util;

/**
 * 键盘高度监听器
 *
 */
public interface KeyboardHeightListener {
    void onKeyboardHeightChanged(int height, int orientation);
}
