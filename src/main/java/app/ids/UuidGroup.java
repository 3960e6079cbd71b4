/*
 * Pairs a list of UUIDs with a name; the constructor stores both references as passed, and the
 * getters return those same references.
 */
package app.ids;

import java.util.List;
import java.util.UUID;

public class UuidGroup {
   public List<UUID> uuids;
   public String name;

    public UuidGroup(List<UUID> uuids, String name) {
        this.uuids = uuids;
        this.name = name;
    }
    public String getName(){
        return  name;
    }
    public List<UUID> getUuids(){
        return  uuids ;
    }
}
