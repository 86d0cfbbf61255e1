/*
 * Decodes UDP packets from the camera device and hands each decoded value to the callback waiting
 * for that kind of reply. parseData unpacks the bytes into a command struct and branches on the
 * cmd byte. Query replies go to the response callback, setting replies go to the confirm callback,
 * and update messages go to the SD/camera-control callback or else the update callback. The query,
 * confirm and SD/camera-control callbacks are one-shot: each is cleared before it is called, so a
 * sender must register a new one for each request. The update callback stays until it is replaced.
 */
package tortenia.com.GPCamDemo.service;

import android.util.Log;

import tortenia.com.GPCamDemo.listener.IResponseListener;
import tortenia.com.protocol.DeviceCommandDef;
import tortenia.com.struct.StructException;
import tortenia.com.struct.StructUnpacker;

import java.nio.ByteOrder;

public class DeviceMsgHandler {

    /**
     * One-shot callback for the next query reply; it stays registered if a reply arrives too short
     * to decode.
     */
    private IResponseListener responseListener;
    private IResponseListener confirmListener;
    private IResponseListener updateListener;
    /**
     * One-shot callback; while it is set it takes every update message ahead of updateListener.
     */
    private IResponseListener sdCameraControlListener;


    public void parseData(byte[] data) {
        if (data == null)
            return;

        // Fields are read little-endian in the struct's declared order, and the length byte is
        // annotated as the size of data.
        StructUnpacker unpacker = new StructUnpacker(data, ByteOrder.LITTLE_ENDIAN);
        DeviceCommandDef.DeviceCommandStruct commandStruct = new DeviceCommandDef.DeviceCommandStruct();
        try {
            unpacker.readObject(commandStruct);
            Log.i("Protocol", String.format("parseData: %d, %d, %d", data.length, commandStruct.cmd, commandStruct.function));
            switch (commandStruct.cmd)
            {
                case DeviceCommandDef.CMD_QUERY://查询回复
                    // The callback is consumed only when data is long enough for the function: 13
                    // bytes for the all-status reply, 3 for SD capacity, 1 otherwise. A shorter
                    // reply is ignored and the callback keeps waiting.
                    if(responseListener != null && hasData(commandStruct, queryDataLength(commandStruct.function))) {
                        IResponseListener listener = responseListener;
                        // Because the field is cleared before the calls, a listener registered
                        // from inside onResult survives.
                        responseListener = null;
                        // Response_ALL.FUNCTION_ID holds 0x88 as the signed value -120, so it
                        // equals the signed function byte.
                        if (commandStruct.function == DeviceCommandDef.Response_ALL.FUNCTION_ID)
                        {
                            // Positions follow the Response_ALL field order; every value except SD
                            // capacity is sign-extended, so a raw 0xFF arrives as -1.
                            int[] r=new int[DeviceCommandDef.Response_ALL.len];

                            r[0] = commandStruct.data[0];
                            r[1] = commandStruct.data[1];
                            r[2] = commandStruct.data[2];
                            r[3] = commandStruct.data[3];
                            r[4] = commandStruct.data[4];
                            r[5] = commandStruct.data[5];
                            r[6] = commandStruct.data[6];
                            // SD 容量：高、中、低三个字节
                            r[7] = (commandStruct.data[7] & 0xff) * 0x10000 + (commandStruct.data[8] & 0xff) * 0x100 + (commandStruct.data[9] & 0xff);
                            r[8] = commandStruct.data[10];
                            r[9] = commandStruct.data[11];
                            r[10] = commandStruct.data[12];


                            // Eleven calls fire in a fixed order on the same listener, one per
                            // status value.
                            listener.onResult(DeviceCommandDef.FUNCTION_PIR,r[0]);
                            listener.onResult(DeviceCommandDef.FUNCTION_POWER,r[1]);
                            listener.onResult(DeviceCommandDef.FUNCTION_ROTATE,r[2]);
                            listener.onResult(DeviceCommandDef.FUNCTION_MOTION_DETECT,r[3]);
                            listener.onResult(DeviceCommandDef.FUNCTION_CIRCULAR_DELETE,r[4]);
                            listener.onResult(DeviceCommandDef.FUNCTION_OSD,r[5]);
                            listener.onResult(DeviceCommandDef.FUNCTION_IR,r[6]);
                            listener.onResult(DeviceCommandDef.FUNCTION_SD_CAPACITY,r[7]);
                            listener.onResult(DeviceCommandDef.FUNCTION_SD,r[8]);
                            listener.onResult(DeviceCommandDef.FUNCTION_PICTURE,r[9]);
                            listener.onResult(DeviceCommandDef.FUNCTION_RECORD,r[10]);
                        }
                        else if(commandStruct.function==DeviceCommandDef.FUNCTION_SD_CAPACITY)
                        {
                            // Uses the same high-middle-low combination as the all-status reply,
                            // taken from data bytes 0 to 2.
                            listener.onResult(commandStruct.function,(commandStruct.data[0] & 0xff) * 0x10000 + (commandStruct.data[1] & 0xff) * 0x100 + (commandStruct.data[2] & 0xff));
                        }
                        else
                        {
                            listener.onResult(commandStruct.function,commandStruct.data[0]);
                        }
                    }
                    break;
                case DeviceCommandDef.CMD_SETTING://设置回复
                    // A setting reply with no data byte is dropped, and the confirm callback keeps
                    // waiting.
                    if (!hasData(commandStruct, 1))
                        break;
                    if (confirmListener != null) {
                        IResponseListener listener = confirmListener;
                        confirmListener = null;
                        listener.onResult(commandStruct.function, commandStruct.data[0]);
                    }
                    break;
                case DeviceCommandDef.CMD_UPDATE://主动更新
                    if (!hasData(commandStruct, 1))
                        break;
                    // A pending SD/camera-control request takes this message instead of the update
                    // callback, which then never sees it.
                    if (sdCameraControlListener != null) {
                        IResponseListener listener = sdCameraControlListener;
                        sdCameraControlListener = null;
                        listener.onResult(commandStruct.function, commandStruct.data[0]);
                    } else if (updateListener != null) {
                        // The update callback is not cleared, so it receives every update that no
                        // one-shot callback claims.
                        updateListener.onResult(commandStruct.function, commandStruct.data[0]);
                    }
                    break;
            }
        } catch (StructException e) {
            // An undecodable packet is only logged; no callback is cleared or called.
            e.printStackTrace();
        }
    }

    /**
     * Returns false when data is null or holds fewer than the required bytes.
     */
    private static boolean hasData(DeviceCommandDef.DeviceCommandStruct commandStruct, int required) {
        return commandStruct.data != null && commandStruct.data.length >= required;
    }

    /**
     * Minimum data bytes a query reply needs: 13 for all-status, 3 for SD capacity, 1 for any
     * other function.
     */
    private static int queryDataLength(byte function) {
        if (function == DeviceCommandDef.Response_ALL.FUNCTION_ID)
            return DeviceCommandDef.Response_ALL.len;
        if (function == DeviceCommandDef.FUNCTION_SD_CAPACITY)
            return DeviceCommandDef.CMD_SD_CAPACITY.len;
        return 1;
    }

    public void setResponseListener(IResponseListener listener) {
        responseListener = listener;
    }

    public void setConfirmListener(IResponseListener listener) {
        confirmListener = listener;
    }

    public void setUpdateListener(IResponseListener listener) {
        updateListener = listener;
    }

    public void setSdCameraControlListener(IResponseListener listener) {
        sdCameraControlListener = listener;
    }
}
