/*
 * Declares the app's HTTP calls to its field-tracking backend as Retrofit methods, covering login
 * and logout, SMS sending, leave, meetings and visits, clients, check-in and check-out, location
 * reports, products, sales and collections. Every method targets the relative path ".", so the
 * endpoint is the base URL itself, and callers build one service per endpoint through ApiUtils, as
 * the geofence service does for meeting check-in and check-out. Form methods send their String
 * arguments as form fields, the SMS method sends query parameters, and three methods send a single
 * @Body string. Replies come back either raw as ResponseBody for the caller to parse, or decoded
 * by Gson into a model class.
 */
package com.jalrera.travelizeultrastd.retrofitapi;

import androidx.annotation.Keep;

import com.jalrera.travelizeultrastd.model.CaptionModel;
import com.jalrera.travelizeultrastd.model.CommRespModel;
import com.jalrera.travelizeultrastd.model.CustomerModel;
import com.jalrera.travelizeultrastd.model.LeaveModel;
import com.jalrera.travelizeultrastd.model.LeaveTypeModel;
import com.jalrera.travelizeultrastd.model.MeetingModel;
import com.jalrera.travelizeultrastd.model.ModeOfTravelModel;
import com.jalrera.travelizeultrastd.model.ProductsModel;
import com.jalrera.travelizeultrastd.model.SubscriptionModel;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

@Keep
public interface APIService {

    /**
     * Only the Gson converter is installed, so a String body is written as a JSON string literal,
     * with quotes and escapes and a JSON content type, not as raw text.
     */
    @POST(".")
    Call<CaptionModel> postToGetCaption(@Body String body);

    /**
     * Each field becomes a key=value pair in a URL-encoded form body, in parameter order. Keys are
     * sent exactly as spelled, and a null argument leaves its pair out of the body.
     */
    @FormUrlEncoded
    @POST(".")
    Call<ResponseBody> postToLoginAfterOtpHasVerified(@Field("Phone") String Phone,
                                                      @Field("DeviceName") String DeviceName,
                                                      @Field("Model") String Model,
                                                      @Field("Version") String Version,
                                                      @Field("RegistrationID") String RegistrationID,
                                                      @Field("AppVersion") String AppVersion,
                                                      @Field("AppSession") String AppSession);

    /**
     * A GET with no body: each argument is URL-encoded and added to the query string of the base
     * URL, and a null argument leaves its parameter out. The raw reply is handed back for the
     * caller to read.
     */
    @GET(".")
    Call<ResponseBody> getReqToSendSms(@Query("username") String username,
                                       @Query("password") String password,
                                       @Query("source") String source,
                                       @Query("dmobile") String dmobile,
                                       @Query("message") String message,
                                       @Query("recipient") String recipient,
                                       @Query("messagetype") String messagetype,
                                       @Query("messagedata") String messagedata,
                                       @Query("originator") String originator,
                                       @Query("serviceprovider") String serviceprovider,
                                       @Query("responseformat") String responseformat);

    /**
     * Raw ResponseBody replies leave all status parsing to the caller, as the geofence service
     * does when it reads a Success integer from the returned JSON.
     */
    @FormUrlEncoded
    @POST(".")
    Call<ResponseBody> postToPerformLogout(@Field("UserId") String UserId);

    /**
     * Like every argument in this interface, the meeting id is passed as text, so any number must
     * be formatted by the caller before the call.
     */
    @FormUrlEncoded
    @POST(".")
    Call<ResponseBody> postToGetTheDistanceTravelled(@Field("MeetingID") String MeetingID);

    /**
     * Gson decodes the reply into a list, so the top level of the JSON must be an array. A single
     * object there makes the decode fail, and the call then reports failure.
     */
    @FormUrlEncoded
    @POST(".")
    Call<List<SubscriptionModel>> postToGetTheUserSubscription(@Field("UserId") String UserId);

    /**
     * Unlike the subscription call, the leave list decodes into one LeaveModel, so here the top
     * level of the reply must be a JSON object.
     */
    @FormUrlEncoded
    @POST(".")
    Call<LeaveModel> postToGetTheLeaveList(@Field("UserId") String UserId);

    /**
     * The body is encoded as in the caption call: the id travels as a quoted JSON string, and no
     * form key names it.
     */
    @POST(".")
    Call<LeaveTypeModel> postToGetTheLeaveTypeList(@Body String Id);

    /**
     * Dates, type and status go out as plain strings in whatever format the caller supplies.
     * Nothing here checks or converts them.
     */
    @FormUrlEncoded
    @POST(".")
    Call<ResponseBody> postReqToApplyForLeave(@Field("UserId") String UserId,
                                              @Field("TypeID") String TypeID,
                                              @Field("FromDate") String FromDate,
                                              @Field("ToDate") String ToDate,
                                              @Field("Remarks") String Remarks,
                                              @Field("Status") String Status);

    /**
     * Latitude and longitude are strings, so the caller fixes their decimal format. The reply
     * decodes into the shared CommRespModel, whose Success value the geofence exit call checks.
     */
    @FormUrlEncoded
    @POST(".")
    Call<CommRespModel> postScheduleMeeting(@Field("UserId") String UserId,
                                            @Field("Status") String Status,
                                            @Field("OnDate") String OnDate,
                                            @Field("OnTime") String OnTime,
                                            @Field("FullName") String FullName,
                                            @Field("Phone") String Phone,
                                            @Field("Location") String Location,
                                            @Field("Latitude") String Latitude,
                                            @Field("Longitude") String Longitude);

    /**
     * The reply must be a JSON array for the List decode. FromDate is sent as text and is not
     * checked here.
     */
    @FormUrlEncoded
    @POST(".")
    Call<List<MeetingModel>> postToGetTheMeetingList(@Field("UserId") String UserId,
                                                     @Field("FromDate") String FromDate);

    /**
     * OfflineCords is a single form field, so the caller must pack a batch of stored coordinates
     * into one string before sending.
     */
    @FormUrlEncoded
    @POST(".")
    Call<ResponseBody> postOfflineCoordinatesToTheServer(@Field("OfflineCords") String OfflineCords,
                                                         @Field("UserId") String UserId);

    /**
     * Exit and entry send the same MeetingID field to different base URLs. Exit decodes a
     * CommRespModel, while entry, below, returns the raw body.
     */
    @FormUrlEncoded
    @POST(".")
    Call<CommRespModel> postToServerAfterUserExitedTheGeoFencedRegion(@Field("MeetingID") String MeetingID);

    /**
     * The geofence service reads this raw reply itself and accepts it only when the JSON Success
     * integer equals 1.
     */
    @FormUrlEncoded
    @POST(".")
    Call<ResponseBody> postToServerAfterUserEnteredTheGeoFencedRegion(@Field("MeetingID") String MeetingID);

    /**
     * The body is encoded as in the caption call. The reply lists modes of travel, and a chosen
     * mode is sent back as a ModeOfTravel string by the next method and by both meeting status
     * updates.
     */
    @POST(".")
    Call<ModeOfTravelModel> postToGetTheListOfMOT(@Body String Id);

    /**
     * Both values are plain strings. The meeting status update methods below send the same
     * ModeOfTravel key next to their own fields.
     */
    @FormUrlEncoded
    @POST(".")
    Call<ResponseBody> PostToUpdateMOT(@Field("ModeOfTravel") String ModeOfTravel,
                                       @Field("MeetingID") String MeetingID);

    @FormUrlEncoded
    @POST(".")
    Call<ResponseBody> postToUpdateTheGPSChangeStatus(@Field("UserId") String UserId,
                                                      @Field("GPS") String GPS);

    @FormUrlEncoded
    @POST(".")
    Call<ResponseBody> postReqToCheckUserIsPresentOrNot(@Field("Phone") String Phone,
                                                        @Field("CountryCode") String CountryCode);

    /**
     * The call has nine independent fields. Any the caller passes as null is left out of the form
     * rather than sent empty.
     */
    @FormUrlEncoded
    @POST(".")
    Call<CommRespModel> postAddTheNewClient(@Field("FullName") String FullName,
                                            @Field("Phone") String Phone,
                                            @Field("Email") String Email,
                                            @Field("Location") String Location,
                                            @Field("Status") String Status,
                                            @Field("UserId") String UserId,
                                            @Field("ContactPerson") String ContactPerson,
                                            @Field("Latitude") String Latitude,
                                            @Field("Longitude") String Longitude);

    /**
     * Attachment is an ordinary string field, so any file has to be turned into text by the
     * caller. Nothing here builds a multipart upload.
     */
    @FormUrlEncoded
    @POST(".")
    Call<ResponseBody> postToSaveTheDirectVisitToTheServer(@Field("UserId") String UserId,
                                                           @Field("Status") String Status,
                                                           @Field("Attachment") String Attachment,
                                                           @Field("OnDate") String OnDate,
                                                           @Field("OnTime") String OnTime,
                                                           @Field("FullName") String FullName,
                                                           @Field("Phone") String Phone,
                                                           @Field("Location") String Location,
                                                           @Field("Remarks") String Remarks);

    /**
     * Longitude comes before Latitude in these parameters, the reverse of the client creation
     * call, so positional string arguments are easy to swap without any compile error.
     */
    @FormUrlEncoded
    @POST(".")
    Call<CommRespModel> postToTagTheClient(@Field("Location") String Location,
                                           @Field("Longitude") String Longitude,
                                           @Field("Latitude") String Latitude,
                                           @Field("ClientID") String ClientID);

    @FormUrlEncoded
    @POST(".")
    Call<ResponseBody> postToCancelTheLeave(@Field("LeaveID") String LeaveID);

    /**
     * EnableStatus is sent as text. The reply decodes into one CustomerModel object, not a list.
     */
    @FormUrlEncoded
    @POST(".")
    Call<CustomerModel> postToGetTheListOfClientList(@Field("SubscriptionID") String SubscriptionID,
                                                     @Field("UserId") String UserId,
                                                     @Field("EnableStatus") String EnableStatus);

    /**
     * This variant adds OnTime and OnDate to the five fields of the next method. Both variants
     * decode the reply into CommRespModel.
     */
    @FormUrlEncoded
    @POST(".")
    Call<CommRespModel> postToUpdateTheMeetingStatusOfFollowup(@Field("MeetingID") String MeetingID,
                                                               @Field("Status") String Status,
                                                               @Field("Remarks") String Remarks,
                                                               @Field("OnTime") String OnTime,
                                                               @Field("OnDate") String OnDate,
                                                               @Field("Attachment") String Attachment,
                                                               @Field("ModeOfTravel") String ModeOfTravel);

    @FormUrlEncoded
    @POST(".")
    Call<CommRespModel> postToUpdateTheMeetingStatusOfOtherThanFollowup(@Field("MeetingID") String MeetingID,
                                                                        @Field("Status") String Status,
                                                                        @Field("Remarks") String Remarks,
                                                                        @Field("Attachment") String Attachment,
                                                                        @Field("ModeOfTravel") String ModeOfTravel);

    /**
     * Check-in and check-out both use the lowercase key "location", unlike the capitalised key in
     * the other methods, and the server receives exactly that spelling.
     */
    @FormUrlEncoded
    @POST(".")
    Call<ResponseBody> postToPerformCheckIn(@Field("UserId") String UserId,
                                            @Field("Latitude") String Latitude,
                                            @Field("Longitude") String Longitude,
                                            @Field("location") String location);

    /**
     * Check-out sends an AttendanceID where check-in sends a UserId, so the caller must already
     * hold the id of the attendance being closed.
     */
    @FormUrlEncoded
    @POST(".")
    Call<ResponseBody> postToPerformCheckOut(@Field("AttendanceID") String AttendanceID,
                                             @Field("Latitude") String Latitude,
                                             @Field("Longitude") String Longitude,
                                             @Field("location") String location);

    /**
     * The service variant sends ten fields and no Status. The started-trip activity variant
     * inserts Status between EndPoint and MockLocation, and the ended variant sends the same ten
     * fields as this one.
     */
    @FormUrlEncoded
    @POST(".")
    Call<ResponseBody> postUserCoordinatesToServerInService(@Field("UserId") String UserId,
                                            @Field("Longitude") String Longitude,
                                            @Field("Latitude") String Latitude,
                                            @Field("BatteryStrength") String BatteryStrength,
                                            @Field("MobileNetwork") String MobileNetwork,
                                            @Field("Location") String Location,
                                            @Field("MeetingID") String MeetingID,
                                            @Field("StartPoint") String StartPoint,
                                            @Field("EndPoint") String EndPoint,
                                            @Field("MockLocation") String MockLocation);

    @FormUrlEncoded
    @POST(".")
    Call<ResponseBody> postUserCoordinatesToServerInActivityForStarted(@Field("UserId") String UserId,
                                                                       @Field("Longitude") String Longitude,
                                                                       @Field("Latitude") String Latitude,
                                                                       @Field("BatteryStrength") String BatteryStrength,
                                                                       @Field("MobileNetwork") String MobileNetwork,
                                                                       @Field("Location") String Location,
                                                                       @Field("MeetingID") String MeetingID,
                                                                       @Field("StartPoint") String StartPoint,
                                                                       @Field("EndPoint") String EndPoint,
                                                                       @Field("Status") String Status,
                                                                       @Field("MockLocation") String MockLocation);

    /**
     * This variant has the same fields and order as the service variant. Which server endpoint
     * receives it depends only on the base URL the caller passes to ApiUtils.
     */
    @FormUrlEncoded
    @POST(".")
    Call<ResponseBody> postUserCoordinatesToServerInActivityForEnded(@Field("UserId") String UserId,
                                                                       @Field("Longitude") String Longitude,
                                                                       @Field("Latitude") String Latitude,
                                                                       @Field("BatteryStrength") String BatteryStrength,
                                                                       @Field("MobileNetwork") String MobileNetwork,
                                                                       @Field("Location") String Location,
                                                                       @Field("MeetingID") String MeetingID,
                                                                       @Field("StartPoint") String StartPoint,
                                                                       @Field("EndPoint") String EndPoint,
                                                                       @Field("MockLocation") String MockLocation);

    /**
     * A mock-location report carries only the user, the position and the place text, and the reply
     * decodes into CommRespModel.
     */
    @FormUrlEncoded
    @POST(".")
    Call<CommRespModel> postUserMockLocationToServerInService(@Field("UserId") String UserId,
                                                                    @Field("Latitude") String Latitude,
                                                              @Field("Longitude") String Longitude,
                                                              @Field("Location") String Location);

    @FormUrlEncoded
    @POST(".")
    Call<ProductsModel> postToGetTheProductslist(@Field("SubscriptionID") String SubscriptionID);

    /**
     * Qty and Amount are strings, so the caller formats the numbers. Attachment, OnDate and OnTime
     * follow the same text conventions as the meeting calls.
     */
    @FormUrlEncoded
    @POST(".")
    Call<CommRespModel> postSalesAndOrdersToTheServer(@Field("UserId") String UserId,
                                                      @Field("ClientID") String ClientID,
                                                      @Field("Purpose") String Purpose,
                                                      @Field("ProductID") String ProductID,
                                                      @Field("Qty") String Qty,
                                                      @Field("Amount") String Amount,
                                                      @Field("Remarks") String Remarks,
                                                      @Field("Attachment") String Attachment,
                                                      @Field("OnDate") String OnDate,
                                                      @Field("OnTime") String OnTime);

    /**
     * This call has the same shape as the sales and orders call, with MOP in place of ProductID
     * and Qty.
     */
    @FormUrlEncoded
    @POST(".")
    Call<CommRespModel> postCollectionToServer(@Field("UserId") String UserId,
                                                      @Field("ClientID") String ClientID,
                                                      @Field("Purpose") String Purpose,
                                                      @Field("MOP") String MOP,
                                                      @Field("Amount") String Amount,
                                                      @Field("Remarks") String Remarks,
                                                      @Field("Attachment") String Attachment,
                                                      @Field("OnDate") String OnDate,
                                                      @Field("OnTime") String OnTime);
}
