package com.calnotix.audiorecord.utils;

/**
 * Entry type of LogBodyInfo.Logs; nothing fills or reads one.
 */
public class LogBaseInfo {
}
