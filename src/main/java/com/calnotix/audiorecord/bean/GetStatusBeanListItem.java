package com.calnotix.audiorecord.bean;

/**
 * Server state of one sentence; status 100 means it has been received.
 */
public class GetStatusBeanListItem {

    private int sentenceId;
    /**
     * Only 100 means the server received the sentence.
     */
    private int status;

    public int getSentenceId() {
        return sentenceId;
    }

    public int getStatus() {
        return status;
    }
}
