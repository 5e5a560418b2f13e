/*
 * Started-only service that passes the HeadsupData carried by a heads-up request intent to a
 * HeadsupManager built once in onCreate. Binding is refused by returning null. START_NOT_STICKY
 * keeps the system from restarting it with a null intent after it is killed.
 */
package co.jalvanor.ncleaner.core.service.module.headsup;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import co.jalvanor.ncleaner.ui.notifications.headsup.HeadsupData;

public class HeadsupService extends Service {
  private HeadsupManager manager;

  @Override public IBinder onBind(Intent intent) {
    return null;
  }

  @Override public void onCreate() {
    super.onCreate();
    manager = new HeadsupManager(this);
  }

  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    super.onStartCommand(intent, flags, startId);
    // Intents with any other action are ignored and only end the command.
    if (intent.getAction().equals("co.jalvanor.ncleaner.core.manager.headsup.action.HEADSUP_INVOKE")) {
      HeadsupData entity = intent.getExtras().getParcelable("co.jalvanor.ncleaner.core.manager.headsup.extra.ENTITY");
      manager.show(entity);
    }
    return START_NOT_STICKY;
  }
}
