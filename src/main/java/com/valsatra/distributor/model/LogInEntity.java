/*
 * Login record; IsVerified is a primitive boolean, so it reads false until set.
 */
package com.valsatra.distributor.model;

public class LogInEntity {
    public String PhoneNumber;
    public boolean IsVerified ;
    public String DeviceId;
    public Customer customer;
public String DistributorId;
    public String DeviceUniqueId;
    public String DeviceType ;

}
