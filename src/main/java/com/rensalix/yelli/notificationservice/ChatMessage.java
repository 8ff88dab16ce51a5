package com.rensalix.yelli.notificationservice;

/**
 * One chat message. strTime is the send time in epoch milliseconds, as text.
 */
public class ChatMessage {

    private String strSenderId;
    private String strSenderName;
    private String strMessage;
    private String strTime;

    public ChatMessage() {
    }

    public ChatMessage(String senderId, String senderName, String message, String time) {
        this.strSenderId = senderId;
        this.strSenderName = senderName;
        this.strMessage = message;
        this.strTime = time;
    }

    public String getStrSenderId() {
        return strSenderId;
    }

    public String getStrSenderName() {
        return strSenderName;
    }

    public String getStrMessage() {
        return strMessage;
    }

    public String getStrTime() {
        return strTime;
    }

}
