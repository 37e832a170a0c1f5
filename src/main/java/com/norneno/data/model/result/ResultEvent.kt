package com.norneno.data.model.result

/** What a load gave a screen: its items, or null when there are none. */
class ResultEvent<T>(val items: T?)
