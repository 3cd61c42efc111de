/*
 * Empty class with no fields or methods, so its instances carry no data.
 */
package com.valsatra.distributor.model;

public class MedicineEntity {
}
