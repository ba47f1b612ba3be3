package com.norneno.domain.exception

import java.io.IOException

/** The API server can't be reached: no connection, refused or timed out. */
class NoInternetException(cause: Throwable) : IOException("The server can't be reached", cause)
