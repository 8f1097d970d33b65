/*
 * One row of the rules table. It says where a clickable view lives (an activity, an optional
 * fragment, an optional list) and whether that view has been clicked.
 */
package app.rules.model;

import app.util.MessageBuilder;

public class ItemRule {
    public String itemId;
    public String activityName;
    public String action;
    public String type;
    public String fragmentName;
    public String listId;
    /**
     * Stored as 0 or 1 to match the INTEGER satisfied column; setSatisfied keeps it to those two
     * values.
     */
    public int satisfied = 0;

    /**
     * Primary key of the rules row; saveRule selects its update by this value.
     */
    public int ruleId;

    public ItemRule(int ruleId) {
        this.ruleId = ruleId;
    }

    public void setSatisfied(boolean satisfied) {
        this.satisfied = satisfied ? 1 : 0;
    }

    @Override
    public String toString() {
        return MessageBuilder.toStringBuilder("activityName: ")
                .append(activityName)
                .append("\tfragment: ")
                .append(fragmentName)
                .append("\tlistId: ")
                .append(listId)
                .append("\titemId: ")
                .append(itemId)
                .toString();
    }

}
