package com.mobile;

import static org.junit.Assert.assertTrue;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoModuleTest {
  private final Host host = new Host();

  private void assertCall(String call, String printed) throws Exception {
    host.step(call);
    assertTrue(host.out.toString(), host.out.toString().endsWith(call + "\n" + printed + "\n"));
  }

  @Test
  public void sha384HashesTheDecodedInput() throws Exception {
    assertCall("CryptoModule.sha384 [\"aGVsbG8=\"]", "resolved "
        + "59e1748777448c69de6b800d7a33bbfb9ff1b463e44354c3553bcdb9c666fa90125a3c79f90397bdf5f6a13de828684f");
  }

  @Test
  public void sha384RejectsMalformedBase64() throws Exception {
    host.step("CryptoModule.sha384 [\"@@\"]");
    assertTrue(host.out.toString().contains("rejected SHA384_ERROR"));
  }

  @Test
  public void argon2idMatchesTheReferenceTestVector() throws Exception {
    // Argon2id v19, t=2, m=65536 KiB, p=1, "password", "somesalt", 32 bytes.
    assertCall("CryptoModule.argon2id [\"cGFzc3dvcmQ=\", \"c29tZXNhbHQ=\", 32, 65536, 2, 1]",
        "resolved CTFhFdXPJO1aFaMaO6Mm5c8y7cJHAph8ArZWb2GRPPc=");
  }
}
