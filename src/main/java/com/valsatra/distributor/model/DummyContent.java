/*
 * Supplies the fixed drawer menu entries as DummyModel objects, each built from a string resource
 * and a drawable resource.
 */
package com.valsatra.distributor.model;

import com.valsatra.distributor.R;

import java.util.ArrayList;

public class DummyContent {


    /**
     * Builds a new list on every call, with seven entries in the order shown. The first argument
     * runs 0, 1, 2 and then 4 through 7, so no entry uses 3. From the fourth entry on, that number
     * is one above the entry's list index.
     */
    public static ArrayList<DummyModel> getDrawerMediaDummyList(){
        ArrayList<DummyModel> arrayList=new ArrayList<>();
        // Home Screen
        arrayList.add(new DummyModel(0,"", R.string.home,R.drawable.home_png));

        // Running List
        arrayList.add(new DummyModel(1,"", R.string.running_lists,R.drawable.ic_pills_homepage));

        // Schemes
        arrayList.add(new DummyModel(2,"", R.string.schemes,R.drawable.ic_stethoscope));

        // My Order
        arrayList.add(new DummyModel(4,"", R.string.my_order,R.drawable.ic_shopping_bag));

        // Chat
        arrayList.add(new DummyModel(5,"", R.string.chat,R.drawable.ic_chat));

        // Catalogue
        arrayList.add(new DummyModel(6,"", R.string.catalogue,R.drawable.ic_catalogue));

        // Dashboard
        arrayList.add(new DummyModel(7,"", R.string.dashboard,R.drawable.ic_reports));
        return arrayList;
    }



}
