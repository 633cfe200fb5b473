package unnamed;

/**
 * Byte-level helpers for dictionary keys: ASCII case mapping, rule-based byte replacement, plain
 * and collation-aware comparison, first all-uppercase word extraction and blanking of
 * parenthesized text. Most helpers treat a zero byte as the end of a string. compareEntries and
 * its helpers read static DictionaryIndex state (collationFlags, suffixes, symbols, weightTables,
 * level counts) on each call, so that state must already hold the current dictionary's tables.
 */
public final class WordMatcher {
   public static byte[] separators;

  /**
   * Maps A-Z to a-z and bytes 1 to 31 to 0, which ends applyReplacements. All other bytes,
   * negative ones included, stay unchanged; for example, 66 becomes 98.
   */
  public static byte toLowerChar(byte encoded) {
      return ((encoded >= 65) && (encoded <= 90)) ? (byte) (encoded - 65 + 97) : ((encoded < 32) && (encoded > 0)) ? 0 : encoded;
   }

   public static byte toUpperChar(byte bigCaseOrEnc) {
      return (bigCaseOrEnc >= 97) && (bigCaseOrEnc <= 122) ? (byte) (bigCaseOrEnc - 97 + 65) : bigCaseOrEnc;
   }

   public static void toUpperCase(byte[] line) {
      for(int i = 0; i < line.length; ++i) {
         byte c;
         if ((c = line[i]) == 0) {
            return;
         }

         if ((c >= 97) && (c <= 122)) {
            line[i] = (byte) (c - 97 + 65);
         }
      }

   }

   /**
    * Lowercases each byte, then writes the non-zero bytes 1..n of the first rule whose byte 0
    * equals it, or the byte itself if no rule matches. A rule {q, a, 0, b} turns q into ab. It
    * stops at a zero or control byte and writes no terminator, so result must be large enough.
    */
   public static void applyReplacements(byte[] key, byte[] result, byte[][] specials) {
      int quote = 0;
      int outputIndex = 0;

      while(quote < key.length) {
         if (key[quote] == 0) {
            return;
         }

         byte current;
         if ((current = toLowerChar(key[quote])) == 0) {
            return;
         }

         int rule;
         for(rule = 0; rule < specials.length; ++rule) {
            if (specials[rule][0] == current) {
               for(int pos = 1; pos < specials[rule].length; ++pos) {
                  if (specials[rule][pos] != 0) {
                     result[outputIndex++] = specials[rule][pos];
                  }
               }

               ++quote;
               break;
            }
         }

         if (rule == specials.length) {
            result[outputIndex++] = current;
            ++quote;
         }
      }

   }

   /**
    * Compares up to 50 bytes, reading positions past either array as 0, and returns the signed
    * difference at the first mismatch. For example, cat vs car gives 116 - 114 = 2. Bytes are
    * signed, so values above 127 sort first.
    */
   public static int compareKeys(byte[] key, byte[] entry) {
      int pos;
      byte keyval = 0;
      byte entryVal = 0;

      for(pos = 0; pos < 50; ++pos) {
         keyval = key.length > pos ? key[pos] : 0;
         entryVal = entry.length > pos ? entry[pos] : 0;
         if ((keyval != 0) || (entryVal != 0)) {
            if (keyval != entryVal) {
               break;
            }

            continue;
         }
         break;
      }

      return keyval - entryVal;
   }

   /**
    * Works on copies. It strips an entry number and an optional suffix as collationFlags select,
    * then compares weight levels. A full compare breaks ties by suffix type, then by number; a
    * negative result sorts key first.
    */
   public static int compareEntries(byte[] key, byte[] entryKey, boolean fullCompare) {
      byte keyValue = 0;
      byte entryValue = 0;
      byte[] keyCopy = new byte[key.length];
      System.arraycopy(key, 0, keyCopy, 0, key.length);
      byte[] entryCopy = new byte[entryKey.length];
      System.arraycopy(entryKey, 0, entryCopy, 0, entryKey.length);
      int[] parts;
      int keyLen;
      int keyNum;
      int entryLen;
      // flag 16: entries are numbered with an "N." prefix, otherwise with a "(N)" suffix
      if ((DictionaryIndex.collationFlags & 16) == 16) {
         parts = new int[2];
         keyCopy = stripNumberPrefix(keyCopy, parts);
         keyLen = parts[0];
         keyNum = parts[1];
         entryCopy = stripNumberPrefix(entryCopy, parts);
         entryLen = parts[0];
      } else {
         parts = splitNumberSuffix(keyCopy);
         keyLen = (char) parts[0];
         keyNum = parts[1];
         parts = splitNumberSuffix(entryCopy);
         entryLen = (char) parts[0];
      }

      int entryNum = parts[1];
      if ((DictionaryIndex.collationFlags & 1) == 1) {
         // Flag 1 cuts each copy at its counted length, dropping any (N) suffix, then blanks
         // parenthesized text.
         if (keyCopy.length > keyLen) {
            keyCopy[keyLen] = 0;
         }

         if (entryCopy.length > entryLen) {
            entryCopy[entryLen] = 0;
         }

         stripParentheses(keyCopy);
         stripParentheses(entryCopy);
      }

      if ((DictionaryIndex.collationFlags & 2) == 2) {
         // Flag 2 makes a four-byte word with a comma (byte 44) second compare as one byte with
         // number -1; with flag 4 that byte is taken from index 3.
         if (keyLen == 4 && keyCopy[1] == 44) {
            keyLen = 1;
            keyNum = -1;
            if ((DictionaryIndex.collationFlags & 4) == 4) {
               keyCopy[0] = keyCopy[3];
            }
         }

         if (entryLen == 4 && entryCopy[1] == 44) {
            entryLen = 1;
            entryNum = -1;
            if ((DictionaryIndex.collationFlags & 4) == 4) {
               entryCopy[0] = entryCopy[3];
            }
         }
      }

      if ((DictionaryIndex.collationFlags & 8) == 8) {
         byte[] abbrev = stripSuffix(keyCopy, keyLen, DictionaryIndex.suffixes);
         keyValue = abbrev[0];
         keyLen = abbrev[1];
         abbrev = stripSuffix(entryCopy, entryLen, DictionaryIndex.suffixes);
         entryValue = abbrev[0];
         entryLen = abbrev[1];
      }

      // A loose compare uses fewer levels and returns 0 on a tie.
      int limit = DictionaryIndex.looseLevelCount;
      if (fullCompare) {
         limit = DictionaryIndex.fullLevelCount;
      }

      for(int i = 0; i < limit; ++i) {
         int comparison;
         if ((comparison = compareCompiled(keyCopy, keyLen, entryCopy, entryLen, i)) != 0) {
            return comparison;
         }
      }

      return fullCompare ? (keyValue - entryValue != 0 ? keyValue - entryValue : keyNum - entryNum) : 0;
   }

   /**
    * Compares the first length bytes, where an array end or a zero ends a string. If both end
    * together the result is 0, if prefix ends first -1, if data ends first 1, and otherwise the
    * first byte difference.
    */
   private static int comparePrefix(byte[] prefix, byte[] data, int length) {
      for(int i = 0; i < length; ++i) {
         boolean p = i == prefix.length || prefix[i] == 0;
         boolean d = i == data.length || data[i] == 0;
         if (p) {
            if (d) {
               return 0;
            }

            return -1;
         }

         if (d) {
            if (p) {
               return 0;
            }

            return 1;
         }

         if (prefix[i] != data[i]) {
            return prefix[i] - data[i];
         }
      }

      return 0;
   }

  /**
   * Tries each suffix that fits, in list order, against the bytes ending at wordLen, reading byte
   * 160 as space. The first match cuts its length and supplies its type; with no match the type is
   * 0. For example, wordLen 8 with a 3-byte match gives 5. The length returns as a byte, exact
   * only up to 127.
   */
  private static byte[] stripSuffix(byte[] word, int wordLen, Block[] abbrevList) {
      byte[] original = new byte[word.length];
      System.arraycopy(word, 0, original, 0, word.length);

     byte abbrevNumber = 0;

      for(int i = 0; i < abbrevList.length; ++i) {
         int abbrevLen;
         if ((abbrevLen = abbrevList[i].data.length) <= wordLen) {
            byte[] buf = new byte[original.length - wordLen + abbrevLen];

            for(int j = 0; j < original.length - wordLen + abbrevLen; ++j) {
               buf[j] = original[j + wordLen - abbrevLen];
               if (buf[j] == (byte) 160) {
                  buf[j] = 32;
               }
            }

            if (comparePrefix(abbrevList[i].data, buf, abbrevLen) == 0) {
               abbrevNumber = abbrevList[i].type;
               wordLen = (char) (wordLen - abbrevLen);
               break;
            }
         }
      }

      return new byte[]{abbrevNumber, (byte)wordLen};
   }

   /**
    * Splits off a final (N) when the length is over 3, the string ends in ')' and non-zero digits
    * follow the last '('. For example, bank(2) gives {4, 2}; with no split the number is 1, and
    * (0) is not split.
    */
   private static int[] splitNumberSuffix(byte[] word) {
      int len;
      int parenPos = -1;
      int numVal = 1;

      for(len = 0; len < word.length && word[len] != 0; ++len) {
         if (word[len] == 40) {
            parenPos = len;
         }
      }

      int wordLen = len;
      if (len > 3 && parenPos != -1 && word[len - 1] == 41 && (len = parseDigits(word, parenPos + 1)) != 0) {
         wordLen = parenPos;
         numVal = len;
      }

      return new int[]{wordLen, numVal};
   }

   /**
    * Returns 0 when no digit starts at index len.
    */
   private static int parseDigits(byte[] data, int len) {
      int val = 0;

      for(int i = len; i < data.length && data[i] != 0 && data[i] >= 48 && data[i] <= 57; ++i) {
         val = val * 10 + (data[i] - 48);
      }

      return val;
   }

   /**
    * Takes a number ending at index 1 or 2 when a '.' follows it. For example, 12.word gives
    * .word, count 5 and number 12. Otherwise the zero-terminated text is kept whole with number 1.
    */
   private static byte[] stripNumberPrefix(byte[] data, int[] out) {
      int len;
      for(len = 0; len < data.length && data[len] != 0; ++len) {
         ;
      }

      int numVal = 1;
      int count = len;
      int pos = 0;
      int number;
      if ((number = parseDigits(data, pos)) != 0) {
         pos = number > 9 ? 2 : 1;
         if (pos < len && data[pos] == 46) {
            numVal = number;
            count -= pos;
         } else {
            pos = 0;
         }
      }

      out[0] = count;
      out[1] = numVal;
      byte[] result = new byte[count];
      System.arraycopy(data, pos, result, 0, count);
      return result;
   }

   /**
    * Compares per-code weights of both keys' RuleCursor output until the weights differ or are
    * equal and not positive. Past their limits both cursors yield code 0, so stopping at a key's
    * end depends on the weight for 0.
    */
   private static int compareCompiled(byte[] key1, int len1, byte[] key2, int len2, int level) {
      RuleCursor cur1 = new RuleCursor((byte[][][]) DictionaryIndex.symbols.elementAt(level), key1, len1);
      RuleCursor cur2 = new RuleCursor((byte[][][]) DictionaryIndex.symbols.elementAt(level), key2, len2);
      short[] code = (short[]) DictionaryIndex.weightTables.elementAt(level);

      while(true) {
         int val1 = cur1.nextCode();
         int val2 = cur2.nextCode();
         short x = code[val1];
         short y = code[val2];
         if (x != y) {
            return x - y;
         }

         if (x <= 0) {
            return 0;
         }
      }
   }

   private static boolean isSeparator(byte c) {
      for(int i = 0; i < separators.length; ++i) {
         if (c == separators[i]) {
            return true;
         }
      }

      return false;
   }

   /**
    * Copies into dest, zero-terminated, the first separator-delimited word whose characters are
    * all uppercase. The scan stops at a byte 0 to 31. An empty run counts as uppercase and gives
    * an empty dest. For example, the NATO pact gives NATO.
    */
   public static void extractFirstWord(byte[] source, byte[] dest) {
      int p = 0;

      while(p < source.length) {
         if (source[p] < 32 && source[p] >= 0) {
            break;
         }

         int p0;
         for(p0 = p; p0 < source.length && isSeparator(source[p0]); ++p0) {
            ;
         }

         int p1;
         boolean isSourceUpperCase = true;

         for(p1 = p0; p1 < source.length && ((source[p1] >= 32) || (source[p1] < 0)) && !isSeparator(source[p1]); ++p1) {
            if (isSourceUpperCase && !Character.isUpperCase((char)source[p1]))
            {
               isSourceUpperCase = false;
            }
         }

         if (isSourceUpperCase) {
            int len = p1 - p0;
            System.arraycopy(source, p0, dest, 0, len);
            dest[len] = 0;
            return;
         }

         p = p1;
      }

      dest[0] = 0;
   }

   /**
    * Works in place and stops at a byte 0 to 31. For example, go (out) becomes go followed by six
    * spaces, and an unclosed '(' blanks up to that stopping point.
    */
   public static void stripParentheses(byte[] source) {
      boolean inside = false;

      for(int p = 0; p < source.length && ((source[p] >= 32) || (source[p] < 0)); ++p) {
         if (inside) {
            if (source[p] == 41) {
               inside = false;
            }

            source[p] = 32;
         } else if (source[p] == 40) {
            source[p] = 32;
            inside = true;
         }
      }

   }

   /**
    * The array must contain a zero byte.
    */
   public static int cStringLength(byte[] arr) {
      int i;
      for(i = 0; arr[i] != 0; ++i) {
         ;
      }

      return i;
   }

   static {
      // Fills the 30-entry separator table; some entries are negative, so bytes above 127 can also
      // split words.
      byte[] chars = new byte[30];
      chars[0] = 32;
      chars[1] = 44;
      chars[2] = 46;
      chars[3] = 33;
      chars[4] = 63;
      chars[5] = 58;
      chars[6] = 59;
      chars[7] = 40;
      chars[8] = 41;
      chars[9] = 34;
      chars[10] = 91;
      chars[11] = 93;
      chars[12] = 123;
      chars[13] = 125;
      chars[14] = 42;
      chars[15] = 43;
      chars[16] = 45;
      chars[17] = 9;
      chars[18] = 60;
      chars[19] = 62;
      chars[20] = 10;
      chars[21] = 24;
      chars[22] = -123;
      chars[23] = 39;
      chars[24] = -109;
      chars[25] = -108;
      chars[26] = 47;
      chars[27] = -65;
      chars[28] = -95;
      chars[29] = -96;
      separators = chars;
   }
}
