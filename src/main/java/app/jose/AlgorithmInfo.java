package app.jose;

/**
 * Identifier and availability of a cryptographic algorithm.
 */
public interface AlgorithmInfo
{
    /**
     * @return the cryptographic algorithm's identifier, e.g. "RSA-OAEP".
     */
    String getAlgorithmIdentifier();

    /**
     * @return true if the algorithm can be used, false otherwise.
     */
    boolean isAvailable();
}
