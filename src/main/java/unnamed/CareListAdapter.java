/*
 * Binds ResCareList rows. Each row shows a name (nickname, else phone), the phone number, an
 * avatar and a toggle image drawn from hide. Taps on the toggle and the delete button go to the
 * CareItemListener. A tap on the row goes to a plain OnClickListener. The rename button goes
 * through the base adapter's child-click listener.
 */
package unnamed;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.torvovo.gps.model.response.ResCareList;

import java.util.List;

/** Friends who may see me: hide toggle, delete, and the rename button (a child click for the screen). */
public class CareListAdapter extends BaseQuickAdapter<ResCareList, BaseViewHolder> {
    private CareItemListener listener;
    private View.OnClickListener adapterListener;

    public CareListAdapter(List<ResCareList> data) {
        super(R.layout.item_care_list, data);
        // Registering this id makes BaseQuickAdapter route its clicks to the child-click listener
        // that the screen sets.
        addChildClickViewIds(R.id.ib_nick_name);
    }

    public void setCareItemListener(CareItemListener listener) {
        this.listener = listener;
    }

    public void setAdapterListener(View.OnClickListener listener) {
        this.adapterListener = listener;
    }

    @Override
    protected void convert(BaseViewHolder holder, final ResCareList item) {
        // Every row shares one listener that receives only the view, so it has to find the row
        // itself.
        holder.itemView.setOnClickListener(adapterListener);
        holder.setText(R.id.tv_nickname, DateFormatter.formatNickname(item.getNickname(), item.getPhone()));
        holder.setText(R.id.tv_phone, item.getPhone());
        MyCarePeopleAdapter.bindAvatar(holder, getContext(), item.getNickname(), item.getPhone(), item.getHeadicon());
        // hide 1: my location is hidden from this friend.
        holder.setImageResource(R.id.toggle_image, item.getHide() == 1 ? R.drawable.ic_toggle_on : R.drawable.ic_toggle_off);
        // Listeners are set again on each bind because holders are recycled; the captured item is
        // the one now shown.
        holder.getView(R.id.toggle_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that come before setCareItemListener is called are ignored.
                if (listener != null) listener.onHideToggle(item);
            }
        });
        holder.getView(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onDeleteClick(item);
            }
        });
    }
}
