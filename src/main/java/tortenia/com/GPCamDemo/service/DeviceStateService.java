/*
 * Android service that owns the UDP link to the camera device and exposes it through a binder.
 * onCreate builds the UDP processor and the message handler and connects them, so incoming packets
 * reach the handler. Each binder request call packs a packet, sends it, and then registers the
 * callback that the matching reply will consume. onDestroy stops UDP reading.
 */
package tortenia.com.GPCamDemo.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import tortenia.com.GPCamDemo.listener.IResponseListener;
import tortenia.com.protocol.DeviceCommandDef;
import tortenia.com.struct.StructException;

public class DeviceStateService extends Service {

    private UDPProcessor mUDPProcessor;
    private DeviceMsgHandler msgHandler;

    @Override
    public void onCreate() {
        super.onCreate();

        this.mUDPProcessor = new UDPProcessor(this.getApplication());
        this.msgHandler = new DeviceMsgHandler();
        this.mUDPProcessor.setMsgHandler(this.msgHandler);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is returned for each bind, and all of them share this service's processor
        // and handler.
        return new DeviceCommunicateBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops native UDP reading and unregisters the processor from the event bus.
        mUDPProcessor.stopUDPSocket();
    }

    public class DeviceCommunicateBinder extends Binder {

        public DeviceStateService getDeviceStateService()
        {
            return DeviceStateService.this;
        }

        /**
         *
         * @param function 命令
         * @param response 回复监听
         */
        public void queryState(byte function, IResponseListener response)
        {
            try {
                byte[] dataPacket = DeviceCommandDef.MakeReqStatePacket(function);
                mUDPProcessor.sendPacket(dataPacket);
                // Replaces any query callback still waiting, because the handler holds only one.
                msgHandler.setResponseListener(response);
            } catch (StructException e) {
                // If packing fails, nothing is sent and the previously registered callback stays
                // in place.
                e.printStackTrace();
            }
        }

        /**
         *
         * @param function 命令 具体参照DeviceCommandDef类
         * @param value 值 0/1
         * @param confirm 确认监听
         */
        public void settingState(byte function, byte value,IResponseListener confirm)
        {
            try {
                byte[] dataPacket = DeviceCommandDef.MakeSettingPacket(function,value);
                mUDPProcessor.sendPacket(dataPacket);
                // As with queries, only the latest setting request keeps a confirm callback.
                msgHandler.setConfirmListener(confirm);
            } catch (StructException e) {
                e.printStackTrace();
            }
        }


        public void setUpdateListener(IResponseListener update)
        {
            msgHandler.setUpdateListener(update);
        }

        /**
         *
         * @param function 命令 具体参照DeviceCommandDef类
         * @param value 值 0/1
         * @param confirm 确认监听
         */
        public void sdCameraControl(byte function, byte value, IResponseListener confirm)
        {
            try {
                byte[] dataPacket = DeviceCommandDef.MakeSDCameraControlPacket(function,value);
                mUDPProcessor.sendPacket(dataPacket);
                // The reply comes back as an update-type message, which the handler routes to this
                // callback ahead of the update listener.
                msgHandler.setSdCameraControlListener(confirm);
            } catch (StructException e) {
                e.printStackTrace();
            }
        }
    }
}
