/*
 * Binds people to cells in a list, drawing the avatar and display name with MyCarePeopleAdapter's
 * helpers. An item whose cid is "-2" is hidden instead of drawn.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.torvovo.gps.model.response.ResMyCarePeople;

import java.util.List;

/** The map's horizontal list of people; the placeholder (cid "-2") is an empty cell. */
public class CarePeopleAdapter extends BaseQuickAdapter<ResMyCarePeople, BaseViewHolder> {
    private final Context context;

    public CarePeopleAdapter(Context context, List<ResMyCarePeople> data) {
        super(R.layout.item_care_people, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, ResMyCarePeople item) {
        boolean placeholder = "-2".equals(item.getCid());
        // INVISIBLE rather than GONE keeps the cell's space in the list.
        holder.itemView.setVisibility(placeholder ? View.INVISIBLE : View.VISIBLE);
        // The placeholder skips binding, so whatever a recycled holder showed before stays, but
        // hidden.
        if (placeholder) return;
        MyCarePeopleAdapter.bindAvatar(holder, context, item.getNickname(), item.getPhone(), item.getHeadicon());
        holder.setText(R.id.tv_nickname, MyCarePeopleAdapter.displayName(context, item));
    }
}
