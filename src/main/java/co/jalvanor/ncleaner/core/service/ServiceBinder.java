package co.jalvanor.ncleaner.core.service;

import android.os.Binder;

/**
 * The binder NCManagerService hands to its clients.
 */
public class ServiceBinder extends Binder {
}
