/*
 * Defines the camera protocol's wire format: function and command codes, builders for the three
 * request packets, and annotated struct classes that the struct packer and unpacker lay out field
 * by field in declared order. Packets run header 0x55, command, function, data length, any data
 * bytes, checksum, and end byte 0x88. The checksum is the low byte of command + function + length
 * + data bytes, and the header is not summed. The CMD_* and Response_* classes record the command
 * code, function code and payload length for each function; DeviceMsgHandler reads
 * Response_ALL.len and CMD_SD_CAPACITY.len from them.
 */
package tortenia.com.protocol;

import tortenia.com.struct.ArrayLengthMarker;
import tortenia.com.struct.StructClass;
import tortenia.com.struct.StructException;
import tortenia.com.struct.StructField;
import tortenia.com.struct.StructPacker;

import java.nio.ByteOrder;

public class DeviceCommandDef {

    /**
     * Function codes travel in the function byte of every packet, and DeviceMsgHandler passes them
     * on to IResponseListener.onResult.
     */
    public static final byte FUNCTION_UNABLE = -1;
    public static final byte FUNCTION_PIR = 0x01;//同动检
    public static final byte FUNCTION_POWER = 0x02;
    public static final byte FUNCTION_ROTATE = 0x03;
    public static final byte FUNCTION_MOTION_DETECT = 0x04;
    public static final byte FUNCTION_CIRCULAR_DELETE = 0x05;
    public static final byte FUNCTION_OSD = 0x06;//同屏幕上显示时间
    public static final byte FUNCTION_IR = 0x07;
    /**
     * SD capacity is the one value wider than a byte: three data bytes, high byte first.
     */
    public static final byte FUNCTION_SD_CAPACITY = 0x08;
    public static final byte FUNCTION_SD = 0x09;
    public static final byte FUNCTION_PICTURE = 0x0A;//拍照
    public static final byte FUNCTION_RECORD = 0x0B;//录像
    /**
     * 0x88 does not fit a signed byte, so it is stored as -120, but the wire byte is still 0x88.
     */
    public static final byte FUNCTION_ALL = (byte) 0x88;//全部状态信息

    /**
     * DeviceMsgHandler treats CMD_QUERY replies as query results and CMD_SETTING replies as
     * setting confirmations. CMD_UPDATE is the code both of unsolicited updates and of
     * SD/camera-control requests.
     */
    public static final byte CMD_QUERY = 0x01;
    public static final byte CMD_SETTING = 0x02;
    public static final byte CMD_UPDATE = 0x03;

    /**
     * 构造查询数据包
     */
    public static byte[] MakeReqStatePacket(byte function) throws StructException {

        // Every field is a single byte, so the byte order changes nothing here; it matches how
        // replies are unpacked.
        StructPacker packer = new StructPacker(ByteOrder.LITTLE_ENDIAN);
        // Query requests carry no data, so the struct without a data array is used.
        DeviceQueryCommandStruct query = new DeviceQueryCommandStruct();
        query.header = DeviceQueryCommandStruct.HEADER;
        query.cmd = CMD_QUERY;
        query.function = function;
        query.length = 0x00;
        // Example: querying function 0x03 gives 1 + 3 + 0 = 4; for FUNCTION_ALL the signed -120
        // gives (1 - 120) & 0xff = 0x89.
        query.checksum = (byte) ((query.cmd + query.function + query.length) & 0xff);
        // END is a short, so the cast keeps its low byte 0x88.
        query.end = (byte) DeviceCommandStruct.END;
        // Fields are written in StructField order, and toArray returns the packed bytes.
        packer.writeObject(query);
        return packer.toArray();
    }

    /**
     * 构造设置数据包
     */
    public static byte[] MakeSettingPacket(byte function,byte value) throws StructException {

        StructPacker packer = new StructPacker(ByteOrder.LITTLE_ENDIAN);
        // The one-element array sets length to 1 and makes data the single value byte.
        DeviceCommandStruct setting = new DeviceCommandStruct(new byte[]{value});
        setting.header = DeviceCommandStruct.HEADER;
        setting.cmd = CMD_SETTING;
        setting.function = function;
        setting.length = 1;
        int sum=0;
        for (int i=0;i<setting.length;i++)
        {
            // Signed addition is fine, because masking the total with 0xff gives the same low byte
            // as an unsigned sum.
            sum+=setting.data[i];
        }
        // Example: function 0x02 with value 1 gives 2 + 2 + 1 + 1 = 6, so the checksum is 0x06.
        setting.checksum = (byte) ((setting.cmd + setting.function + setting.length + sum) & 0xff);
        setting.end = (byte) DeviceCommandStruct.END;
        packer.writeObject(setting);
        return packer.toArray();
    }

    /**
     * 构造SD卡功能控制数据包
     */
    public static byte[] MakeSDCameraControlPacket(byte function,byte value) throws StructException {
        StructPacker packer = new StructPacker(ByteOrder.LITTLE_ENDIAN);
        // Same layout as a setting packet but with the update command code; for example, function
        // 0x0A with value 1 sums 3 + 10 + 1 + 1 = 15.
        DeviceCommandStruct update = new DeviceCommandStruct(new byte[]{value});
        update.header = DeviceCommandStruct.HEADER;
        update.cmd = CMD_UPDATE;
        update.function = function;
        update.length = 1;
        int sum=0;
        for (int i=0;i<update.length;i++)
        {
            sum+=update.data[i];
        }
        update.checksum = (byte) ((update.cmd + update.function + update.length + sum) & 0xff);
        update.end = (byte) DeviceCommandStruct.END;
        packer.writeObject(update);
        return packer.toArray();
    }

    /**
     * General packet layout, used both to build setting and update requests and to decode every
     * reply; the order numbers fix each field's position in the byte stream.
     */
    @StructClass
    public static class DeviceCommandStruct {
        public static final byte HEADER = (byte) 0x55;
        public static final short END = (short) 0x88;

        @StructField(order = 0)
        public byte header;//数据头部标志：0x55

        @StructField(order = 1)
        public byte cmd;//命令

        @StructField(order = 2)
        public byte function;//功能

        /**
         * Marked through ArrayLengthMarker as the length of data; both builders set it to
         * data.length.
         */
        @StructField(order = 3)
        @ArrayLengthMarker(fieldName = "data")
        public byte length;//实际数据长度

        @StructField(order = 4)
        public byte[] data;//实际数据

        @StructField(order = 5)
        public byte checksum;

        @StructField(order = 6)
        public byte end;//数据尾部标志：0x88

        /**
         * Left empty for decoding in DeviceMsgHandler.parseData.
         */
        public DeviceCommandStruct() {
        }

        /**
         * length is cast to a byte, so only arrays of up to 127 elements keep their true count.
         */
        public DeviceCommandStruct(byte[] target) {
            this.length = (byte) target.length;
            this.data = target;
        }
    }

    /**
     * Query request layout: the same fields without data. MakeReqStatePacket sets length to 0, so
     * the checksum directly follows it.
     */
    @StructClass
    public static class DeviceQueryCommandStruct {
        public static final byte HEADER = (byte) 0x55;
        public static final short END = (short) 0x88;

        @StructField(order = 0)
        public byte header;//数据头部标志：0x55

        @StructField(order = 1)
        public byte cmd;//命令：查询

        @StructField(order = 2)
        public byte function;//功能

        @StructField(order = 3)
        public byte length;//实际数据长度

        @StructField(order = 4)
        public byte checksum;

        @StructField(order = 5)
        public byte end;//数据尾部标志：0x88
    }

    /**
     * Descriptor for a single-function query request: CMD_ID is the query command, FUNCTION_ID is
     * the function code, and len is 0 data bytes.
     */
    @StructClass
    public static class CMD_QUERY_PIR {
        public static final byte CMD_ID = 0x01;
        public static final byte FUNCTION_ID = 0x01;
        public static final byte len = 0;
    }

    @StructClass
    public static class CMD_QUERY_POWER {
        public static final byte CMD_ID = 0x01;
        public static final byte FUNCTION_ID = 0x02;
        public static final byte len = 0;
    }

    @StructClass
    public static class CMD_QUERY_ROTATE {
        public static final byte CMD_ID = 0x01;
        public static final byte FUNCTION_ID = 0x03;
        public static final byte len = 0;
    }

    @StructClass
    public static class CMD_QUERY_MD {
        public static final byte CMD_ID = 0x01;
        public static final byte FUNCTION_ID = 0x04;
        public static final byte len = 0;
    }

    @StructClass
    public static class CMD_QUERY_CD {
        public static final byte CMD_ID = 0x01;
        public static final byte FUNCTION_ID = 0x05;
        public static final byte len = 0;
    }

    @StructClass
    public static class CMD_QUERY_OSD {
        public static final byte CMD_ID = 0x01;
        public static final byte FUNCTION_ID = 0x06;
        public static final byte len = 0;
    }

    @StructClass
    public static class CMD_QUERY_IR {
        public static final byte CMD_ID = 0x01;
        public static final byte FUNCTION_ID = 0x07;
        public static final byte len = 0;

    }

    @StructClass
    public static class CMD_QUERY_SD_CAPACITY {
        public static final byte CMD_ID = 0x01;
        public static final byte FUNCTION_ID = 0x08;
        public static final byte len = 0;

    }

    @StructClass
    public static class CMD_QUERY_SD {
        public static final byte CMD_ID = 0x01;
        public static final byte FUNCTION_ID = 0x09;
        public static final byte len = 0;

    }

    @StructClass
    public static class CMD_QUERY_PICTURE {
        public static final byte CMD_ID = 0x01;
        public static final byte FUNCTION_ID = 0x0A;
        public static final byte len = 0;
    }

    @StructClass
    public static class CMD_QUERY_RECORD {
        public static final byte CMD_ID = 0x01;
        public static final byte FUNCTION_ID = 0x0B;
        public static final byte len = 0;
    }

    /**
     * The all-status query uses function 0x88, stored as -120 like FUNCTION_ALL.
     */
    @StructClass
    public static class CMD_QUERY_ALL {
        public static final byte CMD_ID = 0x01;
        public static final byte FUNCTION_ID = (byte) 0x88;
        public static final byte len = 0;
    }

    /**
     * Descriptors with a one-byte payload, all under CMD_ID 0x01, the query command; the field
     * gives the value's place in the data bytes.
     */
    @StructClass
    public static class CMD_POWER {
        public static final byte CMD_ID = 0x01;
        public static final byte FUNCTION_ID = 0x02;
        public static final byte len = 1;
        @StructField(order = 0)
        public byte power_state;    //0:关，1:开
    }

    @StructClass
    public static class CMD_ROTATE {
        public static final byte CMD_ID = 0x01;
        public static final byte FUNCTION_ID = 0x03;
        public static final byte len = 1;
        @StructField(order = 0)
        public byte rotate_state;    //0:不颠倒,1:颠倒
    }

    @StructClass
    public static class CMD_MD {
        public static final byte CMD_ID = 0x01;
        public static final byte FUNCTION_ID = 0x04;
        public static final byte len = 1;
        @StructField(order = 0)
        public byte motion_detect_state;    //0:关闭,1:开 默认0
    }

    @StructClass
    public static class CMD_CD {
        public static final byte CMD_ID = 0x01;
        public static final byte FUNCTION_ID = 0x05;
        public static final byte len = 1;
        @StructField(order = 0)
        public byte circular_delete_state;    //0:关闭,1:开 默认0
    }

    @StructClass
    public static class CMD_OSD {
        public static final byte CMD_ID = 0x01;
        public static final byte FUNCTION_ID = 0x06;
        public static final byte len = 1;
        @StructField(order = 0)
        public byte osd_state;
    }

    @StructClass
    public static class CMD_IR {
        public static final byte CMD_ID = 0x01;
        public static final byte FUNCTION_ID = 0x07;
        public static final byte len = 1;
        @StructField(order = 0)
        public byte ir_state;    //0:黑白,1:关闭,2:开启
    }

    /**
     * len 3 is the length DeviceMsgHandler requires before combining these bytes, high byte first,
     * into the capacity.
     */
    @StructClass
    public static class CMD_SD_CAPACITY {
        public static final byte CMD_ID = 0x01;
        public static final byte FUNCTION_ID = 0x08;
        public static final byte len = 3;
        @StructField(order = 0)
        public byte card_high;
        @StructField(order = 1)
        public byte card_middle;
        @StructField(order = 2)
        public byte card_low;
    }

    @StructClass
    public static class CMD_SD {
        public static final byte CMD_ID = 0x01;
        public static final byte FUNCTION_ID = 0x09;
        public static final byte len = 1;
        @StructField(order = 0)
        public byte sd_enable;    //0:SD卡不存在,1:在SD卡
    }

    @StructClass
    public static class CMD_PICTURE {
        public static final byte CMD_ID = 0x01;
        public static final byte FUNCTION_ID = 0x0A;
        public static final byte len = 1;
        @StructField(order = 0)
        public byte picture_state;

    }

    @StructClass
    public static class CMD_RECORD {
        public static final byte CMD_ID = 0x01;
        public static final byte FUNCTION_ID = 0x0B;
        public static final byte len = 1;
        @StructField(order = 0)
        public byte record_state;
    }

    /**
     * Single-value reply layout for the PIR function, with one data byte.
     */
    @StructClass
    public static class Response_PIR {
        public static final byte CMD_ID = 0x01;
        public static final byte FUNCTION_ID = 0x01;
        public static final byte len = 1;
        @StructField(order = 1)
        public byte pir_enable;  //人体红外传感器有无感应
    }

    /**
     * Layout of the 13-byte all-status reply; DeviceMsgHandler reads data[0] through data[12] in
     * this field order and requires len bytes.
     */
    @StructClass
    public static class Response_ALL {
        public static final byte CMD_ID = 0x01;
        /**
         * A short holding the byte-cast value -120, so it compares equal to a signed function byte
         * of 0x88.
         */
        public static final short FUNCTION_ID = (byte) 0x88;
        public static final byte len = 13;
        //byte0
        @StructField(order = 0)
        public byte pir_enable;  //人体红外传感器有无感应 0:无,1:有
        @StructField(order = 1)
        public byte power_state;    //0:关，1:开
        @StructField(order = 2)
        public byte rotate_state;    //0:不颠倒,1:颠倒
        @StructField(order = 3)
        public byte motion_detect_state;    //0:关闭,1:开 默认0
        @StructField(order = 4)
        public byte circular_delete_state;    //0:关闭,1:开 默认0

        //byte5
        @StructField(order = 5)
        public byte osd_state;
        @StructField(order = 6)
        public byte ir_state;    //0:黑白,1:关闭,2:开启

        //byte7
        @StructField(order = 7)
        public byte card_high;
        @StructField(order = 8)
        public byte card_middle;
        @StructField(order = 9)
        public byte card_low;
        @StructField(order = 10)
        public byte sd_enable;

        //byte11
        @StructField(order = 11)
        public byte picture_state;
        @StructField(order = 12)
        public byte record_state;
    }
}
