package com.norneno.domain.exception

import java.io.IOException

/** The backend can't be reached. */
class NoInternetException(cause: Throwable? = null) : IOException("No connection to the server", cause)
