/*
 * List entry holding a code, title, subtitle and amount.
 */
package unnamed;

public final class FavouriteItem extends BaseList {

    public String code;
    public String title;
    public String subtitle;
    public Double amount;
}
