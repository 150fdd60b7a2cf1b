/*
 * Plain mutable stream record; status starts as enabled, the rest empty or zero.
 */
package com.zenrorio.zenrorio.helper_objects;

public class EABasedContentStreamObject {
    public String name = "";
    public int id = 0;
    public String stream_type = "";
    public boolean quick_schedule = false;
    public String status = "enabled";
}
