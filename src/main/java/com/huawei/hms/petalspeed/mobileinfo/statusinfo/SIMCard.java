package com.huawei.hms.petalspeed.mobileinfo.statusinfo;

/**
 * A SIM slot of the device.
 */
public enum SIMCard {
    SIM_CARD_1(0),
    SIM_CARD_2(1);

    public final int slotIndex;

    SIMCard(int slotIndex) {
        this.slotIndex = slotIndex;
    }

    /**
     * @param slotIndex slot index
     * @return the slot, null for an index without one
     */
    public static SIMCard getInstance(int slotIndex) {
        for (SIMCard simCard : values()) {
            if (simCard.slotIndex == slotIndex) {
                return simCard;
            }
        }
        return null;
    }
}
