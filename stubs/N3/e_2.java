// Stand-in for the Argon2 library that CryptoModule calls under shrunk names (its native code
// can't run here): the Argon2 variants, as BouncyCastle numbers them.
package N3;

import org.bouncycastle.crypto.params.Argon2Parameters;

public enum e_2 {
  ARGON2_ID(Argon2Parameters.ARGON2_id);

  final int type;

  e_2(int type) {
    this.type = type;
  }
}
