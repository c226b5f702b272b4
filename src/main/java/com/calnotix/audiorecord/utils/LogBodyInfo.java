/*
 * Holds a log upload body made of a tool id, a version and a list of LogBaseInfo entries, exposed
 * through plain getters and setters.
 */
package com.calnotix.audiorecord.utils;

import java.util.ArrayList;

public class LogBodyInfo {
    private String ToolId;
    private String Version;
    private ArrayList<LogBaseInfo> Logs;

    public String getToolId() {
        return ToolId;
    }

    public void setToolId(String toolId) {
        ToolId = toolId;
    }

    public String getVersion() {
        return Version;
    }

    public void setVersion(String version) {
        Version = version;
    }

    public ArrayList<LogBaseInfo> getLogs() {
        return Logs;
    }

    /**
     * The list is stored by reference, so later changes by the caller are visible through getLogs.
     */
    public void setLogs(ArrayList<LogBaseInfo> logs) {
        Logs = logs;
    }

    @Override
    public String toString() {
        // The Logs part relies on the list's own toString, which in turn prints each entry's
        // toString.
        return "LogBodyInfo{" +
                "ToolId='" + ToolId + '\'' +
                ", Version='" + Version + '\'' +
                ", Logs=" + Logs +
                '}';
    }
}
