/*
 * Records which account types are bound, the bound phone number and the current login type as
 * text.
 */
package com.dalnevel.poster.model;

import java.io.Serializable;

public class BindMessageModel implements Serializable {
    public boolean isBindPhone;
    public boolean isBindWechat;
    public boolean isBindSina;
    public boolean isBindQQ;
    public String  phoneNumber;
    public String nowLoginType;
}
