/*
 * A list of positions with lookup and removal by id. Both methods scan in list order and act only
 * on the first match.
 */
package com.zenredor.util.model;

import dk.taltaren.models.NArrayList;

public class PositionList extends NArrayList<Position> {

    public PositionList() {

    }

    public PositionList(PositionList list) {
        setList(list);
    }

    public Position getById(long id){
        for (Position position : this) {
            if (position.getId() == id) {
                return position;
            }
        }
        return null;
    }

    public boolean removeById(long id){
        for (Position position : this) {
            if (position.getId() == id) {
                // Returning right after remove ends the iteration, so the loop never continues
                // over the changed list.
                remove(position);
                return true;
            }
        }
        return false;
    }

}
