/*
 * Callback that receives a function code and its integer result from the device.
 */
package tortenia.com.GPCamDemo.listener;

public interface IResponseListener {
    void onResult(int function, int result);
}
