/*
 * Lists the named text fields used across sender, recipient, address, order, client, settings and
 * vacancy data, each tied to an Android string resource id in hintResId. Entries given no id fall
 * back to the default app_name resource, and several entries share one resource, so the resource
 * id alone does not tell entries apart; compare the constants themselves.
 */
package com.norneno.data.dto.textdata

import com.NorneNo.KurskMakPizza.R

/**
 * The default means hintResId is never unset: a constant declared without arguments, such as
 * COUNTRY, gets R.string.app_name rather than a string of its own.
 */
enum class TextDataModelName(val hintResId: Int = R.string.app_name) {

    // Sender data
    SENDER_NAME(R.string.personal_info_name),
    SENDER_PHONE(R.string.personal_info_mobile),
    SENDER_EMAIL(R.string.personal_info_email),

    // Recipient data
    RECIPIENT_NAME(R.string.personal_info_recipient_name),
    RECIPIENT_PHONE(R.string.personal_info_recipient_phone),
    GREETING_CARD(R.string.personal_info_greeting_card),

    // Address data
    ADDRESS_LINE_1(R.string.personal_info_address_line_1),
    ADDRESS_LINE_2(R.string.personal_info_address_line_2),
    STREET(R.string.personal_info_street),
    HOME(R.string.personal_info_house),
    HOUSING(R.string.personal_info_corpus),
    ENTRANCE(R.string.personal_info_entrance),
    ENTRANCE_CODE(R.string.personal_info_entrance_code),
    FLOOR(R.string.personal_info_floor),
    APARTMENT(R.string.personal_info_apartment),
    DISCOUNT(R.string.personal_info_discount),
    PERSONS(R.string.personal_info_person),
    COMMENT(R.string.personal_info_comment),
    CHANGE(R.string.personal_info_sdachas),

    // Address data
    ADDRESS_NAME(R.string.address_name),
    ADDRESS_TYPE(R.string.address_type),
    ADDRESS_DISTRICT(R.string.location_district),
    SELECT_ADDRESS(R.string.personal_info_select_chose_address),

    // Order data
    PAYMENT_TYPE(R.string.personal_info_payment_methods_selected),
    PRE_ORDER_DELIVER_TO(R.string.personal_info_deliver_to),
    PRE_ORDER_PREPARE_FOR(R.string.personal_info_prepare_for),
    PICKUP(R.string.personal_info_address_pickup),
    SELECT_LOCATION(R.string.title_change_location),

    ZIP_CODE(R.string.personal_info_zip_code),
    /**
     * COUNTRY, CITY and DISTRICT take no argument and so carry the app_name resource; in this
     * group only ZIP_CODE has its own string.
     */
    COUNTRY,
    CITY,
    DISTRICT,

    ORDER_TIME(R.string.history_details_date),
    ORDER_STATUS(R.string.history_details_status),
    ORDER_HISTORY,
    ORDER_DISTRICT(R.string.history_details_delivery_district),
    ORDER_DISCOUNT(R.string.history_details_discount),
    ORDER_DISCOUNT_PICKUP(R.string.history_details_discount_pickup),
    ORDER_TOTAL(R.string.history_details_total),
    /**
     * The two bonus entries, like ORDER_HISTORY, also rely on the app_name default.
     */
    ORDER_BONUSES_ACCRUAL,
    ORDER_BONUSES_WITHDRAW,

    // Client data
    CLIENT_USER_ID(R.string.client_id),
    /**
     * CLIENT_PHONE and CLIENT_NAME reuse the sender's resources, and the CANDIDATE_ entries below
     * reuse them again, so changing one of these strings changes the text for all three groups.
     */
    CLIENT_PHONE(R.string.personal_info_mobile),
    CLIENT_NAME(R.string.personal_info_name),
    CLIENT_BIRTHDAY(R.string.auth_birthday),
    CLIENT_REFERRAL_CODE(R.string.bonus_referral_code),
    CLIENT_BALANCE_BONUSES(R.string.bonus_balance),
    CLIENT_ADDRESSES(R.string.client_addresses),
    CLIENT_GENDER(R.string.gender),

    // Developer settings
    DEVELOPER_SETTINGS_ZONE,
    DEVELOPER_SETTINGS_POINT_ID,
    DEVELOPER_SETTINGS_SESSION,

    SETTINGS_THEME(R.string.settings_theme),
    SETTINGS_NEW_YEAR(R.string.general_snowfall),

    // Vacancy data
    VACANCY_NAME(R.string.vacancy_name),
    VACANCY_DESCRIPTION(R.string.vacancy_description),
    VACANCY_CAUSE(R.string.vacancy_cause),
    VACANCY_COUNT(R.string.vacancy_count),
    VACANCY_REQUIREMENTS(R.string.vacancy_requirements),
    VACANCY_DUTIES(R.string.vacancy_duties),
    VACANCY_CONDITIONS(R.string.vacancy_conditions),
    VACANCY_SALARY(R.string.vacancy_salary),
    CANDIDATE_NAME(R.string.personal_info_name),
    CANDIDATE_PHONE(R.string.personal_info_mobile),
    CANDIDATE_EMAIL(R.string.personal_info_email),
    CANDIDATE_MESSAGE(R.string.vacancy_message),
    CANDIDATE_BIRTHDAY(R.string.auth_birthday),
    CANDIDATE_GENDER(R.string.gender),
    CANDIDATE_EDUCATION(R.string.vacancy_education),

    TEST,

}
