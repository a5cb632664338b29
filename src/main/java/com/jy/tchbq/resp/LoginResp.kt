package com.jy.tchbq.resp

/**
 * Answer of getToken.
 */
data class LoginResp(
    val user: User
)
