package tortenia.com.GPCamLib;

/**
 * Reader of the camera's settings file. The app only creates it; nothing is read through it.
 */
public class GPINIReader {
}
