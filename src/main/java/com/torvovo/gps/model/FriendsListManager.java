/*
 * Keeps one app-wide in-memory friend list in two forms: an ordered list and a map keyed by cid.
 * addAll rebuilds both from the same collection.
 */
package com.torvovo.gps.model;

import com.torvovo.gps.model.response.ResMyCarePeople;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class FriendsListManager {
    private ArrayList<ResMyCarePeople> friends = new ArrayList<>();
    private Map<String, ResMyCarePeople> friendsMap = new HashMap<>();

    private static FriendsListManager mInstance;
    public static FriendsListManager getInstance() {
        if(mInstance == null) {
            mInstance = new FriendsListManager();
        }
        return mInstance;
    }


    /**
     * Replaces rather than appends. clean empties the list and buildMap clears the map, so after
     * two calls only the second collection remains.
     */
    public void addAll(Collection<ResMyCarePeople> models) {
        clean();
        friends.addAll(models);
        buildMap(models);
    }

    public void buildMap(Collection<ResMyCarePeople> models) {
        friendsMap.clear();
        for (ResMyCarePeople friend : models) {
            // Entries that share a cid overwrite each other in the map, while the list keeps all
            // of them. For example, three friends where two share a cid give a list of 3 and a map
            // of 2.
            friendsMap.put(friend.getCid(), friend);
        }
    }

    public void clean() {
        friends.clear();
    }

    /**
     * Returns the live list, not a copy, so a caller's changes show up here.
     */
    public ArrayList<ResMyCarePeople> getFriends() {
        return friends;
    }

    public Map<String, ResMyCarePeople> getFriendsMap() {
        return friendsMap;
    }
}
