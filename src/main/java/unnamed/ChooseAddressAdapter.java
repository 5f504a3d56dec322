/*
 * Binds places (a title and an address line) for choosing one. The checked row is the tapped
 * position once setSelectedPosition has been called; before that, each item's own isSelected flag
 * decides. The checked title takes the primary colour and shows a check icon.
 */
package unnamed;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.torvovo.gps.model.ChooseAddressModel;

import java.lang.ref.WeakReference;
import java.util.List;

/** Places around the map centre; the tapped row, or before any tap the one flagged by the screen, is checked. */
public class ChooseAddressAdapter extends BaseMultiItemQuickAdapter<ChooseAddressModel, BaseViewHolder> {
    /**
     * Held weakly so the adapter does not keep the screen alive. setContext must run before
     * binding, because convert reads it directly.
     */
    public WeakReference<Context> contextRef;
    /**
     * -1 means no tap has been recorded yet.
     */
    private int selectedPosition = -1;

    public ChooseAddressAdapter(List<ChooseAddressModel> data) {
        super(data);
        addItemType(ChooseAddressModel.ItemCell, R.layout.item_choose_address);
    }

    public void setContext(Context context) {
        contextRef = new WeakReference<>(context);
    }

    public void setSelectedPosition(int position) {
        // Rows already on screen change only when the adapter is refreshed.
        selectedPosition = position;
    }

    @Override
    protected void convert(BaseViewHolder holder, ChooseAddressModel item) {
        // With selectedPosition 2, only the row at layout position 2 is checked, whatever the
        // flags say. With -1, a row is checked exactly when its item's isSelected is true.
        boolean selected = selectedPosition >= 0 ? holder.getLayoutPosition() == selectedPosition : item.isSelected;
        holder.setText(R.id.tv_title, item.title);
        holder.setText(R.id.tv_address, item.subtitle);
        holder.setTextColor(R.id.tv_title, ContextCompat.getColor(contextRef.get(),
                selected ? R.color.colorPrimary : android.R.color.black));
        holder.setVisible(R.id.iv_check, selected);
    }
}
