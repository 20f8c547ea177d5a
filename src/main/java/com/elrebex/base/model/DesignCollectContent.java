/*
 * Wraps a collected item whose payload arrives as a raw JSON object in detail, together with the
 * collect record's own id, kind code and target id. detailToDesignContent picks a template or
 * works class from type, parses detail into it once and caches the result. Almost every accessor
 * delegates to that cached object and returns a fixed default when there is none. Serialization
 * writes detail by hand as JSON text, so the field list and the two stream hooks must stay in
 * step.
 */
package com.elrebex.base.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamField;
import java.util.List;

public class DesignCollectContent extends DesignContent
{
    public long collectId;
    public int type;
    public long typeId;
    public double sort;
    /**
     * Raw payload that both cached objects are parsed from; a null here makes every delegating
     * accessor return its default.
     */
    public JsonObject detail;

    /**
     * Lazily filled by detailToDesignContent and listed in serialPersistentFields, so a
     * deserialized copy keeps the parsed object and any flag changes made on it.
     */
    private DesignTemplateContent templateDetail;
    private DesignWorksContent worksDetail;

    /**
     * Only these fields go through defaultWriteObject; detail is left out and written separately,
     * so a new field that must survive serialization has to be added here.
     */
    private static final ObjectStreamField[] serialPersistentFields = {
            new ObjectStreamField("collectId", long.class),
            new ObjectStreamField("type", int.class),
            new ObjectStreamField("typeId", long.class),
            new ObjectStreamField("sort", double.class),
            new ObjectStreamField("templateDetail", DesignTemplateContent.class),
            new ObjectStreamField("worksDetail", DesignWorksContent.class)
    };

    public DesignCollectContent()
    {
    }

    private void writeObject(ObjectOutputStream out) throws IOException
    {
        // Default fields first, then the JSON string; readObject must read in exactly this order
        // or the stream will not line up.
        out.defaultWriteObject();
        out.writeObject(detail == null ? null : detail.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        // A null detail was written as a null object, so it reads back as null rather than as an
        // empty JSON object.
        String json = (String) in.readObject();
        detail = json == null ? null : new Gson().fromJson(json, JsonObject.class);
    }

    /**
     * Returns null when detail is null or type is anything other than 1, 2 or 3. Types 1 and 3 map
     * to DesignTemplateContent and type 2 to DesignWorksContent. Parsing happens only on the first
     * call, and later calls return the same instance. Setters therefore change the cached object,
     * not detail: with type 3, setCollect(true) sets the cached template's isCollect to 1, while
     * the detail JSON keeps its old value.
     */
    public DesignContent detailToDesignContent()
    {
        if(detail == null)
        {
            return null;
        }

        DesignContent targetContent = null;
        //海报和H5模板
        if(1 == type || 3 == type)
        {
            if(templateDetail == null)
            {
                Gson gson = new Gson();
                templateDetail = gson.fromJson(detail, DesignTemplateContent.class);
            }
            targetContent = templateDetail;
        }
        //用户作品
        else if(2 == type)
        {
            if(worksDetail == null)
            {
                Gson gson = new Gson();
                worksDetail = gson.fromJson(detail, DesignWorksContent.class);
            }
            targetContent = worksDetail;
        }

        return targetContent;
    }

    @Override
    public long getID()
    {
        // The collect record's own id; getConcreteID returns typeId, the id of the collected
        // template or work.
        return collectId;
    }

    @Override
    public long getConcreteID()
    {
        return typeId;
    }

    @Override
    public long getUserID()
    {
        DesignContent content = detailToDesignContent();
        // Delegation pattern used below: when there is no parsed content, numbers fall back to 0,
        // strings to "", booleans to false, and setters do nothing.
        return content == null ? 0 : content.getUserID();
    }

    @Override
    public long getTemplateID()
    {
        DesignContent content = detailToDesignContent();
        return content == null ? 0 : content.getTemplateID();
    }

    @Override
    public String getResDomain()
    {
        DesignContent content = detailToDesignContent();
        return content == null ? "" : content.getResDomain();
    }

    @Override
    public int getDesignType()
    {
        DesignContent content = detailToDesignContent();
        return content == null ? 0 : content.getDesignType();
    }

    @Override
    public String getCover()
    {
        DesignContent content = detailToDesignContent();
        return content == null ? "" : content.getCover();
    }

    public String getPreviewImageURL()
    {
        DesignContent content = detailToDesignContent();
        return content == null ? "" : content.getPreviewImageURL();
    }

    public String getName()
    {
        DesignContent content = detailToDesignContent();
        return content == null ? "" : content.getName();
    }

    public void setCollect(boolean isCollect)
    {
        DesignContent content = detailToDesignContent();
        if(content != null)
        {
            content.setCollect(isCollect);
        }
    }

    public boolean isCollect()
    {
        DesignContent content = detailToDesignContent();
        return content != null && content.isCollect();
    }

    public boolean isBuy()
    {
        DesignContent content = detailToDesignContent();
        return content != null && content.isBuy();
    }

    @Override
    public void setBuy(boolean isBuy)
    {
        DesignContent content = detailToDesignContent();
        if(content != null)
        {
            content.setBuy(isBuy);
        }
    }

    public boolean isVip()
    {
        DesignContent content = detailToDesignContent();
        return content != null && content.isVip();
    }

    public List<? extends DesignContentItem> getItemList()
    {
        DesignContent content = detailToDesignContent();
        // Gives null, not an empty list, when there is no parsed content.
        return content == null ? null : content.getItemList();
    }

    @Override
    public boolean isLocal()
    {
        DesignContent content = detailToDesignContent();
        return content != null && content.isLocal();
    }

    @Override
    public void setLocal(boolean isLocal)
    {
        DesignContent content = detailToDesignContent();
        if(content != null)
        {
            content.setLocal(isLocal);
        }
    }

    @Override
    public void setName(String name)
    {
        DesignContent content = detailToDesignContent();
        if(content != null)
        {
            content.setName(name);
        }
    }

    @Override
    public void setEditState(int editState)
    {
        DesignContent content = detailToDesignContent();
        if(content != null)
        {
            content.setEditState(editState);
        }
    }

    @Override
    public int getEditState()
    {
        DesignContent content = detailToDesignContent();
        return content == null ? 0 : content.getEditState();
    }

    @Override
    public int getSizeType()
    {
        DesignContent content = detailToDesignContent();
        // The fallback here is 1, unlike the 0 used by the other numeric accessors.
        return content == null ? 1 : content.getSizeType();
    }

    @Override
    public int getWidthMM()
    {
        DesignContent content = detailToDesignContent();
        return content == null ? 0 : content.getWidthMM();
    }

    @Override
    public int getHeightMM()
    {
        DesignContent content = detailToDesignContent();
        return content == null ? 0 : content.getHeightMM();
    }

    @Override
    public int getBleedMM()
    {
        DesignContent content = detailToDesignContent();
        return content == null ? 0 : content.getBleedMM();
    }

    @Override
    public int getShareType()
    {
        DesignContent content = detailToDesignContent();
        return content == null ? 0 : content.getShareType();
    }

    @Override
    public int getWidth()
    {
        DesignContent content = detailToDesignContent();
        return content == null ? 0 : content.getWidth();
    }

    @Override
    public int getHeight()
    {
        DesignContent content = detailToDesignContent();
        return content == null ? 0 : content.getHeight();
    }

    @Override
    public long getTeamID()
    {
        DesignContent content = detailToDesignContent();
        return content == null ? 0 : content.getTeamID();
    }
}
