/*
 * Carries one ChatMessage in a public final field that is set once in the constructor.
 */
package com.rensalix.yelli.event;

import com.rensalix.yelli.notificationservice.ChatMessage;

public class UpdateMessageOnChatScreenEvent {

    public final ChatMessage    chatMessage;


    public UpdateMessageOnChatScreenEvent(ChatMessage message) {
        chatMessage = message;
    }
}
