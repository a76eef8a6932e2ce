/*
 * Titled collection of Group objects with a long id. The fields are public and also have
 * accessors.
 */
package ir.melvono.baham.classes;

import java.util.ArrayList;
import java.util.List;

public class Groups {
    public long ID;
    public String Title;
    /**
     * Starts empty. getGroups returns this same list, so edits made through it change the object.
     */
    public List<Group> Groups = new ArrayList<>();

    public long getID() {
        return ID;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public List<Group> getGroups() {
        return Groups;
    }

    public void setGroups(List<Group> groups) {
        Groups = groups;
    }
}
