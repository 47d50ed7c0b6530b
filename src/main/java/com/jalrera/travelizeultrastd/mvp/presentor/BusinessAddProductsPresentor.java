/*
 * Contract for asking a presenter to download business products.
 */
package com.jalrera.travelizeultrastd.mvp.presentor;

import android.content.Context;

public interface BusinessAddProductsPresentor {
    void reqToDownlodeBusinessProducts(Context context);

}
