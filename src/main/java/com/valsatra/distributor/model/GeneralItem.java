/*
 * Wraps a ProductEntity as a ListItem whose getType always answers TYPE_GENERAL. The entity starts
 * null until setProductEntity is called.
 */
package com.valsatra.distributor.model;

/**
 * Product row of the running list.
 */
public class GeneralItem extends ListItem {
    private ProductEntity productEntity;

    public ProductEntity getProductEntity() {
        return productEntity;
    }

    public void setProductEntity(ProductEntity productEntity) {
        this.productEntity = productEntity;
    }

    @Override
    public int getType() {
        return TYPE_GENERAL;
    }
}
