package com.rensalix.yelli.pojo;

import com.rensalix.yelli.notificationservice.ChatMessage;

import java.util.List;

/**
 * Messages between the user and a match, oldest first (getChatHistory, sendMessage).
 */
public class ChatHistoryData extends EntityResponseObject {

    private List<ChatMessage> messages;

    public List<ChatMessage> getMessages() {
        return messages;
    }

}
