/*
 * Holds a topic string, its list of option strings and an integer answer, keyed by property names.
 */
package com.jy.tchbq.resp

data class QustionBean(
    val answer : Int,
    val option : List<String>,
    val topic : String
)
