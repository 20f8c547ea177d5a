/*
 * Wraps text in an HTML font tag of the given color, turning spaces into &nbsp; and newlines into
 * <br> so the layout survives HTML rendering.
 */
package com.elrebex.base.util;

public class HtmlUtils {
    /**
     * 使用指定颜色修饰文本
     */
    public static String wrapWithFontColor(String color, String text) {
        StringBuilder htmlString = new StringBuilder();

        //设置颜色
        htmlString.append("<font color=").append(color).append(">");
        //设置文本
        htmlString.append(text.replace(" ", "&nbsp;").replace("\n", "<br>"));
        //结束
        htmlString.append("</font>");

        return htmlString.toString();
    }
}
