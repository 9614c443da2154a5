/*
 * Declares an empty public class with no members.
 */
package com.brirorio.manager;

public class VisitLog {
}
