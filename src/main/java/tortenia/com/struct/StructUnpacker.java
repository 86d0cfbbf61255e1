package tortenia.com.struct;

import java.lang.reflect.Field;
import java.nio.ByteOrder;

/**
 * Fills the @StructField fields of an object, in order, from a byte array. A byte[] field gets
 * as many elements as its @ArrayLengthMarker field holds (read as unsigned). A frame too short
 * for the fields throws StructException. Only byte and byte[] fields are supported, so the byte
 * order has nothing to reorder.
 */
public class StructUnpacker {

    private final byte[] data;
    private int position;

    public StructUnpacker(byte[] data, ByteOrder order) {
        this.data = data;
    }

    public void readObject(Object object) throws StructException {
        try {
            for (Field field : StructFields.of(object)) {
                if (field.getType() == byte.class) {
                    field.setByte(object, take(1)[0]);
                } else if (field.getType() == byte[].class) {
                    field.set(object, take(lengthOf(object, field.getName())));
                } else {
                    throw new StructException("unsupported field type " + field.getType() + " of " + field.getName());
                }
            }
        } catch (IllegalAccessException e) {
            throw new StructException(e);
        }
    }

    private int lengthOf(Object object, String arrayName) throws StructException, IllegalAccessException {
        for (Field field : StructFields.of(object)) {
            ArrayLengthMarker marker = field.getAnnotation(ArrayLengthMarker.class);
            if (marker != null && marker.fieldName().equals(arrayName))
                return field.getByte(object) & 0xFF;
        }
        throw new StructException("no length marker for " + arrayName);
    }

    private byte[] take(int count) throws StructException {
        if (data == null || position + count > data.length)
            throw new StructException("frame too short: " + (data == null ? 0 : data.length) + " bytes");
        byte[] part = new byte[count];
        System.arraycopy(data, position, part, 0, count);
        position += count;
        return part;
    }
}
