package com.norneno.data.dto.about

/** The restaurant's pages, by link key (insta_page_link, vk_page_link...). */
data class SocialNetwork(val socialNetworks: Map<String, String>?)
