/*
 * Receives the three actions of the care-request list rows.
 */
package unnamed;

import com.torvovo.gps.model.response.ResApplyItem;

public interface MyCareItemListener {
    void onInviteClick(ResApplyItem item);

    void invitePhone(String phone);

    void onDeleteClick(ResApplyItem item);
}
