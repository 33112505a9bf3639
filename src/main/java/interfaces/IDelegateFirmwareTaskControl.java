/*
 * Firmware task callbacks: progress updates as text and an Integer result.
 */
package interfaces;

public interface IDelegateFirmwareTaskControl {
    void onPostExecute(Integer result);

    void onProgressUpdate(String value);
}
