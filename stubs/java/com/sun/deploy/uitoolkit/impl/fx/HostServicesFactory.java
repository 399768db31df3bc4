/*
 * Stand-in for HostServicesFactory of the old Java deployment toolkit, which no registry serves.
 * It hands on to OpenJFX's own HostServicesDelegate, which opens a page in the desktop's browser.
 */
package com.sun.deploy.uitoolkit.impl.fx;

import com.sun.javafx.application.HostServicesDelegate;

import javafx.application.Application;

public class HostServicesFactory {

    public static HostServicesDelegate getInstance(Application app) {
        return HostServicesDelegate.getInstance(app);
    }
}
