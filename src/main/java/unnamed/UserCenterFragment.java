/*
 * Shows the signed-in user's profile header and a list of account features, refreshing both from
 * the server. On view creation it binds views and fetches the user with a loading dialog. The
 * reply fills UserManager, then updateProfile writes the header and rebuilds userCenters, and
 * initAdapter builds the list on first use or only notifies it afterwards. Sticky EventBus
 * messages either redraw the profile or refetch it, and each list click logs an analytics event
 * before opening its screen. BaseActivity.progressDialog is the shared handle for whichever
 * loading dialog is open.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.alibaba.fastjson.JSON;
import com.torvovo.gps.base.BaseActivity;
import com.torvovo.gps.model.MessageEvent;
import com.torvovo.gps.model.UserCenter;
import com.torvovo.gps.model.UserManager;
import com.torvovo.gps.model.response.ResCheckver;
import com.torvovo.gps.model.response.ResUser;
import com.torvovo.gps.ui.UserCenter.Contacts.ContactsActivity;
import com.torvovo.gps.ui.UserCenter.FriendsPermissionActivity;
import com.torvovo.gps.ui.UserCenter.LocationSettingActivity;
import com.torvovo.gps.ui.UserCenter.MyRemindCoordinate.RemindCoordinateListActivity;
import com.torvovo.gps.ui.UserCenter.NickNameActivity;
import com.torvovo.gps.ui.UserCenter.SettingsActivity;
import com.torvovo.gps.ui.UserCenter.UnlockActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import com.chad.library.adapter.base.listener.OnItemClickListener;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserCenterFragment extends Fragment {


	public RecyclerView recyclerView;
	public SwipeRefreshLayout refreshLayout;
	/**
	 * Bound in onViewCreated and filled by updateProfile with the phone number, while
	 * nickname_text gets the nickname.
	 */
	public TextView phone_text;
	public TextView nickname_text;

	/**
	 * Stays null until the first user-info reply reaches initAdapter, so the event handler has to
	 * check it before notifying.
	 */
	public UserCenterAdapter adapter;
    //get_menu_items
    public List<UserCenter> menuItems=null;
	/**
	 * Cleared and refilled in place by updateProfile, never reassigned, and handed to the adapter
	 * when initAdapter first builds it.
	 */
	public List<UserCenter> userCenters=new ArrayList<>();


	/**
	 * As a sticky subscriber, it receives the last posted MessageEvent as soon as register runs in
	 * onViewCreated, on the main thread because it touches views.
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void getEventBus(MessageEvent messageEvent) {
		// Redraws from the data already in UserManager without a network call.
		if(TextUtils.equals(messageEvent.getMessage(),"eb_user_info")){

			updateProfile();
			// A message can arrive before the first server reply has built the adapter.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if(TextUtils.equals(messageEvent.getMessage(),"eb_load_user_info")){

			// isShow false refetches without a loading dialog; the reply still goes through
			// initAdapter.
			loadUserInfo(getActivity(), false);
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_user_center, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		recyclerView = view.findViewById(R.id.recycler_view);
		refreshLayout = view.findViewById(R.id.refresh_layout);
		// The host activity serves as the Context for the fetch, dialogs and toasts.
		Context context=getActivity();
        avatarImgView=view.findViewById(R.id.head_img);
        phone_text=view.findViewById(R.id.tv_current_change_name);
        nickname_text=view.findViewById(R.id.tv_location_name);

		// Initial fetch with a loading dialog, and the list appears only once it replies.
		loadUserInfo(context, true);

		// 编辑昵称和头像
		ImageButton ibNickName = view.findViewById(R.id.ib_nick_name);
		ibNickName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read at click time, so the editor opens with the latest values after any
				// refresh.
				String iconUrl=UserManager.getInstance().getHeadicon();
				String nickName=UserManager.getInstance().getNickname();

				Bundle bundle = new Bundle();
				bundle.putString("cid", "-1");
				bundle.putString("iconUrl", iconUrl);
				bundle.putString("nickName", nickName);
				Intent intent=new Intent(getActivity(), NickNameActivity.class);
				intent.putExtras(bundle);
				startActivity(intent,bundle);
			}

		});

		// Registered only after every view is bound, because a sticky event is delivered at once
		// and updateProfile writes into those views.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregistering with the view keeps later events from updating views that no longer exist,
		// and the check avoids unregistering when registration never happened.
		if (EventBus.getDefault().isRegistered(this)) {
            Log.e("UserCenterFragment: ", "onDestroyView:EventBus_unregister");
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
    /**
     * Builds the eight fixed menu entries once and returns that same cached list on later calls.
     * The first constructor argument is the id the click switch in initAdapter matches on. Id 1,
     * the unlock entry, is not here, because updateProfile adds it separately at the top.
     */
    public final List<UserCenter> get_menu_items(){
	    if(menuItems==null){
	        menuItems=new ArrayList<>();
            menuItems.add(new UserCenter(2,false, R.drawable.ic_settings_remind_black_24dp,
                    R.string.coordinate_remind_menu_my));
            menuItems.add(new UserCenter(12,false,R.drawable.ic_friends_permission_24dp,
                    R.string.friends_permission_menu_my));
            menuItems.add(new UserCenter(3,false, R.drawable.ic_settings_contacts_black_24dp,
                    R.string.emergency_contacts_menu_my));
            menuItems.add(new UserCenter(4,false, R.drawable.ic_venus_help,
                    R.string.usage_guidelines_menu_my));
            menuItems.add(new UserCenter(5,false, R.drawable.ic_settings_share_black_24dp,
                    R.string.share_app_menu_my));
            menuItems.add(new UserCenter(6,false, R.drawable.ic_settings_call_service_black_24dp,
                    R.string.service_agreement_menu_my));
            menuItems.add(new UserCenter(7,false, R.drawable.ic_settings_playlist_add_check_black_24dp,
                    R.string.system_settings_menu_my));
            menuItems.add(new UserCenter(11,false, R.drawable.ic_settings_location_black_24dp,
                    R.string.location_settings_menu_my));


        }
        return menuItems;
    }

	/**
	 * The first call builds the adapter, attaches pull-to-refresh, sets a vertical layout and
	 * wires clicks. Later calls only notify it of changes to userCenters. Any exception is logged
	 * and swallowed, leaving the list as it was.
	 */
	public final void initAdapter(final Context context) {
	    try {
	        if (adapter == null) {
                adapter = new UserCenterAdapter(context, R.layout.item_user_center, userCenters);
                initRefreshLayout(context);
                recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

                // Nested scrolling is disabled, so a surrounding scrolling parent does the
                // scrolling.
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setAdapter(adapter);

                adapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // The item's id picks the target screen, and an id with no case does
                        // nothing.
                        UserCenter item = (UserCenter) adapter.getItem(position);
                        switch (item.getItemName()) {
                            case 11:
                                //我的,定位设置,点击事件
                            MobclickAgent.onEventObject(getActivity(), "ad_usercenter_location", AnalyticsUtil.getEventParams("ad_usercenter_location"));
                            startActivity(new Intent(getActivity(), LocationSettingActivity.class));
                            break;

                        //亲友权限
                            case 12:
                            MobclickAgent.onEventObject(getActivity(), "ad_usercenter_friends_permission", AnalyticsUtil.getEventParams("ad_usercenter_friends_permission"));
                            startActivity(new Intent(getActivity(), FriendsPermissionActivity.class));
                            break;
                        //报解锁
                            case 1:
                            MobclickAgent.onEventObject(getActivity(), "ad_usercenter_unlock", AnalyticsUtil.getEventParams("ad_usercenter_unlock"));
                            startActivity(new Intent(getActivity(), UnlockActivity.class));
                            break;
                        //坐标提醒
                            case 2:
                            MobclickAgent.onEventObject(getActivity(), "ad_usercenter_remind", AnalyticsUtil.getEventParams("ad_usercenter_remind"));
                            // Users without VIP get a toast and are sent to the unlock screen, and
                            // the return skips the reminder list.
                            if (!UserManager.getInstance().isIsvip()) {
                                Toast.makeText(context, context.getString(R.string.coordinate_remind_not_vip), Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(getActivity(), UnlockActivity.class));
                                return;
                            }

                            startActivity(new Intent(getActivity(), RemindCoordinateListActivity.class));
                            break;
                        //报系统设置//跳转到系统设置
                            case 7:
                            MobclickAgent.onEventObject(getActivity(), "ad_usercenter_settings", AnalyticsUtil.getEventParams("ad_usercenter_settings"));
                            startActivity(new Intent(getActivity(), SettingsActivity.class));
                            break;
                            case 6:
                            MobclickAgent.onEventObject(getActivity(), "ad_usercenter_service", AnalyticsUtil.getEventParams("ad_usercenter_service"));
							//服务协议
							String url="https://help.example/html/user_service.html";
							BaseActivity.openWebPage(getActivity(),url, getString(R.string.service_agreement_menu_my),
									180);
                            break;
                        //报应用分享
                            case 5:
                            MobclickAgent.onEventObject(getActivity(), "ad_usercenter_share", AnalyticsUtil.getEventParams("ad_usercenter_share"));
                            // The share text comes from the server, so shareApp fetches it before
                            // opening the chooser.
                            shareApp(getActivity());
                            break;
                        //用户指南
                        case 4:
                            MobclickAgent.onEventObject(getActivity(), "ad_usercenter_guide", AnalyticsUtil.getEventParams("ad_usercenter_guide"));
                            String url_guide="https://help.example/html/user_guide.html";
                            BaseActivity.openWebPage(getActivity(),url_guide, getString(R.string.usage_guidelines_menu_my),
                                    100);
                            break;
                        //紧急联系人
                        case 3:
                            MobclickAgent.onEventObject(getActivity(), "ad_usercenter_jinji", AnalyticsUtil.getEventParams("ad_usercenter_jinji"));
                            startActivity(new Intent(getActivity(), ContactsActivity.class));
                            break;
                            }

                    }
                });
            } else {
                adapter.notifyDataSetChanged();
            }
        }catch (Exception e){
	        Log.e("initAdapter异常了","initAdapter异常了");
	        e.printStackTrace();
        }
	}

	/**
	 * Pull-to-refresh refetches with a loading dialog, and the fetch callback stops the spinner.
	 */
	public final void initRefreshLayout(final Context context) {
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Log.e("onRefresh: ","initRefreshLayout刷新了");
				loadUserInfo(context, true);
			}
		});
	}

	/**
	 * isShow only controls whether a loading dialog is opened. The callback always dismisses
	 * BaseActivity.progressDialog and stops the refresh spinner. On res 0 it parses the reply into
	 * UserManager and redraws the header and list, and initAdapter then runs on every outcome,
	 * after the try/catch.
	 */
	public final void loadUserInfo(final Context context, boolean isShow) {
		if(isShow) {
			BaseActivity.progressDialog = DialogUtil.showLoading(context, context.getString(R.string.loading));
		}

		HttpClient.fetchUser(context, new HttpClient.ApiCallback() {
			@Override
			public void onResult(int res, String remark, String response) {
				// Runs whether or not isShow opened a dialog, and closes whatever the shared field
				// holds.
				DialogUtil.dismiss(BaseActivity.progressDialog);
				refreshLayout.setRefreshing(false);
				try {
					// res 0 is the success code, and any other value is shown to the user through
					// its remark.
					if(res == 0){
						// A parse failure lands in the catch below, so UserManager and the list
						// keep their earlier contents.
						ResUser resUser = JSON.parseObject(response, ResUser.class);
						UserManager.getInstance().setUserManagerFromResUser(resUser);
						updateProfile();
                    } else {
						Log.e("请求用户信息,服务器报错:", "res=" + res + ",remark=" + remark + ",response=" + response);
						Toast.makeText(context, remark, Toast.LENGTH_SHORT).show();
						// On a server error, as after an exception, the adapter is still created
						// or refreshed with whatever userCenters holds, so pull-to-refresh works.
					}
				}catch (Exception e){
					Log.e("请求用户信息异常了","请求用户信息异常了");
					e.printStackTrace();
				}
                initAdapter(context);
			}
		});

	}

	/**
	 * Returns early when not logged in, leaving the header and list as they were. Otherwise it
	 * fills the header, falling back to a placeholder nickname, and rebuilds userCenters as the
	 * unlock entry followed by the cached menu, nine items in all. Callers must notify the adapter
	 * afterwards.
	 */
	public final void updateProfile(){
		if (!UserManager.getInstance().isLogin()) {
			return;
		}
		phone_text.setText(UserManager.getInstance().getPhone());
		String nickname = UserManager.getInstance().getNickname();
		if (TextUtils.isEmpty(nickname)) {
			nickname = getString(R.string.no_nick_name);
		}
		nickname_text.setText(nickname);
		String avatar = UserManager.getInstance().getHeadicon();
		// An empty avatar URL skips loading, so the image view keeps whatever it showed before.
		if (!TextUtils.isEmpty(avatar)) {
			Glide.with(getActivity())
					.load(avatar)
					.into(avatarImgView);
		}

		//add_item
		userCenters.clear();
        // Rebuilt on every call, so its VIP flag and expiry always match the current UserManager
        // state.
        UserCenter item=new UserCenter();
        item.setItemName(1);
        item.setImgJiesou(R.drawable.jiesou);
        item.setJiesuo_name(R.string.unlock_location);
        item.setIsvip(UserManager.getInstance().isIsvip());
        // The expiry is treated as seconds and scaled to milliseconds before formatting.
        item.setVip_expired_at(DateFormatter.formatTime(UserManager.getInstance().getVip_expired_at() * 1000L, "yyyy-MM-dd HH:mm:ss"));
        userCenters.add(item);
        // The same cached menu objects are added back on every refresh.
        userCenters.addAll(get_menu_items());

	}

	/**
	 * Bound in onViewCreated and filled by Glide in updateProfile.
	 */
	public ImageView avatarImgView;

	/**
	 * Shows a loading dialog while fetching version info. On failure the dialog closes and the
	 * server message is toasted. On success the reply is parsed and its share text is offered
	 * through the system share chooser.
	 */
	public final void shareApp(final Context context) {
		BaseActivity.progressDialog = DialogUtil.showLoading(context, context.getString(R.string.loading));
		HttpClient.checkVersion(context, new ResponseCallback() {
            @Override
            public void handleResponseFail(int responseCode, String message, String content) {
                DialogUtil.dismiss(BaseActivity.progressDialog);
                Log.e("postFormDataAvatar:", content);
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void handleResponseSuccess(int statusCode, String responseString) {
                DialogUtil.dismiss(BaseActivity.progressDialog);
                Log.e("postFormDataAvatar:", responseString);
                ResCheckver resCheckver = JSON.parseObject(responseString, ResCheckver.class);
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The message and the link are joined with no separator, so any spacing has to
                // come from the server strings.
                String text = resCheckver.getSms_msg() + resCheckver.getShare_url();
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                // NEW_TASK is set on the send intent, which createChooser wraps.
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(sendIntent, getString(R.string.shared_tip)));
            }

        });
	}


}
