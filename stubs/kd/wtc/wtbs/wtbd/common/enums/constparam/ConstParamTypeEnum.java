/*
 * Stand-in for the time-attendance base service library's constant parameter types: each type
 * code and the field that holds a parameter's value of that type.
 */
package kd.wtc.wtbs.wtbd.common.enums.constparam;

public enum ConstParamTypeEnum {

    STRING("A", "stringvalue"),
    NUMBER("B", "decimalvalue"),
    BOOLEAN("C", "booleanvalue"),
    DATE("D", "datevalue");

    private final String code;
    private final String value;

    ConstParamTypeEnum(String code, String value) {
        this.code = code;
        this.value = value;
    }

    /** The field holding the value. */
    public String getValue() {
        return value;
    }

    /** The type of the code; null for any other code. */
    public static ConstParamTypeEnum getByCode(String code) {
        for (ConstParamTypeEnum type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }
}
