/*
 * Holds a user's id, name and picture; construction stores the new object into the given ListItem.
 */
package unnamed;

public final class SocialUser {

    public  String id;
    public  String name;
    public  String picture;
    public SocialUser(ListItem listitem) {
        listitem.item = this;
    }
}
