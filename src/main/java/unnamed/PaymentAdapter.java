/*
 * Shows each payment option's name and formatted price, with its radio button checked from the
 * item's recommend flag.
 */
package unnamed;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.torvovo.gps.model.response.ResPayment;

import java.util.List;

/** Payment options; the recommended one is the selected one. */
public class PaymentAdapter extends BaseQuickAdapter<ResPayment, BaseViewHolder> {
    private final Context context;

    public PaymentAdapter(Context context, int layoutResId, List<ResPayment> data) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, ResPayment item) {
        holder.setText(R.id.tv_name, item.getName());
        holder.setText(R.id.tv_price, context.getString(R.string.payment_price, item.getPrice()));
        // The checked state is rebuilt from data on every bind, so a tap on the radio lasts only
        // until the row binds again.
        holder.<android.widget.RadioButton>getView(R.id.rb_selected).setChecked(item.getRecommend());
    }
}
