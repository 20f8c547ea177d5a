/*
 * Holds the string ID of one chat session as a serializable value.
 */
package com.elrebex.base.model;

import java.io.Serializable;

/**
 * 会话的ID
 */
public class HandleChatID implements Serializable
{
    public String chatId;
}
