/*
 * Wraps a single lucky_value integer; as a plain class it gets no generated equals or copy.
 */
package com.jy.tchbq.resp

class LuckResp(
    val lucky_value : Int
)
