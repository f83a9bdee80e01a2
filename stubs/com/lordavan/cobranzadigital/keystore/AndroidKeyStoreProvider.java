// Stand-in for the device's AndroidKeyStore, which Robolectric lacks: a JCA provider named
// "AndroidKeyStore" with a KeyStore and an AES KeyGenerator (initialised with a
// KeyGenParameterSpec: alias and key size). Keys are plain AES SecretKeySpecs kept in memory for
// the process, so the JDK's Cipher (e.g. AES/GCM/NoPadding) uses them. install() adds it once.
package com.lordavan.cobranzadigital.keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keys live only in process memory and vanish when it ends. The device key store keeps them across
 * restarts.
 */
public final class AndroidKeyStoreProvider extends Provider {
    public static final String NAME = "AndroidKeyStore";

    private static final Map<String, SecretKey> KEYS = new ConcurrentHashMap<>();
    private static final Map<String, Date> CREATED = new ConcurrentHashMap<>();

    private AndroidKeyStoreProvider() {
        super(NAME, "1.0", "Local stand-in for the Android key store");
        putService(new Service(this, "KeyStore", NAME, LocalKeyStore.class.getName(), null, null) {
            @Override
            public Object newInstance(Object constructorParameter) {
                return new LocalKeyStore();
            }
        });
        putService(new Service(this, "KeyGenerator", "AES", AesKeyGenerator.class.getName(), null, null) {
            @Override
            public Object newInstance(Object constructorParameter) {
                return new AesKeyGenerator();
            }
        });
    }

    /** Adds the provider once; a copy left by another class loader (another sandbox) is replaced. */
    public static synchronized void install() {
        Provider present = Security.getProvider(NAME);
        if (present != null) {
            if (present.getClass() == AndroidKeyStoreProvider.class) {
                return;
            }
            if (!present.getClass().getName().equals(AndroidKeyStoreProvider.class.getName())) {
                return; // a real key store is there
            }
            Security.removeProvider(NAME);
        }
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    public static final class LocalKeyStore extends KeyStoreSpi {

        @Override
        public Key engineGetKey(String alias, char[] password) {
            // The returned SecretKeySpec exposes its raw bytes through getEncoded. AndroidKeyStore
            // keys return null there, and their material never leaves the key store.
            return KEYS.get(alias);
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return CREATED.get(alias);
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
            if (!(key instanceof SecretKey)) {
                throw new KeyStoreException("Only secret keys are kept");
            }
            put(alias, new SecretKeySpec(key.getEncoded(), key.getAlgorithm()));
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("Not supported");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            throw new KeyStoreException("Not supported");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
            CREATED.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(KEYS.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return KEYS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("Keys stay in memory");
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }

    public static final class AesKeyGenerator extends KeyGeneratorSpi {
        private String alias;
        private int keySize = 128;
        private SecureRandom random = new SecureRandom();

        @Override
        protected void engineInit(SecureRandom random) {
            throw new IllegalStateException("A KeyGenParameterSpec is required");
        }

        /**
         * Only the alias and key size are read from the spec. Purposes, block modes, paddings,
         * user authentication and randomized encryption are not enforced, so a Cipher accepts any
         * mode and a caller-chosen IV, unlike on a device.
         */
        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("A KeyGenParameterSpec is required");
            }
            KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
            int size = spec.getKeySize() > 0 ? spec.getKeySize() : 128;
            if (size != 128 && size != 192 && size != 256) {
                throw new InvalidAlgorithmParameterException("Unsupported AES key size: " + size);
            }
            alias = spec.getKeystoreAlias();
            keySize = size;
            if (random != null) {
                this.random = random;
            }
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new IllegalStateException("A KeyGenParameterSpec is required");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            if (alias == null) {
                throw new IllegalStateException("Not initialised");
            }
            byte[] bytes = new byte[keySize / 8];
            random.nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            put(alias, key);
            return key;
        }
    }

    private static void put(String alias, SecretKey key) {
        KEYS.put(alias, key);
        CREATED.put(alias, new Date());
    }
}
