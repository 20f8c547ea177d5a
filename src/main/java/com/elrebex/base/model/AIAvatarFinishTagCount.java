/*
 * Serializable holder for a single unread-message count.
 */
package com.elrebex.base.model;

import java.io.Serializable;

public class AIAvatarFinishTagCount implements Serializable
{
    public int count;  //未读的AI形象生成成功消息数
}
