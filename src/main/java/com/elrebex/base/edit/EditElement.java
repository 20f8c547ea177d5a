/*
 * Base type for elements placed on a canvas editor. Each element keeps its serialisable content
 * data, a ContentTransformLayout view created at construction, the controller it belongs to and an
 * optional parent group. constructEditElement picks a concrete subclass from the content's type
 * string through EditElementFactory, builds it reflectively and then attaches the content.
 * Property setters write the content data and mirror the value onto the view. appendModifyRecord
 * pushes changes to the controller as PropertyAnimation commands. The placement mode drives both
 * the view's selection state and which view the controller's edit layout treats as selected.
 */
package com.elrebex.base.edit;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import app.animation.PropertyAnimation;
import com.elrebex.base.edit.model.CanvasContent;
import com.elrebex.base.edit.view.ContentTransformLayout;

import java.io.Serializable;

public abstract class EditElement implements Serializable {

    //放置模式
    public static final int MODE_ELEMENT_FREE = 0;//自由放置
    public static final int MODE_ELEMENT_FIXED = 1;//固定放置
    public static final int MODE_ELEMENT_ALWAYS_SELECTED = 2;//永远选中

    //元素类型
    public static final int TYPE_ELEMENT_NULL= 0;
    public static final int TYPE_ELEMENT_PHOTO= 1;
    public static final int TYPE_ELEMENT_SVG= 2;
    public static final int TYPE_ELEMENT_TEXT= 3;
    public static final int TYPE_ELEMENT_MARK = 4;
    public static final int TYPE_ELEMENT_GROUP = 10;

    protected Context mContext;
    protected int mType;  //ElementType
    protected int mMode;
    protected CanvasEditController mEditStage;
    protected CanvasContent mContentData = null;
    protected CanvasEditElementGroup mParentGroup = null;
    /**
     * Created by the constructor; each method that touches the view returns early, or returns a
     * default, when this is null.
     */
    protected ContentTransformLayout mEditView = null;
    protected View mCustomTopView = null;

    protected EditElementListener mEditListener = null;

    /**
     * Starts in free placement mode. Instances made by constructEditElement come from a subclass's
     * two-argument constructor, so that constructor must supply the type.
     */
    public EditElement(Context context, CanvasEditController editStage, int type)
    {
        mContext = context;
        mType = type;
        mEditStage = editStage;
        mMode = MODE_ELEMENT_FREE;
        mEditView = new ContentTransformLayout(context);
    }

    /**
     * Returns null if any argument is null, if the type string has no mapped class, or if
     * reflection fails; otherwise it returns a subclass instance that already holds contentData.
     */
    public static EditElement constructEditElement(Context context, CanvasEditController editStage, CanvasContent contentData)
    {
        EditElement editElement = null;
        if(context == null || editStage == null || contentData == null)
        {
            return editElement;
        }

        Class<? extends EditElement> elementClass = EditElementFactory.getElementClass(contentData.type);
        if(elementClass == null)
        {
            return null;
        }
        try
        {
            // Needs a public (Context, CanvasEditController) constructor on the subclass. Any
            // reflection exception is printed and swallowed, which leaves editElement null.
            editElement = elementClass.getConstructor(Context.class, CanvasEditController.class).newInstance(context, editStage);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if(editElement != null)
        {
            // Content is attached only after construction, so subclass constructors run without
            // content data.
            editElement.setContentData(contentData);
        }

        return editElement;
    }

    public abstract void setPosition(float x, float y);
    public abstract void setRotation(float rotation);
    public abstract void setScale(float scaleX, float scaleY);
    public abstract void renderEditView();

    public CanvasContent getContentData()
    {
        return mContentData;
    }

    public void setContentData(CanvasContent content){
        mContentData = content;
    }

    public int getElementType()
    {
        return mType;
    }

    public CanvasEditElementGroup getParentGroup()
    {
        return mParentGroup;
    }

    public void setParentGroup(CanvasEditElementGroup parentGroup)
    {
        mParentGroup = parentGroup;
    }

    public ContentTransformLayout getEditView()
    {
        return mEditView;
    }

    public View getCustomTopView()
    {
        return mCustomTopView;
    }

    public int getMode() {
        return mMode;
    }

    public CanvasEditController getEditStage() {
        return mEditStage;
    }

    /**
     * No command is recorded without a controller, with a null value, or when the values are equal
     * by equals. For example, an old value of 0.5f and a new value of 0.5f push nothing.
     */
    public <T> void appendModifyRecord(int propertyId, T oldValue, T newValue)
    {
        if(mEditStage == null)
        {
            return;
        }

        if(oldValue == null || newValue == null || oldValue.equals(newValue))
        {
            return;
        }

        // The element itself is passed in, so the command can target this element's propertyId
        // when it runs.
        PropertyAnimation<T> animation = new PropertyAnimation<>(mContext, this, propertyId, oldValue, newValue);
        mEditStage.pushCommand(animation);
    }

    public void setCustomTopView(View customTopView) {
        // Without an edit view the custom view is not stored either, and getCustomTopView keeps
        // its previous value.
        if(mEditView == null)
        {
            return;
        }
        mCustomTopView = customTopView;
        mEditView.setForegroundView(mCustomTopView);
    }

    /**
     * The mode is stored first, even if it is none of the three constants; only the three known
     * modes change the view's selection state.
     */
    public void setMode(int mode) {
        mMode = mode;
        if(mMode == MODE_ELEMENT_FREE)
        {
            if(mEditView != null)
            {
                //恢复为普通的选中或未选中状态
                int selectedState = mEditView.getSelectedState();
                // Going back to free mode maps state 10 to 1 and 11 to 0. Any other state is left
                // as it is.
                if(10 == selectedState)
                {
                    mEditView.setSelectedState(1);
                }
                else if(11 == selectedState)
                {
                    mEditView.setSelectedState(0);
                }
            }
        }
        else if(MODE_ELEMENT_FIXED == mMode)
        {
            if(mEditStage != null && mEditStage.getEditLayout() != null)
            {
                //如果元素是选中图层，则取消选中
                if(mEditView == mEditStage.getEditLayout().getSelectedEditView())
                {
                    mEditStage.getEditLayout().setSelectedEditView(null);
                }
            }

            //固定状态
            if(mEditView != null)
            {
                mEditView.setSelectedState(11);
            }

        }
        else if(MODE_ELEMENT_ALWAYS_SELECTED == mMode)
        {
            //选中元素
            if(mEditStage != null && mEditStage.getEditLayout() != null)
            {
                // The always-selected mode makes this view the layout's selected view before
                // marking it with state 10.
                mEditStage.getEditLayout().setSelectedEditView(mEditView);
            }

            if(mEditView != null)
            {
                mEditView.setSelectedState(10);
            }
        }
    }

    public boolean getLinkageEnable()
    {
        if(mEditView == null)
        {
            return false;
        }

        return mEditView.getLinkageEnable();
    }

    public void setRestrictTransformEnable(boolean enable)
    {
        if(mEditView == null)
        {
            return;
        }

        mEditView.setRestrictTransformEnable(enable);
    }

    public void setLinkageEnable(boolean enable)
    {
        if(mEditView == null)
        {
            return;
        }

        mEditView.setLinkageEnable(enable);
    }

    public boolean getLongClickEnable()
    {
        if(mEditView == null)
        {
            return false;
        }

        return mEditView.getLongClickEnable();
    }

    public void setLongClickEnable(boolean enable)
    {
        if(mEditView == null)
        {
            return;
        }

        mEditView.setLongClickEnable(enable);
    }

    public void setDirectImageTransformEnable(boolean enable)
    {
        if(mEditView == null)
        {
            return;
        }
        // Only photo elements react. Enabling also turns off the edit layout's content transform;
        // disabling leaves the layout unchanged.
        if(mType == TYPE_ELEMENT_PHOTO)
        {
            mEditView.setDirectImageTransformEnable(enable);

            if(enable)
            {
                mEditStage.getEditLayout().setContentTransformEnable(false);
            }
        }
    }

    public boolean getDirectImageTransformEnable()
    {
        if(mEditView == null)
        {
            return false;
        }
        if(mType == TYPE_ELEMENT_PHOTO)
        {
            return mEditView.getDirectImageTransformEnable();
        }

        return false;
    }

    public void setName(String name) {
        // Null or empty names are ignored, so an existing name cannot be cleared through this
        // method.
        if(mContentData == null || TextUtils.isEmpty(name))
        {
            return;
        }

        mContentData.name = name;
    }

    public int getZOrder()
    {
        // Without content data the getters below fall back to z-order 0, name "", custom data null
        // and opacity 1.0.
        return mContentData == null ? 0 : mContentData.zorder;
    }

    public String getName()
    {
        return mContentData == null ? "" : mContentData.name;
    }

    public String getCustomData() {
        return mContentData == null ? null : mContentData.customData;
    }

    public void setCustomData(String customData) {
        if(mContentData != null)
        {
           mContentData.customData = customData;
        }
    }

    public void setOpacity(float opacity)
    {
        if(mEditView == null || mContentData == null)
        {
            return;
        }

        // Only values from 0 to 1, ends included, are accepted; for example, 1.2 is ignored
        // without any change.
        if(opacity < 0.0f || opacity > 1.0f)
        {
            return;
        }

        // The content data and the view are updated together so the stored opacity matches what is
        // drawn.
        mContentData.opacity = opacity;
        mEditView.setContentOpacity(opacity);
    }

    public void setEditListener(EditElementListener editListener) {
        mEditListener = editListener;
    }

    public float getOpacity()
    {
        return mContentData == null ? 1.0f : mContentData.opacity;
    }
}
