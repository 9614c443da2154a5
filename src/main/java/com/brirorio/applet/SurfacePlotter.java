/*
 * Applet subclass that declares no members, so it behaves exactly as Applet.
 */
package com.brirorio.applet;

import java.applet.Applet;

public class SurfacePlotter extends Applet {
}
