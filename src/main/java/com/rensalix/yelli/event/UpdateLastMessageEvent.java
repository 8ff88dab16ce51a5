/*
 * Carries one ChatMessage in a public final field that the constructor sets once.
 */
package com.rensalix.yelli.event;

import com.rensalix.yelli.notificationservice.ChatMessage;

public class UpdateLastMessageEvent {

    public final ChatMessage    chatMessage;


    public UpdateLastMessageEvent(ChatMessage message) {
        chatMessage = message;
    }
}
