/*
 * Downloads the business products list for a BusinessAddProductsView. A request passes a
 * connectivity check, shows the progress dialog and calls a BusinessAddProductsIntractorImp with
 * itself as the listener. The fail callback forwards the message, title and retry flag to the
 * view, and the success callback forwards the product list; each dismisses the dialog first.
 */
package com.jalrera.travelizeultrastd.mvp.presentorimp;

import android.content.Context;

import com.jalrera.travelizeultrastd.model.ProductsDataModel;
import com.jalrera.travelizeultrastd.mvp.intractor.BusinessAddProductsIntractor;
import com.jalrera.travelizeultrastd.mvp.intractorimp.BusinessAddProductsIntractorImp;
import com.jalrera.travelizeultrastd.mvp.presentor.BusinessAddProductsPresentor;
import com.jalrera.travelizeultrastd.mvp.views.BusinessAddProductsView;
import com.jalrera.travelizeultrastd.utils.NetworkUtils;

import java.util.ArrayList;

public class BusinessAddproductsPresentorImp implements BusinessAddProductsPresentor, BusinessAddProductsIntractor.ProductsDownlodeLisner {
    public BusinessAddProductsIntractor businessAddProductsIntractor = null;
    public BusinessAddProductsView businessAddProductsView = null;

    public BusinessAddproductsPresentorImp(BusinessAddProductsView businessAddProductsView) {
        businessAddProductsIntractor = new BusinessAddProductsIntractorImp();
        this.businessAddProductsView = businessAddProductsView;
    }

    @Override
    public void reqToDownlodeBusinessProducts(Context context) {
        if (NetworkUtils.checkInternetAndOpenDialog(context)) {
            // The dialog is shown before the request is made, so it already exists by the time
            // either callback dismisses it.
            businessAddProductsView.showProgressDialog();
            businessAddProductsIntractor.reqToDownlodeProductsFromTheServer(context, this);
        }

    }

    /**
     * retryAction is passed to the view unchanged, together with the message and title.
     */
    @Override
    public void OnProductsDownlodeFail(String message, String title, boolean retryAction) {
        businessAddProductsView.dismissProgressDialog();
        businessAddProductsView.afterProductsModelDownlodeFail(message, title, retryAction);
    }

    @Override
    public void OnProductsDownlodeSuccess(ArrayList<ProductsDataModel> list) {
        businessAddProductsView.dismissProgressDialog();
        businessAddProductsView.afterProductsModelDownlodeSuccess(list);

    }
}
