/*
 * Bound service that creates one ServiceBinder on the first bind and returns that same instance to
 * later clients.
 */
package co.jalvanor.ncleaner.core.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class NCManagerService extends Service {
  private ServiceBinder binder;

  @Override public IBinder onBind(Intent intent) {
    if (binder == null) binder = new ServiceBinder();
    return binder;
  }
}
