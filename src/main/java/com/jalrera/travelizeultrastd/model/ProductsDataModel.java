package com.jalrera.travelizeultrastd.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * One product; its values go back to BusinessFragment as String extras.
 */
@Keep
public class ProductsDataModel {
    @SerializedName("ProductID")
    private String productID;
    @SerializedName("ProductName")
    private String productName;
    // unit price
    @SerializedName("Price")
    private String price;

    public String getProductID() {
        return productID;
    }

    public String getProductName() {
        return productName;
    }

    public String getPrice() {
        return price;
    }
}
