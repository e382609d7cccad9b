package app.priority;

import android.util.SparseArray;

import java.util.HashMap;

import com.google.android.datatransport.Priority;

public final class PriorityMapping {
    /**
     * Returns the int value mapped to the given {@link Priority}.
     *
     * @param priority The priority to get the corresponding value for
     * @return The corresponding value
     */
    public static int toValue(Priority priority) {
        // Only DEFAULT, VERY_LOW and HIGHEST are mapped; any other priority throws here.
        Integer value = valueByPriority.get(priority);

        if (value == null) {
            throw new IllegalStateException("PriorityMapping is missing known Priority value " + priority);
        }

        return value;
    }

    /**
     * Returns the {@link Priority} mapped to the given int value.
     *
     * @param priority The int value to map to the corresponding {@link Priority}
     * @return The mapped {@link Priority}
     */
    public static Priority fromValue(int priority) {
        // Only 0, 1 and 2 resolve; every other value throws.
        Priority value = priorityByValue.get(priority);

        if (value == null) {
            throw new IllegalArgumentException("Unknown Priority for value " + priority);
        }

        return value;
    }

    /**
     * These initializers must stay above the static block, which runs after them in textual order.
     */
    public static SparseArray<Priority> priorityByValue = new SparseArray<>();

    public static HashMap<Priority, Integer> valueByPriority = new HashMap<>();

    static {
        valueByPriority.put(Priority.DEFAULT, 0);
        valueByPriority.put(Priority.VERY_LOW, 1);
        valueByPriority.put(Priority.HIGHEST, 2);

        // The reverse map is built from the forward one, so values must stay unique. Append still
        // accepts keys in HashMap's unordered iteration.
        for (Priority priority : valueByPriority.keySet()) {
            priorityByValue.append(valueByPriority.get(priority), priority);
        }
    }
}
