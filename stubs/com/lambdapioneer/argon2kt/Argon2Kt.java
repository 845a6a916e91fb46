// Stand-in for the Argon2Kt library, whose native code can't run here: hands on to BouncyCastle's
// Argon2BytesGenerator, with Argon2 version 0x13.
package com.lambdapioneer.argon2kt;

import org.bouncycastle.crypto.generators.Argon2BytesGenerator;
import org.bouncycastle.crypto.params.Argon2Parameters;

public final class Argon2Kt {
  public Argon2KtResult hash(Argon2Mode mode, byte[] password, byte[] salt, int tCostInIterations,
      int mCostInKibibyte, int parallelism, int hashLengthInBytes) {
    Argon2BytesGenerator generator = new Argon2BytesGenerator();
    generator.init(new Argon2Parameters.Builder(mode.type).withVersion(Argon2Parameters.ARGON2_VERSION_13)
        .withSalt(salt).withIterations(tCostInIterations).withMemoryAsKB(mCostInKibibyte)
        .withParallelism(parallelism).build());
    byte[] hash = new byte[hashLengthInBytes];
    generator.generateBytes(password, hash);
    // Only the raw hash is kept; Argon2Kt's result also carries the encoded output string.
    return new Argon2KtResult(hash);
  }
}
