package com.thegrizzlylabs.sardineandroid.impl;

import com.thegrizzlylabs.sardineandroid.DavResource;
import com.thegrizzlylabs.sardineandroid.Sardine;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for sardine-android's OkHttp WebDAV client (not served): PUT, GET, HEAD, MKCOL and a
 * depth-1 PROPFIND read from the multistatus answer.
 */
public class OkHttpSardine implements Sardine {
    public static final String PROPFIND = "<?xml version=\"1.0\" encoding=\"utf-8\"?><d:propfind xmlns:d=\"DAV:\">"
            + "<d:prop><d:creationdate/><d:getlastmodified/></d:prop></d:propfind>";

    public final OkHttpClient client;

    public OkHttpSardine(OkHttpClient client) {
        this.client = client;
    }

    public final Response execute(Request request) throws IOException {
        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("HTTP " + response.code() + " for " + request.method() + " " + request.url());
        }
        return response;
    }

    @Override
    public void put(String url, File file, String contentType) throws IOException {
        RequestBody body = RequestBody.create(file, contentType == null ? null : MediaType.parse(contentType));
        execute(new Request.Builder().url(url).put(body).build()).close();
    }

    @Override
    public InputStream get(String url) throws IOException {
        return execute(new Request.Builder().url(url).get().build()).body().byteStream();
    }

    @Override
    public boolean exists(String url) throws IOException {
        try (Response response = client.newCall(new Request.Builder().url(url).head().build()).execute()) {
            return response.isSuccessful();
        }
    }

    @Override
    public void createDirectory(String url) throws IOException {
        execute(new Request.Builder().url(url).method("MKCOL", null).build()).close();
    }

    @Override
    public List<DavResource> list(String url) throws IOException {
        Request request = new Request.Builder().url(url).header("Depth", "1")
                .method("PROPFIND", RequestBody.create(PROPFIND, MediaType.parse("application/xml"))).build();
        List<DavResource> resources = new ArrayList<>();
        try (Response response = execute(request)) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document document = factory.newDocumentBuilder().parse(response.body().byteStream());
            NodeList nodes = document.getElementsByTagNameNS("DAV:", "response");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element node = (Element) nodes.item(i);
                String href = URLDecoder.decode(text(node, "href"), "UTF-8");
                resources.add(new DavResource(href, date(text(node, "creationdate"), "yyyy-MM-dd'T'HH:mm:ss"),
                        date(text(node, "getlastmodified"), "EEE, dd MMM yyyy HH:mm:ss zzz")));
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
        return resources;
    }

    public static String text(Element element, String name) {
        NodeList list = element.getElementsByTagNameNS("DAV:", name);
        return list.getLength() == 0 ? null : list.item(0).getTextContent().trim();
    }

    public static Date date(String text, String pattern) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
