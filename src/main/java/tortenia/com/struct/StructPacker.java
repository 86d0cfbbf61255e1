package tortenia.com.struct;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteOrder;

/**
 * Writes the @StructField fields of objects, in order, into one byte array. Only byte and byte[]
 * fields are supported, so the byte order has nothing to reorder.
 */
public class StructPacker {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public StructPacker(ByteOrder order) {
    }

    public void writeObject(Object object) throws StructException {
        try {
            for (Field field : StructFields.of(object)) {
                if (field.getType() == byte.class) {
                    out.write(field.getByte(object));
                } else if (field.getType() == byte[].class) {
                    byte[] data = (byte[]) field.get(object);
                    if (data != null)
                        out.write(data, 0, data.length);
                } else {
                    throw new StructException("unsupported field type " + field.getType() + " of " + field.getName());
                }
            }
        } catch (IllegalAccessException e) {
            throw new StructException(e);
        }
    }

    public byte[] toArray() {
        return out.toByteArray();
    }
}
