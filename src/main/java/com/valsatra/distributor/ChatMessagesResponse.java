/*
 * Holds one chat fetch result: the received message entities plus a server timestamp string.
 */
package com.valsatra.distributor;

import com.valsatra.distributor.model.ChatMessageEntity;

import java.util.List;

public class ChatMessagesResponse {

    public List<ChatMessageEntity> ReceiveChats;
    public String CurrentTimeStamp;
}
