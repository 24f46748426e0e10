/*
 * Holds one classroom chat message as a single sender-and-content string plus its time string,
 * with plain getters and setters and no checks on either value.
 */
package com.soldaria.estudy.chat;

/**
 * 课堂聊天的一条消息："发送人 : 内容"和时间
 */
public class PersonChat {
    private String chatMessage;
    private String chatTime;

    public String getChatMessage() {
        return chatMessage;
    }

    public void setChatMessage(String chatMessage) {
        this.chatMessage = chatMessage;
    }

    public String getChatTime() {
        return chatTime;
    }

    public void setChatTime(String chatTime) {
        this.chatTime = chatTime;
    }
}
