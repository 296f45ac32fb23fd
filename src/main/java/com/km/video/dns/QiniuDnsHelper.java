/*
 * Keeps a per-host cache of IP addresses resolved through a DnsManager and rewrites URLs to use
 * them. prefetch clears the cache and queues a Runnable that resolves each default host, shuffles
 * the IPs and stores them with a timestamp and a 60-second TTL. resolveUrl and getIpUrls read the
 * cache: a fresh entry yields one URL per IP with the host replaced. A missing or stale entry
 * yields an empty list and starts a new prefetch, so the caller falls back to the original URL.
 * One instance is shared through getInstance, and reset drops it.
 */
package com.km.video.dns;

import com.km.video.utils.ExecutorUtils;
import com.km.video.utils.LogUtils;
import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.http.DnspodFree;
import com.qiniu.android.dns.local.AndroidDnsServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 七牛dns缓存辅助类
 */
public class QiniuDnsHelper {
    private static final String TAG = "QiniuDnsHelper";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile QiniuDnsHelper instance = null;

    private DnsManager dnsManager = null;

    /**
     * Only these hosts are refreshed by prefetch; a URL on any other host never gets a cache
     * entry, so getIpUrls returns an empty list for it.
     */
    private String[] defaultHosts = new String[]{"media.video.example"};
    /**
     * Maps host name to DnsCacheEntry; a concurrent map, since the Runnable handed to
     * ExecutorUtils writes it while getIpUrls reads it. The arguments are an initial capacity of
     * 10 and a load factor of 40.
     */
    private ConcurrentMap<String, DnsCacheEntry> cache = new ConcurrentHashMap<String, DnsCacheEntry>(10, 40f);

    private QiniuDnsHelper() {
        if (dnsManager == null) {
            IResolver r1 = new DnspodFree();
            IResolver r2 = AndroidDnsServer.defaultResolver();
            // The resolver array lists DnspodFree before the system's default resolver.
            dnsManager = new DnsManager(NetworkInfo.normal, new IResolver[]{r1, r2});
        }
    }

    public static QiniuDnsHelper getInstance() {
        if (null == instance) {
            synchronized (QiniuDnsHelper.class) {
                if (null == instance) {
                    instance = new QiniuDnsHelper();
                }
            }
        }

        return instance;
    }

    public void prefetch() {
        refreshAsync(defaultHosts);
    }

    /**
     * 刷新当前hosts到cache
     *
     * @param hosts
     */
    private void refreshAsync(final String[] hosts) {
        // The cache is cleared before the query is queued, so until the query finishes every
        // lookup misses and returns no URLs.
        clearCache();

        ExecutorUtils.executeCached(new Runnable() {
            @Override
            public void run() {
                for (String host : hosts) {
                    queryAndCache(host);
                }
            }
        });
    }

    private void queryAndCache(String host) {
        try {
            if (null != dnsManager) {
                String[] ips = dnsManager.query(host);

                DnsCacheEntry entry = new DnsCacheEntry();
                // timestamp is in milliseconds while ttl is in seconds; isExpired divides the
                // timestamp by 1000 before comparing.
                entry.timestamp = System.currentTimeMillis();
                entry.ttl = 60;

                // A null result caches nothing, so the host stays a miss; an empty array still
                // caches an entry, which isExpired treats as stale.
                if (null != ips) {
                    for (String ip : ips) {
                        LogUtils.debug(TAG, "qiniu dns ips : " + ip);
                        entry.ips.add(ip);
                    }
                    // resolveUrl takes the first IP, so shuffling before storing makes that choice
                    // random on each refresh.
                    shuffleIps(entry.ips);
                    cache.put(host, entry);
                }
            }
        } catch (IOException e) {
            // A failed query is only printed and leaves the host without an entry.
            e.printStackTrace();
        }
    }

    /**
     * 取dns解析服务返回的解析ip的url list的第一个元素作为url地址
     *
     * @param url
     * @return
     */
    public static String resolveUrl(String url) {
        ArrayList<String> urls = QiniuDnsHelper.getInstance().getIpUrls(url);
        // An empty list, from a miss or a stale entry, leaves the original URL in place.
        if (urls != null && urls.size() > 0) {
            url = urls.get(0);
        }
        LogUtils.debug(TAG, "dns url: " + url);
        return url;
    }

    /**
     * 根据url获取该url下IP解析的各url地址
     *
     * @param url
     * @return
     */
    public ArrayList<String> getIpUrls(String url) {
        String host = UrlConverter.extractHost(url);
        DnsCacheEntry entry = cache.get(host);
        ArrayList<String> resultUrls = new ArrayList<String>();
        // A stale entry returns an empty list now and only starts a refresh; the new IPs serve a
        // later call.
        if (isExpired(entry)) {
            LogUtils.debug(TAG, "ips cache is inValid");
            //如果ips缓存过期，则更新一把，等待下次访问
            prefetch();
        } else {
            LogUtils.debug(TAG, "ips cache is valid");
            for (String ip : entry.ips) {
                // Each IP produces one URL with the host swapped by UrlConverter.replaceHost, in
                // the shuffled order of entry.ips.
                String newUrl = UrlConverter.replaceHost(url, host, ip);
                resultUrls.add(newUrl);
                LogUtils.debug(TAG, "dns url : " + newUrl);
            }
        }

        return resultUrls;
    }

    /**
     * 弄乱ips的顺序
     *
     * @param ips
     */
    private void shuffleIps(ArrayList<String> ips) {
        if (ips != null) {
            // Each step removes a random element from the shrinking copy; e.g. three IPs draw from
            // 3, then 2, then 1 positions.
            ArrayList<String> copy = new ArrayList<String>(ips);
            String[] dest = new String[copy.size()];
            int leftLimit = copy.size();

            Random random = new Random();
            for (int i = 0; i < dest.length; i++) {
                int position = random.nextInt(leftLimit - i);
                dest[i] = copy.remove(position);
            }

            int i = 0;
            // The shuffled order is written back through a ListIterator, so the passed list object
            // is reordered in place; an empty list passes through unchanged.
            for (ListIterator<String> it = ips.listIterator(); it.hasNext(); i++) {
                it.next();
                it.set(dest[i]);
            }
        }
    }

    private boolean isExpired(DnsCacheEntry entry) {
        // Stale means no entry, no IPs, or more than ttl minus 3 whole seconds elapsed: stored at
        // 1,000,000 ms and checked at 1,058,000 ms gives 1058 minus 1000 = 58, above 57, so the
        // entry is expired.
        return null == entry
                || null == entry.ips
                || (0 == entry.ips.size()
                || (System.currentTimeMillis() / 1000 - entry.timestamp / 1000) > (entry.ttl - 3 /* make early */));
    }

    public void clearCache() {
        cache.clear();
    }

    public void reset() {
        clearCache();
        // Only the static reference is cleared; the next getInstance builds a new helper with a
        // fresh DnsManager and an empty cache, while holders of the old instance keep using it.
        instance = null;
    }
}
