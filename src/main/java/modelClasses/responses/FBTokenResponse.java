/*
 * Declares no fields or methods, so its instances carry no data.
 */
package modelClasses.responses;

public class FBTokenResponse {
}
