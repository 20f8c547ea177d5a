/*
 * Serializable app configuration made of int feature switches plus nested payment and ad settings.
 * A new instance starts with enable_extract_material, enable_h5 and both PayCfg switches at 1 and
 * every other switch at 0.
 */
package com.elrebex.base.model;

import java.io.Serializable;

public class AppConfig implements Serializable
{
    public int    examine;                  // 审核开关,0 代表正常状态，1 代表审核中
    public String search_keyword;// 搜索关键词
    public int enable_extract_material = 1;  //是否启用抠图素材功能
    public int enable_vip_unlock_prompt; //是否启用会员解锁提示
    public int enable_remove_wmk_logo;  //是否启用去水印功能
    public int enable_guide_vip;        //是否启用引导会员弹窗
    public int enable_h5 = 1;               //是否启用H5入口
    public int enable_ai;               //是否启用AI功能
    public int enable_ai_photo2cartoon; //是否启用AI照片转卡通
    public int enable_ai_background;    //是否启用AI背景
    public int enable_ai_painting;      //是否启用AI绘画
    public int enable_ai_avatar;        //是否启用AI形象
    public int enable_ai_enhancer;      //是否启用画质增强
    public int enable_ai_writing;      //是否启用AI文案

    /**
     * Both nested blocks start null, so code that reads them has to check for null first.
     */
    public PayCfg paycfg;               //支付配置
    public AdCfg adcfg;                 //广告配置

    public static class PayCfg
    {
        public int enable_vip = 1;            //是否启用会员
        public int enable_single_payment = 1; //是否启用单次购买
    }

    public static class AdCfg
    {
        public String gdt_appid;              //广点通appid
        public String gdt_ad_splash;          //启动页id
        public String gdt_ad_interstitial;    //首页插屏id
        public String gdt_ad_exit;            //首页退出id
    }
}
