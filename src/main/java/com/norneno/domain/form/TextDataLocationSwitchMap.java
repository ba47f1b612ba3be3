/*
 * Builds three lookup tables indexed by TextDataModelName ordinal. Each listed constant gets a
 * case number from 1 in the order it is written, and every other slot stays 0. All three are
 * filled once, when the class is first used.
 */
package com.norneno.domain.form;

import com.norneno.data.dto.textdata.TextDataModelName;

// Ordinal-to-case tables used by switches over TextDataModelName.
public final class TextDataLocationSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[TextDataModelName.values().length];
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;

    static {
        $EnumSwitchMapping$0[TextDataModelName.SELECT_LOCATION.ordinal()] = 1;
        // $EnumSwitchMapping$0 and $EnumSwitchMapping$1 hold the same content, with
        // SELECT_LOCATION at 1, but they are separate arrays.
        $EnumSwitchMapping$1 = new int[TextDataModelName.values().length];
        $EnumSwitchMapping$1[TextDataModelName.SELECT_LOCATION.ordinal()] = 1;
        // Eight constants numbered 1 to 8. SELECT_LOCATION is 4 here but 1 in the two tables
        // above.
        $EnumSwitchMapping$2 = new int[TextDataModelName.values().length];
        $EnumSwitchMapping$2[TextDataModelName.PRE_ORDER_DELIVER_TO.ordinal()] = 1;
        $EnumSwitchMapping$2[TextDataModelName.PRE_ORDER_PREPARE_FOR.ordinal()] = 2;
        $EnumSwitchMapping$2[TextDataModelName.SELECT_ADDRESS.ordinal()] = 3;
        $EnumSwitchMapping$2[TextDataModelName.SELECT_LOCATION.ordinal()] = 4;
        $EnumSwitchMapping$2[TextDataModelName.PICKUP.ordinal()] = 5;
        $EnumSwitchMapping$2[TextDataModelName.ADDRESS_TYPE.ordinal()] = 6;
        $EnumSwitchMapping$2[TextDataModelName.ADDRESS_DISTRICT.ordinal()] = 7;
        $EnumSwitchMapping$2[TextDataModelName.PAYMENT_TYPE.ordinal()] = 8;
    }
}
