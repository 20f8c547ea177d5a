/*
 * Models one purchasable VIP or AI-avatar product, with display strings and a numeric price split
 * from its price string. Two static lists, wrapped as unmodifiable, hold the built-in overseas
 * subscription and avatar products. Their entries are built with the six-argument constructor,
 * which parses the price at once. getPureWeeklyVipPriceValueOverseas reads the weekly price from
 * the first list. clone copies an entry together with its parsed currency and value, without
 * reparsing.
 */
package com.elrebex.base.model;

import android.text.TextUtils;

import com.elrebex.base.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VipComboContent
{
    /**
     * 有效期id
     **/
    public long id;
    /**
     * 价格
     **/
    public String price;
    /**
     * 价格描述
     **/
    public String priceDesc;
    /**
     * 是否是永久会员
     **/
    public int isForever;
    /**
     * 描述信息，描述信息2
     **/
    public String descr1;
    public String descr2;
    /**
     * 折扣
     **/
    public String discount;
    /**
     * 折扣的价格
     **/
    public String discountPrice;
    /**
     * 名称
     **/
    public String name;
    /**
     * ext
     **/
    public String ext;
    /**
     * Google服务的产品Id
     */
    public String googleProductId;

    public String priceCurrency; //货币类型
    public float priceValue; //价格数值

    //海外周订阅
    public static String OVERSEAS_WEEKLY_SUB_PRODUCT_ID = "weekly_subscribe";
    //海外月订阅
    public static String OVERSEAS_MONTHLY_SUB_PRODUCT_ID = "month_subscribe";
    //海外年订阅
    public static String OVERSEAS_YEARLY_SUB_PRODUCT_ID = "year_subscribe";
    //海外VIP内购
    public static List<VipComboContent> LIST_OF_VIP_OVERSEAS = Collections.unmodifiableList(new ArrayList<VipComboContent>() {{
        // The arguments are product id, name, price, per-week description, descr1 and descr2;
        // descr2 carries the discount label, which is empty for the weekly plan.
        add(new VipComboContent(OVERSEAS_WEEKLY_SUB_PRODUCT_ID, "Weekly", "$3.99", "$3.99/week", "", ""));
        add(new VipComboContent(OVERSEAS_MONTHLY_SUB_PRODUCT_ID, "Monthly-FREE 3Day Trial", "$7.99", "$1.99/week", "", "50%OFF"));
        add(new VipComboContent(OVERSEAS_YEARLY_SUB_PRODUCT_ID, "Yearly-FREE 3Day Trial", "$36.99", "$0.77/week", "", "80%OFF"));
    }});
    //海外AI头像内购
    public static String OVERSEAS_AI_AVATAR_100_PRODUCT_ID = "100_avatar_buy";
    public static String OVERSEAS_AI_AVATAR_50_PRODUCT_ID = "50_avatar_buy";
    /**
     * Adding or removing entries throws UnsupportedOperationException, though each entry's own
     * fields stay writable.
     */
    public static List<VipComboContent> LIST_OF_AI_AVATAR_OVERSEAS = Collections.unmodifiableList(new ArrayList<VipComboContent>(){{
        add(new VipComboContent(OVERSEAS_AI_AVATAR_100_PRODUCT_ID, "100 Avatars", "$3.99", "$3.99", "", ""));
        add(new VipComboContent(OVERSEAS_AI_AVATAR_50_PRODUCT_ID, "50 Avatars", "$2.99", "$2.99", "", ""));
    }});

    /**
     * Sets only the fields passed in; id, isForever, discount, discountPrice and ext keep their
     * defaults, while priceCurrency and priceValue come from parsing price.
     */
    public VipComboContent(String googleProductId, String name, String price, String priceDesc, String descr1, String descr2){
        this.googleProductId = googleProductId;
        this.name = name;
        this.price = price;
        this.priceDesc = priceDesc;
        this.descr1 = descr1;
        this.descr2 = descr2;
        updatePriceCurrencyAndValue();
    }

    /**
     * Returns the weekly product's parsed price, or 0 if no entry has the weekly id;
     * TextUtils.equals makes the id comparison null-safe.
     */
    public static float getPureWeeklyVipPriceValueOverseas() {
        for (VipComboContent vipEntry : LIST_OF_VIP_OVERSEAS) {
            if (TextUtils.equals(vipEntry.googleProductId, OVERSEAS_WEEKLY_SUB_PRODUCT_ID)) {
                return vipEntry.priceValue;
            }
        }
        return 0;
    }

    /**
     * Nothing is parsed when price is empty or the symbol found is empty, and priceValue then
     * keeps its earlier value. Otherwise as many leading characters as the symbol has are dropped
     * and the rest is parsed: with symbol "$", "$3.99" gives 3.99, and an unparsable rest sets 0.
     */
    public void updatePriceCurrencyAndValue() {
        if (!TextUtils.isEmpty(price)) {
            priceCurrency = StringUtils.findCurrencySymbol(price);

            if (!TextUtils.isEmpty(priceCurrency)) {
                try {
                    priceValue = Float.parseFloat(price.substring(priceCurrency.length()));
                } catch (Exception e) {
                    priceValue = 0;
                }
            }
        }
    }

    @Override
    public VipComboContent clone()
    {
        // Uses the no-argument constructor, so nothing is reparsed; priceCurrency and priceValue
        // are copied as they stand.
        VipComboContent vipComboContent = new VipComboContent();
        vipComboContent.id = this.id;
        vipComboContent.price = this.price;
        vipComboContent.priceDesc = this.priceDesc;
        vipComboContent.priceCurrency = this.priceCurrency;
        vipComboContent.priceValue = this.priceValue;
        vipComboContent.isForever = this.isForever;
        vipComboContent.name = this.name;
        vipComboContent.descr1 = this.descr1;
        vipComboContent.descr2 = this.descr2;
        vipComboContent.discount = this.discount;
        vipComboContent.discountPrice = this.discountPrice;
        vipComboContent.googleProductId = this.googleProductId;
        vipComboContent.ext = this.ext;
        return vipComboContent;
    }

    /**
     * Leaves every field at its default and does no price parsing; clone relies on this.
     */
    public VipComboContent(){}
}
