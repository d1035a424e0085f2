/*
 * Declares an empty final class with no members or behavior.
 */
package com.ralsatia.app.tools;

public final class Tools {
}
