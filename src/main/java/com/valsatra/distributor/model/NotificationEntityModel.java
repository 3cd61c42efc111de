/*
 * Notification record made of string fields, a SystemGenerated flag and two order status ids.
 */
package com.valsatra.distributor.model;

public class NotificationEntityModel {
    public boolean SystemGenerated;
    public String MessageFrom;
    public String TimeStamp;
    public String ReceiverId;
    public String UserType;
    public String APIFor;
    public String MessageId;
    public String PasswordSalt;
    public String MediaId;
    public String ActivityId;
    public String ActivityName;
    public String MessageBody;
    public String SenderName;
    public String SenderId;
    public String MessageType;
    public String MessageTime;
    public String ActivityType;
    /**
     * Primitive ints, so both read 0 when the source leaves them unset, never null.
     */
    public int OrderStatusFromId;
    public int OrderStatusToId;
}
