/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.ralsatia.app.activity;

public final class EmptyActivityStub {
}
