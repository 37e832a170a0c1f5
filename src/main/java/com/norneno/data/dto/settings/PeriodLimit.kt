package com.norneno.data.dto.settings

/** A limit on when orders of one type can be placed. */
class PeriodLimit
