package com.torbedor.iReader.Platform.Collection.behavior;

import java.util.List;

/**
 * Stand-in for the analytics service's record of an exposed block (a window, a list) and the resources in it;
 * like BEvent, it only ends up in the log.
 */
public class ExposeBlock {
    public String id;
    public String name;
    public String type;
    public String pos;
    public List<BlockRes> res;

    @Override
    public String toString() {
        return "{id=" + id + ", name=" + name + ", type=" + type + ", pos=" + pos + ", res=" + res + "}";
    }
}
