// Stand-in for the Argon2Kt library (see Argon2Kt.java): the Argon2 variants, as BouncyCastle
// numbers them.
package com.lambdapioneer.argon2kt;

import org.bouncycastle.crypto.params.Argon2Parameters;

public enum Argon2Mode {
  /**
   * Only the id variant; Argon2Kt also has ARGON2_D and ARGON2_I.
   */
  ARGON2_ID(Argon2Parameters.ARGON2_id);

  final int type;

  Argon2Mode(int type) {
    this.type = type;
  }
}
