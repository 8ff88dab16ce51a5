package com.rensalix.yelli.notificationservice;

/**
 * One chat message. strTime is the send time in epoch milliseconds, as text.
 */
public class ChatMessage {

    private String strSenderId;
    private String strMessage;
    private String strTime;

    public ChatMessage() {
    }

    public ChatMessage(String senderId, String message, String time) {
        this.strSenderId = senderId;
        this.strMessage = message;
        this.strTime = time;
    }

    public String getStrSenderId() {
        return strSenderId;
    }

    public String getStrMessage() {
        return strMessage;
    }

    public String getStrTime() {
        return strTime;
    }

}
