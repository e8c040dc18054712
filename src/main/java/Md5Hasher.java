/**
 * Computes the MD5 hash of text and returns it as lowercase hex. update feeds the string's bytes
 * into the running context: each full 64-byte block goes through transformBlock and the leftover
 * tail stays in the context buffer. hexDigest pads a new context built from that state and appends
 * the bit length. It caches the result so repeated reads reuse it until the next update. update
 * may be called any number of times before reading, and reset runs only at construction.
 */
public final class Md5Hasher
{
  private Md5Context state;
  private Md5Context digestContext;
  
  /**
   * Source for MD5 padding: one 0x80 byte, stored as -128, then zeros, 64 bytes in all. This
   * covers the largest pad that digest asks for, which is 64 when 56 bytes are buffered.
   */
  private static byte[] padding = { -128, 0, 0, 0, 0, 0, 0, 0, 
    0, 0, 0, 0, 0, 0, 0, 0, 
    0, 0, 0, 0, 0, 0, 0, 0, 
    0, 0, 0, 0, 0, 0, 0, 0, 
    0, 0, 0, 0, 0, 0, 0, 0, 
    0, 0, 0, 0, 0, 0, 0, 0, 
    0, 0, 0, 0, 0, 0, 0, 0, 
    0, 0, 0, 0, 0, 0, 0, 0 };
  
  private static final char[] HEX_DIGITS = { 
    '0', '1', '2', '3', '4', '5', '6', '7', 
    '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
  
  /**
   * Starts a new running context and drops any cached digest.
   */
  private synchronized void reset()
  {
    this.state = new Md5Context();
    this.digestContext = null;
  }
  
  public Md5Hasher()
  {
    reset();
  }
  
  /**
   * Compresses the 64-byte block at offset into context.state. work is a 16-word scratch array
   * supplied by the caller, so one allocation serves every block of an update.
   */
  private void transformBlock(Md5Context context, byte[] input, int offset, int[] work)
  {
    int a = context.state[0];
    int b = context.state[1];
    int c = context.state[2];
    int d = context.state[3];
    
    int[] x = work;
    
    // Each word is read little-endian. The top byte is not masked because shifting it by 24 pushes
    // any sign-extension bits out of the int.
    x[0] = ((input[offset] & 0xFF) | (
      input[(offset + 1)] & 0xFF) << 8 | (
      input[(offset + 2)] & 0xFF) << 16 | 
      input[(offset + 3)] << 24);
    x[1] = ((input[(offset + 4)] & 0xFF) | (
      input[(offset + 5)] & 0xFF) << 8 | (
      input[(offset + 6)] & 0xFF) << 16 | 
      input[(offset + 7)] << 24);
    x[2] = ((input[(offset + 8)] & 0xFF) | (
      input[(offset + 9)] & 0xFF) << 8 | (
      input[(offset + 10)] & 0xFF) << 16 | 
      input[(offset + 11)] << 24);
    x[3] = ((input[(offset + 12)] & 0xFF) | (
      input[(offset + 13)] & 0xFF) << 8 | (
      input[(offset + 14)] & 0xFF) << 16 | 
      input[(offset + 15)] << 24);
    
    x[4] = ((input[(offset + 16)] & 0xFF) | (
      input[(offset + 17)] & 0xFF) << 8 | (
      input[(offset + 18)] & 0xFF) << 16 | 
      input[(offset + 19)] << 24);
    x[5] = ((input[(offset + 20)] & 0xFF) | (
      input[(offset + 21)] & 0xFF) << 8 | (
      input[(offset + 22)] & 0xFF) << 16 | 
      input[(offset + 23)] << 24);
    x[6] = ((input[(offset + 24)] & 0xFF) | (
      input[(offset + 25)] & 0xFF) << 8 | (
      input[(offset + 26)] & 0xFF) << 16 | 
      input[(offset + 27)] << 24);
    x[7] = ((input[(offset + 28)] & 0xFF) | (
      input[(offset + 29)] & 0xFF) << 8 | (
      input[(offset + 30)] & 0xFF) << 16 | 
      input[(offset + 31)] << 24);
    
    x[8] = ((input[(offset + 32)] & 0xFF) | (
      input[(offset + 33)] & 0xFF) << 8 | (
      input[(offset + 34)] & 0xFF) << 16 | 
      input[(offset + 35)] << 24);
    x[9] = ((input[(offset + 36)] & 0xFF) | (
      input[(offset + 37)] & 0xFF) << 8 | (
      input[(offset + 38)] & 0xFF) << 16 | 
      input[(offset + 39)] << 24);
    x[10] = ((input[(offset + 40)] & 0xFF) | (
      input[(offset + 41)] & 0xFF) << 8 | (
      input[(offset + 42)] & 0xFF) << 16 | 
      input[(offset + 43)] << 24);
    x[11] = ((input[(offset + 44)] & 0xFF) | (
      input[(offset + 45)] & 0xFF) << 8 | (
      input[(offset + 46)] & 0xFF) << 16 | 
      input[(offset + 47)] << 24);
    
    x[12] = ((input[(offset + 48)] & 0xFF) | (
      input[(offset + 49)] & 0xFF) << 8 | (
      input[(offset + 50)] & 0xFF) << 16 | 
      input[(offset + 51)] << 24);
    x[13] = ((input[(offset + 52)] & 0xFF) | (
      input[(offset + 53)] & 0xFF) << 8 | (
      input[(offset + 54)] & 0xFF) << 16 | 
      input[(offset + 55)] << 24);
    x[14] = ((input[(offset + 56)] & 0xFF) | (
      input[(offset + 57)] & 0xFF) << 8 | (
      input[(offset + 58)] & 0xFF) << 16 | 
      input[(offset + 59)] << 24);
    x[15] = ((input[(offset + 60)] & 0xFF) | (
      input[(offset + 61)] & 0xFF) << 8 | (
      input[(offset + 62)] & 0xFF) << 16 | 
      input[(offset + 63)] << 24);
    
    // Four rounds of sixteen steps follow, each with its own bit function, word order, shifts and
    // constants. In each step the inner assignment runs before a >>> 25 is read, so both shifts
    // see the updated value and together rotate it left by 7. xor with 0xFFFFFFFF is a bitwise
    // not.
    a = b + ((a = a + ((b & c | (b ^ 0xFFFFFFFF) & d) + x[0] + -680876936)) << 7 | a >>> 25);
    d = a + ((d = d + ((a & b | (a ^ 0xFFFFFFFF) & c) + x[1] + -389564586)) << 12 | d >>> 20);
    c = d + ((c = c + ((d & a | (d ^ 0xFFFFFFFF) & b) + x[2] + 606105819)) << 17 | c >>> 15);
    b = c + ((b = b + ((c & d | (c ^ 0xFFFFFFFF) & a) + x[3] + -1044525330)) << 22 | b >>> 10);
    
    a = b + ((a = a + ((b & c | (b ^ 0xFFFFFFFF) & d) + x[4] + -176418897)) << 7 | a >>> 25);
    d = a + ((d = d + ((a & b | (a ^ 0xFFFFFFFF) & c) + x[5] + 1200080426)) << 12 | d >>> 20);
    c = d + ((c = c + ((d & a | (d ^ 0xFFFFFFFF) & b) + x[6] + -1473231341)) << 17 | c >>> 15);
    b = c + ((b = b + ((c & d | (c ^ 0xFFFFFFFF) & a) + x[7] + -45705983)) << 22 | b >>> 10);
    
    a = b + ((a = a + ((b & c | (b ^ 0xFFFFFFFF) & d) + x[8] + 1770035416)) << 7 | a >>> 25);
    d = a + ((d = d + ((a & b | (a ^ 0xFFFFFFFF) & c) + x[9] + -1958414417)) << 12 | d >>> 20);
    c = d + ((c = c + ((d & a | (d ^ 0xFFFFFFFF) & b) + x[10] + -42063)) << 17 | c >>> 15);
    b = c + ((b = b + ((c & d | (c ^ 0xFFFFFFFF) & a) + x[11] + -1990404162)) << 22 | b >>> 10);
    
    a = b + ((a = a + ((b & c | (b ^ 0xFFFFFFFF) & d) + x[12] + 1804603682)) << 7 | a >>> 25);
    d = a + ((d = d + ((a & b | (a ^ 0xFFFFFFFF) & c) + x[13] + -40341101)) << 12 | d >>> 20);
    c = d + ((c = c + ((d & a | (d ^ 0xFFFFFFFF) & b) + x[14] + -1502002290)) << 17 | c >>> 15);
    b = c + ((b = b + ((c & d | (c ^ 0xFFFFFFFF) & a) + x[15] + 1236535329)) << 22 | b >>> 10);
    
    // Second round: the word index steps by 5 from 1, modulo 16, and the rotations are 5, 9, 14
    // and 20.
    a = b + ((a = a + ((b & d | c & (d ^ 0xFFFFFFFF)) + x[1] + -165796510)) << 5 | a >>> 27);
    d = a + ((d = d + ((a & c | b & (c ^ 0xFFFFFFFF)) + x[6] + -1069501632)) << 9 | d >>> 23);
    c = d + ((c = c + ((d & b | a & (b ^ 0xFFFFFFFF)) + x[11] + 643717713)) << 14 | c >>> 18);
    b = c + ((b = b + ((c & a | d & (a ^ 0xFFFFFFFF)) + x[0] + -373897302)) << 20 | b >>> 12);
    
    a = b + ((a = a + ((b & d | c & (d ^ 0xFFFFFFFF)) + x[5] + -701558691)) << 5 | a >>> 27);
    d = a + ((d = d + ((a & c | b & (c ^ 0xFFFFFFFF)) + x[10] + 38016083)) << 9 | d >>> 23);
    c = d + ((c = c + ((d & b | a & (b ^ 0xFFFFFFFF)) + x[15] + -660478335)) << 14 | c >>> 18);
    b = c + ((b = b + ((c & a | d & (a ^ 0xFFFFFFFF)) + x[4] + -405537848)) << 20 | b >>> 12);
    
    a = b + ((a = a + ((b & d | c & (d ^ 0xFFFFFFFF)) + x[9] + 568446438)) << 5 | a >>> 27);
    d = a + ((d = d + ((a & c | b & (c ^ 0xFFFFFFFF)) + x[14] + -1019803690)) << 9 | d >>> 23);
    c = d + ((c = c + ((d & b | a & (b ^ 0xFFFFFFFF)) + x[3] + -187363961)) << 14 | c >>> 18);
    b = c + ((b = b + ((c & a | d & (a ^ 0xFFFFFFFF)) + x[8] + 1163531501)) << 20 | b >>> 12);
    
    a = b + ((a = a + ((b & d | c & (d ^ 0xFFFFFFFF)) + x[13] + -1444681467)) << 5 | a >>> 27);
    d = a + ((d = d + ((a & c | b & (c ^ 0xFFFFFFFF)) + x[2] + -51403784)) << 9 | d >>> 23);
    c = d + ((c = c + ((d & b | a & (b ^ 0xFFFFFFFF)) + x[7] + 1735328473)) << 14 | c >>> 18);
    b = c + ((b = b + ((c & a | d & (a ^ 0xFFFFFFFF)) + x[12] + -1926607734)) << 20 | b >>> 12);
    
    // Third round: the three words are combined by xor, the word index steps by 3 from 5, and the
    // rotations are 4, 11, 16 and 23.
    a = b + ((a = a + ((b ^ c ^ d) + x[5] + -378558)) << 4 | a >>> 28);
    d = a + ((d = d + ((a ^ b ^ c) + x[8] + -2022574463)) << 11 | d >>> 21);
    c = d + ((c = c + ((d ^ a ^ b) + x[11] + 1839030562)) << 16 | c >>> 16);
    b = c + ((b = b + ((c ^ d ^ a) + x[14] + -35309556)) << 23 | b >>> 9);
    
    a = b + ((a = a + ((b ^ c ^ d) + x[1] + -1530992060)) << 4 | a >>> 28);
    d = a + ((d = d + ((a ^ b ^ c) + x[4] + 1272893353)) << 11 | d >>> 21);
    c = d + ((c = c + ((d ^ a ^ b) + x[7] + -155497632)) << 16 | c >>> 16);
    b = c + ((b = b + ((c ^ d ^ a) + x[10] + -1094730640)) << 23 | b >>> 9);
    
    a = b + ((a = a + ((b ^ c ^ d) + x[13] + 681279174)) << 4 | a >>> 28);
    d = a + ((d = d + ((a ^ b ^ c) + x[0] + -358537222)) << 11 | d >>> 21);
    c = d + ((c = c + ((d ^ a ^ b) + x[3] + -722521979)) << 16 | c >>> 16);
    b = c + ((b = b + ((c ^ d ^ a) + x[6] + 76029189)) << 23 | b >>> 9);
    
    a = b + ((a = a + ((b ^ c ^ d) + x[9] + -640364487)) << 4 | a >>> 28);
    d = a + ((d = d + ((a ^ b ^ c) + x[12] + -421815835)) << 11 | d >>> 21);
    c = d + ((c = c + ((d ^ a ^ b) + x[15] + 530742520)) << 16 | c >>> 16);
    b = c + ((b = b + ((c ^ d ^ a) + x[2] + -995338651)) << 23 | b >>> 9);
    
    // Fourth round: the word index steps by 7 from 0, and the rotations are 6, 10, 15 and 21.
    a = b + ((a = a + ((c ^ (b | d ^ 0xFFFFFFFF)) + x[0] + -198630844)) << 6 | a >>> 26);
    d = a + ((d = d + ((b ^ (a | c ^ 0xFFFFFFFF)) + x[7] + 1126891415)) << 10 | d >>> 22);
    c = d + ((c = c + ((a ^ (d | b ^ 0xFFFFFFFF)) + x[14] + -1416354905)) << 15 | c >>> 17);
    b = c + ((b = b + ((d ^ (c | a ^ 0xFFFFFFFF)) + x[5] + -57434055)) << 21 | b >>> 11);
    
    a = b + ((a = a + ((c ^ (b | d ^ 0xFFFFFFFF)) + x[12] + 1700485571)) << 6 | a >>> 26);
    d = a + ((d = d + ((b ^ (a | c ^ 0xFFFFFFFF)) + x[3] + -1894986606)) << 10 | d >>> 22);
    c = d + ((c = c + ((a ^ (d | b ^ 0xFFFFFFFF)) + x[10] + -1051523)) << 15 | c >>> 17);
    b = c + ((b = b + ((d ^ (c | a ^ 0xFFFFFFFF)) + x[1] + -2054922799)) << 21 | b >>> 11);
    
    a = b + ((a = a + ((c ^ (b | d ^ 0xFFFFFFFF)) + x[8] + 1873313359)) << 6 | a >>> 26);
    d = a + ((d = d + ((b ^ (a | c ^ 0xFFFFFFFF)) + x[15] + -30611744)) << 10 | d >>> 22);
    c = d + ((c = c + ((a ^ (d | b ^ 0xFFFFFFFF)) + x[6] + -1560198380)) << 15 | c >>> 17);
    b = c + ((b = b + ((d ^ (c | a ^ 0xFFFFFFFF)) + x[13] + 1309151649)) << 21 | b >>> 11);
    
    a = b + ((a = a + ((c ^ (b | d ^ 0xFFFFFFFF)) + x[4] + -145523070)) << 6 | a >>> 26);
    d = a + ((d = d + ((b ^ (a | c ^ 0xFFFFFFFF)) + x[11] + -1120210379)) << 10 | d >>> 22);
    c = d + ((c = c + ((a ^ (d | b ^ 0xFFFFFFFF)) + x[2] + 718787259)) << 15 | c >>> 17);
    b = c + ((b = b + ((d ^ (c | a ^ 0xFFFFFFFF)) + x[9] + -343485551)) << 21 | b >>> 11);
    
    // Adds the block result to the previous state, so each block's output depends on all earlier
    // blocks.
    context.state[0] += a;
    context.state[1] += b;
    context.state[2] += c;
    context.state[3] += d;
  }
  
  /**
   * Appends length bytes to the context. count is the total byte count so far, and count mod 64 is
   * how many bytes wait in the buffer. Example: with 10 bytes buffered and 100 new ones, the first
   * 54 complete and compress one block. The loop finds no further full block, and the last 46 are
   * copied to buffer positions 0 to 45.
   */
  private void updateBytes(Md5Context context, byte[] input, int offset, int length)
  {
    // Any new input invalidates a cached digest.
    this.digestContext = null;
    
    if (length > input.length) {
      length = input.length;
    }
    int blockLength = 0;
    int bufferNdx = (int)(context.count & 0x3F);
    context.count += length;
    
    int partLen = 64 - bufferNdx;
    int i;
    if (length >= partLen) {
      int[] work = new int[16];
      // An empty buffer needs no merge, so the loop takes whole blocks straight from input,
      // starting at index 0.
      if (partLen == 64) {
        partLen = 0;
      } else {
        // complete the partially filled buffer first
        for (i = 0; i < partLen; i++) {
          context.buffer[(bufferNdx + i)] = input[i];
        }
        transformBlock(context, context.buffer, 0, work);
      }
      // The condition i + 63 < length requires a full 64 bytes to remain before a block is
      // compressed straight from input.
      for (i = partLen; i + 63 < length; i += 64) {
        transformBlock(context, input, i, work);
      }
      bufferNdx = 0;
    } else {
      i = 0;
    }
    // keep the remaining bytes for the next call
    if (i < length)
    {
      // blockLength is where the tail starts in input, so the tail lands at buffer index bufferNdx
      // onward. After the block path, bufferNdx is 0.
      blockLength = i;
      while (i < length) {
        context.buffer[(bufferNdx + i - blockLength)] = input[i];i++;
      }
    }
  }
  
  public final void update(String data)
  {
    // getBytes uses the platform default charset, so non-ASCII text hashes according to that
    // encoding.
    byte[] bytes = data.getBytes();
    updateBytes(this.state, bytes, 0, bytes.length);
  }
  
  /**
   * Writes the words as n bytes, least significant byte first. n should be a multiple of 4 and at
   * most four times words.length. Example: 0x12345678 becomes 78 56 34 12.
   */
  private static byte[] encodeWords(int[] words, int n)
  {
    byte[] b = new byte[n];
    
    int j = 0;
    for (int i = 0; i < n; i += 4)
    {
      b[i] = ((byte)words[j]);
      b[(i + 1)] = ((byte)(words[j] >>> 8));
      b[(i + 2)] = ((byte)(words[j] >>> 16));
      b[(i + 3)] = ((byte)(words[j] >>> 24));
      
      j++;
    }
    return b;
  }
  
  private synchronized byte[] digest()
  {
    if (this.digestContext == null)
    {
      Md5Context context = new Md5Context(this.state);
      
      // The message length in bits, as two 32-bit halves. count << 3 gives the low word, and count
      // >> 29 gives the bits of count * 8 above bit 32.
      int[] lengthWords = { (int)(context.count << 3), (int)(context.count >> 29) };
      byte[] bits = encodeWords(lengthWords, 8);
      
      int index = (int)(context.count & 0x3F);
      // Pads so that 56 bytes sit in the final block before the length. Example: index 3 pads 53.
      // Index 60 pads 60 to reach 120, which leaves 56 in the next block.
      int padLen = index < 56 ? 56 - index : 120 - index;
      
      updateBytes(context, padding, 0, padLen);
      updateBytes(context, bits, 0, 8);
      
      // Assigned only after both updateBytes calls, since each of them clears digestContext.
      this.digestContext = context;
    }
    return encodeWords(this.digestContext.state, 16);
  }
  
  public final String hexDigest()
  {
    byte[] digest = digest();
    // Two hex characters per byte, so the 16 digest bytes give 32 characters.
    char[] res = new char[digest.length << 1];
    
    int i = 0;
    int j = 0;
    for (; j < digest.length; j++)
    {
      // The byte widens to a sign-extended int, and the mask keeps only the nibble. Example: byte
      // -1 gives 15 for both digits, which is "ff".
      res[(i++)] = HEX_DIGITS[(digest[j] >>> 4 & 0xF)];
      res[(i++)] = HEX_DIGITS[(digest[j] & 0xF)];
    }
    return String.valueOf(res);
  }
}
