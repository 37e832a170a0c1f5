package com.norneno.domain.requests

import java.lang.reflect.Type

/** One call to the backend: its method, path under the base URL, parameters and answer type. */
abstract class BaseRequest<T>(val method: String, val path: String, val responseType: Type) {
    open val query: Map<String, String> = emptyMap()
    open val body: Any? = null
}
