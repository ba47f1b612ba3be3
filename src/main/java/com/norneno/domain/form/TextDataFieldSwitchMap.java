/*
 * Builds six lookup tables that turn a TextDataModelName constant into a small case number, each
 * table serving one switch over that enum. Each table is an int array indexed by the constant's
 * ordinal(). Listed constants get consecutive numbers from 1 in the order they are written, and
 * every other slot keeps Java's default 0. All six arrays are filled once, in the static
 * initializer, when the class is first used. After that they are only read. To add a constant to a
 * switch, add one line to the matching table with the next free number.
 */
package com.norneno.domain.form;

import com.norneno.data.dto.textdata.TextDataModelName;

// Ordinal-to-case tables used by switches over TextDataModelName.
public final class TextDataFieldSwitchMap {
    /**
     * Sized from values().length at class load, so every enum constant has a slot however many
     * constants the enum gains. An unlisted constant reads 0, a number no case in any table uses.
     * This field's initializer runs before the static block below because it comes first in the
     * text, so the array already exists when the block starts writing into it.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[TextDataModelName.values().length];
    /**
     * The other five tables are blank finals. The static block must assign each exactly once, and
     * it allocates each array right before the lines that fill it.
     */
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;
    public static final int[] $EnumSwitchMapping$3;
    public static final int[] $EnumSwitchMapping$4;
    public static final int[] $EnumSwitchMapping$5;

    static {
        // Slots are found through ordinal() while the class loads rather than through fixed
        // indexes, so the table stays right if TextDataModelName is reordered. If a listed
        // constant is renamed or removed, this file stops compiling. Example: CANDIDATE_EMAIL's
        // slot holds 1 and CLIENT_BIRTHDAY's holds 24, while CITY, which is not listed here, reads
        // 0.
        $EnumSwitchMapping$0[TextDataModelName.CANDIDATE_EMAIL.ordinal()] = 1;
        $EnumSwitchMapping$0[TextDataModelName.SENDER_EMAIL.ordinal()] = 2;
        $EnumSwitchMapping$0[TextDataModelName.SENDER_NAME.ordinal()] = 3;
        $EnumSwitchMapping$0[TextDataModelName.RECIPIENT_NAME.ordinal()] = 4;
        $EnumSwitchMapping$0[TextDataModelName.CANDIDATE_NAME.ordinal()] = 5;
        $EnumSwitchMapping$0[TextDataModelName.ADDRESS_LINE_1.ordinal()] = 6;
        $EnumSwitchMapping$0[TextDataModelName.ADDRESS_LINE_2.ordinal()] = 7;
        $EnumSwitchMapping$0[TextDataModelName.STREET.ordinal()] = 8;
        $EnumSwitchMapping$0[TextDataModelName.GREETING_CARD.ordinal()] = 9;
        $EnumSwitchMapping$0[TextDataModelName.CANDIDATE_MESSAGE.ordinal()] = 10;
        $EnumSwitchMapping$0[TextDataModelName.COMMENT.ordinal()] = 11;
        $EnumSwitchMapping$0[TextDataModelName.DISCOUNT.ordinal()] = 12;
        $EnumSwitchMapping$0[TextDataModelName.SENDER_PHONE.ordinal()] = 13;
        $EnumSwitchMapping$0[TextDataModelName.CANDIDATE_PHONE.ordinal()] = 14;
        $EnumSwitchMapping$0[TextDataModelName.CLIENT_PHONE.ordinal()] = 15;
        $EnumSwitchMapping$0[TextDataModelName.RECIPIENT_PHONE.ordinal()] = 16;
        $EnumSwitchMapping$0[TextDataModelName.ENTRANCE.ordinal()] = 17;
        $EnumSwitchMapping$0[TextDataModelName.FLOOR.ordinal()] = 18;
        $EnumSwitchMapping$0[TextDataModelName.APARTMENT.ordinal()] = 19;
        $EnumSwitchMapping$0[TextDataModelName.CHANGE.ordinal()] = 20;
        $EnumSwitchMapping$0[TextDataModelName.PERSONS.ordinal()] = 21;
        $EnumSwitchMapping$0[TextDataModelName.ZIP_CODE.ordinal()] = 22;
        $EnumSwitchMapping$0[TextDataModelName.DEVELOPER_SETTINGS_POINT_ID.ordinal()] = 23;
        $EnumSwitchMapping$0[TextDataModelName.CLIENT_BIRTHDAY.ordinal()] = 24;
        // Allocated here, after table 0 is filled and before its own writes, because the compiler
        // requires the blank final to be assigned before it is read. It marks five sender and
        // recipient constants, numbered 1 to 5.
        $EnumSwitchMapping$1 = new int[TextDataModelName.values().length];
        $EnumSwitchMapping$1[TextDataModelName.SENDER_NAME.ordinal()] = 1;
        $EnumSwitchMapping$1[TextDataModelName.RECIPIENT_NAME.ordinal()] = 2;
        $EnumSwitchMapping$1[TextDataModelName.SENDER_EMAIL.ordinal()] = 3;
        $EnumSwitchMapping$1[TextDataModelName.SENDER_PHONE.ordinal()] = 4;
        $EnumSwitchMapping$1[TextDataModelName.RECIPIENT_PHONE.ordinal()] = 5;
        // Numbers belong only to their own table. CANDIDATE_NAME is 1 here but 5 in
        // $EnumSwitchMapping$0, so a case number read from one table must never be matched against
        // another table's cases. This table lists 27 constants numbered 1 to 27.
        $EnumSwitchMapping$2 = new int[TextDataModelName.values().length];
        $EnumSwitchMapping$2[TextDataModelName.CANDIDATE_NAME.ordinal()] = 1;
        $EnumSwitchMapping$2[TextDataModelName.CLIENT_NAME.ordinal()] = 2;
        $EnumSwitchMapping$2[TextDataModelName.SENDER_NAME.ordinal()] = 3;
        $EnumSwitchMapping$2[TextDataModelName.RECIPIENT_NAME.ordinal()] = 4;
        $EnumSwitchMapping$2[TextDataModelName.ADDRESS_NAME.ordinal()] = 5;
        $EnumSwitchMapping$2[TextDataModelName.SENDER_PHONE.ordinal()] = 6;
        $EnumSwitchMapping$2[TextDataModelName.CLIENT_PHONE.ordinal()] = 7;
        $EnumSwitchMapping$2[TextDataModelName.RECIPIENT_PHONE.ordinal()] = 8;
        $EnumSwitchMapping$2[TextDataModelName.CANDIDATE_PHONE.ordinal()] = 9;
        $EnumSwitchMapping$2[TextDataModelName.ADDRESS_LINE_1.ordinal()] = 10;
        $EnumSwitchMapping$2[TextDataModelName.ADDRESS_LINE_2.ordinal()] = 11;
        $EnumSwitchMapping$2[TextDataModelName.SENDER_EMAIL.ordinal()] = 12;
        $EnumSwitchMapping$2[TextDataModelName.CANDIDATE_EMAIL.ordinal()] = 13;
        $EnumSwitchMapping$2[TextDataModelName.ZIP_CODE.ordinal()] = 14;
        $EnumSwitchMapping$2[TextDataModelName.STREET.ordinal()] = 15;
        $EnumSwitchMapping$2[TextDataModelName.HOME.ordinal()] = 16;
        $EnumSwitchMapping$2[TextDataModelName.HOUSING.ordinal()] = 17;
        $EnumSwitchMapping$2[TextDataModelName.ENTRANCE.ordinal()] = 18;
        $EnumSwitchMapping$2[TextDataModelName.ENTRANCE_CODE.ordinal()] = 19;
        $EnumSwitchMapping$2[TextDataModelName.FLOOR.ordinal()] = 20;
        $EnumSwitchMapping$2[TextDataModelName.APARTMENT.ordinal()] = 21;
        $EnumSwitchMapping$2[TextDataModelName.CHANGE.ordinal()] = 22;
        $EnumSwitchMapping$2[TextDataModelName.PERSONS.ordinal()] = 23;
        $EnumSwitchMapping$2[TextDataModelName.DISCOUNT.ordinal()] = 24;
        $EnumSwitchMapping$2[TextDataModelName.COMMENT.ordinal()] = 25;
        $EnumSwitchMapping$2[TextDataModelName.DEVELOPER_SETTINGS_ZONE.ordinal()] = 26;
        $EnumSwitchMapping$2[TextDataModelName.DEVELOPER_SETTINGS_POINT_ID.ordinal()] = 27;
        // Marks only COMMENT, GREETING_CARD and CANDIDATE_MESSAGE as 1, 2 and 3. Every other
        // constant, including ones table 0 lists, reads 0 here.
        $EnumSwitchMapping$3 = new int[TextDataModelName.values().length];
        $EnumSwitchMapping$3[TextDataModelName.COMMENT.ordinal()] = 1;
        $EnumSwitchMapping$3[TextDataModelName.GREETING_CARD.ordinal()] = 2;
        $EnumSwitchMapping$3[TextDataModelName.CANDIDATE_MESSAGE.ordinal()] = 3;
        // The largest table, with 63 consecutive numbers. If a constant were written twice in one
        // table, the later line would overwrite the earlier number. A constant added to the enum
        // reads 0 here until its own line is added with the next number, 64.
        $EnumSwitchMapping$4 = new int[TextDataModelName.values().length];
        $EnumSwitchMapping$4[TextDataModelName.COUNTRY.ordinal()] = 1;
        $EnumSwitchMapping$4[TextDataModelName.CITY.ordinal()] = 2;
        $EnumSwitchMapping$4[TextDataModelName.DISTRICT.ordinal()] = 3;
        $EnumSwitchMapping$4[TextDataModelName.CLIENT_NAME.ordinal()] = 4;
        $EnumSwitchMapping$4[TextDataModelName.CLIENT_BIRTHDAY.ordinal()] = 5;
        $EnumSwitchMapping$4[TextDataModelName.CLIENT_GENDER.ordinal()] = 6;
        $EnumSwitchMapping$4[TextDataModelName.CLIENT_PHONE.ordinal()] = 7;
        $EnumSwitchMapping$4[TextDataModelName.CLIENT_REFERRAL_CODE.ordinal()] = 8;
        $EnumSwitchMapping$4[TextDataModelName.ADDRESS_NAME.ordinal()] = 9;
        $EnumSwitchMapping$4[TextDataModelName.SENDER_NAME.ordinal()] = 10;
        $EnumSwitchMapping$4[TextDataModelName.SENDER_PHONE.ordinal()] = 11;
        $EnumSwitchMapping$4[TextDataModelName.RECIPIENT_NAME.ordinal()] = 12;
        $EnumSwitchMapping$4[TextDataModelName.RECIPIENT_PHONE.ordinal()] = 13;
        $EnumSwitchMapping$4[TextDataModelName.GREETING_CARD.ordinal()] = 14;
        $EnumSwitchMapping$4[TextDataModelName.SENDER_EMAIL.ordinal()] = 15;
        $EnumSwitchMapping$4[TextDataModelName.ADDRESS_LINE_1.ordinal()] = 16;
        $EnumSwitchMapping$4[TextDataModelName.ADDRESS_LINE_2.ordinal()] = 17;
        $EnumSwitchMapping$4[TextDataModelName.STREET.ordinal()] = 18;
        $EnumSwitchMapping$4[TextDataModelName.HOME.ordinal()] = 19;
        $EnumSwitchMapping$4[TextDataModelName.HOUSING.ordinal()] = 20;
        $EnumSwitchMapping$4[TextDataModelName.ZIP_CODE.ordinal()] = 21;
        $EnumSwitchMapping$4[TextDataModelName.ENTRANCE.ordinal()] = 22;
        $EnumSwitchMapping$4[TextDataModelName.ENTRANCE_CODE.ordinal()] = 23;
        $EnumSwitchMapping$4[TextDataModelName.FLOOR.ordinal()] = 24;
        $EnumSwitchMapping$4[TextDataModelName.APARTMENT.ordinal()] = 25;
        $EnumSwitchMapping$4[TextDataModelName.DISCOUNT.ordinal()] = 26;
        $EnumSwitchMapping$4[TextDataModelName.PERSONS.ordinal()] = 27;
        $EnumSwitchMapping$4[TextDataModelName.COMMENT.ordinal()] = 28;
        $EnumSwitchMapping$4[TextDataModelName.CHANGE.ordinal()] = 29;
        $EnumSwitchMapping$4[TextDataModelName.SELECT_ADDRESS.ordinal()] = 30;
        $EnumSwitchMapping$4[TextDataModelName.ADDRESS_DISTRICT.ordinal()] = 31;
        $EnumSwitchMapping$4[TextDataModelName.SELECT_LOCATION.ordinal()] = 32;
        $EnumSwitchMapping$4[TextDataModelName.PRE_ORDER_PREPARE_FOR.ordinal()] = 33;
        $EnumSwitchMapping$4[TextDataModelName.PRE_ORDER_DELIVER_TO.ordinal()] = 34;
        $EnumSwitchMapping$4[TextDataModelName.PAYMENT_TYPE.ordinal()] = 35;
        $EnumSwitchMapping$4[TextDataModelName.PICKUP.ordinal()] = 36;
        $EnumSwitchMapping$4[TextDataModelName.ORDER_TIME.ordinal()] = 37;
        $EnumSwitchMapping$4[TextDataModelName.ORDER_STATUS.ordinal()] = 38;
        $EnumSwitchMapping$4[TextDataModelName.ORDER_DISTRICT.ordinal()] = 39;
        $EnumSwitchMapping$4[TextDataModelName.ORDER_DISCOUNT.ordinal()] = 40;
        $EnumSwitchMapping$4[TextDataModelName.ORDER_DISCOUNT_PICKUP.ordinal()] = 41;
        $EnumSwitchMapping$4[TextDataModelName.ORDER_TOTAL.ordinal()] = 42;
        $EnumSwitchMapping$4[TextDataModelName.ORDER_BONUSES_ACCRUAL.ordinal()] = 43;
        $EnumSwitchMapping$4[TextDataModelName.ORDER_BONUSES_WITHDRAW.ordinal()] = 44;
        $EnumSwitchMapping$4[TextDataModelName.CLIENT_USER_ID.ordinal()] = 45;
        $EnumSwitchMapping$4[TextDataModelName.CLIENT_ADDRESSES.ordinal()] = 46;
        $EnumSwitchMapping$4[TextDataModelName.CLIENT_BALANCE_BONUSES.ordinal()] = 47;
        $EnumSwitchMapping$4[TextDataModelName.SETTINGS_THEME.ordinal()] = 48;
        $EnumSwitchMapping$4[TextDataModelName.VACANCY_NAME.ordinal()] = 49;
        $EnumSwitchMapping$4[TextDataModelName.VACANCY_DESCRIPTION.ordinal()] = 50;
        $EnumSwitchMapping$4[TextDataModelName.VACANCY_CAUSE.ordinal()] = 51;
        $EnumSwitchMapping$4[TextDataModelName.VACANCY_COUNT.ordinal()] = 52;
        $EnumSwitchMapping$4[TextDataModelName.VACANCY_REQUIREMENTS.ordinal()] = 53;
        $EnumSwitchMapping$4[TextDataModelName.VACANCY_DUTIES.ordinal()] = 54;
        $EnumSwitchMapping$4[TextDataModelName.VACANCY_CONDITIONS.ordinal()] = 55;
        $EnumSwitchMapping$4[TextDataModelName.VACANCY_SALARY.ordinal()] = 56;
        $EnumSwitchMapping$4[TextDataModelName.CANDIDATE_NAME.ordinal()] = 57;
        $EnumSwitchMapping$4[TextDataModelName.CANDIDATE_PHONE.ordinal()] = 58;
        $EnumSwitchMapping$4[TextDataModelName.CANDIDATE_BIRTHDAY.ordinal()] = 59;
        $EnumSwitchMapping$4[TextDataModelName.CANDIDATE_GENDER.ordinal()] = 60;
        $EnumSwitchMapping$4[TextDataModelName.CANDIDATE_EDUCATION.ordinal()] = 61;
        $EnumSwitchMapping$4[TextDataModelName.CANDIDATE_EMAIL.ordinal()] = 62;
        $EnumSwitchMapping$4[TextDataModelName.CANDIDATE_MESSAGE.ordinal()] = 63;
        // The last table, with 30 entries numbered 1 to 30. Its order differs from the other
        // tables. For example, SENDER_PHONE is 2 here, 4 in $EnumSwitchMapping$1 and 11 in
        // $EnumSwitchMapping$4, which again shows that a number is only meaningful inside its own
        // table.
        $EnumSwitchMapping$5 = new int[TextDataModelName.values().length];
        $EnumSwitchMapping$5[TextDataModelName.SENDER_NAME.ordinal()] = 1;
        $EnumSwitchMapping$5[TextDataModelName.SENDER_PHONE.ordinal()] = 2;
        $EnumSwitchMapping$5[TextDataModelName.SENDER_EMAIL.ordinal()] = 3;
        $EnumSwitchMapping$5[TextDataModelName.RECIPIENT_NAME.ordinal()] = 4;
        $EnumSwitchMapping$5[TextDataModelName.RECIPIENT_PHONE.ordinal()] = 5;
        $EnumSwitchMapping$5[TextDataModelName.ZIP_CODE.ordinal()] = 6;
        $EnumSwitchMapping$5[TextDataModelName.STREET.ordinal()] = 7;
        $EnumSwitchMapping$5[TextDataModelName.HOME.ordinal()] = 8;
        $EnumSwitchMapping$5[TextDataModelName.HOUSING.ordinal()] = 9;
        $EnumSwitchMapping$5[TextDataModelName.ENTRANCE.ordinal()] = 10;
        $EnumSwitchMapping$5[TextDataModelName.ENTRANCE_CODE.ordinal()] = 11;
        $EnumSwitchMapping$5[TextDataModelName.FLOOR.ordinal()] = 12;
        $EnumSwitchMapping$5[TextDataModelName.APARTMENT.ordinal()] = 13;
        $EnumSwitchMapping$5[TextDataModelName.PERSONS.ordinal()] = 14;
        $EnumSwitchMapping$5[TextDataModelName.DISCOUNT.ordinal()] = 15;
        $EnumSwitchMapping$5[TextDataModelName.COMMENT.ordinal()] = 16;
        $EnumSwitchMapping$5[TextDataModelName.GREETING_CARD.ordinal()] = 17;
        $EnumSwitchMapping$5[TextDataModelName.PRE_ORDER_DELIVER_TO.ordinal()] = 18;
        $EnumSwitchMapping$5[TextDataModelName.PRE_ORDER_PREPARE_FOR.ordinal()] = 19;
        $EnumSwitchMapping$5[TextDataModelName.PAYMENT_TYPE.ordinal()] = 20;
        $EnumSwitchMapping$5[TextDataModelName.CHANGE.ordinal()] = 21;
        $EnumSwitchMapping$5[TextDataModelName.CLIENT_NAME.ordinal()] = 22;
        $EnumSwitchMapping$5[TextDataModelName.CLIENT_BIRTHDAY.ordinal()] = 23;
        $EnumSwitchMapping$5[TextDataModelName.CLIENT_PHONE.ordinal()] = 24;
        $EnumSwitchMapping$5[TextDataModelName.CLIENT_GENDER.ordinal()] = 25;
        $EnumSwitchMapping$5[TextDataModelName.CANDIDATE_NAME.ordinal()] = 26;
        $EnumSwitchMapping$5[TextDataModelName.CANDIDATE_PHONE.ordinal()] = 27;
        $EnumSwitchMapping$5[TextDataModelName.CANDIDATE_BIRTHDAY.ordinal()] = 28;
        $EnumSwitchMapping$5[TextDataModelName.CANDIDATE_GENDER.ordinal()] = 29;
        $EnumSwitchMapping$5[TextDataModelName.CANDIDATE_EDUCATION.ordinal()] = 30;
    }
}
