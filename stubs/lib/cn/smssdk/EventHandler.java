/*
 * Stand-in for the SMS code service's callback type (cn.smssdk, not served).
 */
package cn.smssdk;

public class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
