/*
 * Sends request bytes to the device over UDP through native wifination calls. Received datagrams
 * arrive through the event bus under the onUdpRevData tag and are forwarded to the message
 * handler.
 */
package tortenia.com.GPCamDemo.service;

import android.content.Context;

import com.joyhonest.wifination.wifination;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class UDPProcessor {

    private static final int UDP_PORT = 20002;
    private static final String UDP_IP = "192.168.32.1";

    private DeviceMsgHandler msgHandler;

    public UDPProcessor(Context context) {
        wifination.naStartReadUdp(UDP_PORT);
        // Registering is what delivers received datagrams to getUDPReceiveData.
        EventBus.getDefault().register(this);
    }

    public void stopUDPSocket() {
        wifination.naStopReadUdp();
        EventBus.getDefault().unregister(this);
    }

    public void setMsgHandler(DeviceMsgHandler handler) {
        msgHandler = handler;
    }

    public void sendPacket(byte[] dataPacket) {
        wifination.naSentUdpData(UDP_IP, UDP_PORT, dataPacket, dataPacket.length);
    }

    @Subscriber(tag = "onUdpRevData")
    private void getUDPReceiveData(byte[] data) {
        // setMsgHandler must have run before any data arrives.
        msgHandler.parseData(data);
    }
}
