// Stand-in for the Argon2 library that CryptoModule calls under shrunk names (its native code
// can't run here): hands on to BouncyCastle's Argon2BytesGenerator.
package N3;

import org.bouncycastle.crypto.generators.Argon2BytesGenerator;
import org.bouncycastle.crypto.params.Argon2Parameters;

public final class a_2 {
  /** Bit of the defaults mask that stands for the version argument. */
  private static final int DEFAULT_VERSION = 128;

  public static final class Result {
    private final byte[] hash;

    Result(byte[] hash) {
      this.hash = hash;
    }

    /** The raw hash bytes. */
    public byte[] a() {
      return hash;
    }
  }

  /** The call with defaults: a version whose mask bit is set is Argon2 version 0x13. */
  public static Result c(a_2 argon2, e_2 mode, byte[] password, byte[] salt, int timeCost,
      int memoryCostKiB, int parallelism, int hashLength, Integer version, int defaults, Object marker) {
    if ((defaults & DEFAULT_VERSION) != 0) {
      version = Argon2Parameters.ARGON2_VERSION_13;
    }
    return argon2.b(mode, password, salt, timeCost, memoryCostKiB, parallelism, hashLength, version);
  }

  public Result b(e_2 mode, byte[] password, byte[] salt, int timeCost, int memoryCostKiB,
      int parallelism, int hashLength, int version) {
    Argon2BytesGenerator generator = new Argon2BytesGenerator();
    generator.init(new Argon2Parameters.Builder(mode.type).withVersion(version).withSalt(salt)
        .withIterations(timeCost).withMemoryAsKB(memoryCostKiB).withParallelism(parallelism).build());
    byte[] hash = new byte[hashLength];
    generator.generateBytes(password, hash);
    return new Result(hash);
  }
}
