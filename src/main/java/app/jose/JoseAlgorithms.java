/*
 * Builds four registries of JOSE algorithms once, when the class loads. Signatures and key
 * management are registered under the header parameter alg, content encryption under enc and
 * compression under zip. The private constructor logs the runtime and the installed security
 * providers, fills the registries in a fixed order through the four init methods, and logs how
 * long that took. getInstance then hands out that single instance. Each init method creates its
 * registry, registers its algorithm objects and logs the registered list. Two entries, none and
 * dir, are configured through setters because their constructors take no identifier.
 */
package app.jose;

import app.keys.KeyType;

import java.security.Security;
import java.security.spec.MGF1ParameterSpec;
import java.util.Arrays;

import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

import app.jwe.AesCbcHmacAlgorithm;
import app.jwe.AesGcmAlgorithm;
import app.jwe.CipherKeyManagementAlgorithm;
import app.jwe.ContentEncryptionAlgorithm;
import app.jwe.DirectKeyManagementAlgorithm;
import app.jwe.GcmKeyWrapAlgorithm;
import app.jwe.KeyManagementAlgorithm;
import app.jwe.PrimaryKeyManagementAlgorithm;
import app.jwe.RsaKeyManagementAlgorithm;
import app.jwe.SecondaryKeyManagementAlgorithm;
import app.jwe.StandaloneKeyManagementAlgorithm;
import app.jwe.TertiaryKeyManagementAlgorithm;

import app.jws.EcdsaSignatureAlgorithm;
import app.jws.EdDsaSignatureAlgorithm;
import app.jws.HmacSignatureAlgorithm;
import app.jws.JwsAlgorithm;
import app.jws.NoneSignatureAlgorithm;
import app.jws.RsaSignatureAlgorithm;

import app.compression.CompressionAlgorithm;
import app.compression.DefaultCompressionAlgorithm;

import app.logging.Logger;
import app.logging.LoggerFactoryWrapper;

/**
 * Holds the registries of the JWS signature, JWE key management, JWE content encryption and compression
 * algorithms, created once when the class is loaded.
 */
public final class JoseAlgorithms
{
    /**
     * This field must stay declared above INSTANCE. Static fields are initialized in source order,
     * and the constructor that INSTANCE runs already logs through LOG.
     */
    private static final Logger LOG = LoggerFactoryWrapper.get(JoseAlgorithms.class);

    /**
     * Created eagerly during class initialization, so the JVM runs the constructor once and every
     * thread sees the finished registries.
     */
    private static final JoseAlgorithms INSTANCE = new JoseAlgorithms();

    private AlgorithmRegistry<JwsAlgorithm> signatureAlgorithms;
    private AlgorithmRegistry<KeyManagementAlgorithm> keyManagementAlgorithms;
    private AlgorithmRegistry<ContentEncryptionAlgorithm> contentEncryptionAlgorithms;
    private AlgorithmRegistry<CompressionAlgorithm> compressionAlgorithms;

    private JoseAlgorithms()
    {
        String javaVersion = System.getProperty("java.version");
        String javaVendor = System.getProperty("java.vendor");
        String javaHome = System.getProperty("java.home");
        String java4jInstalledProviders = Arrays.toString(Security.getProviders());
        LOG.log("Initializing jose4j (running with Java {} from {} at {} with {} security providers installed)...", new Object[]{javaVersion, javaVendor, javaHome, java4jInstalledProviders});
        // Wall-clock start time for the duration that is logged once all four registries are
        // filled.
        long started = System.currentTimeMillis();
        // Each init method assigns its own registry field, so a getter called before its init
        // would return null. All four finish inside the constructor.
        initJwsAlgs();
        initJweKeyAlgs();
        initContentAlgs();
        initCompressAlgs();
        LOG.logValue(System.currentTimeMillis() - started, "Initialized jose4j in {}ms");
    }

    /**
     * Returns the same object on every call. Its registries are already filled, because
     * construction completed during class initialization.
     */
    public static JoseAlgorithms getInstance()
    {
        return INSTANCE;
    }

    /**
     * @return the registry of JWS signature algorithms.
     */
    public final AlgorithmRegistry<JwsAlgorithm> getSignatureAlgorithms()
    {
        return signatureAlgorithms;
    }

    /**
     * @return the registry of JWE key management algorithms.
     */
    public final AlgorithmRegistry<KeyManagementAlgorithm> getKeyManagementAlgorithms()
    {
        return keyManagementAlgorithms;
    }

    /**
     * @return the registry of JWE content encryption algorithms.
     */
    public final AlgorithmRegistry<ContentEncryptionAlgorithm> getContentEncryptionAlgorithms()
    {
        return contentEncryptionAlgorithms;
    }

    /**
     * @return the registry of JWE compression algorithms.
     */
    public final AlgorithmRegistry<CompressionAlgorithm> getCompressionAlgorithms()
    {
        return compressionAlgorithms;
    }

    private void initJwsAlgs()
    {
        // alg is the JOSE header parameter whose value selects a signature algorithm.
        signatureAlgorithms = new AlgorithmRegistry<JwsAlgorithm>(JwsAlgorithm.class, "alg");

        // NoneSignatureAlgorithm is built without arguments, so its identifier comes from
        // setAlgorithmIdentifier before it is registered.
        AbstractAlgorithm none = new NoneSignatureAlgorithm();
        none.setAlgorithmIdentifier("none");
        none.setKeyType(KeyType.NONE);
        ((AlgorithmRegistry) signatureAlgorithms).register(none);

        // Each HMAC variant takes a number, its JWS identifier and a JCA Mac algorithm name.
        signatureAlgorithms.register(new HmacSignatureAlgorithm.HmacSha256(256, "HS256", "HmacSHA256"));
        signatureAlgorithms.register(new HmacSignatureAlgorithm.HmacSha384(384, "HS384", "HmacSHA384"));
        signatureAlgorithms.register(new HmacSignatureAlgorithm.HmacSha512(512, "HS512", "HmacSHA512"));

        signatureAlgorithms.register(new EdDsaSignatureAlgorithm("EdDSA", "EdDSA"));

        // Each ECDSA entry pairs the JWS identifier with a JCA Signature name, a curve name and a
        // number. The curve must match the identifier, for example P-256 for ES256.
        signatureAlgorithms.register(new EcdsaSignatureAlgorithm.P256("ES256", "SHA256withECDSA", "P-256", 64));
        signatureAlgorithms.register(new EcdsaSignatureAlgorithm.P384("ES384", "SHA384withECDSA", "P-384", 96));
        signatureAlgorithms.register(new EcdsaSignatureAlgorithm.P521("ES512", "SHA512withECDSA", "P-521", 132));
        signatureAlgorithms.register(new EcdsaSignatureAlgorithm.Preset());
        // Each RSA entry takes the JWS identifier and the JCA Signature algorithm name.
        signatureAlgorithms.register(new RsaSignatureAlgorithm.Sha256("RS256", "SHA256withRSA"));
        signatureAlgorithms.register(new RsaSignatureAlgorithm.Sha384("RS384", "SHA384withRSA"));
        signatureAlgorithms.register(new RsaSignatureAlgorithm.Sha512("RS512", "SHA512withRSA"));
        signatureAlgorithms.register(new RsaSignatureAlgorithm.FirstPreset());
        signatureAlgorithms.register(new RsaSignatureAlgorithm.SecondPreset());
        signatureAlgorithms.register(new RsaSignatureAlgorithm.ThirdPreset());
        // Logged after the last registration, so the list shows every signature algorithm added
        // above.
        LOG.logValue(signatureAlgorithms.getRegisteredAlgorithms(), "JWS signature algorithms: {}");
    }

    private void initJweKeyAlgs()
    {
        keyManagementAlgorithms = new AlgorithmRegistry<KeyManagementAlgorithm>(KeyManagementAlgorithm.class, "alg");

        // Key management entries here take the JCA Cipher transformation first and the JWE
        // identifier second, the reverse of the signature constructors.
        keyManagementAlgorithms.register(new RsaKeyManagementAlgorithm.Rsa15("RSA/ECB/PKCS1Padding", "RSA1_5"));
        keyManagementAlgorithms.register(new RsaKeyManagementAlgorithm.RsaOaep("RSA/ECB/OAEPWithSHA-1AndMGF1Padding", "RSA-OAEP"));
        CipherKeyManagementAlgorithm rsa256 = new RsaKeyManagementAlgorithm.RsaOaep256("RSA/ECB/OAEPWithSHA-256AndMGF1Padding", "RSA-OAEP-256");
        // Some JCA providers default MGF1 to SHA-1 for this transformation string. The explicit
        // spec therefore sets both the OAEP digest and the MGF1 digest to SHA-256, with the
        // default empty label source.
        rsa256.setParameterSpec(new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
        keyManagementAlgorithms.register(rsa256);

        AbstractAlgorithm dirKeyMgArgo = new DirectKeyManagementAlgorithm();
        // Like none, dir gets its identifier through the setter, since
        // DirectKeyManagementAlgorithm has a no-argument constructor.
        dirKeyMgArgo.setAlgorithmIdentifier("dir");
        dirKeyMgArgo.setKeyType(KeyType.SYMMETRIC);
        ((AlgorithmRegistry) keyManagementAlgorithms).register(dirKeyMgArgo);

        keyManagementAlgorithms.register(new PrimaryKeyManagementAlgorithm.Small());
        keyManagementAlgorithms.register(new PrimaryKeyManagementAlgorithm.Medium());
        keyManagementAlgorithms.register(new PrimaryKeyManagementAlgorithm.Large());

        keyManagementAlgorithms.register(new StandaloneKeyManagementAlgorithm());

        keyManagementAlgorithms.register(new SecondaryKeyManagementAlgorithm.Small());
        keyManagementAlgorithms.register(new SecondaryKeyManagementAlgorithm.Medium());
        keyManagementAlgorithms.register(new SecondaryKeyManagementAlgorithm.Large());

        keyManagementAlgorithms.register(new TertiaryKeyManagementAlgorithm.Small());
        keyManagementAlgorithms.register(new TertiaryKeyManagementAlgorithm.Medium());
        keyManagementAlgorithms.register(new TertiaryKeyManagementAlgorithm.Large());

        keyManagementAlgorithms.register(new GcmKeyWrapAlgorithm.A128("A128GCMKW", 16));
        keyManagementAlgorithms.register(new GcmKeyWrapAlgorithm.A192("A192GCMKW", 24));
        keyManagementAlgorithms.register(new GcmKeyWrapAlgorithm.A256("A256GCMKW", 32));

        LOG.logValue(keyManagementAlgorithms.getRegisteredAlgorithms(), "JWE key management algorithms: {}");
    }

    private void initContentAlgs()
    {
        // enc selects the content encryption algorithm, separately from the key management
        // algorithm chosen by alg.
        contentEncryptionAlgorithms = new AlgorithmRegistry<ContentEncryptionAlgorithm>(ContentEncryptionAlgorithm.class, "enc");

        contentEncryptionAlgorithms.register(new AesCbcHmacAlgorithm.A128CbcHs256("A128CBC-HS256", 32, "HmacSHA256", 16));
        contentEncryptionAlgorithms.register(new AesCbcHmacAlgorithm.A192CbcHs384("A192CBC-HS384", 48, "HmacSHA384", 24));
        contentEncryptionAlgorithms.register(new AesCbcHmacAlgorithm.A256CbcHs512("A256CBC-HS512", 64, "HmacSHA512", 32));

        contentEncryptionAlgorithms.register(new AesGcmAlgorithm.A128("A128GCM", 128));
        contentEncryptionAlgorithms.register(new AesGcmAlgorithm.A192("A192GCM", 192));
        contentEncryptionAlgorithms.register(new AesGcmAlgorithm.A256("A256GCM", 256));

        LOG.logValue(contentEncryptionAlgorithms.getRegisteredAlgorithms(), "JWE content encryption algorithms: {}");
    }

    private void initCompressAlgs()
    {
        // zip names the compression algorithm; only the default one is registered.
        compressionAlgorithms = new AlgorithmRegistry<CompressionAlgorithm>(CompressionAlgorithm.class, "zip");
        compressionAlgorithms.register(new DefaultCompressionAlgorithm());
        LOG.logValue(compressionAlgorithms.getRegisteredAlgorithms(), "JWE compression algorithms: {}");
    }
}
