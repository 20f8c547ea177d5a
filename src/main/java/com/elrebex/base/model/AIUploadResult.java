/*
 * Serializable upload reply holding a task id and an image URL.
 */
package com.elrebex.base.model;

import java.io.Serializable;

/**
 * 已拍照片上传返回内容
 */
public class AIUploadResult implements Serializable
{
    public String taskId;
    public String imgUrl;
}
