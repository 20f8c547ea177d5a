/*
 * Describes an icon attached to an edit frame and places it around a layout rectangle.
 * computeBounds picks an anchor on the rectangle from the gravity bits, then centers a box of the
 * icon's size times scale on it, shifted back by the offset times scale.
 */
package com.elrebex.base.edit.view;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

/**
 * 编辑帧的图标
 */
public class EditIcon
{
  /**
   * 图标的宽度
   */
  public int width;
  /**
   * 图标的高度
   */
  public int height;
  /**
   * 图标对应的Drawable对象
   */
  public Drawable drawable;
  /**
   * 图标的偏移量
   */
  public int[] offset;
  /**
   * 图标的位置，对应{@link Gravity}
   */
  public int gravity;

  /**
   * 图标类型
   */
  public int type;


  /**
   * 当前帧边框的显示状态
   */
  public boolean visible;

  /**
   * 位置信息
   */
  public Rect bounds;

  /**
   * A new icon starts visible with a zero offset.
   */
  public EditIcon(int width, int height, Drawable drawable, int gravity, int type)
  {
    this.width = width;
    this.height = height;
    this.drawable = drawable;
    this.gravity = gravity;
    this.offset = new int[]{0, 0};
    this.type = type;
    visible = true;
  }

  /**
   * 根据布局中矩形的大小，同时考虑缩放系数，计算图标的绘制范围
   *
   * @param rect  对应的布局矩形
   * @param scale 缩放因子
   * @return 根据布局矩形的大小，按照缩放系数计算出来的Rect对象
   */
  public Rect computeBounds(Rect rect, float scale)
  {
    // Only LEFT and RIGHT, and TOP and BOTTOM, are tested; any other horizontal or vertical value
    // anchors at the center.
    int x = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
    int hLocation = (Gravity.LEFT == x) ?
            rect.left : (Gravity.RIGHT == x) ? rect.right : rect.centerX();
    int y = gravity & Gravity.VERTICAL_GRAVITY_MASK;
    int vLocation = (Gravity.TOP == y) ?
            rect.top : (Gravity.BOTTOM == y) ? rect.bottom : rect.centerY();
    // The offset is subtracted, so positive values move the icon left and up. For RIGHT|TOP, rect
    // (0,0,200,100), a 40 by 40 icon, scale 1.5 and zero offset, the anchor (200,0) gives
    // (170,-30,230,30), half outside the rectangle.
    return new Rect(
            (int) (hLocation - width * scale / 2 - offset[0] * scale),
            (int) (vLocation - height * scale / 2 - offset[1] * scale),
            (int) (hLocation + width * scale / 2 - offset[0] * scale),
            (int) (vLocation + height * scale / 2 - offset[1] * scale)
    );
  }

  /**
   * 设置图标的偏移量
   *
   * @param offsetX X偏移
   * @param offsetY Y偏移
   */
  public void setOffset(int offsetX, int offsetY)
  {
    offset[0] = offsetX;
    offset[1] = offsetY;
  }
}
