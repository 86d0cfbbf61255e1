/*
 * Keeps a camera device's state: recording flags packed into a bit field, the connection status,
 * and public settings fields, most of which start at -1.
 */
package tortenia.com.GPCamDemo.Bean;

public class DeviceState {

    /**
     * Bit 0x01 means local recording and bit 0x02 means SD recording; either bit being set counts
     * as recording.
     */
    private int recordingState = 0;
    private boolean isConnected;

    public int pirMode = -1;
    public int powerState = -1;
    public int rotateState = -1;
    public int motionDectecState = -1;
    public int circularDeleteState = -1;
    public int irState ;
    public int osdState ;
    public long sdCapacity = -1;
    public int sdCardState = -1;
    public int takePictureState = -1;
    public int recordState = -1;

    public boolean isRecording(){
        return recordingState != 0;
    }
    public boolean isLocalRecording(){
        return (recordingState & 0x01) != 0;
    }
    public boolean isSDRecording(){
        return (recordingState & 0x02) != 0;
    }

    /**
     * Clearing keeps only the SD bit, so a state of 3 becomes 2.
     */
    public void setLocalRecording(boolean isRecording){
        if (isRecording)
            recordingState |= 0x01;
        else
            recordingState &= 0x02;
    }

    /**
     * Also mirrors the flag into recordState as 1 or 0; clearing keeps only the local bit, so a
     * state of 3 becomes 1.
     */
    public void setSDRecording(boolean isRecording){
        if (isRecording)
            recordingState |= 0x02;
        else
            recordingState &= 0x01;
        recordState = isRecording?1:0;
    }


    public void setConnectedState(boolean isConnected){
        this.isConnected = isConnected;
    }
    public boolean isConnected(){
        return isConnected;
    }
}
