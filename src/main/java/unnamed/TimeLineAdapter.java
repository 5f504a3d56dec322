package unnamed;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.torvovo.gps.model.response.ResLocationTimeLine;

import java.util.List;

/** Timeline rows: time and address beside a dot; the line below the last entry is hidden. */
public class TimeLineAdapter extends BaseQuickAdapter<ResLocationTimeLine, BaseViewHolder> {
    private int index;

    public TimeLineAdapter(List<ResLocationTimeLine> data) {
        super(R.layout.item_time_line, data);
    }

    /** Number of entries loaded. */
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    protected void convert(BaseViewHolder holder, ResLocationTimeLine item) {
        // timestamp is in epoch seconds, like the server's other times.
        holder.setText(R.id.tv_time, DateFormatter.formatTime(item.getTimestamp() * 1000L, "MM-dd HH:mm"));
        holder.setText(R.id.tv_address, item.getAddress());
        // The line shows for positions 0 to index - 2. With index 5, rows 0–3 show it and row 4
        // hides it; while index is 0, every line is hidden.
        holder.setVisible(R.id.line, holder.getLayoutPosition() < index - 1);
    }
}
