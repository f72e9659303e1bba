/*
 * Stand-in for the host platform: the field keys an operation asks to have loaded. The in-memory
 * store always loads whole records, so the list is only collected.
 */
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

public class PreparePropertysEventArgs {

    private final List<String> fieldKeys = new ArrayList<>();

    public List<String> getFieldKeys() {
        return fieldKeys;
    }
}
