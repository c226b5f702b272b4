/*
 * Base for recording steps: it holds the shared Session and offers no-op hooks that subclasses
 * override as needed.
 */
package com.calnotix.audiorecord;

public class RecordStep {
    Session session;

    public RecordStep(Session session) {
        this.session = session;
    }

    public void doWork() {

    }

    public void handleRecord() {

    }

    public void handleStop() {

    }

    public void handleAbort() {

    }
}
