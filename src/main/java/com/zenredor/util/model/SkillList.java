/*
 * A list of skills with lookup and removal by id, working as PositionList does. Scans run in list
 * order and act only on the first match.
 */
package com.zenredor.util.model;

import dk.taltaren.models.NArrayList;

public class SkillList extends NArrayList<Skill> {

    public SkillList() {

    }

    public SkillList(SkillList list) {
        setList(list);
    }

    public Skill getById(long id){
        for (Skill skill : this) {
            if (skill.getId() == id) {
                return skill;
            }
        }
        return null;
    }

    public boolean removeById(long id) {
        for (Skill skill : this) {
            if (skill.getId() == id) {
                // Returning right after removal stops the iteration over the changed list.
                remove(skill);
                return true;
            }
        }
        return false;
    }
}
