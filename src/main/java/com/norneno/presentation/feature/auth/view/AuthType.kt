/*
 * Enumerates three auth types: SMS, CALL and NEXT_SMS.
 */
package com.norneno.presentation.feature.auth.view

enum class AuthType {
    SMS, CALL, NEXT_SMS
}
