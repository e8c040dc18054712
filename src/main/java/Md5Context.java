/**
 * MD5 context
 */
final class Md5Context {
  int[] state;      // state (ABCD)
  /**
   * Counts bits, not bytes, so each input byte adds 8.
   */
  long count;       // number of bits, modulo 2^64 (lsb first)
  byte[] buffer;   // input buffer

  public Md5Context() {
    buffer = new byte[64];
    count = 0;
    state = new int[4];
    state[0] = 0x67452301;
    state[1] = 0xefcdab89;
    state[2] = 0x98badcfe;
    state[3] = 0x10325476;
  }

  /**
   * Copies buffer and state element by element, so the copy shares no arrays with ctx.
   */
  public Md5Context (final Md5Context ctx) {
    this();

    for (int i = 0; i < buffer.length; i++) {
        buffer[i] = ctx.buffer[i];
    }

    for (int i = 0; i < state.length; i++) {
        state[i] = ctx.state[i];
    }

    count = ctx.count;
  }
}
