/*
 * Holds the fields detected in a template, each as a name/value pair, and builds them from JSON
 * text or a JSON file with Gson. The file path reads the whole file and hands the text to the
 * string parser.
 */
package com.dalnevel.poster.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;

public class DesignTemplateDetectInfo implements Serializable {
    public DetectItem company;
    public DetectItem brand;
    public DetectItem address;
    public DetectItem personName;
    public DetectItem mobile;
    public DetectItem wechat;
    public DetectItem areaCode;
    public DetectItem logo;
    public DetectItem qrcode;
    public DetectItem qq;
    public DetectItem email;
    public DetectItem website;
    public DetectItem telephone;

    public static class DetectItem implements Serializable {
        public String name;
        public String value;
    }

    /**
     * Returns null for a missing file. Lines are joined with no separator, and on a read error the
     * stack trace is printed and whatever was read so far is parsed.
     */
    public static DesignTemplateDetectInfo parseFromJsonFile(String jsonFilePath) {
        File file = new File(jsonFilePath);
        if (!file.exists()) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fis));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs outside the try, so a JSON syntax error from Gson reaches the caller.
        return parseFromJsonString(sb.toString());
    }

    public static DesignTemplateDetectInfo parseFromJsonString(String jsonString) {
        // Null or empty text gives null; keys absent from the JSON leave the matching fields null.
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        if (gson == null) {
            return null;
        }

        return gson.fromJson(jsonString, DesignTemplateDetectInfo.class);
    }
}
