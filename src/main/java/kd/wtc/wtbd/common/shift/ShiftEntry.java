/*
 * Groups one shift period row with the form view it came from and its period type. All three are
 * fixed at construction, and only the row is exposed.
 */
package kd.wtc.wtbd.common.shift;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

/**
 * 班次时段：班次 entryentity 的一行，连同其所在界面（导入时为空）与时段类型
 */
public class ShiftEntry {

    private final IFormView view;

    private final DynamicObject entry;

    private final ShiftTypeEnum type;

    public ShiftEntry(IFormView view, DynamicObject entry, ShiftTypeEnum type) {
        this.view = view;
        this.entry = entry;
        this.type = type;
    }

    public DynamicObject getEntry() {
        return entry;
    }
}
