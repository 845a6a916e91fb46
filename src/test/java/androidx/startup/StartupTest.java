package androidx.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
  static final List<String> created = new ArrayList<>();

  public static class First implements Initializer<String> {
    @Override
    public String create(Context context) {
      created.add("first");
      return "first";
    }

    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
      return Collections.singletonList(Second.class);
    }
  }

  public static class Second implements Initializer<String> {
    @Override
    public String create(Context context) {
      created.add("second");
      return "second";
    }

    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
      return Collections.emptyList();
    }
  }

  public static class Cycle implements Initializer<String> {
    @Override
    public String create(Context context) {
      return "cycle";
    }

    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
      return Collections.singletonList(Cycle.class);
    }
  }

  @Test
  public void theMarkedInitializersRunOnceAfterTheirDependencies() {
    Bundle metadata = new Bundle();
    metadata.putString(First.class.getName(), "androidx.startup");
    metadata.putString(Second.class.getName(), "androidx.startup");
    metadata.putString(Cycle.class.getName(), "something else");
    AppInitializer startup = new AppInitializer(RuntimeEnvironment.getApplication());
    startup.discoverAndInitialize(metadata);
    assertEquals("first", startup.initializeComponent(First.class));
    assertEquals(List.of("second", "first"), created);
  }

  @Test
  public void aCycleFails() {
    AppInitializer startup = new AppInitializer(RuntimeEnvironment.getApplication());
    assertThrows(StartupException.class, () -> startup.initializeComponent(Cycle.class));
  }
}
