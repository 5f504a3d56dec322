/*
 * Shows one person's position on a map and plays back their recorded track over a chosen time
 * window. onCreate reads the target from the launching intent's "bundle" extra and places a
 * marker. It then either sets a default window or hands off to applyTimeRange. Successful range
 * changes end in queryTrack, whose response goes to setTrackPoints; that rebuilds pathPoints,
 * draws the line and starts playback. startTime, endTime, timeRangeType, selectedButton and
 * pathPoints are shared by the click handlers, the time picker callback and the network callback,
 * while UserManager VIP checks gate the preset windows and the timeline screen.
 */
package com.torvovo.gps.ui.Map;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.amap.api.maps.utils.overlay.MovingPointOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.torvovo.gps.R;
import com.torvovo.gps.base.BaseActivity;
import com.torvovo.gps.model.UserManager;
import com.torvovo.gps.model.response.ResTrackPosition;
import com.torvovo.gps.ui.UserCenter.UnlockActivity;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.AnalyticsUtil;
import unnamed.ChoiceDialog;
import androidx.core.content.ContextCompat;
import unnamed.DateFormatter;
import unnamed.DefaultLocation;
import unnamed.HttpClient;
import unnamed.OnTimeSelectListener;
import unnamed.ResponseCallback;
import unnamed.TimePickerBuilder;
import unnamed.TimePickerView;

/**
 * Activity that serves as the click listener for each of its controls and forwards the map
 * lifecycle to mapView from the matching Activity callbacks.
 */
public class TraceActivity extends BaseActivity implements View.OnClickListener {

    public MapView mapView;
    public AMap aMap;
    /**
     * Created on the first playback and reused after that; onDestroy detaches its listener and
     * destroys it.
     */
    public MovingPointOverlay movingOverlay;
    public Marker startMarker, movingMarker;
    public Polyline trackLine;
    /**
     * Track points from the last successful query, after filtering. It is emptied when a response
     * has one position or none, and both the drawn line and playback read from it.
     */
    public List<LatLng> pathPoints = new ArrayList<>();
    /**
     * 0 is the default window, 1 to 7 are the preset buttons from 12 hours to 90 days, and 10 is a
     * custom range supplied by the caller.
     */
    public int timeRangeType = 0;
    public boolean isMe = false;

    public String cid;
    public String phone, nickname;
    public double lat, lng;
    public TextView nameView, addressView, startTimeView, endTimeView;
    /**
     * Epoch milliseconds; queryTrack divides them by 1000 before sending.
     */
    public long startTime, endTime;
    public Button button12h, button24h, button48h, button7d, button30d, button60d, button90d;
    public ImageView toggleImage;
    /**
     * Starts true so that the toggle call in onCreate flips it to false, which hides the 30, 60
     * and 90 day buttons on first show.
     */
    public boolean expanded = true;
    /**
     * The preset button currently drawn as selected. It is null when the range came from the
     * default, a custom range or the picker.
     */
    public Button selectedButton;

    /**
     * 1 means the start field and any other value the end field. showTimePicker sets it, and the
     * picker's single shared callback reads it.
     */
    public int pickerType;
    public TimePickerView timePicker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trace_activity);

        Intent intent = getIntent();
        // The caller must put a Bundle under the "bundle" extra, because the reads below
        // dereference it without a check.
        Bundle bundle = intent.getBundleExtra("bundle");
        cid = bundle.getString("cid");
        phone = bundle.getString("phone");
        nickname = bundle.getString("nickname");
        lng = bundle.getDouble("lng");
        lat = bundle.getDouble("lat");
        isMe = bundle.getBoolean("isMe");
        timeRangeType = bundle.getInt("type");
        // For the custom type both ends come from the caller. applyTimeRange leaves them
        // unchanged, since it only recomputes the window for positive types other than 10.
        if(timeRangeType == 10) { // 自定义
            startTime = bundle.getLong("startDateTime");
            endTime = bundle.getLong("endDateTime");
        }

        nameView = findViewById(R.id.name);
        addressView = findViewById(R.id.address);
        ImageButton backBtn = findViewById(R.id.back_btn);
        ImageButton timelineBtn = findViewById(R.id.timeline_button);
        ImageView queryBtn = findViewById(R.id.query_button);
        toggleImage = findViewById(R.id.toggle_image);
        button12h = findViewById(R.id.button_12h);
        button24h = findViewById(R.id.button_24h);
        button48h = findViewById(R.id.button_48h);
        button7d = findViewById(R.id.button_7d);
        button30d = findViewById(R.id.button_30d);
        button60d = findViewById(R.id.button_60d);
        button90d = findViewById(R.id.button_90d);
        startTimeView = findViewById(R.id.start_time_text);
        endTimeView = findViewById(R.id.end_time_text);
        // Collapses the longer presets at startup, because expanded starts as true.
        toggleTimeButtons();

        backBtn.setOnClickListener(this);
        timelineBtn.setOnClickListener(this);
        queryBtn.setOnClickListener(this);
        toggleImage.setOnClickListener(this);
        button12h.setOnClickListener(this);
        button24h.setOnClickListener(this);
        button48h.setOnClickListener(this);
        button7d.setOnClickListener(this);
        button30d.setOnClickListener(this);
        button60d.setOnClickListener(this);
        button90d.setOnClickListener(this);
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);

        ImageView centerBtn = findViewById(R.id.icon_center);
        centerBtn.setOnClickListener(this);

        ImageView naviBtn = findViewById(R.id.icon_guide_way);
        naviBtn.setOnClickListener(this);

        ImageView callBtn = findViewById(R.id.icon_call);
        callBtn.setOnClickListener(this);

        if (isMe) {
            naviBtn.setVisibility(View.GONE);
            callBtn.setVisibility(View.GONE);
        }

        mapView = findViewById(R.id.map_view);
        // MapView needs its own onCreate with the saved state before getMap is used. The lifecycle
        // overrides below forward the other callbacks the same way.
        mapView.onCreate(savedInstanceState);

        // Hides the built-in location and zoom buttons; the custom center icon handles recentering
        // instead.
        if (aMap == null) {
            aMap = mapView.getMap();
            UiSettings settings = aMap.getUiSettings();
            settings.setMyLocationButtonEnabled(false); // 不显示默认定位按钮
            settings.setZoomControlsEnabled(false); // 不显示缩放按钮
        }
        // This marker at the launch position is also the start marker that playback hides and
        // shows again when the animation finishes.
        addStartMarker(lat, lng);

        LatLng latLng = new LatLng(lat, lng);
        // Zoom 16 with no tilt or bearing, centred on the launch position.
        CameraPosition cameraPosition = new CameraPosition(latLng, 16, 0, 0);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        aMap.moveCamera(cameraUpdate);

        nameView.setText(isMe ? getString(R.string.me) : DateFormatter.formatNickname(nickname, phone));
        // The callback writes whatever address string it receives into the label; errId and msg
        // are not checked.
        DefaultLocation.getAddress(this, new LatLonPoint(lat, lng),
                "", new DefaultLocation.AddressCallback() {
            @Override
            public void onResult(int errId, String msg, String address) {
                addressView.setText(address);
            }
        });

        // Type 0 is the default window. A VIP opening at 15:40 gets 00:00 today to 15:40, and a
        // non-VIP gets 12:40 to 15:40, since 3 * 60 * 60 * 1000 = 10,800,000 ms. This branch
        // queries directly, so no tier check or preset highlight applies.
        if (timeRangeType == 0) {
            endTime = System.currentTimeMillis();
            String endFormat = DateFormatter.formatTime(endTime, "yyyy-MM-dd HH:mm");
            endTimeView.setText(endFormat);

            if (UserManager.getInstance().isIsvip()) {
                Calendar startCal = Calendar.getInstance();
                int year = startCal.get(Calendar.YEAR);
                int month = startCal.get(Calendar.MONTH);
                int day = startCal.get(Calendar.DAY_OF_MONTH);
                // Calendar.set with these fields leaves the millisecond field as it was, so
                // startTime can be up to 999 ms past midnight.
                startCal.set(year, month, day, 0, 0, 0);
                // 订阅用户默认显示当天00:00至现在
                startTime = startCal.getTimeInMillis();
            } else {
                // 非会员显示3小时前至现在
                startTime = endTime - 3 * 60 * 60 * 1000L;
            }
            String startFormat = DateFormatter.formatTime(startTime, "yyyy-MM-dd HH:mm");
            startTimeView.setText(startFormat);
            queryTrack();
        } else {
            // Any other type, including 10, goes through applyTimeRange, which may open
            // UnlockActivity instead of querying.
            applyTimeRange();
        }
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.timeline_button:
                // The analytics event is sent before the VIP check, so taps by non-VIP users are
                // counted too.
                MobclickAgent.onEventObject(this, "ad_time_line", AnalyticsUtil.getEventParams("ad_time_line"));
                if (!UserManager.getInstance().isIsvip()) {
                    Toast.makeText(TraceActivity.this, getString(R.string.unlock_timeline), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(TraceActivity.this, UnlockActivity.class));
                    return;
                }
                Intent timelineIntent = new Intent(this, LocationTimeLineActivity.class);
                bundle = new Bundle();
                // Passes both the displayed text and the range in whole seconds, so the timeline
                // screen gets the current window, including edits made with the picker.
                bundle.putString("startFormat", startTimeView.getText().toString());
                bundle.putString("endFormat", endTimeView.getText().toString());
                bundle.putString("startStr", String.valueOf((int)(startTime / 1000L)));
                bundle.putString("endStr", String.valueOf((int)(endTime / 1000L)));
                bundle.putString("cid", cid);
                timelineIntent.putExtras(bundle);
                startActivity(timelineIntent);
                break;
            case R.id.query_button:
                MobclickAgent.onEventObject(this, "ad_trace_query", AnalyticsUtil.getEventParams("ad_trace_query"));
                // Replays the track already loaded without querying again, and does nothing when
                // pathPoints is empty.
                startTrackPlayback();
                break;
            case R.id.start_time_text:
                showTimePicker(1);
                break;
            case R.id.end_time_text:
                showTimePicker(2);
                break;
            case R.id.toggle_image:
                toggleTimeButtons();
                break;
            // Each preset sets the type and lets applyTimeRange handle the VIP checks, the
            // highlight and the query. The numbers 1 to 7 must match the switch in that method.
            case R.id.button_12h:
                MobclickAgent.onEventObject(this, "ad_12h", AnalyticsUtil.getEventParams("ad_12h"));
                timeRangeType = 1;
                applyTimeRange();
                break;
            case R.id.button_24h:
                MobclickAgent.onEventObject(this, "ad_24h", AnalyticsUtil.getEventParams("ad_24h"));
                timeRangeType = 2;
                applyTimeRange();
                break;
            case R.id.button_48h:
                MobclickAgent.onEventObject(this, "ad_48h", AnalyticsUtil.getEventParams("ad_48h"));
                timeRangeType = 3;
                applyTimeRange();
                break;
            case R.id.button_7d:
                MobclickAgent.onEventObject(this, "ad_7d", AnalyticsUtil.getEventParams("ad_7d"));
                timeRangeType = 4;
                applyTimeRange();
                break;
            case R.id.button_30d:
                MobclickAgent.onEventObject(this, "ad_30d", AnalyticsUtil.getEventParams("ad_30d"));
                timeRangeType = 5;
                applyTimeRange();
                break;
            case R.id.button_60d:
                MobclickAgent.onEventObject(this, "ad_60d", AnalyticsUtil.getEventParams("ad_60d"));
                timeRangeType = 6;
                applyTimeRange();
                break;
            case R.id.button_90d:
                MobclickAgent.onEventObject(this, "ad_90d", AnalyticsUtil.getEventParams("ad_90d"));
                timeRangeType = 7;
                applyTimeRange();
                break;

            case R.id.icon_center:
                LatLng latLng = new LatLng(lat, lng);
                // The zoom jumps at once and only the pan is animated. The target is the launch
                // position, not any point on the track.
                aMap.moveCamera(CameraUpdateFactory.zoomTo(19));
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng));
                break;
            case R.id.icon_call:
                // Reachable only when isMe is false, because the call and navigation icons are
                // hidden on the user's own trace.
                DateFormatter.callPhone(this, phone);
                break;
            case R.id.icon_guide_way:
                showNavigationDialog();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // The listener is detached before the overlay is destroyed, since its anonymous callback
        // holds references to this activity's markers.
        mapView.onDestroy();
        if (movingOverlay != null) {
            movingOverlay.setMoveListener(null);
            movingOverlay.destroy();
        }
        super.onDestroy();
    }

    public final void showNavigationDialog() {
        // Choices 0 and 1 map to the two navigation apps in the order of R.array.navigation_items;
        // any other position does nothing.
        ChoiceDialog.show(this, getString(R.string.navigation_title), getResources().getStringArray(R.array.navigation_items),
                null, new ChoiceDialog.OnChoiceListener() {
                    @Override
                    public void onChoice(int position) {
                        switch (position) {
                            case 0: // 高德
                                navigateAmap();
                                break;
                            case 1: // 百度
                                navigateBaidu();
                                break;
                        }
                    }
                }, null);
    }

    /**
     * Opens the external app only after confirming its package is installed. The route destination
     * is the launch position, the intent is bound to that package with setPackage, and an
     * ActivityNotFoundException is ignored.
     */
    public final void navigateAmap() {
        boolean installed = DateFormatter.isAppInstalled(this, "com.autonavi.minimap");
        if (installed) {
            try {
                Intent intent = new Intent();
                StringBuilder builder = new StringBuilder();
                builder.append("amapuri://route/plan/?dlat=");
                builder.append(lat);
                builder.append("&dlon=");
                builder.append(lng);
                builder.append("&dname=B&dev=0&t=0");
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                Uri uri = Uri.parse(builder.toString());
                intent.setData(uri);
                intent.setPackage("com.autonavi.minimap");
                startActivity(intent);

            } catch (ActivityNotFoundException e) {
                // 无法打开高德地图时忽略
            }
        } else {
            Toast.makeText(this, "请安装高德地图", Toast.LENGTH_SHORT).show();
        }
    }

    public final void navigateBaidu() {
        // The route starts at DefaultLocation's static coordinates and ends at the launch
        // position, and both get the same fixed latitude and longitude offsets before going into
        // the URI. No package is set on this intent, and a launch failure shows the install toast.
        boolean installed = DateFormatter.isAppInstalled(this, "com.baidu.BaiduMap");
        if (installed) {
            try {
                LatLng origin = new LatLng(DefaultLocation.latitude, DefaultLocation.longitude);
                LatLng destination = new LatLng(lat, lng);
                String uri = String.format("baidumap://map/direction?origin=%s,%s&destination=%s,%s&mode=driving&src=com.torvovo.gps", origin.latitude + 0.006, origin.longitude + 0.0065, destination.latitude + 0.006, destination.longitude + 0.0065);
                Intent intent = new Intent();
                intent.setData(Uri.parse(uri));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "请安装百度地图", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "请安装百度地图", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Keeps the marker in startMarker so that playback can switch its visibility.
     */
    public final void addStartMarker(double currentLat, double currentLng) {
        LatLng latLng = new LatLng(currentLat, currentLng);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_location)));
        startMarker = aMap.addMarker(markerOptions);
    }

    /**
     * Needs at least one point. Calling it again reuses the same overlay and restarts the smooth
     * move on the current list.
     */
    public final void startTrackPlayback() {
        if(pathPoints.size() == 0) {
            return;
        }
        List<LatLng> points = pathPoints;

        if (movingOverlay == null) {
            movingMarker = aMap.addMarker(new MarkerOptions().icon(
                    BitmapDescriptorFactory.fromResource(R.drawable.icon_location))
                    .anchor(0.5f, 0.5f));
            movingOverlay = new MovingPointOverlay(aMap, movingMarker);
            movingOverlay.setMoveListener(new MovingPointOverlay.MoveListener() {
                @Override
                public void move(final double distance) {
                    try {
                        // The visibility changes are posted to the UI thread because they are made
                        // inside the overlay's move callback. When distance reaches zero, the
                        // markers swap back so the static start marker shows after the moving one
                        // stops.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 移动结束后显示起点标记
                                if(distance == 0) {
                                    movingMarker.setVisible(false);
                                    startMarker.setVisible(true);
                                }
                            }
                        });
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // The moving marker replaces the start marker for the length of the animation.
        movingMarker.setVisible(true);
        startMarker.setVisible(false);
        // Takes the first track point and finds the nearest point to it on the track with
        // SpatialRelationUtil. It overwrites that entry with the first point and animates from
        // there to the end over 5 seconds. subList is a view, so the set writes into pathPoints
        // itself, and the overlay gets that view rather than a copy.
        LatLng startPoint = points.get(0);
        //得到轨迹线在离startPoint最近的点
        Pair<Integer, LatLng> pair = SpatialRelationUtil.calShortestDistancePoint(points, startPoint);
        //将该点替换为起点
        points.set(pair.first, startPoint);
        //从该点到结束点的线段
        List<LatLng> subList = points.subList(pair.first, points.size());
        //设置平滑移动的轨迹list
        movingOverlay.setPoints(subList);
        //设置平滑移动的总时间  单位  秒
        movingOverlay.setTotalDuration(5);
        //开始移动
        movingOverlay.startSmoothMove();
        movingMarker.showInfoWindow();
    }

    public final void drawTrackLine() {
        // Draws the arrow texture with gradient enabled at width 18, then applies the primary
        // color.
        trackLine = aMap.addPolyline(new PolylineOptions().
                addAll(pathPoints).setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.map_group_arrow)).
                useGradient(true).width(18));
        trackLine.setColor(ContextCompat.getColor(this, R.color.colorPrimary));

        // Bounds are fitted only for two or more points, with 50 pixels of padding; with zero or
        // one point the camera stays where it was.
        if(pathPoints.size() > 1) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int i = 0; i < pathPoints.size(); i++) {
                builder.include(pathPoints.get(i));
            }

            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
        }
    }

    public final void setTrackPoints(List<ResTrackPosition> positions) {
        // The previous line is removed first so only one track shows, even when the new response
        // is too short to draw.
        if(trackLine != null) {
            trackLine.remove();
        }

        // One position or none clears pathPoints and draws nothing, so a later query tap does
        // nothing. Points with latitude or longitude at zero or below are dropped: three positions
        // with one at (0, 0) give two points.
        if(positions.size() > 1) {
            Iterator<ResTrackPosition> iterator = positions.iterator();
            pathPoints.clear();
            while (iterator.hasNext()) {
                ResTrackPosition point = iterator.next();
                double positionLat = point.getLat();
                double positionLng = point.getLng();
                if(positionLat > 0 && positionLng > 0) {
                    LatLng latLng = new LatLng(positionLat, positionLng);
                    pathPoints.add(latLng);
                }
            }

            // Drawn even when filtering leaves fewer than two points; startTrackPlayback returns
            // early if none remain.
            drawTrackLine();
            startTrackPlayback();
        } else {
            pathPoints.clear();
        }
    }

    public final void queryTrack() {
        // Sends frid and the range as whole seconds, with integer division dropping any remainder,
        // so 5,999 ms is sent as "5".
        Map<String, String> params = new HashMap<>();
        params.put("frid", cid);
        params.put("start", String.valueOf(startTime / 1000));
        params.put("end", String.valueOf(endTime / 1000));
        HttpClient.trackPosition(this, params, new ResponseCallback() {
            @Override
            public void handleResponseSuccess(int code, String content) {
                Log.d("~~~:", code + "");
                // The success body is parsed as a JSON array of ResTrackPosition and passed
                // straight to setTrackPoints, which replaces the drawn track.
                List<ResTrackPosition> data = JSON.parseArray(content, ResTrackPosition.class);
                setTrackPoints(data);
            }

            @Override
            public void handleResponseFail(int code, String msg, String data) {
                Log.e("~~~:", code + "");
                // On failure the current line and pathPoints are kept, and the server message is
                // shown.
                Toast.makeText(TraceActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    public final TimePickerView getTimePicker() {
        // Built once and cached, so the allowed range is fixed at first use: from 3 * 30 * 24 * 60
        // * 60 * 1000 = 7,776,000,000 ms before that moment up to that moment.
        if (timePicker == null) {
            long ninetyDays = 3 * 30 * 24 * 60 * 60 * 1000L;
            long ninetyDaysAgo = System.currentTimeMillis() - ninetyDays;

            Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTime(new Date(ninetyDaysAgo));

            TimePickerBuilder builder = new TimePickerBuilder(this, new OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    // The picked date is formatted to the minute and parsed back with the same
                    // pattern, so the stored time matches the text put in the view.
                    String time = formatDate(date);
                    long pickedTime = DateFormatter.parseDate(time, "yyyy-MM-dd HH:mm");
                    // One callback serves both fields, and pickerType decides which end it
                    // updates.
                    if (pickerType == 1) {
                        startTime = pickedTime;
                        startTimeView.setText(time);
                    } else {
                        endTime = pickedTime;
                        endTimeView.setText(time);
                    }

                    // A picked time no longer matches a preset, so the highlight is cleared.
                    // timeRangeType keeps its old value.
                    if(selectedButton != null) {
                        selectedButton.setBackgroundResource(R.drawable.time_button_normal);
                        selectedButton.setTextColor(ContextCompat.getColor(TraceActivity.this, R.color.colorPrimary));
                        selectedButton = null;
                    }

                    // Each confirmation queries at once, so editing both ends sends two requests.
                    queryTrack();
                }
            });

            builder.setType(new boolean[]{true, true, true, true, true, false});
            builder.setRangeDate(startCalendar, Calendar.getInstance());
            builder.setItemCount(7);
            builder.setSubmitText("确定");
            builder.setCancelText("取消");
            timePicker = builder.build();
        }
        return timePicker;
    }

    public final void showTimePicker(int type) {
        // pickerType must be set before show, because the shared callback reads it on confirm. The
        // picker opens at the current start or end time.
        pickerType = type;
        TimePickerView timePicker = getTimePicker();
        String title;
        if (pickerType == 1) {
            title = "开始时间";
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(startTime));
            timePicker.setDate(calendar);
        } else {
            title = "结束时间";
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(endTime));
            timePicker.setDate(calendar);
        }
        timePicker.setTitleText(title);
        timePicker.show();
    }

    public final String formatDate(Date date) {
        // Uses the same minute pattern as the time labels and the DateFormatter.parseDate call in
        // the picker callback.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        return format.format(date);
    }

    public final void toggleTimeButtons() {
        // Flips first and then applies, so each call shows the opposite of the previous state;
        // only the three longest presets are affected.
        expanded = !expanded;
        if(expanded) {
            button30d.setVisibility(View.VISIBLE);
            button60d.setVisibility(View.VISIBLE);
            button90d.setVisibility(View.VISIBLE);
            toggleImage.setImageResource(R.drawable.ic_toggle_on);
        } else {
            button30d.setVisibility(View.GONE);
            button60d.setVisibility(View.GONE);
            button90d.setVisibility(View.GONE);
            toggleImage.setImageResource(R.drawable.ic_toggle_off);
        }
    }

    public final void applyTimeRange() {

        // Non-VIP users are sent to UnlockActivity before anything changes, including for type 10.
        if(!UserManager.getInstance().isIsvip()) {
            startActivity(new Intent(this, UnlockActivity.class));
            return;
        }

        // The old highlight is cleared before the tier check, so a blocked choice leaves no button
        // highlighted.
        if(selectedButton != null) {
            selectedButton.setBackgroundResource(R.drawable.time_button_normal);
            selectedButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            selectedButton = null;
        }

        long intervalSeconds = 0;

        // Longer presets need a higher getVip() level: 30 days needs at least 1, 60 days at least
        // 2 and 90 days at least 3. For example, level 1 may pick 30 days but is sent to
        // UnlockActivity for 60.
        if ((timeRangeType == 5 && UserManager.getInstance().getVip() == 0)
                || (timeRangeType == 6 && UserManager.getInstance().getVip() <= 1)
                || (timeRangeType == 7 && UserManager.getInstance().getVip() <= 2)) {
            startActivity(new Intent(this, UnlockActivity.class));
            return;
        }
        // Types outside 1 to 7 leave intervalSeconds at 0 and select no button.
        switch (timeRangeType) {
            case 1:
                intervalSeconds = 12 * 60 * 60L;
                selectedButton = button12h;
                break;
            case 2:
                intervalSeconds = 24 * 60 * 60L;
                selectedButton = button24h;
                break;
            case 3:
                intervalSeconds = 48 * 60 * 60L;
                selectedButton = button48h;
                break;
            case 4:
                intervalSeconds = 7 * 24 * 60 * 60L;
                selectedButton = button7d;
                break;
            case 5:
                intervalSeconds = 30 * 24 * 60 * 60L; // 约1个月
                selectedButton = button30d;
                break;
            case 6:
                intervalSeconds = 60 * 24 * 60 * 60L; // 约2个月
                selectedButton = button60d;
                break;
            case 7:
                intervalSeconds = 90 * 24 * 60 * 60L; // 约3个月
                selectedButton = button90d;
                break;
        }

        if(selectedButton != null) {
            selectedButton.setBackgroundResource(R.drawable.time_button_normal_selected);
            selectedButton.setTextColor(ContextCompat.getColor(this, R.color.colorWhitish));
        }

        // Only positive types other than 10 move the end to now; type 10 keeps the caller's start
        // and end as they are.
        if(timeRangeType > 0 && timeRangeType != 10) {
            endTime = System.currentTimeMillis();
        }

        String endFormat = DateFormatter.formatTime(endTime, "yyyy-MM-dd HH:mm");
        endTimeView.setText(endFormat);

        if(timeRangeType > 0 && timeRangeType != 10) {
            // For example, type 3 gives 48 * 60 * 60 = 172,800 seconds, so startTime = endTime −
            // 172,800,000 ms.
            startTime = endTime - intervalSeconds * 1000L;
        }
        String startFormat = DateFormatter.formatTime(startTime, "yyyy-MM-dd HH:mm");
        startTimeView.setText(startFormat);

        // Reloads the track once both labels show the new window.
        queryTrack();
    }
}
