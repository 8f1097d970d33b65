package app.util;

import java.util.ArrayList;

public class MessageBuilder {
    /**
     * A null str appends the text "null".
     */
    public static StringBuilder toStringBuilder(String str) {
        StringBuilder sb = new StringBuilder();
        sb.append(str);
        return sb;
    }
    /**
     * Returns a new mutable list holding exactly one element, even when that element is null.
     */
    public static <T> ArrayList<T> toList(T object) {
        ArrayList<T> toReturn = new ArrayList<>();
        toReturn.add(object);
        return toReturn;
    }
}
