package com.elrebex.base.model;

import java.io.Serializable;
import java.util.List;

/**
 * mask_contours	Array[Array]	否	mask轮廓信息，其中每个元素Array是一个轮廓，该轮廓又由若干个xy坐标点组成，如[1.0,2.5]表示轮廓上的任意一点。每一个元素为一个Array，Array中可以1到任意组xy坐标点
 * score	Number	是	实例预测得分
 * cls_name	String	是	实例预测分类
 * box	Array	是	实例在图片中的包围盒（矩形），包围盒格式为[x1, y1, x2, y2]，4个元素值分别表示左上角横坐标、左上角纵坐标、右下角横坐标、右下角纵坐标
 */
public class AIInstanceSegmentContent implements Serializable
{
    /**
     * Nested lists: contours, then points, then [x, y] floats.
     */
    public List<List<List<Float>>> mask_contours;    //mask轮廓信息，其中每个元素Array是一个轮廓，该轮廓又由若干个xy坐标点组成，如[1.0, 2.5]表示轮廓上的任意一点
    public float score;                      //实例预测得分
    public String cls_name;                  //实例预测分类
    /**
     * Expected to hold four values in the order x1, y1, x2, y2.
     */
    public List<Float> box;                  //实例在图片中的包围盒（矩形），包围盒格式为[x1, y1, x2, y2]，4个元素值分别表示左上角横坐标、左上角纵坐标、右下角横坐标、右下角纵坐标
}
