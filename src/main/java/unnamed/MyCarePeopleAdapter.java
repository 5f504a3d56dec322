/*
 * Binds one row per cared-for person: avatar, name, phone, battery, network, address, and controls
 * for calling and for special care. Any row whose item type is not 1 shows only the unlock prompt.
 * The static helpers for avatar and name take the values they need as arguments, so they do not
 * depend on an adapter instance.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.torvovo.gps.model.response.ResMyCarePeople;

import java.util.List;

/** The people I care about; item type 2 is the non-member row that points to the unlock screen. */
public class MyCarePeopleAdapter extends BaseQuickAdapter<ResMyCarePeople, BaseViewHolder> {
    private final Context context;

    public MyCarePeopleAdapter(Context context, int layoutResId, List<ResMyCarePeople> data) {
        super(layoutResId, data);
        this.context = context;
    }

    /** Avatar image, or the default one with the name's initial over it. */
    static void bindAvatar(BaseViewHolder holder, Context context, String nickname, String phone, String headicon) {
        ImageView avatar = holder.getView(R.id.ivAvatar);
        if (TextUtils.isEmpty(headicon)) {
            avatar.setImageResource(R.mipmap.ease_default_avatar);
            holder.setText(R.id.tv_avatar_text, DateFormatter.avatarText(nickname, phone));
        } else {
            Glide.with(context).load(headicon).placeholder(R.mipmap.ease_default_avatar).into(avatar);
            // The overlay text is cleared so that a reused row does not show an old initial over a
            // loaded photo.
            holder.setText(R.id.tv_avatar_text, "");
        }
    }

    static String displayName(Context context, ResMyCarePeople item) {
        String name = DateFormatter.formatNickname(item.getNickname(), item.getPhone());
        // The "me" string replaces the name only on the user's own row and only when the formatted
        // name is empty. Other people keep an empty name.
        return item.getIsUser() && TextUtils.isEmpty(name) ? context.getString(R.string.me) : name;
    }

    @Override
    protected void convert(BaseViewHolder holder, ResMyCarePeople item) {
        // Any type other than 1 counts as a placeholder, not only type 2.
        boolean placeholder = item.getItemType() != 1;
        // Both visibilities are set on every bind because rows are reused between the two kinds.
        holder.setGone(R.id.ll_info, placeholder);
        holder.setGone(R.id.tv_unlock, !placeholder);
        if (placeholder) return;
        bindAvatar(holder, context, item.getNickname(), item.getPhone(), item.getHeadicon());
        holder.setText(R.id.tv_nickname, displayName(context, item));
        holder.setText(R.id.tv_phone, item.getPhone());
        // The battery value is fed through a format resource, so the wording and percent sign come
        // from that string.
        holder.setText(R.id.tv_battery, context.getString(R.string.battery_level, item.getBattery()));
        holder.setText(R.id.tv_network, item.getNetwork());
        // An empty or null position shows the hint text instead of a blank line.
        holder.setText(R.id.tv_address, TextUtils.isEmpty(item.getPosition()) ? context.getString(R.string.position_tips) : item.getPosition());
        // Calling and special care only apply to others.
        holder.setGone(R.id.btnCall, item.getIsUser());
        holder.setGone(R.id.lnCareSpecial, item.getIsUser());
        // The toggle icon is set on the user's own row too, even though its container is hidden
        // there.
        holder.setImageResource(R.id.toggle_image, item.getSpecial() ? R.drawable.ic_toggle_on : R.drawable.ic_toggle_off);
    }
}
