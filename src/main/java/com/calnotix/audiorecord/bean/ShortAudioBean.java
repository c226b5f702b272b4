package com.calnotix.audiorecord.bean;

/**
 * One sentence of a short-audio script, kept as a Gson array in shortaudio/<stem>.seg.
 * scriptString holds [0] the sentence id, [1] its text, [2] its tip; segStart/segEnd are the
 * take's start and end times in ms; finish/success are the upload state.
 */
public class ShortAudioBean {

    private String scriptName;
    private String[] scriptString;
    private String path;
    /**
     * Both times are in ms; take length is segEnd - segStart, e.g. 1500 to 4200 gives 2700 ms.
     */
    private long segStart;
    private long segEnd;
    /**
     * Separate flags, all false until set. Field names are the keys in stored .seg files, so
     * renaming one loses saved state.
     */
    private boolean complete;
    private boolean finish;
    private boolean success;

    public String getScriptName() {
        return scriptName;
    }

    public String[] getScriptString() {
        return scriptString;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSegStart() {
        return segStart;
    }

    public void setSegStart(long segStart) {
        this.segStart = segStart;
    }

    public long getSegEnd() {
        return segEnd;
    }

    public void setSegEnd(long segEnd) {
        this.segEnd = segEnd;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
