/*
 * Rules for views inside one RecyclerView's items, grouped under that list's id.
 */
package app.rules.model;

import java.util.List;

public class ListRule {
    public List<ItemRule> items;
    public String viewId;
}
