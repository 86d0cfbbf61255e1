/*
 * Checks DeviceCommandDef building request frames and StructUnpacker reading a reply into
 * DeviceCommandStruct. It also checks how DeviceMsgHandler.parseData routes complete frames to its
 * listeners: the response listener fires once, while the update listener stays registered. Reply
 * frames come from LoopbackCamera.frame.
 */
package tortenia.com.GPCamDemo.service;

import org.junit.Test;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import tortenia.com.GPCamDemo.AppTestCase;
import tortenia.com.protocol.DeviceCommandDef;
import tortenia.com.struct.StructException;
import tortenia.com.struct.StructUnpacker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static tortenia.com.GPCamDemo.LoopbackCamera.frame;

/**
 * Frame building and unpacking, and how replies reach the waiting listeners.
 */
public class DeviceProtocolTest extends AppTestCase {

    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++)
            bytes[i] = (byte) values[i];
        return bytes;
    }

    @Test
    public void framesCarryTheirCmdFunctionDataAndChecksum() throws Exception {
        // A frame is 0x55, cmd, function, data length, data, checksum, 0x88. The checksum is the
        // low byte of cmd+function+length+data: 0x03+0x0b+0x01+0xff = 0x10e gives 0x0e.
        assertArrayEquals(bytes(0x55, 0x01, 0x88, 0x00, 0x89, 0x88), DeviceCommandDef.MakeReqStatePacket((byte) 0x88));
        assertArrayEquals(bytes(0x55, 0x02, 0x02, 0x01, 0x01, 0x06, 0x88), DeviceCommandDef.MakeSettingPacket((byte) 2, (byte) 1));
        assertArrayEquals(bytes(0x55, 0x03, 0x0b, 0x01, 0xff, 0x0e, 0x88), DeviceCommandDef.MakeSDCameraControlPacket((byte) 0x0b, (byte) 0xff));
    }

    @Test
    public void unpackingTakesTheDataLengthFromItsMarkerAndRefusesAShortFrame() throws Exception {
        DeviceCommandDef.DeviceCommandStruct reply = new DeviceCommandDef.DeviceCommandStruct();
        // Length byte 3 makes the unpacker take three data bytes, so the checksum 1+8+3+1+2+3 =
        // 0x12 and the end marker follow them. The second frame declares 3 bytes but carries 1, so
        // it must throw StructException.
        new StructUnpacker(frame(1, 8, 1, 2, 3), ByteOrder.LITTLE_ENDIAN).readObject(reply);
        assertArrayEquals(bytes(1, 2, 3), reply.data);
        assertEquals((byte) 0x12, reply.checksum);
        assertEquals((byte) 0x88, reply.end);

        try {
            new StructUnpacker(bytes(0x55, 0x01, 0x08, 0x03, 0x01), ByteOrder.LITTLE_ENDIAN).readObject(new DeviceCommandDef.DeviceCommandStruct());
            fail("a frame shorter than its length was unpacked");
        } catch (StructException expected) {
        }
    }

    @Test
    public void aShortReplyLeavesTheListenerWaitingAndAListenerIsUsedOnce() {
        DeviceMsgHandler handler = new DeviceMsgHandler();
        List<String> results = new ArrayList<>();
        handler.setResponseListener((function, value) -> results.add(function + "=" + value));
        // Neither a two-byte payload nor a frame cut after cmd gives a result. The first
        // three-byte reply, 0,1,0, is read most significant byte first as 256 and uses up the
        // listener, so the second reply is dropped.
        handler.parseData(frame(1, 8, 1, 2));
        handler.parseData(bytes(0x55, 0x01));
        assertEquals(0, results.size());

        handler.parseData(frame(1, 8, 0, 1, 0));
        handler.parseData(frame(1, 8, 0, 2, 0));
        assertEquals("[8=256]", results.toString());
    }

    @Test
    public void theUpdateListenerStaysForEveryUpdate() {
        DeviceMsgHandler handler = new DeviceMsgHandler();
        List<String> updates = new ArrayList<>();
        handler.setUpdateListener((function, value) -> updates.add(function + "=" + value));
        // Each cmd 3 frame reaches the update listener as function=value; 0x11 shows as 17.
        handler.parseData(frame(3, 9, 0));
        handler.parseData(frame(3, 9, 1));
        handler.parseData(frame(3, 2, 0x11));
        assertEquals("[9=0, 9=1, 2=17]", updates.toString());
    }
}
