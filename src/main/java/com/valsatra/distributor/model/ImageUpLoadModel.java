/*
 * Upload result holding a status, a URL and a nested Response instance.
 */
package com.valsatra.distributor.model;

public class ImageUpLoadModel {
    public String Status;
    public String URL;
    public ImageUpLoadModel Response;
}
