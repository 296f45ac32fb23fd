/*
 * One host's resolved IP list, with its fetch time and TTL.
 */
package com.km.video.dns;

import java.util.ArrayList;

public class DnsCacheEntry {
    public ArrayList<String> ips = new ArrayList<String>();
    public long timestamp;
    public long ttl;
}
