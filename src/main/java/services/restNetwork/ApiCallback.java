package services.restNetwork;

/**
 * Result of one REST call made through ApiController.sendRequest.
 */
public interface ApiCallback<T> {
    void onSuccess(T data);

    void onError(Exception e);
}
