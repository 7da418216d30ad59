/*
 * Pairs each protocol with the number that the adapter's ATSP command takes and with a readable
 * name, which toString returns and the status texts show. The declaration order follows the
 * numbers, so values()[i] has number i + 1. For example, values()[2] is ISO_9141_2, whose number
 * is 3.
 */
package com.obmeren.obd.core.enums;

/**
 * The ELM327's fixed OBD protocols, in the adapter's number order.
 */
public enum ObdProtocol {

    SAE_J1850_PWM(1, "SAE J1850 PWM"),
    SAE_J1850_VPW(2, "SAE J1850 VPW"),
    ISO_9141_2(3, "ISO 9141-2"),
    ISO_14230_4_KWP(4, "ISO 14230-4 KWP (5-baud init)"),
    ISO_14230_4_KWP_FAST(5, "ISO 14230-4 KWP (fast init)"),
    ISO_15765_4_CAN(6, "ISO 15765-4 CAN (11 bit ID, 500 kbaud)"),
    ISO_15765_4_CAN_B(7, "ISO 15765-4 CAN (29 bit ID, 500 kbaud)"),
    ISO_15765_4_CAN_C(8, "ISO 15765-4 CAN (11 bit ID, 250 kbaud)"),
    ISO_15765_4_CAN_D(9, "ISO 15765-4 CAN (29 bit ID, 250 kbaud)");

    private final int number;
    private final String name;

    ObdProtocol(int number, String name) {
        this.number = number;
        this.name = name;
    }

    public int getNumber() {
        return number;
    }

    @Override
    public String toString() {
        return name;
    }
}
