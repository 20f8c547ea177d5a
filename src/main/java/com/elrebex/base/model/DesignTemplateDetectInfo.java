/*
 * Holds the recognized fields of a detection template, each a DesignDetectItem that Gson fills
 * from JSON and leaves null when its key is absent. Input comes either from a file, which is read
 * line by line into one string, or from text directly; both paths end in parseFromJsonString.
 */
package com.elrebex.base.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;

//智能识别模板信息
public class DesignTemplateDetectInfo implements Serializable
{
    //姓名
    public DesignDetectItem personName;
    //电话区号
    public DesignDetectItem areaCode;
    //电话
    public DesignDetectItem telephone;
    //手机
    public DesignDetectItem mobile;
    //QQ号码
    public DesignDetectItem qq;
    //邮箱
    public DesignDetectItem email;
    //微信号
    public DesignDetectItem wechat;
    //网址
    public DesignDetectItem website;
    //公司
    public DesignDetectItem company;
    //品牌
    public DesignDetectItem brand;
    //地址
    public DesignDetectItem address;
    //logo
    public DesignDetectItem logo;
    //二维码
    public DesignDetectItem qrcode;

    /**
     * Returns null when the file does not exist. If reading fails partway, the error is printed
     * and whatever text was gathered so far is still parsed.
     */
    public static DesignTemplateDetectInfo parseFromJsonFile(String filePath)
    {
        File jsonFile = new File(filePath);
        if (!jsonFile.exists())
        {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        FileInputStream fileInputStream = null;
        try
        {
            fileInputStream = new FileInputStream(jsonFile);
            // InputStreamReader without a charset decodes with the platform default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(fileInputStream));
            String line;
            while ((line = reader.readLine()) != null)
            {
                // Lines are joined with no separator, so line breaks are dropped; JSON permits
                // that between tokens.
                builder.append(line);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs whether or not reading succeeded, so the file handle is released on both paths.
            if (fileInputStream != null)
            {
                try
                {
                    fileInputStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return parseFromJsonString(builder.toString());
    }

    /**
     * Null or empty text gives null. Otherwise Gson maps matching keys onto the fields, and
     * malformed JSON makes fromJson throw JsonSyntaxException, which is not caught here.
     */
    public static DesignTemplateDetectInfo parseFromJsonString(String jsonString)
    {
        if (TextUtils.isEmpty(jsonString))
        {
            return null;
        }

        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        if (gson == null)
        {
            return null;
        }

        return gson.fromJson(jsonString, DesignTemplateDetectInfo.class);
    }
}
