package com.elrebex.base.model;

import java.io.Serializable;
import java.util.List;

/**
 * Detail of an AI avatar record. status holds one of the GENERATE_STATUS_* values.
 */
public class AIAvatarDetail implements Serializable
{
    /**
     * These are static but not final, so any code can reassign them.
     */
    public static int GENERATE_STATUS_WAIT = 0;             //等待生成
    public static int GENERATE_STATUS_PROCESSING = 1;       //处理中
    public static int GENERATE_STATUS_SUCCEED = 2;          //生成成功
    public static int GENERATE_STATUS_FAILED = 3;           //生成失败

    public long aiPortraitId;            //AI形象ID
    public String title;                 //标题
    public List<String> images;          //高清图
    public int nums;                     //数量
    public long createdTime;             //创建时间
    public long dueSec;                  //有效期
    public int status;                   //记录状态：0 等待生成，1 生成中， 2 生成成功， 3 生成失败
    public String failReason;            //失败原因描述
}
