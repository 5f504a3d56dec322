/*
 * Callback an invite-message row uses to report a tap on accept or reject.
 */
package unnamed;

import com.torvovo.gps.model.response.ResInviteMsg;

public interface InviteMsgListener {
    void onAccept(ResInviteMsg msg);

    void onReject(ResInviteMsg msg);
}
