/*
 * Reads exactly len bytes into a new array, throwing if the stream ends first.
 */
import java.io.DataInputStream;
import java.io.IOException;

public class StreamUtil {

    public static byte[] readBytes(DataInputStream is, int len) 
    throws IOException {
        byte[] data = new byte[len];
        is.readFully(data);
        return data;
    }
}
