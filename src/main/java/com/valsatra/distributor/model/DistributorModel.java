/*
 * Distributor record whose Response nests another instance and whose TimeSlots holds a list of
 * strings.
 */
package com.valsatra.distributor.model;

import java.util.ArrayList;

public class DistributorModel {
    public String DistributorId;
    public String PhoneNumber;
    public String Name;
    public String Status;
    public String Image;
    public DistributorModel Response;
    public ArrayList<String> TimeSlots;

}
