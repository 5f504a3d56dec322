/*
 * Shows a map where the signed-in user's position and the positions of followed people appear as
 * avatar markers, a phone search adds a target marker, and tapping a marker or list item opens a
 * trace screen. onViewCreated wires up the map, the horizontal people list and the buttons.
 * onResume starts a 15-second timer that calls loadGeofence; each successful load refills friends
 * and redraws the markers through drawMarkers and addPersonMarker. Location fixes from
 * setupMyLocation update myLocation and redraw the user's own marker, while a sticky user-info
 * event rebuilds listItems through loadFriends. The search, drawing and click handlers share
 * traceInfo, targetMarker and myMarker.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.torvovo.gps.model.FriendsListManager;
import com.torvovo.gps.model.MessageEvent;
import com.torvovo.gps.model.UserManager;
import com.torvovo.gps.model.response.ResMyCarePeople;
import com.torvovo.gps.model.response.ResRegeocode;
import com.torvovo.gps.model.response.ResTraceLookFor;
import com.torvovo.gps.model.response.ResTrackPosition;
import com.torvovo.gps.ui.FindMainActivity;
import com.torvovo.gps.ui.Map.TraceActivity;
import com.torvovo.gps.ui.MyCarePeople.AddMyCarePeopleActivity;
import com.torvovo.gps.ui.UserCenter.UnlockActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import com.chad.library.adapter.base.listener.OnItemClickListener;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the map's marker click listener and as the listener for the track menu and map type
 * dialogs; traceInfo must be set before a track menu callback or a search-marker click reaches
 * onTraceRequested.
 */
public class MapCareFragment extends Fragment implements AMap.OnMarkerClickListener, TrackMenuDialog.Listener, MapTypeDialog.Listener {

    public MapView mapView;
    public AMap map;
    /**
     * Items in the horizontal list; after loadFriends succeeds it holds the placeholder first,
     * then self, then the fetched people.
     */
    public List<ResMyCarePeople> listItems = new ArrayList<>();
    public RecyclerView recyclerView;
    public CarePeopleAdapter adapter;
    /**
     * Latest device fix; null until the map reports one, and addPersonMarker reads it for the
     * user's own marker.
     */
    public Location myLocation;
    public EditText searchInput;
    /**
     * People drawn as map markers, refilled with self first by each successful loadGeofence.
     */
    public List<ResMyCarePeople> friends = new ArrayList<>();
    /**
     * Host activity, set in onCreate; startTimerTask reads its currentTab.
     */
    public FindMainActivity activity;

    /**
     * Builds a non-user entry with empty nickname and phone and cid "-2"; the list click handler
     * skips any item whose cid is "-2".
     */
    public final ResMyCarePeople createPlaceholder() {
        ResMyCarePeople resMyCarePeople = new ResMyCarePeople();
        resMyCarePeople.setIsUser(false);
        resMyCarePeople.setNickname("");
        resMyCarePeople.setPhone("");
        resMyCarePeople.setCid("-2");
        return resMyCarePeople;
    }

    // 首次加载好友列表后显示列表
    public boolean recyclerVisible = true;

    //加载关注好友列表
    public void loadFriends() {
        final Context ctx = getActivity();
        String url = "https://api.tracker.example/api/v1/center/friends";
        HttpClient.getWithParams(ctx, url, null, new ResponseCallback() {
            @Override
            public void handleResponseFail(int errorCode, String msg, String data) {
                Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void handleResponseSuccess(int statusCode, String data) {
                // The parsed people go after the placeholder and self, and the same list goes to
                // FriendsListManager, whose friends map onTraceRequested and onMarkerClick later
                // look up by id.
                List<ResMyCarePeople> resMyCarePeoples = JSON.parseArray(data, ResMyCarePeople.class);
                // Clearing first keeps repeated loads from duplicating entries; the placeholder
                // takes position 0 and self takes position 1.
                listItems.clear();
                listItems.add(createPlaceholder());
                listItems.add(getSelf());
                listItems.addAll(resMyCarePeoples);
                FriendsListManager.getInstance().addAll(resMyCarePeoples);
                adapter.notifyDataSetChanged();
                // Shows the list only the first time a load finds it hidden; after that
                // recyclerVisible is false and only the toggle button changes visibility.
                if(recyclerVisible&&recyclerView.getVisibility() != View.VISIBLE){//显示关注好友
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerVisible=false;
                }
            }
        });
    }

    /**
     * Cached entry for the signed-in user, built lazily by getSelf; a user-info event resets it to
     * null so the next getSelf reads current UserManager values.
     */
    public ResMyCarePeople self;

    /**
     * isUser true makes addPersonMarker place this entry at myLocation rather than at its own lat
     * and lng.
     */
    public final ResMyCarePeople getSelf() {
        if (self == null) {
            self = new ResMyCarePeople();
            self.setIsUser(true);
            self.setNickname(UserManager.getInstance().getNickname());
            self.setPhone(UserManager.getInstance().getPhone());
            self.setHeadicon(UserManager.getInstance().getHeadicon());
            self.setCid(UserManager.getInstance().getCid());
        }
        return self;
    }

    /**
     * Called from the TimerTask scheduled in startTimerTask; on success friends becomes self
     * followed by the fetched people, and the map is redrawn.
     */
    public final void loadGeofence() {
        final Context ctx = getActivity();
        String url = "https://api.tracker.example/api/v1/center/geofence";
        HttpClient.getWithParams(ctx, url, null, new ResponseCallback() {
            @Override
            public void handleResponseFail(int errorCode, String msg, String data) {
                // getActivity returns null once the fragment is detached, and then the toast is
                // skipped.
                if (ctx != null) {
                    Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void handleResponseSuccess(int statusCode, String data) {
                List<ResMyCarePeople> resMyCarePeoples = JSON.parseArray(data, ResMyCarePeople.class);
                friends.clear();
                // self is added again on each load, so drawMarkers draws the user's own marker
                // from myLocation alongside the people.
                friends.add(getSelf());
                friends.addAll(resMyCarePeoples);
                drawMarkers();
            }
        });
    }


    /**
     * Hides the built-in location, zoom and compass buttons, enables the location layer with a
     * custom icon and circle, zooms to 16, and routes each fix to onLocationChanged.
     */
    public final void setupMyLocation() {
        UiSettings uiSettings = map.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setCompassEnabled(false);

        map.setMyLocationEnabled(true);// 显示定位层并可触发定位
        // 设置定位的类型为定位模式
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // Requests a location update about every 5000 ms.
        myLocationStyle.interval(5000);
        myLocationStyle.radiusFillColor(Color.argb(10, 0, 0, 180));//设置圆形的填充颜色
        myLocationStyle.strokeWidth(5);//设置圆形的边框粗细
        myLocationStyle.strokeColor(Color.argb(180, 3, 145, 255));//设置圆形的边框颜色

        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.default_locationicon));
        // The icon follows the fix without the camera recentering on each update;
        // onLocationChanged recenters only once.
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);
        // Anchors the icon at its centre so the fix point sits in the middle of the icon.
        myLocationStyle.anchor(0.5f, 0.5f);

        this.map.setMyLocationStyle(myLocationStyle);
        // 地图缩放等级
        this.map.moveCamera(CameraUpdateFactory.zoomTo(16F));

        map.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                onLocationChanged(location);
            }
        });
    }

    /**
     * Pans without changing the zoom; does nothing before the first fix.
     */
    public void moveToMyLocation() {
        if (myLocation != null) {
            map.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(myLocation.getLatitude(), myLocation.getLongitude())));
        }
    }

    /**
     * Reads the phone from the search box, removes spaces, writes the cleaned value back, and
     * queries the look-for endpoint behind a loading dialog; on success the parsed result goes to
     * showTrackInfo.
     */
    public final void searchPhone() {
        // Cleared first, with the earlier search marker, so a failed search leaves no earlier
        // result for the marker and menu handlers.
        traceInfo = null;
        if (targetMarker != null) {
            targetMarker.remove();
            targetMarker = null;
        }
        String phone = searchInput.getText().toString().trim();
        // Removes inner spaces as well, e.g. "12 34 56" becomes "123456".
        phone = phone.replace(" ", "");

        // Input made only of spaces is empty by this point, so it stops here with a hint toast.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(getActivity(), R.string.hint_search_phone, Toast.LENGTH_SHORT).show();
            return;
        }
        searchInput.setText(phone);
        final Context ctx = getActivity();
        // Both callbacks dismiss the dialog before acting on the result.
        final Dialog dialog = DialogUtil.showLoading(ctx, ctx.getString(R.string.dialog_querying));

        String url = "https://api.tracker.example/api/v1/track/lookfor";
        Map<String, String> params = new HashMap();
        params.put("phone", phone);
        HttpClient.getWithParams(ctx, url, params, new ResponseCallback() {

            @Override
            public void handleResponseFail(int errorCode, String msg, String data) {
                DialogUtil.dismiss(dialog);
                Log.e("系统通知失败: ", data + "");
                Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void handleResponseSuccess(int statusCode, String data) {
                DialogUtil.dismiss(dialog);
                ResTraceLookFor resTraceLookFor = JSON.parseObject(data, ResTraceLookFor.class);
                showTrackInfo(resTraceLookFor);
            }
        });
    }

    /**
     * Latest search result, read by showTargetMarker, the track menu and onTraceRequested; null
     * from the start of a search until that search succeeds.
     */
    public ResTraceLookFor traceInfo;


    /**
     * Set only through setContext; Glide, the analytics event and openTrace use it, so it must be
     * set before those run.
     */
    public Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * A followed person with positive coordinates is reverse-geocoded, and the first formatted
     * address is stored before the marker is shown. A followed person without a position gets a
     * fixed no-position message as address. Anyone else goes straight to showTargetMarker.
     */
    public final void showTrackInfo(final ResTraceLookFor resTraceLookFor) {
        traceInfo = resTraceLookFor;

        if (resTraceLookFor.isIs_friend()) {

            List<String> params = new ArrayList();
            // The > 0 test treats a zero or negative coordinate as no position.
            if (resTraceLookFor.getLat() > 0 && resTraceLookFor.getLng() > 0) {
                // AddressUtil receives the point as "lng,lat", e.g. lng 116.4 and lat 39.9 give
                // "116.4,39.9".
                params.add(resTraceLookFor.getLng() + "," + resTraceLookFor.getLat());
                AddressUtil.regeocode(getActivity(), params, new AddressUtil.Callback() {
                    @Override
                    public void onResult(int code, String msg, String data) {
                        // On a failed lookup the method stops here, so neither the marker nor the
                        // track menu appears.
                        if (code != 0) {
                            Toast.makeText(getActivity(), "查询地理位置失败", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        List<ResRegeocode> regeocodes = JSON.parseArray(data, ResRegeocode.class);
                        // With an empty result the address keeps the value the search returned,
                        // and the marker is still shown.
                        if (regeocodes.size() > 0) {
                            String address = regeocodes.get(0).getFormatted_address();
                            traceInfo.setAddress(address);
                        }
                        showTargetMarker();
                    }
                });
            } else {
                traceInfo.setAddress("该好友暂无位置信息，无法查看轨迹");
                showTargetMarker();
            }
        } else {
            showTargetMarker();
        }
    }

    /**
     * targetMarker is the search marker, kept across drawMarkers redraws; myMarker is the user's
     * avatar marker, replaced on each location update.
     */
    public Marker targetMarker, myMarker;

    /**
     * Replaces the search marker, zooms to 19 for a followed person or 12 otherwise, and pans to
     * the server position. It then stores coordinates rounded through DateFormatter.round and
     * opens the track menu with traceInfo.
     */
    public final void showTargetMarker() {
        if (targetMarker != null) {
            targetMarker.remove();
            targetMarker = null;
        }

        // With no positive position no marker is drawn and the camera stays put, but the track
        // menu still opens.
        if (traceInfo.getLat() > 0 && traceInfo.getLng() > 0) {

            LatLng position;
            // When the result is the user's own phone, the marker uses the live device fix; until
            // a fix with a position arrives it uses the position the server returned.
            if (UserManager.getInstance().getPhone().equals(traceInfo.getPhone())
                    && myLocation != null && myLocation.getLatitude() > 0 && myLocation.getLongitude() > 0) {
                position = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
            } else {
                position = new LatLng(traceInfo.getLat(), traceInfo.getLng());
            }
            MarkerOptions options = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.default_target_location_icon))
                    .position(position);
            targetMarker = map.addMarker(options);

            // The marker object is the user's cid when the result is the user's own phone and the
            // friend id otherwise; onMarkerClick looks this value up to pick a person.
            if (UserManager.getInstance().getPhone().equals(traceInfo.getPhone())) {
                targetMarker.setObject(UserManager.getInstance().getCid());
            } else {
                targetMarker.setObject(traceInfo.getFrid());
            }

            //缩放聚焦到搜索目标的位置
            if (traceInfo.isIs_friend()) {
                map.moveCamera(CameraUpdateFactory.zoomTo(19F));
                // The camera pans to the server position even when the marker sits on the live
                // fix.
                map.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(traceInfo.getLat(), traceInfo.getLng())));
            } else {
                map.moveCamera(CameraUpdateFactory.zoomTo(12F));
                map.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(traceInfo.getLat(), traceInfo.getLng())));
            }
        }

        // Rounding happens after the marker is placed, so the marker keeps the unrounded position
        // while the menu reads the rounded values.
        double lat = DateFormatter.round(traceInfo.getLat(), 5);
        double lng = DateFormatter.round(traceInfo.getLng(), 5);
        traceInfo.setLat(lat);
        traceInfo.setLng(lng);

        TrackMenuDialog dialog = new TrackMenuDialog(getActivity());
        // The menu calls back onTraceRequested on this fragment.
        dialog.setListener(this);
        dialog.setTraceInfo(traceInfo);
        dialog.show();
    }

    /**
     * VIP status and follow state decide the action. A VIP with a followed result gets the trace
     * for self or for the person found in FriendsListManager. A VIP with an unfollowed result gets
     * the add-follow screen with the phone. A non-VIP gets the unlock screen in both cases.
     */
    @Override
    public void onTraceRequested() {
        if (UserManager.getInstance().isIsvip()) {//VIP用户
            if (traceInfo.isIs_friend()) {//跟踪关注的好友
                if (traceInfo.getPhone().equals(UserManager.getInstance().getPhone())) {//跟踪自己
                    openTrace(self);
                } else {
                    // A followed result whose friend id is not yet in the shared map shows a
                    // not-friend toast instead.
                    ResMyCarePeople carePeople = FriendsListManager.getInstance().getFriendsMap().get(traceInfo.getFrid());
                    if (carePeople != null) {//是好友，可以查看轨迹
                        openTrace(carePeople);
                    } else {//不是好友
                        Toast.makeText(getActivity(), getText(R.string.no_friend), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else {//非VIP用户
            if (traceInfo.isIs_friend()) {//是关注的好友，不能查看轨迹
                Intent intent = new Intent(getActivity(), UnlockActivity.class);
                startActivity(intent);
            }
        }

        // The first block handles followed results and this one unfollowed results, so each call
        // starts at most one screen.
        if (!UserManager.getInstance().isIsvip() && !traceInfo.isIs_friend()) { //非VIP用户，不关注好友不能添加关注
            Intent intent = new Intent(getActivity(), UnlockActivity.class);
            startActivity(intent);
        } else if (UserManager.getInstance().isIsvip() && !traceInfo.isIs_friend()) {//VIP用户，未关注好友，点击轨迹
            Intent intent = new Intent(getActivity(), AddMyCarePeopleActivity.class);
            intent.putExtra("phone", traceInfo.getPhone());
            startActivity(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    @Override
    public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        mapView = root.findViewById(R.id.map);
        // MapView needs the lifecycle calls forwarded to it; onResume, onPause and onDestroyView
        // forward the rest.
        mapView.onCreate(savedInstanceState);
        // The map and marker listener are taken from each new view, so a recreated view gets its
        // own AMap.
        map = mapView.getMap();
        map.setOnMarkerClickListener(this);
        // The map may have no fix yet, and then updateLocationMarker returns at once on the null.
        myLocation = map.getMyLocation();
        updateLocationMarker(myLocation);

        setupMyLocation();
        recyclerView = root.findViewById(R.id.recyclerView);

        // self is the only list item until loadFriends rebuilds the list.
        listItems.add(getSelf());
        adapter = new CarePeopleAdapter(getActivity(), listItems);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position is checked against listItems because the adapter was built on this
                // same list.
                if (position < listItems.size()) {
                    ResMyCarePeople resMyCarePeople = listItems.get(position);
                    String cid = resMyCarePeople.getCid();
                    // Concatenating with "" turns a null cid into "null", so the comparison cannot
                    // throw.
                    if ("-2".equals("" + cid)) {
                        //占位项，不处理
                    } else {
                        openTrace(resMyCarePeople);
                    }
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);

        // Paired with the unregister in onDestroyView; because the subscriber is sticky, a
        // user-info event posted before this point is still delivered.
        EventBus.getDefault().register(this);

        ImageView mapRecenter = root.findViewById(R.id.map_recenter);
        mapRecenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before any fix the button does nothing; after one it zooms to 19 and pans to the
                // fix.
                if (myLocation == null) {
                    return;
                }
                map.moveCamera(CameraUpdateFactory.zoomTo(19F));
                map.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(myLocation.getLatitude(), myLocation.getLongitude())));
            }
        });

        searchInput = root.findViewById(R.id.ed_search_phone);
        Button btnSearch = root.findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs an analytics event before each search attempt, including empty ones.
                MobclickAgent.onEventObject(context, "ad_search_tel", AnalyticsUtil.getEventParams("ad_search_tel"));
                searchPhone();
            }
        });

        ImageView mapType = root.findViewById(R.id.map_type);
        mapType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMapTypeDialog();
            }
        });

        ImageView my_care_people = root.findViewById(R.id.my_care_people);
        my_care_people.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the list between shown and gone.
                if (recyclerView.getVisibility() == View.VISIBLE) {
                    recyclerView.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);

                }
            }
        });
    }

    public final void showMapTypeDialog() {
        MapTypeDialog dialog = new MapTypeDialog(getActivity());
        dialog.setListener(this);
        dialog.show();
    }

    /**
     * 0, 1 and 2 select the normal, satellite and night maps; any other value leaves the map type
     * unchanged.
     */
    @Override
    public void setMapType(int mapType) {
        switch (mapType) {
            case 0:
                map.setMapType(AMap.MAP_TYPE_NORMAL);
                break;
            case 1:
                map.setMapType(AMap.MAP_TYPE_SATELLITE);
                break;
            case 2:
                map.setMapType(AMap.MAP_TYPE_NIGHT);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        Log.d("MapFragment", "onResume:startTimerTask ");
        // Polling restarts on every resume and stops on every pause, so markers refresh only while
        // the fragment is resumed.
        startTimerTask();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        Log.d("MapFragment", "onPause:stopTimerTask ");
        stopTimerTask();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each view's map is destroyed with its view, so a recreated view leaks no earlier map.
        mapView.onDestroy();
        // The check keeps EventBus from being asked to unregister a subscriber it does not hold.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on the main thread. For the user-info message with a logged-in user, it drops the
     * cached self so loadFriends rebuilds it from current UserManager values.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getEventBus(MessageEvent eventMessage) {

        if (TextUtils.equals(eventMessage.getMessage(), "eb_user_info")) {
            if (UserManager.getInstance().isLogin()) {
                self = null;
                loadFriends();
            }
        }
    }

    //点击标记查看轨迹
    @Override
    public boolean onMarkerClick(Marker marker) {
        // The marker object is a cid string set by addPersonMarker or showTargetMarker. A match
        // with self or a friend opens that trace; otherwise a click on the search marker goes to
        // onTraceRequested.
        String cid = (String) marker.getObject();
        ResMyCarePeople carePeople = null;
        if (cid.equals(self.getCid())) {
            carePeople = self;
        } else {
            carePeople = FriendsListManager.getInstance().getFriendsMap().get(cid);
        }
        if (carePeople != null) {//点击头像，查看轨迹
            openTrace(carePeople);
        } else if (marker.getId().equals(targetMarker.getId())) {//点击红色搜索图标，查看轨迹，判断为自己的轨迹还是别人的轨迹
            onTraceRequested();
        }
        // Returning false lets the map also run its default marker click behaviour.
        return false;
    }

    /**
     * Builds an avatar marker from the marker_people layout, using the phone when the nickname is
     * empty. The user's own entry is placed at myLocation and tagged with the current cid. Without
     * a head icon URL the marker is added at once; otherwise it is added only when Glide delivers
     * the image.
     */
    public final void addPersonMarker(final ResMyCarePeople person) {
        String nickname = TextUtils.isEmpty(person.getNickname()) ? person.getPhone() : person.getNickname();
        // myLocation must be non-null for the user's entry; drawMarkers and updateLocationMarker
        // check that before calling.
        final double lat = person.getIsUser() ? myLocation.getLatitude() : person.getLat();
        final double lng = person.getIsUser() ? myLocation.getLongitude() : person.getLng();
        String headerUrl = person.getHeadicon();
        final String tag = person.getIsUser() ? UserManager.getInstance().getCid() : person.getCid();
        final View markerView = getLayoutInflater().inflate(R.layout.marker_people, null);
        TextView nicknameTV = markerView.findViewById(R.id.title);
        final ImageView headerIV = markerView.findViewById(R.id.avatar);
        nicknameTV.setText(nickname);

        if (TextUtils.isEmpty(headerUrl)) {
            Marker marker = map.addMarker(new MarkerOptions()
                    .position(new LatLng(lat, lng))
                    .draggable(false)
                    .icon(BitmapDescriptorFactory.fromView(markerView)));
            marker.setObject(tag);
            if (person.getIsUser()) {
                myMarker = marker;
            }
        } else {
            // Glide loads asynchronously, so this marker is added later, in onResourceReady, from
            // the view with the loaded avatar.
            Glide.with(context).load(headerUrl).placeholder(
                    R.mipmap.ic_default_header).error(
                    R.mipmap.ic_header_error).into(
                    new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(final Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            headerIV.setImageDrawable(resource);
                            Marker marker = map.addMarker(new MarkerOptions()
                                    .position(new LatLng(lat, lng))
                                    .draggable(false)
                                    .icon(BitmapDescriptorFactory.fromView(markerView)));
                            marker.setObject(tag);
                            if (person.getIsUser()) {
                                // Set here as well, so updateLocationMarker can remove the user's
                                // marker even when it was added after an image load.
                                myMarker = marker;
                            }
                        }
                    });
        }
    }

    public Timer timer;

    /**
     * Schedules only when the host's currentTab is 2. The task runs at once and then every 15
     * seconds on the Timer's background thread, calling loadGeofence each time.
     */
    public void startTimerTask() {
        if (activity.currentTab != 2) {
            Log.d("MapFragment", "非地图Fragment不启动startTimerTask: ");
            return;
        }
        if (timer == null) {
            timer = new Timer();
        }

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Log.d("MapFragment", "startTimerTask: ");
                loadGeofence();
            }
        };
        //0秒后开始，每隔15秒执行
        timer.schedule(timerTask, 0, 15 * 1000);
    }

    /**
     * cancel drops all scheduled tasks, and a cancelled Timer takes no new ones, so the field is
     * nulled and the next startTimerTask builds a fresh Timer.
     */
    public void stopTimerTask() {
        if (timer != null) {
            Log.d("MapFragment", "stopTimerTask: ");
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Cleared on the first fix received while visible, so the camera recenters only once.
     */
    public boolean firstLocation = true;

    /**
     * The fix is stored even while the fragment is hidden, but the marker update and the first
     * recenter wait for a fix that arrives while it is visible.
     */
    public final void onLocationChanged(Location location) {
        myLocation = location;
        if (!this.isVisible()) {
            return;
        }
        updateLocationMarker(location);

        if (firstLocation) {
            firstLocation = false;
            moveToMyLocation();// 第一次定位，移动相机到定位点
        }
    }

    /**
     * Removes the old own-position marker and, when myLocation has positive coordinates and self
     * exists, adds a new one through addPersonMarker. The argument is only null-checked; the
     * position comes from myLocation.
     */
    public final void updateLocationMarker(Location location) {
        if (location == null){
            return;
        }
        if (myMarker != null) {//如果自己的位置信息存在就移除掉
            myMarker.remove();
            myMarker = null;
        }
        if (myLocation != null && myLocation.getLatitude() > 0 && myLocation.getLongitude() > 0) {
            if (self != null) {
                addPersonMarker(self);
            }
        }

    }

    /**
     * map.clear() removes every marker, so the search marker is added again from its options,
     * with its object, and targetMarker points to the new one.
     */
    public final void drawMarkers() {
        // Returns when no map has been set, such as before onViewCreated.
        if (map == null) return;
        map.clear();
        if (targetMarker != null) {//保留搜索目标的标记
            Object tag = targetMarker.getObject();
            targetMarker = map.addMarker(targetMarker.getOptions());
            targetMarker.setObject(tag);
        }
        // A logged-out user sees only the search marker.
        if (!UserManager.getInstance().isLogin()) {
            return;
        }

        // The user's entry is skipped until a fix with positive coordinates exists, and others are
        // skipped unless their stored lat and lng are positive, so a 0,0 position is never drawn.
        for (ResMyCarePeople person : friends) {
            if (person.getIsUser()) {
                if (myLocation == null || myLocation.getLatitude() <= 0 || myLocation.getLongitude() <= 0) {
                    continue;
                }
                addPersonMarker(person);
            } else {
                if (person.getLat() <= 0 || person.getLng() <= 0) {
                    continue;
                }
                addPersonMarker(person);
            }
        }
    }

    /**
     * Fetches the latest track position behind a loading dialog. If at least one position comes
     * back, it opens TraceActivity with a bundle of cid, phone, nickname, isMe and the first
     * position; an empty result shows a no-history toast.
     */
    public final void openTrace(ResMyCarePeople target) {
        final Dialog dialog = DialogUtil.showLoading(context, context.getString(R.string.dialog_querying));
        Map<String, String> params = new HashMap();
        if (!target.getIsUser()) {
            // No frid is sent for the user's own entry.
            params.put("frid", target.getCid());
        }
        HttpClient.trackPosition(context, params, new ResponseCallback() {
            @Override
            public void handleResponseFail(int errorCode, String msg, String data) {
                DialogUtil.dismiss(dialog);
                Log.e("~~~:" ,errorCode+"");
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void handleResponseSuccess(int statusCode, String data) {
                DialogUtil.dismiss(dialog);
                Log.d("~~~:", statusCode+"" );
                List<ResTrackPosition> resTrackPositions = JSON.parseArray(data, ResTrackPosition.class);
                if (resTrackPositions.size() > 0) {
                    ResTrackPosition track = resTrackPositions.get(0);
                    Intent intent = new Intent(getActivity(), TraceActivity.class);

                    Bundle bundle = new Bundle();
                    // cid is empty for the user's own trace, matching the request that left out
                    // frid.
                    bundle.putString("cid", target.getIsUser() ? "" : target.getCid());
                    bundle.putString("phone", target.getPhone());
                    bundle.putString("nickname", target.getNickname());
                    bundle.putBoolean("isMe", target.getIsUser());
                    bundle.putDouble("lng", track.getLng());
                    bundle.putDouble("lat", track.getLat());

                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.hint_no_history_position), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires a FindMainActivity host; startTimerTask reads activity.currentTab.
        this.activity = (FindMainActivity) getActivity();
    }

}
