package tortenia.com.GPCamDemo;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * The UDP side of a model-1 camera, played on loopback where the wifination stand-in sends
 * (127.0.0.2:20002): it records the frames it receives and answers each with what the responder
 * gives, if anything.
 */
public class LoopbackCamera implements AutoCloseable {

    public final List<byte[]> received = new CopyOnWriteArrayList<>();
    public volatile Function<byte[], byte[]> responder = frame -> null;
    private final DatagramSocket socket;
    private volatile SocketAddress phone = new InetSocketAddress(InetAddress.getLoopbackAddress(), 20002);

    public LoopbackCamera() throws IOException {
        socket = new DatagramSocket(new InetSocketAddress("127.0.0.2", 20002));
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[2048];
            while (!socket.isClosed()) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (IOException e) {
                    return;
                }
                byte[] frame = Arrays.copyOf(packet.getData(), packet.getLength());
                phone = packet.getSocketAddress();
                received.add(frame);
                byte[] answer = responder.apply(frame);
                if (answer != null)
                    send(answer);
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** Sends a frame to the phone, as the camera does for its own updates. */
    public void send(byte[] frame) {
        try {
            socket.send(new DatagramPacket(frame, frame.length, phone));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A protocol frame: 0x55, cmd, function, length, data, checksum, 0x88. */
    public static byte[] frame(int cmd, int function, int... data) {
        byte[] frame = new byte[data.length + 6];
        frame[0] = 0x55;
        frame[1] = (byte) cmd;
        frame[2] = (byte) function;
        frame[3] = (byte) data.length;
        int sum = cmd + function + data.length;
        for (int i = 0; i < data.length; i++) {
            frame[4 + i] = (byte) data[i];
            sum += data[i];
        }
        frame[4 + data.length] = (byte) sum;
        frame[5 + data.length] = (byte) 0x88;
        return frame;
    }

    /** The frames received with this cmd and function. */
    public long count(int cmd, int function) {
        return received.stream().filter(f -> f[1] == (byte) cmd && f[2] == (byte) function).count();
    }

    @Override
    public void close() {
        socket.close();
    }
}
