/*
 * Category record of string fields whose Response field nests a list of further categories.
 */
package com.valsatra.distributor.model;

import java.util.ArrayList;

public class CategoryEntitiy {
    public String Status;
    public String Name;
    public String Description;
    public String CreatedOnUtc;
    public String LastUpdatedTimeTicks;
    public String Deleted;
    public String Id;
    public ArrayList<CategoryEntitiy> Response;
}
