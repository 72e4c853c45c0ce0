/*
 * Builds a TaggedMac from a key message. Type 0 reads a RawKeyMessage and wraps its raw bytes in
 * AccountingData. Any other type reads an HmacKeyMessage and builds an HmacFunction whose
 * algorithm is chosen by the key's hash type. In both cases the tag size comes from the key's
 * params.
 */
package unnamed;

import java.security.GeneralSecurityException;

import javax.crypto.spec.SecretKeySpec;

public final class KeyFactory {
    /**
     * The type selects how createKey casts and interprets the message, so the message passed in
     * must be of the matching class.
     */
    public final int type;

    public KeyFactory(int type) {
        this.type = type;
    }

    public final TaggedMac createKey(BinaryMessage message) throws GeneralSecurityException {
        TaggedMac result;
        switch (this.type) {
            case 0:
                RawKeyMessage key = (RawKeyMessage) message;
                byte[] bytes;
                byte[] EMPTY_BYTES;
                ByteSequence keyValue = key.getKeyValue();
                int size = keyValue.size();
                // An empty key value reuses the shared ProtoUtil.EMPTY_BYTES array instead of
                // allocating a new array of length zero.
                if (size == 0) {
                    EMPTY_BYTES = ProtoUtil.EMPTY_BYTES;
                } else {
                    bytes = new byte[size];
                    // The key bytes are copied into a fresh array of exactly size bytes.
                    keyValue.copyTo(size, bytes);
                    EMPTY_BYTES = bytes;
                }
                AccountingData accountingData = new AccountingData(EMPTY_BYTES);
                int keyTagSize = key.getParams().getTagSize();
                result = new TaggedMac(accountingData, keyTagSize);
                break;
            default:
                HmacKeyMessage hmacKey = (HmacKeyMessage) message;
                byte[] hmacBuffer;
                byte[] hmacKeyBytes;
                HashType hashType = hmacKey.getParams().getHash();
                ByteSequence hmacValue = hmacKey.getKeyValue();
                int hmacSize = hmacValue.size();
                if (hmacSize == 0) {
                    hmacKeyBytes = ProtoUtil.EMPTY_BYTES;
                } else {
                    hmacBuffer = new byte[hmacSize];
                    hmacValue.copyTo(hmacSize, hmacBuffer);
                    hmacKeyBytes = hmacBuffer;
                }
                // The key spec is built with the generic "HMAC" algorithm name. The concrete
                // algorithm is named separately when the HmacFunction is created.
                SecretKeySpec keySpec = new SecretKeySpec(hmacKeyBytes, "HMAC");
                int tagSize = hmacKey.getParams().getTagSize();
                HmacFunction hmac;
                // the hash type's ordinal selects the HMAC algorithm
                switch (hashType.ordinal()) {
                    case 1:
                        hmac = new HmacFunction("HMACSHA1", keySpec);
                        result = new TaggedMac(hmac, tagSize);
                        break;
                    case 3:
                        hmac = new HmacFunction("HMACSHA256", keySpec);
                        result = new TaggedMac(hmac, tagSize);
                        break;
                    case 4:
                        hmac = new HmacFunction("HMACSHA512", keySpec);
                        result = new TaggedMac(hmac, tagSize);
                        break;
                    // Ordinals other than 1, 3 and 4 reach throwGeneralSecurity. Result is set to
                    // null so the variable is assigned on this path.
                    default:
                        MultiHandler.throwGeneralSecurity("unknown hash");
                        result = null;
                        break;
                }
        }
        return result;
    }
}
