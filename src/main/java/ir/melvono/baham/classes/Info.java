/*
 * Single boolean flag, RecordedAudio, that is false by default and has a getter and setter.
 */
package ir.melvono.baham.classes;

public class Info {
    private boolean RecordedAudio;

    public boolean isRecordedAudio() {
        return RecordedAudio;
    }

    public void setRecordedAudio(boolean recordedAudio) {
        RecordedAudio = recordedAudio;
    }
}
