/*
 * Builds one Retrofit client with a Gson converter against an auth gateway URL picked from build
 * config and environment, then hands out service proxies and runs calls asynchronously.
 * getInstance creates the client on first use. sendRequest turns each response into an onSuccess
 * or onError callback, and on status 401 it overwrites the stored device token and its expiry.
 */
package services.restNetwork;

import apollo.hos.BuildConfig;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import utils.Utils;

import webServices.URLConnections;

public class ApiController {
  
  private static ApiController instance;
  /**
   * Static and assigned only in the constructor, so createService works only after getInstance has
   * run once.
   */
  private static Retrofit retrofit;
  
  
  private ApiController() {
    String baseUrl = getAuthServiceUrl();
    
    retrofit = new Retrofit.Builder()
      .baseUrl(baseUrl)
      .addConverterFactory(GsonConverterFactory.create())
      .build();
  }
  
  // Environment-based Auth Service Endpoint
  private String getAuthServiceUrl() {
    // The backbone flag together with environment "P1" selects the first gateway; every other case
    // uses the second.
    if(BuildConfig.SHOULD_CONNECT_TO_BACKBONE) {
      return (URLConnections.GetEnvironment().equals("P1")) ? "https://backend-gw.fleetlog.example" : "https://api-gw2.fleetlog.example";
    } else {
      return "https://api-gw2.fleetlog.example";
    }
  }
  
  public static synchronized ApiController getInstance() {
    if (instance == null) {
      instance = new ApiController();
    }
    return instance;
  }
  
  public <T> T createService(Class<T> serviceClass) {
    return retrofit.create(serviceClass);
  }
  
  public <T> void sendRequest(Call<T> call, final ApiCallback<T> callback) {
    call.enqueue(new Callback<T>() {
      @Override
      public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
          callback.onSuccess(response.body());
        } else {
          // Any non-2xx status, such as 404, reaches the callback as an exception carrying the
          // code; for 401 the token keys are overwritten after the callback returns.
          callback.onError(new Exception("Request failed with status: " + response.code()));
          if(response.code() == 401) {
            //expired token
            Utils.SaveKey("X-Device-Token", "");
            Utils.SaveKey("X-Device-Token-Expiry-Time", "0");
          }
        }
      }
      
      @Override
      public void onFailure(Call<T> call, Throwable t) {
        callback.onError(new Exception(t));
      }
    });
  }
}
