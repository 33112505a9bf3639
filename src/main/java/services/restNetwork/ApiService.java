/*
 * Declares the Retrofit endpoints for the auth and HOS services: a device token by driver id, a
 * Firebase token, posting a notification, and shipment status, tracking and per-driver listing.
 * Every endpoint except the first sends the device token in the X-Device-Token header. Paths begin
 * with a slash, so they resolve from the root of the base URL's host.
 */
package services.restNetwork;

import java.util.List;

import modelClasses.Shipment;
import modelClasses.ShipmentStatusRequest;
import modelClasses.ShipmentStatusResponse;
import modelClasses.ShipmentTrackingResponse;
import modelClasses.requests.NotificationRequest;
import modelClasses.responses.DeviceAuthTokenResponse;
import modelClasses.responses.FBTokenResponse;
import modelClasses.responses.NotificationResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {
  
  //region Device Auth Service
  
  @GET("/auth-service/api/v1/device-auth/token")
  Call<DeviceAuthTokenResponse> getDeviceAuthToken(@Query("driverId") int driverId);
  
  //endregion
  
  //region Firebase Auth Service
  
  @GET("/auth-service/api/v1/firebase-auth/token")
  Call<FBTokenResponse> getFirebaseToken(@Header("X-Device-Token") String deviceToken, @Query("uid") String uid);
  
  //endregion
  
  //region Notification Service
  
  @POST("/hos-service/api/v1/notifications")
  Call<NotificationResponse> postNotificationToPortal(@Header("X-Device-Token") String deviceToken, @Header("Content-Type") String contentType, @Body NotificationRequest notificationRequest);
  
  
  //endregion
  
  //region Shipments Service
  
  @POST("/hos-service/api/v1/shipments/status")
  Call<ShipmentStatusResponse> updateShipmentStatus(@Header("X-Device-Token") String deviceToken, @Body ShipmentStatusRequest request);
  
  /**
   * The int client id fills the {HosClientID} segment, so 42 gives
   * /hos-service/api/v1/carriers/42/shipment-tracking.
   */
  @GET("/hos-service/api/v1/carriers/{HosClientID}/shipment-tracking")
  Call<ShipmentTrackingResponse> getShipmentTracking(@Header("X-Device-Token") String deviceToken, @Path("HosClientID") int hosClientId);
  
  /**
   * The driver id goes into the path as a string, and the body is decoded as a list of Shipment.
   */
  @GET("/hos-service/api/v1/shipments/driver/{hosdriverId}")
  Call<List<Shipment>> getShipmentsByDriver(@Header("X-Device-Token") String deviceToken, @Path("hosdriverId") String driverId);
  
  //endregion
}
