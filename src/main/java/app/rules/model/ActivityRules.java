/*
 * Rule tree for one activity, built by RulesLoadTask: direct view rules, fragment groups and
 * RecyclerView list groups.
 */
package app.rules.model;

import java.util.ArrayList;
import java.util.List;

public class ActivityRules {
    public List<ItemRule> items = new ArrayList<>();
    public List<FragmentRules> fragments = new ArrayList<>();
    public List<ListRule> lists = new ArrayList<>();


}
