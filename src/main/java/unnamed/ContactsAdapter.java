/*
 * Binds emergency contacts (name and phone) and connects each row's send and delete buttons to
 * ContactActions, passing that row's item.
 */
package unnamed;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.torvovo.gps.model.response.ResContactPeople;

import java.util.List;

/** Emergency contacts: send a message or delete. */
public class ContactsAdapter extends BaseQuickAdapter<ResContactPeople, BaseViewHolder> {
    private ContactActions actions;
    private ContactPickerDialog.ContactPickerListener pickerListener;

    public ContactsAdapter(List<ResContactPeople> data) {
        super(R.layout.item_contact, data);
    }

    public void setContactActions(ContactActions actions) {
        this.actions = actions;
    }

    public void setContactPickerListener(ContactPickerDialog.ContactPickerListener listener) {
        this.pickerListener = listener;
    }

    @Override
    protected void convert(BaseViewHolder holder, final ResContactPeople item) {
        holder.setText(R.id.tv_name, item.getName());
        holder.setText(R.id.tv_phone, item.getPhone());
        // Listeners are set again on each bind because recycled holders keep the old ones; the
        // captured item is the current row.
        holder.getView(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until setContactActions is called, taps do nothing.
                if (actions != null) actions.sendContactMessage(item);
            }
        });
        holder.getView(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actions != null) actions.deleteContact(item);
            }
        });
    }
}
