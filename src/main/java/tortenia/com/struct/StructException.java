/*
 * The checked error thrown when struct frames fail to pack or unpack.
 */
package tortenia.com.struct;

public class StructException extends Exception {

    public StructException(String message) {
        super(message);
    }

    public StructException(Throwable cause) {
        super(cause);
    }
}
