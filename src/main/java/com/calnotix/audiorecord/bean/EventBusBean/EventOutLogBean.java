/*
 * Declares an empty class with no fields or methods, so an instance holds nothing but its type.
 */
package com.calnotix.audiorecord.bean.EventBusBean;

public class EventOutLogBean {
}
