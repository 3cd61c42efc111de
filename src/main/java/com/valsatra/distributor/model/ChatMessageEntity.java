/*
 * Chat message record. Response nests one message and ChatDetails holds a list, so a reply and the
 * messages it carries share this type.
 */
package com.valsatra.distributor.model;

import java.util.ArrayList;

public class ChatMessageEntity {

    public ChatMessageEntity Response;
    public ArrayList<ChatMessageEntity> ChatDetails;
    public String ChatId;
    public String ChatDetailsId;
    public String ImagePath;
    public String MessageBody;
    public String DistributorId;
    public String PharmacyId;
    public String ParentChatFeild;
    public String DeviceId;
    public String MessageType;
    public String CreatedOn;
    public String MediaPath;
    public String UserType;
    public String Status;
    public String LastMessage;
    public String MessageTime;
    /**
     * Primitive fields: isFrom reads false and LastUpdatedTimeTicks reads 0 when they are never
     * set.
     */
    public boolean isFrom;
    public long LastUpdatedTimeTicks;

}
