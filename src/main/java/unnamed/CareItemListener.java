package unnamed;

import com.torvovo.gps.model.response.ResCareList;

/**
 * Row actions that CareListAdapter passes to its screen, each with the tapped item.
 */
public interface CareItemListener {
    void onDeleteClick(ResCareList item);

    void onHideToggle(ResCareList item);
}
