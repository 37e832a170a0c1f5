package com.norneno.data.dto.history

import java.io.Serializable

/** The basket of a placed order. */
class CartOrder : Serializable
