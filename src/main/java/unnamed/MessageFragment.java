/*
 * Shows two server-backed lists on one page: invitations sent to the user and system messages.
 * Each list is a field the fragment owns and hands to its adapter. A load replaces the contents in
 * place and notifies the adapter, so the adapter keeps showing the same list object. Both lists
 * load when the view is created and again each time the fragment becomes visible. Accepting or
 * rejecting an invitation goes through replyInvite. That posts the choice, reloads the invitations
 * and sends a sticky event that tells another screen to refresh.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.torvovo.gps.model.MessageEvent;
import com.torvovo.gps.model.response.ResInviteMsg;
import com.torvovo.gps.model.response.ResSystemMessage;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息页：收到的关心邀请（同意/忽略）和系统消息。
 */
public class MessageFragment extends Fragment implements InviteMsgListener {
    /**
     * These lists must never be reassigned, because the adapters hold these same objects and would
     * stop seeing new data.
     */
    public List<ResInviteMsg> inviteMsgs = new ArrayList<>();
    public List<ResSystemMessage> systemMsgs = new ArrayList<>();
    public InviteMsgAdapter inviteAdapter;
    public SystemMessageAdapter systemAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inviteAdapter = new InviteMsgAdapter(inviteMsgs);
        inviteAdapter.setContext(getActivity());
        // Row buttons call back into onAccept and onReject below.
        inviteAdapter.setListener(this);
        RecyclerView inviteList = view.findViewById(R.id.rv_invite_msg);
        inviteList.setLayoutManager(new LinearLayoutManager(getActivity()));
        inviteList.setAdapter(inviteAdapter);

        systemAdapter = new SystemMessageAdapter(systemMsgs);
        systemAdapter.holdContext(getActivity());
        RecyclerView systemList = view.findViewById(R.id.rv_system_msg);
        systemList.setLayoutManager(new LinearLayoutManager(getActivity()));
        systemList.setAdapter(systemAdapter);

        // Both requests are sent together, and neither waits for the other.
        loadInviteMsg();
        loadSystemMsg();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // 切换到消息页时刷新
        if (!hidden) {
            loadInviteMsg();
            loadSystemMsg();
        }
    }

    public void loadInviteMsg() {
        final Context ctx = getActivity();
        // A null parameter map means the GET carries no query parameters of its own.
        HttpClient.getWithParams(ctx, "https://api.gpstrack.example/api/v1/center/invite_msg", null, new ResponseCallback() {
            @Override
            public void handleResponseFail(int code, String msg, String data) {
                Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void handleResponseSuccess(int code, String data) {
                // Clear and then add, rather than replace, so the adapter keeps the same list
                // instance.
                inviteMsgs.clear();
                inviteMsgs.addAll(JSON.parseArray(data, ResInviteMsg.class));
                inviteAdapter.notifyDataSetChanged();
            }
        });
    }

    public void loadSystemMsg() {
        final Context ctx = getActivity();
        HttpClient.getWithParams(ctx, "https://api.gpstrack.example/api/v1/center/system_msg", null, new ResponseCallback() {
            @Override
            public void handleResponseFail(int code, String msg, String data) {
                Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void handleResponseSuccess(int code, String data) {
                systemMsgs.clear();
                systemMsgs.addAll(JSON.parseArray(data, ResSystemMessage.class));
                systemAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onAccept(ResInviteMsg msg) {
        // Status 2 on the server side means accepted.
        replyInvite(msg, 2);
    }

    @Override
    public void onReject(ResInviteMsg msg) {
        // Status 1 means ignored, not deleted.
        replyInvite(msg, 1);
    }

    /**
     * status 2 同意（对方成为关心我的人），1 忽略
     */
    public final void replyInvite(ResInviteMsg msg, int status) {
        final Context ctx = getActivity();
        // The dialog cannot be cancelled, so every callback path below must dismiss it.
        final Dialog dialog = DialogUtil.showLoading(ctx, ctx.getString(R.string.request_alert));
        Map<String, String> params = new HashMap<>();
        // Form values are strings, so the numeric id and status are joined to an empty string. For
        // example, id 17 and status 2 are sent as "17" and "2".
        params.put("id", "" + msg.getId());
        params.put("status", "" + status);
        HttpClient.postForm(ctx, "https://api.gpstrack.example/api/v1/center/invite_msg", params, new ResponseCallback() {
            @Override
            public void handleResponseFail(int code, String message, String data) {
                DialogUtil.dismiss(dialog);
                Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void handleResponseSuccess(int code, String data) {
                DialogUtil.dismiss(dialog);
                // The list is reloaded from the server instead of editing the local row, so it
                // shows the server's state after the reply.
                loadInviteMsg();
                // 好友权限页的"关心我的人"列表随之刷新
                EventBus.getDefault().postSticky(new MessageEvent("eb_MyCarePeople_Fragment"));
            }
        });
    }
}
