/*
 * Binds menu rows of icon and title. Only a layout that contains tv_vip gets a membership line,
 * and among those only the row whose item name value is 1 gets text.
 */
package unnamed;

import android.content.Context;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.torvovo.gps.model.UserCenter;

import java.util.List;

/** Menu rows (icon and label); row 1 of the user centre also shows the membership state. */
public class UserCenterAdapter extends BaseQuickAdapter<UserCenter, BaseViewHolder> {
    private final Context context;

    public UserCenterAdapter(Context context, int layoutResId, List<UserCenter> data) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, UserCenter item) {
        holder.setImageResource(R.id.iv_icon, item.getImgJiesou());
        holder.setText(R.id.tv_title, item.getJiesuo_name());
        // getViewOrNull returns null when this layout has no tv_vip, and such rows stop here.
        TextView vip = holder.getViewOrNull(R.id.tv_vip);
        if (vip == null) return;
        if (item.getItemName() == 1) {
            // The expiry value goes into a format resource when isvip is true. Otherwise a fixed
            // no-membership text is shown.
            vip.setText(item.getIsvip() ? context.getString(R.string.vip_expired_at, item.getVip_expired_at())
                    : context.getString(R.string.vip_none));
        } else {
            // Other rows clear the text so a reused view does not keep the membership line.
            vip.setText("");
        }
    }
}
