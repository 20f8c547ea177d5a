package com.elrebex.base.model;

import java.io.Serializable;

/**
 * 会话结果
 */
public class HandleChatResult implements Serializable
{
    // 角色
    public String role;
    // 会话内容
    public String content;
    // 分组ID
    public long groupId;
    // 结束会话标志
    public String finishReason;
}
