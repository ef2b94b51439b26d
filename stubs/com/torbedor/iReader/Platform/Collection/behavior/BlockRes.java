package com.torbedor.iReader.Platform.Collection.behavior;

/**
 * Stand-in for the analytics service's record of one resource inside an exposed block; like BEvent,
 * it only ends up in the log.
 */
public class BlockRes {
    public String id;
    public String name;
    public String type;
    public String pos;

    @Override
    public String toString() {
        return "{id=" + id + ", name=" + name + ", type=" + type + ", pos=" + pos + "}";
    }
}
