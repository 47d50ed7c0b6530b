/*
 * Gson-mapped product list reply; BusinessAddProductsIntractorImp treats Success 1 with non-null
 * Data as the only good result.
 */
package com.jalrera.travelizeultrastd.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Product list reply.
 */
@Keep
public class ProductsModel {
    @SerializedName("Success")
    private int success;
    @SerializedName("Data")
    private List<ProductsDataModel> data;
    /**
     * Shown as the alert text when Success is not 1.
     */
    @SerializedName("Msg")
    private String msg;

    public int getSuccess() {
        return success;
    }

    public List<ProductsDataModel> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }
}
