package kd.wtc.wtbd.common.shift;

/**
 * 打卡卡点：卡点配置（wtbd_cardpointconfig）的一行分录。
 * 分录的 shifttbprop 区分上下班：A 上班卡，B 下班卡。
 */
public class Punch {

    /**
     * 上班卡
     */
    public static final String ON_DUTY = "A";

    /**
     * 下班卡
     */
    public static final String OFF_DUTY = "B";

    private final long id;

    private final String shiftTbProp;

    /**
     * @param id 卡点配置分录id
     * @param shiftTbProp 上下班属性
     */
    public Punch(long id, String shiftTbProp) {
        this.id = id;
        this.shiftTbProp = shiftTbProp;
    }

    public long getId() {
        return id;
    }

    public boolean isOnDuty() {
        return ON_DUTY.equals(shiftTbProp);
    }

    public boolean isOffDuty() {
        return OFF_DUTY.equals(shiftTbProp);
    }
}
