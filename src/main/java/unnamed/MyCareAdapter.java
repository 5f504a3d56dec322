/*
 * Shows a list with two row kinds, chosen by each item's type: an input row where a phone number
 * is typed and invited, and a row for each request already sent, with its status and invite and
 * delete buttons. Every tap is passed on to the MyCareItemListener set on the adapter. Taps are
 * silently dropped while no listener is set.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.torvovo.gps.model.response.ResApplyItem;

import java.util.List;

/** Type 1: the phone input row with its invite button; type 2: one sent request. */
public class MyCareAdapter extends BaseMultiItemQuickAdapter<ResApplyItem, BaseViewHolder> {
    private MyCareItemListener listener;
    private View.OnClickListener itemClickListener;
    /**
     * Read each time the input row binds, so call setPhone before the list is refreshed for the
     * new value to show.
     */
    private String phone;

    public MyCareAdapter(List<ResApplyItem> data) {
        super(data);
        // The base adapter picks the layout from each item's getItemType value, so items must
        // report 1 or 2.
        addItemType(1, R.layout.item_my_care_input);
        addItemType(2, R.layout.item_my_care);
    }

    public void setMyCareItemListener(MyCareItemListener listener) {
        this.listener = listener;
    }

    public void setItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    /** Phone to prefill the input row with. */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    protected void convert(BaseViewHolder holder, final ResApplyItem item) {
        if (holder.getItemViewType() == 1) {
            final EditText input = holder.getView(R.id.et_phone);
            // Rebinding the input row resets its text to the stored phone, and anything typed but
            // not sent is lost.
            input.setText(phone);
            holder.getView(R.id.btn_invite).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text is trimmed before the check, so " 138 " is sent as "138" and input
                    // made only of spaces sends nothing.
                    String p = input.getText().toString().trim();
                    if (p.length() > 0 && listener != null) listener.invitePhone(p);
                }
            });
            // The input row binds no fields of its item, so any item of type 1 works as its
            // placeholder.
            return;
        }
        holder.itemView.setOnClickListener(itemClickListener);
        holder.setText(R.id.tv_phone, item.getPhone());
        int status = item.getStatus();
        // Status 2 shows agreed, 1 shows ignored, and any other value, such as 0, shows waiting.
        holder.setText(R.id.tv_status, status == 2 ? R.string.apply_status_agree
                : status == 1 ? R.string.apply_status_ignore : R.string.apply_status_wait);
        // An accepted request needs no new invitation.
        holder.setGone(R.id.btn_invite, status == 2);
        // The handler is set even when the button is hidden, so a row that is reused keeps a
        // current handler.
        holder.getView(R.id.btn_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // item is final so that each handler reports the row it was bound with.
                if (listener != null) listener.onInviteClick(item);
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
