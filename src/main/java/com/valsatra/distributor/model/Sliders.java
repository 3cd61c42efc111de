/*
 * Plain data holder for banner slider entries, with public fields and no behaviour.
 */
package com.valsatra.distributor.model;

import java.util.ArrayList;

public class Sliders {

    public String Status;
    /**
     * Holds items of this same class, so one type serves as both wrapper and entry.
     */
    public ArrayList<Sliders> Response;
    public int BannerId;
    public String ImageUrl;
    public String Type;
    public String RedirectUrl;
    public String FromDate;
    public String ToDate;
    public int DisplayOrder;
    public boolean IsActive;
}
