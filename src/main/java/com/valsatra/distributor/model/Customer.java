/*
 * User record of public fields. credit is its only boolean and role_ids its only array, which
 * stays null until assigned.
 */
package com.valsatra.distributor.model;

public class Customer {
    public String username;
    public String password;
    public String email;
    public String id;
    public boolean credit;
public String building_name;
public String[]  role_ids;
public String id_number;
public String phone_number;

    public String surname;
    public String gender;
    public String profile_image;

}
