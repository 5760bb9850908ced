/*
 * Named list of Container items with id-based lookup, removal and extraction of ids and names. The
 * name is only a label, set by a constructor or by setName. Lookups scan linearly and stop at the
 * first matching id.
 */
package com.zenredor.util.model;

import com.zenredor.util.retrofit.models.Container;

import dk.taltaren.models.NArrayList;

import java.util.ArrayList;

public class CommunityList extends NArrayList<Container> {

    private String name;

    public CommunityList() {
    }

    public CommunityList(String name) {
        this.name = name;
    }

    /**
     * Copies communities through setList and labels the result.
     */
    public CommunityList(String name, CommunityList communities) {
        this.name = name;
        setList(communities);
    }

    public Container getById(int id) {
        for (Container container : this) {
            if (container.getId() == id) {
                return container;
            }
        }
        return null;
    }

    /**
     * Collects the id of every container in list order, which gives the same result as
     * getAllCommunitiesIds.
     */
    public ArrayList<Integer> getSwipeEnabledCommunitiesIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        for (Container container : this) {
            ids.add(container.getId());
        }
        return ids;
    }

    /**
     * Collects each container's name in list order, including null names.
     */
    public ArrayList<String> getSwipeEnabledCommunitiesNames() {
        ArrayList<String> names = new ArrayList<>();
        for (Container container : this) {
            names.add(container.getName());
        }
        return names;
    }

    public ArrayList<Integer> getAllCommunitiesIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        for (Container community : this) {
            ids.add(community.getId());
        }
        return ids;
    }

    public void disableAllSwipables() {

    }

    public void enableSwipeById(int id, boolean enabled) {

    }

    /**
     * The long id is compared with each container's id, and only the first match is removed.
     */
    public boolean removeById(long id) {
        for (Container community : this) {
            if (community.getId() == id) {
                remove(community);
                return true;
            }
        }
        return false;
    }

    public boolean hasId(long id) {
        for (Container community : this) {
            if (community.getId() == id) {
                return true;
            }
        }
        return false;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
