/*
 * Flat group of string fields naming a chat request's sender, receiver, user type, timestamp and
 * activity.
 */
package com.valsatra.distributor.model;

public class ChatMessageRequest {
    public String PasswordSalt;
    public String APIFor;
    public String userGuid;
    public String completeActivityGuid;
    public String LoginType;
    public String SenderId;
    public String ReceiverId;
    public String UserType;
    public String TimeStamp;
    public String ActivityId;
}
