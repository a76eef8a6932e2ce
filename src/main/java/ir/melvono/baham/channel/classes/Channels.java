/*
 * Groups Chanel entries under one id and title. The list is reachable both through the public
 * field Channels and through getGroups and setGroups.
 */
package ir.melvono.baham.channel.classes;

import java.util.ArrayList;
import java.util.List;

public class Channels {
        public long ID;
        public String Title;
        /**
         * The list starts empty, so getGroups returns null only after setGroups(null).
         */
        public List<Chanel> Channels = new ArrayList<>();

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

        public List<Chanel> getGroups() {
                return Channels;
        }

        public void setGroups(List<Chanel> channels) {
                Channels = channels;
        }
}
