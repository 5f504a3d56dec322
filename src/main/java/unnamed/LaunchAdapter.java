/*
 * Fills each page of a paged intro list with one image resource taken from its LaunchImage item.
 */
package unnamed;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.torvovo.gps.model.LaunchImage;

import java.util.List;

/** One intro page per image, each with the skip button (tiaoguo). */
public class LaunchAdapter extends BaseQuickAdapter<LaunchImage, BaseViewHolder> {
    /**
     * The context argument is not kept, and the layout id is passed straight to the base adapter.
     */
    public LaunchAdapter(Context context, int layoutResId, List<LaunchImage> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, LaunchImage item) {
        // Only the image is bound here, so every other view in the page layout keeps what its
        // layout defines.
        holder.setImageResource(R.id.iv_launch, item.getImageResource());
    }
}
