/*
 * Stand-in: the JDK's Windows look and feel exists only in Windows JDKs. jide-oss tests
 * "instanceof WindowsLookAndFeel" while it installs its extension under any non-Metal look and
 * feel (Nimbus too), which throws NoClassDefFoundError on Linux. This empty class only lets that
 * test run; nothing uses it as a look and feel. On Windows the JDK's own class takes precedence.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicLookAndFeel;

/**
 * Abstract here, unlike the JDK's concrete class, so it cannot be instantiated.
 */
public abstract class WindowsLookAndFeel extends BasicLookAndFeel {
}
