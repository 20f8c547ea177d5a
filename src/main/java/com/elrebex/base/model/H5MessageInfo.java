package com.elrebex.base.model;

import java.io.Serializable;

/**
 * H5消息请求结果
 */
public class H5MessageInfo implements Serializable
{
    // 消息类URL
    public String messageUrl;
}
