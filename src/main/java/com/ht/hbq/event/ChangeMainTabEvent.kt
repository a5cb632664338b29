/*
 * Holds one Int, potition, as the payload of an event.
 */
package com.ht.hbq.event

class ChangeMainTabEvent(val potition :Int) {
}
