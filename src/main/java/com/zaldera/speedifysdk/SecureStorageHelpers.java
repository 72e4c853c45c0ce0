/*
 * Encrypts strings for storage with a fresh AES-256 key per call, wrapping that key with an RSA
 * pair kept in the Android keystore under one fixed alias, and decrypts this format and two older
 * ones. getKeyPair loads or creates the pair and caches it. It and deleteKeyPair both lock on
 * logger, so lookup, creation and deletion never interleave. On a permanently invalidated key,
 * encryptString and decryptString delete the pair and retry once. The volatile flags keep repeated
 * failures from being logged again until a success.
 */
package com.zaldera.speedifysdk;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.MGF1ParameterSpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

import unnamed.PermissionChecker;
import unnamed.TextCharsets;
import unnamed.ClassLogger;

public final class SecureStorageHelpers {
    private static final String ALIAS = "_default_speedifysdk_key_rsa_";
    private static final String ANDROID_KEYSTORE = "AndroidKeyStore";
    public static final SecureStorageHelpers INSTANCE = new SecureStorageHelpers();
    public static final ClassLogger logger = new ClassLogger(SecureStorageHelpers.class);
    /**
     * Set once a store failure is logged and cleared by the next successful encrypt, so a run of
     * failures logs only once.
     */
    public static volatile boolean storeErrorLogged;
    /**
     * The decrypt counterpart, cleared by the next successful decrypt.
     */
    public static volatile boolean decryptErrorLogged;
    /**
     * Cached pair, touched only inside blocks locked on logger. It is null before the first
     * getKeyPair and after deleteKeyPair.
     */
    public static KeyPair keyPair;

    private SecureStorageHelpers() {
    }

    /**
     * Creates an RSA pair usable with the OAEP and SHA-256 settings of the ciphers below, needing
     * no user authentication. Caching is left to getKeyPair; any failure is logged and gives null.
     */
    public static KeyPair createKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", ANDROID_KEYSTORE);
            generator.initialize(new KeyGenParameterSpec.Builder(ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setDigests("SHA-256", "SHA-512").setEncryptionPaddings("OAEPPadding").setUserAuthenticationRequired(false).build());
            return generator.generateKeyPair();
        } catch (Exception e) {
            logger.errorWithException("failed to generate private key", e);
            return null;
        }
    }

    // payload layout: RSA-wrapped AES key (256 bytes), GCM IV (12 bytes), AES-GCM ciphertext
    public static String decryptWrappedPayload(byte[] payload) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        KeyPair pair;
        byte[] raw;
        // 284 is the smallest valid payload: 256 bytes of wrapped key, 12 of IV, and the 16-byte
        // tag GCM appends with a 128-bit tag, so an empty plaintext fills exactly 284 bytes.
        if (payload.length < 284 || (pair = getKeyPair()) == null) {
            return null;
        }
        PrivateKey priv = pair.getPrivate();
        if (priv != null) {
            Cipher rsa = Cipher.getInstance("RSA/None/OAEPWithSHA-256AndMGF1Padding");
            // These OAEP parameters, SHA-256 digest with MGF1 over SHA-1, must be identical to
            // those in encryptString or unwrapping fails.
            rsa.init(Cipher.DECRYPT_MODE, priv, new OAEPParameterSpec("SHA-256", "MGF1", new MGF1ParameterSpec("SHA-1"), PSource.PSpecified.DEFAULT));
            // The first 256 bytes are one RSA block for a 2048-bit modulus. An unwrapped key other
            // than 32 bytes is rejected before it reaches AES.
            byte[] aesKey = rsa.doFinal(payload, 0, 256);
            if (aesKey.length != 32) {
                return null;
            }
            PermissionChecker.checkRange(268, payload.length);
            byte[] iv = Arrays.copyOfRange(payload, 256, 268);
            Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(128, iv));
            // GCM verifies the tag in doFinal, so a wrong key, IV or altered ciphertext throws
            // AEADBadTagException to the caller instead of returning bytes.
            raw = aes.doFinal(payload, 268, payload.length - 268);
        } else {
            raw = null;
        }
        return raw != null ? new String(raw, TextCharsets.UTF_8) : null;
    }

    /**
     * After deletion the next getKeyPair generates a new pair, and anything wrapped under the old
     * pair can no longer be decrypted. If the keystore call throws, the cache is left as it was.
     */
    public static void deleteKeyPair() {
        synchronized (logger) {
            try {
                logger.debug("deleting keypair");
                KeyStore ks = KeyStore.getInstance(ANDROID_KEYSTORE);
                ks.load(null);
                ks.deleteEntry(ALIAS);
                keyPair = null;
            } catch (Exception e) {
                logger.errorWithException("failed to delete keypair", e);
            }
        }
    }

    /**
     * A null str makes the UTF-8 encoding step throw inside encryptString, which logs the failure
     * and returns null.
     */
    public static final String encrypt(String str) {
        return encryptString(str, false);
    }

    /**
     * Draws a 32-byte AES key and a 12-byte IV, writes the wrapped key, the IV and the GCM output
     * into one buffer, and Base64-encodes it, matching decryptWrappedPayload's layout. recursive
     * marks the single retry after an invalidated key. Any failure returns null.
     */
    public static String encryptString(String data, boolean recursive) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            SecureRandom random = new SecureRandom();
            byte[] aesKeyBytes = new byte[32];
            random.nextBytes(aesKeyBytes);
            SecretKeySpec aesSpec = new SecretKeySpec(aesKeyBytes, "AES");
            KeyPair pair = getKeyPair();
            PublicKey publicKey = pair != null ? pair.getPublic() : null;
            if (publicKey == null) {
                return null;
            }
            Cipher rsa = Cipher.getInstance("RSA/None/OAEPWithSHA-256AndMGF1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, publicKey, new OAEPParameterSpec("SHA-256", "MGF1", new MGF1ParameterSpec("SHA-1"), PSource.PSpecified.DEFAULT));
            out.write(rsa.doFinal(aesKeyBytes));
            byte[] iv = new byte[12];
            random.nextBytes(iv);
            out.write(iv);
            Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
            aes.init(Cipher.ENCRYPT_MODE, aesSpec, new GCMParameterSpec(128, iv));
            byte[] bytes = data.getBytes(TextCharsets.UTF_8);
            out.write(aes.doFinal(bytes));
            // With NO_WRAP the output has no line breaks. The "v03." prefix
            // selects the decrypt path.
            String encoded = "v03." + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
            storeErrorLogged = false;
            return encoded;
        } catch (KeyPermanentlyInvalidatedException e) {
            deleteKeyPair();
            if (!recursive) {
                return encryptString(data, true);
            }
            if (!storeErrorLogged) {
                storeErrorLogged = true;
                logger.errorWithException("failed to store data (repeats suppressed until next success)", e);
                return null;
            }
        } catch (Exception e2) {
            if (!storeErrorLogged) {
                storeErrorLogged = true;
                logger.errorWithException("failed to store data (repeats suppressed until next success)", e2);
            }
        }
        return null;
    }

    /**
     * Returns the cached pair, or loads it from the keystore on the first call or after
     * deleteKeyPair. If the private key or the certificate holding the public key is missing, a
     * new pair is generated instead. A failed generation caches null, so the next call tries
     * again.
     */
    public static KeyPair getKeyPair() {
        KeyPair pair;
        synchronized (logger) {
            try {
                if (keyPair == null) {
                    KeyStore ks = KeyStore.getInstance(ANDROID_KEYSTORE);
                    ks.load(null);
                    PrivateKey priv = (PrivateKey) ks.getKey(ALIAS, null);
                    Certificate certificate = ks.getCertificate(ALIAS);
                    PublicKey publicKey = certificate != null ? certificate.getPublicKey() : null;
                    if (priv == null || publicKey == null) {
                        keyPair = createKeyPair();
                    } else {
                        keyPair = new KeyPair(publicKey, priv);
                    }
                }
                pair = keyPair;
            } catch (Exception e) {
                logger.errorWithException("failed to obtain keypair", e);
                pair = null;
            }
            return pair;
        }
    }

    public static final String decrypt(String str) {
        if (str != null) {
            return decryptString(str, false);
        }
        return null;
    }

    /**
     * Both prefixes are four characters, hence substring(4). "v03." data goes to
     * decryptWrappedPayload, and "v02." and unprefixed data take the legacy path. Decoded data
     * under 256 bytes cannot hold a wrapped key and returns null. Success clears
     * decryptErrorLogged.
     */
    public static String decryptString(String data, boolean recursive) {
        String encoded;
        if (data != null) {
            if (data.startsWith("v03.")) {
                encoded = data.substring(4);
            } else if (data.startsWith("v02.")) {
                encoded = data.substring(4);
            } else {
                encoded = data;
            }
            try {
                // Malformed Base64 throws IllegalArgumentException, which the general catch logs
                // and turns into null.
                byte[] raw = Base64.decode(encoded, Base64.NO_WRAP);
                if (raw.length < 256) {
                    return null;
                }
                if (data.startsWith("v03.")) {
                    String plain = decryptWrappedPayload(raw);
                    if (plain != null) {
                        decryptErrorLogged = false;
                    }
                    return plain;
                }
                // legacy formats: RSA-wrapped key followed by the ciphertext; an AES key for
                // "v02.", a DESede key for unprefixed data
                KeyPair pair = getKeyPair();
                PrivateKey priv = pair != null ? pair.getPrivate() : null;
                if (priv == null) {
                    return null;
                }
                Cipher rsa = Cipher.getInstance("RSA/None/OAEPWithSHA-256AndMGF1Padding");
                rsa.init(Cipher.DECRYPT_MODE, priv, new OAEPParameterSpec("SHA-256", "MGF1", new MGF1ParameterSpec("SHA-1"), PSource.PSpecified.DEFAULT));
                byte[] encKeyBytes = rsa.doFinal(raw, 0, 256);
                SecretKey secretKey = data.startsWith("v02.") ? new SecretKeySpec(encKeyBytes, "AES") : SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(encKeyBytes));
                Cipher cipher = data.startsWith("v02.") ? Cipher.getInstance("AES/GCM/NoPadding") : Cipher.getInstance("DESede/ECB/PKCS5Padding");
                byte[] out;
                if (data.startsWith("v02.")) {
                    byte[] iv = new byte[12];
                    cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(128, iv));
                } else {
                    cipher.init(Cipher.DECRYPT_MODE, secretKey);
                }
                out = cipher.doFinal(raw, 256, raw.length - 256);
                decryptErrorLogged = false;
                return new String(out, TextCharsets.UTF_8);
            } catch (KeyPermanentlyInvalidatedException e) {
                // The retry runs against a newly generated pair, which cannot unwrap keys made
                // under the deleted one.
                deleteKeyPair();
                if (!recursive) {
                    return decryptString(data, true);
                }
                if (!decryptErrorLogged) {
                    decryptErrorLogged = true;
                    logger.errorWithException("failed to retreive data (repeats suppressed until next success)", e);
                }
            } catch (Exception e2) {
                if (!decryptErrorLogged) {
                    decryptErrorLogged = true;
                    logger.errorWithException("failed to retreive data (repeats suppressed until next success)", e2);
                }
            }
        }
        return null;
    }
}
