/*
 * Callbacks for a route screen: progress display, button text, and start-route and end-route
 * outcomes, each failure with message, title and terminate flag.
 */
package com.jalrera.travelizeultrastd.mvp.views;

public interface DirectionView {
    void showProgressDialog();
    void dismissProgressDialog();
    void setTheButtonText(String buttonText);
    void performStartRoute(String msg);
    void performStartRouteFail(String message,String title,boolean terminateApp);
    void performEndRoute(String msg);
    void performEndRouteFail(String message,String title,boolean terminateApp);
}
