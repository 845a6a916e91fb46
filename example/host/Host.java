package host;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import app.zalrara.tempest.transport.SSHSessionsService;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.mobile.AppPackage;
import com.op.sqlite.OPSQLitePackage;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays React Native's part for the app's packages on Robolectric's Android, and runs the script that
 * -Dscript names, one step a line (see README). A wait is for an event emitted since the last call.
 */
@RunWith(RobolectricTestRunner.class)
public class Host {
  /** All that the host printed. */
  public final StringBuffer out = new StringBuffer();
  public final Map<String, ReactContextBaseJavaModule> modules = new HashMap<>();
  public final Application app = RuntimeEnvironment.getApplication();
  public final SSHSessionsService service;
  private final List<String> emitted = Collections.synchronizedList(new ArrayList<>());
  private final Promise promise = new Promise() {
    @Override
    public void resolve(Object value) {
      print("resolved " + value);
    }

    @Override
    public void reject(String code, String message) {
      print("rejected " + code + " " + message);
    }
  };

  public Host() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    Intent intent = new Intent(app, SSHSessionsService.class);
    service = Robolectric.buildService(SSHSessionsService.class, intent).create().get();
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
        new ComponentName(app, SSHSessionsService.class), service.onBind(intent));

    ReactApplicationContext context = new ReactApplicationContext(app);
    context.setCurrentActivity(activity);
    UIManagerModule uiManager = new UIManagerModule();
    context.registerModule(UIManagerModule.class, uiManager);
    context.registerModule(RCTDeviceEventEmitter.class, (name, data) -> {
      print(new JSONObject(Map.of(name, data)).toString());
      emitted.add(String.valueOf(((Map<?, ?>) data).get("event")));
    });
    int tag = 1;
    for (ReactPackage reactPackage : new ReactPackage[] {new OPSQLitePackage(), new AppPackage()}) {
      for (Object module : reactPackage.createNativeModules(context)) {
        ReactContextBaseJavaModule javaModule = (ReactContextBaseJavaModule) module;
        modules.put(javaModule.getName(), javaModule);
        print(javaModule.getName() + " constants " + JSONObject.wrap(javaModule.getConstants()));
      }
      for (Object manager : reactPackage.createViewManagers(context)) {
        SimpleViewManager<?> viewManager = (SimpleViewManager<?>) manager;
        View view = viewManager.createView(tag, new ThemedReactContext(activity));
        activity.addContentView(view, new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        uiManager.addView(tag, view);
        print(viewManager.getName() + " view " + tag++);
      }
    }
    // Robolectric lists SSHModule's bind among the started services; Android only creates the service.
    shadowOf(app).clearStartedServices();
    idle();
  }

  @Test
  public void run() throws Exception {
    for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
      if (!line.isBlank() && !line.startsWith("#")) {
        step(line);
      }
    }
  }

  /** One script step: Module.method [JSON arguments], wait EVENT, type TEXT or tap LABEL. */
  public void step(String line) throws Exception {
    print("> " + line);
    String[] words = line.trim().split(" ", 2);
    switch (words[0]) {
      case "wait":
        waitFor(words[1]);
        break;
      case "type":
        find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), EditText.class)
            .setText(words[1]);
        break;
      case "tap":
        tap(words[1]);
        break;
      default:
        call(words[0].split("\\."), new JSONArray(words.length > 1 ? words[1] : "[]"));
    }
    idle();
  }

  private void call(String[] name, JSONArray arguments) throws Exception {
    emitted.clear(); // a later wait is for what this call brings about
    ReactContextBaseJavaModule module = modules.get(name[0]);
    for (Method method : module.getClass().getMethods()) {
      if (method.getName().equals(name[1]) && method.isAnnotationPresent(ReactMethod.class)) {
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
          values[i] = types[i] == Promise.class ? promise : convert(arguments.get(i), types[i]);
        }
        Object result = method.invoke(module, values);
        if (method.getAnnotation(ReactMethod.class).isBlockingSynchronousMethod()) {
          print("returned " + result);
        }
        return;
      }
    }
    throw new IllegalArgumentException("no method " + String.join(".", name));
  }

  private static Object convert(Object value, Class<?> type) throws Exception {
    if (type == int.class) {
      return ((Number) value).intValue();
    }
    if (type == double.class) {
      return ((Number) value).doubleValue();
    }
    if (value instanceof JSONObject) {
      JSONObject object = (JSONObject) value;
      JavaOnlyMap map = new JavaOnlyMap();
      for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
        String key = keys.next();
        map.put(key, convert(object.get(key), Object.class));
      }
      return map;
    }
    return value;
  }

  private void waitFor(String event) throws InterruptedException {
    long end = System.currentTimeMillis() + 20_000;
    while (!emitted.remove(event)) {
      if (System.currentTimeMillis() > end) {
        print("no " + event + " in 20 s");
        return;
      }
      idle();
      Thread.sleep(20);
    }
  }

  private void tap(String label) {
    PopupWindow popup = shadowOf(app).getLatestPopupWindow();
    if (popup != null && popup.isShowing()) {
      ListView list = find(popup.getContentView(), ListView.class);
      for (int i = 0; i < list.getCount(); i++) {
        if (label.equals(String.valueOf(list.getItemAtPosition(i)))) {
          list.performItemClick(null, i, list.getItemIdAtPosition(i));
          return;
        }
      }
    }
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
      Button button = dialog.getButton(which);
      if (label.contentEquals(button.getText())) {
        button.performClick();
        return;
      }
    }
    throw new IllegalArgumentException("nothing to tap: " + label);
  }

  private static <T extends View> T find(View view, Class<T> type) {
    if (type.isInstance(view)) {
      return type.cast(view);
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      T found = find(((ViewGroup) view).getChildAt(i), type);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /** Android's part: runs what the main looper holds and delivers the intents that the app started. */
  public void idle() {
    ShadowLooper.idleMainLooper();
    for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
      service.onStartCommand(intent, 0, 1);
      Bundle extras = shadowOf(service).getLastForegroundNotification().extras;
      print("notification " + extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
          + extras.getCharSequence(Notification.EXTRA_TEXT));
    }
    for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
      Intent shared = intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
      if (shared != null) {
        intent = shared;
      }
      print("activity " + intent.getAction() + " " + intent.getType() + " "
          + intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
    }
  }

  private void print(String line) {
    System.out.println(line);
    out.append(line).append('\n');
  }
}
