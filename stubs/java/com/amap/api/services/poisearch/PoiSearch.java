// Stand-in for the AMap search SDK's PoiSearch: the SDK's jar is served, but its server cannot be reached from here.
// It asks the server stand-in's place search, GET {gps.server}/v3/place/around (default host https://restapi.amap.com).
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class PoiSearch {
    private static final int SUCCESS = 1000;
    private static final int ERROR_CONNECTION = 1804;

    private final Query query;
    private OnPoiSearchListener listener;
    private SearchBound bound;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                PoiResult result = null;
                int code = SUCCESS;
                try {
                    result = new PoiResult(query, search());
                } catch (Exception e) {
                    // Every failure here gives 1804, including a status other than "1" and a parse
                    // error, whereas the AMap SDK reports separate error codes.
                    code = ERROR_CONNECTION;
                }
                final PoiResult r = result;
                final int c = code;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPoiSearched(r, c);
                        }
                    }
                });
            }
        }).start();
    }

    private ArrayList<PoiItem> search() throws Exception {
        // The AMap SDK can search by keyword without a bound, but this stub needs setBound first.
        // Without it, this line throws and the listener gets a null result with code 1804.
        LatLonPoint center = bound.center;
        String url = System.getProperty("gps.server", "https://restapi.amap.com") + "/v3/place/around?location="
                + center.getLongitude() + "," + center.getLatitude() + "&radius=" + bound.radius
                + "&offset=" + query.pageSize + "&page=" + query.pageNum;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            InputStream in = conn.getInputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            in.close();
        } finally {
            conn.disconnect();
        }
        JSONObject json = JSON.parseObject(body.toString("UTF-8"));
        if (!"1".equals(json.getString("status"))) {
            throw new IllegalStateException(json.getString("info"));
        }
        ArrayList<PoiItem> items = new ArrayList<>();
        JSONArray pois = json.getJSONArray("pois");
        for (int i = 0; pois != null && i < pois.size(); i++) {
            JSONObject p = pois.getJSONObject(i);
            String[] loc = p.getString("location").split(",");
            items.add(new PoiItem(new LatLonPoint(Double.parseDouble(loc[1]), Double.parseDouble(loc[0])),
                    p.getString("name"), p.getString("address")));
        }
        return items;
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        void onPoiItemSearched(PoiItem item, int code);
    }

    /** Equal only to itself. The place search here is by position only: keyword, type and city go unused. */
    public static class Query {
        int pageSize = 20;
        int pageNum = 1;

        public Query(String keyword, String type, String city) {
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int radius;

        /** The server stand-in always answers nearest first. */
        public SearchBound(LatLonPoint center, int radius, boolean sortByDistance) {
            this.center = center;
            this.radius = radius;
        }
    }
}
