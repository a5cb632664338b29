/*
 * Declares an event class with no fields; only its type matters.
 */
package com.ht.hbq.event

class RefreshEvent {
}
