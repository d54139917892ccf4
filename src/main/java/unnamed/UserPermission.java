/*
 * Pairs a user with a permission and gives value equality, hashing and a readable form over those
 * two strings. toString falls back to the Object form when either field is null.
 */
package unnamed;

public final class UserPermission {

    public String user;
    public String permission;

    public final String toString() {
        if (user != null && permission != null) {
            StringBuffer result = new StringBuffer("user : ");
            result.append(user).append(" permission : ");
            result.append(permission);
            return result.toString();
        } else {
            return super.toString();
        }
    }

    public final boolean equals(Object obj) {
        if (obj == null || !(obj instanceof UserPermission)) {
            return false;
        } else if (obj instanceof UserPermission) {
            UserPermission other = (UserPermission) obj;
            // Equality requires both of the other object's fields to be non-null and to match this
            // object's fields by equals.
            return other.user != null && other.permission != null && other.user.equals(this.user)
                    && other.permission.equals(this.permission);
        } else {
            return false;
        }
    }

    public final int hashCode() {
        StringBuffer hashBuffer = new StringBuffer();
        // StringBuffer appends a null field as the text "null". Equal objects concatenate to the
        // same text, so they hash alike, as do ("ab", "c") and ("a", "bc").
        hashBuffer.append(user).append(permission);
        return hashBuffer.toString().hashCode();
    }

}
