package com.torbedor.iReader.Platform.Collection.behavior;

import android.support.v4.util.ArrayMap;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the analytics service's click record: its fields, as BEvent logs them.
 */
public class EventMapData {
    public String page_type;
    public String page_name;
    public String page_key;
    public String cli_res_type;
    public String cli_res_name;
    public String cli_res_id;
    public String cli_res_pos;
    public String block_type;
    public String block_name;
    public String station_uid;
    public List<ExposeBlock> blocks;
    public Map<String, String> ext;

    public Map<String, String> toMap() {
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        map.put("page_type", page_type);
        map.put("page_name", page_name);
        map.put("page_key", page_key);
        map.put("cli_res_type", cli_res_type);
        map.put("cli_res_name", cli_res_name);
        map.put("cli_res_id", cli_res_id);
        map.put("cli_res_pos", cli_res_pos);
        map.put("block_type", block_type);
        map.put("block_name", block_name);
        map.put("station_uid", station_uid);
        map.put("blocks", String.valueOf(blocks));
        map.put("ext", String.valueOf(ext));
        return map;
    }
}
