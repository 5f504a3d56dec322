/*
 * Shows system messages in a multi-type RecyclerView adapter, where view type 1 uses the
 * item_system_message layout. convert dispatches on the holder's view type, and for type 1
 * bindMessage writes the title, the content and a formatted time into the row.
 */
package unnamed;

import android.content.Context;
import android.widget.TextView;

import com.torvovo.gps.model.response.ResSystemMessage;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.lang.ref.WeakReference;
import java.util.List;

public class SystemMessageAdapter extends BaseMultiItemQuickAdapter<ResSystemMessage,BaseViewHolder> {
	        public SystemMessageAdapter(List<ResSystemMessage> data) {
                super(data);
                addItemType(1, R.layout.item_system_message);
            }
	
           public final void bindMessage(BaseViewHolder helper, ResSystemMessage item) {
                    ((TextView) helper.getView(R.id.tv_title)).setText(item.getTitle());
                    ((TextView) helper.getView(R.id.tv_content)).setText(item.getContent());
                    ((TextView) helper.getView(R.id.tv_time)).setText(DateFormatter.formatTime(item.getCreate_time() * 1000L, "MM-dd HH:mm"));
                }

            @Override
            public void convert(BaseViewHolder helper, ResSystemMessage item) {
                // Rows of any view type other than 1 are left unbound.
                switch (helper.getItemViewType()) {
                    case 1://系统消息
                        bindMessage(helper, item);
                        break;
                }
            }

            public void holdContext(Context mContext) {
                WeakReference weakReference = new WeakReference<>(mContext);
            }
        }
