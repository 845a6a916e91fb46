package com.mobile;

import static org.junit.Assert.assertTrue;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogAndMenuTest {
  @Test
  public void promptResolvesTheTypedTextOnContinueAndNothingOnCancel() throws Exception {
    Host host = new Host();
    for (String button : new String[] {"Continue", "Cancel"}) {
      host.step("AlertModule.prompt [\"Passphrase\", \"The key's passphrase\", true]");
      host.step("type secret");
      host.step("tap " + button);
    }
    assertTrue(host.out.toString().contains("tap Continue\nresolved secret\n"));
    assertTrue(host.out.toString().contains("tap Cancel\nresolved \n"));
  }

  @Test
  public void theTerminalsContextMenuReportsThePickedActionWithTheToken() throws Exception {
    Host host = new Host();
    host.step("SSHModule.onReactMessage [\"s\", \"contextmenu\", {\"handle\": 1, \"x\": 5, \"y\": 5}]");
    host.step("tap Paste");
    assertTrue(host.out.toString().contains("{\"SSH\":{\"event\":\"contextmenu\",\"data\":\"paste\",\"token\":\"s\"}}"));
  }
}
