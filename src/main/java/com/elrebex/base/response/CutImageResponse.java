/*
 * Holds only the task id, with no setter.
 */
package com.elrebex.base.response;

/**
 * 提交图片处理任务的返回，之后用taskId轮询结果
 */
public class CutImageResponse {
    private String taskId;

    public String getTaskId() {
        return taskId;
    }
}
