/*
 * Pharmacy profile record in which every scalar field is a string, including credit limits,
 * percentages and timings. Callers must therefore parse numbers and times themselves. Response
 * nests another instance of this class.
 */
package com.valsatra.distributor.model;

public class PharmacyDetailsEntity {
    public String City;
    /**
     * Numeric values such as this percentage and the credit limits below arrive as text and read
     * null, not 0, when missing.
     */
    public String DiscountPercentage;
    public String AvailableCreditLimit;
    public String Status;
    public String Email;
    public String CodeNumber;
    public String DistributorId;
    public String IsApproved;
    public String PhoneNumber;
    public String PharmacyId;
    public String EligibleCreditLimit;
    public String ModifiedOn;
    public String State;
    public String MonthlyROI;
    public String IsDeleted;
    public String IdProof;
    public String Country;
    public String IsActive;
    public String StoreName;
    public String PharmacyClosingTime;
    public String Image;
    public String Address;
    public String Timings;
    public String PharmacyOpeningTime;
    public String CreatedBy;
    public PharmacyDetailsEntity Response;
    public String Licence;
    public String EligibleCreditDays;
    public String CreatedOn;
    public String LandMark;
    public String ApprovedBy;
    public String Pincode;
    public String Name;
    public String DoorNo;
}
