/*
 * Lets the user pick a place near a point on an AMap map. The map opens at the coordinates passed
 * in the "bundle" extra, or at DefaultLocation when those are unusable. Each time the camera stops
 * moving, a one-second Timer starts a POI search within 200 m of the map centre, and onPoiSearched
 * turns the first page of results into addressModels for the list. Tapping a row stores it in
 * selectedAddress, and the confirm button returns its title, subtitle, lng and lat. The activity
 * forwards its lifecycle callbacks to the MapView and cancels any pending search in onDestroy.
 */
package com.torvovo.gps.ui.UserCenter.MyRemindCoordinate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.torvovo.gps.R;
import com.torvovo.gps.base.BaseActivity;
import com.torvovo.gps.model.ChooseAddressModel;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.ChooseAddressAdapter;
import unnamed.DateFormatter;
import unnamed.DefaultLocation;
import com.chad.library.adapter.base.listener.OnItemClickListener;

/**
 * 地图选点
 */
public class ChooseMapAddressActivity extends BaseActivity implements View.OnClickListener, AMap.OnCameraChangeListener, PoiSearch.OnPoiSearchListener {
    /**
     * Compared with each result's title to pre-mark the matching row; also decides in onCreate
     * whether the passed coordinates are used.
     */
    public String placeName; // 原地点名称
    /**
     * Compared with each result's snippet, together with placeName, to pre-mark the matching row.
     */
    public String placeAddress; // 原地址
    /**
     * Set by tapping a row and reset to null by each successful search; while null, confirm
     * finishes without a result.
     */
    public ChooseAddressModel selectedAddress = null; // 已选择的地址
    /**
     * Origin coordinates; replaced by DefaultLocation in onCreate when the passed ones are not
     * used, and the target of the location button.
     */
    public double originLng;
    public double originLat;

    /**
     * searchNearby resets this to 1 on every search, so only the first page is fetched.
     */
    public int pageNum = 0;
    public List<ChooseAddressModel> addressModels = new ArrayList<>();
    public ChooseAddressAdapter adapter;

    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout; // 下拉刷新控件
    public MapView mapView;
    public AMap aMap;
    /**
     * Debounce task and its timer; both are replaced each time the camera stops and cancelled in
     * onDestroy.
     */
    public TimerTask searchTask = null;
    public Timer searchTimer = null;

    public PoiSearch poiSearch; // poi搜索
    public LatLonPoint centerPoint; // 当前中心坐标
    /**
     * Kept so onPoiSearched can ignore results whose query is not the latest one.
     */
    public PoiSearch.Query searchQuery;// 搜索Query


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_address);

        Bundle bundle = getIntent().getBundleExtra("bundle");
        placeName = bundle.getString("name");
        placeAddress = bundle.getString("address");
        originLng = bundle.getDouble("lng");
        originLat = bundle.getDouble("lat");

        // 初始化下拉刷新控件
        refreshLayout = findViewById(R.id.srl_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ChooseMapAddressActivity.this.searchNearby();
            }
        });
        recyclerView = findViewById(R.id.rcv_content);

        ImageButton back = findViewById(R.id.iBtn_back);
        back.setOnClickListener(this);
        ImageView locationBtn = findViewById(R.id.iv_location_btn);
        locationBtn.setOnClickListener(this);

        Button confirmButton = findViewById(R.id.btn_choose_all);
        confirmButton.setOnClickListener(this);

        //获取地图控件引用
        mapView = findViewById(R.id.map_view);
        //在activity执行onCreate时执行mapView.onCreate(savedInstanceState)，实现地图生命周期管理
        mapView.onCreate(savedInstanceState);
        // 获取地图
        if (aMap == null) {
            // Built-in location and zoom buttons are hidden; the camera listener set here drives
            // all searching.
            aMap = mapView.getMap();
            final UiSettings settings = aMap.getUiSettings();
            settings.setMyLocationButtonEnabled(false);
            settings.setZoomControlsEnabled(false);
            aMap.setOnCameraChangeListener(this);
        }

        // The marker is placed at DefaultLocation whichever origin is chosen below.
        ChooseMapAddressActivity.this.addMarker(DefaultLocation.latitude, DefaultLocation.longitude);

        String defaultText = DateFormatter.getResString(this, R.string.position_tips);
        LatLng location;
        // The origin is used only when the caller passed a real name (not the placeholder tip
        // text) and both coordinates are positive. Otherwise the map opens at DefaultLocation at
        // zoom 18, which then stands as the origin.
        if (!this.placeName.equals(defaultText) && originLat > 0 && originLng > 0) {
            location = new LatLng(originLat, originLng);
        } else {
            originLat = DefaultLocation.latitude;
            originLng = DefaultLocation.longitude;
            location = new LatLng(originLat, originLng);
        }
        // CameraPosition takes target, zoom, tilt and bearing, so this opens at zoom 18, flat and
        // facing north.
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(location, 18, 0, 0)));

    }

    /**
     * The 0.5, 0.5 anchor centres the icon on the point; the bitmap is decoded again on each call.
     */
    public final void addMarker(double lat, double lng) {
        LatLng latLng = new LatLng(lat, lng);
        MarkerOptions options = new MarkerOptions();
        options.position(latLng).anchor(0.5f, 0.5f);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.police_map_icon);
        options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        aMap.addMarker(options);
    }

    @Override
    public void onResume() {
        super.onResume();
        //在activity执行onResume时执行mapView.onResume (),实现地图生命周期管理
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        //在activity执行onPause时执行mapView.onPause ()
        mapView.onPause();
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mapView.onSaveInstanceState (outState)
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Cancelling the timer stops a search that is still pending from starting after the map is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        // 在activity执行onDestroy时执行mapView.onDestroy()，销毁地图
        mapView.onDestroy();
        if (this.searchTimer != null) {
            this.searchTimer.cancel();
            this.searchTimer = null;
            this.searchTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    /**
     * Debounces searching: each stop cancels any pending search and schedules one 1000 ms later.
     * Example: stops at 0 ms and 600 ms give a single search at 1600 ms. The task runs on the
     * Timer's own thread, not the UI thread.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // 地图停止移动1秒后再搜索周边
        if (this.searchTimer != null) {
            this.searchTimer.cancel();
            this.searchTimer = null;
            this.searchTask = null;
        }
        this.searchTimer = new Timer();
        this.searchTask = new TimerTask() {
            @Override
            public void run() {
                ChooseMapAddressActivity.this.searchNearby();
            }
        };
        this.searchTimer.schedule(this.searchTask, 1000);

    }
    public final void searchNearby() {
        // Searches around whatever point is at the centre of the map now, not the marker or the
        // origin.
        LatLng center = aMap.getCameraPosition().target;

        centerPoint = new LatLonPoint(center.latitude, center.longitude);

        // Each search starts again from the first page.
        pageNum = 1;
        this.searchQuery = new PoiSearch.Query("", "", "");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        searchQuery.setPageSize(5);// 设置每页最多返回多少条poi item
        searchQuery.setPageNum(pageNum);// 设置查第一页

        if (centerPoint != null) {
            // A new PoiSearch is made for each search; its result arrives in onPoiSearched.
            poiSearch = new PoiSearch(this, searchQuery);
            poiSearch.setOnPoiSearchListener(this);
            //设置搜索的范围为中心点周边200米,并按距离排序
            poiSearch.setBound(new PoiSearch.SearchBound(centerPoint, 200, true));
            poiSearch.searchPOIAsyn();// 异步搜索
        }
    }

    /**
     * The first call creates the adapter over addressModels, wires row taps, attaches it and adds
     * a footer view. Later calls reset the highlighted position to -1 and redraw, so a highlight
     * from an earlier tap is cleared after each new result.
     */
    public final void updateAddressList() {
        if (this.adapter == null) {
            this.adapter = new ChooseAddressAdapter(this.addressModels);
            this.adapter.setContext(this);
            // 设置点击事件
            this.adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                    // Taps beyond the data rows, such as on the footer, change nothing.
                    if (position < ChooseMapAddressActivity.this.addressModels.size()) {
                        ChooseMapAddressActivity.this.selectedAddress = ChooseMapAddressActivity.this.addressModels.get(position);
                        ChooseMapAddressActivity.this.adapter.setSelectedPosition(position);
                        ChooseMapAddressActivity.this.adapter.notifyDataSetChanged();
                    }
                }
            });

            // 设置RecyclerView
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            this.recyclerView.setLayoutManager(layoutManager);
            this.recyclerView.setAdapter(this.adapter);

            // 添加尾部
            View footer = this.getLayoutInflater().inflate(R.layout.item_choose_footer, this.recyclerView, false);
            this.adapter.addFooterView(footer);
        } else {
            this.adapter.setSelectedPosition(-1);
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iBtn_back:
                ChooseMapAddressActivity.this.finish();
                break;
            case R.id.btn_choose_all:
                // With no row chosen the activity finishes without setting a result, so the caller
                // receives RESULT_CANCELED and no data.
                if (this.selectedAddress != null) {
                    // 传值地址
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("title", this.selectedAddress.title);
                    bundle.putString("subtitle", this.selectedAddress.subtitle);
                    bundle.putDouble("lng", this.selectedAddress.lng);
                    bundle.putDouble("lat", this.selectedAddress.lat);
                    intent.putExtra("bundle", bundle);
                    this.setResult(RESULT_OK, intent);
                }
                finish();
                break;
            case R.id.iv_location_btn:
                // Zooms to 19, then animates to the origin the map opened at in onCreate.
                aMap.moveCamera(CameraUpdateFactory.zoomTo(19));
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(originLat, originLng)));
                break;
        }
    }

    @Override
    public void onPoiSearched(PoiResult result, int code) {
        // The spinner is stopped for both success and failure.
        this.refreshLayout.setRefreshing(false);
        // Only code 1000 counts as success; any other code keeps the current list and selection
        // and shows a toast.
        if (code == 1000) {
            // The list and selection are cleared before the query check, so a result for an older
            // query still empties the list.
            this.addressModels.clear();
            this.selectedAddress = null;

            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                if (result.getQuery().equals(searchQuery)) {// 是否是同一条
                    ArrayList<PoiItem> poiItems = result.getPois();// 取得第一页的poiitem数据
                    if (poiItems != null) {
                        for (PoiItem item : poiItems) {
                            ChooseAddressModel model = new ChooseAddressModel();
                            model.title = item.toString();
                            model.subtitle = item.getSnippet();
                            model.lng = item.getLatLonPoint().getLongitude();
                            model.lat = item.getLatLonPoint().getLatitude();
                            // A row starts marked only when both its title and snippet match the
                            // name and address the caller passed in; this does not set
                            // selectedAddress, so a row must still be tapped before confirming.
                            if (model.title.equals(this.placeName) && model.subtitle.equals(this.placeAddress)) {
                                model.isSelected = true;
                            } else {
                                model.isSelected = false;
                            }
                            this.addressModels.add(model);
                        }
                    }
                }
            }
            this.updateAddressList();
        } else {
            Toast.makeText(this, "查询失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }
}
