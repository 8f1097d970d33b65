/*
 * Rules for one fragment class, split into direct view rules and RecyclerView list groups.
 */
package app.rules.model;

import java.util.ArrayList;
import java.util.List;

public class FragmentRules {
    public String fragmentName;
    public List<ItemRule> items = new ArrayList<>();
    public List<ListRule> lists = new ArrayList<>();
}
