/*
 * Binds friends as rows to choose from: avatar, display name (nickname, else phone), phone, and a
 * check box showing the item's isSelected. The context comes from setContext, which must be called
 * before binding.
 */
package unnamed;

import android.content.Context;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.torvovo.gps.model.ChooseFriendModel;

import java.lang.ref.WeakReference;
import java.util.List;

public class ChooseFriendAdapter extends BaseMultiItemQuickAdapter<ChooseFriendModel, BaseViewHolder> {
    public WeakReference<Context> contextRef;

    public ChooseFriendAdapter(List<ChooseFriendModel> data) {
        super(data);
        addItemType(ChooseFriendModel.ItemCell, R.layout.item_choose_friend);
    }

    public void setContext(Context context) {
        contextRef = new WeakReference<>(context);
    }

    @Override
    protected void convert(BaseViewHolder holder, ChooseFriendModel item) {
        MyCarePeopleAdapter.bindAvatar(holder, contextRef.get(), item.nickname, item.phone, item.headicon);
        holder.setText(R.id.tv_nickname, DateFormatter.formatNickname(item.nickname, item.phone));
        holder.setText(R.id.tv_phone, item.phone);
        // The check box only shows the flag; no listener is set here, so the model changes
        // elsewhere.
        holder.<android.widget.CheckBox>getView(R.id.cb_selected).setChecked(item.isSelected);
    }
}
