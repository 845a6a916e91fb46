// Stand-in for the Argon2Kt library (see Argon2Kt.java): a hash's result.
package com.lambdapioneer.argon2kt;

public final class Argon2KtResult {
  private final byte[] rawHash;

  Argon2KtResult(byte[] rawHash) {
    this.rawHash = rawHash;
  }

  public byte[] rawHashAsByteArray() {
    return rawHash;
  }
}
