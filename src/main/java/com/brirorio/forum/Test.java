/*
 * Declares an empty public class Test with no members.
 */
package com.brirorio.forum;

public class Test {
}
