package com.fennerio.player.models

/**
 * The activation server's answer. Nested names stay as the server sends them.
 */
data class ActivationResponse(
    val status: String? = null,
    val username: String? = null,
    val password: String? = null,
    val message: String? = null,
    val msg: String? = null,
    val user: User? = null,
    val server: Server? = null,
) {
    data class User(
        val username: String? = null,
        val password: String? = null,
        val exp_date: Long? = null,
    )

    data class Server(
        val base_url: String? = null,
    )
}
