/*
 * Resolves host names for the OkHttp client, answering from an in-memory map of overridden
 * addresses when the host is present and otherwise falling back to system DNS. setOverrideIp fills
 * that map for two fixed translation hosts. isHostOverridden reads the same map so the interceptor
 * can decide which WebView requests to route through the proxy client that uses this resolver.
 */
package app.webview.intercept;

import app.web.url.UrlUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

import okhttp3.Dns;

// DNS 解析缓存器
public class DnsCache implements Dns {
    /**
     * Keyed by exact host name. An entry here both overrides resolution and marks the host for
     * proxying.
     */
    public final Map<String, List<InetAddress>> addressesByHost = new HashMap<>();

    public volatile static DnsCache instance;

    public static DnsCache getInstance() {
        if (instance == null) {
            synchronized (DnsCache.class) {
                if (instance == null) {
                    instance = new DnsCache();
                }
            }
        }
        return instance;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // A hit returns the stored list without any DNS query; only hosts absent from the map
        // reach the system lookup.
        List<InetAddress> addresses = addressesByHost.get(hostname);
        if (addresses != null) {
            return addresses;
        }
        return Dns.SYSTEM.lookup(hostname);
    }

    public boolean isHostOverridden(String url) {
        String host = UrlUtils.getHostOrEmpty(url);
        return addressesByHost.containsKey(host);
    }

    public void setOverrideIp(String ip) {
        // A null or empty ip clears every override, which also stops proxying. Otherwise both
        // hosts map to the addresses parsed from ip. If parsing throws, it does so before the
        // first put, so the map keeps its previous entries.
        if (ip != null && !ip.isEmpty()) {
            try {
                addressesByHost.put("translate.google.com",
                        Arrays.asList(InetAddress.getAllByName(ip)));
                addressesByHost.put("translate.googleapis.com",
                        Arrays.asList(InetAddress.getAllByName(ip)));
            } catch (Exception e) {
                Timber.w(e);
            }
        } else {
            addressesByHost.clear();
        }
    }
}
