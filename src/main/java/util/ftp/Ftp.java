/*
 * Declares an empty public class Ftp, with no fields and no methods.
 */
package util.ftp;

public class Ftp {
}
