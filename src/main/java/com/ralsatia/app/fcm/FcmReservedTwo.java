/*
 * Declares an empty final class with no fields or methods.
 */
package com.ralsatia.app.fcm;

public final class FcmReservedTwo {
}
