package com.jalrera.travelizeultrastd.mvp.views;

import com.jalrera.travelizeultrastd.model.ProductsDataModel;

import java.util.ArrayList;

/**
 * Product download callbacks; a failure carries a message, a title and whether to terminate.
 */
public interface BusinessAddProductsView {
    void showProgressDialog();
    void dismissProgressDialog();
    void afterProductsModelDownlodeSuccess(ArrayList<ProductsDataModel> productsList);
    void afterProductsModelDownlodeFail(String message,String title,boolean terminateApp);
}
