package com.elrebex.base.model;

import java.io.Serializable;

/**
 * 任务的ID
 */
public class HandleTaskID implements Serializable
{
    // 任务ID
    public String taskId;
}
