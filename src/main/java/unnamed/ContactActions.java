package unnamed;

import com.torvovo.gps.model.response.ResContactPeople;

/**
 * Actions on one emergency contact row, carried out by the screen that hosts ContactsAdapter.
 */
public interface ContactActions {
    void sendContactMessage(ResContactPeople contact);

    void deleteContact(ResContactPeople contact);
}
