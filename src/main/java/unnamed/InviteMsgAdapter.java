/*
 * Binds friend-invite messages into the rows of a multi-type list adapter. Only view type 1 is
 * registered, and bindInviteItem fills its phone, nickname, avatar, status and time and routes
 * accept and reject clicks to an InviteMsgListener. The context and the listener are held through
 * weak references. setContext must be called before rows are bound, and setListener before they
 * are clicked.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torvovo.gps.model.response.ResInviteMsg;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.lang.ref.WeakReference;
import java.util.List;

public class InviteMsgAdapter
        extends BaseMultiItemQuickAdapter<ResInviteMsg, BaseViewHolder> {


    /**
     * Read at every bind; it is used only when Glide loads an avatar URL.
     */
    public WeakReference<Context> contextRef;

    public InviteMsgAdapter(List<ResInviteMsg> data) {
        super(data);
        // Items whose item type is 1 use the friend invite layout.
        addItemType(1, R.layout.layout_item_friend_invite);
    }

    public void setContext(Context context) {
        contextRef = new WeakReference<>(context);
    }

    public WeakReference<InviteMsgListener> listenerRef;

    public void setListener(InviteMsgListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void convert(BaseViewHolder holder, ResInviteMsg item) {
        // Rows of any other view type are left unbound.
        switch (holder.getItemViewType()) {
            case 1:
                bindInviteItem(holder, item);
                break;
        }
    }

    public final void bindInviteItem(BaseViewHolder holder, final ResInviteMsg item) {
        Context context = contextRef.get();
        TextView tvPhone = holder.getView(R.id.tv_phone);
        TextView tvNickname = holder.getView(R.id.tv_nickname);
        Button btnAccept = holder.getView(R.id.btn_accept);
        TextView tvStatus = holder.getView(R.id.tv_status);
        TextView tvTime = holder.getView(R.id.tv_time);
        ImageView ivAvatar = holder.getView(R.id.ivAvatar);
        TextView tvAvatarText = holder.getView(R.id.tv_avatar_text);
        // Each click handler captures this row's item, so rebinding a recycled row replaces the
        // handlers with ones for the new item.
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the listener has been garbage-collected, the click does nothing.
                if (listenerRef.get() != null) listenerRef.get().onAccept(item);
            }
        });
        holder.getView(R.id.btn_reject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listenerRef.get() != null) listenerRef.get().onReject(item);
            }
        });

        tvPhone.setText(item.getPhone());
        tvNickname.setText(DateFormatter.formatNickname(item.getNickname(), item.getPhone()));
        // Without an avatar URL, the default image is shown with initials text. With one, Glide
        // loads the image and the text is cleared so a recycled row shows no stale initials.
        if (TextUtils.isEmpty(item.getHeadicon())) {
            ivAvatar.setImageResource(R.mipmap.ease_default_avatar);
            tvAvatarText.setText(DateFormatter.avatarText(item.getNickname(), item.getPhone()));
        } else {
            Glide.with(context)
                    .load(item.getHeadicon())
                    .placeholder(R.mipmap.ease_default_avatar)
                    .into(ivAvatar);
            tvAvatarText.setText("");
        }
        // Status 0 shows the accept button; 1 and 2 hide it and show the ignored or agreed label
        // instead. INVISIBLE keeps the views' layout space, and any other status changes neither
        // view.
        switch (item.getStatus()) {
            case 0:
                btnAccept.setVisibility(View.VISIBLE);
                tvStatus.setVisibility(View.INVISIBLE);
                break;
            case 1:
                btnAccept.setVisibility(View.INVISIBLE);
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setText(R.string.invite_status_ignore);
                break;
            case 2:
                btnAccept.setVisibility(View.INVISIBLE);
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setText(R.string.invite_status_agree);
                break;
        }

        // create_time is in seconds; multiplying by 1000L gives milliseconds as a long, so 1,000
        // becomes 1,000,000.
        tvTime.setText(DateFormatter.formatTime(item.getCreate_time() * 1000L, "MM-dd HH:mm"));
    }

}
